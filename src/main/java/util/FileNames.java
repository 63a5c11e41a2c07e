package util;

import java.io.File;

/** File-name helpers of the download engine. */
public final class FileNames {
    public static int flags;

    public static String join(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
