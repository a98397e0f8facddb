// Stand-in for the Facebook Messenger SDK's MessengerUtils. Messenger is another program: the
// share is handed to Android as an ACTION_SEND intent for Messenger's package, with the content URI
// and mime type of the params.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {

	private static final String PACKAGE_NAME = "com.facebook.orca";

	public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
		return new MessengerThreadParams();
	}

	/** Starts Messenger with the share. */
	public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
		activity.startActivityForResult(toIntent(params), requestCode);
	}

	/** Hands the share back to Messenger, which opened this screen to pick it, and closes the screen. */
	public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
		activity.setResult(Activity.RESULT_OK, toIntent(params));
		activity.finish();
	}

	private static Intent toIntent(ShareToMessengerParams params) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE_NAME);
		intent.setType(params.mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, params.uri);
		if (params.metaData != null) {
			intent.putExtra("metadata", params.metaData);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
