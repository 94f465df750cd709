package edu.pritadex.commons.suite;

import edu.pritadex.commons.ui.AbstractBean;

/**
 * EventWindowModel is a bean that keeps all relevant parameters describing the
 * current time window. All entries of this bean are time in milliseconds.
 *
 */
public final class EventWindowModel extends AbstractBean {

    private static final long serialVersionUID = 3365369503365817311L;
    /**
     * The selection start time in milliseconds since the epoch.
     */
    private long startEpochTimeMs;
    /**
     * The selection length in milliseconds.
     */
    private long length = 30 * 1000l;
    /**
     * The actual resampling mode. This value must also be interpreted by the
     * resampling module.
     */
    private int resampling;

    /**
     * A plain flag. setUpdating fires no property event.
     */
    private boolean updating = false;

    private EventFileManager eventFileManager;

    /**
     * Default window length in milliseconds.
     */
    public static final long DEFAULT_WINDOW_LENGTH = 15 * 1000L;

    /**
     * Creates a new instance of EventWindowModel
     */
    public EventWindowModel() {
    }

    /**
     * Get the start time of the selection in epoch time (ms since the epoch).
     *
     * @return The start in epoch time (ms).
     */
    public final long getStartEpochTimeMs() {
        return this.startEpochTimeMs;
    }

    /**
     * Set the start time of the selection in epoch time (ms since the epoch).
     *
     * @param startEpochTimeMs The start in epoch time (ms).
     */
    public final void setStartEpochTimeMs(long startEpochTimeMs) {
        long oldValue = this.startEpochTimeMs;
        this.startEpochTimeMs = startEpochTimeMs;
        this.firePropertyChange("startEpochTimeMs", oldValue, this.startEpochTimeMs);
    }

    public final int getResampling() {
        return this.resampling;
    }

    public final void setResampling(int resampling) {
        int oldValue = this.resampling;
        this.resampling = resampling;
        this.firePropertyChange("resampling", oldValue, this.resampling);
    }

    @Override
    public String toString() {
        return "GlobalEventWindowModel: start=" + this.startEpochTimeMs + " resamp=" + this.resampling;
    }

    public void setEventFileManager(EventFileManager eventFileManager) {
        EventFileManager old = this.eventFileManager;
        this.eventFileManager = eventFileManager;
        // Fired under "eventMarkers", the same property name that EventFileManager.removeDetection
        // fires, so one listener covers both.
        this.firePropertyChange("eventMarkers", old, this.eventFileManager);
    }

    public EventFileManager getEventFileManager() {
        return eventFileManager;
    }

    /**
     * The length of the window in milliseconds.
     *
     * @return The length of the selection ms.
     */
    public long getLength() {
        return length;
    }

    /**
     * @see #getLength()
     * @param length The length of the selection ms.
     */
    public void setLength(long length) {
        long oldValue = this.length;
        this.length = length;
        this.firePropertyChange("length", oldValue, this.length);
    }

    /**
     * Set the length and start of this selection.
     *
     * @param startEpochTimeMs The start in epoch time (ms).
     * @param length The length of the selection ms.
     */
    public final void setResizedSelection(long startEpochTimeMs, long length) {
        // When the length changes only a "length" event is fired and the start changes silently;
        // otherwise a "startEpochTimeMs" event is fired. Listeners must read the
        // start from the model when handling it.
        long oldValue = this.length;
        long oldStart = this.startEpochTimeMs;
        this.length = length;
        this.startEpochTimeMs = startEpochTimeMs;
        this.firePropertyChange("length", oldValue, this.length);
        if (oldValue == this.length) {
            this.firePropertyChange("startEpochTimeMs", oldStart, this.startEpochTimeMs);
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
