/*
 * Puts a fixed public sample-access layer over the metadata inherited from DefaultTraceMetadata.
 * The final getters check ranges or turn epoch times into sample indexes, then pass the work to
 * the protected underscore methods that each subclass implements over its own storage. A time maps
 * to an index by rounding its offset from the start time divided by the sample increment.
 */
package edu.pritadex.commons.model;

import java.io.Serializable;

/**
 * Default implementation of {@link TraceData} using
 * template method pattern
 */
public abstract class AbstractTrace extends DefaultTraceMetadata implements Serializable, TraceData {

    private static final long serialVersionUID = 1375657637570948236L;

    public AbstractTrace(){
        super();
    }

    public AbstractTrace(TraceMetadata metaData){
        super(metaData);
        if (metaData == null){
            throw new IllegalArgumentException("null value not allowed in copy constructor");
        }
    }

    protected abstract float[] _getSamples();


    protected abstract float[] _getSamples(int startIndex, int endIndex);

    protected abstract float _getSample(int index);

    @Override
    public final float[] getSamples(){
       return _getSamples(0, getLength());
    }

    @Override
    public final float[] getSamples(int startIndex, int endIndex) {
        // The second argument acts as a sample count, not an index: startIndex plus that count may
        // reach getLength() but not pass it, so for length 10 the pair (8, 2) passes and (8, 3) is
        // rejected.
        if ((startIndex + endIndex) > getLength() || startIndex < 0 || endIndex < 1) {
            throw new IllegalArgumentException("Requested range is not part of this entry.");
        }
        return _getSamples(startIndex, endIndex);
    }

    @Override
    public final float[] getSamples(double startTime, int endIndex) {
        if (!contains(startTime)) {
            throw new IllegalArgumentException("Requested start time is not part of this entry.");
        }
        // Example: start 100.0 at rate 10, startTime 100.26 gives 2.6, rounded to index 3; a count
        // reaching past the end is cut so that index plus count equals the length.
        int startIndex = (int) Math.rint((startTime - getStartEpochTime()) / getSampleIncrement());

        // workaround if startIndex+endIndex > length!
        if (startIndex + endIndex > getLength()){
            endIndex = getLength() - startIndex;
        }

        return getSamples(startIndex, endIndex);
    }

    @Override
    public final float[] getSamples(double startTime, double totalSeconds) {
        // The second value is checked as an epoch time inside the trace, and its distance from
        // startTime in sample increments becomes the sample count.
        if (!contains(totalSeconds)) {
            throw new IllegalArgumentException("Requested end time is not part of this entry.");
        }
        long endIndex = (long) Math.rint((totalSeconds - startTime) / getSampleIncrement());
        if (endIndex > Integer.MAX_VALUE) {
            throw new ArrayIndexOutOfBoundsException("Requested time range contains more samples than an array could have");
        }

        return getSamples(startTime, (int) endIndex);
    }

    @Override
    public final float getSample(int index) {
        return _getSample(index);
    }

    @Override
    public final float getSample(double epochTime) {
        if (!contains(epochTime)) {
            throw new IllegalArgumentException("Requested start time is not part of this entry.");
        }
        int index = (int) Math.rint((epochTime - getStartEpochTime()) / getSampleIncrement());
        return _getSample(index);
    }
}
