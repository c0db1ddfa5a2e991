/*
 * Checks the activity's platform calls against Robolectric shadows: permission requests,
 * notification state and cancelling, the store install prompt, and the instant-app cookie along
 * with the instant flag passed to nativeInit. Results are read from the requests and started
 * activities the shadow activity records, from the shadow notification manager, or from EngineLog
 * for calls that reach the engine.
 */
package com.selnedor.game.shared;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {
	private static final String CAMERA = Manifest.permission.CAMERA;

	@Test
	public void permissionRequestsReachThePlatform() {
		LauncherActivity a = Launch.start().get();
		ShadowActivity sa = shadowOf(a);
		// The caller's request code is passed to the platform unchanged.
		a.requestPermission(CAMERA, 25133);
		assertEquals(25133, sa.getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[]{CAMERA}, sa.getLastRequestedPermission().requestedPermissions);

		// With no code given, an ungranted permission is requested under 13927 and the call
		// returns false.
		assertFalse(a.makeSurePermissionIsGranted(Manifest.permission.RECORD_AUDIO));
		assertEquals(13927, sa.getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.RECORD_AUDIO, sa.getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		EngineLog.clear();
		// When the platform asks for a rationale, the engine is told to explain it, with the
		// caller's code 7, and the call returns false.
		assertFalse(a.makeSurePermissionIsGranted(CAMERA, 7));
		// Advances the looper by 100 ms so the delayed post to the engine can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(EngineLog.await("engine: nativeShowPermissionRequestExplanation(\"" + CAMERA + "\", 7)"));

		sa.grantPermissions(CAMERA);
		assertTrue(a.makeSurePermissionIsGranted(CAMERA, 7));
		// Once granted, the call returns true and makes no new request, so the last recorded code
		// is still 13927 from before.
		assertEquals(13927, sa.getLastRequestedPermission().requestCode);
	}

	@Test
	public void notificationsEnabledAndCancelled() {
		LauncherActivity a = Launch.start().get();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager snm = shadowOf(nm);
		assertTrue(a.areNotificationsEnabled());
		snm.setNotificationsEnabled(false);
		assertFalse(a.areNotificationsEnabled());
		Notification n = new Notification();
		// Notifications are posted under the hash code of their tag. That is the id
		// cancelScheduledNotifications must remove, and "weekly" must survive.
		nm.notify("daily".hashCode(), n);
		nm.notify("weekly".hashCode(), n);
		a.cancelScheduledNotifications("daily");
		assertNull(snm.getNotification("daily".hashCode()));
		assertNotNull(snm.getNotification("weekly".hashCode()));
	}

	@Test
	public void installPromptOpensStorePageForResult() {
		LauncherActivity a = Launch.start().get();
		a.showInstallPrompt();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The store page is expected to open for a result under request code 9999, as a market URI
		// that starts with the package name.
		assertEquals(9999, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertTrue(started.intent.getDataString().startsWith("market://details?id=" + a.getPackageName()));
	}

	@Test
	public void instantCookieIsWrittenWithinLimitAndCleared() {
		LauncherActivity a = Launch.start().get();
		// For a normal launch, the last argument on nativeInit's line must be false; (?s) lets .*
		// cross line breaks.
		assertTrue(EngineLog.text(), EngineLog.text().matches("(?s).*engine: nativeInit\\([^\\n]*, false\\)\n.*"));
		byte[] cookie = {1, 2, 3};
		a.updateInstantCookie(cookie);
		assertArrayEquals(cookie, a.readInstantCookie());
		// A cookie one byte over the platform maximum must be refused, leaving the earlier cookie
		// in place.
		a.updateInstantCookie(new byte[a.getPackageManager().getInstantAppCookieMaxBytes() + 1]);
		assertArrayEquals(cookie, a.readInstantCookie());
		a.clearInstantCookie();
		// Clearing must leave an empty array, not null.
		assertEquals(0, a.readInstantCookie().length);
	}

	@Test
	public void nativeInitIsToldWhetherInstant() {
		// Play services keep the answer for the application, so the flag is set before the first launch.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		// Marks the application as instant through its private flags before the launch reads them.
		info.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
		Launch.start();
		assertTrue(EngineLog.text(), EngineLog.text().matches("(?s).*engine: nativeInit\\([^\\n]*, true\\)\n.*"));
	}
}
