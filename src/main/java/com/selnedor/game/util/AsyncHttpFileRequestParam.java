package com.selnedor.game.util;

/**
 * One file request: the URL to read (in) and the local path to write (out).
 */
public class AsyncHttpFileRequestParam
{
	/**
	 * Public and mutable. The result refers to this same object.
	 */
	public String in;
	public String out;

	public AsyncHttpFileRequestParam(String in, String out)
	{
		this.in = in;
		this.out = out;
	}
}
