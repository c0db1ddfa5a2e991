package com.selnedor.game.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves files, replacing the target. Where a rename cannot cross file systems (external storage to
 * internal) the file is copied and the source deleted.
 */
public final class FileUtil
{
	public static boolean move(String from, String to)
	{
		return move(new File(from), new File(to));
	}

	public static boolean move(File from, File to)
	{
		// getAbsoluteFile gives even a bare file name a parent. A failed mkdirs is not checked and
		// shows up later as a failed rename or copy.
		File dir = to.getAbsoluteFile().getParentFile();
		if(dir != null)
			dir.mkdirs();
		if(from.renameTo(to))
			return true;

		try(InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to))
		{
			byte[] buffer = new byte[8192];
			int n;
			while((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
		catch(IOException e)
		{
			return false;
		}
		// The copy is complete, but the move only counts once the source is deleted. If the delete
		// fails, this returns false and both files remain.
		return from.delete();
	}
}
