/*
 * Keeps a private fixed list of five ascending timeout values.
 */
package com.garleza.radio.utils;

public class TimeoutFormatter {

    private static int[] valuesRef = new int[]{20, 30, 45, 60, 120};
}
