/*
 * Estimates a broadband frequency-wavenumber beam-power grid for an array. bbfk takes one window
 * from each station, removes its mean, applies a cosine taper and zero-pads it to a power of two.
 * It transforms each window with drealft, which in turn uses dfour1, then phase-shifts and sums
 * the station spectra for every slowness grid point and frequency bin in the fmin/fmax band. The
 * per-frequency powers are normalised and summed into P, and the grid index and value of the
 * maximum come back through the one-element arrays x, y, pwrflt and pwrdb.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.util.MathUtil;

public class BBFK {

	public static int bbfk(int[] errlen, int start, double[][] u, double[][][] w, double[] pwrdb, double[] pwrflt,
			int[] x, int[] y, double fmin, double fmax, double sample, int npts, int nsta, int ref, int nx, int ny,
			int nbest, double[][] P, double winlen, int contour, int polar) {
		// nfft becomes the smallest power of two of at least 2 that is not below npts; with npts =
		// 300 it is 512 and leftpad is 106.
		int nfft;
		double som2 = 0.0;
		double maxpwr = 0.0;

		// find next power of two

		for (nfft = 2; nfft < npts; nfft <<= 1) {
		}

		// Centre the data window inside the zero-padded FFT buffer
		int leftpad = (nfft - npts) / 2;

		// Calculate Fourier sample interval

		double df = sample / nfft;

		// Frequency indices for fmin/fmax bands

		int flm = (int) (fmin / df + 0.5);
		// The band is clamped to bins 1 to nfft/2-1 because drealft packs bin 0 and bin nfft/2
		// into slots 0 and 1 rather than as pairs; with sample = 40, nfft = 512, fmin = 1 and fmax
		// = 5 this gives df = 0.078125, flm = 13 and fhm = 64.
		if (flm < 1) {
			flm = 1;
		}
		int fhm = (int) (fmax / df + 0.5);
		if (fhm > nfft / 2 - 1) {
			fhm = nfft / 2 - 1;
		}

		// Calculate taper

		double[] taper = new double[npts];
		dcosine_taper(taper, npts, winlen);

		// work space
		double[][] wksp = new double[nsta][nfft];

		for (int k = 0; k < nsta; ++k) {
			// Read data in the window length

			for (int t = 0; t < npts; ++t) {
				// Station k starts at start + errlen[k], so u[k] must hold at least that offset
				// plus npts samples.
				wksp[k][leftpad + t] = u[k][t + errlen[k] + start];
			}

			// Center on zero line and taper data

			double som1 = 0.;
			for (int t = leftpad; t < npts + leftpad; ++t) {
				som1 = som1 + wksp[k][t];
			}

			// The mean and the taper cover only the npts data samples, so the zero padding on both
			// sides stays zero.
			double mean = som1 / npts;

			for (int t = leftpad; t < npts + leftpad; ++t) {
				wksp[k][t] -= mean;
				wksp[k][t] *= taper[t - leftpad];
			}

			// Real FFT; drealft works on 1-based arrays

			double[] skip = new double[nfft + 1];
			// Shifting to 1-based and back leaves, for each station, the real and imaginary parts
			// of bin nb in slots 2*nb and 2*nb+1.
			for (int t = 1; t < skip.length; ++t) {
				skip[t] = wksp[k][t - 1];
			}
			drealft(skip, nfft, 1);

			for (int t = 1; t < skip.length; ++t) {
				wksp[k][t - 1] = skip[t];
			}
		}

		// NORMALIZATION FACTOR: total spectral power in the fmin/fmax band
		if (ref == 0) {
			som2 = 0.0;
			for (int nb = flm; nb <= fhm; ++nb) {
				double bandsum = 0.0;
				for (int k = 0; k < nsta; ++k) {
					double re = wksp[k][2 * nb];
					double im = wksp[k][2 * nb + 1];
					bandsum += re * re + im * im;
				}
				som2 += bandsum;
			}
		}
		// norm is the band's total spectral power times the station count, and it is used only
		// when ref == 0.
		double norm = som2 * nsta;

		// Then beamform fmin/fmax band for each slowness

		double[][] pwr = new double[nx][ny];
		// maximum beam power for each frequency
		double[] beambend = new double[nfft / 2];
		// beam power grid for each frequency
		double[][][] bandpwr = new double[nfft / 2][nx][ny];

		for (int nb = flm; nb <= fhm; ++nb) {
			for (int xp = 0; xp < nx; ++xp) {
				for (int yp = 0; yp < ny; ++yp) {
					double Xi = 0.0;
					double Xr = 0.0;
					for (int k = 0; k < nsta; ++k) {
						// w[k][xp][yp] is the delay of station k for this grid point; multiplying
						// its spectrum by exp(i·2π·f·delay) and summing over the stations gives
						// the beam spectrum.
						double arg = 2.0 * Math.PI * df * nb * w[k][xp][yp];
						double re = wksp[k][2 * nb];
						double im = wksp[k][2 * nb + 1];

						// Fourier domain beam
						Xr += re * Math.cos(arg) - im * Math.sin(arg);
						Xi += im * Math.cos(arg) + re * Math.sin(arg);
					}

					// Summed beam power grid for one frequency
					bandpwr[nb][xp][yp] = Xr * Xr + Xi * Xi;

					// Get max beam power for this frequency
					if (bandpwr[nb][xp][yp] >= beambend[nb]) {
						beambend[nb] = bandpwr[nb][xp][yp];
					}
				}
			}
		}

		/* ---- NOW ADD GRID POWERS FROM ALL THE FREQUENCY BANDS ---- */
		for (int xp = 0; xp < nx; ++xp) {
			for (int yp = 0; yp < ny; ++yp) {
				for (int nb = flm; nb <= fhm; ++nb) {
					if (ref != 0) {
						pwr[xp][yp] += bandpwr[nb][xp][yp] / beambend[nb];
					} else {
						pwr[xp][yp] += bandpwr[nb][xp][yp] / norm;
					}
				}

				P[xp][yp] = pwr[xp][yp];
				// maxpwr starts at 0, so x[0] and y[0] keep their incoming values if no grid point
				// has positive power.
				if (pwr[xp][yp] > maxpwr) {
					maxpwr = pwr[xp][yp];
					// assign x and y to the index of the max
					x[0] = xp;
					y[0] = yp;
				}
			}
		}

		// Power maximum

		pwrflt[0] = maxpwr;
		if (ref != 0) {
			// When ref != 0 only pwrflt is rescaled; otherwise only pwrdb is written and pwrflt
			// keeps the raw maximum.
			pwrflt[0] = pwrflt[0] / ((fhm - flm + 1) * nfft) * sample;
		} else {
			pwrdb[0] = 10. * Math.log10(maxpwr * norm / (fhm - flm + 1) / (nsta * nsta) / nfft / sample);
		}

		return 1;

	}

	/**
	 * Fills data with a window that is 0 at both ends, rises and falls as half cosines over ntaper
	 * samples and is 1 in between. With npts = 100 and regwin = 0.1: ntaper = 10 and t3 = 89, so
	 * samples 1 to 10 rise as 0.5-0.5cos(πi/11), samples 89 to 98 fall, and samples 0 and 99 are
	 * 0.
	 */
	public static void dcosine_taper(double[] data, int npts, double regwin) {
		int i;
		int nn;
		int ntaper;
		int t1;
		int t2;
		int t3;

		ntaper = (int) ((regwin * npts) + .5);

		nn = npts - 1;
		t1 = 0;
		t2 = nn;

		if (ntaper > nn / 2.)
			ntaper = (int) (nn / 2.);

		t3 = nn - ((int) ((regwin * npts) + .5));
		if (t3 < nn / 2.)
			t3 = (int) (nn / 2. + 1.);

		for (i = 0; i < npts; i++) {
			if ((i > t1) && (i < t2)) {
				if ((i > t1) && (i <= ntaper))
					data[i] = Math.abs(0.5 - 0.5 * Math.cos(Math.PI * (i - t1) / ((ntaper - t1) + 1)));
				else if ((i >= t3) && (i < t2))
					data[i] = Math.abs(0.5 - 0.5 * Math.cos(Math.PI * (t2 - i) / ((t2 - t3) + 1)));
				else
					data[i] = 1.;
			} else if ((i == ntaper) || (i == t3)) {
				data[i] = 1.;
			} else
				data[i] = 0.;
		}

	}

	/**
	 * Transforms n real values (n a power of two) held in data[1..n] in place, by running a
	 * half-length complex FFT and then separating the two interleaved spectra. For isign 1
	 * (forward), data[1] and data[2] end up holding the real bin-0 and bin-n/2 values, and each
	 * later pair holds a bin's real and imaginary parts; any other isign inverts that packing.
	 */
	public static void drealft(double[] data, int n, int isign) {
		int i, i1, i2, i3, i4, np3;
		double c1 = 0.5, c2, h1r, h1i, h2r, h2i;
		double wr, wi, wpr, wpi, wtemp, theta;

		theta = 3.141592653589793 / (double) (n >> 1);
		if (isign == 1) {
			c2 = -0.5;
			dfour1(data, n >> 1, 1);
		} else {
			c2 = 0.5;
			theta = -theta;
		}
		// wpr equals cos θ − 1, written as -2sin²(θ/2) to keep precision for small θ; the
		// recurrence then advances wr and wi by θ each step without calling sin or cos.
		wpr = -2.0 * Math.sin(0.5 * theta) * Math.sin(0.5 * theta);
		wpi = Math.sin(theta);
		wr = 1.0 + wpr;
		wi = wpi;
		np3 = n + 3;
		for (i = 2; i <= (n >> 2); i++) {
			i4 = 1 + (i3 = np3 - (i2 = 1 + (i1 = i + i - 1)));
			h1r = c1 * (data[i1] + data[i3]);
			h1i = c1 * (data[i2] - data[i4]);
			h2r = -c2 * (data[i2] + data[i4]);
			h2i = c2 * (data[i1] - data[i3]);
			data[i1] = h1r + wr * h2r - wi * h2i;
			data[i2] = h1i + wr * h2i + wi * h2r;
			data[i3] = h1r - wr * h2r + wi * h2i;
			data[i4] = -h1i + wr * h2i + wi * h2r;
			wr = (wtemp = wr) * wpr - wi * wpi + wr;
			wi = wi * wpr + wtemp * wpi + wi;
		}
		if (isign == 1) {
			data[1] = (h1r = data[1]) + data[2];
			data[2] = h1r - data[2];
		} else {
			data[1] = c1 * ((h1r = data[1]) + data[2]);
			data[2] = c1 * (h1r - data[2]);
			dfour1(data, n >> 1, -1);
		}
	}

	/**
	 * Runs an in-place radix-2 complex FFT on nn complex values (nn a power of two), stored as
	 * interleaved real/imaginary pairs from data[1]. It first reorders the pairs into bit-reversed
	 * order, then combines butterflies whose span mmax doubles each pass; isign sets the sign of
	 * the exponent.
	 */
	private static void dfour1(double[] data, int nn, int isign) {
		int n, mmax, m, j, istep, i;
		double wtemp, wr, wpr, wpi, wi, theta;
		double tempr, tempi;

		n = nn << 1;
		j = 1;
		for (i = 1; i < n; i += 2) {
			if (j > i) {
				MathUtil.swap(data, j, i);
				MathUtil.swap(data, j + 1, i + 1);
			}
			m = n >> 1;
			while (m >= 2 && j > m) {
				j -= m;
				m >>= 1;
			}
			j += m;
		}
		mmax = 2;
		while (n > mmax) {
			istep = 2 * mmax;
			// The angle for this pass is ±2π/mmax; the same trigonometric recurrence as in drealft
			// steps the twiddle factor across the pass.
			theta = isign * (6.28318530717959 / mmax);
			wpr = -2.0 * Math.sin(0.5 * theta) * Math.sin(0.5 * theta);
			wpi = Math.sin(theta);
			wr = 1.0;
			wi = 0.0;
			for (m = 1; m < mmax; m += 2) {
				for (i = m; i <= n; i += istep) {
					j = i + mmax;
					tempr = wr * data[j] - wi * data[j + 1];
					tempi = wr * data[j + 1] + wi * data[j];
					data[j] = data[i] - tempr;
					data[j + 1] = data[i + 1] - tempi;
					data[i] += tempr;
					data[i + 1] += tempi;
				}
				wr = (wtemp = wr) * wpr - wi * wpi + wr;
				wi = wi * wpr + wtemp * wpi + wi;
			}
			mmax = istep;
		}
	}

}
