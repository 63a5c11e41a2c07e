/*
 * Settles a pending JavaScript dialog result when a button is pressed. Codes 0 and 2 cancel it,
 * while 1 and any other code confirm it, and a null result is ignored.
 */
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
            // `which` is ignored, so each button needs its own instance built with the matching
            // code.
            switch (what) {
                case 0:
                    if (in != null) {
                        in.cancel();
                    }
                    return;

                case 1:
                    if (in != null) {
                        in.confirm();
                    }
                    return;
                            
                case 2:{
                    if (in != null) {
                        in.cancel();
                    }
                    return;
                }

                default: {
                    if (in != null) {
                        in.confirm();
                    }
                }
            }
        }
    }
