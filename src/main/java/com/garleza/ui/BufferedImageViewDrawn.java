package com.garleza.ui;

/**
 * Listener notified when a {@link BufferedImageView} has been drawn
 * 
 */
public interface BufferedImageViewDrawn {

    /**
     * "Notify" the registered listener that a draw occurs
     */
    public void bufferedImageViewDrawn();
}
