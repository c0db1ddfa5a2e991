package com.selnedor.game.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * The body of an AsyncHttpPostRequest: form fields, at most one attachment (either may be null)
 * and the multipart boundary (null or empty for the default one).
 */
public class HttpPostRequestArgs
{
	private final ArrayList<NameValuePair> params;
	private final HttpRequestAttachmentParams attachmentParams;
	/**
	 * A null or empty boundary selects the default one.
	 */
	private final String boundary;

	public HttpPostRequestArgs(ArrayList<NameValuePair> params, HttpRequestAttachmentParams attachmentParams, String boundary)
	{
		// The list is kept as passed in, not copied, so later changes by the caller show through
		// getParams.
		this.params = params;
		this.attachmentParams = attachmentParams;
		this.boundary = boundary;
	}

	public ArrayList<NameValuePair> getParams()
	{
		return params;
	}

	public HttpRequestAttachmentParams getAttachmentParams()
	{
		return attachmentParams;
	}

	public String getBoundary()
	{
		return boundary;
	}
}
