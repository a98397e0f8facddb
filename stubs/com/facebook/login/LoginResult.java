// Stand-in for the Facebook SDK's LoginResult: the token of a successful stand-in login and the
// permissions it was given.
package com.facebook.login;

import java.util.Set;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;
	private final Set<String> grantedPermissions;

	LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
		this.accessToken = accessToken;
		this.grantedPermissions = grantedPermissions;
	}

	@Override
	public String toString() {
		return "{LoginResult token:" + accessToken + " granted:" + grantedPermissions + "}";
	}
}
