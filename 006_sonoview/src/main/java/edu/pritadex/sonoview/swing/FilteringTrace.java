/*
 * Wraps an existing trace and serves its samples either unchanged or from a filtered copy. Every
 * sample getter delegates to the wrapped trace while the filtered array is null and reads the
 * array once set. Filtering takes a band from the user's configured table, selected by filter
 * type, or explicit frequencies. It checks them against the original Nyquist frequency, pads the
 * start with a ramp, runs a 4th-order Butterworth lowpass, highpass or bandpass, and strips the
 * padding again.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.model.AbstractTrace;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.sonoview.SonoViewManager;

import java.util.Arrays;

import obspy.FiltUtil;

/**
 * Class for setting a filter for a AbstractTrace.
 *
 */
public final class FilteringTrace extends AbstractTrace
{

    private static final long serialVersionUID = 8078536111607166803L;
    /** Filtered data */
    private float[] filteredData;
    /** Reference to the original trace */
    private AbstractTrace underlyingTrace;
    /** Samples prepended before filtering */
    public static final int PADDING_SAMPLES = 1024;

    /**
     * Constructor of FilteringTrace.
     *
     * @param tr AbstractTrace
     */
    public FilteringTrace(AbstractTrace tr)
    {
        super(tr);
        this.filteredData = null;
        this.underlyingTrace = tr;
    }

    @Override
    protected final float _getSample(int i)
    {
        // A null filtered array means no filter is set, so reads pass straight through to the
        // wrapped trace.
        return filteredData != null ? filteredData[i] : underlyingTrace.getSample(i);
    }

    @Override
    protected final float[] _getSamples()
    {
        return filteredData != null ? filteredData : underlyingTrace.getSamples();
    }

    @Override
    protected final float[] _getSamples(int from, int n)
    {
        if (filteredData == null)
        {
            return underlyingTrace.getSamples(from, n);
        }
        // Returns a copy; a range running past the end is filled with zeros by copyOfRange.
        float result[] = Arrays.copyOfRange(filteredData, from, from + n);
        return result;
    }

    /**
     * Check if the configured filter band of the given type has a highpass.
     *
     * @param ftyp FilterType
     * @return true if the lower frequency of the configured band is above zero
     */
    public static boolean hasHighpass(TraceViewState.FilterType ftyp)
    {
        // Row 0 of the band table holds the lower frequencies and FIRST to FIFTH select columns 0
        // to 4, so a band is a highpass when its lower edge is above zero. Any other type gives
        // false.
        boolean highpass = false;
        float[][] filtpar = SonoViewManager.getInstance().getSettingsManager()
                .getUserConfiguration().getFilterBands();
        switch (ftyp)
        {
            case FIRST:
                highpass = filtpar[0][0] > 0;
                break;
            case SECOND:
                highpass = filtpar[0][1] > 0;
                break;
            case THIRD:
                highpass = filtpar[0][2] > 0;
                break;
            case FOURTH:
                highpass = filtpar[0][3] > 0;
                break;
            case FIFTH:
                highpass = filtpar[0][4] > 0;
                break;
            default:
        }
        return highpass;
    }

    /**
     * Filter with the configured band of the given type.
     *
     * @param target FilterType
     */
    public final void filter(TraceViewState.FilterType target)
    {
        float[][] filtpar = SonoViewManager.getInstance().getSettingsManager()
                .getUserConfiguration().getFilterBands();
        // Row 0 gives the lower and row 1 the upper frequency of the chosen band; other types
        // leave the current data unchanged.
        switch (target)
        {
            case FIRST:
                filteredData = filter(filtpar[0][0], filtpar[1][0]);
                break;
            case SECOND:
                filteredData = filter(filtpar[0][1], filtpar[1][1]);
                break;
            case THIRD:
                filteredData = filter(filtpar[0][2], filtpar[1][2]);
                break;
            case FOURTH:
                filteredData = filter(filtpar[0][3], filtpar[1][3]);
                break;
            case FIFTH:
                filteredData = filter(filtpar[0][4], filtpar[1][4]);
                break;
            default:
        }
    }

    /**
     * Filter using arbitrary filters.
     *
     * @param lowFreq low frequency
     * @param highFreq high frequency
     */
    public final void directFilter(float lowFreq, float highFreq)
    {
        this.filteredData = filter(lowFreq, highFreq);
    }

    /**
     * Filter data.
     *
     * @param lowFreq low frequency
     * @param highFreq high frequency
     * @return new filtered data
     */
    private float[] filter(float lowFreq, float highFreq)
    {
        // With a 100 Hz original rate the Nyquist frequency is 50 Hz: a lower edge of 60 Hz
        // returns the unfiltered samples, while an upper edge of 60 Hz with a lower edge of 1 Hz
        // becomes a 1 Hz highpass.
        if (lowFreq > underlyingTrace.getOriginalSamplerate() / 2)
        {
            LogUtil.warn(getClass(),
                    "Lower filter frequency is above Nyquist of original trace, therefore no filtering" + " is applied.");
            return underlyingTrace.getSamples();
        }
        if (highFreq > underlyingTrace.getOriginalSamplerate() / 2)
        {
            LogUtil.warn(getClass(),
                    "Upper filter frequency is above Nyquist of original trace, therefore highpass is applied.");
            highFreq = 0;
        }
        // Both edges at or below 0.001 count as no filter, and the unfiltered samples are
        // returned.
        if (lowFreq <= 0.001 && highFreq <= 0.001)
        {
            return underlyingTrace.getSamples();
        }
        // The first PADDING_SAMPLES entries are filled below; NaN samples become zero so they
        // cannot spread through the filter.
        float[] padded = new float[PADDING_SAMPLES + getLength()];
        // Copy the samples behind the padding, replacing NaN with zero
        for (int i = 0; i < underlyingTrace.getLength(); ++i)
        {
            if (Float.isNaN(underlyingTrace.getSample(i)))
            {
                padded[i + PADDING_SAMPLES] = 0f;
            }
            else
            {
                padded[i + PADDING_SAMPLES] = underlyingTrace.getSample(i);
            }
        }
        // Linear ramp from zero up to the first sample
        for (int i = 0; i < PADDING_SAMPLES; i++)
        {
            // The ramp rises from 0 at index 0 towards the first real sample, so the filter starts
            // without a step at the data's beginning.
            padded[i] = i * padded[PADDING_SAMPLES] / (float) PADDING_SAMPLES;
        }
        int order = 4;
        // No usable lower edge selects a lowpass and no usable upper edge a highpass; otherwise
        // both edges form a bandpass. The sample interval is passed as 1 / sample rate.
        if (lowFreq <= 0.001)
        {
            FiltUtil.spr_lp_fast_bworth(padded, padded.length,
                    1f / this.getSamplerate(), highFreq, order, false);
        }
        else if (highFreq <= 0.001)
        {
            FiltUtil.spr_hp_fast_bworth(padded, padded.length,
                    1f / this.getSamplerate(), lowFreq, order, false);
        }
        else
        {
            FiltUtil.spr_bp_fast_bworth(padded, padded.length,
                    1f / this.getSamplerate(), lowFreq, highFreq, order, false);
        }
        // Dropping the padding leaves an array of the same length as the trace.
        return Arrays.copyOfRange(padded, PADDING_SAMPLES,
                padded.length);
    }

    public float[] getFilteredData()
    {
        return filteredData;
    }

    /**
     * Setting null returns the trace to passing through unfiltered samples.
     */
    public void setFilteredData(float[] filteredData)
    {
        this.filteredData = filteredData;
    }
}
