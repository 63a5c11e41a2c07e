/*
 * Runs once a URL has passed the header check and rewires the toolbar for it: the info line shows
 * the URL, back is enabled and bound to ClipboardClickListener mode 0 with that URL, forward is
 * disabled and given BrowserButtonListener 2, refresh gets BrowserButtonListener 1, then the
 * toolbar is shown. It touches views, so it must run on the main thread.
 */
package app.browser2;

import android.app.Activity;
import android.view.View;

import app.browser.BrowserActivity;

/** After openUrl's header check: shows the download panel for the URL and wires its buttons. */
public final class OpenUrlTask implements Runnable {

    public final BrowserActivity browser;
    public final Activity activity;
    public final String url;

    public OpenUrlTask(BrowserActivity browser, Activity activity, String url) {
        this.browser = browser;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        browser.infoView.setText(url);
        browser.backButton.setEnabled(true);
        browser.forwardButton.setEnabled(false);
        browser.backButton.setOnClickListener(new ClipboardClickListener(browser, url, 0));
        browser.forwardButton.setOnClickListener(new BrowserButtonListener(browser, 2));
        browser.refreshButton.setOnClickListener(new BrowserButtonListener(browser, 1));
        browser.toolbarView.setVisibility(View.VISIBLE);
    }
}
