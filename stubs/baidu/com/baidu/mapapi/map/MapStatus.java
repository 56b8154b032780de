// Stand-in for the Baidu map SDK's MapStatus: the target, zoom and rotation that a builder sets; NaN or null where unset.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    LatLng target;
    float zoom = Float.NaN;
    float rotate = Float.NaN;

    public static class Builder {
        private final MapStatus status = new MapStatus();

        public Builder zoom(float zoom) {
            status.zoom = zoom;
            return this;
        }

        public Builder rotate(float rotate) {
            status.rotate = rotate;
            return this;
        }

        public MapStatus build() {
            return status;
        }
    }
}
