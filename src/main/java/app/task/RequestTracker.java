/*
 * detectExtension reads up to eight leading bytes of a file and matches them against PNG, JPEG,
 * GIF and BMP signatures. It falls back to "bin" when no signature matches or the file can't be
 * read.
 */
package app.task;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Tells a saved file's type from its first bytes. */
public final class RequestTracker {

    public final Context context;

    public RequestTracker(Context context) {
        this.context = context;
    }

    public static String detectExtension(File file) {
        byte[] head = new byte[8];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            // A single read: n can be under 8, or -1 for an empty file, so each check first
            // demands enough bytes. An empty file fails them all and gives bin.
            n = in.read(head);
        } catch (IOException e) {
            return "bin";
        }
        // & 0xff turns the signed byte into 0..255, so 0x89 and 0xFF compare as intended.
        if (n >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "jpg";
        }
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "gif";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "bmp";
        }
        return "bin";
    }
}
