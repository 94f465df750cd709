package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.ResamplingTrace;
import edu.pritadex.commons.model.TraceMetadata;
import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import edu.pritadex.commons.model.tracefiles.MergingTraceFileDatabase;
import edu.pritadex.commons.model.tracefiles.TraceFileMetadata;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.DynamicHeaderEntryUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MemoryUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * This class stores information about available station traces. Traces are distinct through the station ID. The
 * database pool holds an arbitrary number of {@link AbstractTraceFile} objects. The {@link AbstractTraceFile}
 * objects are structurally the same as header file entries.
 */
@Deprecated
public class HeaderDatabase {
    /** Contains all entries from the header files. */
    private final Map<File, List<AbstractTraceFile>> _headerDB;
    /** Contains merged raw data for all static entries */
    private final Map<String, MergingTraceFileDatabase> _stationDB;
    /** Contains all dynamic entries */
    private final Map<String, List<AbstractTraceFile>> _stationDBDynamic;

    /**
     * Linked maps keep registration order, so listHeaders returns files in the order they were
     * added.
     */
    public HeaderDatabase() {
        this._headerDB = new LinkedHashMap<File, List<AbstractTraceFile>>();
        this._stationDB = new LinkedHashMap<String, MergingTraceFileDatabase>();
        this._stationDBDynamic = new LinkedHashMap<String, List<AbstractTraceFile>>();
    }

    /**
     * Registers a new header file. Automatically searches for a suitable header data importer for the given file.
     * 
     * @param file the header file
     */
    public void addHeader(final File file) {
        // Receive list of header entries
        final List<AbstractTraceFile> list = HeaderImportHelper.importHeader(file);
        // importHeader returns null for missing, unreadable, unsupported or entry-less files, and
        // then nothing is registered.
        if (list != null) {
            for (final AbstractTraceFile tfile : list) {
                final String stationID = tfile.getStationID();
                // Every type other than STATIC is treated as dynamic.
                final boolean dynamic = tfile.getDynamic() == TraceFileMetadata.DynamicEntryType.STATIC ? false : true;

                // Both maps receive a station key together. freeEmptyStations, getMetadata and
                // getTrace read the dynamic list of every station found in _stationDB.
                if (!this._stationDB.containsKey(stationID)) {
                    this._stationDB.put(stationID, new MergingTraceFileDatabase());
                    this._stationDBDynamic.put(stationID, new LinkedList<AbstractTraceFile>());
                }
                // dynamic/static storage
                if (dynamic) {
                    // Can contain multiple files at one point of time
                    if (!this._stationDBDynamic.containsKey(stationID)) {
                        this._stationDBDynamic.put(stationID, new LinkedList<AbstractTraceFile>());
                    }
                    this._stationDBDynamic.get(stationID).add(tfile);
                } else {
                    // everything will be inserted to a merging trace file database
                    this._stationDB.get(stationID).add(tfile);
                    // TODO implement station merging
                    // Build DB
                    if (!this._stationDB.containsKey(stationID)) {
                        this._stationDB.put(stationID, new MergingTraceFileDatabase());
                    }
                    this._stationDB.get(stationID).add(tfile);
                }
            }
            // Add all entries to the header pool
            this._headerDB.put(file, list);
        }
    }

    /**
     * Removes an entry for the given header file from {@link HeaderDatabase#_headerDB _headerDB} and frees
     * stations without remaining entries. If the file is not registered, nothing will happen.
     * 
     * @param file the header file
     */
    public void removeHeader(final File file) {
        if (this._headerDB.containsKey(file)) {
            for (final AbstractTraceFile tfile : this._headerDB.remove(file)) {
                this._stationDB.get(tfile.getStationID()).remove(tfile);
                this._stationDBDynamic.get(tfile.getStationID()).remove(tfile);
            }
            this.freeEmptyStations();
        }
    }

    /**
     * Removes station entries without available {@link AbstractTraceFile} objects.
     */
    protected void freeEmptyStations() {
        // Search for empty stations
        final List<String> stationsToFree = new LinkedList<String>();
        // Stations are collected first and removed afterwards, because removing from a map while
        // iterating its keySet throws ConcurrentModificationException.
        for (String station : this._stationDB.keySet()) {
            // A station is freed only when both its static and dynamic entries are empty.
            if (this._stationDB.get(station).isEmpty() && this._stationDBDynamic.get(station).isEmpty()) {
                stationsToFree.add(station);
            }
        }
        // Remove all empty stations from lookup table
        for (String station : stationsToFree) {
            this._stationDB.remove(station);
            this._stationDBDynamic.remove(station);
        }

    }

