/*
 * Renders one row as a vertical stack of station sonograms, one per entry of the row model, and
 * paints detection markers, a hover label, the selection and the current pattern on top of them.
 * setModel and the global "eventMarkers" property both lead to updateChilds. updateChilds resizes
 * the stack through adjustChildAmount and fetches detections for the first entry's time window. It
 * then hands every child its model entry plus the shared detections, selection model and cursor
 * model. Pixel positions for all overlays come from the first child's getAreaInSonogram, so
 * drawing needs at least one child. Mouse moves over children are passed to the row, which
 * hit-tests detection starts and repaints when the hovered detection changes, while cursor moves
 * in a child reach the axis model through cursorModelListener.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.interfaces.HasBoxMarker;
import edu.pritadex.commons.detection.interfaces.HasLineMarker;
import edu.pritadex.commons.suite.EventFileManager;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.sonogram.JStationSonogram;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class JRowSonogram extends AbstractRowComponent
{
    private static final long serialVersionUID = -363762163563298004L;

    /**
     * Copied to every existing child in setStationNamesVisible and to each child that
     * adjustChildAmount creates, so late children match the existing ones.
     */
    private boolean stationNamesVisible = false;

    /**
     * Pixel thickness of marker bars and corner strokes; paint also passes it to drawLineMarker,
     * where it is read as a width in milliseconds.
     */
    private static final int MARKER_WIDTH = 3;
    /**
     * Pixel height of the edge ticks drawn at the top, at the bottom and at each child boundary of
     * a box marker.
     */
    private static final int MARKER_TICK_LENGTH = 8;
    /**
     * Selection line width handed to every child in updateChilds.
     */
    private static final int LINE_WIDTH_SELECTION_DEFAULT = 2;

    /*
     * Pixel Y space between the child components
     */
    public static final int DEFAULT_SPACE_BETWEEN_CHILDS = 1;

    /**
     * Kept for the row's lifetime; updateChilds queries it for detections on every update.
     */
    private EventFileManager eventFileManager;

    /**
     * Entry n renders model entry n. adjustChildAmount only detaches surplus children from the
     * container and keeps them here for reuse; only setModel(null) empties the list.
     */
    private final ArrayList<SonoViewStationSonogram> childComponents = new ArrayList<SonoViewStationSonogram>();

    /**
     * Shared by paint and the hover hit test; updateChilds and setModel replace the list rather
     * than change it.
     */
    private List<AbstractDetection> detections = new ArrayList<AbstractDetection>();

    /**
     * Detection whose label paint draws; set by the row's mouse-motion listener and cleared on
     * mouse exit or a null model.
     */
    private AbstractDetection hoveredDetection = null;

    /**
     * Registered with the global event window model only between addNotify and removeNotify.
     */
    private final PropertyChangeListener eventMarkersListener;

    /**
     * A model which controls the cursor draw of the child sonograms
     */
    final BoundedLongRangeModel childCursorModel = new DefaultBoundedLongRangeModel();

    /**
     * A listener which controls whether range model updates triggered by the
     * parent or the child components are allowed.
     */
    final ChangeListener cursorModelListener = new ChangeListener()
    {
        // Set while a change is being propagated. Setting one model fires this same listener from
        // the other model, and the flag makes those nested calls return instead of bouncing back
        // and forth.
        private boolean listenerLock = false;

        @Override
        public void stateChanged(ChangeEvent e)
        {
            if (listenerLock)
                return;

            listenerLock = true;

            // A child cursor change is copied into the row's axis model; any other source, here
            // the axis model, sets the child cursor's extent to -1.
            if (e.getSource() == childCursorModel)
                JRowSonogram.this.getAxisModel().setRangeProperties(
                        JRowSonogram.this.childCursorModel);
            else
                childCursorModel.setExtent(-1);

            listenerLock = false;
        }
    };

    private final MouseAdapter childMouseAdapter = new MouseAdapter()
    {
        // Entering and leaving a child both reset its cursor color to the theme's axis color.
        @Override
        public void mouseEntered(MouseEvent e)
        {
            ((SonoViewStationSonogram) e.getComponent())
                    .setCursorColor(ThemeManager.getInstance().getTheme()
                            .getAxisColor());
        }

        // Clearing the hover repaints this row, so the label disappears at once.
        @Override
        public void mouseExited(MouseEvent e)
        {
            ((SonoViewStationSonogram) e.getComponent())
                    .setCursorColor(ThemeManager.getInstance().getTheme()
                            .getAxisColor());
            hoveredDetection = null;
            repaint();
        }
    };

    public JRowSonogram()
    {
        eventFileManager = SuiteManager.INSTANCE.getEventFileManager();
        // Stacks children top to bottom in the order they are added, which keeps component index n
        // equal to list index n.
        final BoxLayout childLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(childLayout);

        // updates the cursor whenever the aggregated range model or the child
        // cursor model is updated.
        this.childCursorModel.addChangeListener(cursorModelListener);
        // setAxisModel moves this registration when the axis model is replaced.
        this.getAxisModel().addChangeListener(cursorModelListener);

        /*
         * We have to get notified as soon as the event markers shall be
         * rendered.
         */
        eventMarkersListener = new PropertyChangeListener()
                {
                    @Override
                    public void propertyChange(PropertyChangeEvent event)
                    {
                        // updateChilds needs a model, so marker changes that arrive before
                        // setModel, or after setModel(null), are ignored.
                        if (JRowSonogram.this.getModel() != null)
                        {
                            JRowSonogram.this.updateChilds();
                        }
                    }

                };

        addMouseMotionListener(new MouseMotionListener()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                // This records the hover and repaints when it changes. Moves over children
                // arrive here through the forwarding listener added in adjustChildAmount.
                AbstractDetection hovered = getEventBeginningAt(e.getPoint());
                // Reference comparison, so moving within the same detection's hit zone causes no
                // repaint.
                if (hovered != hoveredDetection)
                {
                    hoveredDetection = hovered;
                    repaint();
                }
            }
        });
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // Because the row listens only while displayable, the global model holds no reference to a
        // row that has left the component hierarchy.
        SuiteManager.INSTANCE.getGlobalEventWindowModel().addPropertyChangeListener("eventMarkers", eventMarkersListener);
    }

    @Override
    public void removeNotify()
    {
        SuiteManager.INSTANCE.getGlobalEventWindowModel().removePropertyChangeListener("eventMarkers", eventMarkersListener);
        super.removeNotify();
    }

    public void setStationNamesVisible(boolean newValue)
    {
        // An unchanged value skips the loop over the children.
        if (newValue == stationNamesVisible)
            return;

        stationNamesVisible = newValue;

        // Children that exist now get the flag here; adjustChildAmount sets it on children it
        // creates later.
        for (SonoViewStationSonogram child : getChildComponents())
        {
            child.setStationNameVisible(stationNamesVisible);
        }
    }

    /**
     * Adjusts the amount of child sonograms depending on the assigned model
     */
    private void adjustChildAmount()
    {
        // Surplus children are only removed from the container and stay in childComponents. The
        // creation loop starts at the list size, so a later, larger model re-attaches the kept
        // children before creating new ones. Example: with 3 children, a 1-entry model detaches
        // indexes 2 and 1; a later 4-entry model creates index 3, and the final loop then adds
        // indexes 1 to 3.
        RowSonogramModel chModel = getModel();

        // remove excess child data
        for (int n = getChildComponents().size() - 1; n >= chModel.size(); n--)
            remove(getChildComponents().get(n));

        // add missing child components
        for (int n = getChildComponents().size(); n < chModel.size(); n++)
        {
            SonoViewStationSonogram childRenderer = new SonoViewStationSonogram(
                    this);

            childRenderer.addMouseListener(childMouseAdapter);
            childRenderer.addMouseMotionListener(childMouseAdapter);
            childRenderer.setStationNameVisible(stationNamesVisible);

            // Moves over the child are passed on unchanged to this row, so the row's own
            // mouse-motion listener runs the hover hit test.
            childRenderer.addMouseMotionListener(new MouseMotionListener()
            {
                @Override
                public void mouseDragged(MouseEvent e)
                {
                }

                @Override
                public void mouseMoved(MouseEvent e)
                {
                    dispatchEvent(e);
                }
            });

            // A one-pixel empty top border separates the stacked children.
            childRenderer.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
            getChildComponents().add(childRenderer);
        }

        // add child components to the rendered area
        for (int n = getComponentCount(); n < chModel.size(); n++)
            add(getChildComponents().get(n));
    }

    /**
     * Requires a non-null model. All children share the detections fetched
     * for the first entry's time window.
     */
    void updateChilds()
    {
        RowSonogramModel chModel = getModel();

        // Runs first so the list holds at least one child per model entry before the loop below
        // indexes it.
        adjustChildAmount();

        /*
         * Training Entries goes here, both saved and working:
         */
        if (chModel.size() > 0)
            detections = eventFileManager.getAllDetectionsInTimeWindow(chModel.get(0)
                    .getStartEpochTime(), chModel.get(0).getEndEpochTime());
        else
            detections = new ArrayList<AbstractDetection>();

        // Every child gets its own model entry but the same detections list, selection model and
        // cursor model, so a cursor move in any child reaches the axis model through
        // childCursorModel.
        for (int n = 0; n < chModel.size(); n++)
        {
            SonoViewStationSonogram childRenderer = getChildComponents().get(n);

            childRenderer.setModel(chModel.get(n));

            childRenderer.setTrainingEntries(detections);

            childRenderer.setSelectionModel(getSelectionModel());
            childRenderer.setCursorModel(childCursorModel);

            // The selection color is read from the current theme on every update, so a theme
            // change shows at the next update.
            childRenderer.setSelectionColor(ThemeManager.getInstance()
                    .getTheme().getHypolineRed());
            childRenderer.setSelectionAlpha(1.0f);
            childRenderer.setSelectionLineWidth(LINE_WIDTH_SELECTION_DEFAULT);
        }
    }

    /**
     * Width is the insets plus the first child's minimum width; height is the insets plus the
     * minimum heights of the children for all model entries. Example: zero insets and three
     * children of minimum 800 by 100 give 800 by 300. That value becomes both the minimum and the
     * preferred size and is reported to the row dimension as the sonogram width.
     */
    private void updateMinimumSizeFromState()
    {
        Insets dimIn = getInsets();

        // 1. start with the insets
        Dimension maxSize = new Dimension(dimIn.left + dimIn.right, dimIn.top
                + dimIn.bottom);

        /*
         * 2. get the maximum dimensions of the child components
         */
        if (getModel().size() > 0)
        {
            Dimension chDim = getChildComponents().get(0).getMinimumSize();
            maxSize.width += chDim.width;

            for (int n = 0; n < getModel().size(); n++)
            {
                Dimension dim = getChildComponents().get(n).getMinimumSize();
                maxSize.height += dim.height;
            }
        }

        setMinimumSize(maxSize);
        setPreferredSize(maxSize);

        getRowDimension().setSonogramComponentWidth(maxSize.width);
    }

    @Override
    public void paint(java.awt.Graphics g)
    {
        // Children paint first; everything after this is overlaid on them through a copy of the
        // graphics, which is disposed at the end so its font and hints stay off the caller's
        // graphics.
        super.paint(g);

        Graphics2D g2d = ((Graphics2D) g.create());

        boolean showMarkers = SonoViewManager.getInstance()
                .getSettingsManager().getUserConfiguration().getShowMarkers();

        // draw all markers in this row.
        for (AbstractDetection td : detections)
        {
            // draw markers
            if (td.getSource() != null && !showMarkers)
                continue;

            // With markers switched off, detections that have a source are skipped and those with
            // a null source are still drawn. A detection that implements both interfaces gets both
            // a box and a line.
            if (td instanceof HasBoxMarker)
                drawBoxMarker(g2d, td.getColor(), td.getStartTimeMs(),
                        td.getDurationMs(), true);

            // MARKER_WIDTH is passed as the line width in milliseconds, so the line covers a 3 ms
            // span mapped to pixels.
            if (td instanceof HasLineMarker)
                drawLineMarker(g2d, td.getColor(), ((HasLineMarker) td).getLineMs(),
                        MARKER_WIDTH);
        }

        // The hover label is drawn after the markers so it lies on top. drawEventText leaves its
        // bold font and rendering hints on g2d, so the selection and corners below use them too.
        if (hoveredDetection != null)
        {
            drawEventText(g2d, hoveredDetection, hoveredDetection.getColor());
        }

        BoundedLongRangeModel selModel = getSelectionModel();

        // The selection is drawn without ticks, which gives full-height edges. The selection and
        // the pattern corners are drawn only in trace-view-frame mode and when the row has children.
        if (SonoViewManager.getInstance().isUseTraceViewFrame() && !this.childComponents.isEmpty())
        {
            // draw selection marker
            drawBoxMarker(g2d, Color.RED, selModel.getValue(),
                    (int) (selModel.getExtent()), false);

            // draw the current pattern as corner markers
            AbstractDetection pattern = SonoViewManager.getInstance()
                    .getCurrentPattern();
            // instanceof is false for a null pattern, so when there is no current pattern no
            // corners are drawn.
            if (pattern instanceof HasBoxMarker)
                drawCorner(g2d, pattern.getColor(), pattern.getStartTimeMs(),
                        pattern.getDurationMs());
        }

        g2d.dispose();
    }

    /**
     * Returns the first detection in list order whose start, mapped to pixels by the first child,
     * lies less than 20 pixels left of the pointer. Only x is tested, so any height in the row
     * counts. Example: a start mapped to x=100 matches pointer x from 101 to 119.
     */
    private AbstractDetection getEventBeginningAt(Point point)
    {
        for (AbstractDetection td : detections)
        {
            // With no children there is nothing to map against, so no detection can be hovered.
            if (this.childComponents.isEmpty())
                return null;
            SonoViewStationSonogram child = this.childComponents.get(0);

            long startTimeMs = td.getStartTimeMs();
            // Zero or negative durations are widened to a 1 ms span.
            int width = (int) Math.max(td.getDurationMs(), 1l);
            Rectangle2D rect = child.getAreaInSonogram(new DefaultBoundedLongRangeModel(
                    startTimeMs, width, startTimeMs, startTimeMs + width, 1l));
            if (point.getX() > rect.getMinX()
                    && point.getX() < (rect.getMinX() + 20))
            {
                return td;
            }
        }

        return null;
    }

    /**
     * Draws the label near the bottom of the row at the x of the detection's index time. It is
     * drawn first in light gray, one pixel right and down, as a shadow, then in the given color.
     */
    private void drawEventText(Graphics2D g2d, AbstractDetection detection, Color color)
    {
        SonoViewStationSonogram child = this.childComponents.get(0);
        if (child == null || detection == null)
            return;

        // position of the label at the index time
        long indexTimeMs = detection.getIndexTimeMs();

        Rectangle2D rect = child.getAreaInSonogram(new DefaultBoundedLongRangeModel(
                indexTimeMs, 1l, indexTimeMs, indexTimeMs + 1l, 1l));

        // Style 1 is Font.BOLD, at 14 points.
        Font font = g2d.getFont().deriveFont(1, 14);

        g2d.setFont(font);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        if (detection != null)
        {
            String label = detection.getLabel();

            g2d.setColor(Color.LIGHT_GRAY);
            g2d.drawString(label, 5 + (int) rect.getX(), getHeight()
                    - 9);

            g2d.setColor(color);
            g2d.drawString(label, 4 + (int) rect.getX(), getHeight()
                    - 10);
        }
    }

    /**
     * Overload using MARKER_WIDTH for bar and edge thickness.
     */
    private void drawBoxMarker(Graphics2D g2d, Color color, long startTimeMs,
            long durationMs, boolean drawTicks)
    {
        drawBoxMarker(g2d, color, startTimeMs, durationMs, drawTicks,
                MARKER_WIDTH);
    }

    /**
     * Draws top and bottom bars across the time span, plus vertical edges at each end that the
     * first child does not report as cropped. The edges are ticks when drawTicks is set and
     * full-height lines otherwise.
     */
    private void drawBoxMarker(Graphics2D g2d, Color color, long startTimeMs,
            long durationMs, boolean drawTicks, int markerWidth)
    {
        int width;

        // A duration below 1 ms is drawn as a 1000 ms box; longer ones are clamped to the int
        // range for the range model.
        if (durationMs < 1)
            width = (int) 1000;
        else
            width = (int) Math.min(durationMs, Integer.MAX_VALUE);

        SonoViewStationSonogram child = this.childComponents.get(0);

        DefaultBoundedLongRangeModel strRangeMod = new DefaultBoundedLongRangeModel(
                startTimeMs, width, startTimeMs, startTimeMs + width, 1l);

        Rectangle2D rect = child.getAreaInSonogram(strRangeMod);

        // A null area draws nothing.
        if (rect == null)
            return;

        // Index 0 gates the left edge and index 1 the right edge; a cropped side is left open.
        boolean[] cropped = child.isAreaInSonogramCropped(strRangeMod);

        int x = (int) rect.getMinX();
        int w = (int) rect.getWidth(), totalH = (int) getHeight();

        g2d.setColor(color);
        g2d.fillRect(x, 0, w, markerWidth);
        g2d.fillRect(x, totalH - markerWidth, w, markerWidth);

        if (drawTicks)
        {
            // rsHeight is the height of one child's band. Example: height 300 and 3 entries give
            // rsHeight 100, so the inner ticks span y 95 to 104 and 195 to 204, centred on the
            // band boundaries.
            int chAmount = getModel().size(), rsHeight = totalH
                    / chAmount;

            if (!cropped[0])
            {
                g2d.fillRect(x, 0, markerWidth, MARKER_TICK_LENGTH);
                g2d.fillRect(x, totalH - MARKER_TICK_LENGTH, markerWidth,
                        MARKER_TICK_LENGTH);

                for (int n = 1; n < chAmount; n++)
                    g2d.fillRect(x, n * rsHeight - 1 - MARKER_TICK_LENGTH / 2,
                            markerWidth, MARKER_TICK_LENGTH + 2);
            }

            if (!cropped[1])
            {
                g2d.fillRect(x + w - markerWidth, 0, markerWidth,
                        MARKER_TICK_LENGTH);
                g2d.fillRect(x + w - markerWidth, totalH - MARKER_TICK_LENGTH,
                        markerWidth, MARKER_TICK_LENGTH);

                for (int n = 1; n < chAmount; n++)
                    g2d.fillRect(x + w - markerWidth, n * rsHeight - 1
                            - MARKER_TICK_LENGTH / 2, markerWidth,
                            MARKER_TICK_LENGTH + 2);
            }
        }
        else
        {
            if (!cropped[0])
                g2d.fillRect(x, 0, markerWidth, totalH);
            if (!cropped[1])
                g2d.fillRect(x + w - markerWidth, 0, markerWidth, totalH);
        }
    }

    /**
     * Fills a full-height column whose pixel width is that of lineWidthMs milliseconds starting at
     * lineMs, as mapped by the first child.
     */
    private void drawLineMarker(Graphics2D g2d, Color color, long lineMs,
            int lineWidthMs)
    {
        SonoViewStationSonogram child = this.childComponents.get(0);

        Rectangle2D rect = child.getAreaInSonogram(new DefaultBoundedLongRangeModel(
                lineMs, lineWidthMs, lineMs, lineMs + lineWidthMs, 1l));

        if (rect == null)
            return;

        int x = (int) rect.getMinX(), w = (int) rect.getWidth(), totalH = (int) getHeight();

        g2d.setColor(color);
        g2d.fillRect(x, 0, w, totalH);
    }

    private void drawCorner(Graphics2D g2d, Color color, long startTimeMs,
            long durationMs)
    {
        drawCorner(g2d, color, startTimeMs, durationMs, MARKER_WIDTH);
    }

    /**
     * Draws L-shaped brackets at the four corners of the span and skips the side that the first
     * child reports as cropped. Example: makerWidth 3 gives, at each corner, a 9 by 3 horizontal
     * stroke and a 3 by 6 vertical stroke.
     */
    private void drawCorner(Graphics2D g2d, Color color, long startTimeMs,
            long durationMs, int makerWidth)
    {
        // Durations below 1 ms are drawn as 1 ms.
        int width = (int) Math.max(durationMs, 1);

        SonoViewStationSonogram child = this.childComponents.get(0);

        DefaultBoundedLongRangeModel strRangeMod = new DefaultBoundedLongRangeModel(
                startTimeMs, width, startTimeMs, startTimeMs + width, 1l);

        Rectangle2D rect = child.getAreaInSonogram(strRangeMod);

        if (rect == null)
            return;

        boolean[] cropped = child.isAreaInSonogramCropped(strRangeMod);

        int x = (int) rect.getMinX(), w = (int) rect.getWidth(), totalH = (int) getHeight();

        g2d.setColor(color);

        // draw corner markers
        if (!cropped[0])
        {
            g2d.fillRect(x, 0, 3 * makerWidth, makerWidth);
            g2d.fillRect(x, 0, makerWidth, 2 * makerWidth);

            g2d.fillRect(x, totalH - makerWidth, 3 * makerWidth, makerWidth);
            g2d.fillRect(x, totalH - 2 * makerWidth, makerWidth,
                    2 * makerWidth);
        }

        if (!cropped[1])
        {
            g2d.fillRect(x + w - 3 * makerWidth, 0, 3 * makerWidth, makerWidth);
            g2d.fillRect(x + w - makerWidth, 0, makerWidth, 2 * makerWidth);

            g2d.fillRect(x + w - 3 * makerWidth, totalH - makerWidth, 3
                    * makerWidth, makerWidth);
            g2d.fillRect(x + w - makerWidth, totalH - 2 * makerWidth,
                    makerWidth, 2 * makerWidth);
        }
    }

    /**
     * Sets the model used to render this component and updates the child
     * sonograms accordingly.
     */
    @Override
    public void setModel(RowSonogramModel chModel)
    {
        super.setModel(chModel);

        // A null model detaches and drops all children, unlike adjustChildAmount, which keeps
        // surplus ones. It also clears detections and the hover so paint has nothing left to
        // overlay.
        if (chModel == null)
        {
            removeAll();
            getChildComponents().clear();
            detections = new ArrayList<AbstractDetection>();
            hoveredDetection = null;
        }
        else
        {
            updateChilds();
        }

        // Sizes are recomputed after either branch.
        updateMinimumSizeFromState();
    }

    @Override
    public void setSelectionModel(BoundedLongRangeModel selectionModel)
    {
        // Existing children get the new model now; updateChilds hands it to them again on each
        // update.
        super.setSelectionModel(selectionModel);
        // propagate the selection model to the child components
        for (JStationSonogram child : getChildComponents())
        {
            child.setSelectionModel(selectionModel);
        }
    }

    @Override
    public void setAxisModel(BoundedLongRangeModel axisModel)
    {
        // The listener is moved from the old axis model to the new one; without the removal, the
        // old model would keep driving childCursorModel.
        getAxisModel().removeChangeListener(cursorModelListener);
        super.setAxisModel(axisModel);
        getAxisModel().addChangeListener(cursorModelListener);
    }

    @Override
    protected void onSelectionModelChanged()
    {
        // The selection box in paint is drawn by this row, so a selection change needs a repaint
        // here.
        repaint();
    }

    @Override
    protected void onAxisModelChanged()
    {
    }

    @Override
    protected void onRowDimensionChanged()
    {
    }

    public ArrayList<SonoViewStationSonogram> getChildComponents()
    {
        // Returns the live list, not a copy; adjustChildAmount and callers change it in place.
        return childComponents;
    }
}
