package util;

import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The download engine's log: warnings, and which (id, target) pairs have finished. */
public final class TaskLog {
    public static final Set<String> finished = new HashSet<>();

    public static void warn(Object source, String message, Object... args) {
        Log.w("TaskLog", source + " " + message + " " + java.util.Arrays.toString(args));
    }

    /** Whether task id already finished into targetPath (and, when checkFile, the file is still there). */
    public static boolean isFinished(int id, String targetPath, boolean flag, boolean checkFile) {
        synchronized (finished) {
            if (!finished.contains(id + ":" + targetPath)) {
                return false;
            }
        }
        return !checkFile || (targetPath != null && new File(targetPath).exists());
    }

    public static void markFinished(int id, String targetPath) {
        synchronized (finished) {
            finished.add(id + ":" + targetPath);
        }
    }
}
