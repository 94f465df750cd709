/*
 * Holds one SEG2 file's metadata: the revision, the file string block, and one Seg2TraceMetaModel
 * per trace. The trace models are created empty up front so the reader can fill them by index.
 * Setting the file description also derives the acquisition start in epoch seconds. Each trace
 * reads that start through its parent, and files are ordered by it. getSHTPart joins the per-trace
 * header lines, pairing trace i with channel entry i.
 */
package edu.pritadex.commons.model.tracefiles.converters.seg2;

import edu.pritadex.commons.model.tracefiles.converters.TimeHelper;
import edu.pritadex.commons.util.LogUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class Seg2MetaModel implements Comparable<Seg2MetaModel> {

    private static final String KEY_ACQUISITION_DATE_UTC = "ACQUISITION_DATE_UTC";
    private static final String KEY_ACQUISITION_TIME_UTC = "ACQUISITION_TIME_UTC";
    private static final String KEY_ACQUISITION_TIME_MICROSECONDS = "ACQUISITION_TIME_MICROSECONDS";

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH);

    static {
        DATE_FORMAT.setTimeZone(TimeHelper.TIMEZONE_UTC);
    }

    private ArrayList<Seg2TraceMetaModel> _childs = new ArrayList<Seg2TraceMetaModel>();
    private Map<String, String> _fileDescription;
    private int _revision;
    private double _acquisitionStart;//unix timestamp sec

    public Seg2MetaModel(int traces) {
        for (int i = 0; i < traces; i++) {
            _childs.add(new Seg2TraceMetaModel(this));
        }
    }

    public Seg2TraceMetaModel getChild(int index) {
        return _childs.get(index);
    }

    public final ArrayList<Seg2TraceMetaModel> getChilds() {
        return _childs;
    }

    public final void setChilds(ArrayList<Seg2TraceMetaModel> _childs) {
        this._childs = _childs;
    }

    public final Map<String, String> getFileDescription() {
        return _fileDescription;
    }

    /**
     * Joins the UTC date and time values with a space, parses them with DATE_FORMAT, then adds the
     * microsecond value. With 100.0 seconds and 250000 microseconds the start becomes (100000000 +
     * 250000) / 1000000 = 100.25. If either date value is missing, the joined text contains
     * "null", parsing fails, and the previous start (0 for a new model) is kept. A missing or
     * non-numeric microsecond value instead throws out of this method.
     */
    public final void setFileDescription(Map<String, String> _description) {
        this._fileDescription = _description;
        String time = "";
        
        try {
            time = _fileDescription.get(KEY_ACQUISITION_DATE_UTC) + " " + _fileDescription.get(KEY_ACQUISITION_TIME_UTC);
            java.util.Date aquisitionDate = DATE_FORMAT.parse(time);
            double micro = Double.parseDouble(_fileDescription.get(KEY_ACQUISITION_TIME_MICROSECONDS));
            this._acquisitionStart = TimeHelper.longMillisecondsToDoubleSeconds(aquisitionDate.getTime());
            //Add Microseconds
            this._acquisitionStart = (_acquisitionStart * 1000000 + micro) / 1000000;

        } catch (ParseException ex) {
            ex.printStackTrace();
            LogUtil.error(getClass(), "Could not parse date " + time);
        }
    }

    public final int getRevision() {
        return _revision;
    }

    public final void setRevision(int _revision) {
        this._revision = _revision;
    }

    public int numberOfTraces() {
        return _childs.size();
    }
    
    /**
     * The file description must be set, since its keys are iterated directly. Trace numbers in the
     * text start at 1.
     */
    public String getInfo() {
        StringBuffer o = new StringBuffer();
        o.append(String.format(" File Revision: %d\n", getRevision()));
        o.append(String.format(" Number of Traces: %d\n", numberOfTraces()));
        o.append(String.format(" File description:\n"));
        
        for (String key : this.getFileDescription().keySet()) {
            o.append(String.format("   %s: %s\n", key, this.getFileDescription().get(key)));

        }
        
        for (int i = 0; i < _childs.size(); i++) {
            o.append(String.format(" Trace No. %d:\n", i+1));
            o.append(_childs.get(i).getInfo());
        }
        
        return o.toString();
    }
    
    /**
     * Each channel entry must contain a hyphen. The part before it becomes the module and the part
     * after it, up to any second hyphen, the serial number, so "A-17" gives A and 17. Traces with
     * no entry, because the array is shorter or the entry is null, produce no line.
     */
    public String getSHTPart(String[] channels, String path, String filename, float calibm, float calper, int lsbApply) {
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < _childs.size(); i++) {
            if (i < channels.length && channels[i] != null) {
                String channel_id = channels[i].split("-")[0];
                String channel_code= channels[i].split("-")[1];

                header.append(_childs.get(i).getSHTLine(channel_id, channel_code, path, filename, calibm, calper, lsbApply));
            }
        }
        
        return header.toString();
    }
    
    
    public double getAcquisitionStart() {
        return _acquisitionStart;
    }
    
    /**
     * Never returns 0. Models with equal start times compare as 1, so a TreeSet keeps both instead
     * of dropping one as a duplicate.
     */
    @Override
    public int compareTo(Seg2MetaModel o) {
        int cmp = Double.compare(getAcquisitionStart(), o.getAcquisitionStart());
        return (cmp == 0) ? 1 : cmp;
    }

}
