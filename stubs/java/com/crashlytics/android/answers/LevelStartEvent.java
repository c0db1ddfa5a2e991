// Stand-in for Answers' level start event builder (see Answers).
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class LevelStartEvent {
	final Map<String, Object> m_params = new TreeMap<>();

	/** Level name. */
	public LevelStartEvent putLevelName(String level_name) {
		m_params.put("level_name", level_name);
		return this;
	}
}
