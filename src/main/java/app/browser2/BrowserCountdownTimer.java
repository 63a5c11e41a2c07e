/*
 * Runs a timed action from one CountDownTimer subclass. The constructor fixes the mode and the
 * durations, and target is cast to BrowserActivity or PopupWindow by mode in onTick and onFinish.
 */
package app.browser2;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.widget.PopupWindow;

import app.browser.BrowserActivity;
import app.browser.AppStartup;

/**
 * Countdown timer: mode 0 shows the seconds left and then loads the home page,
 * mode 1 sets the screen orientation on each tick, mode 2 dismisses a popup when done.
 */
public final class BrowserCountdownTimer extends CountDownTimer {

    public final int mode;
    public final Object target;

    public BrowserCountdownTimer(PopupWindow popup) {
        // The popup mode runs for 3000 ms with a tick every 1500 ms, and its ticks do nothing.
        super(3000, 1500);
        this.mode = 2;
        this.target = popup;
    }

    public BrowserCountdownTimer(BrowserActivity activity, int mode) {
        // Mode 1 gets 1500 ms with 500 ms ticks, and every other mode gets 3000 ms with 1000 ms
        // ticks.
        super(mode == 1 ? 1500 : 3000, mode == 1 ? 500 : 1000);
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mode == 0) {
            BrowserActivity activity = (BrowserActivity) target;
            // Integer division drops the fraction, so 2600 ms left shows "2".
            activity.hintView.setText("" + (millisUntilFinished / 1000));
        } else if (mode == 1) {
            ((BrowserActivity) target).setRequestedOrientation(AppStartup.debugEnabled
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onFinish() {
        // Mode 0 loads the home page, mode 1 does nothing at the finish, and any other mode
        // dismisses the popup.
        if (mode != 0) {
            if (mode != 1) {
                ((PopupWindow) target).dismiss();
                return;
            }
        } else {
            ((BrowserActivity) target).loadHomeUrl();
        }
    }

    /**
     * Same steps as the listener's decodeText, but it splits on a fixed separator and also drops
     * escaped carriage returns. A missing separator makes parts[1] throw, so the input comes back
     * unchanged.
     */
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT));
            String[] parts = decoded.split("\u01da\u01da\u0103");
            String payload = parts[1];
            payload = payload.replace("\\'", "'");
            payload = payload.replace("\\n", "\n");
            payload = payload.replace("\\r", "");
            return payload;
        } catch (Exception e) {
            return encoded;
        }
    }

}
