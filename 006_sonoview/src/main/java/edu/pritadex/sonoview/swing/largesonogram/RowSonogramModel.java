/*
 * Holds the sonogram models of one row together with the row's start time, full length and overlap
 * in milliseconds. The three times are fixed at construction, while sonograms are appended in
 * order and read back by index.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.ui.AbstractChangeReportingModel;
import edu.pritadex.commons.ui.sonogram.ArraySonogramModel;

import java.util.ArrayList;

class RowSonogramModel extends AbstractChangeReportingModel {
    final ArrayList<ArraySonogramModel> sonograms = new ArrayList<ArraySonogramModel>();
    private final long startEpochMs;
    private final long fullLengthMs;
    private final long overlapMs;

    public RowSonogramModel(final long startEpochMs, final long fullLengthMs,
            final long overlapMs) {
        super();
        this.startEpochMs = startEpochMs;
        this.fullLengthMs = fullLengthMs;
        this.overlapMs = overlapMs;
    }

    /**
     * Appending fires no change event, so listeners are not told about new sonograms.
     */
    public final void add(final ArraySonogramModel model) {
        sonograms.add(model);
    }

    /**
     * Valid indices run from 0 to size() - 1; any other index makes the ArrayList throw
     * IndexOutOfBoundsException.
     */
    public ArraySonogramModel get(final int index) {
        return sonograms.get(index);
    }

    public int size() {
        return sonograms.size();
    }

    /**
     * @return the startEpochMs
     */
    public final long getStartEpochMs() {
        return startEpochMs;
    }

    /**
     * @return the fullLengthMs
     */
    public final long getFullLengthMs() {
        return fullLengthMs;
    }

    /**
     * @return the overlapMs
     */
    public long getOverlapMs() {
        return overlapMs;
    }

}
