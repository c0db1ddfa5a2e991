/*
 * Copies the body of an HTTP GET response into a local file on a background thread, using an
 * AsyncHttpFileRequestParam whose in field is the URL and whose out field is the destination path.
 * The result pairs a success flag with those same parameters. onPostExecute hands the parameters
 * back to the Listener with the caller's cookie, so it knows which file finished.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AsyncHttpFileRequest extends AsyncTask<AsyncHttpFileRequestParam, Void, AsyncHttpFileRequestResult>
{
	public interface Listener
	{
		public void onRequestSucceeded(int cookie, AsyncHttpFileRequestParam result);
		public void onRequestFailed(int cookie, AsyncHttpFileRequestParam result);
	}

	private int cookie = 0;
	private Listener listener = null;

	public AsyncHttpFileRequest(int cookie, Listener listener)
	{
		super();

		this.cookie = cookie;
		this.listener = listener;
	}

	@Override
	protected AsyncHttpFileRequestResult doInBackground(AsyncHttpFileRequestParam... params)
	{
		// Without parameters, a failed result holding empty source and destination strings is
		// returned, so the listener still receives a params object.
		if(params.length < 1)
			return new AsyncHttpFileRequestResult(false, new AsyncHttpFileRequestParam("", ""));

		AsyncHttpFileRequestResult retVal = new AsyncHttpFileRequestResult(false, params[0]);
		
		try
		{
			URL url = new URL(params[0].in);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			FileOutputStream output = new FileOutputStream(params[0].out);
			byte buffer[] = new byte[1024];
			int n;
			try
			{
				// read returns -1 at end of stream, which ends the loop. The finally block closes
				// both streams and the connection even if a read or write throws, and in that case
				// succeded stays false.
				while((n = input.read(buffer)) > 0)
					output.write(buffer, 0, n);
			}
			finally
			{
				output.close();
				input.close();
				connection.disconnect();
			}
			retVal.succeded = true;
		}
		catch(SocketTimeoutException e)
		{
			retVal.succeded = false;
		}
		catch(IOException e)
		{
			retVal.succeded = false;
		}

		return retVal;
	}
	
	@Override
	protected void onPostExecute(AsyncHttpFileRequestResult result)
	{
		super.onPostExecute(result);

		if(listener == null)
			return;

		if(result != null && result.succeded) listener.onRequestSucceeded(cookie, result.request_params);
		else listener.onRequestFailed(cookie, result != null ? result.request_params : null);
	}
}
