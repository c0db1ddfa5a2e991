/*
 * Sends a multipart/form-data POST on a background thread. doInBackground writes the form fields
 * and optional file attachment from HttpPostRequestArgs into an in-memory buffer, posts that
 * buffer with its exact length, and returns the response body as a string. onPostExecute passes a
 * non-null body to the Listener as success and null as failure, with the caller's cookie. The args
 * are fixed at construction, and the URL is the first execute argument.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AsyncHttpPostRequest extends AsyncTask<String, Void, String>
{
	private final int param_URL = 0;
	private final String CRLF = "\r\n";
	
	public interface Listener
	{
		public void onRequestSucceeded(int cookie, String result);
		public void onRequestFailed(int cookie);
	}

	private int cookie = 0;
	private Listener listener = null;
	private HttpPostRequestArgs requestArgs = null;

	public AsyncHttpPostRequest(int cookie, Listener listener, HttpPostRequestArgs args)
	{
		super();
		
		this.cookie = cookie;
		this.requestArgs = args;
		this.listener = listener;
	}
	
	/**
	 * True when there is at least one form field or an attachment object, whether or not the
	 * attachment's file exists. With neither, doInBackground sends nothing and returns null.
	 */
	private boolean hasDataToPost()
	{
		if(requestArgs != null)
		{
			ArrayList<NameValuePair> nvps = requestArgs.getParams();
			HttpRequestAttachmentParams attachment = requestArgs.getAttachmentParams();
			if((nvps != null && (!nvps.isEmpty())) || (attachment != null))
				return true;
		}
		return false;
	}

	@Override
	protected String doInBackground(String... params)
	{
		if(params.length < 1 || params[param_URL] == null || params[param_URL].isEmpty())
			return null;
		
		if(!hasDataToPost())
			return null;

		// StringUtils.DefValue chooses between the configured boundary and "shs-boundary". The
		// same string separates every part and closes the body.
		String boundary = StringUtils.DefValue(requestArgs.getBoundary(),"shs-boundary");
		String contentType = "multipart/form-data; boundary=" + boundary;
		HttpURLConnection connection = null;

	    try
	    {
			ByteArrayOutputStream data= new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(data,"UTF-8"),true);
			
			if(requestArgs.getParams() != null)
			{
				for(NameValuePair nvp : requestArgs.getParams())
				{
					// Each field becomes CRLF, "--boundary", CRLF, a Content-Disposition line
					// naming the field, a blank line, then the value. For example, field a=1 with
					// boundary b gives "\r\n--b\r\nContent-Disposition: form-data;
					// name=\"a\";\r\n\r\n1".
					writer
						.append(CRLF)
						.append("--" + boundary).append(CRLF)
						.append("Content-Disposition: form-data; name=\"").append(nvp.getName()).append("\";").append(CRLF)
						.append(CRLF).append(nvp.getValue()).flush();
				}
			}
			
			HttpRequestAttachmentParams attachment = requestArgs.getAttachmentParams();
			if(attachment != null)
			{
				File inputFile = new File(attachment.getFilePath());
				// An attachment whose file does not exist is left out without error, so the body
				// then holds only the text fields and the closing boundary.
				if(inputFile.exists())
				{
					String name = StringUtils.DefValue(attachment.getName(),"bin_file");
					String fileName = StringUtils.DefValue(attachment.getFileName(),"file.bin");
					// The writer is flushed before the file bytes go into data through the
					// channel, so the part header sits ahead of the file contents in the buffer.
					writer.append(CRLF).append("--" + boundary)
						.append(CRLF)
						.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
						.append(fileName).append("\";").append(CRLF)
						.append(CRLF).flush();


					FileInputStream inputStream = new FileInputStream(inputFile);
					FileChannel inChannel = inputStream.getChannel();
					
					WritableByteChannel outChannel = Channels.newChannel(data);
					inChannel.transferTo(0, inChannel.size(), outChannel);
					
					inputStream.close();
					
					data.flush();
					writer.append(CRLF).flush();
				}
			}
			
			writer.append(CRLF)
				.append("--").append(boundary).append("--")
				.append(CRLF).flush();
			
			// The whole body is built first because setFixedLengthStreamingMode needs its exact
			// byte count before anything is sent.
			data.close();
			byte[] data_bytes = data.toByteArray();
			
			connection = (HttpURLConnection)new URL(params[param_URL]).openConnection();
			connection.setDoInput(true); 
		    connection.setDoOutput(true); 
		    connection.setUseCaches(false); 
		    connection.setInstanceFollowRedirects(false); 
		    connection.setFixedLengthStreamingMode(data_bytes.length);
		    connection.setRequestMethod("POST"); 
			connection.setRequestProperty("Content-Type", contentType);
			
			OutputStream out_stream = connection.getOutputStream();
		    out_stream.write(data_bytes);
		    out_stream.close();
		    
			// For a status of 400 or above the error stream is read instead, so an error response
			// body is still returned and reported as success.
			InputStream in_stream = connection.getResponseCode() >= 400 ?
			connection.getErrorStream() : connection.getInputStream();
			return StringUtils.toString(in_stream);
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
			if(connection != null)
				connection.disconnect();
	    }
	    return null;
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
