package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for myTarget's start command: {"command": "start", "format", "orientation"} and "data" when given. */
public final class JsStartCommand extends JsCommand {
	private final String format;
	private final String data;
	private final int orientation;

	public JsStartCommand(String format, String data, int orientation) {
		super("start");
		this.format = format;
		this.data = data;
		this.orientation = orientation;
	}

	@Override
	JSONObject toJson() throws JSONException {
		return super.toJson().put("format", format).put("orientation", orientation).putOpt("data", data);
	}
}
