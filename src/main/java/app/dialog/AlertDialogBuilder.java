/*
 * Collects dialog settings in one AlertParams tied to a context, then create hands those same
 * params to a new AlertDialogImpl.
 */
package app.dialog;

import android.content.Context;

import app.alert.AlertDialogImpl;
import app.alert.AlertParams;

/** Fills AlertParams and makes the dialog from them. */
public final class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialogImpl create() {
        return new AlertDialogImpl(params);
    }
}
