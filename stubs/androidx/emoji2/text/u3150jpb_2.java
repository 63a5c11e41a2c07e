// Stand-in for a shrunk androidx helper: sets the window's display cut-out mode to short edges.
package androidx.emoji2.text;

import android.view.WindowManager;

public class u3150jpb_2 {
    public static void ㅝjpb(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
