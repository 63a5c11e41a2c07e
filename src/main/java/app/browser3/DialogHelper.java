/*
 * Static helpers: a lazily created map that keeps the first value stored per key, lists of image
 * and video file extensions, and a message display that goes through the Activity's UI thread or
 * falls back to a plain long toast.
 */
package app.browser3;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.dispatch.DispatchTask;

import java.util.HashMap;

public abstract class DialogHelper {
	public static int lastIndex;
    public static final String[] IMAGE_EXTENSIONS = new String[]{
            ".bmp", ".gif", ".jpeg", ".jpg", ".png"};
    public static final String[] VIDEO_EXTENSIONS = new String[]{
            ".mp4", ".3gp", ".avi", ".m3u", ".m4a", ".m4b", ".m4p",
            ".m4u", ".m4v", ".mov", ".mp2", ".mp3", ".mpc", ".mpe", ".mpeg", ".mpg", ".mpg4", ".rmvb"};
    public static HashMap parsedValues;

	/**
	 * An existing key is never overwritten. Text containing "=" stores only its second
	 * "="-separated part without double quotes or ']', so a="x"] stores x, while a= stores nothing
	 * because split drops the empty trailing part.
	 */
	public static void putParsedValue(String key, String value){
        String[] array;
        if (parsedValues == null) {
            parsedValues = new HashMap();
        }

        if (!parsedValues.containsKey(key)) {
            if ((value == null)|| (!value.contains("="))) {
                parsedValues.put(key, value);
            } else {
                array = value.split("=");
                if ((array != null) && (array.length >= 2)) {
                    value = array[1].replace("\"", "").replace("]", "");
                    parsedValues.put(key, value);
                }
            }
        }

	}

    public static void showMessage(Context context, String message) {
        if ((context instanceof Activity)) {
            ((Activity) context).runOnUiThread(new DispatchTask(context, message, 9, false));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
