/*
 * Answers the system web view's browser-side callbacks for a WebViewController. JavaScript alert
 * and confirm become PromptDialogs whose buttons answer the page's JsResult. Title and progress
 * updates go to the host, the progress bar and the view's visibility. A custom view is laid over
 * the window's decor view and later removed. State such as customView and customViewCallback lives
 * on the shared controller: onShowCustomView sets it and onHideCustomView clears it, so the two
 * calls must pair up. Geolocation asks through a dialog, the file chooser parks its callback on
 * BrowserActivity, and permission requests are posted to the UI thread.
 */
package app.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringUtils;
import app.browser2.DismissDialogListener;
import app.browser2.PromptDialog;
import app.browser3.TextHolder;
import app.config.AppConfig;
import app.dispatch.DispatchTask;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * The system twin of ChromeClient: JavaScript dialogs, title, progress, custom view, geolocation,
 * file chooser and permission requests of the system web view of a WebViewController.
 */
public final class BrowserChromeClient extends WebChromeClient {

    /**
     * Every callback reads and updates this controller's activity, views, host, progress value and
     * custom-view fields.
     */
    public final WebViewController client;

    public BrowserChromeClient(WebViewController client) {
        this.client = client;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true tells the web view the dialog is handled here, so the page waits until a
        // button confirms or cancels result.
        return prompt(R.string.url, message, result, 1, 0);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Confirm passes listener codes 3 and 2 where alert passes 1 and 0; each code goes to the
        // JsResultClickListener of one button.
        return prompt(R.string.ConfirmDialogTitle, message, result, 3, 2);
    }

    private boolean prompt(int title, String message, JsResult result, int confirm, int cancel) {
        Activity activity = client.activity;
        // Wraps the system JsResult in the X5 JsResult type that JsResultClickListener is built
        // with, forwarding cancel and confirm to the page's result.
        com.tencent.smtt.export.external.interfaces.JsResult answer = new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() {
                result.cancel();
            }

            public void confirm() {
                result.confirm();
            }
        };
        PromptDialog p = new PromptDialog(activity);
        p.title = activity.getString(title);
        p.message = message;
        p.positiveText = activity.getString(R.string.Ok);
        p.positiveListener = new JsResultClickListener(answer, confirm);
        p.negativeText = activity.getString(R.string.Cancel);
        p.negativeListener = new JsResultClickListener(answer, cancel);
        p.show();
        // Always true, even though the dialog is only shown here, so the web view leaves the
        // answer to the buttons.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The host may be null; the title is then dropped, otherwise it is passed to onUrlEntered.
        if (client.host != null) {
            client.host.onUrlEntered(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Finishes the bar once the animated value is already high. Example: with progressValue 96
        // and a reported 50, the bar animates from 96 to 100 over 100 ms. With progressValue 80
        // nothing is animated.
        if (client.progressValue >= 95 && progress >= 40) {
            client.animateProgress(client.progressValue, 100, 100);
        }
        // From 40 the bar is hidden, and only when it is still visible, so later calls don't set
        // it again.
        if (progress >= 40 && client.progressBar.getVisibility() == View.VISIBLE) {
            client.progressBar.setVisibility(View.GONE);
        }
        // The web view is shown only from 60. At 50 the bar is already gone while the view keeps
        // whatever visibility it had.
        if (progress >= 60 && client.webView.getVisibility() != View.VISIBLE) {
            client.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Posted on the default EventBus before any layout change, including when the view is
        // refused below.
        EventBus.getDefault().post(new TextHolder(332341));
        AppStartup.debugEnabled = ChromeClient.dec("").equals(AppConfig.orientationTag);
        // Both AppStartup flags are set on every call, whether or not the view is then shown.
        AppStartup.ready = true;
        Activity activity = client.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        if (AppConfig.customViewBlocked) {
            // With custom views blocked, the callback is told at once that the view is hidden and
            // nothing is added.
            callback.onCustomViewHidden();
        } else {
            // The web view is hidden first. If a custom view is already up, the new one is refused
            // through its own callback and the current view and callback stay in place.
            client.webView.setVisibility(View.GONE);
            if (client.customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // A view can have only one parent, so it is detached from any old one before it is
            // added to the decor view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Stored so onHideCustomView can remove this view and answer this callback.
            client.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            client.customViewCallback = callback;
        }
        // Runs whether or not the view was shown. It needs the activity to be a BrowserActivity
        // with a menu view, and it starts a PopupDismissTimer for the popup it shows.
        if (AppConfig.popupEnabled) {
            BrowserActivity browserActivity = (BrowserActivity) activity;
            browserActivity.menuPopup.showAsDropDown(browserActivity.findViewById(R.id.menu));
            new PopupDismissTimer(browserActivity.menuPopup).start();
        }
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo when blocked or when no custom view is stored. Because customView is
        // nulled below, a second call is a no-op.
        if (AppConfig.customViewBlocked || client.customView == null) {
            return;
        }
        Activity activity = client.activity;
        // Landscape when orientationTag equals the value from ChromeClient.dec, portrait
        // otherwise.
        activity.setRequestedOrientation(AppConfig.orientationTag.equals(ChromeClient.dec(""))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        client.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(client.customView);
        // The field is cleared before the callback runs, so anything the callback triggers sees no
        // custom view.
        client.customView = null;
        client.customViewCallback.onCustomViewHidden();
        client.webView.setVisibility(View.VISIBLE);
        // Fullscreen goes back to the fullscreenOnHide setting instead of simply being turned off.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreenOnHide);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Builds a dialog that names the host of the view's current URL between two decoded
        // strings.
        Activity activity = client.activity;
        try {
            PromptDialog p = new PromptDialog(activity);
            p.title = activity.getString(R.string.url);
            // new URL throws for a missing or malformed page URL; the catch below then shows no
            // dialog.
            p.message = StringUtils.decode(ChromeClient.dec("")) + new URL(client.webView.getUrl()).getHost()
                    + StringUtils.decode(ChromeClient.dec(""));
            p.positiveText = activity.getString(R.string.Ok);
            // Ok hands origin to the system callback through DialogActionListener kind 0;
            // callback::invoke adapts it to the X5 callback type.
            p.positiveListener = new DialogActionListener(
                    (com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback) callback::invoke, origin, 0);
            p.negativeText = activity.getString(R.string.Cancel);
            p.negativeListener = new DismissDialogListener(4);
            p.show();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        BrowserActivity activity = (BrowserActivity) client.activity;
        // The callback is kept on the activity and the activity's menu opens instead of a system
        // chooser. Returning true means the page waits for the activity to call it.
        activity.fileCallback = filePathCallback;
        activity.showMenu();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated without a parent, since the web view places it itself.
        return LayoutInflater.from(client.activity).inflate(R.layout.layout_video_progress, null);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The request is handled later on the UI thread by DispatchTask kind 6, given this client
        // and the request.
        client.activity.runOnUiThread(new DispatchTask(this, 6, request));
    }
}
