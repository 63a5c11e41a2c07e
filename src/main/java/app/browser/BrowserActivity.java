/*
 * Hosts an in-app browser that shows pages in one of two WebView engines, picked throughout by
 * whether contentView is a PullRefreshView (the X5 engine) or not (the system engine). onCreate
 * reads AppConfig and ConfigCache to set up the window, toolbar listeners, the EventBus
 * subscription, the notice, update and license dialogs, and the start page; later page loads go
 * through loadHomeUrl, loadUrlInView and openUrl. Pending file-chooser callbacks are kept in
 * fields, completed in onActivityResult and cleared after each delivery. Back presses flow through
 * onKeyDown, onBackPressed and handleExit, while the static helpers decode configured text and
 * route URLs to other apps.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.AlertDialogImpl;
import app.alert.AlertParams;

import app.browser.web.BrowserWebView;
import app.browser.web.BrowserWebViewCompat;
import app.browser.widget.PullRefreshView;

import app.browser2.BrowserButtonListener;
import app.browser2.BrowserCountdownTimer;
import app.browser2.BrowserTouchListener;
import app.browser2.CancelListener;
import app.browser2.ChooserDialogListener;
import app.browser2.CompatLongClickListener;
import app.browser2.DismissDialogListener;
import app.browser2.EnterKeyListener;
import app.browser2.OpenUrlTask;
import app.browser2.PageLongClickListener;
import app.browser2.PromptDialog;
import app.browser2.StartClickListener;

import app.browser3.AppUtils;
import app.browser3.ConfigCache;
import app.browser3.ConfirmClickListener;
import app.browser3.DialogHelper;
import app.browser3.ExitClickListener;
import app.browser3.TextHolder;
import app.browser3.UpdateChecker;
import app.browser3.WebMessageHandler;

import app.compat.PermissionHelper;

import app.config.AppConstants;

import app.dialog.AlertDialogBuilder;

import app.dispatch.DispatchTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.media.DialogActionListener;

import app.permission.PermissionChecker;

import app.config.AppConfig;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Nearly every page operation branches on contentView instanceof PullRefreshView: true means
 * x5WebView and the X5 callbacks are used, false means systemWebView and fileCallback. A null
 * contentView takes the false branch, so callers guard with a null check before touching
 * systemWebView.
 */
public class BrowserActivity extends Activity {

    // ---- 运行时标志 ----

    /** 上次按返回键的时间 */
    public static long startTime = System.currentTimeMillis();

    /** 类加载时解密的两段文本 */
    public static final String[] presetTexts;

    // ---- WebView 容器 ----

    /** 系统 WebView */
    public BrowserWebViewCompat systemWebView;

    /**
     * Used only while contentView is a PullRefreshView; onDestroy destroys it on that branch and
     * invokeX5Misc skips its work when this is null.
     */
    public BrowserWebView x5WebView;

    /** 当前 WebView 容器 */
    public ViewGroup contentView;

    // ---- 页面状态 ----

    /** 启动 Intent 携带的 URL */
    public URL startUrl;

    /**
     * Starts empty and is rebuilt from AppConfig.homeUrls on each loadHomeUrl call, so the
     * device-tag query parameter never accumulates across calls.
     */
    public String homeUrl;

    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1; a
     * false value after checkStoragePermission can still become true once the user answers the
     * system prompt.
     */
    public boolean permissionGranted;

    /**
     * Set to this as the first step of onCreate; handleExit and setFullscreen read strings and the
     * window through it, so both need onCreate to have run first.
     */
    public BrowserActivity currentActivity;

    /**
     * Handed to filePathCallback, uploadCallback or fileCallback when request code 11 returns
     * RESULT_OK.
     */
    public Uri cameraUri;

    // ---- UI 控件 ----

    /** 地址输入栏 */
    public EditText urlEditText;

    /** 加载进度条 */
    public ProgressBar progressBar;

    /**
     * Built in onCreate from R.layout.popwindow with wrap-content size; outside touches dismiss
     * it.
     */
    public PopupWindow menuPopup;

    /**
     * Made visible by loadHomeUrl just before the first page load.
     */
    public LinearLayout splashLayout;
    /**
     * Shown only while the start page is enabled; loadHomeUrl hides it again once a page load
     * starts.
     */
    public ViewGroup bottomBar;
    /**
     * updateNavButtons sets the alpha of this and forwardNavButton to 255 when the engine can move
     * in that direction and to 120 otherwise.
     */
    public ImageButton backNavButton;
    public ImageButton forwardNavButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    public ImageButton reloadButton;
    public ImageView logoView;
    public View toolbarView;
    /**
     * These four and toolbarView are looked up in onCreate from the activity layout, not from the
     * inflated popup view.
     */
    public TextView infoView;
    public Button backButton;
    public Button forwardButton;
    public Button refreshButton;
    /**
     * Assigned only when the start page is enabled, because onCreate returns before this lookup
     * otherwise.
     */
    public WebView webView;
    /**
     * Like hintView and loadingFrame, this is assigned only on the start-page path of onCreate.
     */
    public FrameLayout overlayFrame;
    public TextView hintView;
    /**
     * Visible while consent is still needed, hidden once hasAllPerms or no consent is required.
     */
    public FrameLayout loadingFrame;
    /**
     * checkStoragePermission dismisses and replaces any existing dialog before building a new one,
     * so at most one storage dialog is held here.
     */
    public AlertDialogImpl permissionDialog;

    // ---- 回调 ----

    public ValueCallback filePathCallback;

    /**
     * X5 path only; receives a single Uri, whereas filePathCallback receives a Uri array.
     */
    public ValueCallback uploadCallback;

    /**
     * System-engine path only; receives a Uri array and is cleared after each delivery.
     */
    public android.webkit.ValueCallback fileCallback;

    // ---- Handler ----

    public final Handler mainHandler = AppStartup.mainHandler;

    /**
     * Final, so it is created in the constructor; onCreate posts message 1 after 10 ms and
     * onDestroy removes all pending messages.
     */
    public final WebMessageHandler messageHandler;

    static {
        emptyString();
        // Fills presetTexts once at class load with two decoded strings; a failed Base64 decode
        // leaves decodeText returning its input unchanged.
        String[] texts = new String[2];
        texts[0] = StringUtils.decrypt(decodeText(""));
        emptyString();
        consume("", "");
        texts[1] = StringUtils.decrypt(decodeText(""));
        presetTexts = texts;
        emptyString();
    }

