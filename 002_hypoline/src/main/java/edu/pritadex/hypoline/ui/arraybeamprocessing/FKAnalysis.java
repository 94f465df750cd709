/*
 * Estimates the dominant slowness vector and back azimuth of the vertical traces of all sites that
 * have one, by plane-wave beamforming over a square slowness grid. analyze gathers each eligible
 * site's samples and x/y offsets, sets the grid to ±1/velocity on both axes, and hands over to
 * searchSlowness. searchSlowness demeans the offsets and builds per-station delays for every grid
 * point. It then slides a half-overlapping window through the traces and calls
 * Beamformer.computeBeamPower for each window. Each window's power grid is rescaled to 0..1 into
 * powerMap, which is replaced on every window.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.model.TraceData;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.KnowledgebaseLoader;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.TimeUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.trace.TraceRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Frequency-wavenumber (FK) analysis of the vertical traces of the sites.
 */
public class FKAnalysis {

    public FKAnalysis() {
        
    }
    
    /**
     * velocity fixes the grid bounds and the step, which is 1/velocity/100. A non-zero frequency
     * replaces each trace by sin(2π·k·frequency/samplerate) over the same number of samples.
     */
    public final void analyze(final double velocity, final int frequency) {
        final List<SiteModel> sites = 
            HypoLineController.getInstance().updatableSites;
        final List<SiteModel> eligible = new ArrayList<SiteModel>();
        for (final Iterator<SiteModel> it = sites.iterator(); it.hasNext();) {
            final SiteModel site = it.next();
            // Only sites with a Z trace name take part; their list order is the station order
            // shared by waves, offsets and the steering vectors.
            if (site.getTraceName(TraceRenderer.TraceType.TRACE_Z) != null) {
                eligible.add(site);
            }
        }
        
        final int nf = eligible.size();
        // At least two stations are needed; with one or none nothing is computed and powerMap
        // keeps whatever it held before.
        if (nf > 1) {
            // The first eligible site fixes the time window and the window length for every trace.
            final double timeStart = eligible.get(0).getStart();
            final double timeStop = eligible.get(0).getStart()
                + eligible.get(0).getLength();
            
            final double[][] waves = new double[nf][];
            for (int i = 0; i < waves.length; i++) {
                final float[] temp = 
                    ((TraceData)
                    eligible.get(i).getCurrentZoomZTrace()).getSamples();
                waves[i] = new double[temp.length];
                for (int k = 0; k < temp.length; k++) {
                    if (frequency == 0) {
                        waves[i][k] = temp[k];   
                    } else {
                        // synthetic sine test signal
                        waves[i][k] = Math.sin(2d * Math.PI * k * frequency
                            / SuiteManager.INSTANCE.getKnowledgebase()
                                                      .campaign
                                                      .getGlobalSamplerate());   
                    }
                }
            }
            
            final double[][] offsets = new double[nf][2]; 
            for (int i = 0; i < nf; i++) {
                offsets[i][0] = eligible.get(i).getXOffsetKm();
                offsets[i][1] = eligible.get(i).getYOffsetKm();
            }
            
            // Example: velocity 2 gives slowness bounds -0.5 and 0.5 with step 0.005, which
            // searchSlowness turns into 201 grid points per axis.
            minSlownessX = -1.0 / velocity;
            maxSlownessX = -minSlownessX;
            
            minSlownessY = minSlownessX;
            maxSlownessY = -minSlownessX;
            
            // winlen here equals timeStop - timeStart, and fh is half the sample rate, so the band
            // reaches up to that frequency.
            searchSlowness(
                waves,
                offsets,
                eligible.get(0).getLength(),
                minSlownessX,
                maxSlownessX,
                minSlownessY,
                maxSlownessY,
                1d / velocity / 100d,
                minPower,
                minVelocity,
                SuiteManager.INSTANCE.getKnowledgebase()
                                     .campaign
                                     .getGlobalSamplerate() / 2d,
                timeStart,
                timeStop);
        }
    }
    
    /**
     * Power grid of the last processed window, indexed by x then y slowness index, scaled so its
     * minimum is 0 and its maximum 1.
     */
    double[][] powerMap;
    
