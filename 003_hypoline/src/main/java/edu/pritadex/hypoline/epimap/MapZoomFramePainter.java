/*
 * Outlines the rectangle held as the painter's model in a fixed color. Its x and width are
 * converted against the component width and its y and height against the height, using
 * SwingUtil.relative2Absolute.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class MapZoomFramePainter extends AbstractPainter<Rectangle2D.Double> {
    private Color color;

    public MapZoomFramePainter() {
        this.color = Color.decode("#DD9793");
    }

    @Override
    protected void doPaint(Graphics2D g, int w, int h) {
        Rectangle2D.Double r = this.getModel();

        if(r == null) {
            return;
        }

        g.setColor(this.color);
        g.draw(this.getAbsoluteRectangle(w, h, r));
    }

    private Rectangle getAbsoluteRectangle(int w, int h, Rectangle2D.Double r) {
        return new Rectangle(
            SwingUtil.relative2Absolute(w, r.x),
            SwingUtil.relative2Absolute(h, r.y),
            SwingUtil.relative2Absolute(w, r.width),
            SwingUtil.relative2Absolute(h, r.height)
        );
    }

    /**
     * Reports the same converted rectangle as the painting area, or null when there is no model,
     * so it matches what doPaint draws.
     */
    @Override
    protected Rectangle calcPaintingArea(int w, int h, Rectangle2D.Double model) {
        return model != null ? this.getAbsoluteRectangle(w, h, model) : null;
    }
}
