package app.browser3;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    public final boolean exitProcess;

    public ExitClickListener(boolean exitProcess) {
        this.exitProcess = exitProcess;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (!exitProcess) {
            System.exit(0);
        }
    }
}
