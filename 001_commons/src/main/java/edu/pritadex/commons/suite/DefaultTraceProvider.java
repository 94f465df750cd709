/*
 * Answers trace queries by delegating each name to a HeaderDatabase held for the provider's
 * lifetime. Per-name methods loop over the given names and return arrays in the same order, one
 * slot per name. startOfStation and endOfStation merge the earliest start or latest end over the
 * known stations, using -1 when none is known. Only isReady tests the database for null.
 */
package edu.pritadex.commons.suite;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.TraceMetadata;
import edu.pritadex.commons.model.headerfiles.HeaderDatabase;

/**
 * Default implementation of the TraceProvider interface. For more details on
 * the methods see the TraceProvider documentation.
 * 
 */
public class DefaultTraceProvider implements TraceProvider {

    /**
     * The headerDatabase connected to this manager
     */
    private final HeaderDatabase _database;

    /**
     * Creates a new instance of the <code>DefaultTraceProvider</code> for the
     * given <code>HeaderDatabase</code>.
     * 
     * @param database The <code>HeaderDatabase</code> that holds the traces.
     * @see HeaderDatabase
     */
    public DefaultTraceProvider(HeaderDatabase database) {
        this._database = database;
    }

    /**
     * Get the <code>HeaderDatabase</code> behind this
     * <code>DefaultTraceProvider</code>.
     * 
     * @return The <code>HeaderDatabase</code> that holds the traces.
     */
    public final HeaderDatabase getDatabase() {
        return this._database;
    }

    @Override
    public boolean isReady() {
        // Ready needs a database that holds at least one header.
        return this.getDatabase() != null && this.getDatabase().sizeHeaders() >= 1;
    }

    @Override
    public String[] listTraces() {
        String[] names = this.getDatabase().listTraces();
        // A null list from the database becomes an empty array, so callers can iterate without a
        // null check.
        if (names == null) {
            names = new String[0];
        }
        return names;
    }

    @Override
    public boolean[] hasStation(String... names) throws IllegalArgumentException {
        boolean[] results = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = this.getDatabase().hasStation(names[i]);
        }
        return results;
    }

    @Override
    public double startOfStation(String... names) throws IllegalArgumentException {
        // Starts from Double.MAX_VALUE so any real start replaces it, and unknown names are
        // skipped. Stations starting at 100.0 and 50.0 plus an unknown name give 50.0, and no
        // known name gives -1.
        double time = Double.MAX_VALUE;
        for (int i = 0; i < names.length; i++) {
            if (this.getDatabase().hasStation(names[i])) {
                time = StrictMath.min(time, this.getDatabase().getStartOfStationData(names[i]));
            }
        }
        if (time == Double.MAX_VALUE) {
            time = -1;
        }
        return time;
    }

    @Override
    public double endOfStation(String... names) throws IllegalArgumentException {
        // Mirrors startOfStation, starting from -Double.MAX_VALUE and keeping the latest end.
        double time = -Double.MAX_VALUE;
        for (int i = 0; i < names.length; i++) {
            if (this.getDatabase().hasStation(names[i])) {
                time = StrictMath.max(time, this.getDatabase().getEndOfStationData(names[i]));
            }
        }
        if (time == -Double.MAX_VALUE) {
            time = -1;
        }
        return time;
    }

    @Override
    public TraceMetadata[] requestMetadata(String... names) throws IllegalArgumentException {
        // Names are not checked with hasStation here; each slot holds whatever getMetadata returns
        // for that name.
        TraceMetadata[] m = new TraceMetadata[names.length];
        for (int i = 0; i < m.length; i++) {
            m[i] = this.getDatabase().getMetadata(names[i]);
        }
        return m;
    }

    @Override
    public DefaultTrace[] requestTrace(double starttime, double endtime, float samplerate, String... names) throws IllegalArgumentException {
        DefaultTrace[] traces = new DefaultTrace[names.length];
        for (int i = 0; i < traces.length; i++) {
            // The window is given by an end time here; the overload below takes a sample count
            // instead. Both work per name at the requested sample rate.
            traces[i] = this.getDatabase().getTrace(names[i], starttime, endtime, samplerate);
        }
        return traces;
    }

    @Override
    public DefaultTrace[] requestTrace(double starttime, int length, float samplerate, String... names) throws IllegalArgumentException {
        DefaultTrace[] traces = new DefaultTrace[names.length];
        for (int i = 0; i < traces.length; i++) {
            traces[i] = this.getDatabase().getTrace(names[i], starttime, length, samplerate);
        }
        return traces;
    }
}