    /**
     * Only overwrites an existing file. It returns false if the file is missing or writing fails.
     */
    public boolean writeHeader(final File file, List<AbstractTraceFile> list) {
        if (!file.exists()) {
            System.out.println("doesnt exist");
            return false;
        }
        try {
            // FileOutputStream truncates the existing content.
            final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (final AbstractTraceFile afile : list) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The start time is cut to whole seconds and read in UTC. The date column is the
                // year followed directly by the day of year.
                calendar.setTimeInMillis((long) (afile.getStartEpochTime()) * 1000);
                String date = calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.DAY_OF_YEAR);
                // Locale.US keeps a dot as decimal separator whatever the default locale is, so
                // 12.5 is written as "12.500". Calibration is divided by 2π and calper is written
                // as 1.0, the inverse of createEntryChecked: a stored 6.2832 is written as about
                // 1.0.
                out.write(date + "\t" + new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(
                        afile.getStartEpochTime())
                        + "\t" + afile.getStationName() + "\t" + afile.getStationChannel() + "\t"
                        + afile.getOriginalLength() + "\t" + afile.getOriginalSamplerate() + "\t"
                        + (afile.getCalibration() / (float) (2 * Math.PI)) + "\t1.0\t" + afile.getDataType() + "\t"
                        + afile.getTraceDataFile().getParent() + "\t" + afile.getTraceDataFile().getName() + "\t"
                        + afile.getByteOffset() + "\t");
                out.newLine();
            }
            // Closing flushes the buffered output; without it the file could stay incomplete.
            out.close();
        } catch (IOException e) {
            LogUtil.error(this.getClass(), e.getMessage(), false);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public File[] listHeaders() {
        // The returned array is a snapshot; changing it does not affect the database.
        return this._headerDB.keySet().toArray(new File[this._headerDB.keySet().size()]);
    }

    public int sizeHeaders() {
        return this._headerDB.size();
    }

    public String[] listTraces() {
        final Set<String> set1 = this._stationDB.keySet();
        final Set<String> set2 = this._stationDBDynamic.keySet();
        // The union of both key sets lists each station once; the order is unspecified.
        final Set<String> traceset = new HashSet<String>();
        traceset.addAll(set1);
        traceset.addAll(set2);
        return traceset.toArray(new String[traceset.size()]);
    }

    public boolean hasStation(final String station) {
        return this._stationDB.containsKey(station) || this._stationDBDynamic.containsKey(station);
    }

    public int sizeStations() {
        return this.listTraces().length;
    }

    public TraceMetadata getMetadata(final String station) {
        if (this.hasStation(station)) {
            // Works on a shallow copy so that adding dynamic entries does not change the stored
            // static database.
            final MergingTraceFileDatabase db = this._stationDB.get(station).shallowCopy();
            for (final AbstractTraceFile dyniter : this._stationDBDynamic.get(station)) {
                db.add(dyniter);
            }
            // Only checked when assertions are enabled.
            assert !db.isEmpty() : db;
            return db;
        } else {
            LogUtil.error(this.getClass(), "station not available (check station knowbase for empty values):"
                    + station, false);//$NON-NLS-1$

            throw new IllegalArgumentException(
                    "station not available (check station knowbase for empty values):" + station); //$NON-NLS-1$
        }
    }

    /**
     * Return a {@link DefaultTrace} for a specific interval in a given station.
     * 
     * @param station The station name
     * @param start The start epoch time of the requested trace
     * @param end The end epoch time of the requested trace
     * @return An interval from the trace file database
     */
    private DefaultTrace getTrace(final String station, final double start, final double end) {
        // Clear caches before performing a trace query
        this.clearCache();

        if (this.hasStation(station)) {
            // Build trace file database from static/dynamic entries
            final MergingTraceFileDatabase db = this._stationDB.get(station).shallowCopy();
            for (final AbstractTraceFile dyniter : this._stationDBDynamic.get(station)) {
                // Each dynamic entry is expanded into concrete entries covering the requested
                // interval.
                for (final AbstractTraceFile t : DynamicHeaderEntryUtil.defineFullEntries(dyniter, start, end)) {
                    db.add(t);
                }
            }
            // It is possible, that there are dynamic header entries which did not overlap the actual
            // requested interval. These entries should be added at last to prevent data gaps
            if (db.isEmpty()) {
                for (AbstractTraceFile tdynamic : this._stationDBDynamic.get(station)) {
                    final AbstractTraceFile match = DynamicHeaderEntryUtil.firstMatch(tdynamic);
                    if (match != null) {
                        db.add(match);
                    }
                }
            }
            // Aquire data
            try {
                return db.getMergedTrace(start, end);
            } catch (OutOfMemoryError e) {
                LogUtil.fatal(this.getClass(), "application run out of memory while reading seismic data", e);
                // Logged, then rethrown so callers still receive the error.
                throw (OutOfMemoryError) e.fillInStackTrace();
            }
        } else {
            LogUtil.error(this.getClass(), "station not available (check station knowbase for empty values):"
                    + station, false);//$NON-NLS-1$

            throw new IllegalArgumentException(
                    "station not available (check station knowbase for empty values):" + station); //$NON-NLS-1$
        }
    }

    /**
     * Creates a trace fragment from the internal database. NOTE: this method uses start time and durationCount of the
     * fragment instead of start and end time.
     * 
     * @param station The station ID.
     * @param start The trace start epoch time
     * @param durationCount The number of samples
     * @param samplerate The sample rate of the trace fragment
     * @return A trace data fragment from the internal database
     */
    public DefaultTrace getTrace(final String station, final double start, final int durationCount,
            final float samplerate) {
        // end = start + count/rate. For example, 100 samples at 50 Hz ends 2.0 s after start.
        return this.getTrace(station, start, start + durationCount * (1.0 / samplerate), samplerate);
    }

    public DefaultTrace getTrace(final String station, final double start, final double end, final float samplerate) {
        final DefaultTrace trace = this.getTrace(station, start, end);
        // We have to force sample rate, so the start time of this trace will be valid.
        final ResamplingTrace rtrace = new ResamplingTrace(trace);
        // Resampling forces the requested rate even if the merged data has another rate.
        rtrace.resample(samplerate);
        return new DefaultTrace(rtrace);

    }

    /**
     * Returns -1.0 for stations not in the static database; dynamic entries are not considered.
     */
    public double getEndOfStationData(final String station) {
        if (this._stationDB.containsKey(station)) {
            return this._stationDB.get(station).getEndEpochTime();
        } else {
            return -1.0;
        }
    }

    public double getStartOfStationData(final String station) {
        if (this._stationDB.containsKey(station)) {
            return this._stationDB.get(station).getStartEpochTime();
        } else {
            return -1.0;
        }
    }

    /**
     *<p>
     * Clear up caches of mapped binary trace files.
     *</p>
     *<p>
     * Is only done if {@link MemoryUtil#memoryExceedsLimit()} check is true.
     *</p>
     *<p>
     * If begin and end of the selected viewport are known, the caches are cleared with respect to that interval,
     * otherwise all caches are cleared.
     *</p>
     */
    public void clearCache() {
        // Caches are touched only when the memory limit is exceeded.
        if (MemoryUtil.memoryExceedsLimit()) {
            long begin = SuiteManager.INSTANCE.getSonoViewTimeModel().getValue();
            long widthview = SuiteManager.INSTANCE.getSonoViewTimeModel().getExtent();
            long end = begin + widthview;
            // The viewport counts as known only when both begin and width are positive; otherwise
            // every cache is cleared.
            if (begin > 0 && widthview > 0) {
                LogUtil.debug(getClass(), "Clear cache: " + DateTimeUtil.formatDateTimeISO(begin) + " "
                        + DateTimeUtil.formatDateTimeISO(end));
                for (List<AbstractTraceFile> files : _headerDB.values()) {
                    for (AbstractTraceFile file : files) {
                        file.clearCache(begin, end);
                    }
                }
            } else {
                for (List<AbstractTraceFile> files : _headerDB.values()) {
                    for (AbstractTraceFile file : files) {
                        file.getCache().clear();
                    }
                }
            }
        }
    }
}
