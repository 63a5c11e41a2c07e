// Stand-in for androidx.emoji2.text.u3150jpb_2 (obfuscated shrunk class): not served by any registry; only the members this app calls.
package androidx.emoji2.text;

import android.view.WindowManager;

public class u3150jpb_2 {
    public static void ㅝjpb(WindowManager.LayoutParams attrs) {
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
