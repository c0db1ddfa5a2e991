package com.my.target;

/**
 * Stands in for myTarget's tracking stat: a URL to call and the event name (type) it belongs to.
 * MrcStat and OvvStat give a fixed name in place of the URL.
 */
public class Stat {
	private final String url;
	private final String type;

	public Stat(String url, String type) {
		this.url = url;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}
}
