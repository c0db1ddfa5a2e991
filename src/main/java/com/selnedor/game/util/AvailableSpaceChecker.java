/*
 * Reports free space on the data directory or external storage directory through StatFs, in bytes
 * or converted to KB, MB or GB. The unit helpers divide by powers of 1024 in long arithmetic, so
 * any fraction is dropped before the value becomes a double.
 */
package com.selnedor.game.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class  AvailableSpaceChecker
{
	public enum StorageType
	{
		Internal,
		External
	};

	// Check if external sd card available
	public static boolean isExternalStorageAvailable()
	{
	    // Checks for availability of external storage
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Internal resolves to the data directory and External to the external storage directory.
	 */
	private static final String getStoragePath(StorageType type)
	{
		if(type.equals(StorageType.External))
		{
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}else
			return Environment.getDataDirectory().getAbsolutePath();

	}

	/**
	 * Check available space using type as StorageType.Internal or
	 * StorageType.External.
	 */
	public static double getAvailableSpaceInMB(final StorageType type)
	{
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		long availableSpace = getAvailableSpaceInBytes(type);
		// The division happens on longs first: 1,572,864 bytes / 1,048,576 gives 1, returned as
		// 1.0 rather than 1.5.
		return (double) (availableSpace / (SIZE_MB));
	}

	public static double getAvailableSpaceInKB(final StorageType type)
	{
		final long SIZE_KB = 1024L;
		long availableSpace = getAvailableSpaceInBytes(type);
		return (double) (availableSpace / (SIZE_KB));
	}

	public static double getAvailableSpaceInGB(final StorageType type)
	{
		final long SIZE_KB = 1024L;
		final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;
		long availableSpace = getAvailableSpaceInBytes(type);
		return (double) (availableSpace / (SIZE_GB));
		
	}

	public static double Bytes2GB(long size)
	{
		final long SIZE_KB = 1024L;
		final long SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;
		return size / (SIZE_GB);
	}

	public static double Bytes2MB(long size)
	{
		final long SIZE_KB = 1024L;
		final long SIZE_MB = SIZE_KB * SIZE_KB;
		return (double) (size / (SIZE_MB));
	}

	public static double Bytes2KB(long size)
	{
		final long SIZE_KB = 1024L;
		return (double) (size / (SIZE_KB));
	}

	public static long getAvailableSpaceInBytes(final StorageType type)
	{
		final StatFs stat = new StatFs(getStoragePath(type));
		// Before API 18, the available block count is widened to long before it is multiplied by
		// the block size, so the product cannot overflow int. Newer APIs report bytes directly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			return (long)stat.getAvailableBlocks() * stat.getBlockSize();
		else
			return stat.getAvailableBytes();
	}
}
