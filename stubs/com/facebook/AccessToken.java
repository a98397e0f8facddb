// Stand-in for the Facebook SDK's AccessToken: the session of the account that the stand-in login
// (com.facebook.login.LoginManager) signed in. It carries that account's data, from which the
// stand-in Graph (GraphRequest) answers.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class AccessToken {

	private static AccessToken currentAccessToken;

	final JSONObject user;
	final Set<String> permissions;

	public AccessToken(JSONObject user, Collection<String> permissions) {
		this.user = user;
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * This stub only keeps the token in a static field; the SDK's setter also caches it and
	 * broadcasts the change.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	@Override
	public String toString() {
		return "{AccessToken user:" + user.optString("id") + " permissions:" + permissions + "}";
	}
}
