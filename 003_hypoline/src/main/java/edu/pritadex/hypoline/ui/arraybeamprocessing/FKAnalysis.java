/*
 * Takes the vertical-component traces of the current sites, runs a slowness grid search over them
 * in sliding time windows, and keeps a min–max normalized power map of the last window for
 * display. update builds the sample rows and station offsets, sets the slowness bound fields and
 * then calls fk. fk centers the geometry, precomputes a time shift per station and grid point, and
 * for each window turns the best grid indices reported through BBFK.bbfk into slowness and
 * backazimuth. The inner FKPlotter scales its station dots with the bound fields that update
 * writes.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.trace.TraceRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

public class FKAnalysis {


    /**
     * Tapering fraction.
     */
    private final double tapfrac = 0.1;
    // prewhiten ( default = 0 )
    private final int prewhiten = 0;

    /**
     * Because both defaults are -1e9, fk's acceptance test passes every window whose power is
     * above -1e9. Velocity is 1/slow with slow at least 1e-8, so it is always positive.
     */
    private double semb_thres = -1e9;
    private double vel_thres = -1e9;

    /**
     * Rebuilt for every window in fk, so after fk returns it holds the last window's grid scaled
     * to 0..1. It is null until fk has run.
     */
    private double[][] normalizedMap;

    private double[][] geometry;

    /**
     * Written only by update and read by FKPlotter. Inside fk the parameters of the same names
     * shadow these fields.
     */
    private double sll_x;
    private double slm_x;
    private double sll_y;
    private double slm_y;

    /**
     * slowness sets the half-width 1/slowness of the square search grid. freq 0 uses the recorded
     * samples, and any other value replaces them with a sine. Nothing happens unless at least two
     * sites have a Z trace.
     */
    public void update(double slowness, int freq) {
        List<SiteModel> allSites = HypoLineManager.INSTANCE.getCurrentSitesDetail();
        List<SiteModel> sites = new ArrayList<>();

        // allSites keeps its order, so row ii of data and row ii of geometry refer to the same
        // site.
        for (SiteModel site : allSites ) {
            if (site.getTraceName(TraceRenderer.TraceType.TRACE_Z) != null) {
                sites.add(site);
            }
        }
        int noOfTraces = sites.size();
        if (noOfTraces > 1) {
            // The window start and end come from the first site alone. The other sites' start and
            // length are not checked.
            double epochStart = sites.get(0).getStart();
            double epochEnd = sites.get(0).getStart() + sites.get(0).getLength();

            double[][] data = new double[noOfTraces][];
            for (int ii = 0; ii < data.length; ii++) {


                float[] samples = sites.get(ii).getCurrentZoomZTrace().getSamples();

                data[ii] = new double[samples.length];
                for (int j = 0; j < samples.length; j++) {
                    if (freq == 0) {
                        data[ii][j] = samples[j];
                    } else {
                        // Every trace becomes the same sine, sin(2π·freq·j/samplerate), so all
                        // rows are in phase while keeping their own lengths. For example, freq 10
                        // at 100 Hz repeats every 10 samples.
                        data[ii][j] = Math.sin(j * 2.0 * Math.PI * freq / SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate());
                    }
                }

            }


            double[][] geometry = new double[noOfTraces][2];
            for (int ii = 0; ii < noOfTraces; ii++) {
                geometry[ii][0] = sites.get(ii).getXOffsetKm();
                geometry[ii][1] = sites.get(ii).getYOffsetKm();
            }
            // For example, slowness 0.5 gives bounds −2..2 on both axes and a step of 2/100 =
            // 0.02, which yields a 201 × 201 grid.
            sll_x = -1 / slowness;
            slm_x = -sll_x;
            sll_y = sll_x;
            slm_y = -sll_x;

            // The window length is the first site's length, with overlap 0.5 and a band from 0 to
            // half the global sample rate. Because etime is epochStart plus that length, fk's loop
            // ends after the first window.
            fk(data, geometry, sites.get(0).getLength(), 0.5, sll_x, slm_x, sll_y, slm_y, 1 / slowness / 100, semb_thres, vel_thres, 0.0, SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate() / 2.0, epochStart, epochEnd);
        }
    }


    /**
     * Real-time FK process.
     *
     * @param data                   2-D array of seismic data (rows are channels, columns are samples).
     * @param geometry               Array of coordinates related to data (x1,y1;x2,y2;etc.)
     * @param time_window_length     Processing time window length (sec)
     * @param percent_overlap        [0,1]
     * @param sll_x                  slowness lower limit in X-direction
     * @param slm_x                  slowness upper limit in X-direction
     * @param sll_y                  slowness lower limit in Y-direction
     * @param slm_y                  slowness upper limit in Y-direction
     * @param sl_s                   slowness step for slm and sll in both x and y directions
     * @param semb_thres             If power < this threshold, no result is returned
     * @param vel_thres              If velocity (km/s) < this threshold, no result is returned
     * @param frqlow                 Lower frequency limit
     * @param frqhigh                Upper frequency limit
     * @param stime                  Start time (epoch seconds)
     * @param etime                  End time (epoch seconds)
     * @return A list with the following double[]-entries for each <i>good result</i>:
     * <ol start="0">
     * <li>Time epoch seconds
     * <li>Power
     * <li>Absolute power
     * <li>Backazimuth
     * <li>Slowness
     * </ol>
     */
    public List<Double[]> fk(double[][] data, double[][] geometry, double time_window_length, double percent_overlap,
                             double sll_x, double slm_x, double sll_y, double slm_y, double sl_s,
                             double semb_thres, double vel_thres, double frqlow, double frqhigh,
                             double stime, double etime) {

        List<Double[]> results = new ArrayList<>();

        // Adding 0.5 rounds the step count to the nearest integer before 1 is added to include
        // both ends. For example, (2 − (−2))/0.02 = 200, so 201 points.
        int nsx = (int) ((slm_x - sll_x) / sl_s + 0.5 + 1);
        int nsy = (int) ((slm_y - sll_y) / sl_s + 0.5 + 1);

        // get_geometry centers the passed array in place, so update's geometry rows are changed as
        // well.
        this.geometry = get_geometry(geometry);
        double[][][] timeshift_table = get_timeshift(this.geometry, sll_x, sll_y, sl_s, nsx, nsy);

        int nstat = data.length;
        double samplerate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

        // nstep is the window shift in samples, percent_overlap × nsamp. For example, 10 s at 100
        // Hz gives nsamp 1000, and with 0.5 nstep is 500.
        int nsamp = (int) (time_window_length * samplerate);
        int nstep = (int) (nsamp * percent_overlap);

        LogUtil.info(this.getClass(), "No. stations: " + nstat + " no. samples: " + nsamp + " no. step: " + nstep);

        double time = stime;
        int offset = 0;
        boolean cont = true;
        while (cont) {
            double power;
            double apow;
            double bazi;
            double slow;
            int slowIndex_X = 0;
            int slowIndex_Y = 0;

            // These one-element arrays and gridpoints are allocated fresh per window and read back
            // after the bbfk call.
            double[] bbpow = new double[1];
            int[] bbslow_x = new int[1];
            int[] bbslow_y = new int[1];
            double[] bbslow = new double[1];
            double[][] gridpoints = new double[nsx][nsy];

            BBFK.bbfk(new int[nstat], offset, data, timeshift_table, bbslow, bbpow, bbslow_x, bbslow_y, frqlow, frqhigh,
                    samplerate, nsamp, nstat, prewhiten, nsx, nsy, 0, gridpoints, tapfrac, 0, 0);

            slowIndex_X = bbslow_x[0];
            slowIndex_Y = bbslow_y[0];
            // Grid indices turn back into slowness values. For example, index 100 on the −2..2
            // grid with step 0.02 gives −2 + 100 × 0.02 = 0.
            double bbslows_x = sll_x + (slowIndex_X * sl_s);
            double bbslows_y = sll_y + (slowIndex_Y * sl_s);

            slow = bbslows_x * bbslows_x;
            slow += bbslows_y * bbslows_y;
            slow = Math.sqrt(slow);

            // The clamp keeps 1/slow finite for the velocity test. A slowness of 0 becomes 1e-8,
            // which is a velocity of 1e8.
            if (slow < 1e-8) {
                slow = 1e-8;
            }
            power = bbpow[0];
            apow = bbslow[0];
            // The slowness vector's atan2(y, x) angle in degrees is passed through
            // MathUtil.convertMathAngleToAzimuth.
            bazi = MathUtil.convertMathAngleToAzimuth(180.0 * Math.atan2(bbslows_y, bbslows_x) / Math.PI);

            if ((power > semb_thres) && (1 / slow > vel_thres)) {
                // Each entry holds, in this order: window start time, power, absolute power,
                // backazimuth and slowness.
                results.add(new Double[]{Double.valueOf(time), Double.valueOf(power), Double.valueOf(apow), Double.valueOf(bazi), Double.valueOf(slow)});
                LogUtil.info(this.getClass(), "Time: " + DateTimeUtil.formatDateTimeISO(time) + " pow: " + MathUtil.format2Digits(power) + " abspow: " + MathUtil.format2Digits(apow) + " bazi: " + MathUtil.format2Digits(bazi) + " slow: " + MathUtil.format2Digits(slow));
            }

            // update time index
            if (nstep <= 0 || time + (nsamp + nstep) / samplerate > etime) {
                cont = false;
            }
            // offset counts samples and time counts seconds; both advance by the same nstep. For
            // example, 500 samples at 100 Hz is 5 s.
            offset += nstep;

            time = time + (nstep / (double) samplerate);

            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            normalizedMap = new double[gridpoints.length][gridpoints[0].length];
            for (int i = 0; i < gridpoints.length; i++) {
                for (int j = 0; j < gridpoints[i].length; j++) {
                    if (gridpoints[i][j] > max) {
                        max = gridpoints[i][j];
                    }
                    if (gridpoints[i][j] < min) {
                        min = gridpoints[i][j];
                    }
                }

            }

            for (int i = 0; i < gridpoints.length; i++) {
                for (int j = 0; j < gridpoints[i].length; j++) {
                    // Min–max scaling maps grid values 2, 4 and 6 to 0, 0.5 and 1.
                    normalizedMap[i][j] = (gridpoints[i][j] - min) / (max - min);
                }

            }


        }

        return results;
    }

    /**
     * Subtracts the mean x and y from every station and returns the same array object it was
     * given. For example, stations (0,0) and (2,0) become (−1,0) and (1,0).
     */
    private double[][] get_geometry(double[][] geometry) {
        // replace each elements by its difference to the mean.
        double[][] centered = geometry;
        double ax = 0.0;
        double ay = 0.0;
        for (int i = 0; i < centered.length; i++) {

            ax += centered[i][0];
            ay += centered[i][1];
        }
        ax = ax / centered.length;
        ay = ay / centered.length;
        for (int i = 0; i < centered.length; i++) {

            centered[i][0] -= ax;
            centered[i][1] -= ay;

        }
        return centered;
    }

    private double[][][] get_timeshift(double[][] geometry, double slx, double sly, double per, int nsx, int nsy) {
        int nstat = geometry.length;
        double[][][] timeshift_table = new double[nstat][nsx][nsy];

        for (int ii = 0; ii < nsx; ii++) {
            double ddx = slx + ii * per;

            for (int jj = 0; jj < nsy; jj++) {
                double ddy = sly + jj * per;

                for (int kk = 0; kk < nstat; kk++) {
                    // The shift is the dot product of the grid slowness and the station offset.
                    // For example, slowness (−2, −2) and offset (1, 0) give −2.
                    timeshift_table[kk][ii][jj] = ddx * geometry[kk][0] + ddy * geometry[kk][1];
                }
            }

        }
        return timeshift_table;

    }

    /**
     * Fixes the default locale and time zone, loads a campaign header, and requests 10 s of four
     * traces from the campaign start. The start is converted from milliseconds to seconds. It then
     * only constructs an FKAnalysis without calling update.
     */
    public static void main(String[] args) {
        Locale.setDefault(Locale.UK);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));


        LoadHeaderUtil.loadHeader(new File("/home/jdoe/pritadex/knowbases/Heumoeser_Hang/Felssturz/header.sht"));

        CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

        String[] traces = new String[]{"S1C-SZ", "S1N-SZ", "S1W-SZ", "S1E-SZ"};

        double start = ck.getCampaignEpochStart() / 1000.0;
        SuiteManager.INSTANCE.getTraceProvider().requestTrace(start, start + 10, ck.getGlobalSamplerate(), traces);

        new FKAnalysis();
    }

    public double[][] getNormalizedMap() {
        return normalizedMap;
    }

    public void setNormalizedMap(double[][] normalizedMap) {
        this.normalizedMap = normalizedMap;
    }

    /**
     * An inner, non-static class, so it reads the sll_x, slm_x, sll_y and slm_y fields of its
     * enclosing FKAnalysis.
     */
    public class FKPlotter extends JComponent {
        private static final long serialVersionUID = 1L;

        private double[][] data;
        private double[][] geometry;

        private int colorNo = Colors.SONOGRAM.length;

        /**
         * Both arrays are replaced and a repaint is scheduled. The map values are mapped onto the
         * palette from 0..1, the range that normalizedMap holds.
         */
        public void update(double[][] data, double[][] geometry) {
            this.data = data;
            this.geometry = geometry;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D ctx = (Graphics2D) graphics;

            if (data != null) {
                // Rounding up lets neighbouring cells touch. For example, a width of 402 over 201
                // rows gives 2 pixels.
                int indexSizeX = (int) Math.ceil(getWidth() / (double) data.length);
                int indexSizeY = (int) Math.ceil(getHeight() / (double) data[0].length);

                for (int ii = 0; ii < data.length; ii++) {
                    for (int jj = 0; jj < data[ii].length; jj++) {
                        // The column index is read in reverse, so the last column of each row is
                        // painted at the top. The value is scaled from 0..1 onto palette indices
                        // 0..colorNo − 1.
                        float colorIndex = (float) MathUtil.convertFromTo(data[ii][(data[ii].length - jj) - 1], 0, 1, 0, colorNo - 1);
                        ctx.setColor(Colors.SONOGRAM[(int) (colorIndex)]);

                        ctx.fillRect((int) Math.floor(MathUtil.convertFromTo(ii, 0, data.length, 0, getWidth())), (int) Math.floor(MathUtil.convertFromTo(jj, 0, data[ii].length, 0, getHeight())), indexSizeX, indexSizeY);
                    }
                }

                ctx.setColor(Color.BLACK);
                ctx.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
                ctx.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());

                ctx.setColor(Color.BLACK);
                for (int ii = 0; ii < geometry.length; ii++) {
                    // x is scaled from sll_x..slm_x onto 0..width, and y from sll_y..slm_y onto
                    // height..0 so larger y appears higher. The −5 centers each 10-pixel dot.
                    ctx.fillOval((int) MathUtil.convertFromTo(geometry[ii][0], sll_x, slm_x, 0, getWidth()) - 5, (int) MathUtil.convertFromTo(geometry[ii][1], sll_y, slm_y, getHeight(), 0) - 5, 10, 10);
                }
            }
        }
    }
}
