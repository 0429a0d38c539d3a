package com.dallanex.kastlesdk.ble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.logging.KSLogger;

/**
 * Sensor manager which registers the proximity and step detector sensors and forwards their events to the BLE service engine.
 */
public class KSBLESensorManager implements SensorEventListener {

    // Static instance
    private static KSBLESensorManager instance;

    // Sensor Manager
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private Sensor stepDetectorSensor;
    private boolean registered;

    /**
     * Private constructor for the KSBLESensorManager
     */
    private KSBLESensorManager() {
        super();
    }

    /**
     * Get Singleton Instance of KSBLESensorManager
     *
     * @return KSBLESensorManager - singleton instance
     */
    public static KSBLESensorManager getInstance() {
        // The second null check inside the lock keeps racing threads from creating two instances.
        if (instance == null) {
            synchronized (KSBLESensorManager.class) {
                if (instance == null) {
                    instance = new KSBLESensorManager();
                }
            }
        }
        return instance;
    }


    /**
     * Register Proximity Sensor
     */
    private boolean registerProximitySensor() {
        boolean isRegisteredSuccessfully = false;
        if (sensorManager != null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximitySensor != null) {
                // Proximity uses the normal delay and the step detector the fastest one. This
                // result is only logged and never affects the registered flag.
                isRegisteredSuccessfully = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Null value of sensor - Proximity");
            }
        }
        return isRegisteredSuccessfully;
    }


    /**
     * Method to unregister the sensors.
     */
    private void unregisterSensors() {
        if (sensorManager != null) {
            // unregister sensor events.
            if (proximitySensor != null) {
                sensorManager.unregisterListener(this, proximitySensor);
            }
            if (stepDetectorSensor != null) {
                sensorManager.unregisterListener(this, stepDetectorSensor);
            }
        }
    }

    /**
     * Register step detector.
     *
     * @return boolean - registration for step detector sensor
     */
    public synchronized boolean registerStepDetector() {
        boolean isRegisteredSuccessfully = false;
        // Register Step Detector sensor
        if (sensorManager != null) {
            stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (stepDetectorSensor != null) {
                isRegisteredSuccessfully = sensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
                // The flag tracks whether a step detector exists, not the result of
                // registerListener. isStepDetectorActive reports this flag.
                registered = true;
            } else {
                KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Null value of sensor - Step Detector");
            }
        }
        return isRegisteredSuccessfully;
    }


    /**
     * Reset
     * Unregisters the sensors and clears the sensor references.
     */
    synchronized void reset() {
        // Listeners are removed before the references are cleared, because unregisterSensors needs
        // the sensor objects.
        unregisterSensors();
        sensorManager = null;
        proximitySensor = null;
        stepDetectorSensor = null;
        registered = false;
    }


    /**
     * Checks if is step detector active with given flag
     *
     * @return flag to check step detector is active
     */
    public synchronized boolean isStepDetectorActive() {
        return registered;
    }

    /**
     * Register sensors, on it sensor will registered.
     */
    public synchronized void registerSensors() {
        Context c = DallanexManager.getInstance().getAppContext();
        // The flag is reset first, so a missing context or missing sensor leaves
        // isStepDetectorActive false.
        registered = false;
        if (c != null) {
            initSensors(c);
        } else {
            KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Null Context instance found. Not able to register sensor for BLE performance");
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // Proximity and step events both arrive here and reach the engine through the same call.
        KSBLEServiceEngine.getInstance().onSensorEvent(event);
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Initialize sensors, then it will initiate the sensors.
     *
     * @param context the sensor to be initialize using the context.
     */
    private void initSensors(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Register Proximity sensor
            boolean isProximitySensorRegistered = registerProximitySensor();
            KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Proximity sensor is registered : " + isProximitySensorRegistered);

            // Register Step Detector Sensor
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || KSPermissionUtil.isActivityRecognitionPermissionGranted(context)) {
                boolean isStepDetectorRegistered = registerStepDetector();
                KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Step Detector Sensor is registered : " + isStepDetectorRegistered);
            } else {
                KSLogger.i(null, KSBLESensorManager.class.getSimpleName(), "Device OS is greater than Android 9 and ACTIVITY RECOGNITION permission is not granted, so skipping to register step detector sensor.");
            }
        }
    }
}
