package app.browser2;

import android.view.MotionEvent;
import android.view.View;

/** Consumes every touch of the view it is set on. */
public final class BrowserTouchListener implements View.OnTouchListener {

    public final int mode;

    public BrowserTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
