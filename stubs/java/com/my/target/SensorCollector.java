package com.my.target;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Stands in for myTarget's sensor collector: the sensors the platform lists.
 */
public final class SensorCollector extends DataProvider {
	public void collect(Context context) {
		clearData();
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (manager == null) return;
		StringBuilder names = new StringBuilder();
		for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
			if (names.length() > 0) names.append(',');
			names.append(sensor.getName());
		}
		put("sensors", names);
	}
}
