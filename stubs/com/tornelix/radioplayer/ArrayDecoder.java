/*
 * Stand-in for the native AAC/MMS stream decoder library that MMSPlayerService drives. It decodes
 * nothing: it only stands for the decoder choice handed to ArrayAACPlayer.
 */
package com.tornelix.radioplayer;

public class ArrayDecoder {
    public static ArrayDecoder create(int decoder) {
        return new ArrayDecoder();
    }
}
