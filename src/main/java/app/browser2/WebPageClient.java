/*
 * Handles page events for two kinds of owner chosen by mode. With mode 0 the target is a
 * BrowserActivity: finished pages tint the status bar, update the nav buttons and get scripts
 * injected, and links are kept in the view or sent out according to a host list. With mode 1 the
 * target is a BrowserState whose progress bar, title callback and hand-off to other apps are
 * driven here. Script text and URL prefixes come from decodeText passed through
 * StringUtils.decode. The target must match the mode, because each branch casts it without
 * checking.
 */
package app.browser2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser3.AppUtils;
import app.config.AppConfig;
import app.media.BrowserState;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public final class WebPageClient extends WebViewClient {
    public static String tag() {
        return "";
    }
    // Decodes Base64 text, keeps the part after the separator and unescapes it.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            tag();
            String separator = "";
            String marker = decoded.split(separator)[1];
            tag();
            tag();
            String quote = "'";
            String unescaped = marker.replace("\\'", quote);
            tag();
            tag();
            String newline = "";
            String literalNewline = "\n";
            unescaped = unescaped.replace(newline, literalNewline);
            tag();
            tag();
            String cr = "";
            String literalCr = "";
            unescaped = unescaped.replace(cr, literalCr);
            tag();
            return unescaped;
        } catch (Exception ex) {
            // Any failure while decoding returns the encoded input as it is.
            tag();
            return encoded;
        }
    }

    /** intentional empty record helper */
    public static void record(String a, String b) {
    }


    /**
     * Selects the branch in each callback. Some callbacks test for 0 and others for 1, so values
     * other than 0 and 1 mix the two behaviours.
     */
    public final int mode;
    /**
     * Cast to BrowserActivity or BrowserState inside the callbacks; a target of the wrong type
     * throws ClassCastException at the first callback that casts it.
     */
    public final Object target;
    public WebPageClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        tag();
    }
    @Override

    public void onPageFinished(WebView view, String url) {

        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                String startupValue = AppConfig.startupValue;
                tag();
                BrowserActivity host = (BrowserActivity) target;

                // Tints the status bar only when startupValue is empty. It uses the pixel at (100,
                // 3) of the drawing cache, near the top edge, and is skipped when no cache bitmap
                // exists.
                if ("".equals(startupValue)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        AppUtils.applyStatusBarColor(host, bitmap.getPixel(100, 3));
                    }
                }

                // Each finished page queues message 0 on the host's handler five seconds later.
                host.messageHandler.sendEmptyMessageDelayed(0, 5000L);

                // Build.VERSION.SDK holds the API level as a string, so it is parsed before
                // comparing; nav buttons update only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) host.updateNavButtons();


                // A non-empty extraScript from config runs on every finished page, and its result
                // is ignored.
                if (!"".equals(AppConfig.extraScript))
                    host.x5WebView.evaluateJavascript(AppConfig.extraScript, null);

                // The default script is injected unless config sets skipDefault.
                if (!AppConfig.skipDefault) {
                    WebView webView = host.x5WebView;
                    tag();
                    record("", "");
                    webView.evaluateJavascript(StringUtils.decode(decodeText("")), null);
                }

                WebView webView = host.x5WebView;
                tag();
                // Builds one script from a leading part, an optional middle part added only when
                // extraFlag is set, and a trailing part, then evaluates it in a single call.
                StringBuilder result = new StringBuilder(StringUtils.decode(decodeText("")));

                String sysInfo = AppConfig.extraFlag ? StringUtils.decode(decodeText("")) : "";
                result.append(sysInfo);
                tag();
                record("", "");

                webView.evaluateJavascript(result.append(StringUtils.decode(decodeText(""))).toString(), null);

                tag();


                break;
            }
            default: {
                BrowserState state = (BrowserState) target;
                // Hides the progress bar, shows the page and reports the title through
                // onUrlEntered, the same callback that onPageStarted feeds with the URL.
                state.progressBar.setVisibility(View.GONE);
                state.webView.setVisibility(View.VISIBLE);
                if (state.browser != null) state.browser.onUrlEntered(view.getTitle());
                super.onPageFinished(view, url);
                tag();
                break;
            }
        }
    }
    @Override

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        switch (mode) {
            // Mode 1 reports the new URL as soon as loading starts and does not call the
            // superclass.
            case 1: {
                BrowserState state = (BrowserState) target;
                if (state.browser != null) state.browser.onUrlEntered(url);
                tag();
                break;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                tag();
                break;
            }
        }
    }
    @Override

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // In both modes a certificate error cancels the load, so such pages never load.
        switch (mode) {
            case 0: {
                handler.cancel();
                tag();
                break;
            }
            default: {
                handler.cancel();
                tag();
                break;
            }
        }
    }
    @Override

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        switch (mode) {
            // Returning null lets the web view fetch every resource itself.
            case 1: {
                tag();
                return null;
            }
            default: {
                WebResourceResponse res = super.shouldInterceptRequest(view, url);
                tag();
                return res;
            }
        }
    }
    @Override

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        switch (mode) {
            // Mode 1 routes the request form to the string overload, so both forms follow one URL
            // policy.
            case 1: {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }
    @Override

    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        switch (mode) {
            case 0: {
                // The lowercased copy is used only for the scheme check; the host is parsed from
                // the original URL.
                String lowercaseUrl = url.toLowerCase();
                BrowserActivity host = (BrowserActivity) target;

                // When isExternalScheme returns true, the link stays in the web view subject to
                // the host list. Otherwise it goes to openIntentUri and the view does not load it.
                if (BrowserActivity.isExternalScheme(host, lowercaseUrl)) {
                    // With a host list set, only matching URLs stay in the WebView.
                    String restrictionEnabled = AppConfig.allowedHosts;
                    tag();
                    if (!restrictionEnabled.equals("")) {
                        String hostList = AppConfig.allowedHosts;
                        tag();
                        record(",", ",");
                        boolean shouldLoadInside = false;
                        String urlHost = Uri.parse(url).getHost();
                        for (String allowedHost : hostList.split(",")) {
                            if (urlHost != null && (urlHost.equalsIgnoreCase(allowedHost) || urlHost.toLowerCase().endsWith("." + allowedHost.toLowerCase()))) {
                                shouldLoadInside = true;
                                break;
                            }
                        }
                        if (!shouldLoadInside) {
                            // A URL whose host is in no list entry, or that has no host, opens in
                            // an outside browser, and returning true stops the view from loading
                            // it.
                            BrowserActivity.openInBrowser(host.currentActivity, url);
                            return true;
                        }
                    }
                    // An empty host list lets every such URL load in the view.
                    return false;
                }
                BrowserActivity.openIntentUri(host, url);
                return true;
            }
            default: {
                BrowserState state = (BrowserState) target;

                // Breaking out of this block skips the hand-off to another app and falls through
                // to the progress-bar start, so the web view loads the URL.
                startLoading: {
                    Uri uri;
                    boolean hasKnownPrefix;
                    try {
                        // These prefixes, ftp and URLs without a scheme are loaded by the WebView.
                        tag();
                        if (url.startsWith(StringUtils.decode(decodeText(""))))
                            break startLoading;

                        tag();
                        record("", "");
                        if (url.startsWith(StringUtils.decode(decodeText(""))))
                            break startLoading;
                        tag();
                        record("ftp", "ftp");
                        if (url.startsWith("ftp")) break startLoading;

                        uri = Uri.parse(url);

                        if (TextUtils.isEmpty(uri.getScheme()))
                            break startLoading;

                        tag();
                        hasKnownPrefix = url.startsWith(StringUtils.decode(decodeText("")));
                    } catch (Exception ex) {
                        // Any exception during these checks, such as one from parsing, also falls
                        // back to loading in place.
                        break startLoading;
                    }
                    tag();
                    String otherPrefix = StringUtils.decode(decodeText(""));
                    try {
                        // A URL that starts with none of these prefixes is swallowed: it returns
                        // true without starting an intent, so nothing loads.
                        if (!hasKnownPrefix
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith("")
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith(StringUtils.decode(decodeText("")))
                                && !url.startsWith(otherPrefix)
                                && !url.startsWith(StringUtils.decode(decodeText("")))) {
                            return true;
                        }
                        url.startsWith(otherPrefix);
                        tag();
                        record("", "");

                        // A matching URL is sent as an intent carrying the parsed uri. If
                        // startActivity throws, for example when no app can handle it, the empty
                        // catch falls through to loading in the web view.
                        Intent intent = new Intent(StringUtils.decode(decodeText("")), uri);
                        state.activity.startActivity(intent);
                        return true; // do not load the url
                    } catch (Exception ex) {
                    }
                }

                // Start the progress bar.
                //
                state.progress = 0;
                // Resets the bar and animates it only up to 95, so it stays short of full until
                // onPageFinished hides it; returning false lets the web view load the URL.
                ProgressBar progressBar = state.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                state.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
