// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in, not rebuilt here). It signs
// nobody in by itself: a login ends in the registered callback's onCancel, unless a test has set
// an account with setTestAccount; then the login signs that account in (current AccessToken and
// Profile) and ends in onSuccess.
package com.facebook.login;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

	private static final String TAG = "LoginManager";
	private static final LoginManager instance = new LoginManager();
	private static JSONObject account;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * For tests only: the Facebook account that the next logins sign in (null id: none). It also
	 * signs out whoever is signed in.
	 */
	public static void setTestAccount(String id, String name, String email) {
		try {
			account = id == null ? null : new JSONObject().put("id", id).put("name", name).put("email", email);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	/** The callback of the screen that registered last; it hears how the next login ends. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The CallbackManager is ignored here. The SDK registers the callback with it, and the
		// callback is called from onActivityResult.
		this.callback = callback;
	}

	/** Logs in with the given read permissions; called by the LoginButton. */
	public void logIn(Collection<String> permissions) {
		// Ends at once within this call. The SDK opens Facebook's login screen and ends later
		// through onActivityResult.
		if (account == null) {
			Log.d(TAG, "No Facebook account on this device: login cancelled");
			if (callback != null) {
				callback.onCancel();
			}
			return;
		}
		AccessToken token = new AccessToken(account, permissions);
		AccessToken.setCurrentAccessToken(token);
		String id = account.optString("id");
		Profile.setCurrentProfile(new Profile(id, account.optString("name"),
				Uri.parse("https://www.facebook.com/" + id)));
		if (callback != null) {
			callback.onSuccess(new LoginResult(token, new HashSet<String>(permissions)));
		}
	}
}
