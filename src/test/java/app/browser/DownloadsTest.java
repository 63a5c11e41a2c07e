/*
 * Robolectric tests of the download path. They cover a page download started from a web view's
 * DownloadListener, the download panel that OpenUrlTask opens, the engine fetching from a local
 * HTTP server, and the start checks of TaskRunner kind 1. Before each test, AppConfig and toasts
 * are reset and a server starts that returns a fixed body for /files/report.txt and 404 for any
 * other path; it is stopped after each test. Downloads run on their own threads, so the tests poll
 * with waitFor while idling the main looper.
 */
package app.browser;

import static app.browser.AppStart.browser;
import static app.browser.AppStart.idle;
import static app.browser.AppStart.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import action.ActionListener;
import app.browser2.OpenUrlTask;
import app.config.AppConfig;
import app.task.DownloadRequest;
import app.task.DownloadTask;
import app.task.TaskQueues;
import app.task.TaskRunner;
import app.task.TrackerProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The body served for report.txt, compared byte for byte with the saved file.
     */
    private static final byte[] FILE = "file body".getBytes();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        AppStart.defaults();
        ShadowToast.reset();
        // Port 0 lets the OS pick a free port, so base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith("/report.txt");
            // Length -1 sends no body, so a 404 ends after the headers.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? FILE.length : -1);
            if (found) {
                exchange.getResponseBody().write(FILE);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to five seconds and returns quietly on timeout, leaving the assertions that
        // follow to report the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper between sleeps delivers the toasts and dialogs posted from
            // download threads.
            idle(10);
        }
    }

    // ---- a page download reaches openUrl ----

    @Test
    public void aPageDownloadGoesThroughOpenUrl() throws Exception {
        BrowserActivity activity = browser();
        // The listener the activity installed on its system web view, called here as the page
        // would call it.
        android.webkit.DownloadListener listener = shadowOf(activity.systemWebView).getDownloadListener();
        listener.onDownloadStart(base + "report.txt", "agent", "", "text/plain", FILE.length);
        // With the hidden prefixes empty, openUrl takes its in-page branch: a message, then the page loads.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.open_special_hint), ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(activity.systemWebView).getLastLoadedUrl().contains("report.txt"));
        assertTrue(shadowOf(activity.systemWebView).getLastLoadedUrl().contains("report.txt"));
    }

    @Test
    public void withExternalOpeningOffBothViewsShowTheMessageAndTheFailureToast() throws Exception {
        // With external opening off, each of the two web views must end with exactly two toasts,
        // the latest one the download-failed text.
        AppConfig.allowExternalOpen = false;
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.useX5 = x5;
            // Reset on each pass, so the second activity's count starts from zero.
            ShadowToast.reset();
            BrowserActivity activity = browser();
            // Under Robolectric the X5 view's getView is cast to a system WebView so its shadow
            // gives the listener.
            android.webkit.WebView view = x5 ? (android.webkit.WebView) activity.x5WebView.getView() : activity.systemWebView;
            shadowOf(view).getDownloadListener().onDownloadStart(base + "report.txt", "agent", "", "text/plain", 1);
            waitFor(() -> ShadowToast.shownToastCount() >= 2);
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- the download panel and the engine, as openUrl hands on after its header check ----

    private BrowserActivity panelFor(String url) {
        BrowserActivity activity = browser();
        // Runs OpenUrlTask on the test thread. The panel must show toolbarView, with infoView
        // holding the URL.
        new OpenUrlTask(activity, activity, url).run();
        assertEquals(View.VISIBLE, activity.toolbarView.getVisibility());
        assertEquals(url, activity.infoView.getText().toString());
        return activity;
    }

    @Test
    public void theDownloadButtonSavesTheFileAndTheDialogNamesIt() throws Exception {
        BrowserActivity activity = panelFor(base + "report.txt");
        // The download button is disabled right after the click; the dialog that follows names the
        // saved path.
        activity.backButton.performClick();
        assertFalse(activity.backButton.isEnabled());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && AppStart.dialogText().contains("report.txt"));
        String message = AppStart.dialogText();
        // The path is cut from the first '/' up to the end of report.txt; 10 is the length of
        // "report.txt".
        File saved = new File(message.substring(message.indexOf('/'), message.indexOf("report.txt") + 10));
        assertArrayEquals(FILE, Files.readAllBytes(saved.toPath()));
        press(activity.getString(R.string.close_text));
        // Pressing close must leave the newest dialog hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pauseAndCloseStopTheDownload() {
        BrowserActivity activity = panelFor(base + "report.txt");
        // A task with a request is queued by hand so the pause click has a running download to act
        // on.
        DownloadTask task = new DownloadTask(base + "report.txt");
        task.request = new DownloadRequest(task);
        TaskQueues.pending.add(task);
        activity.forwardButton.performClick();
        // The forward button must set the queued request's status to PAUSED and enable the
        // download button again.
        assertEquals(DownloadTask.PAUSED, task.request.status);
        assertTrue(activity.backButton.isEnabled());
        activity.refreshButton.performClick();
        // The refresh button closes the panel.
        assertEquals(View.GONE, activity.toolbarView.getVisibility());
        // Taken out of the static shared queue so it doesn't reach later tests.
        TaskQueues.pending.remove(task);
    }

    @Test
    public void aMissingFileFailsTheTask() throws Exception {
        browser();
        DownloadTask task = new DownloadTask(base + "missing.txt");
        // Kind 0 with no target keeps the last value handed to onAction in result, which the test
        // waits on.
        task.listener = new ActionListener(0, null);
        task.execute();
        waitFor(() -> task.listener.result != null);
        assertEquals(task, task.listener.result);
        // The 404 takes the engine's non-2xx branch, and fail sets FAILED while the catch sets
        // hasError.
        assertEquals(DownloadTask.FAILED, task.status);
        assertTrue(task.hasError);
    }

    // ---- TaskRunner kind 1: the branches a start rests on ----

    @Test
    public void onlyANewUntrackedRequestIsStarted() {
        browser();
        DownloadTask task = new DownloadTask(base + "report.txt");
        DownloadRequest request = new DownloadRequest(task);
        // A request at 11, already claimed, must not get its task queued.
        request.status = 11;
        new TaskRunner(1, request).run();
        assertFalse(TaskQueues.pending.tasks.contains(task));

        request.status = 10;
        // A tracked task must leave a new request untouched at 10.
        TrackerProvider.instance.getTracker().track(task);
        new TaskRunner(1, request).run();
        assertEquals(10, request.status);
        // Released so the shared tracker is empty for later tests.
        TrackerProvider.instance.getTracker().release(task);
    }
}
