package com.my.target;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for myTarget's system collector: the OS version, language, time zone and app package
 * and version the platform reports.
 */
public final class SystemInfoCollector extends DataProvider {
	public void collect(Context context) {
		clearData();
		put("os", "Android");
		put("osver", Build.VERSION.RELEASE);
		put("lang", Locale.getDefault().toLanguageTag());
		put("timezone", TimeZone.getDefault().getID());
		put("app", context.getPackageName());
		try {
			put("appver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception ignored) {
		}
	}
}
