/*
 * Stores a trace's station identity, timing and calibration values in plain fields behind getters
 * and setters, and derives the station ID, end time, sample increment and time coverage from them.
 * The copy constructor and shallowCopyFrom copy values through the setters, so the same checks
 * apply as for direct setting. Sample rate and length together define the time span, so both must
 * stay in step with the sample data.
 */
package edu.pritadex.commons.model;

import edu.pritadex.commons.util.LogUtil;

import java.io.Serializable;

/**
 * Default implementation of TraceMetadata using plain java.
 */
public class DefaultTraceMetadata implements Serializable, TraceMetadata {

    private static final long serialVersionUID = 1275657067170908566L;

    private String _stationName = "";
    private String _stationChannel = "";

    private boolean _isCentralStation;

    private double _startEpochTime = 0;
    private float _samplerate = 0;
    private float _originalSamplerate = 0;
    private int _length = 0;
    private int _originalLength = 0;

    private float _calibration = 0;
    private int _lsbFactor = 0;


    public DefaultTraceMetadata(){
    }

    public DefaultTraceMetadata(TraceMetadata metaData){
        shallowCopyFrom(metaData);
    }

    @Override
    public String getStationName() {
        return _stationName;
    }

    @Override
    public String getStationChannel() {
        return _stationChannel;
    }

    /**
     * Joins name and channel with a hyphen; for example, name ABC and channel HHZ give ABC-HHZ.
     */
    @Override
    public final String getStationID() {
        return getStationName() + "-" + getStationChannel();
    }

    @Override
    public final double getStartEpochTime() {
        return _startEpochTime;
    }

    /**
     * End time is the time of the last sample, not one increment past it: start 100.0, length 5 at
     * rate 10 gives 100.0 + 4 × 0.1 = 100.4.
     */
    @Override
    public double getEndEpochTime() {
        return getStartEpochTime() + (getLength() -1) * getSampleIncrement();
    }

    /**
     * calculates the sampling interval from sampling rate
     * @return sampling interval
     */
    @Override
    public final double getSampleIncrement() {
        // The sample rate stays 0 until it is set, and dividing by zero here yields Infinity
        // rather than an exception.
        return 1.0/getSamplerate();
    }

    @Override
    public final float getSamplerate() {
        return _samplerate;
    }

    @Override
    public final float getOriginalSamplerate() {
        return _originalSamplerate;
    }

    @Override
    public int getLength() {
        return _length;
    }

    @Override
    public int getOriginalLength() {
        return _originalLength;
    }

    @Override
    public final float getCalibration() {
        return _calibration;
    }

    @Override
    public final int getLsbFactor() {
        return _lsbFactor;
    }

    /**
     * Start is inclusive and end exclusive, so the last sample's own time lies outside the range:
     * for the trace above, 100.4 returns false while 100.39 returns true.
     */
    @Override
    public final boolean contains(double epochTime) {
        return epochTime >= getStartEpochTime() && epochTime < getEndEpochTime();
    }


    /**
     * Null or empty names are logged and rejected, so a name set here is never empty; the channel
     * setter applies the same checks without logging.
     */
    public void setStationName(String name) throws IllegalArgumentException{
        if (name == null){ LogUtil.error(getClass(), "stationName cannot be null", false);
            throw new IllegalArgumentException("stationName cannot be null");
        }
        if (name.length() <= 0){
            LogUtil.error(getClass(), "stationName cannot be the empty string", false);
            throw new IllegalArgumentException("stationName cannot be the empty string");
        }
        this._stationName = name;
    }

    public void setStationChannel(String channel) throws IllegalArgumentException {
        if (channel == null){
            throw new IllegalArgumentException("stationChannel cannot be null");
        }
        if (channel.length() <= 0){
            throw new IllegalArgumentException("stationChannel cannot be the empty string");
        }
        this._stationChannel = channel;
    }

    public void setStartEpochTime(double startTime){
        _startEpochTime = startTime;
    }

    public void setSamplerate(float samplerate) {
        this._samplerate = samplerate;
    }

    public void setOriginalSamplerate(float originalSamplerate){
        this._originalSamplerate = originalSamplerate;
    }

    public void setLength(int length){
        this._length = length;
    }

    public void setOriginalLength(int originalLength){
        this._originalLength = originalLength;
    }

    public void setCalibration(float calibration){
        this._calibration = calibration;
    }

    public void setLsbFactor(int lsbFactor){
        this._lsbFactor = lsbFactor;
    }

    /**
     * All values pass through the setters, so copying from metadata whose station name or channel
     * is null or empty throws IllegalArgumentException and stops at the first rejected value, with
     * the fields before it already replaced.
     */
    protected final void shallowCopyFrom(TraceMetadata metaData) throws IllegalArgumentException {
        if (metaData == null){
            throw new IllegalArgumentException("not possible to copy from null");
        }
        this.setStationName(metaData.getStationName());
        this.setStationChannel(metaData.getStationChannel());
        this.setStartEpochTime(metaData.getStartEpochTime());
        this.setSamplerate(metaData.getSamplerate());
        this.setLength(metaData.getLength());
        this.setOriginalSamplerate(metaData.getOriginalSamplerate());
        this.setOriginalLength(metaData.getOriginalLength());
        this.setCalibration(metaData.getCalibration());
        this.setLsbFactor(metaData.getLsbFactor());
    }

    @Override
    public String toString(){
        String catStr = "stationName=" + _stationName +
                ", stationChannel=" + _stationChannel +
                ", epochTime=" + _startEpochTime +
                ", length=" + _length +
                ", samplerate=" + _samplerate +
                ", calibration=" + _calibration +
                ", lsbFactor=" + _lsbFactor +
                ", super=" + super.toString();
        return this.getClass().getName() + "[" + catStr + "]";
    }
}
