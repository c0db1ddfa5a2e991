package com.my.target;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for myTarget's command to a banner page, sent as JSON: {"command": name}. */
public class JsCommand {
	private final String name;

	public JsCommand(String name) {
		this.name = name;
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("command", name);
	}
}
