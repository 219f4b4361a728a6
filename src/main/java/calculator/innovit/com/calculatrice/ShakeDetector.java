/*
 * Turns accelerometer readings into shake callbacks. The constructor registers the detector with
 * the sensor service at UI rate. Each reading becomes a total acceleration in g, and
 * lastShakeTimestamp, kept between readings, spaces out the calls to the listener set through
 * setOnShakeListener.
 */
package calculator.innovit.com.calculatrice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: an acceleration of more than 2.7 g, counted at
 * most once every 500 ms. A device without an accelerometer never reports one.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /**
     * Half a second in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long SHAKE_SLOP_TIME_NS = 500_000_000L;

    public interface ShakeListener {
        void onShake();
    }

    private ShakeListener listener;
    /**
     * Starts at 0, so a reading stamped within the first 500 ms of the clock is never reported.
     */
    private long lastShakeTimestamp;

    public ShakeDetector(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setOnShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by standard gravity turns m/s² into g. For the values {30, 5, 9.8}, the vector
        // length is about 3.26 g, which is above 2.7.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY && listener != null
                && event.timestamp - lastShakeTimestamp > SHAKE_SLOP_TIME_NS) {
            // Set only when a shake is reported, so the half-second gap is counted from the last
            // reported shake and not from the last jolt.
            lastShakeTimestamp = event.timestamp;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
