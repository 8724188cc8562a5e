/*
 * Holds one callback interface whose single method takes no arguments.
 */
package com.garleza.calendar.v2.utils;

public class AgendaHelper {

    public interface DestroyFragmentCallback {
        void destroy();
    }
}
