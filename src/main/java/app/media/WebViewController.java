/*
 * Prepares one browser WebView and drives its page-load progress bar. The constructor builds the
 * page client and chrome client around this controller and registers a JavaScript bridge. It then
 * loads the stored text zoom into the shared TextZoomPrefs state and applies settings taken partly
 * from AppConfig. Only after that does it attach the two clients. animateProgress replaces any
 * running progress animation with a new one.
 */
package app.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.App;
import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser.web.BrowserWebViewCompat;
import app.browser3.TextZoomPrefs;
import app.browser2.TabWebViewClient;
import app.config.AppConfig;
import app.values.Defaults;

import java.util.ArrayList;

public final class WebViewController {

    public final BrowserWebViewCompat webView;
    public final Activity activity;
    public final ProgressBar progressBar;
    /**
     * Holds the latest progress animation so the next call can stop it. It is null until
     * animateProgress first runs.
     */
    public ValueAnimator progressAnimator;
    public final WebSettings settings;
    public final BrowserActivity host;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int progressValue = 0;
    public View fullscreenView;

    public WebViewController(BrowserActivity host, BrowserWebViewCompat webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        TabWebViewClient webViewClient = new TabWebViewClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);

        // Page scripts reach the bridge under a name produced by decodeBase64 followed by
        // StringUtils.decode.
        webView.addJavascriptInterface(jsBridge, StringUtils.decode(decodeBase64("")));
        int defaultsValue = Defaults.value;
        settings.setBlockNetworkImage(false);

        Context appContext = App.instance;
        // App.instance must be set before any controller is built, or construction fails here.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current static limit serves as the default when no value has been stored yet.
        int storedZoom = TextZoomPrefs.defaultLimit;
        SharedPreferences preferences = TextZoomPrefs.preferences;
        // The preferences are opened once, with mode 4 (MODE_MULTI_PROCESS), and cached in the
        // static field so later controllers reuse them.
        if (preferences == null) {
            TextZoomPrefs.preferences = appContext.getSharedPreferences("", 4);
        }
        // For example, a stored 30 becomes 100 and is committed, while a stored 120 is kept and
        // used as is.
        SharedPreferences currentPreferences = TextZoomPrefs.preferences;
        // A stored text zoom below 50 is reset to 100 and written back
        if ((TextZoomPrefs.defaultLimit = currentPreferences.getInt("", storedZoom)) < 50) {
            TextZoomPrefs.defaultLimit = 100;
            Context prefsContext = App.instance;
            if (prefsContext == null) {
                throw new IllegalStateException();
            }
            int forced = TextZoomPrefs.defaultLimit;
            if (TextZoomPrefs.preferences == null) {
                TextZoomPrefs.preferences = prefsContext.getSharedPreferences("", 4);
            }
            // commit() writes synchronously, so the corrected value is on disk before the zoom is
            // applied.
            TextZoomPrefs.preferences.edit().putInt("", forced).commit();
        }
        // Text zoom is a percentage, and 100 is normal size.
        settings.setTextZoom(TextZoomPrefs.defaultLimit);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        String customUserAgent = AppConfig.userAgent;
        // An empty configured user agent keeps the WebView's default one.
        if (!"".equals(customUserAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // With caching off, every load goes to the network.
        if (AppConfig.useCache) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        applicationContext.getDir(StringUtils.decode(decodeBase64("")), 4).getPath();
        Context context = webView.getContext();
        // getDir creates the private directory if needed, and its path becomes the web database
        // location.
        webSettings.setDatabasePath(context.getDir(StringUtils.decode(decodeBase64("")), 4).getPath());

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // Progress runs on a 0–100 scale, starting empty.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached last, after all settings are in place.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Same unpacking as in DialogActionListener: Base64-decode raw, keep the second piece of the
     * split text, then apply the replacements. Any failure in decoding or splitting returns raw
     * unchanged.
     */
    public static String decodeBase64(String raw) {
        String payload;
        try {
            String after = new String(Base64.decode(raw, 0));
            payload = after.split("")[1];
        } catch (Exception e) {
            return raw;
        }
        String unquoted = payload.replace("\\'", "'");
        String withNewlines = unquoted.replace("", "\n");
        String result = withNewlines.replace("", "");
        return result;
    }

    /**
     * Animates the bar from `from` to `to` over `durationMs`. For example, 20 to 80 over 300 ms
     * moves quickly at first and slows near 80.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        // Interrupt the running animation, if any
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Update listeners are removed first so the old animation stops writing progress. Its
            // other listeners still receive the cancel.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        int startPx = from;
        int endPx = to;
        progressAnimator = ValueAnimator.ofInt(startPx, endPx);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        // A fresh animator is built on every call, so listeners are never added twice to one
        // instance.
        progressAnimator.addListener(new AnimatorCleanupListener(0, this));

        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
