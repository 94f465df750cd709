/*
 * Draws each station of a MapStationsModel as a small triangle outline colored by its state,
 * normally with its caption to the right and optionally over a background-colored rectangle.
 * doPaint walks the stations and moves the graphics origin to each station's pixel point, so the
 * shared triangle path, which is centered on the origin, lands there; it then moves the origin
 * back. enableEpiDepthMode changes this: everything shifts down by a pixel offset, stations
 * without a caption are skipped, and only haloed triangles are drawn.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.AbstractPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Paint the stations on a map with an optional caption. The caption can
 * be drawn on a rectangle filled with the plot background color.
 *
 */
public class MapStationsPainter extends AbstractPainter<MapStationsModel> {
    private static final int TRIANGLE_SIZE = 8;
    private int depthOffset = 0;
    private boolean epiDepthMode = false;

    /**
     * Builds the triangle once and keeps it in the static cache shared by all instances. Its
     * corners are (-4, 4), (4, 4) and (0, -4), an upward-pointing triangle centered on the origin.
     */
    private GeneralPath getTriangle() {
        if(TRIANGLE_CACHE != null)
            return TRIANGLE_CACHE;

        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        p.moveTo(-(TRIANGLE_SIZE / 2), TRIANGLE_SIZE / 2);
        p.lineTo(TRIANGLE_SIZE / 2, TRIANGLE_SIZE / 2);
        p.lineTo(0, -(TRIANGLE_SIZE / 2));
        p.closePath();
        TRIANGLE_CACHE = p;

        return p;
    }

    @Override
    protected void doPaint(Graphics2D g, int w, int h) {
        MapStationsModel m = this.getModel();

        if (m == null) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        // Baseline offset that roughly centers caption text on the station point: with leading 0,
        // ascent 12 and descent 3 it is (0 + 12 - 3) / 2 = 4.
        int offset = (fm.getLeading() + fm.getAscent() - fm.getDescent()) / 2;
        // Moves the whole drawing down by the depth offset. The stations are mapped into the
        // remaining height h - depthOffset, and the last line of the method moves the origin back
        // up.
        g.translate(0, this.depthOffset);

        for (MapStationsModel.Station s : m.values()) {
            // in epi depth mode only stations with a caption are drawn
            if(this.isEpiDepthMode() && s.getCaptionName().isEmpty()) {
                continue;
            }

            Point p = s.getMapPoint().getAbsolutePoint(w, h - this.depthOffset);
            if(this.isEpiDepthMode()) {
                // Lifts the point by 4 + 1 = 5 pixels, so the triangle's bottom edge, 4 pixels
                // below its center, ends one pixel above the station point.
                p.y -= TRIANGLE_SIZE / 2 + 1;
            }
            g.translate(p.x, p.y);

            if(!this.isEpiDepthMode() && m.isPaintUnderlyingRectangle() && !s.getCaptionName().isEmpty()) {
                Rectangle2D r = fm.getStringBounds(s.getCaptionName(), g);
                // The rectangle is at least 16 pixels high and starts 8 pixels left of the point,
                // covering the triangle and then the caption width.
                int hRect = (int)Math.max(TRIANGLE_SIZE * 2, r.getHeight());

                g.setColor(ThemeManager.getInstance().getTheme().getPlotBackgroundColor());
                g.fillRect(-TRIANGLE_SIZE, -hRect / 2, (int)(TRIANGLE_SIZE * 2 + r.getWidth()), hRect);
            }

            Color c = null;

            switch (s.getState()) {
                case BLUE:
                    c = ThemeManager.getInstance().getTheme().getZSatteliteColor();
                    break;
                case GREEN:
                    c = ThemeManager.getInstance().getTheme().getHCenterColor();
                    break;
                case GREY:
                default:
                    c = ThemeManager.getInstance().getTheme().getAxisColor();
                    break;
            }

            if(this.isEpiDepthMode()) {
                // The wide background-colored stroke drawn first leaves a halo around the normal
                // colored outline drawn over it.
                g.setStroke(FATSTROKE);
                g.setColor(ThemeManager.getInstance().getTheme().getPlotBackgroundColor());
                g.draw(getTriangle());

                g.setStroke(STROKE);
                g.setColor(c);
                g.draw(getTriangle());
            } else {
                g.setStroke(STROKE);
                g.setColor(c);
                g.draw(getTriangle());

                g.drawString(s.getCaptionName(), TRIANGLE_SIZE, offset);
            }

            g.translate(-p.x, -p.y);
        }

        g.translate(0, -this.depthOffset);
    }

    public void enableEpiDepthMode(int offset) {
        this.depthOffset = offset;
        this.epiDepthMode = true;
    }

    public boolean isEpiDepthMode() {
        return this.epiDepthMode;
    }

    private static GeneralPath TRIANGLE_CACHE = null;
    private static final BasicStroke STROKE = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
    private static final BasicStroke FATSTROKE = new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
}
