/*
 * Acts as an Android Handler that runs one of three message behaviours, chosen once by the
 * constructor through mode. In mode 0 it serves a scan dialog activity, which it holds weakly:
 * code 101 either forwards the text carried in obj on the EventBus or shows a toast, then closes
 * the activity; code 102 shows a toast and closes it. Mode 1 forwards dialog button codes to the
 * listener carried in the message, reading the dialog from target as a weak reference. Any other
 * mode serves a BrowserActivity: code 1 builds and configures either the X5 or the system web
 * view, according to AppConfig.useX5, and then sets up the matching pull-to-refresh layout.
 */
package app.browser3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.browser.R;
import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser.scan.activity.DialogActivity;
import app.browser.widget.PullRefreshView;
import app.browser.web.BrowserWebView;
import app.browser.web.BrowserWebViewCompat;
import app.browser2.CompatLongClickListener;
import app.browser2.LongPressListener;
import app.browser2.PageLongClickListener;
import app.browser2.PeriodicPoster;
import app.browser2.PullRefreshHandler;
import app.browser2.TabWebViewClient;
import app.browser2.WebDownloadListener;
import app.browser2.WebPageClient;
import app.media.BrowserState;
import app.media.WebViewController;
import app.config.AppConfig;
import action.ActionListener;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public final class WebMessageHandler extends Handler {
    /**
     * Fixed at construction and read by the switch in handleMessage: 0 is the scan dialog
     * activity, 1 is dialog buttons, and any other value (the constructors only use 2) is browser
     * setup.
     */
    public final int mode;
    /**
     * Its type depends on mode: a WeakReference to a DialogActivity in mode 0, a BrowserActivity
     * in mode 2, and, in mode 1, a WeakReference to a DialogInterface. The no-argument constructor
     * leaves it null, so a caller must assign it before any button message arrives.
     */
    public Object target;

    public WebMessageHandler() {
        this.mode = 1;
        emptyText();
    }

    /**
     * Keeps a strong reference to the activity for as long as the handler lives; mode 2 casts
     * target straight to BrowserActivity.
     */
    public WebMessageHandler(BrowserActivity activity) {
        this.mode = 2;
        this.target = activity;
        emptyText();
    }

    /**
     * The weak reference lets a finished activity be collected while messages are still queued,
     * and handleMessage skips the message when get() returns null.
     */
    public WebMessageHandler(DialogActivity activity) {
        this.mode = 0;
        this.target = new WeakReference(activity);
        emptyText();
    }

    // Decodes a Base64 encoded text; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String code) {
        String split;
        // new String(bytes) uses the platform default charset, and only the element at index 1 of
        // the split is kept. A failed Base64 decode, or a split with fewer than two elements,
        // throws inside the try, and the original input comes back unchanged.
        try {
            String result = new String(Base64.decode(code, Base64.DEFAULT));
            emptyText();
            split = result.split("")[1];
        } catch (Exception e) {
            emptyText();
            return code;
        }
        emptyText();
        logStep("\\'", "\\'");
        emptyText();
        logStep("'", "'");
        // Turns escaped single quotes back into plain ones; the two replace calls after it run in
        // order on that result.
        String replace = split.replace("\\'", "'");
        emptyText();
        emptyText();
        String replace2 = replace.replace("", "\n");
        emptyText();
        emptyText();
        String replace3 = replace2.replace("", "");
        emptyText();
        return replace3;
    }

    /**
     * Ignores both arguments, so calls to it have no effect.
     */
    public static void logStep(String first, String second) {
    }

    /**
     * Returns the same constant every time; the calls that discard its result have no effect.
     */
    public static String emptyText() {
        return "";
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.mode) {
            case 0: {
                // get() returns null once the activity has been collected, and the message is then
                // dropped without any action.
                DialogActivity activity = (DialogActivity) ((WeakReference)this.target).get();
                if (activity != null && message != null) {
                    int what = message.what;
                    emptyText();
                    logStep("", "");
                    // The toast text is computed before the message code is checked, so both the
                    // 101 and the 102 paths share it.
                    String text = StringUtils.decode(decodeText(""));
                    // Example: what 101 with obj "abc" posts a TextHolder carrying "abc" and
                    // closes the activity; what 102 shows the toast and closes it; any other code
                    // is ignored.
                    if (what != 101) {
                        if (what == 102) {
                            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                            activity.finish();
                            Dialog dialog = activity.dialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        // obj must be a String or null; with null or an empty string the scan
                        // result is reported only through the toast.
                        if (TextUtils.isEmpty((String) message.obj)) {
                            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                        } else {
                            // Subscribers on the default EventBus receive the scanned text in this
                            // holder.
                            TextHolder scanned = new TextHolder(33221);
                            scanned.text = (String) message.obj;
                            EventBus.getDefault().post(scanned);
                        }
                        // Both paths finish the activity first and then dismiss its dialog field
                        // when that field is set.
                        activity.finish();
                        Dialog dialog = activity.dialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
                emptyText();
                return;
            }
            case 1: {
                // DialogInterface defines BUTTON_POSITIVE as -1, BUTTON_NEGATIVE as -2 and
                // BUTTON_NEUTRAL as -3, and the same code is passed on to onClick. what 1 instead
                // dismisses the dialog carried in obj, and every other code is ignored.
                switch (message.what) {
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_POSITIVE: {
                        // For button codes, obj must hold the listener to call.
                        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) message.obj;
                        // The dialog is read at delivery time, so the listener receives null if
                        // the dialog has already been collected.
                        DialogInterface dialog = (DialogInterface) ((WeakReference)this.target).get();
                        listener.onClick(dialog, message.what);
                        break;
                    }
                    case 1: {
                        ((DialogInterface) message.obj).dismiss();
                        break;
                    }
                }
                emptyText();
                return;
            }
            default: {
                // what 0 does nothing at all; what 1 runs the whole web view setup below; every
                // other code goes straight to the superclass.
                if (message.what != 0) {
                    if (message.what == 1) {
                        boolean useX5 = AppConfig.useX5;
                        emptyText();
                        // Both directory names are resolved once, before the branch, because the
                        // X5 path and the system path each pass them to getDir.
                        String geolocationDir = StringUtils.decode(decodeText(""));
                        emptyText();
                        logStep("", "");
                        String databaseDir = StringUtils.decode(decodeText(""));
                        BrowserActivity activity = (BrowserActivity) this.target;
                        if (useX5) {
                            // contentView and x5WebView are assigned the same view; useAltLayout
                            // chooses the layout id of the pull-to-refresh variant instead of the
                            // plain web view.
                            activity.x5WebView = (BrowserWebView) (activity.contentView = ((ViewGroup) activity.findViewById((AppConfig.useAltLayout ? R.id.ptr_webview_x5 : R.id.webview_x5))));
                            activity.x5WebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            activity.contentView.setLayoutParams(params);
                            // new Handler() binds to the looper of the thread running
                            // handleMessage, and PeriodicPoster first runs 2000 ms later.
                            if(!AppConfig.longPressDisabled) {
                                activity.contentView.setOnLongClickListener(new LongPressListener(0));
                                Handler handler = new Handler();
                                handler.postDelayed(new PeriodicPoster(activity, handler, 0), 2000);
                            }

                            // Called before activity.progressBar is handed to BrowserState below.
                            activity.setupProgressBar();
                            activity.x5WebView.setWebViewPage(activity);
                            activity.x5WebView.setDownloadListener(new ActionListener(16, activity));
                            // The new BrowserState is not stored, so any effect it has comes from
                            // its constructor.
                            new BrowserState(activity, activity.x5WebView, activity.progressBar, activity.currentActivity);
                            activity.x5WebView.setOnLongClickListener(new PageLongClickListener(activity, activity.x5WebView));
                            WebSettings settings = activity.x5WebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setLoadWithOverviewMode(true);
                            settings.setAppCacheEnabled(true);
                            settings.setDatabaseEnabled(true);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // 9223372036854775807L is Long.MAX_VALUE, so this call sets no
                            // practical cap on the app cache size.
                            settings.setAppCacheMaxSize(9223372036854775807L);
                            emptyText();
                            logStep("", "");
                            // getDir with mode 0 (Context.MODE_PRIVATE) creates the private
                            // directory if it is missing and returns it; the app cache, database
                            // and geolocation stores each get their own directory.
                            settings.setAppCachePath(activity.getDir(StringUtils.decode(decodeText("")), 0).getPath());
                            settings.setDatabasePath(activity.getDir(databaseDir, 0).getPath());
                            settings.setGeolocationDatabasePath(activity.getDir(geolocationDir, 0).getPath());
                            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            // The page client is installed after all settings and before the
                            // optional home page load.
                            activity.x5WebView.setWebViewClient(new WebPageClient(0, activity));
                            if(!AppConfig.skipHomeLoad) {
                                activity.loadHomeUrl();
                            }

                            // Nothing runs between the two clock reads, so the logged text ends in
                            // an elapsed time that is typically 0 or 1 ms, appended to the decoded
                            // prefix.
                            long startTime = System.currentTimeMillis();
                            emptyText();
                            String prefix = StringUtils.decode(decodeText(""));
                            StringBuilder builder = new StringBuilder(prefix);
                            StringBuilder appended = builder.append(System.currentTimeMillis() - startTime);
                            String logText = appended.toString();
                            emptyText();
                            logStep("", "");
                            String tag = StringUtils.decode(decodeText(""));
                            TbsLog.d(tag, logText);
                            // CookieSyncManager.getInstance() needs createInstance to have run
                            // first, which is why this order is kept before sync().
                            CookieSyncManager.createInstance(activity);
                            activity.invokeX5Misc();
                            CookieSyncManager.getInstance().sync();
                        }
                        else {
                            // Mirrors the X5 branch using the platform WebView types, with these
                            // differences: no app cache settings, saved passwords disabled, and
                            // the web view client installed before the settings instead of after
                            // them.
                            activity.systemWebView = ((BrowserWebViewCompat) (activity.contentView = ((ViewGroup) activity.findViewById((AppConfig.useAltLayout ? R.id.ptr_webview_system : R.id.webview_system)))));
                            activity.systemWebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            activity.systemWebView.setLayoutParams(params);
                            if(!AppConfig.longPressDisabled) {
                                activity.systemWebView.setOnLongClickListener(new LongPressListener(1));
                                Handler handler = new Handler();
                                handler.postDelayed(new PeriodicPoster(activity, handler, 1), 2000);
                            }

                            activity.setupProgressBar();
                            activity.systemWebView.setWebViewPage(activity);
                            activity.systemWebView.setDownloadListener(new WebDownloadListener(activity));
                            new WebViewController(activity, activity.systemWebView, activity.progressBar, activity.currentActivity);
                            activity.systemWebView.setOnLongClickListener(new CompatLongClickListener(activity, activity.systemWebView));
                            activity.systemWebView.setWebViewClient(new TabWebViewClient(0, activity));
                            android.webkit.WebSettings settings = activity.systemWebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setSavePassword(false);
                            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            settings.setDatabasePath(activity.getDir(databaseDir, 0).getPath());
                            settings.setGeolocationDatabasePath(activity.getDir(geolocationDir, 0).getPath());
                            settings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                            if(!AppConfig.skipHomeLoad) {
                                activity.loadHomeUrl();
                            }

                            // The timestamp is discarded; this branch logs no timing.
                            System.currentTimeMillis();
                            CookieSyncManager.createInstance(activity);
                            activity.invokeX5Misc();
                            CookieSyncManager.getInstance().sync();
                        }

                        // The pull-to-refresh container is shown only with the alternative layout.
                        if((activity.contentView instanceof PullRefreshView)) {
                            // The choice of branch depends on the type of contentView, not on
                            // useX5. With useAltLayout set, the plain web view is hidden and the
                            // refresh layout is shown; otherwise the plain view is shown and the
                            // refresh layout is hidden.
                            PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout)activity.findViewById(R.id.ptr_x5);
                            int visibility = View.GONE;
                            activity.findViewById(R.id.webview_x5).setVisibility((AppConfig.useAltLayout ? visibility : View.VISIBLE));
                            if(AppConfig.useAltLayout) {
                                visibility = View.VISIBLE;
                            }

                            refreshLayout.setVisibility(visibility);
                            // The handler serves as the key for the last-update time and is also
                            // passed to PullRefreshHandler, with index 0 for this layout.
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            refreshLayout.setPtrHandler(new PullRefreshHandler(this, refreshLayout, 0));
                        }
                        else {
                            PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout)activity.findViewById(R.id.ptr_system);
                            int visibility = View.GONE;
                            activity.findViewById(R.id.webview_system).setVisibility((AppConfig.useAltLayout ? visibility : View.VISIBLE));
                            if(AppConfig.useAltLayout) {
                                visibility = View.VISIBLE;
                            }

                            refreshLayout.setVisibility(visibility);
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            // Index 1 marks the system layout, matching the index used by the
                            // listeners of the system branch.
                            refreshLayout.setPtrHandler(new PullRefreshHandler(this, refreshLayout, 1));
                        }
                    }

                    // Runs for every nonzero code, including 1 after setup; Handler's own
                    // handleMessage does nothing.
                    super.handleMessage(message);
                }

                emptyText();
            }
        }
    }
}
