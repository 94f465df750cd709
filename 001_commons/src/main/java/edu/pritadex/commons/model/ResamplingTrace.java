/*
 * Wraps another trace and serves its samples either unchanged or from a resampled copy, depending
 * on whether the resampled array is set. The constructor copies the wrapped trace's metadata, and
 * resample changes the sample rate and length in this object only, leaving the wrapped trace
 * untouched; the start time stays as copied. Until resample runs with a different rate, every read
 * goes straight to the wrapped trace.
 */
package edu.pritadex.commons.model;

import com.laszlosystems.libresample4j.Resampler;

import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Encapsulates an AbstractTrace instance and provides resampling
 * of underlying trace on access. Underlying trace should usually
 * not be changed afterwards.
 */
public final class ResamplingTrace extends AbstractTrace implements Serializable {

    private static final long serialVersionUID = 9028047736298228516L;

    private final AbstractTrace underlyingTrace;
    /**
     * Null means no resampling is active; when set, its length is the length this trace reports.
     */
    private float[] _resampledData = null;


    public ResamplingTrace(AbstractTrace underlyingTrace){
        super(underlyingTrace);
        this.underlyingTrace = underlyingTrace;
    }

    @Override
    protected final float _getSample(int index){
        return (_resampledData != null) ? _resampledData[index] : underlyingTrace._getSample(index);
    }

    @Override
    protected final float [] _getSamples() {
        return (_resampledData != null) ? _resampledData : underlyingTrace._getSamples();
    }

    @Override
    protected final float[] _getSamples(int startIndex, int endIndex){
        float[] data;
        if (_resampledData != null){
            // The second argument is a count, as in the other trace classes.
            data = Arrays.copyOfRange(_resampledData, startIndex, startIndex+endIndex);
        }else{
            data = underlyingTrace._getSamples(startIndex, endIndex);
        }
        return data;
    }


    public final void resample(float destinationSamplingRate) {
        // Rates closer than 0.001 count as equal: the resampled data is dropped and rate and
        // length are reset from the wrapped trace, so calling resample with the original rate
        // undoes an earlier resampling.
        if (StrictMath.abs(underlyingTrace.getSamplerate() - destinationSamplingRate) < 1E-3f) {
            _resampledData = null;
            setSamplerate(underlyingTrace.getSamplerate());
            setLength(underlyingTrace.getLength());
        } else {
            _resampledData = doResample(destinationSamplingRate);
            setSamplerate(destinationSamplingRate);
            setLength(_resampledData.length);
        }
    }

    private float[] doResample(float destinationSamplingRate) {
        final float originalSamplingRate = underlyingTrace.getSamplerate();
        LogUtil.debug(getClass(), "Resampling trace " + getStationID() + " from " + originalSamplingRate + " to " + destinationSamplingRate);
        // Output size rounds the scaled length up: 1001 samples resampled from rate 100 to rate 40
        // give 1001 × 0.4 = 400.4, so 401 samples.
        final float[] resampledData = new float[(int) Math.ceil(underlyingTrace.getLength() * ((double) destinationSamplingRate / originalSamplingRate))];
        final double factor = (double) destinationSamplingRate / originalSamplingRate;
        // The same factor is given as both minimum and maximum ratio, and the whole input is
        // processed in one call marked as the last batch, after it passes through
        // MathUtil.subMeanZeroNaN.
        final Resampler resampler = new Resampler(false, factor, factor);

        resampler.process(factor, MathUtil.subMeanZeroNaN(underlyingTrace.getSamples()),
                0, underlyingTrace.getLength(), true, resampledData, 0, resampledData.length);

        return resampledData;
    }


    @SuppressWarnings("unused")
    private float[] doOldResample(float destinationSamplingRate){
        int newLength = (int) Math.floor(underlyingTrace.getLength() * ((double) destinationSamplingRate / underlyingTrace.getSamplerate()));
        float[] newSeismogram = new float [newLength];

        final double step = (double) underlyingTrace.getSamplerate() / destinationSamplingRate;
        final float frac = (float) (step - (int) step);
        final float durationInterval = destinationSamplingRate;

        float piece;
        for (int i = 0; i < newLength; i++) {
            int smallOffset = (int) ((i * step));
            if ( (smallOffset+1) < underlyingTrace.getLength()){
                piece = (float) Math.IEEEremainder(i, durationInterval);

                if (piece < 0) piece = durationInterval + piece;

                piece = (frac * piece);
                piece = piece - (int) piece;

                newSeismogram[i]= (1 - piece) * underlyingTrace.getSample(smallOffset) + piece * underlyingTrace.getSample( smallOffset + 1);
            }else{
                newSeismogram[i] = underlyingTrace.getSample(smallOffset);
            }
        }

        return newSeismogram;
    }

}
