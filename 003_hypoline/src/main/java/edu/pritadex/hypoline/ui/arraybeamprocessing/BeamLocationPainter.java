package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.ui.AbstractBasicPainter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * Draws a line from the center of the {@link BeamView}-Component to the
 * previously specified location.
 */
class BeamLocationPainter extends AbstractBasicPainter<BeamLocation> {
    /** Stroke width for the beam. */
    private static final Stroke BEAM_STROKE = new BasicStroke(2.0f);


    @Override
    protected void doBasicPaint(Graphics2D g, int displayWidth, int displayHeight, BeamLocation location) {
        double centerX = (displayWidth / 2D);
        double centerY = (displayHeight / 2D);

        Point p = location.getAbsolutePoint(displayWidth, displayHeight);
        // The previous stroke is restored, so later drawing on the same Graphics is not thickened.
        Stroke tmp = g.getStroke();
        g.setStroke(BEAM_STROKE);
        g.drawLine((int) centerX, (int) centerY, p.x, p.y);
        // 6 px dot centred on the end point.
        g.fillOval(p.x - 3, p.y - 3, 6, 6);
        g.setStroke(tmp);
    }
}
