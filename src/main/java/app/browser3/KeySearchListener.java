/*
 * Dialog key listener that returns true for the search key, so the dialog treats it as handled,
 * and false for every other key; both branches of the mode switch give the same result.
 */
package app.browser3;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeySearchListener implements android.content.DialogInterface.OnKeyListener {

    public final int keyMode;

    public KeySearchListener(int keyMode) {
        this.keyMode = keyMode;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyMode) {
            case 0:
                return (keyCode == KeyEvent.KEYCODE_SEARCH);
            default:
                return (keyCode == KeyEvent.KEYCODE_SEARCH);
        }
    }
}
