package com.garleza.audioreader.sonic;

/**
 * Changes the speed of 16-bit little-endian PCM without changing its pitch. The input is cut at
 * its pitch period (found by the average magnitude difference over 65..400 Hz); to go faster a
 * period is cross-faded into the next one(s) and the skipped samples dropped, to go slower a
 * cross-faded period is inserted. Samples are held back until enough input is there to look
 * ahead, so putBytes may give no output at once.
 */
public class Sonic {
	private static final int MIN_PITCH = 65;
	private static final int MAX_PITCH = 400;

	private final int channels;
	private final int minPeriod;
	private final int maxPeriod;
	private final int step;
	private float speed = 1.0f;
	private short[] input = new short[0];
	private int inputFrames;
	private byte[] output = new byte[0];
	private int outputLength;
	private double consumed;
	private double produced;

	public Sonic(int sampleRate, int numberOfChannels) {
		channels = Math.max(1, numberOfChannels);
		minPeriod = Math.max(1, sampleRate / MAX_PITCH);
		maxPeriod = Math.max(minPeriod + 1, sampleRate / MIN_PITCH);
		step = Math.max(1, sampleRate / 4000);
	}

	public void setSpeed(float speed) {
		this.speed = speed;
		consumed = 0;
		produced = 0;
	}

	public void putBytes(byte[] buffer, int length) {
		int frames = length / (2 * channels);
		ensureInput(inputFrames + frames);
		for (int i = 0; i < frames * channels; i++) {
			input[inputFrames * channels + i] = (short) ((buffer[2 * i] & 0xFF) | (buffer[2 * i + 1] << 8));
		}
		inputFrames += frames;
		process();
	}

	public int availableBytes() {
		return outputLength;
	}

	/** Copies at most maxBytes of the output into buffer and returns how many were copied. */
	public int receiveBytes(byte[] buffer, int maxBytes) {
		int count = Math.min(Math.min(maxBytes, buffer.length), outputLength);
		System.arraycopy(output, 0, buffer, 0, count);
		System.arraycopy(output, count, output, 0, outputLength - count);
		outputLength -= count;
		return count;
	}

	private void process() {
		int position = 0;
		if (speed == 1.0f || speed <= 0f) {
			emit(position, inputFrames);
			position = inputFrames;
		} else {
			while (inputFrames - position >= 4 * maxPeriod) {
				int period = findPeriod(position);
				double wanted = produced * speed;
				if (consumed < wanted - period) {
					// behind: cross-fade this period into one further on and drop what lies between
					int skip = period * (int) Math.max(1, Math.min(3, (wanted - consumed) / period));
					crossFade(position, position + skip, period);
					position += skip + period;
					consumed += skip + period;
					produced += period;
				} else if (consumed > wanted + period * speed) {
					// ahead: play this period, then a period fading from the next one back to it
					emit(position, period);
					crossFade(position + period, position, period);
					position += period;
					consumed += period;
					produced += 2 * period;
				} else {
					emit(position, period);
					position += period;
					consumed += period;
					produced += period;
				}
			}
		}
		System.arraycopy(input, position * channels, input, 0, (inputFrames - position) * channels);
		inputFrames -= position;
	}

	private int findPeriod(int position) {
		int best = minPeriod;
		long bestDiff = Long.MAX_VALUE;
		for (int lag = minPeriod; lag <= maxPeriod; lag += step) {
			long diff = 0;
			for (int i = 0; i < maxPeriod; i += step) {
				diff += Math.abs(mono(position + i) - mono(position + i + lag));
			}
			// compare per-lag means without division: diff / lag < bestDiff / best
			if (diff * best < bestDiff * lag || bestDiff == Long.MAX_VALUE) {
				bestDiff = diff;
				best = lag;
			}
		}
		return best;
	}

	private int mono(int frame) {
		int sum = 0;
		for (int c = 0; c < channels; c++) sum += input[frame * channels + c];
		return sum / channels;
	}

	private void emit(int frame, int frames) {
		ensureOutput(frames);
		for (int i = 0; i < frames * channels; i++) {
			short sample = input[frame * channels + i];
			output[outputLength++] = (byte) (sample & 0xFF);
			output[outputLength++] = (byte) ((sample >> 8) & 0xFF);
		}
	}

	/** Emits period frames going from the frames at fadeOut to the frames at fadeIn. */
	private void crossFade(int fadeOut, int fadeIn, int period) {
		ensureOutput(period);
		for (int i = 0; i < period; i++) {
			for (int c = 0; c < channels; c++) {
				int sample = (input[(fadeOut + i) * channels + c] * (period - i) + input[(fadeIn + i) * channels + c] * i) / period;
				output[outputLength++] = (byte) (sample & 0xFF);
				output[outputLength++] = (byte) ((sample >> 8) & 0xFF);
			}
		}
	}

	private void ensureInput(int frames) {
		if (input.length < frames * channels) {
			short[] bigger = new short[frames * channels * 2];
			System.arraycopy(input, 0, bigger, 0, inputFrames * channels);
			input = bigger;
		}
	}

	private void ensureOutput(int frames) {
		int needed = outputLength + frames * channels * 2;
		if (output.length < needed) {
			byte[] bigger = new byte[needed * 2];
			System.arraycopy(output, 0, bigger, 0, outputLength);
			output = bigger;
		}
	}
}
