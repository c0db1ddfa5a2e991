/*
 * Performs an HTTP GET with Apache's DefaultHttpClient on a background thread and returns the
 * response body as one string. onPostExecute hands that string to the Listener with the caller's
 * cookie. A null result, from a missing URL or any exception, is reported as a failure.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest extends AsyncTask<String, Void, String>
{
	public interface Listener
	{
		public void onRequestSucceeded(int cookie, String result);
		public void onRequestFailed(int cookie);
	}

	private int cookie = 0;
	private Listener listener = null;
	
	public AsyncHttpRequest(int cookie, Listener listener)
	{
		super();
		
		this.cookie = cookie;
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		if(params.length == 0)
			return null;

		StringBuffer buffer = new StringBuffer(1024);

		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(params[0]);
		try
		{
			HttpResponse responseGet = client.execute(httpget);  
			HttpEntity resEntityGet = responseGet.getEntity();  
			InputStream in = resEntityGet.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine strips line terminators, so lines are joined with no separators: a body
			// "a\nb" becomes "ab". The status code is not checked, so any response body counts as
			// a result.
			while((line = reader.readLine()) != null)
				buffer.append(line);
			reader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Shutting down the connection manager releases the client's connections on every
			// path, including the exception return.
			client.getConnectionManager().shutdown();
		}
		return buffer.toString();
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
