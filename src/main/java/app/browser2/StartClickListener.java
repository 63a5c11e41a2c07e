package app.browser2;

import android.view.View;

import app.browser.BrowserActivity;

/** Splash (mode 0) and hint (mode 1) clicks on the start page: with consent given, go on to the home page. */
public final class StartClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final boolean consented;
    public final int mode;

    public StartClickListener(BrowserActivity activity, boolean consented, int mode) {
        this.activity = activity;
        this.consented = consented;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (consented) {
            activity.loadHomeUrl();
        }
    }
}
