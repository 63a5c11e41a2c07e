/*
 * Writes the payload of a data URL to a file under folderName and reports the outcome with toasts.
 * run first confirms that a supplied name resolves inside that folder, then requests storage
 * permission and continues only if BrowserActivity.checkStoragePermission allows it. If no name
 * was given, it builds a random one from the MIME type. It then strips the data URL header and
 * creates rootPath before AppConfig.saveDataUrl writes the file. A file ending in suffixTemp may
 * be renamed to a detected extension, and the final file is passed to AppConstants.scanFile.
 */
package app.media;

import app.browser.R;
import app.task.RequestTracker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.config.AppConstants;
import app.browser3.AppUtils;
import app.storage.AppConfig;
import app.permission.PermissionChecker;
import app.compat.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.Random;

final public class SaveImageTask implements Runnable {
	public final Activity activity;
	public final String dataUrl;
	public final String fileName;
	public final int mode;

	public SaveImageTask(Activity activity, String filename, String url, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.fileName = filename;
		this.dataUrl = url;
	}

	/**
	 * Base64-decodes the input, takes the second element of a split and applies the replacements;
	 * any exception returns the input unchanged.
	 */
	public static String decodeString(String encoded) {
		String part;
		try {
			String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
			part = decoded.split("")[1];
		} catch (Exception ex) {
			return encoded;
		}
		String unescaped = part.replace("\\'", "'");
		String withLineBreaks = unescaped.replace("", "\n");
		return withLineBreaks.replace("", "");
	}

