/*
 * On enable, registers itself for the default accelerometer and forwards each reading's x, y, z
 * and timestamp to a static native method. interval changes the rate, and re-registers while
 * enabled because a listener's rate is fixed when it registers.
 */
package com.framework;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to the engine while enabled.
 */
public class Cocos2dxAccelerometer implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    /**
     * Starts as the SENSOR_DELAY_GAME rate code; after interval it holds microseconds, which
     * registerListener also accepts.
     */
    private int delayUs = SensorManager.SENSOR_DELAY_GAME;
    private boolean enabled;

    public Cocos2dxAccelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void enable() {
        sensorManager.registerListener(this, accelerometer, delayUs);
        enabled = true;
    }

    public void disable() {
        sensorManager.unregisterListener(this);
        enabled = false;
    }

    public void interval(double seconds) {
        // For example 0.05 seconds gives 50000; the cast drops any fraction.
        delayUs = (int) (seconds * 1000000);
        if (enabled) {
            disable();
            enable();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static native void onSensorChanged(float x, float y, float z, long timestamp);
}
