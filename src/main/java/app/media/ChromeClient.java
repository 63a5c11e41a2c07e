/*
 * Connects the X5 WebView's chrome callbacks to the hosting BrowserState and its activity.
 * JavaScript alerts, confirms and geolocation prompts become PromptDialogs whose listeners answer
 * the pending callback. Title changes go to the browser activity, and progress reports toggle the
 * progress bar and WebView visibility. Fullscreen custom views are attached to the window's decor
 * view in onShowCustomView and removed in onHideCustomView; the two share host.customView and
 * host.customViewCallback, so a hide does nothing unless a show stored a view first. File choosers
 * hand their callback to the BrowserActivity and open its menu, and permission requests are posted
 * to the UI thread.
 */
package app.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringUtils;
import app.browser2.DismissDialogListener;
import app.browser2.PromptDialog;
import app.browser3.TextHolder;
import app.config.AppConfig;
import app.dispatch.DispatchTask;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;

/*
 * Handles JavaScript dialogs, title, load progress, custom views and file choosers of a WebView
 * inside a BrowserState.
 */
public final class ChromeClient extends WebChromeClient {

    /** The host state. */
    public final BrowserState host;

    /** Creates an instance of ChromeClient.
     * @param st The BrowserState that should be hosted. */
    public ChromeClient(BrowserState st) {
        super();
        // Every callback reads the activity, WebView and view fields through this reference, so
        // the state must be filled before the WebView starts calling in.
        host = st;
        new ArrayList<>();
        tag();
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void trace(String st, String fi) {
    }

    /** Decodes a Base64 string and takes its second part; returns the input if that fails. */
    public static String dec(final String p) {
        String sub;
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            final String k = new String(Base64.decode(p, 0));
            tag();
            trace("", "");
            // If the split gives fewer than two parts, the index error also falls to the catch, so
            // the method returns the input.
            sub = k.split("")[1];
        } catch (final Exception ex) {
            tag();
            return p;
        }
        tag();
        trace("\\'", "\\'");
        tag();
        // Escaped single quotes become plain quotes before the later replacements run.
        String result = sub.replace("\\'", "'");
        tag();
        trace("", "");
        tag();
        result = result.replace("", "\n");
        tag();
        trace("", "");
        tag();
        result = result.replace("", "");
        tag();
        return result;
    }

    /**
     * Returns an empty string and changes nothing, so its calls throughout the class never affect
     * a result.
     */
    public static String tag() {
        return "";
    }

    /*
     * JavaScript dialog.
     */
    @Override
    public final boolean onJsAlert(final WebView view, final String url, final String message,
            final JsResult result) {

        final BrowserState t = host;

            // If building or showing the dialog fails, the result is cancelled so the page's alert
            // call is answered; returning true tells the WebView this client handles the alert.
            try {

                final PromptDialog p = new PromptDialog(t.activity);
                p.title = t.activity.getString(R.string.url);
                p.message = message;
                p.positiveText = t.activity.getString(R.string.Ok);
                // The integer codes given to JsResultClickListener differ per dialog: 1 and 0
                // here, 3 and 2 in onJsConfirm.
                p.positiveListener = new JsResultClickListener(result, 1);
                p.negativeText = t.activity.getString(R.string.Cancel);
                p.negativeListener = new JsResultClickListener(result, 0);
                p.show();
            } catch (final Exception e) {
                result.cancel();
            }
        return true;
    }

    /*
     * JavaScript dialog.
     */
    @Override
    public final boolean onJsConfirm(final WebView view, final String url, final String message,
            final JsResult result) {
        final BrowserState t = host;
        final PromptDialog p = new PromptDialog(t.activity);
        p.title = t.activity.getString(R.string.ConfirmDialogTitle);
        p.message = message;
        p.positiveText = t.activity.getString(R.string.Ok);
        p.positiveListener = new JsResultClickListener(result, 3);
        p.negativeText = t.activity.getString(R.string.Cancel);
        p.negativeListener = new JsResultClickListener(result, 2);
        p.show();

        // Returning true leaves the page waiting until one of the two listeners answers the
        // result.
        return true;
    }

