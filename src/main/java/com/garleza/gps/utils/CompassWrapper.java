/*
 * Turns accelerometer and magnetometer readings into a heading and an eight-way direction label
 * for a CompassListener. Each sensor event stores that sensor's latest vector. When SensorManager
 * can build a rotation matrix from both vectors, the azimuth is converted to a 0 to 360 value and
 * passed to onCompassChanged. getResStableMatch maps that value to one of eight string resources
 * and calls onOrientationResChanged only when the last four readings agree on a new one. Events
 * arrive between registerSensor and unRegisterSensor, and the listener is called without a null
 * check.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garleza.gps.R;

import java.util.Arrays;

public class CompassWrapper implements SensorEventListener {

    private SensorManager mSensorManager;
    private float[] orientVals = new float[3];
    private float[] mGravs = new float[3];
    private float[] mGeoMags = new float[3];
    /**
     * 16 elements, so getRotationMatrix fills a 4x4 matrix, which getOrientation also accepts.
     */
    private float[] Rotation = new float[16];
    private float[] Inclinaison = new float[16];
    private int lastOrientation;
    private Sensor gsensor;
    private Sensor msensor;
    /**
     * Starts at -1, a value getResMatch never returns for the indexes 0 to 7, so the first stable
     * direction is reported.
     */
    private int lastStableMatch = -1;
    private CompassListener mCompassListener;

    /**
     * The last four matches, oldest first; the -1 fill keeps any direction from counting as stable
     * before four readings.
     */
    private int[] history = {-1, -1, -1, -1};

    public interface CompassListener {
        public void onCompassChanged(float orientation);

        public void onOrientationResChanged(int orientationResID);
    }

    public CompassWrapper(Context context, CompassListener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mCompassListener = listener;
    }

    public static boolean isCompassAvailable(Context c) {
        final PackageManager manager = c.getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) && manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
    }

    public void registerSensor() {
        mSensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensor() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Both branches keep a copy rather than the event's array, since the framework may
                // reuse that array.
                for (int i = 0; i < 3; i++) {
                    mGravs[i] = event.values[i];
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeoMags = event.values.clone();
                break;
            default:
                return;
        }

        boolean success = SensorManager.getRotationMatrix(Rotation, Inclinaison, mGravs, mGeoMags);

        if (success) {
            SensorManager.getOrientation(Rotation, orientVals);
            // Orientation contains azimuth, pitch and roll
            lastOrientation = 180 - (int) (Math.toDegrees(orientVals[0]) + 0.5);
            try {
                // Exceptions here are swallowed so the heading below is still delivered.
                getResStableMatch(lastOrientation);
            } catch (Exception e) {

            }
            mCompassListener.onCompassChanged(lastOrientation);
        }
    }

    private void getResStableMatch(int orientation) {

        // Rounds to the nearest of eight 45-degree sectors: 180 gives 4.5, index 4, north; 359
        // gives 8.47, index 8, which % 8 folds to 0, south.
        int currentMatch = getResMatch(((int) ((double) orientation * 8. / 360.
                + .5)) % 8);

        // shift the history and push the new match at the end
        for (int i = 0; i < history.length - 1; i++) {
            history[i] = history[i + 1];
        }
        history[history.length - 1] = currentMatch;

        // copy of the stack to order it
        int[] ordHist = new int[history.length];
        for (int i = 0; i < ordHist.length; i++) {
            ordHist[i] = history[i];
        }

        // sort the stack
        Arrays.sort(ordHist);

        // if the first equals the last, the match is stable
        if ((ordHist[0] == ordHist[ordHist.length - 1])
                && (ordHist[0] != lastStableMatch)) {
            lastStableMatch = ordHist[0];
            mCompassListener.onOrientationResChanged(ordHist[0]);
        }

    }

    private int getResMatch(int eightDirections) {
        int degre = -1;
        switch (eightDirections) {

            case 0:
                degre = R.string.garleza_gps_orientation_south_display;
                break;
            case 1:
                degre = R.string.garleza_gps_orientation_south_east_display;
                break;
            case 2:
                degre = R.string.garleza_gps_orientation_east_display;
                break;
            case 3:
                degre = R.string.garleza_gps_orientation_north_east_display;
                break;
            case 4:
                degre = R.string.garleza_gps_orientation_north_display;
                break;
            case 5:
                degre = R.string.garleza_gps_orientation_north_west_display;
                break;
            case 6:
                degre = R.string.garleza_gps_orientation_west_display;
                break;
            case 7:
                degre = R.string.garleza_gps_orientation_south_west_display;
                break;

        }
        return degre;
    }
}
