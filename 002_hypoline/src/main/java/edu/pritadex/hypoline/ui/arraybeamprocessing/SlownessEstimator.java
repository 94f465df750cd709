package edu.pritadex.hypoline.ui.arraybeamprocessing;

/**
 * Slowness vectors and azimuths from station delays. It computes either one vector per station
 * triple, or per-station delays from one given vector. The convention is delay = -(s · Δr)
 * relative to the first station.
 */
public final class SlownessEstimator {
    float[] slownessX;//x slowness value for slowness vector
    float[] slownessY;//y slowness value for slowness vector

    float[] slownessMagnitude;

    float[] azimuth;//azimuth value for slowness vector

    double[] delays;//delays of the traces
                    //(compared to the first trace if no offset)

    private int tripleCount;//number of station triples that can be made
                            //from stationCount traces
    private int stationCount; // number of stations
    
    public SlownessEstimator(final int stationCount) {
        this.stationCount = stationCount;

        //number of station triples: n * (n - 1) * (n - 2) / 6
        tripleCount = (int) ((Math
                .pow(stationCount, 3) - 3 * Math
                .pow(stationCount, 2) + 2 * stationCount) / 6.0);

        // One slot per triple: 5 stations give (125 - 75 + 10)/6 = 10; fewer than 3 stations give
        // 0 triples, but one slot is always kept for computeSlowness.
        slownessX = new float[Math.max(tripleCount, 1)];
        slownessY = new float[Math.max(tripleCount, 1)];
        slownessMagnitude = new float[Math.max(tripleCount, 1)];
        azimuth = new float[Math.max(tripleCount, 1)];
        delays = new double[stationCount];
    }
    
    /**
     * Computes a slowness vector and azimuth for every triple of stations.
     * 
     * @param x1 the delay times of the stations
     * @param x2 the x coordinates of the stations
     * @param x3 the y coordinates of the stations
     * @param D divisor of the tolerance for equal delay times
     */
    public final void computeTripleSlowness(final double[] x1,
                                      final float[] x2,
                                      final float[] x3,
                                      final double D) {
        // x1, x2 and x3 need at least stationCount entries.
        final float[] slowx = new float[3];
        final float[] slowy = new float[3];
        
        final double[] dvalues = new double[3];

        // Reset first, so triples skipped for NaN delays or collinear stations read as zero.
        for (int i = 0; i < tripleCount; i++) {
            slownessX[i] = 0;
            slownessY[i] = 0;
            slownessMagnitude[i] = 0;
            azimuth[i] = 0;
        }

        // n advances for every i<j<k triple, skipped or not, so slot n always matches the
        // enumeration order.
        int n = 0;
        for (int i = 0; i < stationCount; i++) {
            dvalues[0] = x1[i];
            slowx[0] = x2[i];
            slowy[0] = x3[i];
            for (int j = i + 1; j < stationCount; j++) {
                dvalues[1] = x1[j];
                slowx[1] = x2[j];
                slowy[1] = x3[j];
                for (int k = j + 1; k < stationCount; k++) {
                    dvalues[2] = x1[k];
                    slowx[2] = x2[k];
                    slowy[2] = x3[k];

                    if (!Double.isNaN(dvalues[0]) && !Double.isNaN(dvalues[1])
                            && !Double.isNaN(dvalues[2])) {
                        // Example: D = 10 gives a tolerance of 0.01 in delay units.
                        final double tolerance = 0.1 / D;
                        //case three equal delay times
                        if (Math.abs(dvalues[0]
                                        - dvalues[1]) < tolerance
                                && Math.abs(dvalues[0] - dvalues[2]) < tolerance) {
                            // 0.0010000999 is the same placeholder that solveSlowness writes for a
                            // too-small magnitude.
                            slownessX[n] = 0.0010000999f;
                            slownessY[n] = 0.0010000999f;
                            slownessMagnitude[n] = 0.0010000999f;
                            azimuth[n] = 0.0f;
                        } else {
                            solveSlowness(dvalues,
                                    slowx,
                                    slowy,
                                    3,
                                    0,
                                    n);
                        }
                    }//End: All delay times are valid delay times
                    n++;
                }
            }
        }//for all station triples
    }
    
    /**
     * Computes the delays and azimuth of all stations for a given slowness
     * vector.
     * 
     * @param x1 the x coordinates of the stations
     * @param y1 the y coordinates of the stations
     * @param calc_slow_x the x slowness
     * @param calc_slow_y the y slowness
     */
    public final void computeSlowness(final float[] x1,
                                      final float[] y1,
                                      final float calc_slow_x,
                                      final float calc_slow_y) {
        // Only slot 0 carries the given vector. x1 may have at most stationCount entries, since
        // delays has that size.
        for (int i = 0; i < slownessX.length; i++) {
            slownessX[i] = 0;
            slownessY[i] = 0;
        }

        slownessX[0] = calc_slow_x;
        slownessY[0] = calc_slow_y;

        for (int i = 0; i < delays.length; i++) {
            delays[i] = 0.0;
        }

        // Fills delays with each station's delay relative to station 0; delays[0] is 0.
        solveSlowness(delays,
                    x1,
                    y1,
                    x1.length,
                    1,
                    0);
    }

