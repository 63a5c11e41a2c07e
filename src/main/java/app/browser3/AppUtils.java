/*
 * Static helpers for the browser screens. showToast moves the toast onto the main thread, and the
 * permission helpers check through PermissionChecker. Activation runs showActivation, then on the
 * user's OK activate on a background thread, which calls the licence URL with key, machine code
 * and entered code. An accepted answer is stored in the activity's preferences; a refusal shows a
 * toast and reopens the dialog, so it comes back until accepted.
 */
package app.browser3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import action.ActionListener;
import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser2.ClipboardClickListener;
import app.config.ToastRunnable;
import app.permission.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/** App helpers: toasts, status-bar colour, permissions, the chooser menu, machine code and activation. */
public final class AppUtils {

    /** Shows a toast; callable off the main thread. */
    public static void showToast(Context context, String message) {
        // An Activity gets a ToastRunnable through runOnUiThread, which runs at once when already
        // on the main thread; any other context posts a long toast to the main handler.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ToastRunnable((Activity) context, message, 0));
        } else {
            AppStartup.mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted; an empty array yields true.
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for one permission; the listener hears whether it is held. */
    public static void requestPermissions(Activity activity, ActionListener listener, String permission) {
        boolean held = hasPermissions(activity, new String[]{permission});
        // Runtime permission requests exist only from API 23 (M), so older devices are not asked.
        if (!held && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{permission}, 1);
        }
        // The listener hears whether the permission was held when called, not the user's later
        // answer, which arrives in onRequestPermissionsResult with request code 1.
        listener.onAction(held);
    }

    /** Before the chooser menu: the orientation popup is closed. */
    public static void prepareMenu(BrowserActivity activity) {
        if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.menuPopup.dismiss();
        }
    }

    /** The machine code: a digest of the device id and package name. */
    public static String getAppToken(Context context) {
        // A null device id still concatenates, as the text "null" followed by the package name.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"))) {
                // Each byte becomes two uppercase hex digits, so the 16-byte MD5 gives 32
                // characters, of which the first 16 are kept; on any exception the plain id and
                // package name are returned instead.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.substring(0, 16);
        } catch (Exception e) {
            return id;
        }
    }

    /**
     * The activation dialog: the machine code with a copy button, and a field for the activation code,
     * which is sent to the licence server. Only the server's acceptance unlocks.
     */
    public static void showActivation(BrowserActivity activity, String licenseUrl, String licenseKey) {
        String token = getAppToken(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText codeView = new EditText(activity);
        codeView.setText(token);
        // A null key listener blocks editing while the code can still be selected and copied.
        codeView.setKeyListener(null);
        layout.addView(codeView);
        Button copy = new Button(activity);
        copy.setText(android.R.string.copy);
        copy.setOnClickListener(new ClipboardClickListener(activity, codeView, 1));
        layout.addView(copy);
        EditText input = new EditText(activity);
        layout.addView(input);
        // Not cancelable, so back or an outside touch cannot close it; OK runs activate on a new
        // thread because network calls are not allowed on the main thread.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> new Thread(() -> activate(
                        activity, licenseUrl, licenseKey, token, input.getText().toString())).start())
                .create();
        dialog.show();
    }

    /** Sends the code; an accepted answer (HTTP 200 with the expiry date) is stored, anything else refused. */
    static void activate(BrowserActivity activity, String licenseUrl, String licenseKey, String token, String code) {
        String expiry = null;
        try {
            // Key and code are URL-encoded query values; only an HTTP 200 answer is read, any
            // other status leaves expiry null.
            HttpURLConnection conn = (HttpURLConnection) new URL(licenseUrl + "?key=" + URLEncoder.encode(licenseKey, "UTF-8")
                    + "&token=" + token + "&code=" + URLEncoder.encode(code, "UTF-8")).openConnection();
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The trimmed body is the expiry; an empty or whitespace-only body counts as a
                // refusal below.
                expiry = out.toString("UTF-8").trim();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A refusal, a network error included, shows a toast and reopens the dialog through
        // runOnUiThread, since this code runs on the worker thread.
        if (expiry == null || expiry.isEmpty()) {
            showToast(activity, activity.getString(app.browser.R.string.activation_refused));
            activity.runOnUiThread(() -> showActivation(activity, licenseUrl, licenseKey));
            return;
        }
        // State, token, then the expiry that BrowserActivity's check reads first.
        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
        editor.putString(StringUtils.decrypt(BrowserActivity.decodeText("")), BrowserActivity.decodeText(""));
        editor.putString(StringUtils.decrypt(BrowserActivity.decodeText("")), token);
        editor.putString(StringUtils.decrypt(BrowserActivity.decodeText("")), expiry);
        // commit writes synchronously, so the values are stored when activate returns.
        editor.commit();
    }
}
