/*
 * Holds what the dialog shows; every field but the context may stay null, and a null title,
 * message, item array or button text leaves that part out.
 */
package app.alert;

import android.content.Context;
import android.content.DialogInterface;

/** What an AlertDialogBuilder shows: title, message, list items and buttons. */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
