package edu.pritadex.commons.suite;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.TraceMetadata;

/**
 * Gives the tools of the suite the traces of the loaded dataset.
 */
public interface TraceProvider {

    /** Whether a dataset is loaded. */
    boolean isReady();

    /** The names of all traces. */
    String[] listTraces();

    /** For each name, whether the dataset holds that station. */
    boolean[] hasStation(String... names) throws IllegalArgumentException;

    /** The earliest start time of the named stations' data, -1 when none is known. */
    double startOfStation(String... names) throws IllegalArgumentException;

    /** The latest end time of the named stations' data, -1 when none is known. */
    double endOfStation(String... names) throws IllegalArgumentException;

    /** The metadata of the named traces. */
    TraceMetadata[] requestMetadata(String... names) throws IllegalArgumentException;

    /** The named traces between two times at the given sample rate. */
    DefaultTrace[] requestTrace(double starttime, double endtime, float samplerate, String... names) throws IllegalArgumentException;

    /** The named traces of length samples from a start time at the given sample rate. */
    DefaultTrace[] requestTrace(double starttime, int length, float samplerate, String... names) throws IllegalArgumentException;
}
