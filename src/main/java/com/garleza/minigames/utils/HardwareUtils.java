package com.garleza.minigames.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Utility class to provide access to methods to detect some hardware
 * capabilities.
 * 
 *
 */
public abstract class HardwareUtils {

	/**
	 * Return false if current device is not able to use an accelerometer.
	 * @param context The context that requests the feature.
	 * @return True only if hardware can handle required features.
	 */
	public static boolean canUseAccelerometer(Context context) {
		boolean result = true;
		// A missing sensor service counts as no accelerometer.
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager!=null) {
			// Only the default accelerometer is checked; none means false.
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer==null) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
