// Stand-in for libresample4j's Resampler (not that library): band-limited resampling with a
// Blackman-windowed sinc kernel, low-passed at min(1, factor) of the input Nyquist frequency.
package com.laszlosystems.libresample4j;

import java.util.Arrays;

public class Resampler {

	/** Kernel half-width in zero crossings of the sinc. */
	private final int zeros;
	/** Input kept from earlier batches that later output samples still reach. */
	private float[] pending = new float[0];
	/** Position of the next output sample in pending, in input samples. */
	private double time;

	/** minFactor and maxFactor bound the factors given to process; this kernel needs no setup from them. */
	public Resampler(boolean highQuality, double minFactor, double maxFactor) {
		zeros = highQuality ? 32 : 16;
	}

	/**
	 * Resamples inLen samples of in (output rate = factor * input rate) into out, at most outLen
	 * samples. Input before the first and, with lastBatch, after the last sample counts as zero;
	 * otherwise output that needs input not yet given waits for the next batch.
	 * 
	 * @return the number of samples written to out
	 */
	public int process(double factor, float[] in, int inOff, int inLen, boolean lastBatch, float[] out, int outOff,
			int outLen) {
		float[] buf = Arrays.copyOf(pending, pending.length + inLen);
		System.arraycopy(in, inOff, buf, pending.length, inLen);
		double fc = Math.min(1.0, factor);
		double half = zeros / fc;
		int written = 0;
		while (written < outLen && (lastBatch ? time < buf.length : time + half < buf.length)) {
			double sum = 0;
			int last = Math.min(buf.length - 1, (int) Math.floor(time + half));
			for (int i = Math.max(0, (int) Math.ceil(time - half)); i <= last; i++) {
				double x = i - time;
				double u = Math.PI * x / half;
				double window = 0.42 + 0.5 * Math.cos(u) + 0.08 * Math.cos(2 * u);
				double s = x == 0 ? 1.0 : Math.sin(Math.PI * fc * x) / (Math.PI * fc * x);
				sum += buf[i] * s * window;
			}
			out[outOff + written++] = (float) (fc * sum);
			time += 1.0 / factor;
		}
		int used = (int) Math.max(0, Math.min(buf.length, Math.floor(time - half)));
		pending = Arrays.copyOfRange(buf, used, buf.length);
		time -= used;
		return written;
	}
}
