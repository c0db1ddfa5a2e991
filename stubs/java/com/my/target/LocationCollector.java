package com.my.target;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stands in for myTarget's location collector: the last known location the platform gives, only
 * when the app holds a location permission.
 */
public final class LocationCollector extends DataProvider {
	public void collect(Context context) {
		clearData();
		if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null) {
					put("location", l.getLatitude() + "," + l.getLongitude() + "," + l.getAccuracy());
					return;
				}
			}
		} catch (SecurityException ignored) {
		}
	}
}
