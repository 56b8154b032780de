/*
 * Holds one search result and derives lat/lng from the Mercator x/y given to either constructor;
 * the short constructor leaves uid, areaName and categoryName null.
 */
package com.example.joemi.tsingnus;

import java.util.ArrayList;

/**
 * The class used to store information about a certain location
 */
public class PoiStr {
    String uid;
    double x, y, lat, lng;
    ArrayList<String> areaName;
    ArrayList<String> categoryName;
    String tag;

    PoiStr(String uid, double x, double y, String tag, ArrayList<String> areaName, ArrayList<String> categoryName) {
        this.uid = uid;
        this.x = x;
        this.y = y;
        this.lat = Mercator.getLat(y);
        this.lng = Mercator.getLng(x);
        this.tag = tag;
        // The lists are copied, so later changes to the caller's lists don't reach this object; a
        // null list throws.
        this.areaName = new ArrayList<String>(areaName);
        this.categoryName = new ArrayList<String>(categoryName);
    }

    PoiStr(double x, double y, String tag) {
        this.x = x;
        this.y = y;
        this.lat = Mercator.getLat(y);
        this.lng = Mercator.getLng(x);
        this.tag = tag;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
