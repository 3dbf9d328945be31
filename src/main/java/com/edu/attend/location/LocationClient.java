/*
 * Tracks the GPS position: the constructor seeds it from the last known fix and registers for
 * updates, onLocationChanged replaces it, getLocation converts the newest fix via LocationUtils,
 * and close unregisters.
 */
package com.edu.attend.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * GPS定位：先取最后已知位置，再接收位置更新；坐标转换为火星坐标系(GCJ-02)
 */
public class LocationClient implements LocationListener {

    private static final String TAG = LocationClient.class.getName();

    private static final long MIN_TIME = 5000;

    private LocationManager locationManager;

    /**
     * volatile because onLocationChanged writes it on the main thread while any thread may read it
     * through getLocation.
     */
    private volatile Location location;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // 在主线程接收位置更新，调用方线程可能没有Looper
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission or provider lands here; no updates are registered, so location
            // keeps the last known fix, possibly null.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 获取当前位置
     *
     * @return {经度, 纬度}，没有位置或不在国内时为 null
     */
    public double[] getLocation() {
        // Local copy so the null check and the conversion use the same fix even if an update
        // arrives between them.
        Location current = location;
        if (current == null) {
            return null;
        }
        return LocationUtils.gps84ToGcj02(current.getLongitude(), current.getLatitude());
    }

    public void close() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
