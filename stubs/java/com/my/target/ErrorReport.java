package com.my.target;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for myTarget's error report: logged, and posted as JSON on a background thread to the
 * URL in the system property "mytarget.report.url" (else the environment variable
 * MYTARGET_REPORT_URL) when one is set.
 */
public final class ErrorReport {
	private final String name;
	private String message;
	private String url;
	private String sourceUrl;

	private ErrorReport(String name) {
		this.name = name;
	}

	public static ErrorReport create(String name) {
		return new ErrorReport(name);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void send(Context context) {
		final String body;
		try {
			body = new JSONObject().put("name", name).put("message", message).put("url", url)
					.put("sourceUrl", sourceUrl).toString();
		} catch (JSONException e) {
			return;
		}
		Logger.warn("error report: " + body);
		final String to = System.getProperty("mytarget.report.url", System.getenv("MYTARGET_REPORT_URL"));
		if (to == null) return;
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
				c.getResponseCode();
				c.disconnect();
			} catch (Exception e) {
				Logger.warn("error report failed: " + e);
			}
		}).start();
	}
}