    private List<Double[]> searchSlowness(final double[][] waves,
                                          final double[][] offlat,
                                          final double winlen,
                                          final double slow_xmin,
                                          final double slow_xmax,
                                          final double slow_ymin,
                                          final double slow_ymax,
                                          final double slow_step,
                                          final double min_pow,
                                          final double min_vel,
                                          final double fh, 
                                          final double timeStart,
                                          final double timeStop) {
        final List<Double[]> resultRows = new ArrayList<Double[]>();
        
        // The grid count includes both ends: (0.5 - -0.5) / 0.005 = 200 steps, +0.5 for rounding
        // and +1 gives 201.
        final int slow_xint =
                (int) ((slow_xmax - slow_xmin) / slow_step + 0.5 + 1);
        final int slow_yint =
                (int) ((slow_ymax - slow_ymin) / slow_step + 0.5 + 1);

        // demean works in place, so the offsets array built by analyze is changed too, and
        // demeanedOffsets refers to that same array.
        demeanedOffsets = demean(offlat);
        final double[][][] steering = steeringVectors(demeanedOffsets, slow_xmin, slow_ymin,
            slow_step, slow_xint, slow_yint);
        final int ne = waves.length;

        final double sampr =
            SuiteManager.INSTANCE.getKnowledgebase()
                                 .campaign
                                 .getGlobalSamplerate();

        // unify time window
        int len = (int) (winlen * sampr);

        // step size
        int shift = (int) (len * 0.5);
        
        Log.debug(getClass(), "No. stations: " + ne
                + " no. samples: " + len
                + " no. step: " + shift);

        boolean testflag = true;
        int stepSize = 0;
        double t = timeStart;
        int timeOffset = 0;

        // Each pass scores one window. The stop test runs after scoring, so the window that
        // triggers it is still evaluated and mapped. When winlen spans the whole trace, as it does
        // when called from analyze, (1000 + 500) / 100 = 15 s exceeds 10 s and only the first
        // window runs.
        while (testflag) {
            final double[] rel_power_dummy = new double[1];
            final int[] px2n = new int[1];
            final int[] py2n = new int[1];
            final double[] pow2n = new double[1];
            // All per-trace offsets are zero, so every trace is read from sample stepSize on; each
            // trace needs at least stepSize + len samples.
            int[] index = new int[ne];
            double[][] r = new double[slow_xint][slow_yint];

            // Beamformer fills Powermax before Rel_Powermax. rel_power_dummy therefore receives
            // the dB power and pow2n the power normalized to the mean signal power, which is the
            // value the min_pow test uses.
            Beamformer.computeBeamPower(index, stepSize, waves, steering,
                        rel_power_dummy, pow2n, px2n, py2n, fh, sampr,
                        len, ne, slow_xint, slow_yint, r);

            final double slowX = slow_xmin + px2n[0] * slow_step;
            final double slowY = slow_ymin + py2n[0] * slow_step;
            double slow = Math.sqrt(slowX * slowX + slowY * slowY);
            // 1. avoid division by zero
            final double tmp_slow = 0.00000001;
            if (slow < tmp_slow) {
                slow = tmp_slow;
            }

            // atan2(slowY, slowX) gives the angle from the x axis towards the y axis, between -180
            // and 180 degrees, before normalizeAngle is applied.
            double baz =
                    180. * Math.atan2(
                    (slow_ymin + py2n[0] * slow_step),
                            (slow_xmin + px2n[0] * slow_step)) / Math.PI;
            baz = MathUtil.normalizeAngle(baz);

            final double vel = 1. / slow;
            // check for thresholds
            if (pow2n[0] > min_pow && vel > min_vel) {

                // Row layout: window start time, normalized power, dB power, back azimuth,
                // slowness magnitude.
                final Double[] resultRow = new Double[5];
                resultRow[0] = t;
                resultRow[1] = pow2n[0];
                resultRow[2] = rel_power_dummy[0];
                resultRow[3] = baz;
                resultRow[4] = slow;
                resultRows.add(resultRow);
                
                Log.debug(getClass(), "Time: "
                    + TimeUtil.formatTime(t)
                    + " pow: "
                    + MathUtil.format(pow2n[0])
                    + " abspow: "
                    + MathUtil.format(rel_power_dummy[0])
                    + " bazi: " + MathUtil.format(baz) + " slow: " + MathUtil.format(slow));
            }

            // stop if the end of the sequence is reached
            if (shift <= 0 || t + (len + shift) / sampr > timeStop) {
                testflag = false;
            }
            
            double minValue = Double.MAX_VALUE;
            double maxValue = -Double.MAX_VALUE;
            
            // The window moves on by shift samples and t by shift / sampr seconds; stepSize
            // becomes the sample offset passed to Beamformer on the next pass.
            timeOffset = timeOffset + shift;
            stepSize = timeOffset; // set start  sample of the first trace
            t = t + shift / sampr;
            
            powerMap = new double[r.length][r[0].length];
            for (int ni = 0; ni < r.length; ni++) {
                for (int nk = 0; nk < r[ni].length; nk++) {
                    if (r[ni][nk] > maxValue) {
                        maxValue = r[ni][nk]; 
                    }
                    if (r[ni][nk] < minValue) {
                        minValue = r[ni][nk];
                    }
                }
            }
            
            for (int ni = 0; ni < r.length; ni++) {
                for (int nk = 0; nk < r[ni].length; nk++) {
                    // Min-max scaling turns values 2, 5 and 8 into 0, 0.5 and 1; a grid whose
                    // values are all equal gives 0/0, so every entry is NaN.
                    powerMap[ni][nk] = (r[ni][nk] - minValue) 
                        / (maxValue - minValue);
                }
            }
        }
        
        // analyze ignores this list, so callers of analyze see only powerMap for the last window.
        return resultRows;
    }

