/*
 * Holds fixed values that the trace view Swing classes read for the window title, scroll step and
 * panel sizing.
 */
package edu.pritadex.sonoview.traceview.swing;

public class TraceViewConstants {
    public static final String TITLE = "TraceView";

    public static final int SCROLLSPEED = 20;
    public static final int MIN_SNS_HEIGHT = 130;
    public static final int SEISMOGRAM_LIBRARY_PADDING_SAMPLES = 16384;
}
