/*
 * Robolectric tests that cover three flows: choosing files for a page's file input, saving a
 * base64 data URL through the page's JavaScript bridge, and saving an image the user long-pressed.
 * chooseFile opens the web chrome client's file chooser and returns the list its callback fills.
 * Each upload test then presses one dialog option, feeds a result back through the shadow activity
 * and reads what the page received. The save tests first grant all-files storage access with
 * storageAllowed. They then find the written file through savedPath, which reads the path from the
 * latest toast.
 */
package app.browser;

import static app.browser.AppStart.browser;
import static app.browser.AppStart.idle;
import static app.browser.AppStart.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.config.AppConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Bytes that every save test writes and then compares, byte for byte, with the file on disk.
     * The bridge tests base64-encode them into a data URL. The long-press test serves them raw
     * over HTTP.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3};

    @Before
    public void settings() throws Exception {
        AppStart.defaults();
        // Registers an external storage directory so that the save tests have one to write into.
        ShadowEnvironment.addExternalDir("external");
        // Clears the recorded toasts so that savedPath and shownToastCount only see toasts from
        // the current test.
        ShadowToast.reset();
    }

    /**
     * Sets the manage-external-storage app op to allowed for this process's uid and package.
     * checkStoragePermission then answers true without showing its dialog. Returns the same
     * activity so the call can wrap browser().
     */
    private static BrowserActivity storageAllowed(BrowserActivity activity) {
        android.app.AppOpsManager appOps = activity.getSystemService(android.app.AppOpsManager.class);
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                activity.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        return activity;
    }

    // ---- file upload ----

    private static List<Object> chooseFile(BrowserActivity activity) {
        // Each callback invocation appends its Uri array, or null, so tests can check both what
        // was delivered and how many times.
        List<Object> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(activity.systemWebView).getWebChromeClient();
        chrome.onShowFileChooser(activity.systemWebView, (ValueCallback<Uri[]>) uris -> received.add(uris), null);
        // The chooser dialog must list option 0 (camera) and option 2 (files) before any press.
        // Tests then press option 0, 1 or 2.
        String dialog = AppStart.dialogText();
        assertTrue(dialog, dialog.contains(activity.getString(R.string.bar_option0)));
        assertTrue(dialog, dialog.contains(activity.getString(R.string.bar_option2)));
        return received;
    }

    @Test
    public void galleryAndFilePicksGoBackToThePage() {
        BrowserActivity activity = browser();
        List<Object> received = chooseFile(activity);
        // Option 1 starts an activity for result with request code 10000. A RESULT_OK whose intent
        // carries a data Uri comes back as a one-element array.
        press(activity.getString(R.string.bar_option1));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        Uri picked = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        received = chooseFile(activity);
        // Option 2 accepts several picks. Two ClipData items produce a two-element array, read
        // from the clip data rather than from the intent's data.
        press(activity.getString(R.string.bar_option2));
        started = shadowOf(activity).getNextStartedActivityForResult();
        Intent several = new Intent();
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.parse("content://f/1"))));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://f/2")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, several);
        assertEquals(2, ((Uri[]) received.get(0)).length);
    }

    @Test
    public void cancelSendsNullAndTheCameraPointsAtAFileUri() {
        BrowserActivity activity = browser();
        List<Object> received = chooseFile(activity);
        // Cancelling the chooser dialog itself, with no picker started, must still answer the
        // callback exactly once, with null.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertEquals(1, received.size());
        assertNull(received.get(0));

        received = chooseFile(activity);
        // Option 0 uses request code 11 and stores a content Uri in cameraUri before the camera
        // starts. A RESULT_OK with a null intent returns that stored Uri as a one-element array.
        press(activity.getString(R.string.bar_option0));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals("content", activity.cameraUri.getScheme());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.cameraUri}, (Uri[]) received.get(0));
    }

    // ---- saving an image from the page ----

    private static String savedPath() {
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // Returns whatever follows the first " to " in the latest toast; for example, "Saved to
        // /dir/a.png" gives "/dir/a.png". Fails at once if no toast was shown.
        return toast.substring(toast.indexOf(" to ") + 4);
    }

    @Test
    public void theBridgeWritesTheDecodedDataAndRefusesBadNames() throws Exception {
        BrowserActivity activity = storageAllowed(browser());
        // The bridge is looked up under the name the activity registers it with. Its down method
        // is called by reflection with a data URL and a file name.
        Object bridge = shadowOf(activity.systemWebView).getJavascriptInterface("");
        String data = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

        bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, data, "picture.png");
        // Idling lets the main looper run the work the save posts, including the toast that
        // savedPath reads.
        idle(10);
        File saved = new File(savedPath());
        try {
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        } finally {
            // The file is deleted in finally so that a later run does not find a leftover from
            // this one.
            saved.delete();
        }

        ShadowToast.reset();
        // A name that steps into the parent directory must be refused with a toast, and no file
        // may appear at that relative path.
        bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, data, "../outside.png");
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(!new File("../outside.png").exists());
        // A name without an extension is refused as well, and no file is created under it.
        bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, data, "noextension");
        assertTrue(!new File("noextension").exists());
    }

    @Test
    public void theX5BridgeWritesTheDecodedData() throws Exception {
        // X5 mode. The bridge hangs on the plain WebView returned by the X5 view's getView and is
        // cast to JsBridge2, so down is called directly rather than by reflection.
        AppConfig.useX5 = true;
        BrowserActivity activity = storageAllowed(browser());
        Object bridge = shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface("");
        ((app.media.JsBridge2) bridge).down("data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP), "x5.png");
        File saved = new File(savedPath());
        try {
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        } finally {
            saved.delete();
        }
    }

    // ---- long press on an image ----

    @Test
    public void aLongPressedImageIsSavedFromTheMenu() throws Exception {
        // Binding to port 0 picks a free loopback port, which is read back below to build the
        // image URL. The handler serves the fixture bytes with status 200 and their exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        try {
            BrowserActivity activity = browser();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image";
            // A faked IMAGE_TYPE hit test for the served URL makes the long-press listener offer
            // the save-image menu. The listener returns true, consuming the press.
            shadowOf(activity.systemWebView).setHitTestResult(
                    org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            View.OnLongClickListener listener = shadowOf(activity.systemWebView).getOnLongClickListener();
            assertTrue(listener.onLongClick(activity.systemWebView));
            press(activity.getString(R.string.save_image));
            // The download needs real time, so the loop alternates a 20 ms sleep with a looper
            // idle until a toast appears or 5 s pass.
            long end = System.currentTimeMillis() + 5000;
            while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle(10);
            }
            File saved = new File(savedPath());
            // The saved name ends in .png even though the URL path /image has no extension.
            assertTrue(saved.getName(), saved.getName().endsWith(".png"));
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        } finally {
            // stop(0) shuts the server down at once, even when the test failed.
            server.stop(0);
        }
    }
}
