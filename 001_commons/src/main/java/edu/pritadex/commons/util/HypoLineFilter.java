package edu.pritadex.commons.util;

public class HypoLineFilter {

	/**
	 * <b>Seisfilt</b> filters a signal with a 4 pole band pass filter.
	 * <p>
	 * The signal is only filtered if f_low is greater than f_high, or if f_low
	 * is 0 and f_high is not. A f_high of 0 is replaced by
	 * 10 * freq_sample / len, a f_low of 0 or above freq_sample / 2.1 is
	 * limited to freq_sample / 2.1. Otherwise the input samples are copied
	 * unchanged. The output is zero padded from n_samples up to len.
	 *  
	 * @param time_data input samples
	 * @param filtered_data the filtered time series, at least len values
	 * @param n_samples number of valid samples
	 * @param len size of the output
	 * @param freq_sample sampling frequency
	 * @param f_low
	 * @param f_high
	 * @return {f_low, f_high}; f_low is 0 if it had to be limited, both are 0
	 *         if the data was copied unfiltered
	 */
	public static float[] seisfilt(float[] time_data, float[] filtered_data,
			int n_samples, int len, float freq_sample, float f_low,
			float f_high) {
		boolean passThrough = true; /* flag for copying the data unfiltered */
		// f_low serves as the upper corner and f_high as the lower one, hence the f_low > f_high
		// test.
		float fUpper = f_low;
		float fltx = f_high;

		if (n_samples > len)
			n_samples = len;

		if (fUpper > fltx || fUpper == 0.0f && fltx != 0.0f) {
			// Default lower corner. At 100 Hz and len 1000 it is 1 Hz.
			if (fltx == 0.0f) fltx = (10.0f * freq_sample) / len;
			// A lower corner above freq_sample / 2.2 (45.45 Hz at 100 Hz) skips filtering.
			if (fltx > (freq_sample / 2.2f)) {
				passThrough = true;
			} else {
				passThrough = false;
				if (fUpper == 0.0f) fUpper = freq_sample / 2.1f;

				// The upper corner is capped at freq_sample / 2.1 (47.62 Hz at 100 Hz), and the
				// cap is reported as f_low 0.
				if (fUpper > (freq_sample / 2.1f)) {
					fUpper = freq_sample / 2.1f;
					f_low = 0.0f;
				}
				// Delta is the sample interval in seconds.
				float[] a = bpkof(fltx, fUpper, (1.0f / freq_sample));

				bpfil(time_data, filtered_data, n_samples, a[0],
						a[1], a[2], a[3], a[4], 1);
			}
		}

		if (passThrough) {
			f_low = 0.0f;
			f_high = 0.0f;
			for (int i = 0; i < n_samples; i++)
				filtered_data[i] = time_data[i];
		}
		// Pads the output with zeros from n_samples up to len, filtered or not.
		for (int i = n_samples; i < len; i++)
			filtered_data[i] = 0;
		return new float[] {f_low, f_high };
	}

	/** calculation of the band pass iir filter coefficients */
	public static final float[] bpkof(float Upper, float Lower, float Delta) {
		float[] y = new float[5];
		float a, b, f;
		float PI = 3.141592f;
		float sq2 = 1.414214f;

		// a and b are the centre-frequency and bandwidth terms. f normalises all five
		// coefficients.
		a = (float) (Math.cos(PI * Delta * (Upper + Lower)) / Math.cos(PI
				* Delta * (Upper - Lower)));

		b = (float) Math.tan(PI * Delta * (Lower - Upper));

		f = b * b + sq2 * b + 1.0f;

		y[0] = b * b / f;
		y[1] = (-2 * sq2 * b * a - 4 * a) / f;
		y[2] = (-2 * b * b + 4 * a * a + 2) / f;
		y[3] = (2 * sq2 * b * a - 4 * a) / f;
		y[4] = (b * b - sq2 * b + 1) / f;
		return y;

	}

	/**
	 * Band pass filter of a trace with the coefficients computed by bpkof.
	 */
	public static final void bpfil(float[] trace, float[] eps, int len,
			float a0, float a1, float a2, float a3, float a4, int flag) {
		float[] output = eps;
		float[] input = trace;
		float[] prevIn = new float[4];
		float[] prevOut = new float[4];

		// Fewer than 5 samples leave the output untouched.
		if (len < 5)
			return;

		// prevIn[k] stands for input[k - 4] and prevOut[k] for output[k - 4]. flag 1 fills input
		// history with the first sample; otherwise all history is zero.
		if (flag == 1) {
			/* preset the filter history */
			for (int i = 0; i < 4; i++) {
				prevIn[i] = trace[0];
				prevOut[i] = 0.0f;
			}
		}
		/*
		 * computation of the first 4 points by means of the initial values
		 * prevIn, prevOut
		 */
		output[0] = a0 * (input[0] - 2 * prevIn[2] + prevIn[0]) - a1
				* prevOut[3] - a2 * prevOut[2] - a3 * prevOut[1] - a4
				* prevOut[0];

		output[1] = a0 * (input[1] - 2 * prevIn[3] + prevIn[1]) - a1
				* output[0] - a2 * prevOut[3] - a3 * prevOut[2] - a4
				* prevOut[1];

		output[2] = a0 * (input[2] - 2 * input[0] + prevIn[2]) - a1 * output[1]
				- a2 * output[0] - a3 * prevOut[3] - a4 * prevOut[2];

		output[3] = a0 * (input[3] - 2 * input[1] + prevIn[3]) - a1 * output[2]
				- a2 * output[1] - a3 * output[0] - a4 * prevOut[3];

		// y[i] = a0 (x[i] - 2x[i-2] + x[i-4]) - a1 y[i-1] - a2 y[i-2] - a3 y[i-3] - a4 y[i-4].
		for (int i = 4; i < len; i++) {
			output[i] = a0 * (input[i] - 2 * input[i - 2] + input[i - 4]) - a1
					* output[i - 1] - a2 * output[i - 2] - a3 * output[i - 3]
					- a4 * output[i - 4];
		}
	}

}
