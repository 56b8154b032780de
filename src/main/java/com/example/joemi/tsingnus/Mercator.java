package com.example.joemi.tsingnus;

/**
 * Converting coordinates between Mercator coordinates and spherical coordinates.
 */
public class Mercator {
    /**
     * Spherical Mercator on the WGS84 equatorial radius in metres. getx(180) ≈ 20037508 and
     * gety(0) = 0.
     */
    public static final double RADIUS = 6378137;

    //x -> longitude
    public static double getLng(double x){
        return Math.toDegrees(x / RADIUS);
    }

    //y -> latitude
    public static double getLat(double y){
        return Math.toDegrees(2 * Math.atan(Math.exp(y/RADIUS)) - Math.PI / 2);
    }

    //longitude -> x
    public static double getx(double lng){
        return Math.toRadians(lng) * RADIUS;
    }

    //latitude -> y
    public static double gety(double lat){
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * RADIUS;
    }

}
