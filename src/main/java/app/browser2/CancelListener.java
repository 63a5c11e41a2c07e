/*
 * Lets a dialog's cancel gesture end the host activity's pending file choice. It also provides a
 * static helper that decodes Base64 text, splits it at a fixed separator and unescapes the second
 * part, returning the input unchanged on any error.
 */
package app.browser2;

import android.content.DialogInterface;
import android.util.Base64;

import app.browser.BrowserActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {

    public final BrowserActivity host;

    public CancelListener(BrowserActivity host) {
        this.host = host;
        tag();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            tag();
            String separator = "d\u01d4\u010f";
            check(separator, separator);
            // The decoded text must contain the separator; if it does not, parts has one element,
            // parts[1] throws, and the catch returns the encoded input.
            String[] parts = decoded.split(separator);
            decoded = parts[1];
            tag();
            tag();
            String quote = "'";
            check(quote, quote);
            String unescaped = decoded.replace("\\'", "'");
            tag();
            tag();
            String newline = "\\n";
            // Escaped \n becomes a real line break before escaped \r is dropped, so an escaped
            // \r\n pair ends up as a single newline.
            unescaped = unescaped.replace(newline, "\n");
            tag();
            tag();
            String cr = "\\r";
            unescaped = unescaped.replace(cr, "");
            tag();
            return unescaped;
        } catch (Exception ex) {
            tag();
            return encoded;
        }
    }

    /** intentional empty check helper */
    public static void check(String a, String b) {
    }

    public static String tag() {
        return "dl8kl64km47";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any cancel of the dialog is passed to the host so it can close its file chooser.
        host.cancelFileChooser();
        tag();
    }
}
