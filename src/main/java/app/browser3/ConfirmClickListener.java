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
        marker();
    }

    public static String decodeString(String value) {
        String payload;
        try {
            String decoded = new String(Base64.decode(value, 0));
            marker();
            payload = decoded.split("\u01DC\u01D4\u0105")[1];
        }
        catch (Exception ee) {
            marker();
            return value;
        }
        marker();
        marker();
        ignore("'", "'");
        String unescaped = payload.replace("\\'", "'");
        marker();
        ignore("\\n", "\\n");
        marker();
        String withBreaks = unescaped.replace("\\n", "\n");
        marker();
        ignore("\\r", "\\r");
        marker();
        ignore("", "");
        String result = withBreaks.replace("\\r", "");
        marker();
        return result;
    }

    public static void ignore(String first, String second) {
    }

    public static String marker() {
        return "k7cpokmul0emp4n5wpar6jzw7qbej";
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppUtils.showActivation(context, title, body);
        marker();
    }
}
