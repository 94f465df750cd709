package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.ui.AbstractBasicPainter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/** Paints a beam vector as a line from the view center to its end point.
 * 
 *
 */
@SuppressWarnings("serial")
final class BeamDirectionPainter extends AbstractBasicPainter<BeamVector> {
  private static final Stroke thickStroke = new BasicStroke(2f);

  /**
   * obj must be a BeamVector, or the cast fails. Components are fractions of the half-view: x = 1
   * reaches the right edge and y = 1 the bottom edge, matching screen y.
   */
  public final void doBasicPaint(Graphics2D g2, int width, int height, BeamVector obj) {
    final BeamVector resultant = (BeamVector) obj;
    final double cX = (double) width / 2;
    final double cY = (double) height / 2; // The center of the view.
    final Point p = new Point((int) (cX + cX * resultant.x), // Scale the point to
                                                             // a point inside the view.
        (int) (cY + cY * resultant.y));

    // Retrieve the current drawing stroke, set a thicker stroke for display, then reset the stroke
    // at the end.
    final Stroke current = g2.getStroke();
    // The caller's stroke is restored after drawing, so later painting with this Graphics2D keeps
    // its own line width.
    g2.setStroke(thickStroke);
    // Draw line.
    g2.drawLine((int) cX, (int) cY, p.x, p.y);
    // Draw end pt indicator.
    g2.fillOval(p.x - 3, p.y - 3, 6, 6);
    // Restore the previous stroke.
    g2.setStroke(current);
  }
}
