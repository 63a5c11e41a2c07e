package app.browser3;

import android.content.SharedPreferences;

/** The stored text zoom of the system web view. */
public final class TextZoomPrefs {
    public static int defaultLimit = 100;
    public static SharedPreferences preferences;
}
