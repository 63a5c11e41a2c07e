/*
 * Handles page navigation, loading and SSL events for a WebView, with behaviour chosen by the mode
 * given at construction. Mode 0 serves a BrowserActivity: it checks external-scheme URLs against a
 * comma-separated host list from AppConfig, opens other URLs as intents, and runs scripts once a
 * page finishes. Every other mode serves a WebViewController: it hands some URLs to an activity
 * through an Intent, and drives the controller's progress bar and host callbacks. The target is
 * cast per call, so passing the wrong target type for a mode fails with a ClassCastException at
 * the first callback.
 */
package app.browser2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.config.AppConfig;
import app.media.WebViewController;

public final class TabWebViewClient extends WebViewClient {

    // target is a BrowserActivity when mode is 0 and a WebViewController otherwise
    public final int mode;
    public final Object target;

    public TabWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Base64-decodes the input and keeps the part after the marker; returns the input
     * unchanged if that fails.
     */
    public static String decodeScript(String encoded) {
        String body;
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            body = decoded.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        body = body.replace("\\'", "'");
        body = body.replace("", "\n");
        body = body.replace("", "");
        return body;
    }

    public static String emptyText() {
        return "";
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only mode 1 reroutes the request-based callback into the String overload below; other
        // modes get the superclass result.
        switch (mode) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0: {
                // Lower-casing applies only to the scheme check; the host comparison further down
                // uses the original URL.
                String lowerUrl = url.toLowerCase();
                BrowserActivity activity = (BrowserActivity) target;

                // When this check is true, the URL stays in the view unless the host list is
                // non-empty and its host fails to match. When it is false, the URL is handed to
                // openIntentUri and the view does not load it.
                if (BrowserActivity.isExternalScheme(activity, lowerUrl)) {
                    String ignoreList = AppConfig.allowedHosts;
                    String decryptedIgnoreList = ignoreList;
                    // An empty host list skips the filter entirely, so the method returns false
                    // and the view loads the URL.
                    if (!decryptedIgnoreList.equals("")) {
                        String[] ignoreUrls = decryptedIgnoreList.split(",");
                        int len = ignoreUrls.length;

                        int i = 0;
                        // A URL with no host gives null, which never matches, so it always ends in
                        // openInBrowser.
                        String urlHost = Uri.parse(url).getHost();
                        while (true) {
                            if (i >= len) {
                                BrowserActivity.openInBrowser(activity.currentActivity, url);
                                return true;
                            }
                            String ignoreUrl = ignoreUrls[i];
                            if (urlHost != null && (urlHost.equalsIgnoreCase(ignoreUrl) || urlHost.toLowerCase().endsWith("." + ignoreUrl.toLowerCase()))) {
                                break;
                            }
                            i++;
                        }
                    }
                } else {
                    BrowserActivity.openIntentUri(activity, url);
                    return true;
                }
                return false;
            }
            default: {
                WebViewController configurator = (WebViewController) target;

                Uri uri = null;
                boolean startsWithFirst = false;
                boolean external = false;
                try {
                    // Only URLs that start with none of these prefixes and have a non-empty scheme
                    // are marked external. A parse exception leaves external false, so the page
                    // loads in the view.
                    if (!url.startsWith(StringUtils.decode(decodeScript("")))
                            && !url.startsWith(StringUtils.decode(decodeScript("")))
                            && !url.startsWith("ftp")) {
                        uri = Uri.parse(url);
                        if (!TextUtils.isEmpty(uri.getScheme())) {
                            startsWithFirst = url.startsWith(StringUtils.decode(decodeScript("")));
                            external = true;
                        }
                    }
                } catch (Exception e) {
                    // falls through to loading the page in the view
                }

                if (external) {
                    String lastScheme = StringUtils.decode(decodeScript(""));
                    try {
                        // An external URL that starts with none of these prefixes is swallowed:
                        // returning true stops the view from loading it, and no activity is
                        // started.
                        if (!startsWithFirst
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith("")
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith(StringUtils.decode(decodeScript("")))
                                && !url.startsWith(lastScheme)) {
                            if (!url.startsWith(StringUtils.decode(decodeScript("")))) {
                                return true;
                            }
                        }
                        url.startsWith(lastScheme);
                        // The intent carries the URI parsed above. If startActivity throws, for
                        // example when no activity handles it, the catch lets the view load the
                        // URL instead.
                        Intent intent = new Intent(StringUtils.decode(decodeScript("")), uri);
                        configurator.activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // falls through to loading the page in the view
                    }
                }

                // Resets the controller's progress state before the view loads the URL. The bar is
                // hidden again in onPageFinished, and returning false lets the WebView load the
                // page itself.
                configurator.progressValue = 0;
                configurator.progressBar.setProgress(0);
                configurator.progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                // Returning null lets the WebView fetch every resource normally.
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                WebViewController configurator = (WebViewController) target;
                // In mode 1, the host receives the URL when a page starts loading and the page
                // title when it finishes.
                if (configurator.host != null) {
                    configurator.host.onUrlEntered(url);
                }
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                super.onPageFinished(view, url);
                // Queues message 0 to run after 5000 ms on the activity's handler.
                activity.messageHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is a numeric string, so it is parsed before the API level
                // check.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    activity.updateNavButtons();
                }

                String decryptedScript = AppConfig.extraScript;
                // The extra script runs only when it is non-empty, before the default script and
                // the combined script. Null callbacks discard every script result.
                if (!"".equals(decryptedScript)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.extraScript, null);
                }

                if (!AppConfig.skipDefault) {
                    activity.systemWebView.evaluateJavascript(StringUtils.decode(decodeScript("")), null);
                }

                activity.systemWebView.evaluateJavascript(
                        StringUtils.decode(decodeScript(""))
                                + (AppConfig.extraFlag ? StringUtils.decode(decodeScript("")) : "")
                                + StringUtils.decode(decodeScript("")),
                        null
                );
                return;
            }
            default: {
                WebViewController configurator = (WebViewController) target;
                // Swaps the progress bar for the web view once loading ends.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);

                if (configurator.host != null) {
                    configurator.host.onUrlEntered(view.getTitle());
                }

                super.onPageFinished(view, url);

                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel, so any certificate error stops the load in every mode.
        switch (mode) {
            case 0: {
                handler.cancel();
                return;
            }
            default: {
                handler.cancel();
                return;
            }
        }
    }
}
