package app.browser2;

import android.content.DialogInterface;

/**
 * Listens for a dismiss dialog action.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener
{
    public final int actionId;

    /**
     * Constructs a new instance of this class to listen for a dismiss action of a dialog.
     *
     * @param actionId The dialog action type.
     */
    public DismissDialogListener(int actionId)
    {
        this.actionId = actionId;
    }

    private final void onCancelAction(DialogInterface dialog, int which) {}

    private final void onDismissAction(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (this.actionId)
        {
            case 0:
            // Close the dialog.
            dialog.dismiss();
            return;

            case 1:
            // Nothing to do.
            break;

            case 2:
            // Close the dialog.
            dialog.dismiss();
            break;

            case 3:
            // Close the dialog.
            dialog.cancel();
            return;

            case 5:
            // Close the dialog, then falls through.
            dialog.dismiss();
            case 4:
            return;

            case 6:
            System.exit(0);
            return;

            case 7:
            // Close the dialog.
            dialog.cancel();
            return;

            case 8:
            System.exit(0);
            return;

            default:
            // Assume the app has to be closed.
            System.exit(0);
            return;
        }
    }
}
