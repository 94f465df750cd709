/*
 * Reduces a range of samples to one minimum and one maximum per pixel column, for drawing a trace
 * into plotWidth pixels. The results go into the caller's arrays, which must hold at least
 * plotWidth entries.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.MathUtil;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

@Deprecated
public final class Algorithms {

	public static void MinMax(float[] sourceValues, int startSample, int endSample, int plotWidth, float[] maxValues, float[] minValues, boolean[] isNan,
			boolean splineInterpolateSmall) {

		// Samples per pixel; for example, samples 0..1000 drawn into 100 pixels give 10.
		double stepWidth = (endSample - startSample) / ((double) plotWidth);

		if (stepWidth < 1.0) {
			if (splineInterpolateSmall) {
				double source[] = MathUtil.floatArrayToDoubleArray(sourceValues);

				// The spline is fitted over the whole array, not only the requested range, and
				// SplineInterpolator needs at least three points.
				double[] time_in = new double[source.length];
				for (int i = 0; i < time_in.length; i++) {
					time_in[i] = i;
				}

				SplineInterpolator interpolator = new SplineInterpolator();
				PolynomialSplineFunction splineFunction = interpolator.interpolate(time_in, source);

				double[] dest = new double[(int) ((source.length / stepWidth))];
				// past this index the last source sample is repeated instead of interpolated
				int smallThreshold = dest.length - (int) (1 / stepWidth);

				for (int i = 0; i < dest.length; i++) {
					if (i < smallThreshold) {
						dest[i] = splineFunction.value(i * stepWidth);
					} else {
						dest[i] = source[source.length - 1];
					}
				}

				// startSample and endSample are mapped to resampled indices. stepWidth 1 then sends the result
				// through the peak-to-peak branch below.
				startSample = (int) (startSample / stepWidth);
				endSample = (int) (endSample / stepWidth);
				sourceValues = MathUtil.doubleArrayToFloatArray(dest);
				stepWidth = 1;
			} else {
				// With fewer samples than pixels, each pixel takes the nearest sample; for
				// example, start 10 and stepWidth 0.25 give pixel 4 sample 11.
				for (int pixel = 0; pixel < plotWidth; pixel++) {
					int sampleIndex = startSample + (int) Math.rint((stepWidth * pixel));
					if (sampleIndex > (sourceValues.length - 1)) {
						sampleIndex = sourceValues.length - 1;
					}

					if ((sampleIndex < startSample) || (sampleIndex > endSample)) {
						continue;
					}

					maxValues[pixel] = sourceValues[sampleIndex];

					isNan[pixel] = Float.isNaN(sourceValues[sampleIndex]);
				}

				minValues[0] = maxValues[0];

				// Each pixel's minimum becomes the next pixel's sample, so the drawn vertical span
				// joins neighbouring samples; plotWidth must be at least 2.
				for (int pixel = 1; pixel < plotWidth; pixel++) {
					minValues[pixel - 1] = maxValues[pixel];
				}

				minValues[plotWidth - 1] = minValues[plotWidth - 2];
			}
		}

		// draw peak to peak
		if (stepWidth >= 1.0) {
			for (int pixel = 0; pixel < plotWidth; pixel++) {

				isNan[pixel] = false;

				// Neighbouring pixels share their boundary sample because end is inclusive; for
				// example, stepWidth 10 gives pixel 3 the samples 30..40.
				int start = startSample + (int) Math.rint((stepWidth * pixel));
				int end = startSample + (int) Math.rint((stepWidth * (pixel + 1)));

				// Pixels past the range keep whatever the output arrays already held.
				if (start >= endSample) {
					break;
				}

				if (end >= sourceValues.length) {
					end = sourceValues.length - 1;
				}

				if (end < startSample) {
					continue;
				}

				maxValues[pixel] = -Float.MAX_VALUE;
				minValues[pixel] = Float.MAX_VALUE;

				if (start < startSample) {
					start = startSample;
				}

				for (int sampleIndex = start; sampleIndex <= end; sampleIndex++) {

					if (Float.isNaN(sourceValues[sampleIndex])) {
						isNan[pixel] = true;
						continue;
					}

					if (maxValues[pixel] < sourceValues[sampleIndex]) {
						maxValues[pixel] = sourceValues[sampleIndex];
					}
					if (minValues[pixel] > sourceValues[sampleIndex]) {
						minValues[pixel] = sourceValues[sampleIndex];
					}
				}

				// A pixel whose samples were all NaN is drawn flat at zero.
				if (isNan[pixel] && minValues[pixel] == Float.MAX_VALUE) {
					maxValues[pixel] = 0;
					minValues[pixel] = 0;
				}
			}
		}
	}
}
