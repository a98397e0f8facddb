// Stand-in for the Facebook SDK's GraphRequest. Facebook's Graph can't be reached here: the
// stand-in answers from the account that the access token carries (see AccessToken), on the main
// thread after the caller's turn. GET /me gives the asked "fields" that the account holds (id and
// name when none are asked); GET /me/friends gives an empty list, as the stand-in account has no
// friends; anything else, or no token, is an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns nothing here, where the SDK returns its async task. The answer is built locally on
	 * the main looper instead of fetched over the network.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return new GraphResponse(null, "An active access token must be used");
		}
		try {
			if (httpMethod == HttpMethod.GET && "/me".equals(graphPath)) {
				String fields = parameters.getString("fields", "id,name");
				JSONObject me = new JSONObject();
				for (String field : fields.split(",")) {
					field = field.trim();
					if (accessToken.user.has(field)) {
						me.put(field, accessToken.user.get(field));
					}
				}
				return new GraphResponse(me, null);
			}
			if (httpMethod == HttpMethod.GET && "/me/friends".equals(graphPath)) {
				// Always an empty list here, whatever the token holds.
				return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
			}
		} catch (JSONException e) {
			return new GraphResponse(null, e.getMessage());
		}
		return new GraphResponse(null, "Unsupported request: " + httpMethod + " " + graphPath);
	}
}
