package edu.pritadex.hypoline.ui.arraybeamprocessing;

/**
 * Calculates slowness and back azimuth from onset times on 3-station subarrays
 * (plane wave approximation), and onset times from a given slowness vector.
 */
public class BeamCalc {
    private float[] sx;
    private float[] sy;
    private float[] slow;
    private float[] bazi;
    private double[] simult;
    private int nstatsub;
    private int stationNo;


    /**
     * Number of 3-station subarrays, n choose 3. For 4 stations: (64 - 48 + 8) / 6 = 4. Fewer than
     * 3 stations gives 0 slots.
     */
    public BeamCalc(int stationNo) {
        this.stationNo = stationNo;
        // Number of 3-station subarrays: n(n-1)(n-2)/6
        this.nstatsub = (int) ((Math.pow(stationNo, 3)
                - 3 * Math.pow(stationNo, 2) + 2 * stationNo) / 6);
        this.sx = new float[nstatsub];
        this.sy = new float[nstatsub];
        this.slow = new float[nstatsub];
        this.bazi = new float[nstatsub];
        // One entry per station. beam2onset writes the onset times here, so x.length there must
        // not exceed stationNo.
        this.simult = new double[stationNo];
    }


    /**
     * Calculate slowness vector from arrival times of phases, dt.
     * Plane wave approximation is used.
     *
     * @param scale Resamplefactor
     */
    public void onset2beam(double[] dt, float[] x, float[] y, double scale) {
        // Three elements for three stations in the 3-station subarray
        double[] ddt = new double[3];
        float[] dx = new float[3];
        float[] dy = new float[3];

        // Set everything to zero
        for (int i = 0; i < nstatsub; i++) {
            sx[i] = 0;
            sy[i] = 0;
            slow[i] = 0;
            bazi[i] = 0;
        }

        // Calculate all 3-station subarrays
        int l = 0;
        // Slots are filled in a < b < c order, matching the count made in the constructor.
        for (int a = 0; a < stationNo; a++) {
            ddt[0] = dt[a];
            dx[0] = x[a];
            dy[0] = y[a];

            for (int b = a + 1; b < stationNo; b++) {
                ddt[1] = dt[b];
                dx[1] = x[b];
                dy[1] = y[b];

                for (int c = b + 1; c < stationNo; c++) {
                    ddt[2] = dt[c];
                    dx[2] = x[c];
                    dy[2] = y[c];

                    // Skip subarrays with missing onsets
                    if (!Double.isNaN(ddt[0]) && !Double.isNaN(ddt[1]) && !Double.isNaN(ddt[2])) {
                        // Catch high apparent velocities
                        double dt_thres = 0.1 / scale;

                        // All three onsets lie within dt_thres of the first one, so the wave is
                        // treated as arriving from straight below. For example, scale 2 gives a
                        // 0.05 s threshold. The slowness is set to the floor value and the back
                        // azimuth to 0.
                        if ((Math.abs(ddt[0] - ddt[1]) < dt_thres) && (Math.abs(ddt[0] - ddt[2]) < dt_thres)) {
                            sx[l] = (float) 0.0010000999;
                            sy[l] = (float) 0.0010000999;
                            slow[l] = (float) 0.0010000999;
                            bazi[l] = 0;
                        } else {
                            // Calculate back azimuth and slowness
                            beamcalc(ddt, dx, dy, 3, 0, l);
                        }
                    }

                    // l advances even for skipped subarrays, so each triple keeps a fixed slot.
                    // Skipped slots stay zero.
                    l = l + 1;
                }
            }
        }
    }


    /**
     * Calculate the travel arrival times dt from slowness sx, sy.
     *
     * @param sx_ Slowness component in x-direction
     * @param sy_ Slowness component in y-direction
     */
    public void beam2onset(float[] x, float[] y, float sx_, float sy_) {
        // Set everything to zero
        for (int i = 0; i < sx.length; i++) {
            sx[i] = 0;
            sy[i] = 0;
        }
        // Slot 0 is both the input and the output for beamcalc, so at least 3 stations are needed
        // for slot 0 to exist.
        sx[0] = sx_;
        sy[0] = sy_;

        for (int i = 0; i < simult.length; i++) {
            simult[i] = 0;
        }

        // Onset times are written into simult relative to the first station, whose time is 0.
        beamcalc(simult, x, y, x.length, 1, 0);
    }


