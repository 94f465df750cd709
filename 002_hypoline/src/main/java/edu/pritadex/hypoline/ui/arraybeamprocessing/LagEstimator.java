/*
 * Estimates sample lags between traces by normalized cross-correlation of every ordered pair of
 * float[] traces in an untyped list. For each pair the lag with the highest normalized score is
 * stored in a matrix, and that score is added to the first trace's running total. The row of the
 * trace with the highest total is returned as the lag vector. The static maxLag is rewritten on
 * each call from the first trace's length.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LagEstimator {
    
    private static int maxLag = 25;
    
    public LagEstimator() {
      
    }
    
    public static double[] estimateDelays(final ArrayList traces) {
        final double[] delays = new double[traces.size()];
        // Lags run from -maxLag to maxLag - 1, so a first trace of 100 samples searches -50 to 49.
        // The list must hold a trace, since get(0) on an empty ArrayList throws.
        maxLag = ((float[]) traces.get(0)).length / 2;
        delays[0] = 0D;
        final double[][] correlation = new double[traces.size()][traces.size()];
        final double[] xcorr_sum_vector = new double[traces.size()];
        
        // Every ordered pair is scored, including a trace with itself; for a non-zero trace that
        // pair's best score is 1.
        for (int i = 0; i < delays.length; i++) {
            for (int k = 0; k < delays.length; k++) {
                final float[] para = (float[]) traces.get(i);
                final float[] parb = (float[]) traces.get(k);
                final int stepSize = 1;
                final int offs1 = 0;
                final int offs2 = 0;
                final int len = Math.min(
                    para.length - offs1,
                    parb.length - offs2) / stepSize;
                double a = 0.;
                double b = 0.;
                for (int l = 0; l < len; l++) {
                    a = a + para[l * stepSize + offs1] * para[l * stepSize + offs1];
                    b = b + parb[l * stepSize + offs2] * parb[l * stepSize + offs2];
                }
                final double xcorr_norm = Math.sqrt(a * b);
                // ms starts below every value, so the best lag is taken even when all normalised
                // correlations are zero or negative.
                double ms = -Double.MAX_VALUE; 
                int minLag = 0;
                for (int m = -maxLag; m < maxLag; m++) {
                    double pvalue = 0.;
                    for (int l = 0; l < len; l++) {
                      // For lag m, sample l of trace i pairs with sample l + m of trace k; pairs
                      // outside the common length are skipped, not zero-padded, so large lags sum
                      // fewer products.
                      int targetIndex = l * stepSize + offs2 + m;
                      if (targetIndex < 0 || targetIndex >= len) {
                        continue;
                      }
                      pvalue =
                            pvalue +
                            para[l * stepSize + offs1] * parb[targetIndex];
                    }
                    // An all-zero trace makes xcorr_norm 0; the resulting NaN quotients never beat
                    // ms, and the score is then returned as 0.
                    pvalue = pvalue / xcorr_norm;
                    if (pvalue > ms) {
                      ms = pvalue;
                      minLag = m;
                    }
                }
                // The one-entry map carries the best lag and its score together. The matrix gets
                // the lag in samples, and row i's total gets the score.
                final Map<Integer, Double> result = new HashMap<Integer, Double>();
                result.put(minLag, xcorr_norm > 0 ? ms : 0.0);
                final double resultValue = result.values().toArray(new Double[1])[0];
                correlation[i][k] =
                    result.keySet().toArray(new Integer[1])[0].intValue();
                xcorr_sum_vector[i] = xcorr_sum_vector[i] + resultValue;
            }
        }
        
        // The reference is the trace with the highest summed score, and on ties the lowest index
        // wins. The returned row gives each trace's lag in samples relative to that reference.
        int maxIndex = 0;
        double xcorr_sum = -Double.MAX_VALUE;
        for (int i = 0; i < delays.length; i++) {
            if (xcorr_sum_vector[i] > xcorr_sum) {
                xcorr_sum = xcorr_sum_vector[i];
                maxIndex = i;
            }
        }
        
        return correlation[maxIndex];
    } 
}
