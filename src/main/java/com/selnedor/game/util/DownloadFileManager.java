/*
 * Downloads files through the system DownloadManager into a temporary location, then moves them
 * into the activity's writable path and notifies native code for each download. enqueueDownload
 * rewrites the target from the writable path to m_replacement_path and sets aside any existing
 * file as ".old". It also records, in m_request_args_map, which thread gets the callback for the
 * returned id. The completion receiver, registered in onResume and removed in onPause, looks up
 * that id, moves the file back or restores the backup, and calls the native success or failure
 * method on the chosen thread.
 */
package com.selnedor.game.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadFileManager extends FileDownloadManagerBase
{
	private DownloadManager m_download_manager = null;

	public DownloadFileManager(GameActivityBaseCore activity)
	{
		super(activity);
		m_download_manager = (DownloadManager)m_activity.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public long enqueueDownload(String url, String local_path, ExecThreadType cbThreadType)
	{
		// An empty URL or path, or no replacement path, returns 0 instead of a download id. So
		// does a replacement path equal to the writable path, ignoring case.
		if(!url.isEmpty() && !local_path.isEmpty() && m_replacement_path != null && !m_replacement_path.isEmpty())
		{
			if(m_activity.getWritablePath().equalsIgnoreCase(m_replacement_path))
			{
				return 0;
			}
			
			// For example, with writable path "/w" and replacement "/r", the local path
			// "/w/img/a.png" becomes "/r/img/a.png".
			String updated_local = local_path.replace(m_activity.getWritablePath(), m_replacement_path);
			File out_file = new File(updated_local);

			final String parent_path = out_file.getParent();
			if(parent_path != null)
			{
				File out_dir = new File(parent_path);
				out_dir.mkdirs();
			}

			Uri destination = Uri.parse(out_file.getAbsoluteFile().toURI().toASCIIString());
			Uri source = Uri.parse(url);

			// An existing file at the target is renamed to ".old", so the receiver can delete it
			// after success or move it back after failure.
			if(out_file.exists())
				FileUtil.move(updated_local, updated_local + ".old");

			Request request = new Request(source);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setDestinationUri(destination);
			request.setVisibleInDownloadsUi(false);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

			long nID = m_download_manager.enqueue(request);
			// The id is mapped to the requested callback thread, and the receiver removes that
			// entry when the download finishes.
			m_request_args_map.put(nID, cbThreadType);
			return nID;
		}
		return 0;
	}

	private BroadcastReceiver m_download_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			{
				final long nID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				Query query = new Query();
				query.setFilterById(nID);
				Cursor c = m_download_manager.query(query);
				if (c.moveToFirst())
				{
					ExecThreadType cbType = ExecThreadType.ETT_DEFAULT;
					// An id missing from the map gets ETT_DEFAULT, which calls back directly on
					// the receiver's thread.
					if (m_request_args_map.containsKey(nID))
					{
						cbType = m_request_args_map.remove(nID);
					}
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					final String uri_remote_file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
					// Statuses other than successful or failed send no callback, though the id has
					// already been removed from the map.
					int status = c.getInt(columnIndex);
					File fin = null;
					if (DownloadManager.STATUS_SUCCESSFUL == status)
					{
						try
						{
							fin = new File(Uri.parse(uriString).getPath());
						}
						catch(Exception e)
						{
						}
						if(fin != null)
						{
							try
							{
								File backup_file = new File(fin.getAbsolutePath() + ".old");
								if(backup_file.exists())
									backup_file.delete();
							}
							catch(Exception e)
							{
							}

							// Swapping the replacement path back for the writable path reverses
							// the rewrite done in enqueueDownload, so "/r/img/a.png" moves to
							// "/w/img/a.png".
							String local_fname = fin.getAbsolutePath().replace(m_replacement_path, m_activity.getWritablePath());

							FileUtil.move(fin.getAbsolutePath(), local_fname);
							
							// ETT_GL_THREAD posts the callback to the GL surface and ETT_UI_THREAD
							// to the UI thread. The final strings are captured for those deferred
							// calls.
							switch (cbType)
							{
								case ETT_GL_THREAD:
								{
									m_activity.runOnGlSurface(new Runnable()
									{
										@Override
										public void run()
										{
											DownloadFileManager.this.nativeOnOneDownloadSucceeded(nID, uri_remote_file, local_fname);
										}
									});
								}
									break;
								case ETT_UI_THREAD:
								{
									m_activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											DownloadFileManager.this.nativeOnOneDownloadSucceeded(nID, uri_remote_file, local_fname);
										}
									});
								}
									break;
								default:
								{
									nativeOnOneDownloadSucceeded(nID, uri_remote_file, local_fname);
									break;
								}
							}
						}
					}
					else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex))
					{
						try
						{
							fin = new File(Uri.parse(uriString).getPath());
						}
						catch(Exception e)
						{
						}


						// With no local location reported, the failure is still sent, with an empty
						// path and no backup to put back.
						final String local_file_path = (fin != null) ? fin.getAbsolutePath() : "";

						if(fin != null)
						{
							try
							{
								// Moving the ".old" backup over fin puts back the file that
								// existed before the download.
								File backup_file = new File(local_file_path + ".old");
								if(backup_file.exists())
									FileUtil.move(backup_file, fin);
							}
							catch(Exception e)
							{
							}
						}

						switch (cbType)
						{
							case ETT_GL_THREAD:
							{
								m_activity.runOnGlSurface(new Runnable()
								{
									@Override
									public void run()
									{
										DownloadFileManager.this.nativeOnOneDownloadFailed(nID, uri_remote_file, local_file_path);
									}
								});
							}
								break;
							case ETT_UI_THREAD:
							{
								m_activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										DownloadFileManager.this.nativeOnOneDownloadFailed(nID, uri_remote_file, local_file_path);
									}
								});
							}
								break;
							default:
							{
								nativeOnOneDownloadFailed(nID, uri_remote_file, local_file_path);
								break;
							}
						}
					}
				}
				// The cursor is closed whether or not a row was found for the id.
				c.close();
			}
		}
	};

	/**
	 * This must follow a matching onResume, because unregisterReceiver throws if the receiver is
	 * not registered.
	 */
	@Override
	public void onPause()
	{
		// unregisterReceiver
		m_activity.unregisterReceiver(m_download_receiver);
	}

	@Override
	public void onResume()
	{
		// registerReceiver
		m_activity.registerReceiver(m_download_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
}
