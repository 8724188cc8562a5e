/*
 * Reads and sets the mobile data switch by calling ConnectivityManager's getMobileDataEnabled and
 * setMobileDataEnabled through reflection. FragmentTelephony uses it on API 19 and below, and when
 * the network settings service is missing. Every reflection failure is logged and swallowed, so
 * callers never see an exception.
 */
package com.garleza.settings.connection.telephony;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkDataHelper {

    public static void setMobileDataEnabled(boolean b, Context context) {
        try {
            Class<?> conmanClass = Class.forName("android.net.ConnectivityManager");
            // The method is looked up with a primitive boolean parameter (Boolean.TYPE) to match
            // setMobileDataEnabled(boolean). setAccessible(true) lets invoke go ahead even where
            // normal access checks would refuse.
            final Method setMobileDataEnabledMethod = conmanClass.getMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), b);

        } catch (ClassNotFoundException e) {
            Log.e("setMobileDataEnabled", "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("setMobileDataEnabled", "NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e("setMobileDataEnabled", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e("setMobileDataEnabled", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("setMobileDataEnabled", "InvocationTargetException");
        }
    }

    public static boolean getMobileDataEnabled(Context context) {
        try {
            Class<?> conmanClass = Class.forName("android.net.ConnectivityManager");
            final Method getMobileDataEnabledMethod = conmanClass.getMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            // The boxed Boolean result is unwrapped. Any caught failure falls through to return
            // false, so callers read the data as off.
            return ((Boolean) getMobileDataEnabledMethod.invoke((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))).booleanValue();
        } catch (ClassNotFoundException e) {
            Log.e("usb storage enable", "ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("usb storage enable", "NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            Log.e("usb storage enable", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e("usb storage enable", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("usb storage enable", "InvocationTargetException");
        }
        return false;
    }
}
