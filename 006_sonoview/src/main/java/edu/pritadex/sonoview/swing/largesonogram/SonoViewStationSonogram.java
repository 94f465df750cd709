/*
 * Extends the station sonogram of one row with click handling and overlays. A left click either
 * selects the detection at the clicked time or, when there is no such detection or CTRL is held,
 * places the cursor and a fresh pick at that time. Both paths update the cursor, selection and
 * pick models, the shared SonoViewManager state and the trace view, then ask the parent row to
 * refresh. Painting adds the station name, the pick arrow, event marker arrows from the list set
 * by setTrainingEntries, and a translucent band over the overlap at the end of the sonogram.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.detection.interfaces.HasOnsetMarkers;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.sonogram.AbstractSonogramComponent;
import edu.pritadex.commons.ui.sonogram.EmptySelectionRenderer;
import edu.pritadex.commons.ui.sonogram.JStationSonogram;
import edu.pritadex.sonoview.PickedLongRangeModel;
import edu.pritadex.sonoview.SonoViewConfiguration;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Station sonogram inside a row. Besides the sonogram it paints the station
 * name, the current pick, the event markers and the overlap area.
 */
public class SonoViewStationSonogram extends JStationSonogram {

    private static final long serialVersionUID = -530639078556448082L;
    /**
     * Off by default; the setter repaints so the header appears or disappears at once.
     */
    private boolean stationNameVisible = false;
    /**
     * Stays null until setTrainingEntries runs, and drawEventArrows draws nothing until then.
     */
    private List<AbstractDetection> detections = null;
    /**
     * Row that contains this sonogram; it is refreshed after every handled click.
     */
    private final JRowSonogram parentRow;

    public boolean isStationNameVisible() {
        return stationNameVisible;
    }

    public SonoViewStationSonogram(final JRowSonogram parent) {
        // initialize as normal...
        super();
        setSelectionRenderer(new EmptySelectionRenderer());
        parentRow = parent;
    }

    public void setStationNameVisible(
            final boolean stationNameVisible) {
        this.stationNameVisible = stationNameVisible;
        this.repaint();
    }

    private void repaintRow() {
        parentRow.updateChilds();
    }

