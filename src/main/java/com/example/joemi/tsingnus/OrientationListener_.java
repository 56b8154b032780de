/*
 * Listens to the device orientation sensor and passes the heading (its first value) to a single
 * callback, dropping changes of 1 degree or less. setOnOrientationListener must be called before
 * start, since onSensorChanged calls the callback without a null check. getState reports whether
 * start has run more recently than stop.
 */
package com.example.joemi.tsingnus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class OrientationListener_ implements SensorEventListener {

    private Context context;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Previous reading; starts at 0 and is updated on every event, not only when the callback
     * fires.
     */
    private double value;

    public OrientationListener_(Context context) {
        this.context = context;
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            //获得方向传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // If the device lacks this sensor nothing is registered, yet isStarted still becomes true.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        isStarted = true;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        isStarted = false;
    }

    private boolean isStarted = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.i("In Sensor", "" + event.sensor.getType());
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float x = event.values[SensorManager.DATA_X];
            // Compared with the immediately preceding reading, e.g. 10.0 then 10.8 fires nothing,
            // while 10.8 then 12.0 fires.
            if (Math.abs(x - value) > 1.0) {
                onOrientationListener.onOrientationChanged(x);
            }
            Log.e("DATA_X", x + "");
            value = x;
        }
    }

    private OnOrientationListener onOrientationListener;

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }

    public boolean getState() {
        return isStarted;
    }
}