    /**
     * Title of page changed.
     */
    @Override
    public final void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);

        final BrowserActivity browserActivity = host.browser;
        // With no browser activity attached, the title only reaches the superclass.
        if (browserActivity != null) {
            browserActivity.onUrlEntered(title);
        }
        tag();
    }

    /**
     * Custom view was displayed.
     */
    @Override
    public final void onShowCustomView(
					final View view, final IX5WebChromeClient.CustomViewCallback callback) {
		final TextHolder ga = new TextHolder(332341);
		// The event is posted before the blocked check, so subscribers hear of every show request,
		// even a rejected one.
		EventBus.getDefault().post(ga);

		final String orientationTag = AppConfig.orientationTag;
		tag();
		trace("", "");
		// debugEnabled becomes true only when the configured orientation tag equals the decoded
		// value, and false otherwise.
		AppStartup.debugEnabled = dec("").equals(orientationTag);

        AppStartup.ready = true;
        final BrowserState state = host;
        final Activity activity = state.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }

        // When custom views are blocked, the callback is told at once that the view is hidden, and
        // the WebView stays visible.
        if (AppConfig.customViewBlocked) {
            callback.onCustomViewHidden();
        } else {
            // The WebView is hidden before the duplicate check, so a second show while a view is
            // present still hides the WebView but rejects the new view.
            state.webView.setVisibility(View.GONE);

            if (state.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }
            // A view may have only one parent, so it is detached first; otherwise addView would
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            final ViewGroup.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

            // Storing the view and its callback lets onHideCustomView find, remove and answer them
            // later.
            state.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(state.customView, layoutParams);
            state.customViewCallback = callback;

        }
        if (AppConfig.popupEnabled) {

            // This cast is unchecked, unlike the instanceof test above; the popup opens under the
            // menu button and is handed to a PopupDismissTimer.
            final BrowserActivity browserActivity = ((BrowserActivity) activity);
            final PopupWindow popupWindow = browserActivity.menuPopup;
            final View menuButton = browserActivity.findViewById(R.id.menu);
            popupWindow.showAsDropDown(menuButton);
            new PopupDismissTimer(popupWindow).start();

        }

        super.onShowCustomView(view, callback);
        tag();
    }


    /**
     * Load process of WebView.
     */
    @Override
    public final void onProgressChanged(final WebView view, final int progress) {
        // Once host.progress reaches 95, any report of 40 or more animates the bar to 100; for
        // example, host.progress 96 with progress 50 calls animateProgress(96, 100, 100).
        if (host.progress >= 95 && progress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        // The bar hides at 40 but the WebView is only shown at 60, so a report of 50 hides the bar
        // while a hidden WebView stays hidden.
        if (progress >= 40) {
            if (host.progressBar.getVisibility() == View.VISIBLE) {
                host.progressBar.setVisibility(View.GONE);
            }
        }
        if (progress >= 60) {
            if (host.webView.getVisibility() != View.VISIBLE) {
                host.webView.setVisibility(View.VISIBLE);
            }
        }
        super.onProgressChanged(view, progress);
        tag();
    }

    /**
     * Asks the user whether the current site may use the location.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissionsCallback callback) {
        final BrowserState t = host;
        tag();
        // The prompt's prefix, suffix and button labels all come from decoded strings passed
        // through StringUtils.decode.
        final String prefix = StringUtils.decode(dec(""));

        try {

            final PromptDialog p = new PromptDialog(t.activity);
            p.title = t.activity.getString(R.string.url);
            final StringBuilder builder =
                    new StringBuilder(prefix).append(new URL(t.webView.getUrl()).getHost());
            tag();
            p.message = builder.append(StringUtils.decode(dec(""))).toString();
            tag();
            p.positiveText = StringUtils.decode(dec(""));
            // Only the positive button passes the callback and origin on; the negative button just
            // dismisses the dialog with code 4.
            p.positiveListener = new DialogActionListener(callback, origin, 0);
            tag();
            p.negativeText = StringUtils.decode(dec(""));
            p.negativeListener = new DismissDialogListener(4);
            p.show();
        } catch (final Exception e) {
        }
        // The superclass is called whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        tag();
    }

    /**
     * Hide custom view.
     */
    @Override
    public final void onHideCustomView() {
        // When views are blocked, onShowCustomView never attached one, so there is nothing to
        // restore.
        if (!AppConfig.customViewBlocked) {
            final BrowserState state = host;
            if (state.customView == null) {
                tag();
                return;
            }
            final String orientationTag = AppConfig.orientationTag;
            tag();

            // The orientation is restored to landscape when the tag equals the decoded value, and
            // to portrait otherwise.
            final int orientation =
                    orientationTag.equals(dec("")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            final Activity activity = state.activity;
            activity.setRequestedOrientation(orientation);

            state.customView.setVisibility(View.GONE);

            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.removeView(state.customView);
            // The field is cleared before the callback runs, so a repeated hide returns early at
            // the null check.
            state.customView = null;
            state.customViewCallback.onCustomViewHidden();
            state.webView.setVisibility(View.VISIBLE);
            // Fullscreen is set from AppConfig.fullscreenOnHide rather than simply turned off.
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreenOnHide);
            }
        }
        tag();
    }

    /**
     * Open file input dialog
     */
    @Override
    public final boolean onShowFileChooser(final WebView webView,
            final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        // The cast throws ClassCastException for any other activity type; the stored callback
        // stays pending until BrowserActivity answers it, which returning true allows.
        final BrowserActivity activity = (BrowserActivity) host.activity;

        activity.filePathCallback = filePathCallback;
        activity.showMenu();

        return true;
    }

    @Override
    public final void openFileChooser(final ValueCallback<Uri> uploadFile, final String acceptType,
            final String capture) {
        // The older single-Uri path stores its callback in uploadCallback instead of
        // filePathCallback.
        final BrowserActivity activity = (BrowserActivity) host.activity;
        activity.uploadCallback = uploadFile;
        activity.showMenu();
        tag();
    }

    /**
     * Replace null view by loading view.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        final BrowserState t = host;
        // The view is inflated lazily on first use and cached on the host, so later calls return
        // the same instance.
        if (t.loadingView == null) {
            t.loadingView =
                    LayoutInflater.from(t.activity).inflate(R.layout.layout_video_progress, null);
        }

		final View v = t.loadingView;
        tag();
        return v;
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        // The request is handed to a DispatchTask with code 7 and run on the UI thread, because
        // this callback may arrive on another thread.
        host.activity.runOnUiThread(new DispatchTask(this, 7, request));
		tag();
    }
}
