package com.selnedor.game.util;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: an HTTP server on 127.0.0.1 that answers each path from replies (else 500) and keeps what it got. */
abstract class LocalServerTestBase {
	protected final Map<String, byte[]> replies = new ConcurrentHashMap<>();
	/** "METHOD /path body" per request, the body read as ISO-8859-1. */
	protected final List<String> received = new CopyOnWriteArrayList<>();
	protected String base;
	private HttpServer server;

	@Before
	public void serve() throws IOException {
		// Port 0 takes any free port; backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The body is read before answering, even on paths with no reply.
			received.add(ex.getRequestMethod() + " " + path + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			byte[] out = replies.get(path);
			// A length of -1 sends the 500 without a body.
			ex.sendResponseHeaders(out == null ? 500 : 200, out == null ? -1 : out.length);
			if (out != null) ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// No trailing slash; tests append paths starting with "/".
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	/** Idles the main looper until done holds (five seconds at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Callbacks are posted to the main looper, so it must be idled for them to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if done still does not hold after five seconds.
		assertTrue(done.getAsBoolean());
	}
}