	/**
	 * Compares canonical paths, so ".." segments and links that resolve outside the folder are
	 * rejected. For folder "/a/b/", appending "x" gives "/a/b/x" with parent "/a/b", so the prefix
	 * is "/a/b/"; "/a/b/../c.png" becomes "/a/c.png", which fails the check. An IOException counts
	 * as outside.
	 */
	private static boolean isWithinFolder(String folder, String path) {
		try {
			File base = new File(folder + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
			String basePath = base.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return new File(path).getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		// Every name and message is decoded again on each run; folderName prefixes the saved file,
		// and rootPath is the directory created before writing.
		final String folderName = StringUtils.normalizeText(decodeString(""));
		final String rootPath = StringUtils.normalizeText(decodeString(""));
		final String outOfMemoryMessage = StringUtils.normalizeText(decodeString(""));
		final String tmpPath = StringUtils.normalizeText(decodeString(""));
		final String tmpFileName = StringUtils.normalizeText(decodeString(""));
		String source = dataUrl;
		final String tempItem = StringUtils.normalizeText(decodeString(""));

		String locItem = fileName;
		// An empty name skips this check because the random name built later lands in the folder;
		// a non-empty name that escapes the folder stops the task with a toast.
		if (!locItem.equals("") && !isWithinFolder(folderName, folderName + locItem)) {
			AppUtils.showToast(this.activity, tempItem);
			return;
		}
		final String tempPermission = StringUtils.normalizeText(decodeString(""));
		final Activity activity = this.activity;
		final String permission = StringUtils.normalizeText(decodeString(""));
		final String suffixTemp = StringUtils.normalizeText(decodeString(""));

		// Both branches run identical steps, so a change to one must be copied to the other.
		switch (mode) {
			case 0: {
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
							PermissionHelper.requestPermissions(activity, new String[]{tempPermission, permission});
						}
					}

					// The permission request above does not block the save; only this check
					// decides whether to write now. A non-BrowserActivity throws
					// ClassCastException, which the catch below turns into the error toast.
					if (((BrowserActivity) activity).checkStoragePermission()) {
						if (locItem.equals("")) {
							// For "data:image/png;base64,AAA", cutting at ';' gives
							// "data:image/png", and cutting after ':' (index 4) gives "image/png".
							// Without a ';', substring throws and the catch below handles it.
							String suffix = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							// "image/png" maps to "png"; an unknown MIME type returns null and the
							// save is abandoned.
							String extension = mime.getExtensionFromMimeType(suffix);
							if (extension == null) {
								AppUtils.showToast(activity, tempItem);
								return;
							}
							StringBuilder builder = new StringBuilder();
							Random random = new Random();

							// four random characters make up the generated file name
							StringBuilder tmp2 = new StringBuilder(4);
							for (int i = 0; i < 4; ++i) {
								// nextInt(36) returns an index from 0 to 35, so tmpFileName needs
								// at least 36 characters; otherwise charAt throws and the error
								// toast is shown.
								tmp2.append(tmpFileName.charAt(random.nextInt(36)));
							}
							// The result is tmpPath, then the four characters, a dot and the
							// extension, for example tmpPath + "k3z9.png".
							builder.append(new StringBuilder(tmpPath).append(tmp2).toString())
									.append(".").append(extension);

							locItem = builder.toString();
						}
						if (!locItem.contains(".")) {
							AppUtils.showToast(activity, tempItem);
							return;
						}
						// Only the text after the first comma, the encoded payload, is kept; input
						// without a comma is passed on whole. OutOfMemoryError is caught because
						// very large data URLs are copied here.
						if (source.contains(",")) {
							try {
								source = source.substring(source.indexOf(",") + 1);
							} catch (OutOfMemoryError e) {
								AppUtils.showToast(activity, outOfMemoryMessage);
								return;
							}
						}
						File file = new File(rootPath);
						if (!file.exists()) {
							file.mkdirs();
						}

						String path = folderName + locItem;
						AppConfig.saveDataUrl(source, path);
						// String.replace swaps every occurrence of suffixTemp for the extension
						// that RequestTracker.detectExtension reads from the written file. path is
						// then updated, so the toast and scanFile refer to the renamed file.
						if (path.endsWith(suffixTemp)) {
							new RequestTracker(activity);
							String newPath = path.replace(suffixTemp, "." + RequestTracker.detectExtension(new File(path)));
							File oldFile = new File(path);
							oldFile.renameTo(new File(newPath));
							path = newPath;
						}
						AppUtils.showToast(activity, String.format(activity.getString(R.string.image_saved), path));
						AppConstants.scanFile(activity, new File(path));
					}
				} catch (Exception ex) {
					// Any exception above, including a malformed data URL or a wrong activity
					// type, ends here with a generic toast instead of leaving run.
					AppUtils.showToast(activity, StringUtils.normalizeText(decodeString("")));
				}
			}
			break;
			default: {
				try {
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
							PermissionHelper.requestPermissions(activity, new String[]{tempPermission, permission});
						}
					}

					if (((BrowserActivity) activity).checkStoragePermission()) {
						if (locItem.equals("")) {
							String suffix = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							String extension = mime.getExtensionFromMimeType(suffix);
							if (extension == null) {
								AppUtils.showToast(activity, tempItem);
								return;
							}
							StringBuilder builder = new StringBuilder();
							Random random = new Random();

							// four random characters make up the generated file name
							StringBuilder tmp2 = new StringBuilder(4);
							for (int i = 0; i < 4; ++i) {
								tmp2.append(tmpFileName.charAt(random.nextInt(36)));
							}
							builder.append(new StringBuilder(tmpPath).append(tmp2).toString())
									.append(".").append(extension);

							locItem = builder.toString();
						}
						if (!locItem.contains(".")) {
							AppUtils.showToast(activity, tempItem);
							return;
						}
						if (source.contains(",")) {
							try {
								source = source.substring(source.indexOf(",") + 1);
							} catch (OutOfMemoryError e) {
								AppUtils.showToast(activity, outOfMemoryMessage);
								return;
							}
						}
						File file = new File(rootPath);
						if (!file.exists()) {
							file.mkdirs();
						}

						String path = folderName + locItem;
						AppConfig.saveDataUrl(source, path);
						if (path.endsWith(suffixTemp)) {
							new RequestTracker(activity);
							String newPath = path.replace(suffixTemp, "." + RequestTracker.detectExtension(new File(path)));
							File oldFile = new File(path);
							oldFile.renameTo(new File(newPath));
							path = newPath;
						}
						AppUtils.showToast(activity, String.format(activity.getString(R.string.image_saved), path));
						AppConstants.scanFile(activity, new File(path));
					}
				} catch (Exception ex) {
					AppUtils.showToast(activity, StringUtils.normalizeText(decodeString("")));
				}
			}
			break;
		}
	}
}
