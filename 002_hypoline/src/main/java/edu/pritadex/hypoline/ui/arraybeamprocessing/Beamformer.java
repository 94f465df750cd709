package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.util.MathUtil;

public final class Beamformer {
    /**
     * Simple 3-dimensional FK analysis to calculate slowness vectors in x- and
     * y-direction. Each trace window is detrended, tapered and transformed,
     * and the beam power is summed over the frequency band for every point
     * of the slowness grid.
     *
     * @param index per-trace start sample offsets
     * @param index_step global time sample offset
     * @param traces the station traces
     * @param steering delay factors per station and slowness grid point
     * @param Powermax (output) max power rescaled to the input waveform data, in dB
     * @param Rel_Powermax (output) max power normalized to the mean signal power
     * @param px2n (output) x-grid number of the slowness where the max was found
     * @param py2n (output) y-grid number of the slowness where the max was found
     * @param fh high-cut filter frequency
     * @param sampr sample rate
     * @param len number of samples of the time window
     * @param ne number of stations
     * @param slow_xint number of samples for slow_x
     * @param slow_yint number of samples for slow_y
     * @param r (output) relative power for each slowness grid point
     * @return always 1
     */
    public static int computeBeamPower(int[] index,
                                int index_step,
                                double traces[][],
                                double[][][] steering,
                                double[] Powermax,
                                double[] Rel_Powermax,
                                int[] px2n,
                                int[] py2n,
                                double fh,
                                double sampr,
                                int len,
                                int ne,
                                int slow_xint,
                                int slow_yint,
                                double[][] r) {
        // l is the smallest power of two not below len, and at least 2. t centres the window in
        // the zero-padded buffer. Example: len 1000 gives l 1024 and t 12.
        int l = 2;
        double q;
        while (l < len) {
            l *= 2;
        }
        int t = (l - len) / 2;
        // Bin spacing: 100 Hz and l 1024 give about 0.098 Hz.
        double df = sampr / (l + 0);
        //
        // Cut off frequency range:
        //
        int n001 = (int) (0.0 / df + 0.5);
        if (n001 <= 0) {
            n001 = 1;
        }
        int n001_sub = (int) (fh / df + 0.5);
        if (n001_sub > l / 2 - 1) {
            n001_sub = l / 2 - 1;
        }

        //
        // Helpe variables:
        //
        // 100*percent for taperpercent
        final double taperpercent = 0.1;
        //
        // Calculate taperwindow only once:
        //
        final double taperwindow[] = new double[len];
        // Cosine taper over 10% at each end: len 1000 gives taperend 100 and tapersta 899. Both
        // are clamped to the middle, so the ramps never overlap on short windows.
        int taperend = (int) (taperpercent * len + 0.5);
        if (taperend > (len - 1) / 2.) {
            taperend = (int) ((len - 1) / 2.);
        }
        int tapersta = len - 1 - (int) (taperpercent * len + 0.5);
        if (tapersta < (len - 1) / 2.) {
            tapersta = (int) ((len - 1) / 2. + 1);
        }
        // The first and last samples are zero, except when a short window makes them coincide with
        // taperend or tapersta.
        for (int k = 0; k < len; k++) {
            if ((k > 0) && (k < len - 1)) {
                if ((k > 0) && (k <= taperend)) {
                    //
                    // Cos taper:
                    //
                    taperwindow[k] =
                        Math.abs(0.5 - 0.5 * Math.cos(Math.PI * k / (taperend + 1)));
                } else if ((k >= tapersta) && (k < len - 1)) {
                    taperwindow[k] =
                        Math.abs(
                            0.5 - 0.5 * Math.cos(Math.PI * (len - 1 - k) / (len
                                - 1 - tapersta + 1)));
                } else {
                    taperwindow[k] = 1;
                }
            } else {
                if ((k == taperend) || (k == tapersta)) {
                    taperwindow[k] = 1;
                } else {
                    taperwindow[k] = 0;
                }
            }
        }
        
        // Each row is l long and zero outside [t, t + len); that zero region is the padding for
        // the FFT.
        final double spec[][] = new double[ne][l];
        double sum;
        double aver;
        
        for (int k = 0; k < ne; k++) {
            for (int n = 0; n < len; n++) {
                // Each trace needs at least index[k] + index_step + len samples, or this read
                // throws.
                spec[k][t + n] = traces[k][n + index[k] + index_step];
            }
            //
            // Detrending:
            // 
            sum = 0;
            for (int n = t; n < len + t; n++) {
                sum += spec[k][n];
            }
            aver = sum / len;
            // The mean is removed before tapering, since tapering an offset would leave a
            // low-frequency bump in the band.
            for (int n = t; n < len + t; n++) {
                spec[k][n] = spec[k][n] - aver;
                spec[k][n] *= taperwindow[n - t];
            }
            //
            // FFT:
            //
            final double[] temp = new double[l + 1];
            for (int n = 1; n < temp.length; n++) {
                temp[n] = spec[k][n - 1];
            }
            final double[] spek = temp;
            int n2;
            int i1;
            int i2;
            int i3;
            int i4;
            int j;
            int k1;
            int k2;
            int nn;
            double theta, arg, tmpr, tmpi, ai, ar, tr, ti, wtr, wpr, wpi, wr, wi, h1r, h1i, h2r, h2i;
            // Complex FFT of l/2 points over interleaved real/imaginary pairs, followed by a split
            // into the spectrum of the real input.
            nn = l >> 1;
            theta = Math.PI / nn;
            j = 1;
            n2 = nn << 1;
            // Bit reversal:
            for (i1 = 1; i1 < n2; i1 += 2) {
                if (j > i1) {
                    MathUtil.swap(spek, j, i1);
                    MathUtil.swap(spek, j + 1, i1 + 1);
                }
                i3 = n2 >> 1;
                while ((i3 >= 2) && (j > i3)) {
                    j -= i3;
                    i3 >>= 1;
                }
                j += i3;
            }
            // Butterflies:
            k1 = 2;
            while (n2 > k1) {
                k2 = k1 << 1;
                arg = 1.0 * (6.28318530717959 / k1);
                wtr = Math.sin(0.5 * arg);
                wpr = -2. * wtr * wtr;
                wpi = Math.sin(arg);
                ar = 1.0;
                ai = 0.0;
                for (i3 = 1; i3 < k1; i3 += 2) {
                    for (i1 = i3; i1 <= n2; i1 += k2) {
                        i2 = i1 + k1;
                        tr = ar * spek[i2] - ai * spek[i2 + 1];
                        ti = ar * spek[i2 + 1] + ai * spek[i2];
                        spek[i2] = spek[i1] - tr;
                        spek[i2 + 1] = spek[i1 + 1] - ti;
                        spek[i1] += tr;
                        spek[i1 + 1] += ti;
                    }
                    tr = ar;
                    ar = tr * wpr - ai * wpi + ar;
                    ai = ai * wpr + tr * wpi + ai;
                }
                k1 = k2;
            }
            // Separate the transform of the real-valued sequence:
            tmpi = Math.sin(0.5 * theta);
            wpr = -2. * tmpi * tmpi;
            wpi = Math.sin(theta);
            wr = wpr + 1.0;
            wi = wpi;
            for (int i = 2; i <= l >> 2; i++) {
                i1 = i + i - 1;
                i2 = 1 + i1;
                i3 = l + 3 - i2;
                i4 = 1 + i3;
                h1r = 0.5 * (spek[i1] + spek[i3]);
                h1i = 0.5 * (spek[i2] - spek[i4]);
                h2r = 0.5 * (spek[i2] + spek[i4]);
                h2i = -0.5 * (spek[i1] - spek[i3]);
                spek[i1] = h1r + wr * h2r - wi * h2i;
                spek[i2] = h1i + wr * h2i + wi * h2r;
                spek[i3] = h1r - wr * h2r + wi * h2i;
                spek[i4] = -h1i + wr * h2i + wi * h2r;
                tr = wr;
                wr = wr * wpr - wi * wpi + wr;
                wi = wi * wpr + tr * wpi + wi;
            }
            // After copying back, spec[k][2m] and spec[k][2m+1] are the real and imaginary parts
            // of bin m, with DC in slot 0 and the Nyquist value in slot 1.
            tmpr = spek[1];
            spek[1] = tmpr + spek[2];
            spek[2] = tmpr - spek[2];
            for (int m = 1; m < temp.length; m++) {
                spec[k][m - 1] = temp[m];
            }
        }
        
        double sumd = 0.; //einheitlich double
        for (int k = n001; k <= n001_sub; k++) {
            double sumf = 0.;
            for (int n = 0; n < ne; n++) {
                aver =
                    spec[n][2 * k];
                q =
                    spec[n][2 * k + 1];
                sumf +=
                    aver * aver + q * q;
            }
            sumd += sumf;
        }
             
        // q is ne times the total band power of all stations. A beam's power at one bin is at most
        // ne times the summed station powers, so each r value lies in 0..1. It reaches 1 when all
        // stations align in phase.
        q = sumd * ne;    //einheitlich double

        double pp;
        
        final double[][] rcompare = new double[slow_xint][slow_yint];
        double powermax = (double) 0.0;

        double ts;

        double y;

        //Prepare rcompare for each frequency
        final double[] pmax = new double[l / 2];
        final double[][][] rcomparevalues = new double[l / 2][slow_xint][slow_yint];        
        for (int nf = n001; nf <= n001_sub; nf++) {
            for (int nx = 0; nx < slow_xint; nx++) {
                for (int ny = 0; ny < slow_yint; ny++) {
                    pp = (double) 0.0; // imaginary part of the beam
                    ts = (double) 0.0; // real part of the beam
                    for (int n = 0; n < ne; n++) { // Stations
                        y =
                            (double) 2.0 * Math.PI * df * nf * steering[n][nx][ny];
                        ts +=
                            (double) spec[n][2 * nf]
                                * Math.cos(y) - (double) spec[n][2 * nf + 1]
                                * Math.sin(y);
                        pp +=
                            (double) spec[n][2 * nf + 1]
                                * Math.cos(y) + (double) spec[n][2 * nf]
                                * Math.sin(y);
                    }
                    rcomparevalues[nf][nx][ny] = ts * ts + pp * pp;
                    if (rcomparevalues[nf][nx][ny] >= pmax[nf]) {
                        pmax[nf] = rcomparevalues[nf][nx][ny];
                    } 
                }
            }
        }
        
        for (int nx = 0; nx < slow_xint; nx++) {//for all slowness x
            for (int ny = 0; ny < slow_yint; ny++) {//for all slowness y
                rcompare[nx][ny] = 0.0; //compare function
                for (int nf = n001; nf <= n001_sub; nf++) { // in the
                // frequency
                // band

                    rcompare[nx][ny] +=
                        rcomparevalues[nf][nx][ny] / q;
                }
                r[nx][ny] = rcompare[nx][ny];
                // px2n and py2n are written only when a grid point exceeds 0, so a zero or NaN map
                // leaves them as passed in.
                if (rcompare[nx][ny] > powermax) {//Compare rcompare with
                    //actual power max
                    powermax =
                        (double) rcompare[nx][ny];
                    px2n[0] = nx;
                    py2n[0] = ny;
                }
            }
        }

        Rel_Powermax[0] = powermax; // relative mean power
        // Undoes the q normalisation and scales by bin count, ne², l and sampr before converting
        // to dB.
        Powermax[0] = 10. * Math.log10(powermax * q
            / (n001_sub - n001 + 1) / (ne * ne) / l / sampr); // max
                                                              // power

        return 1;
    }    
}
