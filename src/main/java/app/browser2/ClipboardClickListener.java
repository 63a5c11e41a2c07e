package app.browser2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.StringUtils;
import app.browser.BrowserActivity;

import app.task.DownloadTask;
import action.ActionListener;

/**
 * Listens for a view click and performs the action selected by its type.
 */
public final class ClipboardClickListener implements View.OnClickListener
{
    public final int actionId;
    public final BrowserActivity activity;
    public final Object payload;

    /**
     * Constructs a new instance of this class for a generic {@link View.OnClickListener} instance.
     *
     * @param activity The current activity.
     * @param payload The listener data.
     * @param actionId The listener type.
     */
    public ClipboardClickListener(BrowserActivity activity, Object payload, int actionId)
    {
        this.actionId = actionId;
        this.activity = activity;
        this.payload = payload;
    }

    /**
     * Returns a constant string.
     *
     * @return A constant string.
     */
    public static String placeholder()
    {
        return "g841xw8w028ol5hnrk39qtuwbl";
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
            part = new String(Base64.decode(text, Base64.DEFAULT)).split("\u01d4\u00fa\u0105")[1];
        }
        catch (final Exception e)
        {
            return text;
        }
        return part.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }

    @Override
    public final void onClick(final View view)
    {
        // Check what action to perform.
        if (this.actionId == 0)
        {
            // Store activity data.
            final String url = (String)this.payload;

            // Set up the task.
            final DownloadTask download = new DownloadTask(url);
            download.title = StringUtils.decode(ClipboardClickListener.decodeText("xavDusSLx5TDusSFN3ArSVpjU0I3cCtJdzdyRWd5OXpaR05oY21RdlVHbGpkSFZ5WlhQdW40akR1c1NEWWNlY3hJTT3HlMO6xIXHnMeYxIs="));
            download.showProgress = true;
            download.extra = null;
            download.timeout = 300;

            // Set the delay.
            download.config.options.delay = 400;

            // Set the download listener.
            download.listener = new ActionListener(15, this);

            // Check if there was a problem.
            if (download.hasError)
            {
                // There was a problem. Bail out.
                throw new IllegalStateException(StringUtils.decode(ClipboardClickListener.decodeText("x5pmxI3HlMO6xIV3N3BqeElQdW40akR1c1NEU1dZZ2VXOTFJSE4wWVhKMElIUm9aU0IwWVhOcklHMWhiblZoYkd4NUxDQnBkQ0J0WldGdWN5QjBhR2x6SUhSaGMyc2daRzlsYzI1Y0ozUWdZbVZzYjI1bklIUnZJR0VnY1hWbGRXVXNJSE52SUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0JpWldadmNtVWdlVzkxSUhOMFlYSjBLQ2tnZEdocGN5QnRaWFJvYjJRdUlFWnZjaUJrWlhSaGFXdzZJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2QyaGhkQ0JwY3lCcWRYTjBJR0Z1SUdsemIyeGhkR1ZrSUhSaGMyc3NJSGx2ZFNCcWRYTjBJRzVsWldRZ2RHOGdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzc0lIUm9ZWFJjSjNNZ1lXeHNMaUJKYmlCdmRHaGxjaUIzYjNKa2N5d2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdFpYUm9iMlFnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJRzFsZEdodlpDQmlaV1p2Y21VZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU3dnU1dZZ2VXOTFJR1J2SUhSb1lYUWdZVzVrSUdsbUlIUm9aWEpsSUdseklIUm9aU0J6WVcxbElHeHBjM1JsYm1WeUlHOWlhbVZqZENCMGJ5QnpkR0Z5ZENCaElIRjFaWFZsSUdsdUlHRnViM1JvWlhJZ2RHaHlaV0ZrTENCMGFHbHpJSFJoYzJzZ2JXRjVJR0psSUdGemMyVnRZbXhsWkNCaWVTQjBhR1VnY1hWbGRXVXNJR2x1SUhSb1lYUWdZMkZ6WlN3Z2QyaGxiaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlU0IwYnlCemRHRnlkQ0IwYUdseklIUmhjMnNnYjNJZ2RHaHBjeUIwWVhOcklHbHpJSE4wWVhKMFpXUWdZbmtnZEdobElIRjFaWFZsTENCMGFHVnlaU0JwY3lCaGJpQmxlR05sY0hScGIyNGdZblZ5YVdWa0lHbHVJSFJvWlhKbExDQmlaV05oZFhObElIUm9hWE1nZEdGemF5QnZZbXBsWTNRZ2FYTWdjM1JoY25SbFpDQjBkMjhnZEdsdFpYTWdkMmwwYUc5MWRDQmtaV05zWVhKbElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVjFjMlVvS1NBNklERXVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVPeUFnTWk0Z2RHaGxJSEYxWlhWbElITjBZWEowSUhSb2FYTWdkR0Z6YXlCaGRYUnZiV0YwYVdOaGJHeDVMdTZmaU1PNnhJUEhsR1BFaFE9PceUw7rEhWPHnMSN")));
            }

            // Download the file.
            download.execute();

            this.activity.backButton.setEnabled(false);
            this.activity.forwardButton.setEnabled(true);
        }
        else
        {
            // Get the clipboard service.
            Activity activityInstance = this.activity;
            ClipboardManager clipboard = (ClipboardManager)activityInstance.getSystemService(StringUtils.decode(ClipboardClickListener.decodeText("ZMeWxIfHlMO6xIV4YXZEdWNTUjdwK0l3N3JFZzJOc2FYQmliMkZ5Wk82ZmlNTzZ4SU5teDVyRWt3PT3HlMO6xIXHlsWrxIc=")));

            // Store payload data.
            final EditText textView = (EditText)this.payload;

            // Copy the text to the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText(textView.getText(), textView.getText()));

            // Show toast
            Toast.makeText(activityInstance, StringUtils.decode(ClipboardClickListener.decodeText("x5jDusSJx5TDusSFdzd4a3hKUHVuNGpEdXNTRDVweTY1Wm1vNTZDQjViZXk1N3VQNW91MzZMU2Q1WWl3NVltcTVZaUg1cDIvN3ArSXc3ckVnOE82eDVyRWxRPT3HlMO6xIXDusO8xIk=")), Toast.LENGTH_SHORT).show();
        }
    }
}
