// Stand-in for Answers' level end event builder (see Answers).
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class LevelEndEvent {
	final Map<String, Object> m_params = new TreeMap<>();

	/** Level name. */
	public LevelEndEvent putLevelName(String level_name) {
		m_params.put("level_name", level_name);
		return this;
	}

	/** Score. */
	public LevelEndEvent putScore(int score) {
		m_params.put("score", score);
		return this;
	}

	/** Whether the level was won. */
	public LevelEndEvent putSuccess(boolean success) {
		m_params.put("success", success);
		return this;
	}
}
