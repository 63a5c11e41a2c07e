/*
 * Runs one change on a BrowserActivity for each click, picked by a numbered action: it shows or
 * hides frames, sets the navigation buttons, fixes the orientation, navigates or reloads the
 * active web view, probes the camera before opening a dialog, or stores a config entry and then
 * loads the home page. The listener keeps only the activity and the id. Everything it changes
 * lives in the activity or in static helpers such as ActionHelper and ConfigCache. decodeText
 * turns Base64 text into a payload and returns its input unchanged if that fails.
 */
package app.browser2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.browser.R;
import app.browser.StringUtils;
import app.browser.BrowserActivity;
import app.browser.scan.activity.DialogActivity;
import app.browser.widget.PullRefreshView;
import app.browser3.AppUtils;
import app.browser3.DialogHelper;
import app.browser3.ConfigCache;
import app.compat.PermissionHelper;
import app.task.ActionHelper;

import java.util.Hashtable;

/**
 * Click listener that runs one browser action, chosen by its action id.
 */
public final class BrowserButtonListener implements View.OnClickListener {

    /**
     * Picks the switch branch in onClick. Ids outside 0 to 13 fall to the default branch, which
     * does the same as 13.
     */
    public final int actionId;
    public final BrowserActivity activity;

    public BrowserButtonListener(BrowserActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BrowserActivity a = activity;

        switch (actionId) {
            case 0:
                a.overlayFrame.setVisibility(View.GONE);
                break;
            // Actions 1 and 2 both set the buttons and reset ActionHelper, and only action 1 also
            // hides the toolbar.
            case 1:
                a.backButton.setEnabled(true);
                a.forwardButton.setEnabled(false);
                ActionHelper.resetState();
                a.toolbarView.setVisibility(View.GONE);
                break;
            case 2:
                a.backButton.setEnabled(true);
                a.forwardButton.setEnabled(false);
                ActionHelper.resetState();
                break;
            case 3:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                // When the content is a PullRefreshView, x5WebView is the one driven; any other
                // content goes to systemWebView. The canGoBack guard turns a click with no history
                // into a no-op.
                if (
                        a.contentView instanceof PullRefreshView) {
                    if (a.contentView != null && a.x5WebView.canGoBack()) a.x5WebView.goBack();
                } else {
                    if (a.contentView != null && a.systemWebView.canGoBack()) a.systemWebView.goBack();
                }
                break;
            case 5:
                // Chooses the view the same way as action 4, and canGoForward makes the click a
                // no-op at the end of the history.
                if (
                        a.contentView instanceof PullRefreshView) {
                    if (a.contentView != null && a.x5WebView.canGoForward()) a.x5WebView.goForward();
                } else {
                    if (a.contentView != null && a.systemWebView.canGoForward())
                        a.systemWebView.goForward();
                }
                break;
            case 6:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 7:
                // Reloads whichever web view the content type selects, with the same
                // PullRefreshView test as navigation.
                if (
                        a.contentView instanceof PullRefreshView) a.x5WebView.reload();
                else a.systemWebView.reload();
                break;
            case 8:
                // The home page loads only once contentView has been set.
                if (a.contentView != null) a.loadUrlInView(a.homeUrl);
                break;
            case 9:
                a.handleExit();
                break;
            case 10: {
                String permWarning = decodeText("");
                String[] permDecoded = {StringUtils.decode(permWarning)};
                // Runtime permission checks apply only from API 23. On older devices the code goes
                // straight to the camera probe.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!AppUtils.hasPermissions(a, permDecoded)) {
                        if (a != null) {
                            boolean b = AppUtils.hasPermissions(a, permDecoded);
                            if (!b) {
                                PermissionHelper.requestPermissions(a, permDecoded);
                                // The answer comes later; the camera is probed on the next click.
                                break;
                            }
                        }
                    }
                }
                // Probe the camera by opening and releasing it
                Camera camCheck = null;
                boolean available = true;
                // Camera.open throws when the camera is busy or can't be reached, and any
                // exception marks it unavailable. A null return leaves available true and only
                // skips the release.
                try {
                    camCheck = Camera.open();
                } catch (Exception e) {
                    available = false;
                }
                if (available && camCheck != null) {
                    // The camera is released at once, so the probe holds no camera when
                    // DialogActivity starts.
                    camCheck.release();
                }
                if (!available) {
                    String noCamera = a.getString(R.string.no_camera);
                    Toast.makeText(a, noCamera, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(a, DialogActivity.class);
                    a.startActivity(intent);
                }
                break;
            }
            case 11: {
                String title = a.getString(R.string.status_message);
                DialogHelper.showMessage(a, title);
                break;
            }
            case 12: {
                // Hides the loading frame, then writes one entry under the same key to the
                // in-memory ConfigCache and to private preferences.
                a.loadingFrame.setVisibility(View.GONE);
                Hashtable<String, String> cache = ConfigCache.values;
                String domainKey = decodeText("");
                String domainValue = decodeText("");
                String domain = StringUtils.decode(domainKey);
                String value = domainValue;
                cache.put(domain, value);
                String prefName = decodeText("");
                SharedPreferences prefs = a.getSharedPreferences(StringUtils.decode(prefName), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(domain, value);
                // commit writes synchronously, so the entry is stored before loadHomeUrl and
                // initAnalytics run.
                editor.commit();
                a.loadHomeUrl();
                a.initAnalytics();
                break;
            }
            case 13:
                a.overlayFrame.setVisibility(View.VISIBLE);
                a.webView.loadUrl(StringUtils.decode(decodeText("")));
                break;
            default:
                a.overlayFrame.setVisibility(View.VISIBLE);
                a.webView.loadUrl(StringUtils.decode(decodeText("")));
                break;
        }
    }

    /**
     * Base64-decodes the input, splits the result, takes the second part, and unescapes quotes and
     * newlines. Any exception, such as a bad Base64 input or a split with fewer than two parts,
     * returns the input unchanged.
     */
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT));
            String[] parts = decoded.split("");
            String payload = parts[1];
            payload = payload.replace("\\'", "'");
            payload = payload.replace("", "\n");
            payload = payload.replace("", "");
            return payload;
        } catch (Exception e) {
            return encoded;
        }
    }
}
