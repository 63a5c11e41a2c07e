package app.config;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** App constants, and the media scan of a saved file. */
public final class AppConstants {
    public static int code = 1;

    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
