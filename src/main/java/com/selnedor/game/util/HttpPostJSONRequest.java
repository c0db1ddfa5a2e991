package com.selnedor.game.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON string and reads the reply, blocking the calling thread.
 */
public final class HttpPostJSONRequest
{
	/**
	 * Returns the reply body, or null when the request cannot be made or the server answers with a
	 * status of 300 or above.
	 */
	public static String execute(String url, String json)
	{
		HttpURLConnection connection = null;
		try
		{
			// Encoding happens first so that the fixed length is the byte count rather than the
			// char count.
			byte[] body = json.getBytes("UTF-8");
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The body is streamed with this exact Content-Length, so the bytes written must match
			// it.
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			OutputStream out_stream = connection.getOutputStream();
			out_stream.write(body);
			out_stream.close();

			// A status of 300 or above returns null without reading the body.
			if(connection.getResponseCode() >= 300)
				return null;
			return StringUtils.toString(connection.getInputStream());
		}
		catch(IOException e)
		{
			return null;
		}
		finally
		{
			// The connection is disconnected on every path, including the null returns.
			if(connection != null)
				connection.disconnect();
		}
	}
}
