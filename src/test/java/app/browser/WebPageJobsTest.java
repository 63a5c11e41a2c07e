/*
 * Robolectric tests of how the browser activity handles pages in both the system WebView and the
 * X5 view. They cover home URL choice, bar buttons, back and exit, URL host rules, intent links,
 * SSL errors, JavaScript dialogs, full-screen video, permissions, pull-to-refresh, long press and
 * stored text zoom. Most tests take the clients the activity installed through the view's shadow
 * and call their callbacks directly, then check what the activity did. settings restores AppConfig
 * defaults before each test.
 */
package app.browser;

import static app.browser.AppStart.browser;
import static app.browser.AppStart.idle;
import static app.browser.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.web.BrowserWebView;
import app.browser2.PullRefreshHandler;
import app.config.AppConfig;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    @Before
    public void settings() throws Exception {
        AppStart.defaults();
        // startTime is static, so it is zeroed here rather than left at a value from a previous
        // test.
        BrowserActivity.startTime = 0;
    }

    // ---- web view and home page ----

    @Test
    public void x5ModeShowsTheX5ViewWithTheHomePage() {
        AppConfig.useX5 = true;
        BrowserActivity activity = browser();
        // In X5 mode the content view is a BrowserWebView, found by id webview_x5 and visible. The
        // home URL gets a query appended to the default base.
        assertTrue(activity.contentView instanceof BrowserWebView);
        assertSame(activity.x5WebView, activity.findViewById(R.id.webview_x5));
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertTrue(activity.homeUrl, activity.homeUrl.startsWith("http://localhost:8080/?"));
    }

    @Test
    public void altLayoutPutsTheViewInThePullToRefreshLayout() {
        AppConfig.useAltLayout = true;
        BrowserActivity activity = browser();
        // The alt layout puts the system view inside the pull-to-refresh layout ptr_system and
        // hides the plain webview_system.
        assertSame(activity.findViewById(R.id.ptr_webview_system), activity.systemWebView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ptr_system).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview_system).getVisibility());
    }

    @Test
    public void aRandomPickFromTheHomeListAndANewIntentLoadsItsUrl() {
        AppConfig.homeUrls = "http://localhost:8080/a,http://localhost:8080/b";
        BrowserActivity activity = browser();
        // From two comma-separated home URLs one is picked, and a query follows it, so the match
        // accepts path a or b followed by "?".
        assertTrue(activity.homeUrl, activity.homeUrl.matches("http://localhost:8080/[ab]\\?.*"));

        // A VIEW intent delivered through onNewIntent loads its data URL unchanged, with no query
        // added.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/new")));
        assertEquals("http://localhost:8080/new", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    // ---- bar and exit ----

    @Test
    public void barButtonsNavigateAndEnterLoadsTheTypedUrl() {
        BrowserActivity activity = browser();
        shadowOf(activity.systemWebView).setCanGoBack(true);
        // When the view can go back, the back bar button calls goBack exactly once.
        activity.backNavButton.performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());

        activity.reloadButton.performClick();
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());

        // Pressing Enter in the address field loads the typed text as the URL.
        activity.urlEditText.setText("http://localhost:8080/typed");
        activity.urlEditText.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost:8080/typed", shadowOf(activity.systemWebView).getLastLoadedUrl());

        // The menu button reloads homeUrl.
        activity.menuButton.performClick();
        assertEquals(activity.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());

        shadowOf(activity.systemWebView).setCanGoBack(false);
        // With no history, updateNavButtons dims the back button to image alpha 120.
        activity.updateNavButtons();
        assertEquals(120, activity.backNavButton.getImageAlpha());
    }

    @Test
    public void backOnTheFirstPageHintsFirstAndGoesBackWhenItCan() {
        BrowserActivity activity = browser();
        shadowOf(activity.systemWebView).setCanGoBack(true);
        // When the view can go back, back press goes back in the page instead of leaving.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());

        shadowOf(activity.systemWebView).setCanGoBack(false);
        ShadowToast.reset();
        // With no history, the first press only shows the back_hint toast and does not finish the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press within 2 s finishes and ends the process (trapped so the test run goes on).
        assertEquals(Integer.valueOf(0), AppStart.exitOf(activity::onBackPressed));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmExitAsksAndYesFinishes() {
        AppConfig.confirmExit = true;
        BrowserActivity activity = browser();
        // With confirmExit set, back shows the exit_app_hint dialog, and Yes finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(AppStart.dialogText().contains(activity.getString(R.string.exit_app_hint)));
        press(activity.getString(R.string.yes_text));
        assertTrue(activity.isFinishing());
    }

    // ---- page rules ----

    @Test
    public void anAllowedHostListKeepsMatchingUrlsInside() {
        AppConfig.allowedHosts = "localhost,example.test";
        BrowserActivity activity = browser();
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        // shouldOverrideUrlLoading returns false to keep a URL in the view and true to hand it
        // out. Hosts are matched as hosts.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "http://example.test/page"));
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "http://elsewhere.test/page"));
        // An allowed name in the path or query does not make a foreign host allowed, in either view.
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "http://elsewhere.test/?to=example.test"));
        AppConfig.useX5 = true;
        BrowserActivity x5 = browser();
        assertTrue(x5.x5WebView.getWebViewClient().shouldOverrideUrlLoading(x5.x5WebView, "http://elsewhere.test/example.test"));
        assertFalse(x5.x5WebView.getWebViewClient().shouldOverrideUrlLoading(x5.x5WebView, "http://www.example.test/"));

        // Emptying allowedHosts after creation changes the existing client's answer, so the list
        // is read on each call. An empty list keeps every URL inside.
        AppConfig.allowedHosts = "";
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "http://elsewhere.test/page"));
    }

    @Test
    public void anIntentLinkCannotNameTheComponentItStarts() {
        BrowserActivity activity = browser();
        // openIntentUri must start the intent without the component= named in the link, so the
        // component of the started intent is null.
        BrowserActivity.openIntentUri(activity, "intent://open#Intent;scheme=demo;component=app.browser/.BrowserActivity;end");
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void sslErrorsCancelAndAFinishedPageRunsTheScript() {
        AppConfig.extraScript = "window.extra = 1;";
        BrowserActivity activity = browser();
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        boolean[] cancelled = {false};
        // The SSL error handler must be cancelled, not allowed to proceed; the error itself is
        // passed as null.
        client.onReceivedSslError(activity.systemWebView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        WebView view = activity.systemWebView;
        // With extraScript set, onPageFinished evaluates JavaScript in the view.
        client.onPageFinished(view, "http://localhost:8080/");
        assertNotNull(shadowOf(view).getLastEvaluatedJavascript());
        // AppConfig fields are static, so the script is cleared before the next test.
        AppConfig.extraScript = "";
    }

    @Test
    public void progressAnimatesAndTheTitleGoesToTheAddressBar() {
        BrowserActivity activity = browser();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        // The received title replaces the text in the address field.
        chrome.onReceivedTitle(activity.systemWebView, "Title");
        assertEquals("Title", activity.urlEditText.getText().toString());

        // At progress 70 the progress bar is already gone and the page is visible.
        chrome.onProgressChanged(activity.systemWebView, 70);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
    }

    // ---- JavaScript dialogs ----

    @Test
    public void confirmCancelCancelsAndOkConfirms() {
        BrowserActivity activity = browser();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        List<String> confirmed = new ArrayList<>();
        JsResult confirm = new JsResult(r -> confirmed.add("confirm"));
        // The confirm dialog shows the page's message. Its Cancel button cancels the JsResult.
        chrome.onJsConfirm(activity.systemWebView, "u", "Sure?", confirm);
        assertTrue(AppStart.dialogText().contains("Sure?"));
        press(activity.getString(R.string.Cancel));
        assertTrue(shadowOf(confirm).wasCancelled());

        JsResult alert = new JsResult(r -> confirmed.add("confirm"));
        // The alert's Ok confirms its result. Across both dialogs exactly one completion reaches
        // the receivers, and the last dialog ends closed.
        chrome.onJsAlert(activity.systemWebView, "u", "Hello", alert);
        press(activity.getString(R.string.Ok));
        assertFalse(shadowOf(alert).wasCancelled());
        assertEquals(List.of("confirm"), confirmed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void x5ConfirmAnswersThroughItsOwnDialog() {
        AppConfig.useX5 = true;
        BrowserActivity activity = browser();
        List<String> answers = new ArrayList<>();
        com.tencent.smtt.export.external.interfaces.JsResult x5Result = new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void cancel() {
                answers.add("cancel");
            }

            public void confirm() {
                answers.add("confirm");
            }
        };
        // The X5 client shows its own confirm dialog. Ok calls confirm only, never cancel.
        activity.x5WebView.getWebChromeClient().onJsConfirm(activity.x5WebView, "u", "Sure?", x5Result);
        press(activity.getString(R.string.Ok));
        assertEquals(List.of("confirm"), answers);
    }

    // ---- full-screen video ----

    @Test
    public void aCustomViewCoversThePageAndHidingItRestoresThePage() {
        BrowserActivity activity = browser();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // After 2 s of idling, the video view is attached to the window's decor view, the page is
        // hidden and AppStartup.ready is set.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        idle(2000);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue(AppStartup.ready);

        // Hiding detaches the video view, runs the callback given with it and shows the page
        // again.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        // The orientation tag equals the (hidden, empty) landscape value.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    // ---- geolocation and web permissions ----

    @Test
    public void geolocationOkGrantsAndAWebPermissionRequestIsGranted() {
        BrowserActivity activity = browser();
        // The page is placed at the prompt's origin (history entry plus load) before the
        // geolocation prompt. Ok then answers allow=true for that origin.
        shadowOf(activity.systemWebView).pushEntryToHistory("http://localhost:8080/map");
        activity.systemWebView.loadUrl("http://localhost:8080/map");
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        List<String> granted = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> granted.add(origin + " " + allow));
        press(activity.getString(R.string.Ok));
        assertEquals(List.of("http://localhost:8080 true"), granted);

        // A web permission request for video capture is granted with that resource. The grant is
        // checked after idling the looper.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("http://localhost:8080");
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted.add(resources[0]);
            }

            public void deny() {
            }
        });
        idle(10);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted.get(1));
    }

    // ---- pull to refresh ----

    @Test
    public void aPullRefreshReloadsAndCompletes() throws Exception {
        AppConfig.useAltLayout = true;
        BrowserActivity activity = browser();
        PtrFrameLayout layout = (PtrFrameLayout) activity.findViewById(R.id.ptr_system);
        // The handler lives in PtrFrameLayout's private mPtrHandler field, so it is read by
        // reflection to call onRefreshBegin directly.
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        PullRefreshHandler handler = (PullRefreshHandler) field.get(layout);
        // The refresh reloads the system view once. Within 1.5 s the layout reports it has stopped
        // refreshing.
        handler.onRefreshBegin(layout);
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        idle(1500);
        assertFalse(layout.isRefreshing());
    }

    // ---- clipboard guard ----

    @Test
    public void longPressesAreConsumed() {
        AppConfig.longPressDisabled = false;
        BrowserActivity activity = browser();
        View.OnLongClickListener listener = shadowOf(activity.systemWebView).getOnLongClickListener();
        // Even with longPressDisabled false, the activity's long-press listener returns true,
        // consuming the press.
        assertTrue(listener.onLongClick(activity.systemWebView));
    }

    // ---- text zoom ----

    @Test
    public void aStoredTextZoomUnder50IsResetTo100() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
        // A stored zoom of 30 is under 50, so on start both the view's text zoom and the stored
        // value become 100.
        preferences.edit().putInt("", 30).commit();
        BrowserActivity activity = browser();
        assertEquals(100, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(100, preferences.getInt("", 0));
    }
}
