package app.media;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

public final class JsResultClickListener implements DialogInterface.OnClickListener {
        public final JsResult in;
        public final int what;

        public JsResultClickListener(JsResult in, int what) {
            this.what = what;
            this.in = in;
        }


        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (what) {
                case 0:
                    JsResult result1 = in;
                    if (result1 != null) {
                        result1.cancel();
                    }
                    return;

                case 1:
                    JsResult result = in;
                    if (result != null) {
                        result.confirm();
                    }
                    return;
                            
                case 2:{
                    JsResult result2 = in;
                    if (result2 != null) {
                        result2.cancel();
                    }
                    return;
                }

                default: {
                    JsResult result3 = in;
                    if (result3 != null) {
                        result3.confirm();
                    }
                }
            }
        }
    }
