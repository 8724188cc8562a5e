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
	 * Callback to feed raw PCM data.
	 * @param stereo whether the samples are stereo.
	 * @param numSamples number of samples in the buffer.
	 * @param pcmBuffer the PCM buffer.
	 */
	public void playerPCMFeedBuffer(boolean stereo, int numSamples, int pcmBuffer);
	
}
