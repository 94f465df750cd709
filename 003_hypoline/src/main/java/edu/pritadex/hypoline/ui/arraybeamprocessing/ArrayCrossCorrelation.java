/*
 * Aligns the traces of an array by normalised cross-correlation. calcCrossCorrPicks sets the
 * shared static lag bound to half the first trace's length, correlates every ordered pair of
 * traces through crossCorrelation, and takes as reference the trace whose summed best scores are
 * highest. It returns that trace's row of best lags, one for each trace.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayCrossCorrelation {

	/**
	 * This lag bound is shared by all calls; calcCrossCorrPicks overwrites it, so a direct call to
	 * crossCorrelation uses the last value set (25 at start).
	 */
	private static int maxdelay = 25;

	public ArrayCrossCorrelation() {
	}

	public static double[] calcCrossCorrPicks(List<float[]> arrayData) {
		double[] crossCorrPicks = new double[arrayData.size()];
		// The first trace sets the lag range: with 200 samples, crossCorrelation tries lags -100
		// to 99.
		maxdelay = arrayData.get(0).length / 2;
		crossCorrPicks[0] = 0.0;

		double[][] xcorrpicks = new double[arrayData.size()][arrayData.size()];
		double[] sums = new double[arrayData.size()];
		for (int j1 = 0; j1 < crossCorrPicks.length; j1++) {
			for (int j2 = 0; j2 < crossCorrPicks.length; j2++) {
				// Every ordered pair, self-pairs included, is correlated; the single map entry
				// holds the best lag as its key and the score as its value.
				Map<Integer, Double> tempres = crossCorrelation(arrayData.get(j1), arrayData.get(j2));
				Double[] tempdoublehold = new Double[1];
				tempdoublehold = tempres.values().toArray(tempdoublehold);
				Double tempdouble = tempdoublehold[0];

				Integer[] tempintegerholder = new Integer[1];
				tempintegerholder = tempres.keySet().toArray(tempintegerholder);
				Integer tempinteger = tempintegerholder[0];
				xcorrpicks[j1][j2] = tempinteger;
				sums[j1] = sums[j1] + tempdouble;
			}
		}

		int max_index = 0;
		double max_val = -Double.MAX_VALUE;
		for (int i = 0; i < crossCorrPicks.length; i++) {
			if (sums[i] > max_val) {
				max_val = sums[i];
				max_index = i;
			}
		}

		// Row max_index holds the lag of every trace relative to the reference trace.
		crossCorrPicks = xcorrpicks[max_index];
		return crossCorrPicks;
	}

	public static Map<Integer, Double> crossCorrelation(float[] x, float[] y) {
		int min = Math.min(x.length, y.length);

		// Normalised cross-correlation: energies of both traces
		double downsuma = 0.0;
		double downsumb = 0.0;

		for (int i = 0; i < min; i++) {
			downsuma += x[i] * x[i];
			downsumb += y[i] * y[i];
		}
		// If either trace is all zero, norm is 0 and every ratio becomes NaN or infinite; the score
		// is then returned as 0.
		double norm = Math.sqrt(downsuma * downsumb);

		double max_cross_corr = -Double.MAX_VALUE;
		int max_corr_shift = 0;

		// Only products where both indices fall within the shorter length count; the sum is
		// divided by the full-trace energy norm.
		for (int i = -maxdelay; i < maxdelay; i++) {
			double x_y_cc = 0.0;
			for (int j = 0; j < min; j++) {
				int val = j + i;
				if (val < 0 || val >= min) {
					continue;
				}
				// A lag i pairs x[j] with y[j+i]: if x has a spike at sample 10 and y at 13, lag 3
				// scores highest.
				x_y_cc += x[j] * y[val];
			}
			x_y_cc = x_y_cc / norm;
			if (x_y_cc > max_cross_corr) {
				max_cross_corr = x_y_cc;
				max_corr_shift = i;
			}
		}

		Map<Integer, Double> tempres = new HashMap<Integer, Double>();
		tempres.put(max_corr_shift, norm > 0 ? max_cross_corr : 0.0);
		return tempres;
	}

}
