/*
 * Dismisses the given popup window three seconds after start() is called. The 1.5-second ticks do
 * nothing.
 */
package app.media;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupDismissTimer extends CountDownTimer {
        public final PopupWindow popup;
        public PopupDismissTimer(PopupWindow window) {
            super(3000L, 1500L);
            this.popup = window;
        }
        @Override
        public final void onTick(long millisUntilFinished) {
        }
        @Override
        public final void onFinish() {
            this.popup.dismiss();
        }
    }
