/*
 * Reads and writes device settings by reflection: each setting name maps to a class name and a
 * static method name, and that method is called with the ContentResolver, the setting name and a
 * value. For a name without a map entry, put_rom_parameter returns false and get_rom_parameter
 * returns null. Exceptions are logged and turn into false, null or the caller's default value.
 */
package com.garleza.romaccess;

import android.content.ContentResolver;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes ROM settings through reflection, using the class and method names registered per parameter.
 */
@Deprecated
final public class RomAccess {

    /**
     * Keyed by setting name; first holds the fully qualified class name and second the static
     * method name to call.
     */
    private static Map<String, Triplet<String, String, String>> map_put = new HashMap<String, Triplet<String, String, String>>();
    private static Map<String, Triplet<String, String, String>> map_get = new HashMap<String, Triplet<String, String, String>>();

    public static String AIRPLANE_MODE_ON = "airplane_mode_on";
    public static String AUTO_TIME = "auto_time";
    public static String AUTO_TIME_ZONE = "auto_time_zone";
    public static String DATA_ROAMING = "data_roaming";

    public static boolean put_rom_parameter (ContentResolver c, String parameter, Object value) {
        try {
            Triplet<String, String, String> pair = map_put.get(parameter);
            if (pair != null) {
                Method m = null;
                // Takes the first public method with a matching name whatever its parameter count,
                // so it must accept the three arguments passed below.
                Method methods[] = Class.forName(pair.first).getMethods();
                for (int i = 0 ; i < methods.length ; i++) {
                    if (methods[i].getName().equals(pair.second)) {
                        m = methods[i];
                        break;
                    }
                }
                if (m != null) {
                    // The result is cast to Boolean; a non-Boolean result or null throws, is
                    // caught and gives false.
                    return (Boolean) m.invoke(null, c, parameter, value);
                }
            }
        } catch (Exception e) {
            Log.e("RomAccess", "", e);
        }
        return false;
    }

    public static Object get_rom_parameter (ContentResolver c, String parameter, Object value) {
        Object obj = null;
        try {
            Triplet<String, String, String> pair = map_get.get(parameter);
            if (pair != null) {
                Method m = null;
                Method methods[] = Class.forName(pair.first).getMethods();
                for (int i = 0 ; i < methods.length ; i++) {
                    // Unlike the put lookup, this also requires exactly three parameters, choosing
                    // among overloads with that name.
                    if ((methods[i].getName().equals(pair.second) && (methods[i].getParameterTypes().length == 3))) {
                        m = methods[i];
                        break;
                    }
                }
                if (m != null) {
                    // A null receiver means the method must be static.
                    obj = m.invoke(null, c, parameter, value);
                }
                return obj;
            }
        } catch (Exception e) {
            Log.e("RomAccess", "", e);
        }
        return obj;
    }

    /**
     * Value serves both as the default passed to the getter and as the fallback; a null result
     * throws NullPointerException on unboxing and returns value, while a non-Integer result throws
     * ClassCastException, which is not caught here.
     */
    public static int get_int_parameter (ContentResolver c, String parameter, int value) {
        try {
            return (Integer) get_rom_parameter(c, parameter, value);
        } catch (NullPointerException e) {
            Log.e("RomAccess", "", e);
        }
        return value;
    }

    private static class Triplet<A, B, C> {
        A first;
        B second;
    }

}
