// Stand-in for androidx.core.content.FileProvider (AndroidX AAR, not usable as a plain jar on this classpath): only the members this app calls.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    /** content://authority/<file name> */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
    }
}
