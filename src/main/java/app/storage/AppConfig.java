/*
 * Decodes a base64 string and writes the bytes to path, replacing any file there. The stream is
 * closed even when writing fails.
 */
package app.storage;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** File helper: writes base64 data to a path. */
public final class AppConfig {

    public static void saveDataUrl(String base64, String path) throws IOException {
        // Bad base64 throws IllegalArgumentException here, before any file is opened.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
