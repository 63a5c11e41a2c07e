package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the host does and works its dialogs as a person would. */
public final class AppStart {

    private static java.util.Map<java.lang.reflect.Field, Object> settings;

    /** Puts every AppConfig setting back to its value before the first test changed it, and forgets the old prefs. */
    public static void defaults() throws IllegalAccessException {
        app.browser3.TextZoomPrefs.preferences = null;
        if (settings == null) {
            settings = new java.util.HashMap<>();
            for (java.lang.reflect.Field field : app.config.AppConfig.class.getFields()) {
                settings.put(field, field.get(null));
            }
        }
        for (java.util.Map.Entry<java.lang.reflect.Field, Object> entry : settings.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /** AppStartup (made by Robolectric from the manifest), then BrowserActivity from the manifest. */
    public static BrowserActivity browser() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle(100);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the view showing this text in the newest showing dialog that has it (the licence dialog stays up). */
    public static void press(String text) {
        find(dialogWith(text).getWindow().getDecorView(), text).performClick();
        idle(10);
    }

    /** The newest showing dialog with a view showing this text. */
    public static Dialog dialogWith(String text) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no showing dialog with '" + text + "'");
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The newest dialog's texts, joined. */
    public static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && !(view instanceof Button)) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Runs the action and gives the status it asked System.exit for, or null when it did not exit. */
    @SuppressWarnings("removal")
    public static Integer exitOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            action.run();
            return null;
        } catch (ExitTrapped exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }
}
