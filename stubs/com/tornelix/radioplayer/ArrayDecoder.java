/*
 * Stand-in for the native AAC/MMS stream decoder library that MMSPlayerService drives. It decodes
 * nothing: it only carries the decoder choice handed to ArrayAACPlayer.
 */
package com.tornelix.radioplayer;

public class ArrayDecoder {
    private final int decoder;

    private ArrayDecoder(int decoder) {
        this.decoder = decoder;
    }

    public static ArrayDecoder create(int decoder) {
        return new ArrayDecoder(decoder);
    }

    public int getDecoder() {
        return decoder;
    }
}
