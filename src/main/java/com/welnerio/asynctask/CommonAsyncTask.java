/*
 * Performs one RestClient request on the AsyncTask background thread and hands its body to a
 * listener on the UI thread, tagged with the request id given at construction. doInBackground
 * expects three arguments in fixed positions: the URL string, a parameter map or null, and a
 * method name. Any method string other than GET, in any case, is sent as POST.
 */
package com.welnerio.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.welnerio.http.RestClient;
import com.welnerio.utils.CommonUtils;

import java.util.Map;

/**
 * Runs one backend call off the UI thread: execute(url, params, "GET" or "POST"), params being a
 * Map of names to values or null. The listener, when there is one, gets the reply body on the UI
 * thread together with the request id, or null when the call failed.
 */
public class CommonAsyncTask extends AsyncTask<Object, Void, String> {

	public interface onAsynctaskCompletedListener<T> {
		void onTaskCompleted(T result, int Request_id);
	}

	private final onAsynctaskCompletedListener<String> mListener;
	private final String mKey;
	private final int mRequestId;

	/**
	 * context is not kept; mKey appears only in the failure log.
	 */
	public CommonAsyncTask(Context context, onAsynctaskCompletedListener<String> listener, String key, int requestId) {
		mListener = listener;
		mKey = key;
		mRequestId = requestId;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... args) {
		RestClient client = new RestClient((String) args[0]);
		Map<String, String> params = (Map<String, String>) args[1];
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet())
				client.addParam(param.getKey(), param.getValue());
		}
		try {
			return client.execute("GET".equalsIgnoreCase((String) args[2]) ? RestClient.RequestMethod.GET
					: RestClient.RequestMethod.POST);
		} catch (Exception e) {
			CommonUtils.showLog("request " + mRequestId + " (" + mKey + ") to " + args[0] + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mListener != null)
			mListener.onTaskCompleted(result, mRequestId);
	}
}
