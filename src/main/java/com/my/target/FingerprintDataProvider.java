/*
 * Gathers device data from four collectors (hardware, system, location, sensor) into the shared
 * map inherited from DataProvider. The class exists as a single eagerly created instance, reached
 * through getInstance(). collectData first runs every collector's collect step, then has each one
 * fill the same map in the same fixed order. Calls made from the main thread are refused.
 */
package com.my.target;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

public final class FingerprintDataProvider extends DataProvider {

    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static final FingerprintDataProvider INSTANCE = new FingerprintDataProvider();

    private final DeviceInfoCollector hardwareCollector = new DeviceInfoCollector();
    private final SystemInfoCollector systemCollector = new SystemInfoCollector();
    private final LocationCollector locationCollector = new LocationCollector();
    private final SensorCollector sensorCollector = new SensorCollector();

    private FingerprintDataProvider() {
    }

    public static FingerprintDataProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Exposes the system collector itself, so callers share its state with later collectData runs.
     */
    public SystemInfoCollector getSystemCollector() {
        return systemCollector;
    }

    /**
     * Synchronized so that two overlapping calls cannot interleave their clear, collect and fill
     * steps on the one shared map.
     */
    public synchronized void collectData(Context context) {
        // On the main looper thread this only logs and returns, so whatever data an earlier run
        // left is not touched.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("FingerprintDataProvider: You must not call collectData method from main thread");
            return;
        }

        clearData();

        hardwareCollector.collect(context);
        systemCollector.collect(context);
        locationCollector.collect(context);
        sensorCollector.collect(context);

        // Every collector has finished collecting before any of them writes into this map.
        Map<String, String> buffer = getData();

        hardwareCollector.fill(buffer);
        systemCollector.fill(buffer);
        locationCollector.fill(buffer);
        sensorCollector.fill(buffer);
    }
}
