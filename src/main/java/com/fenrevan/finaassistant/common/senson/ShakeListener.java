/*
 * Turns accelerometer readings into shake events. Each reading's vector length is measured in
 * units of Earth gravity, and lastShakeTime holds back a repeat within the interval.
 */
package com.fenrevan.finaassistant.common.senson;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：注册到加速度传感器上，加速度超过重力的 2.5 倍时回调 onShake()，两次回调至少间隔 1 秒。
 */
public abstract class ShakeListener implements SensorEventListener {

    private static final float SHAKE_G_FORCE = 2.5f;
    private static final long SHAKE_INTERVAL = 1000;
    private long lastShakeTime;

    /**
     * The context is neither kept nor used.
     */
    public ShakeListener(Context context) {
    }

    public abstract void onShake();

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Other sensor types are ignored. An event with no sensor is treated as an accelerometer
        // reading.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The reading includes gravity, so a phone at rest gives about 1. A reading of (20, 0, 20)
        // gives sqrt(800)/9.81 ≈ 2.88, which counts as a shake.
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_G_FORCE && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
