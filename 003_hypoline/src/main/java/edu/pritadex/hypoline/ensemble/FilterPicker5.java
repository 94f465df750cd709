package edu.pritadex.hypoline.ensemble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Automatic onset picker on a filter bank. The trace is split into octave bands (from half
 * Nyquist down to 0.5 Hz, at most six). In each band the absolute band-passed amplitude is
 * normalised by its running mean and deviation over LONG_TERM seconds; the characteristic
 * function (CF) is the maximum of these over the bands. A CF at or above threshold1 triggers, and
 * the trigger is confirmed when the mean CF over the following T_UP seconds, with the running
 * statistics held, reaches threshold2. After a pick the CF must fall below 1 before the next
 * trigger.
 */
public class FilterPicker5 {

	private static final double LONG_TERM = 10; // s, window of the running statistics
	private static final double T_UP = 0.4;     // s, confirmation window after a trigger
	private static final double WARM_UP = 0.5;  // s, no trigger before the statistics settle
	private static final double MIN_FREQ = 0.5; // Hz, lowest band edge

	public double threshold1 = 10;
	public double threshold2 = 6;
	public List<PickData> triggerPickData = new ArrayList<PickData>();

	/**
	 * One confirmed trigger.
	 */
	public static class PickData {
		/** sample indices: the last one before the onset with CF at most 1, and the trigger */
		public double[] indices;
		/** peak band-passed amplitude in the confirmation window */
		public double amplitude;

		PickData(double first, double trigger, double amplitude) {
			this.indices = new double[] { first, trigger };
			this.amplitude = amplitude;
		}
	}

	/**
	 * Picks samples[start..] at sample interval dt (s) and adds the confirmed triggers to
	 * triggerPickData; indices count from the start of samples.
	 */
	public void apply(double dt, float[] samples, int start) {
		int n = samples.length;
		if (n - start < 2)
			return;
		int nb = 0;
		double[] aLow = new double[6], aHigh = new double[6];
		for (double fh = 0.25 / dt; nb < 6 && (nb == 0 || fh / 2 >= MIN_FREQ); fh /= 2, nb++) {
			aHigh[nb] = 1 - Math.exp(-2 * Math.PI * fh * dt);
			aLow[nb] = 1 - Math.exp(-Math.PI * fh * dt);
		}
		double[] lp = new double[nb], bp = new double[nb], m = new double[nb], var = new double[nb];
		Arrays.fill(lp, samples[start]);
		double c = Math.min(1, dt / LONG_TERM);
		int nUp = Math.max(1, (int) Math.round(T_UP / dt));
		int nWarm = (int) Math.round(WARM_UP / dt);
		double[] cf = new double[n];
		int trigger = -1;     // index of a pending trigger
		boolean armed = true;
		double sum = 0, amp = 0;
		for (int i = start; i < n; i++) {
			double x = samples[i];
			double k = Math.max(c, 1.0 / (i - start + 1)); // exact mean while the window fills
			double peak = 0;
			for (int b = 0; b < nb; b++) {
				lp[b] += aLow[b] * (x - lp[b]);         // high pass = x - low pass at fh/2
				bp[b] += aHigh[b] * (x - lp[b] - bp[b]); // then low pass at fh
				double v = Math.abs(bp[b]);
				peak = Math.max(peak, v);
				double sd = Math.sqrt(var[b]);
				if (i - start >= nWarm && sd > 0)
					cf[i] = Math.max(cf[i], (v - m[b]) / sd);
				if (trigger < 0) {
					m[b] += k * (v - m[b]);
					var[b] += k * ((v - m[b]) * (v - m[b]) - var[b]);
				}
			}
			if (trigger < 0 && armed && cf[i] >= threshold1) {
				trigger = i;
				sum = 0;
				amp = 0;
			}
			if (trigger >= 0) {
				sum += cf[i];
				amp = Math.max(amp, peak);
				if (i - trigger + 1 == nUp) {
					if (sum / nUp >= threshold2) {
						int first = trigger - 1;
						while (first > start && trigger - first < nUp && cf[first] > 1)
							first--;
						triggerPickData.add(new PickData(first, trigger, amp));
						armed = false;
					}
					trigger = -1;
				}
			} else if (!armed && cf[i] < 1) {
				armed = true;
			}
		}
	}
}
