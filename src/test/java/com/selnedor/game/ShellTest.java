/*
 * Exercises the launcher as a whole under Robolectric: startup and its first frames, the one-time
 * copy of game data, the low-space dialog, input and lifecycle forwarding, web views, push
 * messages, the crash handler and the device services the activity offers. Each test launches
 * through Launch, so EngineLog holds only that launch's lines. Engine answers are set with ENGINE_
 * properties, which clearAnswers removes after each test. Many checks use EngineLog.await because
 * a call can be printed after the method that triggers it has returned.
 */
package com.selnedor.game;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	@After
	public void clearAnswers() {
		System.clearProperty("ENGINE_nativeGetAssetsFileNumber");
		System.clearProperty("ENGINE_nativeMenuBack");
		System.clearProperty("ENGINE_nativeGetAssetsUnpackedSize");
	}

	/**
	 * These are the default shared preferences, where the push token is kept under
	 * fcm_registration_token.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns children of the content view by index. Index 0 is the GL view, 1 is a layout whose
	 * second child is the progress bar, 2 is the paper web view and 3 is the other web view.
	 */
	private static View child(LauncherActivity a, int i) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(i);
	}

	/**
	 * Runs twenty rounds of idling with a 10 ms sleep each, about 200 ms in all, so work posted
	 * from other threads can reach the main looper.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Marks the active network as validated. isInternetAvailable and the routing of web links both
	 * depend on this.
	 */
	private static void online(LauncherActivity a) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}

	/**
	 * Takes the next activity intent the app started, or null when none is left.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startInitsEngineThenHidesSplashAfterThreeFrames() throws Exception {
		// A token stored before start reaches the engine after init, as the nativeOnTokenRefresh
		// check below shows.
		prefs().edit().putString("fcm_registration_token", "stored").commit();
		LauncherActivity a = Launch.startAndDraw().get();
		String log = EngineLog.text();
		String data = a.getFilesDir().getPath();
		// In this setup the game data path equals the files dir and the external path prints as
		// null.
		assertTrue(log, log.contains("engine: nativeInit(<AssetManager>, \"" + data + "\", \"" + data + "\", null, "));
		// Only draws after nativeInitGL are counted. split with limit -1 keeps trailing empty
		// pieces, so pieces minus one is the number of nativeDrawFrame lines, and it must be
		// exactly three.
		String frames = log.substring(log.indexOf("engine: nativeInitGL("));
		assertEquals(3, frames.split("engine: nativeDrawFrame\\(\\)", -1).length - 1);
		assertTrue(a.isReady());
		assertFalse(a.isSplashScreenVisible());
		assertTrue(EngineLog.await("engine: nativeOnTokenRefresh(true, \"stored\")"));
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(child(a, 0), "mRenderer");
		// A later surface change with new sizes is forwarded as nativeOnSizeChanged.
		renderer.onSurfaceChanged(null, 200, 300);
		assertTrue(EngineLog.await("engine: nativeOnSizeChanged(200, 300)"));
	}

	@Test
	public void gameDataIsCopiedOncePerVersion() throws Exception {
		// The engine reports one asset file, so the copy runs and fills the progress bar to 100.
		System.setProperty("ENGINE_nativeGetAssetsFileNumber", "1");
		LauncherActivity a = Launch.startAndDraw().get();
		File copied = new File(a.getGameDataPath(), "data.txt");
		assertTrue(copied.isFile());
		assertEquals(100, ((ProgressBar) ((ViewGroup) child(a, 1)).getChildAt(1)).getProgress());

		// The second launch must not copy again for the same version, so the deleted file stays
		// gone.
		assertTrue(copied.delete());
		assertTrue(Launch.startAndDraw().get().isReady());
		assertFalse(copied.exists());
	}

	@Test
	public void notEnoughSpaceShowsDialogWhoseButtonQuits() throws Exception {
		System.setProperty("ENGINE_nativeGetAssetsFileNumber", "1");
		System.setProperty("ENGINE_nativeGetAssetsUnpackedSize", "2000000000"); // more than the room
		// Launch.start draws no frames. The dialog appears after the space check, so the loop
		// idles up to 100 rounds of about 200 ms each.
		LauncherActivity a = Launch.start().get();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++)
			idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("NOT ENOUGH SPACE", shadowOf(dialog).getTitle().toString());
		// The positive button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void inputAndLifecycleReachEngine() throws Exception {
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp"); // short side 1080: 720/1080 scale
		ActivityController<LauncherActivity> c = Launch.startAndDraw();
		LauncherActivity a = c.get();
		// At a scale of 720/1080 = 2/3, the touch at (300, 600) becomes (200, 400); the first
		// argument 0 is ACTION_DOWN.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 600f, 0));
		assertTrue(EngineLog.await("engine: nativeSendEvent(0, 0, 200, 400)"));
		// A move at (30, 60) scales to (20, 40) and is sent with action 2, ACTION_MOVE. The values
		// must be the ones present at dispatch.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30f, 60f, 0);
		a.onTouchEvent(move);
		move.setLocation(0f, 0f); // the system reuses the event after dispatch
		assertTrue(EngineLog.await("engine: nativeSendEvent(2, 0, 20, 40)"));

		// An answer of 1 means the engine handled back, so the activity stays open.
		System.setProperty("ENGINE_nativeMenuBack", "1");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(EngineLog.await("engine: nativeMenuBack()"));
		assertFalse(a.isFinishing());
		// The menu key is forwarded as nativeContextMenu.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(EngineLog.await("engine: nativeContextMenu()"));
		a.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {1, 2, 3}).build());
		assertTrue(EngineLog.await("engine: nativeAccelerated(1, 2, 3)"));
		// Only the call name is checked here, not the computed orientation values.
		a.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] {0, 30, -40}).build());
		assertTrue(EngineLog.await("engine: nativeOrientationChanged("));

		// Pausing and then stopping reach the engine as nativePause(true) and nativeStop.
		// Restarting and resuming bring nativeResume.
		c.pause().stop();
		assertTrue(EngineLog.await("engine: nativePause(true)"));
		assertTrue(EngineLog.await("engine: nativeStop()"));
		c.restart().resume();
		assertTrue(EngineLog.await("engine: nativeResume()"));
		a.onLowMemory();
		assertTrue(EngineLog.await("engine: nativeOnLowMemory()"));
		// A locale change broadcast sends the system language tag, which is en-US under
		// Robolectric's default locale.
		a.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertTrue(EngineLog.await("engine: nativeOnSystemLanguageSelected(\"en-US\")"));
		// The broadcast is handled on the main looper, so idling must come before drawFrame.
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		a.drawFrame(); // the screen is off: the engine only yields
		assertTrue(EngineLog.await("engine: nativeYield()"));

		System.setProperty("ENGINE_nativeMenuBack", "0"); // the engine declines: default back
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling lets the default back handling finish the activity.
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webViewsOpenCloseAndRouteLinks() throws Exception {
		LauncherActivity a = Launch.startAndDraw().get();
		a.onAfterInit(); // as the engine does when its init is done
		idle();
		WebView paper = (WebView) child(a, 2), web = (WebView) child(a, 3);
		// The path is loaded as a file url in the web view at index 3.
		a.openHTMLFile("/data/page.html", true);
		idle();
		assertEquals("file:///data/page.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(a.isWebViewShown());
		// Clearing first limits the check to the output of exitWebView, which reports the last url
		// shown.
		EngineLog.clear();
		a.exitWebView();
		assertTrue(EngineLog.await("engine: nativeWebViewClosed(\"file:///data/page.html\")"));
		assertEquals(View.GONE, web.getVisibility());

		online(a); // links from the web are opened only when online

		// A mailto link is handled by the app, so true is returned and a chooser is started
		// instead of loading the link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@b.c?subject=s"));
		idle();
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		// A market link in the paper view starts an activity with that link as its data.
		shadowOf(paper).getWebViewClient().shouldOverrideUrlLoading(paper, "market://details?id=x");
		idle();
		assertEquals("market://details?id=x", started().getDataString());
		// A file link stays inside the paper view and is loaded there.
		shadowOf(paper).getWebViewClient().shouldOverrideUrlLoading(paper, "file:///data/next.html");
		idle();
		assertEquals("file:///data/next.html", shadowOf(paper).getLastLoadedUrl());
		// The html is loaded with the given base, and the check reads back its data part.
		a.loadInsidePaperWebView("<p>paper</p>", "/data");
		idle();
		assertEquals("<p>paper</p>", shadowOf(paper).getLastLoadDataWithBaseURL().data);
		// Closing the paper view reports the next.html link, the url loaded before the html data.
		EngineLog.clear();
		a.exitWebView(paper);
		assertTrue(EngineLog.await("engine: nativeWebViewClosed(\"file:///data/next.html\")"));
	}

	@Test
	public void pushTokenAndMessagesReachEngine() throws Exception {
		ActivityController<LauncherActivity> c = Launch.startAndDraw();
		LauncherActivity a = c.get();
		// The messaging service is set up on its own, yet its calls reach the engine of the
		// running launcher.
		GameMessagingService service = Robolectric.setupService(GameMessagingService.class);
		// A new token is both sent to the engine and stored in preferences.
		service.onNewToken("tok");
		assertTrue(EngineLog.await("engine: nativeOnTokenRefresh(true, \"tok\")"));
		assertEquals("tok", prefs().getString("fcm_registration_token", null));

		// While the launcher is in front, the data keys are sent as an array with true, and their
		// values stay readable through getFCMData.
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "v")));
		assertTrue(EngineLog.await("engine: nativeTryToProcessFCM([\"k\"], true)"));
		service.onMessageReceived(new RemoteMessage(Collections.emptyMap())); // no data: not handed on
		idle();
		assertEquals("v", a.getFCMData("k"));
		// A message received while the launcher is in front starts no activity.
		assertNull(started());

		c.pause(); // not in front: the message is a notification whose tap opens the launcher
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("k", "w")));
		assertNull(started());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tap intent carries the action shs_action_handle_fcm and the message data as extras.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("shs_action_handle_fcm", tap.getAction());
		assertEquals("w", tap.getStringExtra("k"));
		// Delivering the tap as a new intent hands the keys over with false, and the new value w
		// replaces v.
		c.newIntent(tap).resume();
		assertTrue(EngineLog.await("engine: nativeTryToProcessFCM([\"k\"], false)"));
		assertEquals("w", a.getFCMData("k"));
	}

	@Test
	public void uncaughtExceptionIsLoggedThenPassedOn() throws Exception {
		// The previous handler is restored in finally so later tests keep the runner's own
		// handler.
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
		try {
			Launch.startAndDraw(); // its onCreate registers the helper
			RuntimeException boom = new RuntimeException("boom");
			// An exception thrown on a fresh thread goes to the default handler; join waits until
			// it has been handled.
			Thread thread = new Thread(() -> { throw boom; });
			thread.start();
			thread.join();
			// The helper logs the exception under UncaughtExceptionHelper and then passes the same
			// object on to the handler that was set before it.
			assertEquals(Collections.singletonList(boom), passed);
			assertSame(boom, ShadowLog.getLogsForTag("UncaughtExceptionHelper").get(0).throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void coreOffersWorkFromStartedActivity() throws Exception {
		LauncherActivity a = Launch.startAndDraw().get();
		// Index 1 gives the device model and index 4 the SDK level as text.
		assertEquals(Build.MODEL, a.getDeviceInfo(1));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), a.getDeviceInfo(4));
		assertTrue(a.getDisplaySizeInches().x > 0);
		// Robolectric has no display cutout, so all four insets are zero.
		assertArrayEquals(new int[4], a.getDisplayCutoutSafeInsets());
		assertEquals(a.getFilesDir().getPath(), a.getWritablePath());
		assertTrue(a.assetFileExists("sounds/click.wav"));
		assertFalse(a.assetFileExists("gamedata/data.txt")); // only music and sounds are served

		// The network starts offline under Robolectric; online marks it as validated.
		assertFalse(a.isInternetAvailable());
		online(a);
		assertTrue(a.isInternetAvailable());

		a.vibrateDevice(50);
		assertEquals(50, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// A video url opens in an activity with the type video/mp4.
		a.playVideo("http://host/v.mp4");
		assertEquals("video/mp4", started().getType());
		a.openNotificationSettings();
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started().getAction());
		a.showNoInternetDialog();
		idle();
		// The no-internet notice appears as a toast whose text starts with # No Internet.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("# No Internet"));
		EngineLog.clear();
		// The event is printed before logAnalyticsEvent returns, so text() is read directly
		// without await.
		a.logAnalyticsEvent("level_won", "stars", "3");
		assertTrue(EngineLog.text().contains("level_won"));
		a.purchaseStateChanged("sku", 2);
		assertTrue(EngineLog.await("engine: nativeOnPurchaseStateChanged(\"sku\", 2)"));
	}
}
