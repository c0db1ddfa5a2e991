/*
 * Runs a JSON POST on a background thread by handing the URL (params[0]) and body (params[1]) to
 * HttpPostJSONRequest.execute. It then reports to the Listener on the UI thread with the caller's
 * cookie.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

public class AsyncHttpPostJSONRequest extends AsyncTask<String, Void, String>
{
	private final int param_URL = 0;
	private final int param_JSON_data = 1;
	
	public interface Listener
	{
		public void onRequestSucceeded(int cookie, String result);
		public void onRequestFailed(int cookie);
	}

	private int cookie = 0;
	private Listener listener = null;
	
	public AsyncHttpPostJSONRequest(int cookie, Listener listener)
	{
		super();
		
		this.cookie = cookie;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params)
	{
		// A missing, null or empty URL or body skips the request and yields null, which
		// onPostExecute reports as a failure.
		if(params.length < 2 || params[param_URL] == null || params[param_URL].isEmpty() || params[param_JSON_data] == null || params[param_JSON_data].isEmpty())
			return null;

		return HttpPostJSONRequest.execute(params[param_URL], params[param_JSON_data]);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		if(listener == null)
			return;

		if(result != null) listener.onRequestSucceeded(cookie, result);
		else listener.onRequestFailed(cookie);
	}
}
