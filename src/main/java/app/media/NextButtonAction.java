package app.media;

import android.content.DialogInterface;

/** The update dialog's "later" button (kind 2): dismisses, or exits when the update is forced. */
public final class NextButtonAction implements DialogInterface.OnClickListener {

    public final int kind;
    public final String forced;

    public NextButtonAction(int kind, String forced) {
        this.kind = kind;
        this.forced = forced;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (Boolean.parseBoolean(forced)) {
            System.exit(0);
        }
    }
}
