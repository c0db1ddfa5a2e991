package com.selnedor.game.util;

/**
 * What an AsyncHttpFileRequest hands to onPostExecute: whether the file was written, and for which
 * request.
 */
public class AsyncHttpFileRequestResult
{
	public boolean succeded;
	/**
	 * The request as given, so the caller can tell its URL and path.
	 */
	public AsyncHttpFileRequestParam request_params;

	public AsyncHttpFileRequestResult(boolean succeded, AsyncHttpFileRequestParam request_params)
	{
		this.succeded = succeded;
		this.request_params = request_params;
	}
}
