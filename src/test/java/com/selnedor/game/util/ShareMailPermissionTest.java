/*
 * Checks sharing, e-mailing and permission handling on the launched activity. The share and mail
 * helpers are taken from the activity's private fields by reflection. Files are expected as
 * content URIs under the authority in PROVIDER. Outgoing intents and permission requests are read
 * back from the shadow activity. Engine callbacks arrive through a delayed post, so every engine
 * line is awaited through awaitDelayed.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;
import com.selnedor.game.shared.GameActivityBaseCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareMailPermissionTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private static final String PROVIDER = "content://com.selnedor.game.provider/files/";
	/**
	 * A result array with a single granted permission.
	 */
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

	/** FileProvider keeps each authority's roots in a static cache; each test has a new data dir. */
	@Before
	public void forgetFileProviderRoots() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	private static Object field(GameActivityBaseCore activity, String name) throws Exception {
		// getDeclaredField searches only GameActivityBaseCore itself, so a field declared in a
		// subclass or superclass throws NoSuchFieldException.
		Field f = GameActivityBaseCore.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	private static String[] twoImages(Activity activity) throws Exception {
		// Two small files go in the app's files dir so the provider can map both to URIs.
		String[] paths = {new File(activity.getFilesDir(), "one.png").getPath(), new File(activity.getFilesDir(), "two.png").getPath()};
		for (String path : paths)
			Files.write(new File(path).toPath(), new byte[] {1, 2});
		return paths;
	}

	/** Runs what Core queues on the GL thread through its 100 ms delay, then waits for the line. */
	private static boolean awaitDelayed(String line) {
		// Idling 150 ms leaves a margin beyond the 100 ms delay before waiting on the log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		return EngineLog.await(line);
	}

	@Test
	public void shareSendsBothImagesAndRetriesAfterThePermission() throws Exception {
		LauncherActivity activity = Launch.start().get();
		ShareSupport share = (ShareSupport) field(activity, "m_share_support");
		// Sharing two images is expected to start ACTION_SEND_MULTIPLE for a result, carrying both
		// provider URIs in EXTRA_STREAM.
		share.share(new String[] {"a@example.com"}, "subject", "text", twoImages(activity));

		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.intent.getAction());
		List<Uri> uris = sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse(PROVIDER + "one.png"), Uri.parse(PROVIDER + "two.png")), uris);
		// Delivering RESULT_OK for the share must reach the engine as nativeOnShareExecuted(true).
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
		assertTrue(awaitDelayed("nativeOnShareExecuted(true)"));

		// A storage grant under code 25132 must start the share again with the same URIs.
		activity.onRequestPermissionsResult(25132, new String[] {STORAGE}, GRANTED);
		assertEquals(uris, shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void emailerAsksForStorageAndResendsWhenGranted() throws Exception {
		LauncherActivity activity = Launch.start().get();
		Emailer mailer = (Emailer) field(activity, "m_emailer");
		mailer.send("a@example.com", "subject", "body", twoImages(activity));
		// Without storage permission, send requests it under code 25133, and the request is also
		// recorded as a started ACTION_REQUEST_PERMISSIONS activity.
		assertEquals(25133, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		// Granted in the shadow first, so the resend finds the permission held.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(25133, new String[] {STORAGE}, GRANTED);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The mail intent is wrapped in a chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Subject and body go into the mailto query; both files go into EXTRA_STREAM.
		assertEquals("mailto:a@example.com?subject=subject&body=body", mail.getDataString());
		List<Uri> both = Arrays.asList(Uri.parse(PROVIDER + "one.png"), Uri.parse(PROVIDER + "two.png"));
		assertEquals(both, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		ClipData granted = chooser.getClipData(); // what the chooser grants the mail app
		// The chooser's clip data must list both URIs in the same order as EXTRA_STREAM.
		assertEquals(2, granted.getItemCount());
		assertEquals(both, Arrays.asList(granted.getItemAt(0).getUri(), granted.getItemAt(1).getUri()));
		// The grant is also passed on to the engine, with the same code and true.
		assertTrue(awaitDelayed("nativeOnRequestPermissionsResult(25133, \"" + STORAGE + "\", true)"));
	}

	@Test
	public void permissionIsCheckedExplainedOrRequested() throws Exception {
		LauncherActivity activity = Launch.start().get();
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		// When a rationale is due, the call returns false and the engine is asked to explain, with
		// the caller's code 7.
		assertFalse(activity.makeSurePermissionIsGranted(STORAGE, 7));
		assertTrue(awaitDelayed("nativeShowPermissionRequestExplanation(\"" + STORAGE + "\", 7)"));

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		assertFalse(activity.makeSurePermissionIsGranted(STORAGE));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// With no rationale, a request is made; denying it must reach the engine with that
		// request's own code and false.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(awaitDelayed("nativeOnRequestPermissionsResult(" + request.requestCode + ", \"" + STORAGE + "\", false)"));

		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		// Once the permission is held, the check returns true.
		assertTrue(activity.makeSurePermissionIsGranted(STORAGE));
	}
}
