/*
 * Checks file downloads against the local HTTP server from LocalServerTestBase, which answers
 * paths found in replies and returns 500 for any other path. Two routes are covered. The
 * activity's enqueueDownload keeps the existing file as "<path>.old" while fetching and then drops
 * or restores it. DownloadFileManager hands the fetch to the system DownloadManager and moves the
 * result into the writable path. Outcomes are checked through the files on disk and the
 * nativeOnOneDownload lines in EngineLog.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest extends LocalServerTestBase {
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void downloadReplacesTheFileAndCallsBackOnTheGlThread() throws Exception {
		LauncherActivity activity = Launch.start().get();
		replies.put("/file", "new".getBytes());
		File file = new File(activity.getWritablePath(), "dl/a.bin");
		File old = new File(file.getPath() + ".old");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "old".getBytes());
		CountDownLatch gate = new CountDownLatch(1);
		// Blocks the GL thread on a latch so the success callback queued there cannot run yet.
		// This lets the test see the file replaced before the engine hears of it.
		activity.runOnGlSurface(() -> { try { gate.await(); } catch (InterruptedException e) { } });

		long id = 0;
		try {
			id = activity.enqueueDownload(base + "/file", file.getPath(), 1);
			// The .old copy disappears only once the new file is in place.
			waitFor(() -> !old.exists());
			assertEquals("new", read(file));
			assertFalse(EngineLog.text().contains("nativeOnOneDownloadSucceeded"));
		} finally {
			// Released in finally so a failed assert cannot leave the GL thread blocked.
			gate.countDown();
		}
		// Once the latch is released, the callback reports the id, the URL and the target path.
		assertTrue(EngineLog.await("nativeOnOneDownloadSucceeded(" + id + ", \"" + base + "/file\", \"" + file.getPath() + "\")"));
	}

	@Test
	public void failedDownloadRestoresTheOldFile() throws Exception {
		LauncherActivity activity = Launch.start().get();
		File file = new File(activity.getWritablePath(), "b.bin");
		Files.write(file.toPath(), "old".getBytes());

		long id = activity.enqueueDownload(base + "/missing", file.getPath(), 2);
		// Straight after enqueueing, the old contents have already been moved aside to ".old".
		assertTrue(new File(file.getPath() + ".old").exists());
		assertTrue(EngineLog.await("nativeOnOneDownloadFailed(" + id + ", \"" + base + "/missing\", \"" + file.getPath() + "\")"));
		// "/missing" is answered with 500, so the old contents are put back and ".old" is removed.
		assertEquals("old", read(file));
		assertFalse(new File(file.getPath() + ".old").exists());
	}

	@Test
	public void systemDownloadIsMovedIntoTheWritablePath() throws Exception {
		LauncherActivity activity = Launch.start().get();
		// The system route needs write permission and mounted external storage.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadFileManager manager = new DownloadFileManager(activity);
		manager.onResume();
		String url = base + "/file";
		File file = new File(activity.getWritablePath(), "dl/c.bin");

		long id = manager.enqueueDownload(url, file.getPath(), FileDownloadManagerBase.ExecThreadType.ETT_UI_THREAD);
		DownloadManager system = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(system).getRequest(id));
		File written = new File(request.getDestination().getPath());
		// The system download lands outside the writable path, so the manager has to move it.
		assertFalse(written.getPath().startsWith(activity.getWritablePath()));
		// Robolectric's DownloadManager fetches nothing, so the test writes the payload, marks the
		// request successful and broadcasts completion itself.
		Files.write(written.toPath(), "payload".getBytes());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

		assertTrue(EngineLog.await("nativeOnOneDownloadSucceeded(" + id + ", \"" + url + "\", \"" + file.getPath() + "\")"));
		assertEquals("payload", read(file));
		// After the move, the file at the system destination is gone.
		assertFalse(written.exists());

		// A failure whose location names no file still reaches the engine, with no path.
		long failed = manager.enqueueDownload(url, file.getPath(), FileDownloadManagerBase.ExecThreadType.ETT_UI_THREAD);
		// "file:" has no path, which gives the empty third argument expected in the failure line.
		shadowOf(system).getRequest(failed).setDestinationUri(Uri.parse("file:"));
		shadowOf(shadowOf(system).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
		assertTrue(EngineLog.await("nativeOnOneDownloadFailed(" + failed + ", \"" + url + "\", \"\")"));
		manager.onPause();
	}
}
