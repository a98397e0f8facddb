package com.welnerio.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Calls one backend URL: a GET sends the params as its query, a POST as a form. execute returns
 * the reply body.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private final String url;
	private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public RestClient(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public String execute(RequestMethod method) throws IOException {
		HttpUriRequest request;
		if (method == RequestMethod.GET) {
			String query = URLEncodedUtils.format(params, "UTF-8");
			request = new HttpGet(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		HttpResponse response = new DefaultHttpClient().execute(request);
		HttpEntity entity = response.getEntity();
		if (entity == null)
			return null;
		InputStream in = entity.getContent();
		try {
			return convertStreamToString(in);
		} finally {
			in.close();
		}
	}

	/** Reads the whole stream as UTF-8 text. */
	public static String convertStreamToString(InputStream is) throws IOException {
		Reader reader = new InputStreamReader(is, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		while ((n = reader.read(buffer)) != -1)
			sb.append(buffer, 0, n);
		return sb.toString();
	}
}
