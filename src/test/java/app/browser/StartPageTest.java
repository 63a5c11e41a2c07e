/*
 * Robolectric tests of the start page's countdown, consent button, overlay pages and status/splash
 * clicks, plus the orientation popup, the startup notice and the storage permission dialog.
 * settings turns the start page on, sets skipHomeLoad, clears UMConfigure.initialised and empties
 * ConfigCache, so no consent from an earlier test is seen. Each test sets the AppConfig fields it
 * needs before browser() builds the activity. AppStart.exitOf traps a process exit and returns its
 * code, or null when nothing exits.
 */
package app.browser;

import static app.browser.AppStart.browser;
import static app.browser.AppStart.idle;
import static app.browser.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Process;
import android.view.View;

import app.browser3.ConfigCache;
import app.config.AppConfig;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Before
    public void settings() throws Exception {
        AppStart.defaults();
        AppConfig.startPageEnabled = true;
        AppConfig.skipHomeLoad = true;
        UMConfigure.initialised = false;
        // ConfigCache holds the stored consent. Emptying it here, and checking it fills again
        // after a restart below, is how the tests observe that consent was saved.
        ConfigCache.values.clear();
    }

    // ---- start page ----

    @Test
    public void theCountdownHintCountsDownThenLoadsTheHomePage() {
        BrowserActivity activity = browser();
        // While the countdown hint shows, the loading frame stays hidden.
        assertEquals(View.VISIBLE, activity.hintView.getVisibility());
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        // After 1.2 s the hint reads "1" and nothing has loaded yet. After another 2.5 s (3.7 s in
        // all) the home URL is loaded and the bottom bar stays hidden.
        idle(1200);
        assertEquals("1", activity.hintView.getText().toString());
        assertNull(shadowOf(activity.systemWebView).getLastLoadedUrl());
        idle(2500);
        assertEquals(activity.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void agreeingStoresConsentLoadsHomeAndStartsAnalyticsAndPermissions() {
        AppConfig.consentRequired = true;
        AppConfig.umengKey = "key";
        AppConfig.requestPermissions = true;
        AppConfig.permissionFlags = "true,false,false,false";
        BrowserActivity activity = browser();
        // Start option 0 (agree) hides the loading frame and loads home. Given an analytics key it
        // initialises UMConfigure, and with requestPermissions set it asks for permissions under
        // request code 1.
        activity.findViewById(R.id.startLoadingOpt0).performClick();
        assertEquals(View.GONE, activity.loadingFrame.getVisibility());
        assertEquals(activity.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
        assertTrue(UMConfigure.initialised);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // After a restart the stored consent is loaded again.
        ConfigCache.values.clear();
        // Running Application.onCreate again behaves like a restart: the consent stored by the
        // click is read back into ConfigCache.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(ConfigCache.values.isEmpty());
    }

    @Test
    public void pagesAAndBOpenInTheOverlayAndCClosesIt() {
        BrowserActivity activity = browser();
        // Buttons A and B show the overlay frame and load a page in its webView; button C hides
        // the overlay again.
        activity.findViewById(R.id.startBtnA).performClick();
        assertEquals(View.VISIBLE, activity.overlayFrame.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl() != null);
        activity.findViewById(R.id.startBtnC).performClick();
        assertEquals(View.GONE, activity.overlayFrame.getVisibility());
        activity.findViewById(R.id.startBtnB).performClick();
        assertEquals(View.VISIBLE, activity.overlayFrame.getVisibility());
    }

    @Test
    public void theStatusMessageAndASplashClickWithConsentGoHome() {
        BrowserActivity activity = browser();
        // Clicking the loading status shows the status_message toast, which appears after idling
        // the looper.
        activity.findViewById(R.id.startLoadingStatus).performClick();
        idle(10);
        assertEquals(activity.getString(R.string.status_message),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A click on the splash background loads the home URL in the system view.
        activity.findViewById(R.id.splash_bg).performClick();
        assertEquals(activity.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    // ---- orientation popup ----

    @Test
    public void thePopupOptionsSetLandscapeAndPortrait() {
        BrowserActivity activity = browser();
        View popup = activity.menuPopup.getContentView();
        // In the menu popup, option 0 requests landscape and option 1 requests portrait.
        popup.findViewById(R.id.popwin_opt0).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        popup.findViewById(R.id.popwin_opt1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    // ---- startup notice ----

    @Test
    public void noticeYesOpensTheNoticeUrlAndNoExitsUnlessClosable() {
        // With the start page off, the notice dialog shows noticeMessage at start. Its Yes button
        // starts an activity whose data is noticeUrl.
        AppConfig.startPageEnabled = false;
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Read this";
        AppConfig.noticeUrl = "http://localhost:8080/notice";
        AppConfig.noticeClosable = false;
        BrowserActivity activity = browser();
        AppStart.dialogWith("Read this");
        press(activity.getString(R.string.yes_text));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://localhost:8080/notice"), opened.getData());

        BrowserActivity again = browser();
        // When the notice is not closable, No ends the process with code 0.
        assertEquals(Integer.valueOf(0), AppStart.exitOf(() -> press(again.getString(R.string.no_text))));

        AppConfig.noticeClosable = true;
        BrowserActivity closable = browser();
        Dialog notice = AppStart.dialogWith("Read this");
        // When the notice is closable, No only dismisses the dialog, and nothing exits.
        assertNull(AppStart.exitOf(() -> press(closable.getString(R.string.no_text))));
        assertFalse(notice.isShowing());
    }

    // ---- storage permission ----

    @Test
    public void storagePermissionShowsItsDialogWhenMissingAndAnswersTrueWhenHeld() {
        AppConfig.startPageEnabled = false;
        BrowserActivity activity = browser();
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for the all-files app op makes checkStoragePermission return false and show
        // permissionDialog with the storage message.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.checkStoragePermission());
        assertTrue(activity.permissionDialog.isShowing());
        assertTrue(AppStart.dialogText().contains(activity.getString(R.string.storage_permission_message)));

        // Switching the same op to MODE_ALLOWED makes the same activity answer true, so the result
        // follows the current app-op state.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.checkStoragePermission());
    }
}
