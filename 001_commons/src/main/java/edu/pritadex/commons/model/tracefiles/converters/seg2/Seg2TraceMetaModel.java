/*
 * Holds the header fields of one SEG2 trace: where its sample data starts, its byte length, sample
 * count, sample format and string block. It also formats them into one header line. The
 * acquisition start comes from the parent file model, so all traces of one file share it.
 */
package edu.pritadex.commons.model.tracefiles.converters.seg2;

import edu.pritadex.commons.model.tracefiles.converters.TimeHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class Seg2TraceMetaModel {
    
    /**
     * Declaration order matters, because setDataFormatCode picks a constant by position.
     */
    enum DataFormatTypes {

        i2, i4, seg20, f4, f8
    }

    private static final String KEY_SAMPLE_INTERVAL = "SAMPLE_INTERVAL";
    
    private final Seg2MetaModel parent;

    private int _offset;
    private int _length;
    private int _samples;
    private double _samplerate;

    private DataFormatTypes _type;
    private Map<String, String> _traceDescription;
    
    public Seg2TraceMetaModel(Seg2MetaModel parent) {
        this.parent = parent;
    }

    public final int getLength() {
        return _length;
    }

    public final void setLength(int _length) {
        this._length = _length;
    }

    public final int getOffset() {
        return _offset;
    }

    public final void setOffset(int _offset) {
        this._offset = _offset;
    }

    public final int getSamples() {
        return _samples;
    }

    public final void setSamples(int _samples) {
        this._samples = _samples;
    }
  
    public final DataFormatTypes getType() {
        return _type;
    }

    public final void setType(DataFormatTypes _type) {
        this._type = _type;
    }

    /**
     * Codes are 1-based: 1 gives i2, 2 gives i4, 3 seg20, 4 f4 and 5 f8. Any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setDataFormatCode(byte code) {
        setType(DataFormatTypes.values()[code - 0x01]);
    }

    public final Map<String, String> getTraceDescription() {
        return _traceDescription;
    }

    /**
     * The sample rate is the inverse of SAMPLE_INTERVAL, so 0.002 gives 500.0. The key must be
     * present and numeric or this throws, after the map has already been stored.
     */
    public final void setTraceDescription(Map<String, String> _traceDescription) {
        this._traceDescription = _traceDescription;
        this._samplerate = 1 / Double.parseDouble(_traceDescription.get(KEY_SAMPLE_INTERVAL));
    }

    public String getInfo() {
        StringBuffer o = new StringBuffer();
        o.append(String.format("   Offset: %d\n", getOffset()));
        o.append(String.format("   Length: %d\n", getLength()));
        o.append(String.format("   Samples: %d\n", getSamples()));
        o.append(String.format("   Data type: %s\n", getType()));
        o.append(String.format("   Trace description:\n"));
        for (String key : getTraceDescription().keySet()) {
            o.append(String.format("     %s: %s\n", key, getTraceDescription().get(key)));
            
        }

        return o.toString();
        
    }
    
    
    /**
     * Builds a space-separated line ending in a newline. It holds the four-digit year and
     * three-digit day of year of the start, then start seconds with six decimals, module, serial
     * number, sample count, sample rate with one decimal, calibm, calper, format name, path,
     * filename and data offset. lsbApply is appended only when it is not zero. Locale.ENGLISH
     * keeps a dot as the decimal separator.
     */
    public String getSHTLine(String modul, String serialnumber, String path, String filename, float calibm, float calper, int lsbApply) {
        
        Calendar cal= TimeHelper.epochToCalendar(getAcquisitionStart());
        if(lsbApply != 0)
            return String.format(Locale.ENGLISH, "%1$tY%1$tj %2$#f %3$s %4$s %5$d %6$#.1f %7$#f %8$#f %9$s %10$s %11$s %12$d %13$d\n", cal,
                getAcquisitionStart(), modul, serialnumber, getSamples(), getSampleRate(), calibm, calper, getType().toString(), path, filename, getOffset(), lsbApply);
        else
            return String.format(Locale.ENGLISH, "%1$tY%1$tj %2$#f %3$s %4$s %5$d %6$#.1f %7$#f %8$#f %9$s %10$s %11$s %12$d\n", cal,
                getAcquisitionStart(), modul, serialnumber, getSamples(), getSampleRate(), calibm, calper, getType().toString(), path, filename, getOffset());
    }

    public double getAcquisitionStart() {
        return parent.getAcquisitionStart();
    }
    
    public double getSampleRate() {
        return _samplerate;
    }      

}
