/*
 * Robolectric tests that drive BrowserActivity through the full setup lifecycle directly. The
 * first checks that the manifest Application is AppStartup and that the system web view becomes
 * the content view. It also checks that the loaded home URL has a query appended that contains the
 * package name, and that homeUrl equals it. The second checks that the activity registers with the
 * default EventBus and leaves it on destroy.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheHomeUrlWithItsDeviceTagInTheSystemView() throws Exception {
        AppStart.defaults();
        AppConfig.homeUrls = "http://localhost:8080/home";
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppStartup);

        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // 100 ms of looper time lets posted startup work load the home page.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertSame(activity.systemWebView, activity.contentView);
        String loaded = shadowOf(activity.systemWebView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://localhost:8080/home?"));
        assertTrue(loaded, loaded.contains(activity.getPackageName()));
        assertEquals(loaded, activity.homeUrl);
    }

    @Test
    public void aDestroyedActivityLeavesTheEventBus() throws Exception {
        AppStart.defaults();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }
}
