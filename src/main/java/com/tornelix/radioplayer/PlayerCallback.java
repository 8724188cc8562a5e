package com.tornelix.radioplayer;

/**
 * Callbacks used to manage the player.
 */
public interface PlayerCallback {

	/**
	 * Called when playback has started.
	 */
	public void playerStarted();
	
	/**
	 * Called when playback has stopped.
	 * @param reason the reason the playback stopped.
	 */
	public void playerStopped(int reason);
	
	/**
	 * Called from time to time while the stream is decoded, with the state of the audio buffer.
	 * @param isPlaying false while the audio is only being buffered, not yet played.
	 * @param audioBufferSizeMs the audio held in the buffer, in milliseconds of playing.
	 * @param audioBufferCapacityMs the capacity of the audio buffer, in milliseconds.
	 */
	public void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);
	
}
