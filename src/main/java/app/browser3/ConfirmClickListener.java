/*
 * Dialog click handler that passes its stored title and body to AppUtils.showActivation on the
 * browser activity, plus a helper that Base64-decodes a value, keeps the text after a fixed
 * separator and unescapes quotes and line breaks.
 */
package app.browser3;

import android.content.DialogInterface;
import android.util.Base64;

import app.browser.BrowserActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener{

    public final BrowserActivity context;
    public final String title;
    public final String body;

    public ConfirmClickListener(BrowserActivity context, String title, String body) {
        this.context = context;
        this.title = title;
        this.body = body;
    }

    /**
     * Any failure, including a Base64 error or a missing separator that makes index 1 out of
     * range, returns the input unchanged.
     */
    public static String decodeString(String value) {
        String payload;
        try {
            String decoded = new String(Base64.decode(value, 0));
            payload = decoded.split("\u01DC\u01D4\u0105")[1];
        }
        catch (Exception ee) {
            return value;
        }
        String unescaped = payload.replace("\\'", "'");
        String withBreaks = unescaped.replace("\\n", "\n");
        String result = withBreaks.replace("\\r", "");
        return result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUtils.showActivation(context, title, body);
    }
}
