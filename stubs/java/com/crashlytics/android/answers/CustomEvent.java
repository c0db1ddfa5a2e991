// Stand-in for Answers' custom event builder (see Answers).
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class CustomEvent {
	final String m_name;
	final Map<String, Object> m_params = new TreeMap<>();

	public CustomEvent(String name) {
		m_name = name;
	}

	/** Adds a string attribute. */
	public CustomEvent putCustomAttribute(String key, String value) {
		m_params.put(key, value);
		return this;
	}
}
