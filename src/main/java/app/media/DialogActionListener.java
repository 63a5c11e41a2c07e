/*
 * Handles a dialog button press in one of four ways, picked by the `what` code fixed at
 * construction. Code 0 grants geolocation to the origin in `out` through the callback in `in`.
 * Code 1 opens the URL in `out` in the activity held by `in`. Code 2 starts an activity for the
 * URL in `out`, with an action string unpacked by decodeBase64 and StringUtils.decode. Any other
 * code may start an image download for the hit-test result in `in`. The two constructors take the
 * same three values in different order, and what `out` and `in` hold depends on `what`.
 */
package app.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import app.browser.StringUtils;
import app.browser.BrowserActivity;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser2.CompatLongClickListener;
import app.browser3.ImageDownloadTask;
import app.browser3.UpdateChecker;

public final class DialogActionListener implements DialogInterface.OnClickListener {
        public final Object out;
        public final Object in;
        public final int what;

        public DialogActionListener(Object out, int what, Object in) {
            this.what = what;
            this.out = out;
            this.in = in;
        }

        public DialogActionListener(Object in, String out, int what) {
            this.what = what;
            this.in = in;
            this.out = out;
        }

        /**
         * Base64-decodes raw with default flags, splits the text on a fixed three-character marker
         * and keeps the second piece, then unescapes quotes and newlines and drops escaped
         * carriage returns. If decoding fails or the marker is absent, so that index 1 does not
         * exist, raw comes back unchanged.
         */
        public static String decodeBase64(String raw) {
            String payload;
            try {
                String after = new String(Base64.decode(raw, 0));
                payload = after.split("\u00fa\u01dc\u010b")[1];
            } catch (Exception e) {
                return raw;
            }
            String unquoted = payload.replace("\\'", "'");
            String withNewlines = unquoted.replace("\\n", "\n");
            String result = withNewlines.replace("\\r", "");
            return result;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (what) {
                case 0: {
                    // The callback is told to allow the origin, and its third argument asks that
                    // the grant be retained.
                    final String origin = (String) out;
                    ((GeolocationPermissionsCallback) in).invoke(origin, true, true);
                    return;
                }
                case 1: {
                    BrowserActivity browserActivity = ((UpdateChecker) in).context;
                    browserActivity.openUrl(browserActivity, (String) out);
                    return;
                }

                case 2: {
                    Uri u = Uri.parse((String) out);
                    // If unpacking the constant fails, the constant itself is handed to
                    // StringUtils.decode.
                    String action = StringUtils.decode(decodeBase64("x5jHmMSLw7rHnMSLWXNlY3hJbnVuNGpEdXNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMbFpKUlZmdW40akR1c1NEWTJURWlRPT3DusecxIvun4jHmsSN"));
                    Intent intent = new Intent(action, u);
                    ((BrowserActivity) in).startActivity(intent);
                    dialog.dismiss();
                    return;
                }

                default: {
                    WebView.HitTestResult result = ((WebView.HitTestResult) in);
                    String url = result.getExtra();
                    // Only the first three dialog items start a download, and `which` tells the
                    // task which one was chosen. Any other item just closes the dialog.
                    if (which < 3) {
                        // Run the download off the UI thread
                        Activity activity = ((CompatLongClickListener) out).activity;
                        ImageDownloadTask mDownload = new ImageDownloadTask(url, activity, which, 0);
                        new Thread(mDownload).start();
                    }
                    // The dialog is cancelled whether or not a download started.
                    dialog.cancel();
                    return;
                }
            }

        }
    }
