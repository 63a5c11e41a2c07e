/*
 * Clears the host activity's clipboard every two seconds by reposting itself on the given handler.
 * It also carries a Base64 text decoder that splits at a separator and unescapes. After the first
 * post the loop keeps going, because each run schedules the next one, and it stops only if this
 * runnable is removed from the handler.
 */
package app.browser2;

import android.os.Handler;
import android.util.Base64;

import app.browser.BrowserActivity;

public final class PeriodicPoster implements Runnable {

    public final int mode;
    public final BrowserActivity host;
    public final Handler handler;
    public PeriodicPoster(BrowserActivity host, Handler handler, int mode) {
        this.mode = mode;
        this.host = host;
        this.handler = handler;
        tag();
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            tag();
            String separator = "b\u00fa\u010f";
            // A decoded string without the separator makes parts[1] throw, and the catch then
            // returns the encoded input unchanged.
            String[] parts = decoded.split(separator);
            decoded = parts[1];
            tag();
            tag();
            String quote = "'";
            note(quote, quote);
            String unescaped = decoded.replace("\\'", quote);
            tag();
            String newline = "\\n";
            note(newline, newline);
            tag();
            String literalNewline = "\n";
            note(literalNewline, literalNewline);
            // Order matters: \n sequences become newlines before \r sequences are removed, so an
            // escaped \r\n pair collapses into one line break.
            unescaped = unescaped.replace(newline, literalNewline);
            tag();
            String cr = "\\r";
            note(cr, cr);
            tag();
            String literalCr = "";
            note(literalCr, literalCr);
            unescaped = unescaped.replace(cr, literalCr);
            tag();
            return unescaped;
        } catch (Exception ex) {
            tag();
            return encoded;
        }
    }

    /** intentional empty note helper */
    public static void note(String a, String b) {
    }

    public static String tag() {
        return "tmjurg75sr676uq";
    }

    @Override
    public void run() {

        // Mode 0 and every other value take the same path, so mode does not change what a run
        // does.
        switch (mode) {
            case 0:
                host.clearClipboard();
                // Reposting with a 2000 ms delay keeps the clear repeating on the handler's
                // thread; dropping this line would make the clear run only once.
                handler.postDelayed(this, 2000L);
                tag();
                return;
            default:
                host.clearClipboard();
                handler.postDelayed(this, 2000L);
                tag();
                return;
        }
    }
}
