// Stand-in for the Baidu location SDK's LocationClient (a device position service): on start() it hands its
// listeners, on the main thread, the device's last GPS position from Android's LocationManager; no position, no call;
// after stop(), none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDLocationListener listener : listeners) listener.onReceiveLocation(new BDLocation(location));
            }
        });
    }

    /** Stops handing over positions: one still on its way is dropped. */
    public void stop() {
        started = false;
    }
}
