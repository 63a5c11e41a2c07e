/*
 * Holds an X5 web view of a BrowserActivity with its progress bar, progress animation, custom-view
 * state and loading view. The constructor registers a JavaScript bridge, turns JavaScript on and
 * installs a WebPageClient and a ChromeClient, each given this object so they share its fields.
 * animateProgress replaces any running progress animation with a new one.
 */
package app.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser.web.BrowserWebView;
import app.browser2.WebPageClient;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * The X5 twin of WebViewController: wires the X5 view to its page client, chrome client and bridge.
 */
public final class BrowserState {

    public final BrowserActivity browser;
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public ValueAnimator progressAnimator;
    /**
     * Progress value kept for the page's clients; starts at 0.
     */
    public int progress = 0;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;

    public BrowserState(BrowserActivity browser, BrowserWebView webView, ProgressBar progressBar, Activity activity) {
        this.browser = browser;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        // The bridge is added in the constructor, ahead of any page this view loads; its name
        // comes from StringUtils.decode.
        webView.addJavascriptInterface(new JsBridge2(this), StringUtils.decode(JsBridge2.dec("")));
        webView.getSettings().setJavaScriptEnabled(true);
        // The bar runs from 0 to 100, the top value animateProgress callers aim at.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        webView.setWebViewClient(new WebPageClient(1, this));
        webView.setWebChromeClient(new ChromeClient(this));
    }

    public final void animateProgress(int from, int to, int durationMs) {
        // A running animator loses its update listeners before cancel, so its last frames can't
        // overwrite the new animation's values. Its AnimatorListener still hears the cancel.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new AnimatorCleanupListener(1, this));
        progressAnimator.setDuration(durationMs);
        // Decelerate: the bar moves fast at first, then slows toward the target value.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
