package com.welnerio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shephertz.app42.paas.sdk.android.event.EventService;
import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.model.AnalyticsApp42Model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
	private static final String TAG = "Velfie";
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
	/** The ffmpeg4android licence file looked for in the work folder. */
	private static final String LICENSE_FILE = "ffmpeglicense.lic";
	/** The status line the ffmpeg runner (LoadJNI) appends to vk.log, followed by ffmpeg's exit code. */
	private static final String RETURN_CODE_LINE = "ffmpeg4android:return code ";

	public static void showLog(CharSequence message) {
		if (Consts.IS_DEBUG)
			Log.d(TAG, String.valueOf(message));
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isEditValid(EditText editText) {
		return editText.getText().toString().trim().length() > 0;
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/** Sends one App42 analytics event with the screen, the user's email and the given properties. */
	public static void analyticsApp42(ArrayList<AnalyticsApp42Model> list, String eventName, String screenName,
			String email, Context context) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("ScreenName", screenName);
			properties.put("Email", email);
			for (AnalyticsApp42Model model : list)
				properties.put(model.getKey(), model.getValue());
		} catch (JSONException e) {
			showLog("analytics: " + e);
		}
		new EventService().trackEvent(eventName, properties);
	}

	/** The Base64 SHA-1 digest of the app's signing certificate (Facebook's key hash), or "". */
	public static String getFaceBookHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			showLog("hash key: " + e);
		}
		return "";
	}

	public static String MillisecondsToDate(long millis) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
	}

	/** Whole hours from oldDate to currentDate, both as given by MillisecondsToDate. */
	public static long CalculateTimeDifferenceInTermsofHours(String oldDate, String currentDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			return (format.parse(currentDate).getTime() - format.parse(oldDate).getTime()) / (60 * 60 * 1000);
		} catch (ParseException e) {
			showLog("date: " + e);
			return 0;
		}
	}

	/** A velfie's date for the list, e.g. "14 Dec 2026". */
	public static String MillisecondsToDateString(long millis) {
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
	}

	public static String getFileNameFromFilePath(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileNameFromFilePathWithoutExtension(String path) {
		String name = getFileNameFromFilePath(path);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Scales the image at sourcePath to width x height, rotates it by angle degrees and saves it as
	 * PNG under fileName in Consts.IMAGE_LOGO_SDCARD_DIR.
	 */
	public static void RotateImageCopyFile(int angle, String sourcePath, int width, int height, String fileName)
			throws IOException {
		Bitmap source = BitmapFactory.decodeFile(sourcePath);
		if (source == null)
			throw new IOException("no image at " + sourcePath);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, width, height, matrix, true);
		Consts.IMAGE_LOGO_SDCARD_DIR.mkdirs();
		OutputStream out = new FileOutputStream(new File(Consts.IMAGE_LOGO_SDCARD_DIR, fileName));
		try {
			rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static void deleteFileUtil(String path) {
		new File(path).delete();
	}

	/**
	 * Copies the file into the folder under its own name; a missing file is only logged, and a file
	 * already in that folder is left as it is.
	 */
	public static void copyFileToFolder(String filePath, String folderPath) {
		File source = new File(filePath);
		File folder = new File(folderPath);
		folder.mkdirs();
		try {
			File target = new File(folder, source.getName());
			if (target.getCanonicalFile().equals(source.getCanonicalFile()))
				return;
			InputStream in = new FileInputStream(source);
			try {
				copy(in, target);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			showLog("copy " + filePath + ": " + e);
		}
	}

	/** Writes the rest of the stream into target; closes target, not the stream. */
	public static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
	}

	/** Puts the ffmpeg licence shipped in the assets, if any, into workFolder. */
	public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
		copyAssetToFolderIfNeeded(context, LICENSE_FILE, workFolder);
	}

	/** Puts the asset of that name, if the app ships it, into the folder unless the folder holds it already. */
	public static void copyAssetToFolderIfNeeded(Context context, String name, String folder) {
		File target = new File(folder, name);
		if (target.exists())
			return;
		try {
			InputStream in = context.getAssets().open(name);
			try {
				new File(folder).mkdirs();
				copy(in, target);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			showLog("no " + name + " in the assets");
		}
	}

	/**
	 * The ffmpeg licence check. No licence ships with the app and none can be verified here, so it
	 * answers "not valid": -1 when workFolder holds no licence file, -2 when it holds one.
	 */
	public static int isLicenseValid(Context context, String workFolder) {
		if (!new File(workFolder, LICENSE_FILE).exists())
			return -1;
		return -2;
	}

	/**
	 * The result of the last ffmpeg run from the status line at the end of its log:
	 * "Transcoding Status: Finished OK" for return code 0, else "Transcoding Status: Failed" (also
	 * when the log or its status line is missing).
	 */
	public static String getReturnCodeFromLog(String vkLogPath) {
		String code = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(vkLogPath));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith(RETURN_CODE_LINE))
						code = line.substring(RETURN_CODE_LINE.length()).trim();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			showLog("vk log: " + e);
		}
		return "0".equals(code) ? "Transcoding Status: Finished OK" : "Transcoding Status: Failed";
	}

	/* Push message dialogs: a title and the content as text, image, video or web page. */

	private static Dialog notificationDialog(Activity activity, String title) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notification_push);
		((TextView) dialog.findViewById(R.id.tv_notification_title)).setText(title);
		dialog.findViewById(R.id.btn_notification_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public static void getTextNotificationDialog(Activity activity, String title, String content) {
		Dialog dialog = notificationDialog(activity, title);
		TextView text = (TextView) dialog.findViewById(R.id.tv_notification_text);
		text.setText(content);
		text.setVisibility(View.VISIBLE);
		dialog.show();
	}

	public static void getImageNotificationDialog(Activity activity, String title, String imageUrl,
			ImageLoader imageLoader, DisplayImageOptions options) {
		Dialog dialog = notificationDialog(activity, title);
		ImageView image = (ImageView) dialog.findViewById(R.id.img_notification);
		image.setVisibility(View.VISIBLE);
		imageLoader.displayImage(imageUrl, image, options);
		dialog.show();
	}

	public static void getVideoNotificationDialog(Activity activity, String title, String videoUrl) {
		Dialog dialog = notificationDialog(activity, title);
		VideoView video = (VideoView) dialog.findViewById(R.id.video_notification);
		video.setVisibility(View.VISIBLE);
		video.setVideoURI(Uri.parse(videoUrl));
		video.start();
		dialog.show();
	}

	public static void getHTMLNotificationDialog(Activity activity, String title, String html) {
		Dialog dialog = notificationDialog(activity, title);
		WebView web = (WebView) dialog.findViewById(R.id.web_notification);
		web.setVisibility(View.VISIBLE);
		web.loadData(html, "text/html; charset=utf-8", "utf-8");
		dialog.show();
	}
}
