/*
 * Paints a float series through a PlotRenderer and can fill that series with an averaged
 * acceleration spectrum of one trace over a time interval. calcSpectrum fetches samples from the
 * suite's trace provider, splits long intervals into half-overlapping windows, then
 * differentiates, Hann-windows, zero-pads and transforms each window. It combines the per-window
 * magnitudes bin by bin with a mean or a percentile. It can then take log amplitudes, resample
 * onto a log frequency axis, load the result via setValues and install a SimpleTraceBorder.
 * traceName, logAmp and logFreq must be set before calcSpectrum, which reads them.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Used for spectrum panel
 */
public class SpectrumTracePaint extends JComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the last array given to setValues; after calcSpectrum this is the processed spectrum,
     * not raw samples.
     */
    private float[] values;
    private PlotRenderer plot;
    private boolean logAmp = true;
    private boolean logFreq = true;
    private String traceName;
    private SimpleTraceBorder tb1;
    /**
     * Written only by calcSpectrum with calcStatistics true or by setI95; otherwise it keeps its
     * previous value, initially 0.
     */
    private double i95;

    public SpectrumTracePaint(float[] values, float viewWidth,
            boolean verticalWrap) {
        this.plot = new PlotRenderer(verticalWrap);
        // The plot must be created first, because setValues writes straight into it.
        this.setValues(values, viewWidth);
    }

    /**
     * All purpose
     * 
     * @param values
     * @param viewWidth
     */
    public SpectrumTracePaint(float[] values, float viewWidth) {
        this.plot = new PlotRenderer();
        this.setValues(values, viewWidth);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draws on a copy so the plot's colour and state changes do not reach the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        this.plot.setForegroundColor(Color.BLACK);
        // With a border, the plot area is the component minus the border insets, e.g. width 400
        // and left inset 60 give a rectangle at x 60 that is 340 wide.
        if (this.getBorder() != null) {
            this.plot.draw(
                    g2d,
                    new Rectangle2D.Double(this.getBorder().getBorderInsets(
                            this).left, this.getBorder().getBorderInsets(this).top,
                            this.getWidth()
                                    - this.getBorder().getBorderInsets(this).left
                                    - this.getBorder().getBorderInsets(this).right,
                            this.getHeight()
                                    - this.getBorder().getBorderInsets(this).top
                                    - this.getBorder().getBorderInsets(this).bottom));
        } else {
            this.plot.draw(g2d,
                    new Rectangle2D.Double(0, 0, this.getWidth(),
                            this.getHeight()));
        }
        g2d.dispose();
    }

    public void setValues(float[] values, float viewWidth) {
        this.values = values;
        this.plot.setValues(values);
        // The plot scale is the reciprocal of viewWidth, e.g. 4 gives 0.25; calcSpectrum passes
        // the spectrum maximum here.
        this.plot.setExternalScale(1f / viewWidth);
        this.repaint();
    }

    /**
     * 
     * @return float[] values
     */
    public float[] getValues() {
        return this.values;
    }

    public PlotRenderer getPlot() {
        return this.plot;
    }

    /**
     * Does not repaint or reload values; calcSpectrum follows it with setValues.
     */
    public void setPlot(PlotRenderer plot) {
        this.plot = plot;
    }

    /**
     * just calls calcSpectrum(..) method with drawing border
     * 
     * @param start
     * @param end
     */
    public void calcSpectrum(double start, double end, SpecModeEnum mode) {
        // Leaves i95 untouched because statistics are off.
        this.calcSpectrum(start, end, mode, true, false);
    }

    /**
     * Calculate and render spectrum for the given time interval
     * 
     * @param start
     *            in seconds
     * @param end
     *            in seconds
     */
    public void calcSpectrum(final double start, final double end,
            SpecModeEnum mode, boolean drawBorder, boolean calcStatistics) {
        TraceProvider provider = SuiteManager.INSTANCE.getTraceProvider();
        float samplerate = SuiteManager.INSTANCE.getKnowledgebase()
                .getCampaignKnowledge().getGlobalSamplerate();
        // Truncated toward zero, e.g. 10.5 s at 100 Hz gives 1050 samples.
        long samples = (long) ((end - start) * samplerate);

        int maxSamples = (int) (600 * samplerate); // 600 seconds max
        int sampleSize = maxSamples;
        int parts = 1;
        long overlap = 0;
        // Longer intervals are split into windows of maxSamples that overlap by half a window. For
        // example, with 150000 samples, maxSamples 60000 and overlap 30000, this gives ceil(120000
        // / 30000) = 4 parts.
        if (samples > maxSamples) {
            overlap = sampleSize / 2;
            parts = (int) Math
                    .ceil((double) (samples - overlap) / (maxSamples - overlap));
        } else {
            // A short interval is one part covering the whole range.
            sampleSize = (int) samples;
        }

        // FastFourierTransformer only accepts power-of-two lengths, so each window is zero-padded
        // up to fftSize.
        int fftSize = MathUtil.getNextPowerOfTwo(sampleSize);
        FastFourierTransformer fft = new FastFourierTransformer(
                DftNormalization.STANDARD);
        // absolute values needed for i95 computation
        double absValues[] = null;
        int absCount = 0;
        if (calcStatistics) {
            // Room for the samples of every window; only the first absCount slots are filled.
            absValues = new double[parts * sampleSize];
        }
        // Indexed [bin][part] so each row holds one bin across all windows, the form Mean and
        // Percentile evaluate.
        double[][] spectrum = new double[fftSize / 2][parts];
        for (int part = 0; part < parts; part++) {
            // Every part after the first is moved back by the overlap once per preceding part. With
            // sampleSize 60000 and overlap 30000 at 100 Hz, part 1 starts at start + 300 s.
            double partStart = start + (part * ((double) sampleSize / samplerate));
            if (part != 0) { // correct overlap
                partStart -= (part * (double) overlap / samplerate);
            }
            int thisSampleSize = sampleSize;
            if (part == parts - 1) {
                // The last part runs to the end of the interval; with 150000 samples at 100 Hz,
                // part 3 starts at start + 900 s and gets 60000 samples.
                thisSampleSize = (int) ((end - partStart) * samplerate);
            }
            LogUtil.debug(this.getClass(), "Calculating spectrum of trace " + traceName
                    + " from " + DateTimeUtil.formatDateTimeISO(partStart)
                    + " until "
                    + DateTimeUtil.formatDateTimeISO(partStart + ((double) thisSampleSize / samplerate)));
            float[] traceValues = MathUtil
                    .subMeanZeroNaN(provider.requestTrace(partStart, thisSampleSize,
                            samplerate, new String[] { traceName })[0].getSamples());
            if (calcStatistics) {
                // Later parts skip their first overlap samples so overlapping samples are counted
                // once in the i95 data.
                for (int index = (part == 0 ? 0 : (int) overlap); index < traceValues.length; index++) {
                    absValues[absCount++] = Math
                            .abs(traceValues[index]);
                }
            }
            float[] derivative = MathUtil.derivative(traceValues,
                    1 / samplerate);
            MathUtil.hannWindow(derivative, 0, derivative.length);
            // zero padding
            double[] padding = new double[fftSize]; // zero padding
            // NaN derivative values stay 0, as does everything past thisSampleSize.
            for (int index = 0; index < thisSampleSize; index++) {
                if (!Float.isNaN(derivative[index])) {
                    padding[index] = derivative[index];
                }
            }

            Complex[] result = fft.transform(padding, TransformType.FORWARD);
            // Only the first fftSize/2 bins are kept, up to half the sample rate. Each magnitude
            // is divided by sqrt(fftSize/2), e.g. 2 for fftSize 8, then multiplied by 1e-9.
            for (int freq = 0; freq < (fftSize / 2); freq++) {
                double normalizedVal = result[freq].abs()
                        / Math.sqrt(fftSize / 2) * 1e-9; // nm/s^2 -> m/s^2
                spectrum[freq][part] = normalizedVal;
            }
        }

        float[] averageSpectrum = new float[fftSize / 2];
        // Median and any other non-mean mode fall to the 50th percentile.
        if (!mode.equals(SpecModeEnum.Mean)) {
            Percentile percentile;
            switch (mode) {
                case Percentile25:
                    percentile = new Percentile(25);
                    break;
                case Percentile75:
                    percentile = new Percentile(75);
                    break;
                default:
                    percentile = new Percentile(50);
            }
            for (int freq = 0; freq < averageSpectrum.length; freq++) {
                averageSpectrum[freq] = (float) percentile
                        .evaluate(spectrum[freq]);
            }

        } else {
            // arithmetic average
            Mean meanObj = new Mean();
            for (int freq = 0; freq < averageSpectrum.length; freq++) {
                double mean = meanObj.evaluate(spectrum[freq], 0,
                        spectrum[freq].length);
                averageSpectrum[freq] = (float) mean;
            }
        }

        // calc i95
        if (calcStatistics) {
            Percentile percentile = new Percentile(95.0);
            // Uses only the absCount filled slots of the oversized array.
            this.i95 = percentile.evaluate(absValues, 0, absCount);
        }

        // Taken before any log transform; minimum becomes the log reference and is passed to the
        // border.
        float maximum = MathUtil.calcAbsMaximum(averageSpectrum);
        float minimum = MathUtil.calcMinimum(averageSpectrum);

        float minOfLog = (float) Math.log10(minimum);

        String amplitudeUnit = "[(nm/s^2)^2/Hz]";
        // A new vertically wrapping renderer replaces the old plot, dropping the constructor's
        // verticalWrap choice.
        this.setPlot(new PlotRenderer(true));

        double freqUnit;
        if (this.logAmp) {
            // change to logarithmic amplitude axis relative to the minimum
            for (int i = 0; i < averageSpectrum.length; i++) {
                // Amplitudes become decades above the minimum, e.g. 1e-6 with minimum 1e-9 gives
                // 3.
                averageSpectrum[i] = (float) Math.log10(averageSpectrum[i])
                        - minOfLog;
            }

            int exp = 0;
            while (Math.pow(10, exp) < maximum) {
                exp++;
            }

            // maximum becomes the span in whole decades, e.g. maximum 2e-5 and minimum 1e-9 give
            // -4 - (-9) = 5.
            maximum = (float) Math.ceil(Math.log10(maximum))
                    - (float) Math.floor(minOfLog);
        }

        // logarithmic frequency axis: resample the spectrum onto a log10 scale
        int exp = 0;
        int expStart = 0;
        if (this.logFreq) {
            double freq = (double) samplerate / 2;
            float[] interpol = new float[averageSpectrum.length];
            int samplesFFT = averageSpectrum.length;

            // exp is the smallest power of ten at or above the top frequency, e.g. 2 for 50 Hz.
            while (Math.pow(10, exp) < freq) {
                exp++;
            }
            // freqUnit is the bin spacing; expStart ends as the largest exponent whose power of
            // ten does not exceed it, e.g. 50 Hz over 32768 bins gives about 0.0015 and expStart
            // -3.
            freqUnit = 1 / (double) samplesFFT;
            freqUnit = freqUnit * freq;
            while (Math.pow(10, expStart) > freqUnit) {
                expStart--;
            }
            interpol[0] = 0;
            // interpolate
            int lastInterpolFreq = 0;
            float lastAmp = Float.NaN;
            for (int i = 1; i < samplesFFT; i++) {
                double iFreq = (double) i / (double) samplesFFT;
                iFreq = iFreq * freq;
                iFreq = Math.log10(iFreq);
                // Bins at or below 10^expStart are skipped. Each other bin's log frequency is
                // mapped from [expStart, exp] to an index in 1..samplesFFT.
                if (iFreq > expStart) {
                    int currentInterpolFreq = (int) MathUtil.convertFromTo(
                            iFreq, expStart, exp, 1, samplesFFT);
                    float amplitude = averageSpectrum[i];
                    // The first placed bin has no predecessor. Later ones fill the index gap since
                    // the previous bin linearly. Several high bins can map to one index, and the
                    // last one wins.
                    if (i > 1 && !Float.isNaN(lastAmp)) {
                        float amplituderic = amplitude - lastAmp;
                        int freqric = currentInterpolFreq - lastInterpolFreq;
                        for (int jumpi = lastInterpolFreq + 1; jumpi < currentInterpolFreq; jumpi++) {
                            interpol[jumpi] = lastAmp + amplituderic
                                    * (jumpi - lastInterpolFreq) / freqric;
                        }
                    }
                    interpol[currentInterpolFreq] = amplitude;
                    lastInterpolFreq = currentInterpolFreq;
                    lastAmp = amplitude;
                }
            }
            // Indices never written keep 0.
            averageSpectrum = interpol;
        }

        // maximum as viewWidth sets the vertical scale to 1/maximum.
        this.setValues(averageSpectrum, maximum);

        // draw this spectrum with border
        if (drawBorder) {
            // Linear mode spans 0 up to half the sample rate; log mode passes the exponents
            // expStart..exp instead.
            float minF = 0;
            float maxF = (float) samplerate / 2;
            if (this.logFreq) {
                maxF = exp;
                minF = expStart;
            }
           
            this.tb1 = new SimpleTraceBorder(Color.BLACK, 60,
                    40, 1 / (logAmp ? Math.pow(10, maximum + minOfLog)
                    : maximum), "[Hz]", amplitudeUnit, minF, maxF, true, logAmp,
                    logFreq, minimum);
            // The border's insets shrink the plot area used by paintComponent.
            this.setBorder(tb1);
            this.repaint();
        }
    }

    public boolean isLogAmp() {
        return logAmp;
    }

    public void setLogAmp(boolean logAmp) {
        this.logAmp = logAmp;
    }

    public String getTraceName() {
        return traceName;
    }

    public void setTraceName(String traceName) {
        this.traceName = traceName;
    }

    public boolean isLogFreq() {
        return logFreq;
    }

    public void setLogFreq(boolean logFreq) {
        this.logFreq = logFreq;
    }

    public SimpleTraceBorder getTb1() {
        return tb1;
    }

    public void setTb1(SimpleTraceBorder tb1) {
        this.tb1 = tb1;
    }

    /**
     * @return the i95
     */
    public double getI95() {
        return i95;
    }

    /**
     * @param i95
     *            the i95 to set
     */
    public void setI95(double i95) {
        this.i95 = i95;
    }

    public enum SpecModeEnum {
        Mean, Median, Percentile25, Percentile75
    }
}
