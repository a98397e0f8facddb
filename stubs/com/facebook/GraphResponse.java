// Stand-in for the Facebook SDK's GraphResponse: the stand-in Graph's answer, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject object;
	/**
	 * Plain text with no getter here, unlike the SDK's FacebookRequestError.
	 */
	private final String error;

	GraphResponse(JSONObject object, String error) {
		this.object = object;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return object;
	}

	@Override
	public String toString() {
		return "{Response: object: " + object + ", error: " + error + "}";
	}
}
