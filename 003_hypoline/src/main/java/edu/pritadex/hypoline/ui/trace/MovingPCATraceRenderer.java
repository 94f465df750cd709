/*
 * Computes moving-window polarisation measures for a three-component site and feeds them to four
 * display components. update takes the current zoomed Z, E and N traces and makes five windowed,
 * filtered copies of each, one per band pair in flsteps and fusteps. It then slides a 256-sample
 * window along them in steps of 0.05 times the sample rate and runs PolarizationAnalysis on each
 * window. Incidence, rectilinearity and planarity become grids of band by window, scaled to
 * 0..sonoMax for the SingleSonoPaint components, while the raw azimuths of band 3 go to the
 * azimuth component. Callers read the results through the getters after calling update.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.SingleSonoPaint;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.PolarizationAnalysis;

import obspy.FiltUtil;

public class MovingPCATraceRenderer extends TraceRenderer {
    private static final long serialVersionUID = 1L;
    /**
     * Site that supplies the three analysed components; it is separate from the site passed to the
     * superclass.
     */
    private final SiteModel trace;
    /**
     * Placeholder 10 by 10 grids that are shown until the first update.
     */
    private final SingleSonoPaint incidenceTrace = new SingleSonoPaint(
            new int[10][10]);
    private final SingleSonoPaint rectiTrace = new SingleSonoPaint(
            new int[10][10]);
    private final SingleSonoPaint planaTrace = new SingleSonoPaint(
            new int[10][10]);
    private final AzimuthTraceComponent azimuthTrace = new AzimuthTraceComponent();
    /**
     * Read once at construction, so later changes to the global rate do not affect step or the
     * filter interval.
     */
    private float samprate = SuiteManager.INSTANCE.getKnowledgebase()
            .getCampaignKnowledge().getGlobalSamplerate();

    private final int windowsize = 256;
    /**
     * Window advance in samples: at a rate of 100 it is 5. Below a rate of 20 the product
     * truncates to 0, and Math.max raises it to 1.
     */
    private final int step = Math.max(1, (int) (0.05f * samprate));
    /**
     * Paired lower and upper filter values for each row: row 0 uses 1 and 10, and row 3 uses 5 and
     * 40. Both arrays must keep the same length, because freqstepNo is taken from flsteps.
     */
    private int[] flsteps = new int[] { 1, 1, 4, 5, 10 };
    private int[] fusteps = new int[] { 10, 20, 20, 40, 30 };
    /**
     * Number of rows in every output grid, one per band pair.
     */
    private int freqstepNo = flsteps.length;
    /**
     * Top of the scale that the three grids are mapped onto.
     */
    private int sonoMax = 11;

    public MovingPCATraceRenderer(final SiteModel site,
            final MouseRenderer mouseRenderer,
            final ActivateableComponent activator,
            final RangeMarkerModel<Object> sampleModel, final String window,
            final String weight, final StationView parent,
            final SiteModel aTrace) {
        // The site and rendering options go to the superclass, while aTrace supplies the analysed
        // data.
        super(site, mouseRenderer, activator, sampleModel, window, weight,
                parent);
        this.trace = aTrace;
        // this renderer does not react to mouse input
        this.removeMouseMotionListener(mouseAdapter);
        this.removeMouseListener(mouseAdapter);
        this.removeMouseWheelListener(mouseAdapter);
    }

    @Override
    public void update() {
        // Needs every component to be longer than the window; otherwise all four displays get zero
        // placeholders.
        if (this.trace.getCurrentZoomZTrace().getSamples().length > windowsize
                && this.trace.getCurrentZoomETrace().getSamples().length > windowsize
                && this.trace.getCurrentZoomNTrace().getSamples().length > windowsize) {
            float[] zSamples0 = this.trace.getCurrentZoomZTrace().getSamples();
            float[] eSamples0 = this.trace.getCurrentZoomETrace().getSamples();
            float[] nSamples0 = this.trace.getCurrentZoomNTrace().getSamples();
            // The shortest component sets the common sample count, so all three can be indexed
            // together.
            int sampleCount = Math.min(zSamples0.length,
                    Math.min(eSamples0.length, nSamples0.length));
            // Extremes are tracked across all bands and windows, so every row shares one scale.
            double rectiMin = Double.MAX_VALUE;
            double planaMin = Double.MAX_VALUE;
            double incidenceMin = Double.MAX_VALUE;
            double rectiMax = -Double.MAX_VALUE;
            double planaMax = -Double.MAX_VALUE;
            double incidenceMax = -Double.MAX_VALUE;

            // Number of window positions: with 1000 samples and a step of 5, (1000 - 256) / 5 is
            // 148 in integer division. That gives 149 columns, matching the loop below, which
            // visits sampleNo 0 to 740.
            int length = (int) Math
                    .ceil((sampleCount - windowsize) / step) + 1;

            double[][] incidenceDegrees0 = new double[freqstepNo][length];
            double[][] rectilinearity0 = new double[freqstepNo][length];
            double[][] planarity0 = new double[freqstepNo][length];
            float[][] pAzimuthDegrees0 = new float[freqstepNo][length];

            // Separate arrays per band keep each band's filtered data apart.
            float[][] zSamples = new float[freqstepNo][sampleCount];
            float[][] eSamples = new float[freqstepNo][sampleCount];
            float[][] nSamples = new float[freqstepNo][sampleCount];

            for (int freqNo = 0; freqNo < freqstepNo; freqNo++) {
                float flstep = flsteps[freqNo];
                float fustep = fusteps[freqNo];

                // Applies MathUtil.hannWindow over the whole shared length, sample by sample,
                // before filtering.
                for (int i = 0; i < zSamples[freqNo].length; i++) {
                    zSamples[freqNo][i] = MathUtil.hannWindow(
                            zSamples0[i], i, zSamples[freqNo].length);
                    eSamples[freqNo][i] = MathUtil.hannWindow(
                            eSamples0[i], i, eSamples[freqNo].length);
                    nSamples[freqNo][i] = MathUtil.hannWindow(
                            nSamples0[i], i, nSamples[freqNo].length);
                }

                // 1 / samprate is the sample interval, and flstep and fustep are this row's band
                // pair.
                FiltUtil.spr_bp_fast_bworth(zSamples[freqNo],
                        zSamples[freqNo].length, 1 / samprate, flstep, fustep,
                        2, false);
                FiltUtil.spr_bp_fast_bworth(eSamples[freqNo],
                        eSamples[freqNo].length, 1 / samprate, flstep, fustep,
                        2, false);
                FiltUtil.spr_bp_fast_bworth(nSamples[freqNo],
                        nSamples[freqNo].length, 1 / samprate, flstep, fustep,
                        2, false);
            }

            // Window starts advance by step while a full window still fits, and sampleNo / step
            // gives the column, which always stays below length.
            for (int sampleNo = 0; sampleNo < sampleCount - windowsize; sampleNo += step) {

                for (int freqNo = 0; freqNo < freqstepNo; freqNo++) {

                    float[] zSamplesWin = new float[windowsize];
                    float[] eSamplesWin = new float[windowsize];
                    float[] nSamplesWin = new float[windowsize];

                    for (int i = sampleNo; i < windowsize + sampleNo; i++) {
                        zSamplesWin[i - sampleNo] = zSamples[freqNo][i];
                        eSamplesWin[i - sampleNo] = eSamples[freqNo][i];
                        nSamplesWin[i - sampleNo] = nSamples[freqNo][i];
                    }

                    // The argument order is Z, N, E, unlike the Z, E, N order of the arrays above.
                    PolarizationAnalysis pa = new PolarizationAnalysis(
                            zSamplesWin, nSamplesWin, eSamplesWin, samprate);

                    double baz = pa.getpAzimuth();

                    if (baz > 180) {
                        baz = 360 - baz;
                    }

                    // The azimuth is stored unscaled; only incidence, rectilinearity and planarity
                    // are rescaled below.
                    pAzimuthDegrees0[freqNo][sampleNo / step] = (float) pa
                            .getpAzimuth();

                    double incidenceDegree = (float) pa.getpIncidence();

                    double rectilinearity = pa.getRectilinearity();
                    double planarity = pa.getPlanarity();

                    incidenceDegrees0[freqNo][sampleNo / step] = incidenceDegree;
                    rectilinearity0[freqNo][sampleNo / step] = rectilinearity;
                    planarity0[freqNo][sampleNo / step] = planarity;

                    if (rectilinearity < rectiMin) {
                        rectiMin = rectilinearity;
                    }
                    if (planarity < planaMin) {
                        planaMin = planarity;
                    }
                    if (incidenceDegrees0[freqNo][sampleNo / step] < incidenceMin) {
                        incidenceMin = incidenceDegrees0[freqNo][sampleNo
                                / step];
                    }

                    if (rectilinearity > rectiMax) {
                        rectiMax = rectilinearity;
                    }
                    if (planarity > planaMax) {
                        planaMax = planarity;
                    }
                    if (incidenceDegrees0[freqNo][sampleNo / step] > incidenceMax) {
                        incidenceMax = incidenceDegrees0[freqNo][sampleNo
                                / step];
                    }
                }
            }

            // Maps each value from 0..max onto 0..sonoMax using the global maxima, so the largest
            // rectilinearity in any band ends at 11.
            for (int row = 0; row < rectilinearity0.length; row++) {
                for (int col = 0; col < rectilinearity0[row].length; col++) {
                    rectilinearity0[row][col] = MathUtil.convertFromTo(
                            rectilinearity0[row][col], 0, rectiMax, 0, sonoMax);
                    planarity0[row][col] = MathUtil.convertFromTo(
                            planarity0[row][col], 0, planaMax, 0, sonoMax);
                    incidenceDegrees0[row][col] = MathUtil.convertFromTo(
                            incidenceDegrees0[row][col], 0, incidenceMax, 0,
                            sonoMax);
                }
            }

            this.incidenceTrace.setValues(incidenceDegrees0);
            this.rectiTrace.setValues(rectilinearity0);
            this.planaTrace.setValues(planarity0);
            // Only band 3, with values 5 and 40, feeds the azimuth component.
            this.azimuthTrace.setValues(pAzimuthDegrees0[3]);

        } else {
            // Fresh zero grids of the placeholder size replace any earlier result.
            this.incidenceTrace.setValues(new int[10][10]);
            this.rectiTrace.setValues(new int[10][10]);
            this.planaTrace.setValues(new int[10][10]);
            this.azimuthTrace.setValues(new float[10]);
        }
    }

    /**
     * Rotates north and east samples by baz, given in radians as Math.cos and Math.sin expect:
     * radial = cos·N + sin·E and transverse = −sin·N + cos·E. Only the requested array is filled,
     * and with baz 0 radial equals north and transverse equals east. eastSamples must be at least
     * as long as northSamples.
     */
    @Deprecated
    public float[] rotateToRadialAndTransverse(final double baz,
            final float[] northSamples, final float[] eastSamples,
            final boolean radial) {
        double cosBaz = Math.cos(baz);
        double sinBaz = Math.sin(baz);
        float[] rSamples = new float[northSamples.length];
        float[] tSamples = new float[northSamples.length];
        for (int i = 0; i < northSamples.length; i++) {
            if (radial) {
                rSamples[i] = (float) (cosBaz * northSamples[i] + sinBaz
                        * eastSamples[i]);
            } else {
                tSamples[i] = (float) (-sinBaz * northSamples[i] + cosBaz
                        * eastSamples[i]);
            }
        }

        if (radial) {
            return rSamples;
        } else {
            return tSamples;
        }
    }

    /**
     * @return the azimuthTrace
     */
    public AzimuthTraceComponent getAzimuthTrace() {
        // Returns the live component, whose values change on each update.
        return azimuthTrace;
    }

    /**
     * @return the incidenceTrace
     */
    public SingleSonoPaint getIncidenceTrace() {
        // Returns the live grid component filled by the latest update, or the placeholder before
        // it.
        return this.incidenceTrace;
    }

    /**
     * @return the rectiTrace
     */
    public SingleSonoPaint getRectiTrace() {
        return rectiTrace;
    }

    /**
     * @return the planaTrace
     */
    public SingleSonoPaint getPlanaTrace() {
        return planaTrace;
    }

}
