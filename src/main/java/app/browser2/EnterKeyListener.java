/*
 * Loads the text in the browser's URL field when Enter is pressed in the view this listener is
 * attached to. It also offers a static helper that Base64-decodes a string, keeps the part after a
 * marker, and unescapes quotes and line breaks.
 */
package app.browser2;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.browser.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {

    public final BrowserActivity browser;

    public EnterKeyListener(BrowserActivity browser) {
        this.browser = browser;
    }

    /**
     * Base64-decodes the input and keeps the part after the marker; returns the input
     * unchanged if that fails.
     */
    public static String decodeString(String encoded) {
        String body;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            // Index 1 keeps only the text between the first and second marker; without a marker
            // the split has one element and the catch returns the input.
            body = decoded.split("\u016bf\u0107")[1];
        } catch (Exception e) {
            return encoded;
        }
        body = body.replace("\\'", "'");
        body = body.replace("\\n", "\n");
        body = body.replace("\\r", "");
        return body;
    }

    public static String filler() {
        return "u86khzb1stnyefh51sokigwjo0lcu6nyhok4l6bvn2n3ied2i";
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN loads once per press rather than again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            browser.loadUrlInView(browser.urlEditText.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the field and other handlers still
        // receive it.
        return false;
    }
}
