/*
 * A JUnit rule that builds a local world for the ad tests. Before each test it creates a temporary
 * folder, starts an HTTP server on a free port whose single handler records every request it gets,
 * points the two system properties at them, and sets up a Robolectric host activity; after the
 * test it stops the server, clears the properties and deletes the folder. Tests write ad files and
 * images, build ads whose listeners append event names to heard, then call waitFor or hit, which
 * idle the main looper until the expected event or request shows up. shown() turns the intent an
 * ad started into a running MyTargetActivity.
 */
package com.my.target;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;
import com.my.target.nativeads.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: ad files in a temporary folder (mytarget.ads.dir), a 127.0.0.1 server that keeps
 * the stats and reports it gets ("path body"), a host activity, and what the ad listeners heard.
 */
public final class AdFiles extends ExternalResource {
	/**
	 * Event names in the order the listeners reported them; onNoAd adds its reason text instead of
	 * a fixed name, so tests can compare reasons directly.
	 */
	public final List<String> heard = new CopyOnWriteArrayList<>();
	/**
	 * One "path body" entry per request, appended on the server's handler thread while the test
	 * thread streams over the list, hence the copy-on-write list.
	 */
	public final List<String> hits = new CopyOnWriteArrayList<>();
	private final TemporaryFolder dir = new TemporaryFolder();
	private HttpServer server;
	public Activity host;

	@Override
	protected void before() throws Throwable {
		dir.create();
		// Port 0 lets the system choose a free port; url() reads the real one back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Status 204 with length -1 sends no body, so every stat and report gets an empty
			// reply.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		System.setProperty("mytarget.ads.dir", dir.getRoot().getPath());
		System.setProperty("mytarget.report.url", url("/report"));
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Override
	protected void after() {
		// A delay of 0 stops the server at once without waiting for exchanges still in progress.
		server.stop(0);
		System.clearProperty("mytarget.ads.dir");
		System.clearProperty("mytarget.report.url");
		dir.delete();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The ad file of the slot; single quotes stand for double quotes. */
	public void write(int slot, String json) throws Exception {
		// Slot 5 is written as 5.json. Because every single quote turns into a double quote,
		// values cannot contain an apostrophe.
		Files.writeString(new File(dir.getRoot(), slot + ".json").toPath(), json.replace('\'', '"'));
	}

	public void file(String name, int w, int h) throws Exception {
		// Writes a black PNG of w by h pixels, whatever extension the name has; the tests pass
		// "v.mp4" here too.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(dir.getRoot(), name));
	}

	/** Waits until the server got the path; returns what came with it. */
	public String hit(String path) throws Exception {
		// Matching on the path plus a space keeps "/start" from matching "/startx"; of repeated
		// requests, only the first is returned.
		waitFor(() -> hits.stream().anyMatch(h -> h.startsWith(path + " ")));
		return hits.stream().filter(h -> h.startsWith(path + " ")).findFirst().get();
	}

	public InterstitialAd interstitial(int slot) {
		InterstitialAd ad = new InterstitialAd(slot, host);
		ad.setListener(new InterstitialAd.AdListener() {
			public void onLoad(InterstitialAd ad) { heard.add("load"); }
			public void onNoAd(String reason, InterstitialAd ad) { heard.add(reason); }
			public void onClick(InterstitialAd ad) { heard.add("click"); }
			public void onDismiss(InterstitialAd ad) { heard.add("dismiss"); }
			public void onDisplay(InterstitialAd ad) { heard.add("display"); }
			public void onVideoCompleted(InterstitialAd ad) { heard.add("video"); }
		});
		ad.load();
		// Only "load" ends the wait early; a no-ad reply waits out the timeout and then fails
		// waitFor's assert.
		waitFor(() -> heard.contains("load"));
		return ad;
	}

	public NativeAd nativeAd(int slot, boolean loadImages) {
		NativeAd ad = new NativeAd(slot, host);
		ad.setListener(new NativeAd.NativeAdListener() {
			public void onLoad(NativeAd ad) { heard.add("load"); }
			public void onNoAd(String reason, NativeAd ad) { heard.add(reason); }
			public void onVideoComplete(NativeAd ad) {}
			public void onClick(NativeAd ad) { heard.add("click"); }
			public void onShow(NativeAd ad) {}
			public void onVideoPause(NativeAd ad) {}
			public void onVideoPlay(NativeAd ad) {}
		});
		// Must be set before load() so that it applies to this load.
		ad.setAutoLoadImages(loadImages);
		ad.load();
		waitFor(() -> heard.contains("load"));
		return ad;
	}

	/** Shows the activity that the ad started, as Android would. */
	public ActivityController<MyTargetActivity> shown() {
		// getNextStartedActivity removes the intent it returns, so each call to shown() takes the
		// next activity the host started.
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<MyTargetActivity> c = Robolectric.buildActivity(MyTargetActivity.class, intent).setup();
		idle(0);
		return c;
	}

	public static void idle(long ms) {
		// A zero duration runs only the tasks due now; a larger one moves Robolectric's clock
		// ahead, so tests skip seconds of timers at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until done holds (20 s at most: a cold sandbox on a busy machine is slow). */
	public static void waitFor(BooleanSupplier done) {
		// The deadline uses the wall clock because idle(0) never moves the looper's clock.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(0);
			// The sleep gives the loader and server threads time to run; an interrupt ends the
			// wait and drops to the final assert.
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		// Checked again after the loop, so a timeout fails the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	/** The first view of the type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		// The loop condition also covers leaves: a view that is not a ViewGroup has no children to
		// search.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}
}
