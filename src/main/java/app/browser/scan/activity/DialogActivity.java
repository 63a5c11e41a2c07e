/*
 * Opens the system picker for an image, turns the returned URI into a file path and hands the
 * activity to TaskRunner 12 on a new thread, which works from imagePath. A cancelled pick or a
 * result without data just finishes the activity.
 */
package app.browser.scan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.browser3.WebMessageHandler;
import app.task.TaskRunner;

/** QR scan: lets the user pick a picture, then decodes it off the main thread (TaskRunner 12). */
public class DialogActivity extends Activity {

    /**
     * Set in onActivityResult before the worker thread is started, so the worker sees the value.
     */
    public String imagePath;
    public final WebMessageHandler handler = new WebMessageHandler(this);
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        imagePath = pathOf(data.getData());
        new Thread(new TaskRunner(12, this)).start();
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A content URI is looked up in the media store's DATA column; with a null cursor, no row
        // or an exception, the URI's own path is returned instead.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getPath();
    }
}
