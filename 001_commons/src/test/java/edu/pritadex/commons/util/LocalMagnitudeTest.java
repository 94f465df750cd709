package edu.pritadex.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LocalMagnitudeTest {

	/** Rounded to 0.1 as the class does. */
	static double round(double ml) {
		return Math.round(ml * 10) / 10.0;
	}

	/**
	 * A 2 Hz velocity sine (nm/s) with a smooth 2 s onset, run as the trace renderer runs it: the
	 * half peak-to-peak in µm matches the ground displacement times the Wood-Anderson response
	 * (T0 0.8 s, damping 0.7) at 2 Hz, and ML at 10 km follows log10(A) + 1.5 log10(d) + 0.45.
	 */
	@Test
	void woodAndersonAmplitudeAndMl() {
		float rate = 100f, f = 2f, disp = 1000f; // displacement amplitude in nm
		float[] v = new float[2000];
		for (int i = 0; i < v.length; i++) {
			double t = i / rate;
			v[i] = (float) (Math.min(1, t / 2) * disp * 2 * Math.PI * f * Math.sin(2 * Math.PI * f * t));
		}
		LocalMagnitude lm = new LocalMagnitude(v, rate, 0);
		lm.woodAnderson();
		// the first sample repeats the second, scaled by the rate like all others
		assertEquals(lm.getWaSamples()[1], lm.getWaSamples()[0]);
		lm.peak2peak(lm.getWaSamples());
		double r2 = Math.pow(f * 0.8, 2);
		double wa = r2 / Math.sqrt(Math.pow(1 - r2, 2) + Math.pow(2 * 0.7 * f * 0.8, 2));
		assertEquals(disp / 1000 * wa, lm.getAmpmy(), 0.04 * wa);
		assertEquals(round(Math.log10(lm.getAmpmy()) + 1.5 + 0.45), lm.calcMl(10f, lm.getAmpmy()), 1e-6);
	}

	/** Each distance band uses its own constants (3 and 100 km fall into the upper band), and calcAmplitude inverts calcMl there in units 1000 times larger. */
	@Test
	void mlBandsAndTheirInverse() {
		LocalMagnitude lm = new LocalMagnitude();
		double[][] bands = { { 1, 1.0, 0.7 }, { 3, 1.5, 0.45 }, { 10, 1.5, 0.45 }, { 100, 2.56, -1.67 }, { 300, 2.56, -1.67 } };
		for (double[] b : bands) {
			float d = (float) b[0];
			assertEquals(round(Math.log10(0.5) + b[1] * Math.log10(d) + b[2]), lm.calcMl(d, 0.5f), 1e-6, "d=" + d);
			assertEquals(2.0f, lm.calcMl(d, lm.calcAmplitude(d, 2.0f) / 1000f), 1e-6, "d=" + d);
		}
	}
}
