/*
 * Swallows long presses on the views it is set on, so their default long-press handling, such as a
 * context menu, does not run.
 */
package app.browser2;

import android.view.View;

public final class LongPressListener implements View.OnLongClickListener {

    public final int mode;
    public LongPressListener(int mode) {
        this.mode = mode;
    }
    @Override

    // Every long press is consumed.
    public boolean onLongClick(View view) {
        return true;
    }
}
