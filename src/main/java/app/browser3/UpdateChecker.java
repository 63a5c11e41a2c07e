/*
 * Update check meant to be run as a Runnable. When not silent, it stops early if a stored
 * preference equals today's formatted date. It then downloads the URL's text and, if the version
 * tag appears, parses it as XML, compares the remote version with the installed versionCode, and
 * on any difference shows a non-cancelable dialog that offers the store link and a close action.
 */
package app.browser3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.browser.R;
import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.media.DialogActionListener;
import app.media.NextButtonAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class UpdateChecker implements Runnable {
  public final boolean silent;
  public final BrowserActivity context;
  public final String url;

  public UpdateChecker(boolean silent, BrowserActivity context, String url) {
    this.silent = silent;
    this.context = context;
    this.url = url;
  }

  /**
   * Returns the input unchanged when Base64 decoding or the split step throws.
   */
  public static String decodeString(String value) {
    String payload;
    try {
      String decoded = new String(Base64.decode(value, 0));
      payload = decoded.split("")[1];
    }
    catch (Exception ee) {
      return value;
    }
    String unescaped = payload.replace("\\'", "'");
    String withBreaks = unescaped.replace("", "\n");
    String result = withBreaks.replace("", "");
    return result;
  }

  @Override
  public final void run() {
    Context context = this.context;
    boolean silent = this.silent;
    if (!silent) {
      SharedPreferences preferences = context.getSharedPreferences(StringUtils.decode(decodeString("")), 0);
      // skip when the check already ran today
      if (preferences.getString(StringUtils.decode(decodeString("")), "").equals(DateFormat.getDateInstance().format(new Date()))) {
        return;
      }
    }
    String address = url;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    String response = "";
    // A failed connection or read jumps out of the labeled block with response still empty,
    // skipping the prefix trim.
    download: {
      try (InputStream input = ((HttpURLConnection) new URL(address).openConnection()).getInputStream()) {
        byte[] buffer = new byte[1024];
        for (; ; ) {
          int read = input.read(buffer);
          if (read == -1) {
            break;
          }
          stream.write(buffer, 0, read);
        }
      }
      catch (Exception e) {
        break download;
      }
      response = stream.toString();
      if (response.startsWith(StringUtils.decode(decodeString("")))) {
        response = response.substring(1);
      }
    }
    String versionTag = StringUtils.decode(decodeString(""));
    if (response.contains(versionTag)) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        try {
          // Rejecting DOCTYPE declarations keeps the downloaded text from declaring entities. A
          // parser without this feature throws, and that is ignored so parsing still proceeds.
          factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (Exception e) {
          // the parser does not support this feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource source = new InputSource();
        source.setCharacterStream(new StringReader(response));
        Document doc = builder.parse(source);
        // Each lookup takes the first element with that tag. A missing element makes item(0) null,
        // and the resulting exception is caught below, so no dialog appears.
        String latestVersion = doc.getElementsByTagName(versionTag).item(0).getTextContent().trim();
        String flag = doc.getElementsByTagName(StringUtils.decode(decodeString(""))).item(0).getTextContent().toLowerCase().trim();
        String notes = doc.getElementsByTagName(StringUtils.decode(decodeString(""))).item(0).getTextContent().trim();
        String storeLink = doc.getElementsByTagName(StringUtils.decode(decodeString(""))).item(0).getTextContent().trim();
        // The versions are compared as text, so installed code 42 matches only a remote "42". Any
        // difference, older or newer, shows the dialog, and a failed package lookup is compared as
        // "0".
        StringBuilder versionBuilder = new StringBuilder().append("");
        long versionCode = 0L;
        try {
          versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e) {
          // keep version 0 when the package info is unavailable
        }
        if (!versionBuilder.append(versionCode).toString().equals(latestVersion)) {
          // Looper.prepare gives the running thread its own message queue for the dialog and
          // throws if the thread already has one, which the outer catch swallows. Looper.loop then
          // blocks run() while it dispatches the dialog's events.
          Looper.prepare();
          AlertDialog dialog = new AlertDialog.Builder(context).create();
          dialog.setTitle(StringUtils.decode(decodeString("")));
          dialog.setMessage(StringUtils.decode(decodeString("")) + notes);
          dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.open_text), new DialogActionListener(this, storeLink, 1));
          dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.close_text), new NextButtonAction(2, flag));
          // With cancel disabled and the search key consumed, the back and search keys do not
          // close the dialog.
          dialog.setCancelable(false);
          dialog.setOnKeyListener(new KeySearchListener(0));
          dialog.show();
          Looper.loop();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
