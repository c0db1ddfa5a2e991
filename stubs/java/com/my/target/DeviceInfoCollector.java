package com.my.target;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Stands in for myTarget's device collector: the maker, model and screen the platform reports.
 */
public final class DeviceInfoCollector extends DataProvider {
	public void collect(Context context) {
		clearData();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		put("manufacture", Build.MANUFACTURER);
		put("device", Build.MODEL);
		put("w", metrics.widthPixels);
		put("h", metrics.heightPixels);
		put("dpi", metrics.densityDpi);
	}
}
