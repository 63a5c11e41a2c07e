package app.browser2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.browser.StringUtils;
import app.browser.BrowserActivity;

import app.compat.PermissionHelper;
import app.browser3.AppUtils;

import java.io.File;

/**
 * Listens for a dialog action.
 */
public final class ChooserDialogListener implements DialogInterface.OnClickListener
{
    public final BrowserActivity activity;
    public final int actionId;

    /**
     * Constructs a new instance of this class to listen for a dialog action.
     *
     * @param activity The current activity.
     * @param actionId The dialog action type.
     */
    public ChooserDialogListener(BrowserActivity activity, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Decodes a Base64-encoded string and takes its second part.
     *
     * @param text The encoded string
     * @return The decoded string, or the input if it can't be decoded
     */
    public static String decodeText(final String text)
    {
        String part;
        try
        {
            part = new String(Base64.decode(text, Base64.DEFAULT)).split("")[1];
        }
        catch (final Exception e)
        {
            return text;
        }
        return part.replace("\\'", "'").replace("", "\n").replace("", "");
    }

    /**
     * Returns an empty string.
     *
     * @return An empty string.
     */
    public static String placeholder()
    {
        return "";
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (this.actionId)
        {
            case 0:
            {
                // Close the dialog.
                dialog.dismiss();

                // Launch activity.
                this.activity.startActivity(new Intent(StringUtils.decode(ChooserDialogListener.decodeText(""))));
                return;
            }
            case 1:
            {
                // Close the dialog.
                dialog.dismiss();

                // Trigger permission prompts.
                PermissionHelper.requestPermissions(activity, BrowserActivity.presetTexts);
                return;
            }
            case 2:
            {
                // Check which option was chosen for the upload.
                if (which != 0)
                {
                    // Get prompt title.
                    String title = StringUtils.decode(ChooserDialogListener.decodeText(""));
                    if (which != 1)
                    {
                        if (which == 2)
                        {
                            // Create an Intent for any file type.
                            Intent getFileContentIntent = new Intent(StringUtils.decode(ChooserDialogListener.decodeText("")));
                            getFileContentIntent.setType("*/*");

                            // Launch the activity.
                            this.activity.startActivityForResult(Intent.createChooser(getFileContentIntent, title), 10000);
                        }
                    }
                    else
                    {
                        // Create the Intent with a category and type.
                        Intent getGalleryContentIntent = new Intent(StringUtils.decode(ChooserDialogListener.decodeText("")));
                        getGalleryContentIntent.addCategory(StringUtils.decode(ChooserDialogListener.decodeText("")));
                        getGalleryContentIntent.setType(StringUtils.decode(ChooserDialogListener.decodeText("")));

                        // Launch the activity.
                        this.activity.startActivityForResult(Intent.createChooser(getGalleryContentIntent, title), 10000);
                    }
                }
                else
                {
                    String imageAction = StringUtils.decode(ChooserDialogListener.decodeText(""));
                    new Intent(imageAction);

                    // Create unique file name and URI for it.
                    File filePath = new File(this.activity.getFilesDir(), System.currentTimeMillis() + StringUtils.decode(ChooserDialogListener.decodeText("")));
                    if (!filePath.exists())
                    {
                        // Create the directory.
                        filePath.getParentFile().mkdirs();
                    }
                    else if (filePath.exists())
                    {
                        // Delete it.
                        filePath.delete();
                    }

                    try
                    {
                        Intent imageIntent = new Intent(imageAction);

                        // Get a URI for the file to create.
                        Uri fileURI = this.activity.cameraUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + StringUtils.decode(ChooserDialogListener.decodeText("")), filePath);

                        // Pass the file URI to the launched activity.
                        imageIntent.putExtra(StringUtils.decode(ChooserDialogListener.decodeText("")), fileURI);
                        this.activity.startActivityForResult(imageIntent, 11);
                    }
                    catch (final Exception e)
                    {
                        // Show error message.
                        AppUtils.showToast(this.activity, e.getMessage());
                        activity.cancelFileChooser();
                    }
                }
                return;
            }
            case 3:
            {
                this.activity.finish();
                return;
            }
            default:
            {
                // Create an alert dialog.
                AlertDialog alertDlg = new AlertDialog.Builder(this.activity).create();
                alertDlg.setMessage(StringUtils.decode(ChooserDialogListener.decodeText("")));
                alertDlg.setTitle(StringUtils.decode(ChooserDialogListener.decodeText("")));
                alertDlg.setCancelable(false);

                // Add buttons.
                alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, StringUtils.decode(ChooserDialogListener.decodeText("")), new DismissDialogListener(9));
                alertDlg.show();
                return;
            }
        }
    }
}
