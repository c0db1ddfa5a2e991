// Stand-in for the Unity Ads SDK's metadata (consent keys). It keeps the values set, and commit() reports
// them on System.out ("UnityAds: metadata {key=value}").
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class MetaData {
	private final Map<String, Object> m_values = new TreeMap<>();

	public MetaData(Context context) {}

	public void set(String key, Object value) {
		m_values.put(key, value);
	}

	/**
	 * This stub only prints the values, unlike the Unity Ads SDK, which applies them.
	 */
	public void commit() {
		System.out.println("UnityAds: metadata " + m_values);
	}
}