    /**
     * Calculate slowness vector from arrival times of phases, dt.
     * Plane wave approximation is used.
     * <b>INTERNAL USE ONLY</b>
     *
     * @param dt Array of arrival times in seconds
     * @param x  Pointer to array on x-coordinates of the stations
     * @param y  Pointer to array on y-coordinates of the stations
     */
    void beamcalc(double[] dt, float[] x, float[] y, int station, int flag, int arr_nu) {
        double[] px = new double[station];
        double[] py = new double[station];

        double sxs = 0, sys = 0, sltot = 0, sazimuth = 0;
        double dupfac = 0, dconst = 3.1415926, px2 = 0, py2 = 0;
        double alpha = 0, quad = 0, s0 = 0, s1 = 0;

        // LSE-approach
        if (flag == 0) {
            // Mode 0 solves exactly one 3-station triple. Larger inputs return at once and leave
            // the slot unchanged.
            if (station > 3) {
                return;
            }
            // Differential coordinates from three stations
            for (int i = 0; i < station - 1; i++) {
                px[i] = x[i + 1] - x[0];
                py[i] = y[i + 1] - y[0];
            }

            // Differential onset times
            double r1 = dt[1] - dt[0];
            double r2 = dt[2] - dt[0];
            double r3 = py[1] * px[0] - py[0] * px[1];

            // r3 is the determinant of the two baselines. Near zero means the three stations are
            // collinear and the system has no unique solution, so the slot is left as it was.
            if ((-1e-30 < r3) && (r3 < 1e-30)) {
                return;
            }
            // Solve LSE
            double sxv, syv;
            // Cramer's rule for px[i]*sxv + py[i]*syv = r(i+1), with i = 0, 1.
            sxv = (py[1] * r1 - py[0] * r2) / r3;
            syv = (px[0] * r2 - px[1] * r1) / r3;

            // Slowness components measured clockwise from
            // + y-axis in N direction
            sxs = -sxv;
            sys = -syv;

            // Absolute slowness
            sltot = sxs * sxs + sys * sys;
            slow[arr_nu] = (float) Math.sqrt(sltot);

            // Clamp very small slownesses
            if (slow[arr_nu] < 0.0010000999F) {
                slow[arr_nu] = (float) 0.0010000999;
                sxs = 0.001000100010001;
                sys = 0.001000100010001;
            }

            sx[arr_nu] = (float) sxs;
            sy[arr_nu] = (float) sys;
        } // if flag == 0

        // Calculate dt from Slowness vector (flag == 1)
        else {
            // Differential coordinates from slave stations
            for (int i = 0; i < station - 1; i++) {
                px[i] = x[i + 1] - x[0];
                py[i] = y[i + 1] - y[0];
            }

            // Negativ slowness components
            double pxst = -sx[arr_nu];
            double pyst = -sy[arr_nu];

            // Differential time shifts
            dt[0] = 0.0;
            for (int i = 0; i < station - 1; i++) {
                // Delay is the negative dot product of baseline and slowness. For example, sx =
                // 0.2 s/km with a station 1 km along +x gives -0.2 s.
                dt[i + 1] = (px[i] * pxst + py[i] * pyst);
            }

            // Calculate absolute Slowness from slowness components
            sxs = -pxst;
            sys = -pyst;
            sltot = sxs * sxs + sys * sys;
            slow[arr_nu] = (float) Math.sqrt(sltot);

            // Clamp very small slownesses
            if (slow[arr_nu] < 0.0010000999F) {
                slow[arr_nu] = (float) 0.0010000999;
                sxs = 0.001000100010001;
                sys = 0.001000100010001;
            }
        }

        // Guards the division in atan. A vector along the x-axis only maps to 90 or 270 degrees.
        if ((-0.00001 < sys) && (sys < 0.00001)) {
            if (sxs >= 0) {
                sazimuth = dconst / 2;
            } else {
                sazimuth = dconst * 3 / 2;
            }
        } else {
            alpha = Math.atan(sxs / sys);

            // Maps atan's (-pi/2, pi/2) range to [0, 2pi), measured clockwise from +y. For
            // example, (-,-) falls between 180 and 270 degrees.
            if ((sxs < 0) && (sys < 0)) {
                sazimuth = alpha + dconst;
            } else if ((sxs < 0) && (sys > 0)) {
                sazimuth = dconst / 2 - Math.abs(alpha) + dconst * 3 / 2;
            } else if ((sxs >= 0) && (sys < 0)) {
                sazimuth = dconst / 2 - Math.abs(alpha) + dconst * 1 / 2;
            } else {
                sazimuth = alpha;
            }
        }

        // Store result
        bazi[arr_nu] = (float) (sazimuth * 180 / dconst);
    }


    /**
     * Returns the internal array, not a copy. The next onset2beam call overwrites its contents.
     */
    public float[] getSx() {
        return sx;
    }


    public void setSx(float[] sx) {
        this.sx = sx;
    }


    public float[] getSy() {
        return sy;
    }


    public void setSy(float[] sy) {
        this.sy = sy;
    }


    public float[] getSlow() {
        return slow;
    }


    public void setSlow(float[] slow) {
        this.slow = slow;
    }


    public float[] getBazi() {
        return bazi;
    }


    public void setBazi(float[] bazi) {
        this.bazi = bazi;
    }


    public double[] getSimult() {
        return simult;
    }


    public void setSimult(double[] simult) {
        this.simult = simult;
    }
}
