/*
 * Paints a time axis and then marks the model's current value on top of it, with a high-precision
 * time label beside the mark. By default the mark is a 1-pixel bar; with ignoringCursorExtend off
 * it spans value to value+extent. It is filled in the cursor color at 80% opacity. The label's
 * horizontal range is written to the inherited selectionStartX/selectionEndX fields, which
 * JTimeAxis reads to skip tick labels that would overlap it. Because the superclass paints first,
 * its tick labels are tested against the range stored by the previous paint.
 */
package edu.pritadex.commons.ui.time;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.MathUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

/**
 * JCursorTimeAxis is a special version of JTimeAxis, that allows to mark a selection (see getModel, setModel)
 *
 * The selection is marked by a semi-transparent rectangle in the cursor color (red by default)
 * 
 * One could subscribe to PropertyChange events (bound property {@link #PROPERTY_MODEL} ) and handle the model instance itself.
 */
@SuppressWarnings("serial")
public class JCursorTimeAxis extends JTimeAxis {
    
    public static final String PROPERTY_CURSOR_COLOR = "cursorColor";
    /**
     * Source-over at 0.8 alpha, so the axis stays faintly visible through the filled mark.
     */
    private static final AlphaComposite CURSOR_COMPOSITE = 
            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
    
    private Color cursorColor = Color.RED;
    /**
     * True by default, giving a 1-pixel line at the value; false widens the mark to cover the
     * model's extent.
     */
    private boolean ignoringCursorExtend = true;
    
    
    /**
     * @return the ignoringCursorExtend
     */
    public boolean isIgnoringCursorExtend() {
        return this.ignoringCursorExtend;
    }

    
    /**
     * @param ignoringCursorExtend the ignoringCursorExtend to set
     */
    public void setIgnoringCursorExtend(boolean ignoringCursorExtend) {
        this.ignoringCursorExtend = ignoringCursorExtend;
    }

    public JCursorTimeAxis() {
        super();
    }
    
    public JCursorTimeAxis(Alignment alignment) {
        super(alignment);
    }
    
    
    public final Color getCursorColor() {
        return this.cursorColor;
    }
    
    /**
     * Repaints before firing the bound property change, so the new color is used by the next
     * drawSelectionMark.
     */
    public final void setCursorColor(Color cursorColor) {
        Color oldColor = this.cursorColor;
        this.cursorColor = cursorColor;
        repaint();
        firePropertyChange(PROPERTY_CURSOR_COLOR, oldColor, this.cursorColor);
    }
    
    @Override
    protected void paintComponent(final Graphics graphics) {
        // Works on a copy so the hints, clip and composite set below stay off the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) graphics.create();
        
        Rectangle2D.Double area = new Rectangle2D.Double(getInsets().left, getInsets().top, 
                getWidth() - (getInsets().left + getInsets().right),
                getHeight() - (getInsets().top + getInsets().bottom));
        
        // Rendering quality settings
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        // The axis is painted from the original graphics, so it gets neither this copy's hints nor
        // its clip.
        super.paintComponent(graphics);
        // Keeps a mark or label that runs past the insets from drawing over the border.
        g2.clip(area);
        
        drawSelectionMark(g2, area);
        
        g2.dispose();
    }
    
    
    private void drawSelectionMark(Graphics2D g2, Rectangle2D area) {
        BoundedLongRangeModel model = getModel();
        // Draws only when value..value+extent overlaps the displayed minimum..maximum; otherwise
        // nothing is drawn and the stored label range is left unchanged.
        if (
                (model.getValue() + model.getExtent() > model.getMinimum()) && 
                (model.getValue() < model.getMaximum())) {
            Color t = g2.getColor();
            Composite t2 = g2.getComposite();
            Rectangle m = new Rectangle();
            
            // Draw selection rectangle
            m.y = (int) area.getMinY();
            m.height = (int) area.getHeight();
            // x is computed relative to the area's left edge (target range 0 to width) and shifted
            // by area.getMinX() further down.
            m.x = (int) Math.round(MathUtil.convertFromTo(model.getValue(), 
                    model.getMinimum(), model.getMaximum(), 0, area.getWidth()));
            
            if( ignoringCursorExtend ) {
                m.width = 1;        
            } else {
                // Width is the mapped end position minus the mapped start, with each end rounded
                // on its own.
                m.width = (int) Math.round(MathUtil.convertFromTo(
                        model.getValue() + model.getExtent(), model.getMinimum(), model.getMaximum(), 0, area.getWidth())) - m.x;
            }
            
            m.x += area.getMinX();
            
            // Draw text
            String s = DateTimeUtil.formatTimeHighPrecision(model.getValue());
            Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(s, g2);
            int textOffset = (int) Math.floor(area.getHeight() - stringBounds.getHeight());
            int ascent = g2.getFontMetrics().getAscent();
            // The label goes 2 px right of the mark when it fits before the right edge, otherwise
            // 2 px left of it. For example, with the mark at 250, text width 80 and right edge
            // 300, 332 is not below 300, so the label spans 168 to 248.
            if ((m.getMinX() + 2 + stringBounds.getWidth()) < area.getMaxX()) {
                selectionStartX = ((int) m.getMinX()) + 2;
            } else {
                selectionStartX = ((int) (m.getMinX() - 2 - stringBounds.getWidth()));
            }
            selectionEndX = selectionStartX + (int) stringBounds.getWidth();
            // The baseline is the ascent plus the space left above the text, which places the
            // label at the bottom of the area. The label is drawn before the mark, so a wide mark
            // overlapping it covers it at 80% opacity.
            g2.drawString(s, selectionStartX, ascent + textOffset);
            
            g2.setColor(cursorColor);
            g2.setComposite(CURSOR_COMPOSITE);
            g2.fill(m);
            g2.setComposite(t2);
            g2.setColor(t);
        }
    }
}
