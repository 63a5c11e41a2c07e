/*
 * Dialog button handler that dismisses the dialog and, unless built as closable, then ends the
 * whole process with System.exit(0).
 */
package app.browser3;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    public final boolean closable;

    public ExitClickListener(boolean closable) {
        this.closable = closable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!closable) {
            System.exit(0);
        }
    }
}
