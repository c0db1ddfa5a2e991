/*
 * Downloads an image over HTTP on an AsyncTask background thread and decodes it into a Bitmap. It
 * then reports the outcome to a Listener on the UI thread, along with the caller's cookie, so the
 * caller can tell concurrent requests apart. Only the first URL argument is used.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpBitmapRequest extends AsyncTask<String, Void, Bitmap>
{
	public interface Listener
	{
		public void onRequestSucceeded(int cookie, Bitmap result);
		public void onRequestFailed(int cookie);
	}

	private int cookie = 0;
	private Listener listener = null;
	
	public AsyncHttpBitmapRequest(int cookie, Listener listener)
	{
		super();
		
		this.cookie = cookie;
		this.listener = listener;
	}
	
	@Override
	protected Bitmap doInBackground(String... params)
	{
		if(params.length == 0)
			return null;
		
		Bitmap retVal = null;
		try
		{
			URL url = new URL(params[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode. That null reaches onPostExecute
			// as a failure, like the null left after a caught IOException or OutOfMemoryError or a
			// missing URL.
			retVal = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		}
		catch (IOException e)
		{
		}
		catch(java.lang.OutOfMemoryError e)
		{
		}
		
		return retVal;
	}
	
	@Override
	protected void onPostExecute(Bitmap result)
	{
		super.onPostExecute(result);

		if(listener == null)
			return;

		if(result != null) listener.onRequestSucceeded(cookie, result);
		else listener.onRequestFailed(cookie);
	}
}
