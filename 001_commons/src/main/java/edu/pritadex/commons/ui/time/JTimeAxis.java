/*
 * Draws a horizontal time axis for the minimum..maximum range of a BoundedLongRangeModel. It has a
 * baseline along the top (NORTH) or bottom (SOUTH) edge, tick marks spaced about 50 pixels apart,
 * and longer, labeled ticks where a mark lies within one second of a multiple of four steps. A
 * change listener on the current model repaints on each model change, and setModel moves that
 * listener from model to model. Subclasses write selectionStartX/selectionEndX to reserve a label
 * range that tick labels avoid.
 */
package edu.pritadex.commons.ui.time;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JTimeAxis extends JComponent {
    public static final String PROPERTY_MODEL = "model";

    private BoundedLongRangeModel model = new DefaultBoundedLongRangeModel();
    protected final Alignment axisAlignment;

    /**
     * One listener is shared across models, so setModel must detach it from the old model before
     * attaching it to the new one.
     */
    private ChangeListener modelChangeListener = new ChangeListener() {
        public void stateChanged(final ChangeEvent event) {
            JTimeAxis.this.repaint();
        }
    };

    // Horizontal range of the cursor label
    // Used for labels overlap prevention
    protected int selectionStartX;
    /**
     * Both stay 0 unless a subclass sets them, so every label at xCoord of 0 or more passes the
     * overlap test.
     */
    protected int selectionEndX;

    public enum Alignment {
        NORTH, SOUTH;
    }

    public JTimeAxis() {
        this.axisAlignment = Alignment.NORTH;
        initComponent();
    }

    public JTimeAxis(Alignment alignment) {
        this.axisAlignment = alignment;
        initComponent();
    }

    private void initComponent() {
        setLayout(null);
        setOpaque(true);
        setMinimumSize(new Dimension(100, 20));
        setPreferredSize(new Dimension(100, 20));
        // Null installs a fresh default model, replacing the field initializer's model and
        // attaching the repaint listener.
        setModel(null);
    }

    public final BoundedLongRangeModel getModel() {
        return this.model;
    }

    /**
     * A null argument is replaced by a new DefaultBoundedLongRangeModel, so getModel never returns
     * null; PROPERTY_MODEL listeners receive both old and new model.
     */
    public final void setModel(final BoundedLongRangeModel model) {
        BoundedLongRangeModel oldModel = this.model;

        BoundedLongRangeModel newModel = (model != null)
                ? (model)
                : (new DefaultBoundedLongRangeModel());

        this.model.removeChangeListener(this.modelChangeListener);

        this.model = newModel;
        this.model.addChangeListener(this.modelChangeListener);

        revalidate();
        repaint();

        firePropertyChange(PROPERTY_MODEL, oldModel, this.model);
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);

        Graphics2D g2 = (Graphics2D) graphics.create();

        final Rectangle2D area = SwingUtil.componentDrawingArea(this);

        // Opaque axes fill the whole bounds, insets included, then switch to the foreground color
        // for ticks and text.
        if (isOpaque()) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.setColor(getForeground());
        }

        // Rendering quality settings
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.clip(area);

        drawVerticalAxis(g2, area);

        g2.dispose();
    }

    private void drawVerticalAxis(final Graphics2D g2, final Rectangle2D area) {
        final Line2D line = new Line2D.Double();

        // Displayed time range
        long displayRangeMin = this.model.getMinimum();
        long displayRangeMax = this.model.getMaximum();

        // Graphics properties
        String s = DateTimeUtil.formatTime(displayRangeMax);
        // The width of the formatted maximum serves as the width of every label in the overlap
        // test below.
        Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(s, g2);
        int ascent = g2.getFontMetrics().getAscent();
        // Tick lengths from the baseline edge: short ticks leave room for one text line, long
        // ticks for half a line; e.g. height 20 and text height 14 give 6 and 13.
        int shortTickEnd = (int) Math.floor(area.getHeight() - stringBounds.getHeight());
        int longTickEnd = (int) Math.floor(area.getHeight() - stringBounds.getHeight() / 2);
        int lastYCoord = (int) (area.getMaxY() - 1);

        // Display ranges for auto scale
        long lineDeltas = DateTimeUtil.incrementMs(Math.round(50 * ((displayRangeMax - displayRangeMin) / area.getWidth())));
        long textDeltas = 4 * lineDeltas;

        // Marks start at MathUtil.ceil(min, lineDeltas) and the loop includes displayRangeMax
        // itself.
        for (long mark = MathUtil.ceil(displayRangeMin, lineDeltas); mark <= displayRangeMax; mark += lineDeltas) {
            // Mapped into minX..maxX-1 so that a mark at the maximum stays inside the clip.
            int xCoord = (int) (Math.rint(MathUtil.convertFromTo(mark, displayRangeMin, displayRangeMax, area.getMinX(), area.getMaxX() - 1)));

            int yLineEnd = shortTickEnd;
            // A one-second tolerance decides whether a mark falls on a labeled step.
            if (Math.abs(mark - MathUtil.floor(mark, textDeltas)) < 1000) {
                yLineEnd = longTickEnd;
                if (Math.abs(mark - MathUtil.floor(mark, textDeltas)) < 1000) {
                    // Marks at day boundaries show the date
                    String text = (Math.abs(mark - MathUtil.floor(mark, 86400000L)) < 1000) ?
                            (DateTimeUtil.formatDateISO(mark)) :
                            (DateTimeUtil.formatTime(mark));

                    // Skips the label when its span xCoord..xCoord+width meets the range
                    // selectionStartX..selectionEndX.
                    if (this.selectionEndX <= xCoord || this.selectionStartX > (xCoord + stringBounds.getWidth())) {
                        // NORTH puts the baseline ascent below the short tick ends; SOUTH mirrors
                        // the offset up from the last pixel row.
                        g2.drawString(text, xCoord + 2, axisAlignment == Alignment.NORTH ? (ascent + shortTickEnd) : (lastYCoord - shortTickEnd));
                    }
                }
            }

            // NORTH ticks hang from the top edge, SOUTH ticks rise from the last row by the same
            // length.
            if (axisAlignment == Alignment.NORTH) {
                line.setLine(xCoord, area.getMinY(), xCoord, yLineEnd);
            } else {
                line.setLine(xCoord, lastYCoord - yLineEnd, xCoord, lastYCoord);
            }

            g2.draw(line);
        }

        // The axis baseline runs along the top edge or along the last pixel row.
        if (axisAlignment == Alignment.NORTH) {
            line.setLine(area.getMinX(), area.getMinY(), area.getMaxX(), area.getMinY());
        } else {
            line.setLine(area.getMinX(), lastYCoord, area.getMaxX(), lastYCoord);
        }

        g2.draw(line);
    }
}