    /**
     * Only BUTTON1 clicks are handled; other buttons leave all models unchanged.
     */
    protected MouseAdapter newDefaultMouseClickAdapter() {
        return new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {

                if (evt.getButton() == MouseEvent.BUTTON1) {
                    // The clicked time is the rendered start plus the partition times the time
                    // increment: start 1000 ms, increment 500 ms and partition 3 give 2500 ms.
                    int partition = getTimePartition(evt.getPoint());
                    // determine the start time of the selected area...
                    long selectionTimeMs = renderedSonogram.getStartTime()
                            + partition * renderedSonogram.getTimeIncrement();
                    // Clicks are ignored when there is no valid data or the partition is negative.
                    if (hasValidData() && partition >= 0) {
                        BoundedLongRangeModel crossHairModel = getCursorModel();
                        BoundedLongRangeModel selectionModel = getSelectionModel();
                        AbstractSonogramComponent.RenderedSonogramModel sonogram = getRenderedSonogramModel();
                        // Asks the event file manager for a detection at the clicked time; null
                        // means none was found.
                        AbstractDetection pattern = SuiteManager.INSTANCE.getEventFileManager().getDetectionAt(selectionTimeMs);
                        CampaignKnowledge campaignKnowledge = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
                        SonoViewConfiguration configuration = SonoViewManager
                                .getInstance().getSettingsManager()
                                .getUserConfiguration();
                        // a click with CTRL held ignores the detection under the cursor
                        if (pattern != null && pattern instanceof SonoViewDetection
                                && (evt.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK) {
                            // Moves the cursor to the detection's start, with an extent of one
                            // time increment, bounded by the rendered start and end times.
                            crossHairModel.setRangeProperties(
                                    pattern.getStartTimeMs(),
                                    sonogram.getTimeIncrement(),
                                    sonogram.getStartTime(),
                                    sonogram.getEndTime(), 1, false);
                            // set selection model so that the pattern is
                            // highlighted.
                            selectionModel.setValue(pattern.getStartTimeMs());
                            // The selection covers exactly the detection, from its start for its
                            // duration.
                            selectionModel.setExtent(pattern.getDurationMs());
                            // Stores the selection length index that the campaign's resampling
                            // mode gives for the detection's duration, so the configured length
                            // matches the highlighted span.
                            configuration.setSelectionLengthIndex(DefaultResamplingModes
                                    .getModeByIndex(
                                            campaignKnowledge
                                                    .getResamplingMode()).getSelectionIndexByMs(
                                            pattern.getDurationMs()));
                            // tell the selection model about the pick.
                            if (pattern.getPick() != null) {
                                ((PickedLongRangeModel) selectionModel)
                                        .setPick(pattern.getPick());
                            } else {
                                ((PickedLongRangeModel) selectionModel)
                                        .setPick(null);
                            }
                            // select the pattern in the main view (adds the
                            // pattern to the config as well)
                            SonoViewManager.getInstance().setCurrentPattern(
                                    pattern);
                            // Restores the trace view state stored with the detection.
                            if (pattern instanceof SonoViewDetection) {
                                TraceViewState state = ((SonoViewDetection) pattern)
                                        .getTraceViewState();
                                SonoViewManager.getInstance().getTraceView()
                                        .getTraceViewModel().setState(state);
                            }
                        } else {
                            // Clearing the current pattern means the manager no longer points at
                            // an earlier detection.
                            pattern = null;
                            SonoViewManager.getInstance()
                                    .setCurrentPattern(pattern);
                            // set the cursor on the hit
                            crossHairModel.setRangeProperties(selectionTimeMs,
                                    sonogram.getTimeIncrement(),
                                    sonogram.getStartTime(),
                                    sonogram.getEndTime(), 1, false);
                            // reset the selection to the smallest
                            // selection from the associated mode
                            final long selectionLengthMs = DefaultResamplingModes
                                    .getModeByIndex(
                                            campaignKnowledge
                                                    .getResamplingMode())
                                    .getSelectionLengthMs(0);
                            // Index 0 matches selectionLengthMs, which is the mode's selection
                            // length at index 0.
                            configuration.setSelectionLengthIndex(0);
                            // The click sits one fifth into the selection: with a length of 10000
                            // ms and a click at 60000 ms, the selection spans 58000 to 68000 ms.
                            selectionModel
                                    .setValue(selectionTimeMs
                                            - (selectionLengthMs / 5));
                            selectionModel.setExtent(selectionLengthMs);
                            // A new pick at the clicked time for this station's ID replaces any
                            // earlier one.
                            if (selectionModel instanceof PickedLongRangeModel) {
                                ((PickedLongRangeModel) selectionModel)
                                        .setPick(new SonoViewPick(
                                                selectionTimeMs,
                                                getModel().getArray().getID()));
                            }
                            // Without a detection there is no saved trace view state, so the state
                            // is cleared.
                            SonoViewManager.getInstance().getTraceView()
                                    .getTraceViewModel().setState(null);
                        }
                        // open the trace view, if its not already opened
                        SonoViewManager.getInstance().forceOpenTraceView();

                        // update patterns list
                        SonoViewManager.getInstance().updateEventList();
                        // The refresh goes through the parent row, since repaintRow calls its
                        // updateChilds.
                        repaintRow();
                    }
                }
            }
        };
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);

        // Draws on a copy of the Graphics so the hints, font and composite set below do not carry
        // over to the caller; the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) graphics.create();