    /**
     * Sets homeUrl to empty, progressBar to null and permissionGranted to false so onCreate starts
     * from a known state; messageHandler is bound to this instance.
     */
    public BrowserActivity() {
        emptyString();
        consume("", "");
        this.homeUrl = "";
        this.progressBar = null;
        this.permissionGranted = false;
        this.messageHandler = new WebMessageHandler(this);
        emptyString();
    }

    /**
     * 解码 Base64 包装的文本并做字符替换，解码失败时原样返回
     */
    public static String decodeText(String text) {
        // Decodes the Base64 text, takes element 1 of the split result, then rewrites escaped
        // quotes and applies further literal replacements.
        String part;
        try {
            String decoded = new String(Base64.decode(text, 0));
            emptyString();
            // Any failure here, such as malformed Base64 or a split with fewer than two elements
            // raising ArrayIndexOutOfBoundsException, sends control to the catch, which returns
            // the original text untouched.
            part = decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return text;
        }
        emptyString();
        consume("\\'", "\\'");
        emptyString();
        // Turns each backslash-escaped single quote into a plain single quote before the remaining
        // replacements run.
        String unescaped = part.replace("\\'", "'");
        emptyString();
        consume("", "");
        emptyString();
        String withBreaks = unescaped.replace("", "\n");
        emptyString();
        emptyString();
        String result = withBreaks.replace("", "");
        emptyString();
        return result;
    }

    /** 返回空字符串 */
    public static String emptyString() {
        // Always returns the empty string; callers ignore the result, so no call to it changes any
        // state.
        return "";
    }

    /** 空操作 */
    public static void consume(String first, String second) {}

