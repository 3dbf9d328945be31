/*
 * Converts WGS-84 longitude/latitude to GCJ-02, and returns null for points outside a fixed
 * longitude/latitude box. gps84ToGcj02 shifts the input to an origin at 105°E, 35°N and gets metre
 * offsets from the two polynomial-plus-sine series. It then turns those metres into degrees using
 * the ellipsoid constants below. The constants are public static and not final, so every caller
 * shares them.
 */
package com.edu.attend.location;

public class LocationUtils {

    public static final String BAIDU_LBS_TYPE = "bd09ll";

    /**
     * Krasovsky 1940 ellipsoid: semi-major axis (a) and eccentricity squared (ee).
     */
    public static double a = 6378245.0;

    public static double ee = 0.00669342162296594323d;

    public static double pi = Math.PI;

    /**
     * 84 to 火星坐标系（GCJ-02) World Gen ====> Mars Gen
     */
    public static double[] gps84ToGcj02(double longitude, double latitude) {
        // Arguments are passed as (latitude, longitude) to match outOfChina's (lat, lng) order.
        // For example, longitude 150 is above 137.8347, so the result is null.
        if (outOfChina(latitude, longitude)) {
            return null;
        } else {
            // Both series take x = longitude − 105 and y = latitude − 35. For 116°E, 40°N that is
            // (11, 5).
            double dLat = transformLat(longitude - 105.0d, latitude - 35.0d);
            double dLon = transformLon(longitude - 105.0d, latitude - 35.0d);
            double radLat = latitude / 180.0d * pi;
            double magic = Math.sin(radLat);
            // magic is 1 − e²·sin²φ, which both radii of curvature below are built from.
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Metres become degrees by dividing by the meridian radius a(1−e²)/magic^1.5 and
            // scaling by 180/π.
            dLat = (dLat * 180.0d) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            // Longitude uses the prime-vertical radius a/√magic times cos φ, because a degree of
            // longitude shrinks toward the poles.
            dLon = (dLon * 180.0d) / (a / sqrtMagic * Math.cos(radLat) * pi);
            // The result array is ordered {longitude, latitude}, the same order as the parameters.
            return new double[] { longitude + dLon, latitude + dLat };
        }
    }

    public static double transformLat(double x, double y) {
        double ret = -100.0d + 2.0d * x + 3.0d * y + 0.2d * y * y + 0.1d * x * y + 0.2d * Math.sqrt(x > 0 ? x : -x);
        ret += (20.0d * Math.sin(6.0d * x * pi) + 20.0d * Math.sin(2.0d * x * pi)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(y * pi) + 40.0d * Math.sin(y / 3.0d * pi)) * 2.0d / 3.0d;
        ret += (160.0d * Math.sin(y / 12.0d * pi) + 320 * Math.sin(y * pi / 30.0d)) * 2.0d / 3.0d;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0d + x + 2.0d * y + 0.1d * x * x + 0.1d * x * y + 0.1d * Math.sqrt(x > 0 ? x : -x);
        ret += (20.0d * Math.sin(6.0d * x * pi) + 20.0d * Math.sin(2.0d * x * pi)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(x * pi) + 40.0d * Math.sin(x / 3.0d * pi)) * 2.0d / 3.0d;
        ret += (150.0d * Math.sin(x / 12.0d * pi) + 300.0d * Math.sin(x / 30.0d * pi)) * 2.0d / 3.0d;
        return ret;
    }

    public static boolean outOfChina(double lat, double lng) {
        // A plain bounding box, not a border test, so some points beside the area still count as
        // inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
