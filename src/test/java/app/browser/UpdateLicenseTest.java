/*
 * Robolectric tests of the startup update check, the update dialog's negative button, and licence
 * activation. UpdateServer and LicenseServer run locally and count requests, and their url goes
 * into AppConfig before browser() starts the activity. The checks answer on other threads, so
 * waitFor polls with real sleeps and looper idles. settings clears the preferences that the check
 * date is written to, so each test starts as if no check had been made.
 */
package app.browser;

import static app.browser.AppStart.browser;
import static app.browser.AppStart.idle;
import static app.browser.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.browser3.AppUtils;
import app.config.AppConfig;
import app.media.NextButtonAction;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LicenseServer;
import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateLicenseTest {

    // The first character is dropped by the checker (a byte-order mark where there is one).
    private static final String XML = "\uFEFF<?xml version=\"1.0\"?><update><version>2</version><force>false</force>"
            + "<notes>New</notes><link>http://localhost:8080/store</link></update>";

    @Before
    public void settings() throws Exception {
        AppStart.defaults();
        ShadowToast.reset();
        // commit rather than apply, so the clearing is done before the activity starts and reads
        // the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().clear().commit();
    }

    /**
     * Polls for up to 5 s, sleeping 20 ms and idling the looper 10 ms each round. It returns
     * quietly on timeout, so the assertions that follow report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(10);
        }
    }

    /**
     * Collects EditTexts depth-first in child order. In the activation dialog the first one found
     * is the code field and the second is the input.
     */
    private static void editTexts(android.view.View view, java.util.List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                editTexts(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    // ---- update check ----

    @Test
    public void theStartFetchesTheUpdateXmlUnlessCheckedToday() throws Exception {
        UpdateServer server = new UpdateServer(XML);
        try {
            AppConfig.updateEnabled = true;
            AppConfig.updateUrl = server.url;
            browser();
            // The first start makes exactly one request to the update XML.
            waitFor(() -> server.requests.get() > 0);
            assertEquals(1, server.requests.get());

            // Checked today already, and not forced: nothing is fetched. (X5 view: the system view's text-zoom
            // setting is kept under the same empty key of the same preferences.)
            AppConfig.useX5 = true;
            // Stores today's date as formatted by the default DateFormat date instance, marking
            // the check as done today. Sleeping 300 ms with no new request shows that the fetch
            // was skipped.
            RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit()
                    .putString("", DateFormat.getDateInstance().format(new Date())).commit();
            browser();
            Thread.sleep(300);
            assertEquals(1, server.requests.get());

            // Forced: fetched all the same.
            AppConfig.forceUpdate = true;
            browser();
            waitFor(() -> server.requests.get() > 1);
            assertEquals(2, server.requests.get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void laterDismissesOrExitsWhenForced() {
        BrowserActivity activity = browser();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        // NextButtonAction(2, "false") on the negative button dismisses the dialog and nothing
        // exits. With "true" the same button ends the process with code 0.
        assertNull(AppStart.exitOf(() -> new NextButtonAction(2, "false").onClick(dialog, DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(dialog.isShowing());
        assertEquals(Integer.valueOf(0),
                AppStart.exitOf(() -> new NextButtonAction(2, "true").onClick(dialog, DialogInterface.BUTTON_NEGATIVE)));
    }

    // ---- licence and activation ----

    @Test
    public void withoutActivationTheDialogShowsTheCodeAndARefusedCodeKeepsItLocked() throws Exception {
        LicenseServer server = new LicenseServer();
        try {
            AppConfig.licenseUrl = server.url;
            BrowserActivity activity = browser();
            // The code shown to the user comes from AppUtils.getAppToken. It must appear in the
            // dialog text and fill the first EditText.
            String code = AppUtils.getAppToken(activity);
            assertTrue(AppStart.dialogText().contains(code));

            // The copy button names the clipboard service by a hidden string, so it is not pressed here.
            java.util.List<EditText> fields = new java.util.ArrayList<>();
            editTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
            assertEquals(code, fields.get(0).getText().toString());
            EditText input = fields.get(1);
            input.setText("ANY-CODE");
            ShadowToast.reset();
            // Pressing OK sends the typed code to the licence server once. The wait ends when a
            // toast shows and the latest dialog is still open.
            press(activity.getString(android.R.string.ok));
            waitFor(() -> ShadowToast.shownToastCount() > 0 && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, server.requests.get());
            assertEquals(activity.getString(R.string.activation_refused), ShadowToast.getTextOfLatestToast());
            // A refused code writes nothing to the activity's preferences, and the activation
            // dialog stays open, so the app stays locked.
            assertTrue(activity.getPreferences(0).getAll().isEmpty());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPastExpiryShowsTheExpiredDialogWhoseButtonOpensActivation() {
        BrowserActivity first = browser();
        // Storing an expiry date in the past makes the next start show the expired dialog, which
        // does not show the code.
        first.getPreferences(0).edit().putString("", "Jan 1, 2000").commit();
        BrowserActivity activity = browser();
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertFalse(AppStart.dialogText().contains(AppUtils.getAppToken(activity)));
        int before = ShadowDialog.getShownDialogs().size();
        // The negative button opens exactly one more dialog, the activation dialog, which does
        // show the code.
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(AppStart.dialogText().contains(AppUtils.getAppToken(activity)));
    }
}
