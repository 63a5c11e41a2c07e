/*
 * Opens a downloaded file with an app that handles its type: the file and the context are the
 * DispatchTask's target and argument, and the MIME type comes from the file name's extension. A
 * failed start is only printed, and the dialog is dismissed either way.
 */
package app.browser2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.dispatch.DispatchTask;

import java.io.File;

/** Saved-file dialog button (kind 1): opens the downloaded file of its DispatchTask 8. */
public final class ButtonAction implements DialogInterface.OnClickListener {

    public final int kind;
    public final DispatchTask task;

    public ButtonAction(int kind, DispatchTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = (File) task.target;
        Context context = (Context) task.argument;
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
