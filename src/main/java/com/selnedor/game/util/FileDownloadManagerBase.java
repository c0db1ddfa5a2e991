package com.selnedor.game.util;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the download managers share: the owner activity, the callback thread chosen for each
 * download id, and the native callbacks that report each finished download.
 */
public abstract class FileDownloadManagerBase
{
	/** Where a callback runs: the thread that finished the download, the GL thread or the UI thread. */
	public enum ExecThreadType
	{
		ETT_DEFAULT,
		ETT_GL_THREAD,
		ETT_UI_THREAD
	}

	/**
	 * Owner activity, used for its storage path.
	 */
	protected final GameActivityBaseCore m_activity;
	// Downloads are queued from the GL thread and finish on the UI thread.
	protected final Map<Long, ExecThreadType> m_request_args_map = new ConcurrentHashMap<Long, ExecThreadType>();
	/** The directory the system download manager may write to (external storage); null without one. */
	protected final String m_replacement_path;

	public FileDownloadManagerBase(GameActivityBaseCore activity)
	{
		m_activity = activity;
		// Read once here; a storage change after construction is not seen.
		m_replacement_path = activity.getGameExternalStorageDataPath();
	}

	/** Returns the download id, or 0 when nothing was queued. */
	public abstract long enqueueDownload(String url, String local_path, ExecThreadType thread_type);

	public abstract void onPause();

	public abstract void onResume();

	/**
	 * These two report a finished download on the thread chosen for its id.
	 */
	protected native void nativeOnOneDownloadSucceeded(long id, String url, String local_path);

	protected native void nativeOnOneDownloadFailed(long id, String url, String local_path);
}