    /**
     * Subtracts the mean x and the mean y from every offset and returns the same array, so
     * steering delays are measured from the array centre. An empty array is left unchanged.
     */
    private static double[][] demean(final double[][] offsets) {
        double x = 0;
        double y = 0;
        for (int i = 0; i < offsets.length; i++) {
            x += offsets[i][0];
            y += offsets[i][1];
        }
        x = x / offsets.length;
        y = y / offsets.length;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i][0] = offsets[i][0] - x;
            offsets[i][1] = offsets[i][1] - y;
        }
        return offsets;
    }
    
    /**
     * steering[k][i][j] is station k's plane-wave delay for grid point (i, j): slowness times
     * demeaned offset. For example, slowness (0.1, 0.2) and offset (1, -2) give 0.1 - 0.4 = -0.3.
     * Beamformer turns this delay into the phase 2π·df·nf·delay at each frequency bin.
     */
    private static double[][][] steeringVectors(final double[][] offalt,
                                         final double xmin,
                                         final double ymin,
                                         final double step,
                                         final int xint,
                                         final int yint) {
        final double[][][] steering = new double[offalt.length][xint][yint];
        final int n = offalt.length;
        
        for (int i = 0; i < xint; i++) {
            final double slow_x = xmin + i * step;
            for (int j = 0; j < yint; j++) {
                final double slow_y = ymin + j * step;
                for (int k = 0; k < n; k++) {
                    steering[k][i][j] = slow_x * offalt[k][0] + slow_y * offalt[k][1];
                }
            }
        }
        
        return steering;
    }
    
    /**
     * Sets a UK locale and UTC, loads a knowledge base from a fixed file, then loads four channels
     * over 10 s starting at the campaign start divided by 1000.
     */
    public static void main(final String[] args) {
        Locale.setDefault(Locale.UK);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        
        KnowledgebaseLoader.load(new File(
            "/home/user/pritadex/knowbases" 
            + "/Heumoeser_Hang/Felssturz/header.sht"));
        final CampaignKnowledge db = SuiteManager.INSTANCE
            .getKnowledgebase()
            .campaign;
        
        final String[] channels = new String[] {
            "S1C-SZ",
            "S1N-SZ",
            "S1W-SZ",
            "S1E-SZ"
        };
        
        final double timeStart = 
            db.getCampaignEpochStart() / 1000d;
        final double timeStop = timeStart + 10d;
        
        SuiteManager.INSTANCE.getTraceProvider()
                             .loadTraces(timeStart, 
                                 timeStop, 
                                 db.getGlobalSamplerate(),
                                 channels);
        
        new FKAnalysis();
    }
        
    private final double tolerance = 0.1;
    
    private final int offset = 0;//delay offset between traces
                                     //(offset in x-coord)
    
    private double minPower = -1e9;//minimum power taken into account
    /**
     * With both defaults at -1e9, any window with a finite power and a positive velocity passes
     * the result filter.
     */
    private double minVelocity = -1e9;//minimum velocity taken into account
                                      //(inverse)
    
    private double[][] demeanedOffsets;

    /**
     * analyze sets these to ±1/velocity, and the Y bounds copy the X bounds, so the grid is
     * square.
     */
    private double minSlownessX;

    private double maxSlownessX;

    private double minSlownessY;
    private double maxSlownessY;
    
}
