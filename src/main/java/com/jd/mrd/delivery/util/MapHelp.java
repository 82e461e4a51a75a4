package com.jd.mrd.delivery.util;

import com.jd.mrd.delivery.entity.OrderTaskBean;

/**
 * Distances between two coordinates (degrees).
 */
public class MapHelp {

    private static final double EARTH_RADIUS = 6378137.0;

    /** Shown when a coordinate is missing: "", "0" or not a number. */
    private static final String NO_DISTANCE = "未知";

    /** Great-circle distance in metres. */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /** From (lat1, lng1) to the order's shop. */
    public static String computDistance(String lat1, String lng1, OrderTaskBean order) {
        return computDistance(lat1, lng1, order.getShopLatitude(), order.getShopLongitude());
    }

    /** "850m" below a kilometre, else "1.2km"; NO_DISTANCE when a coordinate is missing. */
    public static String computDistance(String lat1, String lng1, String lat2, String lng2) {
        double[] v = new double[4];
        String[] s = { lat1, lng1, lat2, lng2 };
        try {
            for (int i = 0; i < 4; i++) {
                v[i] = Double.parseDouble(s[i]);
                if (v[i] == 0) {
                    return NO_DISTANCE;
                }
            }
        } catch (Exception e) {
            return NO_DISTANCE;
        }
        double m = gps2m(v[0], v[1], v[2], v[3]);
        return m < 1000 ? (int) m + "m" : Math.round(m / 100) / 10.0 + "km";
    }
}