    //FUNCTIONS TO SOLVE A LINEAR AZIMUTH AND SLOWNESS VALUES EQUATION

    /**
     * Solves the linear equation system to get the slowness vector and its
     * azimuth, or computes the delays for a given slowness vector.
     * 
     * @param dvalues the delay values
     * @param x1  the x coordinates
     * @param y1  the y coordinates
     * @param ne  the number of station
     * @param n   the type of calculation (0 triples all combinations of same size 
     *            1 each with every other trace all same size)
     * @param index the write index for the results
     */
    private void solveSlowness(final double[] dvalues,
                                final float[] x1,
                                final float[] y1,
                                final int ne,
                                final int n,
                                final int index) {

        final double[] x = new double[ne];
        final double[] y = new double[ne];

        double calc_slow_x;
        double calc_slow_y;

        if (n == 0) {//station triple

            // Only exact triples are solved; calls with more stations leave the slot untouched.
            if (ne > 3) {
                return;
            }

            //---------------------A*u = x

            for (int i = 0; i < ne - 1; i++) {
                x[i] = x1[i + 1] - x1[0];
                y[i] = y1[i + 1] - y1[0];
            }

            final double b1 = 1. * (dvalues[1] - dvalues[0]);
            final double b2 = 1. * (dvalues[2] - dvalues[0]);

            //Use Cramer's Law to solve linear equation system
            final double det = (y[1] * x[0] - y[0] * x[1]);

            // A determinant near zero means the three stations are collinear or coincide; the slot
            // stays zero.
            if ((-1e-30 < det) && (det < 1e-30)) {
                return;
            }

            // Cramer's rule gives (aex, ae) with Δx·aex + Δy·ae = Δt for both station pairs; the
            // slowness is its negation.
            double aex = y[1] * b1 - y[0] * b2;
            aex = aex / det;
            double ae = x[0] * b2 - x[1] * b1;
            ae = ae / det;

            calc_slow_x = -aex;
            calc_slow_y = -ae;
            slownessMagnitude[index] = (float) Math.sqrt(calc_slow_x
                    * calc_slow_x + calc_slow_y * calc_slow_y);
            //set error if slownessMagnitude value is too low
            if (slownessMagnitude[index] < 0.0010000999f) {
                // Below the floor, magnitude and components are replaced by the placeholder.
                slownessMagnitude[index] = 0.0010000999f;
                calc_slow_x = 0.001000100010001;
                calc_slow_y = 0.001000100010001;
            }
            
            //Write matrix
            slownessX[index] = (float) calc_slow_x;
            slownessY[index] = (float) calc_slow_y;
            //---------------------matrix products finished

        } else {//for all traces with each other

            //---------------------A*u = x

            for (int i = 0; i < ne - 1; i++) {
                x[i] = x1[i + 1] - x1[0];
                y[i] = y1[i + 1] - y1[0];
            }
            
            calc_slow_x = -slownessX[index];
            calc_slow_y = -slownessY[index];

            dvalues[0] = 0;
            for (int i = 0; i < ne - 1; i++) {
                dvalues[i + 1] = x[i] * calc_slow_x
                        + y[i] * calc_slow_y;
            }

            calc_slow_x = -calc_slow_x;
            calc_slow_y = -calc_slow_y;

            slownessMagnitude[index] = (float) Math.sqrt(calc_slow_x
                    * calc_slow_x + calc_slow_y * calc_slow_y);

            //set error if slownessMagnitude value is too low
            if (slownessMagnitude[index] < 0.0010000999f) {
                // Unlike the triple case, slownessX and slownessY keep the given values here; only
                // the azimuth uses the placeholder.
                slownessMagnitude[index] = 0.0010000999f;
                calc_slow_x = 0.001000100010001;
                calc_slow_y = 0.001000100010001;
            }
        }

        // Azimuth is the angle of the slowness vector from +y toward +x, mapped to 0..360°; e.g.
        // (1, -1) gives 135°. A y component within 1e-5 of zero snaps the result to 90° or 270°.
        double azi = 0;//Azimuth angle

        //begin set azimuth between degree 0 - 360
        if ((-0.00001 < calc_slow_y) && (calc_slow_y < 0.00001)) {

            if (calc_slow_x >= 0) {
                azi = 3.1415926 / 2.0;
            } else {
                azi = 4.7123889000000005;
            }
        } else { //if dx and dy not 0
            // atan alone is right for quadrant I; the branches below move the other three
            // quadrants into place.
            azi = Math.atan(calc_slow_x / calc_slow_y);
            if ((calc_slow_x < 0) && (calc_slow_y < 0)) {
                //Einheitskreis Stellung III
                azi += 3.1415926;
            }
            if ((calc_slow_x < 0) && (calc_slow_y > 0)) {
                //Einheitskreis Stellung IV
                azi = 3.1415926 / 2.0 - Math.abs(azi) + 4.7123889000000005;
            }
            if ((calc_slow_x >= 0) && (calc_slow_y < 0)) {
                //Einheitskreis Stellung II
                azi = 3.1415926 / 2.0 - Math.abs(azi) + 1.5707963;

            }
            //Else: Einheitskreis Stellung I
        }
        //end set azimuth between degree 0° - 360°

        //Save azimuth in degrees
        azimuth[index] = (float) (azi * 180.0 / 3.1415926);
    }
}
