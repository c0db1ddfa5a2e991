package com.selnedor.game.util;

/**
 * The one file that an AsyncHttpPostRequest attaches: where it is read from, the form field name
 * and the file name the server sees.
 */
public class HttpRequestAttachmentParams
{
	/**
	 * This is the local path the file is read from. fileName is what the server is told and does
	 * not have to match it.
	 */
	private final String filePath;
	private final String name;
	private final String fileName;

	public HttpRequestAttachmentParams(String filePath, String name, String fileName)
	{
		this.filePath = filePath;
		this.name = name;
		this.fileName = fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public String getName()
	{
		return name;
	}

	public String getFileName()
	{
		return fileName;
	}
}
