package com.selnedor.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the game's asset folder to a storage path once per version code. The version copied to
 * each path is remembered in the preferences; every copied file is reported to the context when it
 * is an IFilesExtractionObserver.
 */
public class GameDataManager {
	private static final String TAG = GameDataManager.class.getSimpleName();
	private static final String PREFS_NAME = "game_data";
	/**
	 * Followed by the target path. Each path has its own version mark.
	 */
	private static final String KEY_VERSION = "copied_version:";

	private final String m_versionCode;
	private final AssetManager m_assets;
	private final SharedPreferences m_prefs;
	/**
	 * Stays null when the context is not an observer.
	 */
	private IFilesExtractionObserver m_observer = null;

	public GameDataManager(Context context, String versionCode, AssetManager assets) {
		m_versionCode = versionCode;
		m_assets = assets;
		m_prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(context instanceof IFilesExtractionObserver)
			m_observer = (IFilesExtractionObserver)context;
	}

	public boolean assetsAlreadyCopied(String path) {
		// A missing mark or a different version both mean a copy is needed.
		return m_versionCode.equals(m_prefs.getString(KEY_VERSION + path, null));
	}

	/**
	 * Copies the content of assetFolder (sub folders too) into path. The version is remembered
	 * only when every file was copied, so a failed copy is tried again on the next start.
	 */
	public void copyAssetsToInternalStorage(String path, String assetFolder) {
		try {
			copy(assetFolder, new File(path));
			// commit writes synchronously, so the mark is on disk before the next start checks it.
			m_prefs.edit().putString(KEY_VERSION + path, m_versionCode).commit();
		} catch(IOException e) {
			Log.e(TAG, "copying " + assetFolder + " to " + path + " failed", e);
		}
	}

	/**
	 * Existing files are overwritten. Files that are no longer among the assets stay in place.
	 */
	private void copy(String asset, File target) throws IOException {
		// A folder lists its children; a file lists nothing.
		String[] children = m_assets.list(asset);
		if(children != null && children.length > 0) {
			// The result is ignored. A folder that failed shows up as an IOException from
			// FileOutputStream.
			target.mkdirs();
			for(String child : children)
				copy(asset + "/" + child, new File(target, child));
			return;
		}
		InputStream in = m_assets.open(asset);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Reported once per file, after the file is closed. Folders are not reported.
		if(m_observer != null)
			m_observer.onFileExtracted();
	}
}
