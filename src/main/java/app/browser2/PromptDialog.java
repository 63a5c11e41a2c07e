/*
 * Set the fields before calling show(): it copies them at that moment into a fresh builder's
 * AlertParams and shows the created dialog, so later changes do not reach a dialog already shown.
 */
package app.browser2;

import android.app.Activity;
import android.content.DialogInterface;

import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;

/** A two-button prompt: title, message, positive and negative button. */
public final class PromptDialog {

    public final Activity activity;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        AlertParams p = builder.params;
        p.title = title;
        p.message = message;
        p.positiveText = positiveText;
        p.positiveListener = positiveListener;
        p.negativeText = negativeText;
        p.negativeListener = negativeListener;
        builder.create().show();
    }
}
