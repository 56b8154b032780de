// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, keeps what the app hands it so that a run can read it back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public int mapType;
    public boolean myLocationEnabled;
    public LatLng target;
    public float zoom;
    public float rotate;
    public MyLocationData myLocationData;
    public MyLocationConfiguration myLocationConfiguration;
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void clear() {
        markers.clear();
    }

    public void addOverlay(OverlayOptions options) {
        markers.add((MarkerOptions) options);
    }

    /** Changes only what the update's status sets. */
    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.status;
        if (status.target != null) target = status.target;
        if (!Float.isNaN(status.zoom)) zoom = status.zoom;
        if (!Float.isNaN(status.rotate)) rotate = status.rotate;
    }

    /**
     * Applies the status at once, where the real map animates to it over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }
}
