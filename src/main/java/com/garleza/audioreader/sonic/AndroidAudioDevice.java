/*
 * Wraps one AudioTrack that plays 16-bit PCM on the music stream, fed by writeSamples and driven
 * by play, pause, stop and release.
 */
package com.garleza.audioreader.sonic;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16-bit PCM to the speaker through an AudioTrack in stream mode.
 */
public class AndroidAudioDevice {
	private final AudioTrack track;

	public AndroidAudioDevice(int sampleRate, int numberOfChannels) {
		int channelConfig = numberOfChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is four times the larger of the platform minimum and 4096 bytes, e.g. a
		// 3528-byte minimum gives 16384.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(bufferSize, 4096) * 4, AudioTrack.MODE_STREAM);
	}

	public void play() {
		track.play();
	}

	public void pause() {
		track.pause();
	}

	public void stop() {
		// Pausing and flushing before stop discards queued samples instead of letting them drain.
		track.pause();
		track.flush();
		track.stop();
	}

	public void release() {
		track.release();
	}

	public void writeSamples(byte[] samples, int length) {
		track.write(samples, 0, length);
	}
}
