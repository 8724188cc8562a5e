/*
 * Stand-in for the native AAC/MMS stream player (a device-level decoder and renderer, not rebuilt
 * here). play() opens the stream: when it answers, the callback hears playerStarted() and the
 * stream is read (and dropped) until stop() or its end; then playerStopped(). A stream that cannot
 * be opened ends at once with playerStopped().
 */
package com.tornelix.radioplayer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ArrayAACPlayer {
    private final PlayerCallback callback;
    private volatile boolean stopped;

    public ArrayAACPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.callback = callback;
    }

    /** Blocks while the stream plays. An mms:// address is read over http, as the MMS-over-HTTP streams are. */
    public void play(String url, int expectedKBitSecRate) {
        stopped = false;
        String address = url.startsWith("mms://") ? "http://" + url.substring("mms://".length()) : url;
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                callback.playerStarted();
                byte[] buffer = new byte[4096];
                while (!stopped && in.read(buffer) >= 0) {
                    // the samples would be decoded and played here
                }
            }
        } catch (Exception e) {
            // the stream could not be opened or broke off
        }
        callback.playerStopped(0);
    }

    public void stop() {
        stopped = true;
    }
}