        if (isStationNameVisible()) {
            // paint the station name as a header inside the sonogram
            g2.setColor(getSelectionColor());
            // The font size equals the component height. The baseline at height - 2 and x = 2 puts
            // the name near the lower left corner.
            g2.setFont(g2.getFont().deriveFont(Font.BOLD, getHeight()));

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.drawString(getModel().getArray().getID(), 2, getHeight() - 2);
        }
        BoundedLongRangeModel selectionModel = getSelectionModel();
        // The pick arrow needs a PickedLongRangeModel. It is drawn only when a pick exists, the
        // trace view frame is in use and this station's ID is among the pick's trace IDs.
        if (selectionModel != null & selectionModel instanceof PickedLongRangeModel) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            SonoViewPick pick = ((PickedLongRangeModel) selectionModel)
                    .getPick();
            // only draw the selection, if the configuration is set, show the
            // trace view and the selection is one of the rendered traces.
            if (pick != null
                    && SonoViewManager.getInstance().isUseTraceViewFrame()
                    && Arrays.asList(pick.getTraceIDs()).contains(
                            getModel().getArray().getID())) {
                // pick is in this row
                drawArrow(g2, pick.getTimeMs(), getSelectionColor());
            }
        }
        // if the attached sonogram model contains events,
        // draw the event pattern markers as well...
        drawEventArrows(
                g2,
                SonoViewManager.getInstance().getSettingsManager()
                        .getUserConfiguration().getShowMarkers());

        // paints the overlap area, if an overlap is defined
        final long overlapMilliSeconds = SonoViewManager.getInstance()
                .getMainFrame().getModel().getOverlapMilliSeconds();
        // An overlap of zero or less draws no band.
        if (overlapMilliSeconds > 0) {
            // getEndEpochTime is scaled by 1000 to compare with milliseconds: an end of 3600.0 and
            // an overlap of 5000 ms give a band from 3595000 to 3600000.
            final BoundedLongRangeModel overlapModel = new DefaultBoundedLongRangeModel(
                    (long) (getModel().getEndEpochTime() * 1000.0 - overlapMilliSeconds),
                    overlapMilliSeconds,
                    (long) (getModel().getEndEpochTime() * 1000.0 - overlapMilliSeconds),
                    (long) (getModel().getEndEpochTime() * 1000.0), 1);
            // When getAreaInSonogram returns null, nothing is drawn.
            final Rectangle2D rect = getAreaInSonogram(overlapModel);
            if (rect != null) {
                g2.setColor(ThemeManager.getInstance().getTheme()
                        .getAxisColor());
                // The band is blended with the user's overlap alpha, and the composite is set back
                // to plain SrcOver right after the fill.
                g2.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, SonoViewManager.getInstance()
                                .getSettingsManager().getUserConfiguration()
                                .getOverlapComposite()));
                g2.fillRect((int) rect.getX(), (int) rect.getY(),
                        (int) rect.getWidth(), (int) rect.getHeight());
                g2.setComposite(AlphaComposite.SrcOver);
            }
        }

        g2.dispose();
    }

    private void drawArrow(final Graphics2D g2, final long timeMs,
            final Color fillColor) {
        // A one-millisecond range at timeMs turns the time into an on-screen rectangle; the
        // rectangle's left edge gives the arrow tip's x.
        final BoundedLongRangeModel plm = new DefaultBoundedLongRangeModel(
                timeMs, 1, timeMs, timeMs + 1, 1);
        final Rectangle2D rect = getAreaInSonogram(plm);
        if (rect != null) {
            final Stroke oldStroke = g2.getStroke();
            // A null colour falls back to the theme's axis colour.
            if (fillColor != null) {
                g2.setColor(fillColor);
            } else {
                g2.setColor(ThemeManager.getInstance().getTheme()
                        .getAxisColor());
            }
            // The arrow spans the rectangle's full height, with its tip at the left edge halfway
            // down.
            final double rh = rect.getHeight();
            final double rx = rect.getX();
            final double ry = rect.getY();
            final int ax1 = (int) rx;
            final int ay1 = (int) (ry + rh / 2.);
            final int ax2 = (int) (rx - rh / 6.);
            final int ay2 = (int) (rx - rh / 3.);
            final int ay3 = (int) ry;
            final int ay4 = (int) (rx - rh / 3.);
            final int ay5 = (int) (ry + rh);
            final Path2D.Double arrow = new Path2D.Double();
            arrow.moveTo(ay2, ay3);
            arrow.lineTo(ax1, ay1);
            arrow.lineTo(ay4, ay5);
            arrow.lineTo(ax2, ay1);
            arrow.closePath();
            // The stroke is swapped for a thin mitred one and the old stroke is restored after the
            // fill, so the caller's later drawing is unaffected.
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER));
            g2.fill(arrow);
            g2.setStroke(oldStroke);
        }
    }

    private void drawEventArrows(final Graphics2D g2,
            final boolean showPredictions) {
        // Nothing is drawn before setTrainingEntries has been called.
        if (detections == null) {
            return;
        }
        final String stationID = getModel().getArray().getID();
        for (AbstractDetection entry : detections) {
            // Detections without a source are always marked. Those with a source are marked only
            // when showPredictions is true, which the caller takes from the user's show-markers
            // setting.
            if ((entry instanceof HasOnsetMarkers)
                    && (entry.getSource() == null || showPredictions)) {
                final HasOnsetMarkers event = (HasOnsetMarkers) entry;
                // The marker is looked up by this station's ID and passed on as the arrow time; a
                // missing marker draws nothing.
                final Long epochMicroSeconds = event.getMarker(stationID);
                if (epochMicroSeconds != null) {
                    drawArrow(g2, epochMicroSeconds, entry.getColor());
                }
            }
        }
    }

    /**
     * Keeps only the detections with onset markers that have a marker for this station, in the
     * given order. The list is replaced rather than merged, and events must not be null. The
     * sonogram model must already be set, since its array ID is read. This method does not
     * repaint.
     */
    public void setTrainingEntries(final List<AbstractDetection> events) {
        detections = new ArrayList<AbstractDetection>();
        final String stationID = getModel().getArray().getID();
        for (AbstractDetection entry : events) {
            if (entry instanceof HasOnsetMarkers) {
                final HasOnsetMarkers event = (HasOnsetMarkers) entry;
                final Long epochMicroSeconds = event.getMarker(stationID);
                if (epochMicroSeconds != null) {
                    detections.add(entry);
                }
            }
        }
    }
}
