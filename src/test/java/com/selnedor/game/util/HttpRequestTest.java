/*
 * Checks the async HTTP request types and the activity's JSON POST against the local server. The
 * server answers paths found in replies, returns 500 for anything else, and records each request
 * in received. Listener callbacks store results in got under keys built from the request kind and
 * its cookie. waitFor keeps idling the main looper until the expected number of entries is there,
 * so callbacks posted to the main thread get to run. Failures come from an unmapped path, a closed
 * port, and a POST built with no arguments.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;

import com.selnedor.game.EngineLog;
import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest extends LocalServerTestBase {
	/**
	 * Keys are the kind plus the cookie, such as "get5" or "failed2"; each test fills it with
	 * results from its own listeners.
	 */
	private final Map<String, Object> got = new ConcurrentHashMap<>();

	@Test
	public void sendJsonPOSTRequestPostsTheBodyAndReportsTheReply() throws Exception {
		LauncherActivity activity = Launch.start().get();
		replies.put("/json", "{\"ok\":1}".getBytes());
		// A null body must make no request: received ends up holding only the second POST.
		activity.sendJsonPOSTRequest(null, base + "/json");
		activity.sendJsonPOSTRequest("{\"score\":7}", base + "/json");
		// The reply body is passed to the engine as-is, with success set to true.
		assertTrue(EngineLog.await("nativeOnJSONPostRequestCompleted(true, \"{\"ok\":1}\")"));
		assertEquals(Arrays.asList("POST /json {\"score\":7}"), received);

		activity.sendJsonPOSTRequest("{}", base + "/missing");
		// A 500 reply is reported as failure, with a null result.
		assertTrue(EngineLog.await("nativeOnJSONPostRequestCompleted(false, null)"));
	}

	@Test
	public void getAndBitmapRequestsReportWithTheirCookie() throws Exception {
		Launch.start();
		String closedPort;
		// Binding to port 0 picks a free port. Closing the socket at the end of the try leaves a
		// port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = "http://127.0.0.1:" + socket.getLocalPort() + "/text";
		}
		replies.put("/text", "hello".getBytes());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		replies.put("/png", png.toByteArray());
		// Cookies are the path lengths: "/text" is 5 and "/missing" is 8. So get5 and png5 expect
		// success, and get8 and png8 expect failure.
		for (String path : new String[] {"/text", "/missing"}) {
			new AsyncHttpRequest(path.length(), new AsyncHttpRequest.Listener() {
				public void onRequestSucceeded(int cookie, String result) { got.put("get" + cookie, result); }
				public void onRequestFailed(int cookie) { got.put("get" + cookie, "failed"); }
			}).execute(path.equals("/text") ? base + path : closedPort);
			new AsyncHttpBitmapRequest(path.length(), new AsyncHttpBitmapRequest.Listener() {
				public void onRequestSucceeded(int cookie, Bitmap result) { got.put("png" + cookie, result.getWidth()); }
				public void onRequestFailed(int cookie) { got.put("png" + cookie, "failed"); }
			}).execute(base + (path.equals("/text") ? "/png" : path));
		}
		// Four callbacks are expected: two request kinds for each of the two paths.
		waitFor(() -> got.size() == 4);
		assertEquals("hello", got.get("get5"));
		assertEquals("failed", got.get("get8"));
		// The PNG served was 3 by 2, so the decoded bitmap must be 3 wide.
		assertEquals(3, got.get("png5"));
		assertEquals("failed", got.get("png8"));
	}

	@Test
	public void fileRequestWritesTheFileOrReportsFailure() throws Exception {
		LauncherActivity activity = Launch.start().get();
		replies.put("/file", "content".getBytes());
		File out = new File(activity.getFilesDir(), "req.bin");
		// Cookie 1 fetches "/file" and cookie 2 fetches "/missing", both into the same output
		// path.
		for (int cookie = 1; cookie <= 2; cookie++)
			new AsyncHttpFileRequest(cookie, new AsyncHttpFileRequest.Listener() {
				public void onRequestSucceeded(int cookie, AsyncHttpFileRequestParam result) { got.put("ok" + cookie, result.out); }
				public void onRequestFailed(int cookie, AsyncHttpFileRequestParam result) { got.put("failed" + cookie, result.in); }
			}).execute(new AsyncHttpFileRequestParam(base + (cookie == 1 ? "/file" : "/missing"), out.getPath()));
		waitFor(() -> got.size() == 2);
		// Success reports the output path; failure reports the input URL.
		assertEquals(out.getPath(), got.get("ok1"));
		assertEquals(base + "/missing", got.get("failed2"));
		assertEquals("content", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void postRequestSendsFieldsAndAttachmentIntact() throws Exception {
		LauncherActivity activity = Launch.start().get();
		replies.put("/post", "stored".getBytes());
		// Zero, 0xFF and CRLF bytes check that the attachment is sent unaltered. ISO-8859-1 maps
		// each byte to one char, so the body comparison is byte-exact.
		byte[] data = {0, 1, 2, (byte) 0xFF, '\r', '\n', 'x'};
		File attachment = new File(activity.getFilesDir(), "shot.bin");
		Files.write(attachment.toPath(), data);
		ArrayList<NameValuePair> fields = new ArrayList<>(Arrays.<NameValuePair>asList(
				new BasicNameValuePair("name", "Ann"), new BasicNameValuePair("score", "42")));
		HttpPostRequestArgs[] args = {
				new HttpPostRequestArgs(fields, new HttpRequestAttachmentParams(attachment.getPath(), "shot", "shot.bin"), null),
				new HttpPostRequestArgs(null, null, null)};
		// Cookie 0 posts two fields and an attachment; cookie 1 posts with empty arguments.
		for (int cookie = 0; cookie < 2; cookie++)
			new AsyncHttpPostRequest(cookie, new AsyncHttpPostRequest.Listener() {
				public void onRequestSucceeded(int cookie, String result) { got.put("ok" + cookie, result); }
				public void onRequestFailed(int cookie) { got.put("failed" + cookie, true); }
			}, args[cookie]).execute(base + "/post");
		waitFor(() -> got.size() == 2);
		assertEquals("stored", got.get("ok0"));
		assertEquals(true, got.get("failed1"));
		// Only one request reached the server, so the empty-argument POST failed without sending
		// anything.
		assertEquals(1, received.size());
		String body = received.get(0);
		// Each field is a multipart part ended by the shs-boundary line. The attachment is the
		// last part, followed by the closing boundary.
		assertTrue(body, body.contains("name=\"name\";\r\n\r\nAnn\r\n--shs-boundary\r\n"));
		assertTrue(body, body.contains("name=\"score\";\r\n\r\n42\r\n"));
		assertTrue(body, body.endsWith("Content-Disposition: form-data; name=\"shot\"; filename=\"shot.bin\";\r\n\r\n"
				+ new String(data, StandardCharsets.ISO_8859_1) + "\r\n\r\n--shs-boundary--\r\n"));
	}
}
