package com.my.target;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for myTarget's data provider: a map of named values that a request carries. The
 * collectors are data providers too: collect fills their own map, fill copies it into another.
 */
public abstract class DataProvider {
	private final Map<String, String> data = new HashMap<>();

	public synchronized Map<String, String> getData() {
		return data;
	}

	public synchronized void clearData() {
		data.clear();
	}

	protected synchronized void put(String key, Object value) {
		if (value != null) data.put(key, String.valueOf(value));
	}

	public synchronized void fill(Map<String, String> buffer) {
		buffer.putAll(data);
	}
}
