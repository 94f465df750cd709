/*
 * Keeps trace samples in a float array next to the inherited metadata, and setSamples keeps the
 * stored length equal to the array length. Range reads return copies, while getSeismogram hands
 * out the stored array itself, and clone builds a new trace through the copying constructor.
 */
package edu.pritadex.commons.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Default implementation of {@link AbstractTrace} using
 * internal float-array for storing seismogram.
 */
public final class DefaultTrace extends AbstractTrace implements Cloneable, Serializable {

    private static final long serialVersionUID = -7709412763662439818L;

    private float [] _samples = new float[0];

    public DefaultTrace(){
        super();
    }

    public DefaultTrace(TraceMetadata metaData){
        super(metaData);
    }

    public DefaultTrace(AbstractTrace other){
        super(other);
        // getSamples returns the range copy of the other trace's samples, so when the source is a
        // DefaultTrace the new trace gets its own array.
        setSamples(other.getSamples());
    }

    @Override
    protected final float [] _getSamples() {
            return _samples;
    }

    @Override
    protected final float[] _getSamples(int startIndex, int endIndex){
        // The second argument is a count: samples from startIndex up to, but not including,
        // startIndex plus count are copied.
        return Arrays.copyOfRange(_samples, startIndex, startIndex+endIndex);
    }

    @Override
    protected final float _getSample(int index){
        return _samples[index];
    }


    /**
     * The array is stored as given, not copied, so later changes made by the caller show through;
     * the length is reset to match it.
     */
    public void setSamples(float[] newSamplesValues) {
        if (newSamplesValues == null) {
            throw new NullPointerException("Input argument must be not null!");
        }
        this._samples = newSamplesValues;
        this.setLength(_samples.length);
    }

    public void setSample(int index, float value){
        if (index < 0 || index >= _samples.length){
            throw new ArrayIndexOutOfBoundsException();
        }
        _samples[index] = value;
    }

    @Override
    public String toString(){
        String catStr = "seismogramm=" + Arrays.toString(this._samples) + ", super=" + super.toString();
        return this.getClass().getName() + "[" + catStr + "]";
    }

    @Override
    public DefaultTrace clone() throws CloneNotSupportedException {
        return  new DefaultTrace(this);
    }


    @Deprecated
    public void setSeismogram(float[] newSeismoValues) throws NullPointerException {
        setSamples(newSeismoValues);
    }

    @Deprecated
    public float[] getSeismogram() {
        return _samples;
    }
}
