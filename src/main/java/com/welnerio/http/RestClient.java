/*
 * Builds one URL-encoded parameter string and sends it with HttpURLConnection: for GET it is
 * appended as the query, for POST it is sent as a UTF-8 form body. post sends an Apache HttpEntity
 * body instead and ignores the added params. Both paths read the response through reply, which
 * also returns the body of error responses, so callers tell success from failure by the body, not
 * by an exception. params only grow, so a second execute resends everything added so far.
 */
package com.welnerio.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;

/**
 * Calls one backend URL: a GET sends the params as its query, a POST as a form. execute returns
 * the reply body.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	/**
	 * Holds already-encoded name=value pairs joined by &: addParam("a b", "x&y") then
	 * addParam("c", null) gives a+b=x%26y&c=.
	 */
	private final StringBuilder params = new StringBuilder();

	public RestClient(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		try {
			// A null value is sent as an empty string.
			params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			// UTF-8 is supported on every Java platform, so this exception does not occur in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	public String execute(RequestMethod method) throws IOException {
		HttpURLConnection connection;
		if (method == RequestMethod.GET) {
			String query = params.toString();
			// Joins with & when the URL already has a query, so base?v=1 plus a=2 gives
			// base?v=1&a=2; with no params the URL is used as is.
			connection = (HttpURLConnection) new URL(query.length() == 0 ? url
					: url + (url.contains("?") ? "&" : "?") + query).openConnection();
		} else {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body must be fully written and the stream closed before reply asks for the
			// response code.
			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
		}
		return reply(connection);
	}

	/** POSTs body (a multipart form, say) with its own content type and returns the reply. */
	public String post(HttpEntity body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", body.getContentType().getValue());
		OutputStream out = connection.getOutputStream();
		body.writeTo(out);
		out.close();
		return reply(connection);
	}

	private static String reply(HttpURLConnection connection) throws IOException {
		try {
			// For status 400 and up the error stream is read, and it can be null; otherwise the
			// body is returned either way, so a 404 page comes back as an ordinary string.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				return null;
			try {
				return convertStreamToString(in);
			} finally {
				in.close();
			}
		} finally {
			// Disconnects even when reading fails.
			connection.disconnect();
		}
	}
	/** Reads the whole stream as UTF-8 text. */
	public static String convertStreamToString(InputStream is) throws IOException {
		Reader reader = new InputStreamReader(is, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		// Reads up to 4096 chars at a time until the end of the stream; the caller closes the
		// stream.
		while ((n = reader.read(buffer)) != -1)
			sb.append(buffer, 0, n);
		return sb.toString();
	}
}
