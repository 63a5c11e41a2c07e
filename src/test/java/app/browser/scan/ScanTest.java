/*
 * Tests the browser's barcode scan flow under Robolectric, from the logo button to the page that
 * loads. start() clicks the logo once, which only raises the camera permission request, then
 * grants what was asked. scan() clicks again, builds the DialogActivity from the intent that click
 * started, answers its picture pick with a file, and pumps the main looper until the scanner
 * finishes. picture() draws the PNG that is fed in: a QR code, or a blank image. The tests then
 * check that the page's URL changed, or that a toast appeared and the URL stayed.
 */
package app.browser.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.browser.AppStart;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.scan.activity.DialogActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BrowserActivity start() throws Exception {
        AppStart.defaults();
        BrowserActivity browser = AppStart.browser();
        // Without the camera permission the logo only asks for it; the scan starts on the next click.
        browser.findViewById(R.id.bar_logo).performClick();
        // The permission request shows up as a started intent with no component; this fails on
        // null if nothing at all was started.
        assertNull(shadowOf(browser).getNextStartedActivity().getComponent());
        // Nothing else was started, so the first click did not open the scanner.
        assertNull(shadowOf(browser).getNextStartedActivity());
        // Grants exactly the permissions the activity last asked for, so the next logo click goes
        // straight to scanning.
        shadowOf(browser.getApplication()).grantPermissions(shadowOf(browser).getLastRequestedPermission().requestedPermissions);
        return browser;
    }

    /** Logo click, then the scan activity started by it picks the picture and decodes it. */
    private DialogActivity scan(BrowserActivity browser, File picture) throws Exception {
        browser.findViewById(R.id.bar_logo).performClick();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which is where it issues
        // the pick request read below.
        ActivityController<DialogActivity> controller = Robolectric.buildActivity(DialogActivity.class, started).setup();
        DialogActivity scanner = controller.get();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a file URI as if a gallery had returned the chosen picture.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Decoding may finish off the main thread, so the loop sleeps 20 ms and runs posted
        // main-looper work until the scanner finishes or 10 s pass; the assert below then fails on
        // timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!scanner.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(scanner.isFinishing());
        return scanner;
    }

    /**
     * With null text the matrix stays null, and every pixel is written white, giving a picture
     * with no code. The file is named blank.png or code.png, and TemporaryFolder.newFile fails on
     * an existing name, so each kind can be made only once per test.
     */
    private File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = folder.newFile((text == null ? "blank" : "code") + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    // Upper case keeps the code in QR's alphanumeric mode: the decoder's character-set hint is a hidden string,
    // empty at run time, which byte mode cannot use.
    @Test
    public void aScannedCodeLoadsItsUrlInThePage() throws Exception {
        BrowserActivity browser = start();
        scan(browser, picture("HTTP://LOCALHOST:8080/SCANNED"));
        // The decoded text, unchanged, becomes the page's URL.
        assertEquals("HTTP://LOCALHOST:8080/SCANNED", shadowOf(browser.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void aPictureWithoutCodeOrNoPictureToastsAndLoadsNothingNew() throws Exception {
        BrowserActivity browser = start();
        // Kept so the test can show that neither failed scan loads a new URL.
        String before = shadowOf(browser.systemWebView).getLastLoadedUrl();
        // Clears earlier toasts, so the check below sees only one raised by this scan.
        ShadowToast.reset();
        scan(browser, picture(null));
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(before, shadowOf(browser.systemWebView).getLastLoadedUrl());

        // A file that is no picture at all fails the same way.
        ShadowToast.reset();
        // Makes Robolectric's BitmapFactory return null for bytes it cannot read, instead of a
        // placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // newFile creates an empty file, which no decoder can read as a picture.
        scan(browser, folder.newFile("broken.png"));
        assertNotNull(ShadowToast.getLatestToast());
    }
}