    /**
     * 判断 URL 是否以需要交给外部处理的前缀开头
     */
    public static boolean isExternalScheme(BrowserActivity activity, String url) {
        // Returns true as soon as the URL starts with any of four decoded prefixes, checked in
        // order; only a URL matching none of them returns false.
        emptyString();
        if (!url.startsWith(StringUtils.decrypt(decodeText("")))) {
            emptyString();
            consume("", "");
            if (!url.startsWith(StringUtils.decrypt(decodeText("")))) {
                emptyString();
                if (!url.startsWith(StringUtils.decrypt(decodeText("")))) {
                    emptyString();
                    if (!url.startsWith(StringUtils.decrypt(decodeText("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 解析 intent URI 并启动；无可处理的 Activity 时改用普通 Intent
     */
    public static void openIntentUri(BrowserActivity activity, String url) {
        try {
            // Parses an intent: URI, then adds CATEGORY_BROWSABLE and clears the component and
            // selector so the intent is resolved only by action, data and category rather than
            // sent to a named component.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When no installed activity resolves the parsed intent, it is replaced by a plain
            // intent whose action and data come from the URL, so startActivity still has something
            // to target.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                emptyString();
                consume("", "");
                // Picks between the two fallback forms: with the marker present, data is set
                // separately after constructing the intent from the action; otherwise the action
                // and Uri are passed together to the constructor.
                if (url.contains(StringUtils.decrypt(decodeText("")))) {
                    emptyString();
                    String action = StringUtils.decrypt(decodeText(""));
                    intent = new Intent(action);
                    intent.setData(Uri.parse(url));
                } else {
                    emptyString();
                    String action = StringUtils.decrypt(decodeText(""));
                    Uri uri = Uri.parse(url);
                    intent = new Intent(action, uri);
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            emptyString();
            Log.e("==", e.getMessage());
        }
        emptyString();
    }

    /**
     * 优先用匹配到的已安装应用打开 URL，否则弹出选择器
     */
    public static void openInBrowser(Activity activity, String url) {
        // Lists activities matching a decoded action and category with MATCH_DEFAULT_ONLY, then
        // launches the URL explicitly in the first one whose app label contains any of three
        // decoded keywords.
        PackageManager packageManager = activity.getPackageManager();
        emptyString();
        consume("", "");
        String queryAction = StringUtils.decrypt(decodeText(""));
        Intent queryIntent = new Intent(queryAction, null);
        emptyString();
        queryIntent.addCategory(StringUtils.decrypt(decodeText("")));
        List<ResolveInfo> list = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        emptyString();
        consume("", "");
        String targetAction = StringUtils.decrypt(decodeText(""));
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                // Lower-casing with Locale.ROOT keeps the keyword match independent of the device
                // language, for example avoiding the Turkish dotless-i case mapping.
                String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                emptyString();
                if (!label.contains(StringUtils.decrypt(decodeText("")))) {
                    emptyString();
                    if (!label.contains(StringUtils.decrypt(decodeText("")))) {
                        emptyString();
                        if (!label.contains(StringUtils.decrypt(decodeText("")))) {
                            continue;
                        }
                    }
                }
                // Explicit launch: the package and class name of the matched activity pin the
                // target, so no chooser is shown and the method returns right after starting it.
                Intent launchIntent = new Intent();
                launchIntent.setAction(targetAction);
                launchIntent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                launchIntent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(launchIntent);
                emptyString();
                return;
            }
        }
        Intent chooserIntent = new Intent();
        chooserIntent.setAction(targetAction);
        chooserIntent.setData(Uri.parse(url));
        // Fallback when no label matched or the query came back empty: a chooser is shown only if
        // some activity resolves the intent; otherwise the method does nothing.
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
            chooserIntent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(chooserIntent, activity.getString(R.string.chooser_title)));
        }
        emptyString();
    }

    /**
     * Delivered on the main thread by EventBus; kind 33221 loads event.text in the current engine
     * and kind 332341 starts BrowserCountdownTimer in mode 1, with the two checks made
     * independently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(TextHolder event) {
        int kind = event.kind;
        if (kind == 33221) {
            this.loadUrlInView(event.text);
        }
        if (event.kind == 332341) {
            new BrowserCountdownTimer(this, 1).start();
        }
        emptyString();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        emptyString();
        consume("", "");
        Log.e("==", StringUtils.decrypt(decodeText("")) + requestCode
                + StringUtils.decrypt(decodeText("")) + resultCode
                + StringUtils.decrypt(decodeText("")) + data);
        // Request 11 with RESULT_OK delivers cameraUri; the X5 path gives filePathCallback
        // priority over uploadCallback and fills only one of them.
        if (resultCode == Activity.RESULT_OK) {
            if (contentView instanceof PullRefreshView) {
                if (requestCode != 0 && requestCode == 11) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{cameraUri});
                        filePathCallback = null;
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(cameraUri);
                        uploadCallback = null;
                    }
                }
            } else if (requestCode != 0 && requestCode == 11) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(new Uri[]{cameraUri});
                    fileCallback = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result of any request code first releases every pending chooser callback
            // with null, so the request-10000 block below then finds no callback and returns
            // early.
            this.cancelFileChooser();
        }

        // Request 10000 is the file-chooser result. On the X5 path an array callback goes through
        // handleFileChooserResult, while uploadCallback gets data.getData() only on RESULT_OK with
        // non-null data, or null otherwise.
        if (requestCode == 10000) {
            if (contentView instanceof PullRefreshView) {
                if (uploadCallback == null && filePathCallback == null) {
                    emptyString();
                    return;
                }
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                if (filePathCallback != null) {
                    this.handleFileChooserResult(requestCode, resultCode, data);
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
            } else {
                // On the system path nothing happens without a pending fileCallback;
                // handleFileChooserResult builds and delivers the Uri array.
                if (fileCallback == null) {
                    emptyString();
                    return;
                }
                if (data != null && resultCode == Activity.RESULT_OK) {
                    data.getData();
                }
                if (fileCallback != null) {
                    this.handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }

        emptyString();
    }

    @Override
    public final void onBackPressed() {
        // Goes back in the active engine's history when possible, otherwise falls through to
        // handleExit; a null contentView fails the instanceof test and reaches handleExit through
        // the second branch.
        if (contentView instanceof PullRefreshView) {
            if (contentView != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                handleExit();
            }
        } else {
            if (contentView != null && systemWebView.canGoBack()) {
                systemWebView.goBack();
            } else {
                handleExit();
            }
        }

        emptyString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        // Immersive fullscreen setup: drawing into display-cutout short edges on API 28 and later,
        // sticky hidden system bars, screen kept on, a translucent format and no title.
        if (AppConfig.fullscreen) {
            int apiLevel = Build.VERSION.SDK_INT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (apiLevel >= Build.VERSION_CODES.P) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(attrs);
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            // requestWindowFeature must be called before setContentView, which comes later in this
            // method; calling it after content is set throws AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        emptyString();
        consume("", "");
        if ("".equals(AppConfig.statusBarColor) == false) {
            // Color.parseColor throws IllegalArgumentException for an unparseable value, which
            // would abort onCreate, so AppConfig.statusBarColor must be empty or a valid color
            // string.
            AppUtils.applyStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        emptyString();
        if ("".equals(AppConfig.orientation) == false) {
            emptyString();
            // A configured orientation matching the decoded value gives portrait; any other
            // non-empty value gives landscape.
            int orientation = decodeText("").equals(AppConfig.orientation) ? 1 : 0;
            setRequestedOrientation(orientation == 1
                                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // When the launch brought an existing task to the front, this new instance finishes at
        // once and skips all setup, leaving the existing activity in charge.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            emptyString();
            return;
        }

        // Reads a flag from ConfigCache, falling back to a decoded default when the key is absent;
        // hasAllPerms is true when it matches the decoded value or when the start page is
        // disabled, and only then does initAnalytics run.
        Hashtable confData = ConfigCache.values;
        emptyString();
        String confKey = StringUtils.decrypt(decodeText(""));
        String confValue;
        if (confData.containsKey(confKey)) {
            confValue = (String) confData.get(confKey);
        } else {
            emptyString();
            consume("", "");
            confValue = decodeText("");
        }
        emptyString();
        boolean hasAllPerms = confValue.equals(decodeText(""));
        if (AppConfig.startPageEnabled == false) {
            hasAllPerms = true;
        }
        if (hasAllPerms) {
            this.initAnalytics();
        }

        setContentView(R.layout.main);

        View popupView = getLayoutInflater().inflate(R.layout.popwindow, null);

        menuPopup = new PopupWindow(popupView,
                                     WindowManager.LayoutParams.WRAP_CONTENT,
                                     WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable lets a tap outside the popup dismiss it.
        menuPopup.setOutsideTouchable(true);

        popupView.findViewById(R.id.popwin_opt0).setOnClickListener(new BrowserButtonListener(this, 3));

        popupView.findViewById(R.id.popwin_opt1).setOnClickListener(new BrowserButtonListener(this, 6));

        // 尚未订阅时注册到事件总线
        EventBus bus = EventBus.getDefault();
        // EventBus.register throws if this subscriber is already registered, so the check keeps a
        // repeated onCreate on the same instance from failing.
        boolean registered = bus.isRegistered(this);
        if (!registered) {
            EventBus.getDefault().register(this);
        }

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // A launch intent without data makes getData() return null and toString() throw, which
            // the generic catch swallows; startUrl then stays null and loadHomeUrl falls back to
            // homeUrl.
            try {
                String launchUrl = launchIntent.getData().toString();
                startUrl = new URL(launchUrl);
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        try {
            // Build.VERSION.SDK is the API level as a string; a parse failure is swallowed and
            // hardware acceleration is simply not requested.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            }
        } catch (Exception ignored) {
        }

        bottomBar = (ViewGroup) findViewById(R.id.bottom);
        splashLayout = (LinearLayout) findViewById(R.id.logo);
        if (AppConfig.allowScreenshot == false) {
            // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        backNavButton = (ImageButton) findViewById(R.id.bbar_back);
        forwardNavButton = (ImageButton) findViewById(R.id.bbar_forward);
        homeButton = (ImageButton) findViewById(R.id.bbar_home);
        menuButton = (ImageButton) findViewById(R.id.bbar_menu);
        urlEditText = (EditText) findViewById(R.id.bbar_url);
        reloadButton = (ImageButton) findViewById(R.id.bbar_refresh);
        logoView = (ImageView) findViewById(R.id.bar_logo);

        View tablet_bar = findViewById(R.id.bbar_tablet);
        tablet_bar.setVisibility(AppConfig.showTabletBar
                                 ? View.VISIBLE
                                 : View.GONE);
        View d2 = findViewById(R.id.bar_sep);
        d2.setVisibility(AppConfig.showSeparator
                         ? View.VISIBLE
                         : View.GONE);

        // Each toolbar control gets its own listener instance carrying a distinct integer code;
        // the URL field also gets key, focus and text-change listeners.
        backNavButton.setOnClickListener(new BrowserButtonListener(this, 4));
        forwardNavButton.setOnClickListener(new BrowserButtonListener(this, 5));
        urlEditText.setOnKeyListener(new EnterKeyListener(this));
        reloadButton.setOnClickListener(new BrowserButtonListener(this, 7));
        urlEditText.setOnFocusChangeListener(new PageLongClickListener(this, 0));
        urlEditText.addTextChangedListener(new CompatLongClickListener(this, 0));
        menuButton.setOnClickListener(new BrowserButtonListener(this, 8));
        homeButton.setOnClickListener(new BrowserButtonListener(this, 9));
        logoView.setOnClickListener(new BrowserButtonListener(this, 10));

        // Message 1 runs on messageHandler 10 ms after onCreate gets here, after the layout has
        // been set and the views looked up.
        messageHandler.sendEmptyMessageDelayed(1, 10);

        // ---- Startup dialogs ----

        if (AppConfig.noticeEnabled) {
            String noticeMessage = AppConfig.noticeMessage;
            String noticeUrl = AppConfig.noticeUrl;
            boolean isCanShutDown = AppConfig.noticeClosable;

            // Notice dialog that back and outside taps cannot dismiss; the positive button passes
            // noticeUrl to DialogActionListener and the negative button passes the closable flag
            // to ExitClickListener.
            AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title4))
                .setMessage(noticeMessage)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.no_text), new ExitClickListener(isCanShutDown))
                .setPositiveButton(getString(R.string.yes_text), new DialogActionListener(noticeUrl, 2, this))
                .create();
            if (isCanShutDown == false) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        if (AppConfig.updateEnabled) {
            String updateUrl = AppConfig.updateUrl;
            boolean forceUpdate = AppConfig.forceUpdate;

            // Above API 21 a decoded permission is checked and, if missing, requested together
            // with a second decoded permission before the update check begins.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                emptyString();
                consume("", "");
                String permission = StringUtils.decrypt(decodeText(""));
                int checkResult = PermissionChecker.checkSelfPermission(this, permission);
                if (checkResult != PackageManager.PERMISSION_GRANTED) {
                    emptyString();
                    PermissionHelper.requestPermissions(this,
                           new String[]{StringUtils.decrypt(decodeText("")), permission});
                }
            }
            UpdateChecker updateChecker = new UpdateChecker(forceUpdate, this, updateUrl);
            // The update check runs on its own thread so network work stays off the main thread;
            // onCreate does not wait for it.
            new Thread(updateChecker).start();
        }

        // Labeled block: an expired license shows its dialog and breaks out here, so neither the
        // remaining-time toast nor the activation check runs in that case.
        licenseCheck:
        {
            if (AppConfig.licenseEnabled) {
                String licenseUrl = AppConfig.licenseUrl;
                String licenseKey = AppConfig.licenseKey;

                emptyString();
                String expiryKey = StringUtils.decrypt(decodeText(""));
                emptyString();
                int appCode = AppConstants.code;
                SharedPreferences preferences = getPreferences(0);
                emptyString();
                String markerKey = StringUtils.decrypt(decodeText(""));
                emptyString();
                // The expiry date is read only once a non-empty marker has been saved; the
                // deprecated Date(String) constructor throws IllegalArgumentException if the
                // stored text cannot be parsed.
                if (preferences.getString(markerKey, "").equals("") == false) {
                    String expiry = getPreferences(0).getString(expiryKey, "");
                    Date expiryDate = new Date(expiry);
                    Date now = new Date();
                    // compareTo of zero or less means the expiry is now or already past; the
                    // dialog cannot be cancelled and offers only the ConfirmClickListener button.
                    if (expiryDate.compareTo(now) <= 0) {
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        emptyString();
                        consume("", "");
                        dialog.setMessage(StringUtils.decrypt(decodeText("")));
                        emptyString();
                        consume("", "");
                        dialog.setTitle(StringUtils.decrypt(decodeText("")));
                        dialog.setCancelable(false);
                        ConfirmClickListener listener = new ConfirmClickListener(this, licenseUrl, licenseKey);
                        emptyString();
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                        StringUtils.decrypt(decodeText("")), listener);
                        dialog.show();
                        break licenseCheck;
                    }
                    emptyString();
                    consume("", "");
                    String prefix = StringUtils.decrypt(decodeText(""));
                    emptyString();
                    // Not expired: a long toast shows the stored expiry reformatted with a decoded
                    // pattern between a decoded prefix and suffix.
                    DateFormat sdf = new SimpleDateFormat(StringUtils.decrypt(decodeText("")));
                    String dateStr = sdf.format(new Date(getPreferences(0).getString(expiryKey, "")));
                    emptyString();
                    Toast.makeText(this,
                                   prefix + dateStr + StringUtils.decrypt(decodeText("")),
                                   Toast.LENGTH_LONG).show();
                }

                SharedPreferences statePreferences = getPreferences(0);
                emptyString();
                String state = statePreferences.getString(StringUtils.decrypt(decodeText("")), "");
                emptyString();
                consume("", "");
                // Activation is shown when the stored state does not match the decoded value, or
                // when it matches but the stored token differs from AppUtils.getAppToken; only a
                // matching state and token skip it.
                if (state.equals(decodeText(""))) {
                    SharedPreferences tokenPreferences = getPreferences(0);
                    emptyString();
                    consume("", "");
                    if (tokenPreferences.getString(StringUtils.decrypt(decodeText("")), "")
                            .equals(AppUtils.getAppToken(this)) == false) {
                        AppUtils.showActivation(this, licenseUrl, licenseKey);
                    }
                } else {
                    AppUtils.showActivation(this, licenseUrl, licenseKey);
                }
            }
        }

        // The bottom bar is visible only while the start page is enabled.
        if (AppConfig.startPageEnabled == false) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        EditText dummyEdit = new EditText(this);
        dummyEdit.setOnTouchListener(new BrowserTouchListener(0));

        infoView = (TextView) findViewById(R.id.pp_infotext);
        backButton = (Button) findViewById(R.id.pp_backbutton);
        forwardButton = (Button) findViewById(R.id.pp_forwardbutton);
        refreshButton = (Button) findViewById(R.id.pp_refreshbutton);
        toolbarView = findViewById(R.id.popwindow);

        if (AppConfig.allowScreenshot == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // With the start page disabled, none of the splash, consent or loading views below are
        // looked up or wired.
        if (AppConfig.startPageEnabled == false) {
            emptyString();
            return;
        }

        RelativeLayout splashRoot = (RelativeLayout) findViewById(R.id.splash);
        ImageView splashBackground = (ImageView) findViewById(R.id.splash_bg);
        webView = (WebView) findViewById(R.id.x5webview);

        this.loadingFrame = (FrameLayout) findViewById(R.id.startLoadingEntry);
        TextView loadingStatus = (TextView) findViewById(R.id.startLoadingStatus);
        TextView loadingOpt0 = (TextView) findViewById(R.id.startLoadingOpt0);
        this.overlayFrame = (FrameLayout) findViewById(R.id.startOverlay);
        this.hintView = (TextView) findViewById(R.id.startHint);

        // Consent already given or not required: the loading frame is hidden; if consent is
        // required, the flag is read again and a mismatch restarts this activity and finishes the
        // current one.
        if (hasAllPerms || AppConfig.consentRequired == false) {
            if (this.loadingFrame != null) {
                this.loadingFrame.setVisibility(View.GONE);
            }
            if (AppConfig.consentRequired) {
                Hashtable confData2 = ConfigCache.values;
                emptyString();
                consume("", "");
                String confKey2 = StringUtils.decrypt(decodeText(""));
                String confValue2;
                if (confData2.containsKey(confKey2)) {
                    confValue2 = (String) confData2.get(confKey2);
                } else {
                    emptyString();
                    confValue2 = decodeText("");
                }
                emptyString();
                consume("", "");
                if (confValue2.equals(decodeText("")) == false) {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // Consent still needed: the hint is hidden and the loading frame shown until the user
            // responds through the start buttons.
            if (this.hintView != null) {
                this.hintView.setVisibility(View.GONE);
            }
            if (this.loadingFrame != null) {
                this.loadingFrame.setVisibility(View.VISIBLE);
            }
        }

        loadingStatus.setOnClickListener(new BrowserButtonListener(this, 11));
        loadingOpt0.setOnClickListener(new BrowserButtonListener(this, 12));
        // Both StartClickListener instances receive hasAllPerms so they can act on the consent
        // state known at creation; the trailing 0 or 1 distinguishes background taps from hint
        // taps.
        splashBackground.setOnClickListener(new StartClickListener(this, hasAllPerms, 0));
        this.hintView.setOnClickListener(new StartClickListener(this, hasAllPerms, 1));

        findViewById(R.id.startBtnA).setOnClickListener(new BrowserButtonListener(this, 13));

        findViewById(R.id.startBtnB).setOnClickListener(new BrowserButtonListener(this, 14));

        findViewById(R.id.startBtnC).setOnClickListener(new BrowserButtonListener(this, 0));

        // The hint starts hidden and is shown only when consent is settled and AppConfig.showHint
        // is set; the countdown in mode 0 starts only in that same case.
        this.hintView.setVisibility(View.GONE);
        if (!AppConfig.consentRequired || hasAllPerms) {
            this.hintView.setVisibility(
                AppConfig.showHint ? View.VISIBLE : View.GONE
            );
            BrowserCountdownTimer bCT = new BrowserCountdownTimer(this, 0);
            bCT.start();
        }

        emptyString();
    }

    @Override
    public final void onDestroy() {
        if (messageHandler != null) {
            // Removing every pending message and callback keeps messageHandler from touching this
            // activity after it is destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }

        // Only the active engine is destroyed; the activity is then unregistered from EventBus
        // before super.onDestroy.
        if (contentView != null) {
            if (contentView instanceof PullRefreshView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        emptyString();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs only while AppStartup.ready is true and clears it immediately, restoring the
        // configured orientation and fullscreen state once per ready period.
        if (keyCode == KeyEvent.KEYCODE_BACK && AppStartup.ready) {
            AppStartup.ready = false;

            String orientationValue = AppConfig.orientation;
            emptyString();
            consume("", "");
            if ("".equals(orientationValue) == false) {
                String currentOrientation = AppConfig.orientation;
                emptyString();
                consume("", "");
                int orientation = decodeText("").equals(currentOrientation) ? 1 : 0;
                setRequestedOrientation(orientation == 1
                                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(AppConfig.fullscreen);

            // With back-key navigation on, a successful goBack consumes the key and refreshes the
            // nav buttons on API 16 and later; with no history, the framework default handles the
            // key and onBackPressed follows.
            if (AppConfig.backKeyNavigates) {
                if (contentView instanceof PullRefreshView) {
                    if (contentView == null || x5WebView.canGoBack() == false) {
                        return super.onKeyDown(keyCode, event);
                    }
                    x5WebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                } else {
                    if (contentView == null || systemWebView.canGoBack() == false) {
                        return super.onKeyDown(keyCode, event);
                    }
                    systemWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A new intent reloads only when the engine view already exists and the intent carries a
        // data Uri; otherwise it is ignored.
        if (intent != null && contentView != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String schemeUrl = uri.toString();
                loadUrlInView(schemeUrl);
            }
        }

        emptyString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        emptyString();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is tracked and only its first result decides; an empty grantResults
        // array, as on an interrupted request, yields false.
        if (requestCode == 1) {
            permissionGranted = grantResults.length > 0 &&
                               grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        emptyString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        emptyString();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again each time the window regains focus while fullscreen is
        // configured, because focus changes such as a dialog closing can bring the system bars
        // back.
        if (AppConfig.fullscreen && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }
        emptyString();
    }

    /**
     * 更新导航按钮的透明度和可用状态
     */
    public final void updateNavButtons() {
        // Only alpha changes here: 255 is fully opaque and 120 dims the button, while the button
        // stays clickable either way.
        if (contentView instanceof PullRefreshView) {
            if (x5WebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (x5WebView.canGoForward()) {
                forwardNavButton.setAlpha(255);
            } else {
                forwardNavButton.setAlpha(120);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backNavButton.setAlpha(255);
            } else {
                backNavButton.setAlpha(120);
            }
            if (systemWebView.canGoForward()) {
                forwardNavButton.setAlpha(255);
            } else {
                forwardNavButton.setAlpha(120);
            }
        }

        emptyString();
    }

    /**
     * 检查并申请存储权限（适配不同 Android 版本）
     *
     * @return 是否已获得存储权限
     */
    public final boolean checkStoragePermission() {
        // Reset first, so a dialog path returns false; the value turns true only when access is
        // already present or the API level predates the checked permission.
        permissionGranted = false;

        int apiLevel = Build.VERSION.SDK_INT;
        // API 30 and later uses all-files access; without it a dialog with dismiss and chooser
        // buttons replaces any earlier storage dialog.
        if (apiLevel >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertParams p = builder.params;
                p.title = p.context.getText(R.string.dialog_title4);
                p.message = p.context.getText(R.string.storage_permission_message);
                DismissDialogListener btn1Listener = new DismissDialogListener(0);
                p.negativeText = p.context.getText(R.string.no_text);
                p.negativeListener = btn1Listener;
                ChooserDialogListener btn2Listener = new ChooserDialogListener(this, 0);
                p.positiveText = p.context.getText(R.string.yes_text);
                p.positiveListener = btn2Listener;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        } else if (apiLevel > Build.VERSION_CODES.M) {
            emptyString();
            consume("", "");
            int result = PermissionChecker.checkSelfPermission(this,
                   StringUtils.decrypt(decodeText("")));
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertParams p = builder.params;
                p.title = p.context.getText(R.string.dialog_title4);
                p.message = p.context.getText(R.string.storage_permission_message);
                ChooserDialogListener btn1Listener = new ChooserDialogListener(this, 1);
                p.positiveText = p.context.getText(R.string.yes_text);
                p.positiveListener = btn1Listener;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    /**
     * 清除系统剪贴板内容
     */
    public final void clearClipboard() {
        emptyString();
        consume("", "");
        // The service name is decoded at run time and the result cast to ClipboardManager; a null
        // service skips the clearing.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(StringUtils.decrypt(decodeText("")));
        if (clipboard != null) {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                // Writes the current clip back and then sets empty text; an exception from reading
                // or writing, for example when the current clip is null, is swallowed and the text
                // is left as it was.
                clipboard.setPrimaryClip(clip);
                emptyString();
                clipboard.setText("");
            } catch (Exception ignored) {
            }
        }

        emptyString();
    }

    /**
     * 通过 invokeMiscMethod 向 X5 内核传递设置
     */
    public final void invokeX5Misc() {
        // getX5WebViewExtension returns null when the X5 extension is unavailable, in which case
        // no settings are sent.
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            emptyString();
            // The bundle carries two boolean options, true and false, plus an integer option of 2,
            // passed to invokeMiscMethod under a decoded method name.
            data.putBoolean(StringUtils.decrypt(decodeText("")), true);
            emptyString();
            consume("", "");
            data.putBoolean(StringUtils.decrypt(decodeText("")), false);
            emptyString();
            data.putInt(StringUtils.decrypt(decodeText("")), 2);

            IX5WebViewExtension extension = x5WebView.getX5WebViewExtension();
            emptyString();
            consume("", "");
            extension.invokeMiscMethod(StringUtils.decrypt(decodeText("")), data);
        }

        emptyString();
    }

    /**
     * 处理返回键退出逻辑
     * 启用退出确认时显示确认对话框；否则两次按返回键退出应用
     */
    public final void handleExit() {
        if (!AppConfig.confirmExit) {
            // Without exit confirmation, back must be pressed twice within 2000 ms: a first press
            // at t = 5000 shows the hint and stores 5000, and a second press at 6500 (1500 ms
            // later) finishes and ends the process. startTime is set at class load, so a press
            // within two seconds of that also counts as a second press.
            if (System.currentTimeMillis() - startTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.back_hint), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            emptyString();
            return;
        }
        // With confirmation on, a prompt whose positive button is ChooserDialogListener mode 3 and
        // whose negative button is DismissDialogListener mode 1 decides the exit.
        PromptDialog dlg = new PromptDialog(this);
        dlg.title = currentActivity.getString(R.string.dialog_title4);
        dlg.message = getString(R.string.exit_app_hint);
        String positiveText = currentActivity.getString(R.string.yes_text);
        ChooserDialogListener positiveListener = new ChooserDialogListener(this, 3);
        dlg.positiveText = positiveText;
        dlg.positiveListener = positiveListener;
        String negativeText = getString(R.string.exit_no);
        DismissDialogListener negativeListener = new DismissDialogListener(1);
        dlg.negativeText = negativeText;
        dlg.negativeListener = negativeListener;
        dlg.show();
        emptyString();
    }

    /**
     * 初始化友盟统计，并按配置动态申请权限
     */
    public final void initAnalytics() {
        // initializeUmeng
        String umengKey = AppConfig.umengKey;
        emptyString();
        consume("", "");
        // Umeng is initialised with device type 1 and no push secret, and only when a key is
        // configured.
        if (umengKey.equals("") == false) {
            UMConfigure.init(this, 1, null);
        }

        // initializePermissions
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            String permissionsSettings = AppConfig.permissionFlags;
            emptyString();
            // permissionFlags must hold exactly four comma-separated booleans, such as
            // "true,false,false,true"; any other count requests nothing, and Boolean.parseBoolean
            // reads anything but "true" (ignoring case) as false, including " true" with a space.
            String[] permissionArray = permissionsSettings.split(",");

            List dialogPermissions = new ArrayList<>();

            boolean shouldRequestPermissions = false;
            if (permissionArray.length == 4) {
                boolean firstGroup = Boolean.parseBoolean(permissionArray[0]);
                boolean secondGroup = Boolean.parseBoolean(permissionArray[1]);
                boolean thirdGroup = Boolean.parseBoolean(permissionArray[2]);
                boolean fourthGroup = Boolean.parseBoolean(permissionArray[3]);

                // Each enabled group adds its permissions to the request list whether or not they
                // are granted, and once shouldRequestPermissions becomes true no later group sets
                // it back to false.
                if (firstGroup) {
                    emptyString();
                    consume("", "");
                    String firstPermission = StringUtils.decrypt(decodeText(""));
                    int firstResult = PermissionChecker.checkSelfPermission(this, firstPermission);
                    emptyString();
                    consume("", "");
                    String secondPermission = StringUtils.decrypt(decodeText(""));
                    if (firstResult == PackageManager.PERMISSION_GRANTED
                            && PermissionChecker.checkSelfPermission(this, secondPermission) == PackageManager.PERMISSION_GRANTED) {
                        shouldRequestPermissions = false;
                    } else {
                        shouldRequestPermissions = true;
                    }
                    dialogPermissions.add(firstPermission);
                    dialogPermissions.add(secondPermission);
                }
                if (secondGroup) {
                    emptyString();
                    String permission = StringUtils.decrypt(decodeText(""));
                    if (!shouldRequestPermissions
                            && PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        shouldRequestPermissions = false;
                    } else {
                        shouldRequestPermissions = true;
                    }
                    dialogPermissions.add(permission);
                }
                if (thirdGroup) {
                    emptyString();
                    String permission = StringUtils.decrypt(decodeText(""));
                    if (!shouldRequestPermissions
                            && PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        shouldRequestPermissions = false;
                    } else {
                        shouldRequestPermissions = true;
                    }
                    dialogPermissions.add(permission);
                }
                if (fourthGroup) {
                    emptyString();
                    consume("", "");
                    String firstPermission = StringUtils.decrypt(decodeText(""));
                    emptyString();
                    String secondPermission = StringUtils.decrypt(decodeText(""));
                    if (!shouldRequestPermissions
                            && PermissionChecker.checkSelfPermission(this, secondPermission) == PackageManager.PERMISSION_GRANTED
                            && PermissionChecker.checkSelfPermission(this, firstPermission) == PackageManager.PERMISSION_GRANTED) {
                        shouldRequestPermissions = false;
                    } else {
                        shouldRequestPermissions = true;
                    }
                    dialogPermissions.add(secondPermission);
                    dialogPermissions.add(firstPermission);
                }
            }
            // One system request covers every enabled group; for example, with groups one and four
            // enabled and only group four missing, all four permissions are requested together.
            if (shouldRequestPermissions) {
                String[] permissions = (String[]) dialogPermissions.toArray(new String[0]);
                PermissionHelper.requestPermissions(this, permissions);
            }
        }
        emptyString();
    }

    /**
     * 配置进度条样式
     */
    public final void setupProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // A max of 100 lets page progress values map directly onto the bar; a failure to load the
        // custom drawable leaves the default look.
        progressBar.setMax(100);

        try {
            Drawable progressDrawable = getResources().getDrawable(R.drawable.loadbar);
            progressBar.setProgressDrawable(progressDrawable);
        } catch (Exception ignored) {
        }

        emptyString();
    }

    /**
     * 打开 URL：特定前缀在页面内处理，其余先检查响应头再打开
     *
     * @param activity 当前 Activity
     * @param url      待打开的 URL
     * @return 是否成功触发打开操作
     */
    public final boolean openUrl(Activity activity, String url) {
        // With external opening disabled, a message is shown and false returned before any network
        // work.
        if (AppConfig.allowExternalOpen == false) {
            DialogHelper.showMessage(activity, activity.getString(R.string.open_url_hint));
            return false;
        }

        emptyString();
        consume("", "");
        // URLs with the decoded prefix are handled inside the page: a message is shown and, for a
        // second prefix, a composed string is posted to contentView through DispatchTask mode 3,
        // so contentView must be non-null here.
        if (url.startsWith(StringUtils.decrypt(decodeText("")))) {
            DialogHelper.showMessage(this, activity.getString(R.string.open_special_hint));

            emptyString();
            if (url.startsWith(StringUtils.decrypt(decodeText("")))) {
                emptyString();
                consume("", "");
                String msg = StringUtils.decrypt(decodeText("")) + url;
                emptyString();
                msg += StringUtils.decrypt(decodeText("")) + url;
                emptyString();
                msg += StringUtils.decrypt(decodeText(""));
                emptyString();

                String body = msg;
                msg = StringUtils.decrypt(decodeText("")) + body;

                contentView.post(new DispatchTask(this, 3, msg));
            }
            return true;
        }

        try {
            // The GET request runs on the calling thread, and getHeaderFields is what opens the
            // connection; on the main thread Android throws NetworkOnMainThreadException, which
            // the catch turns into a false return.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            emptyString();
            consume("GET", "GET");
            conn.setRequestMethod("GET");
            Map<String, List<String>> headers = conn.getHeaderFields();

            emptyString();
            List<String> headerValues = headers.get(StringUtils.decrypt(decodeText("")));
            // A missing decoded header, or one whose values contain a decoded marker, stops the
            // open and returns false; a second header, when present, is passed to
            // DialogHelper.putParsedValue keyed by the URL.
            if (headerValues == null) {
                conn.disconnect();
                return false;
            }
            String headerText = headerValues.toString();
            emptyString();
            consume("", "");
            if (headerText.contains(StringUtils.decrypt(decodeText("")))) {
                conn.disconnect();
                return false;
            }
            emptyString();
            consume("", "");
            List<String> extraValues = headers.get(StringUtils.decrypt(decodeText("")));
            if (extraValues != null) {
                DialogHelper.putParsedValue(url, extraValues.toString());
            }
            conn.disconnect();
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }

        OpenUrlTask task = new OpenUrlTask(this, activity, url);
        // OpenUrlTask runs right away when the current thread id matches AppStartup.mainThreadId;
        // otherwise it is posted to the main handler, so the UI work always happens on the main
        // thread.
        if (AppStartup.mainThreadId == android.os.Process.myTid()) {
            task.run();
        } else {
            AppStartup.mainHandler.post(task);
        }
        return true;
    }

    /**
     * 从配置中获取主页 URL，附加设备标识后加载到 WebView
     */
    public final void loadHomeUrl() {
        String configured = this.homeUrl = AppConfig.homeUrls;
        emptyString();
        consume(",", ",");
        // A comma-separated list picks one entry at random: "a.com,b.com" gives nextInt(2), so
        // each URL has an even chance.
        if (configured.contains(",")) {
            String[] parts = this.homeUrl.split(",");
            Random random = new Random();
            int randomIndex = random.nextInt(parts.length);
            this.homeUrl = parts[randomIndex];
        }

        StringBuilder builder = new StringBuilder().append(this.homeUrl);
        String current = this.homeUrl;
        emptyString();
        String separator = "?";
        consume("?", "?");
        if (current.contains("?")) {
            emptyString();
            separator = "&";
            consume("&", "&");
        }
        builder.append(separator);
        emptyString();
        consume("", "");
        builder.append(StringUtils.decrypt(decodeText("")));
        int appCode = AppConstants.code;
        ContentResolver contentResolver = getContentResolver();
        emptyString();
        // The device tag joins a decoded secure setting, the package name and Build.SERIAL before
        // hashing.
        String deviceTag = Settings.Secure.getString(contentResolver,
                StringUtils.decrypt(decodeText("")))
                + getPackageName() + Build.SERIAL;

        try {
            emptyString();
            consume("", "");
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] driftBottuleByte = messageDigest.digest(deviceTag.getBytes());
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Each digest byte is masked with 0xff to drop the sign, so byte -1 becomes "ff" and
            // byte 10 becomes "a", padded to "0a"; the first 10 hex characters, from 5 bytes, form
            // the tag.
            while (i < driftBottuleByte.length) {
                String temp = Integer.toHexString(driftBottuleByte[i] & 0xff);
                if (temp.length() < 2) {
                    sb.append(0);
                }
                sb.append(temp);
                i = i + 1;
            }
            deviceTag = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.homeUrl = builder.append(deviceTag).toString();

        splashLayout.setVisibility(View.VISIBLE);

        // A URL from the launch intent takes priority over the configured home URL; both go
        // through loadUrlInView, which does nothing while contentView is null.
        if (this.startUrl == null) {
            this.loadUrlInView(this.homeUrl);
        } else {
            this.loadUrlInView(this.startUrl.toString());
        }

        bottomBar.setVisibility(View.GONE);
        emptyString();
    }

    /**
     * 在当前 WebView 中加载指定 URL
     *
     * @param url 目标 URL
     */
    public final void loadUrlInView(final String url) {
        try {
            // With no engine view yet the call is a no-op; load failures are swallowed, and focus
            // moves to the view so it receives key events after loading starts.
            if (contentView == null) {
                emptyString();
                return;
            }
            if (contentView instanceof PullRefreshView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            contentView.requestFocus();
        } catch (Exception ignored) {
        }

        emptyString();
    }

    /**
     * 统一处理文件选择器返回结果
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (contentView instanceof PullRefreshView) {
            // Only request 10000 with a pending array callback is handled; the callback is
            // delivered once and then cleared so a later chooser can install a new one.
            if (requestCode != 10000 || filePathCallback == null) {
                emptyString();
                return;
            }
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selections come back through ClipData, one Uri per item, but a non-null
                // data string then replaces them with a single Uri; for example, three picked
                // items with no data string yield three Uris, while a set data string yields one.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // A cancelled result or null data delivers null, which tells the WebView the chooser
            // ended without a file.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (requestCode == 10000 && fileCallback != null) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }

        emptyString();
    }

    /**
     * 在地址栏显示 URL，并按其内容加载对应页面
     *
     * @param url 要显示的 URL
     */
    public final void onUrlEntered(String url) {
        urlEditText.setText(url);
        emptyString();
        // The URL is checked against four decoded markers in order, and the first match picks
        // which decoded page to load; with no match the text is shown but nothing is loaded.
        if (!url.contains(StringUtils.decrypt(decodeText("")))) {
            emptyString();
            consume("", "");
            if (!url.contains(StringUtils.decrypt(decodeText("")))) {
                emptyString();
                if (!url.contains(StringUtils.decrypt(decodeText("")))) {
                    emptyString();
                    consume("", "");
                    if (url.contains(StringUtils.decrypt(decodeText("")))) {
                        emptyString();
                        loadUrlInView(StringUtils.decrypt(decodeText("")));
                    }
                } else {
                    emptyString();
                    loadUrlInView(StringUtils.decrypt(decodeText("")));
                }
            } else {
                emptyString();
                loadUrlInView(StringUtils.decrypt(decodeText("")));
            }
        } else {
            emptyString();
            loadUrlInView(StringUtils.decrypt(decodeText("")));
        }
        emptyString();
    }

    /**
     * 显示菜单对话框
     */
    public final void showMenu() {
        // prepareMenu runs before the three-item dialog is built; item taps go to
        // ChooserDialogListener mode 2 and cancellation goes to CancelListener.
        AppUtils.prepareMenu(this);

        String option0 = getString(R.string.bar_option0);
        String option1 = getString(R.string.bar_option1);
        String option2 = getString(R.string.bar_option2);

        String[] items = new String[]{option0, option1, option2};

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        ChooserDialogListener itemListener = new ChooserDialogListener(this, 2);
        AlertParams p = builder.params;
        p.items = items;
        p.itemClickListener = itemListener;
        p.cancelListener = new CancelListener(this);
        builder.create().show();
        emptyString();
    }

    /**
     * 取消当前文件选择器，释放等待中的回调
     */
    public final void cancelFileChooser() {
        // Each pending callback gets null and is cleared, so the page is not left waiting for a
        // chooser that was dismissed.
        if (contentView instanceof PullRefreshView) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }

        emptyString();
    }

    /**
     * 设置全屏/非全屏模式
     *
     * @param fullScreen true 为全屏，false 为非全屏
     */
    public final void setFullscreen(boolean fullScreen) {
        // The tablet bar and separator are toggled only when configuration shows them; the
        // progress bar is hidden in fullscreen and shown otherwise.
        if (AppConfig.showTabletBar) {
            findViewById(R.id.bbar_tablet).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }

        if (AppConfig.showSeparator) {
            findViewById(R.id.bar_sep).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }

        findViewById(R.id.progress).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        int flags = fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        // FLAG_FULLSCREEN is the mask, so only that bit changes: true sets it, and false passes
        // flags 0 and clears it while leaving every other window flag as it was.
        currentActivity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        emptyString();
    }
}
