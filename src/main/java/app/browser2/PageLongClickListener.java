package app.browser2;

import android.view.View;

import app.browser.BrowserActivity;
import app.browser.web.BrowserWebView;

/** URL bar focus (selects the address for typing) and long press on the X5 view (consumed). */
public final class PageLongClickListener implements View.OnFocusChangeListener, View.OnLongClickListener {

    public final BrowserActivity activity;

    public PageLongClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
    }

    public PageLongClickListener(BrowserActivity activity, BrowserWebView webView) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.urlEditText.selectAll();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
