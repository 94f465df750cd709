/*
 * Paints a PolyModel after scaling its shape by the integer x and y factors. It fills the shape in
 * its fill colour when it is a polygon, and strokes the outline in its line colour and stroke when
 * it is a polyline. A model that is both is filled and then outlined, and a null model paints
 * nothing.
 */
package edu.pritadex.commons.ui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;

/**
 *         <p/>
 *         paint poly-shapes (generice shapes) with respect to the actual scaling
 *         of the component
 */
public class PolyPainter extends AbstractBasicPainter<PolyModel> {

  static Logger logger = Logger.getLogger(PolyPainter.class);

  @Override
  protected final void doBasicPaint(final Graphics2D g, final int xScale, final int yScale, final PolyModel poly) {
    if (poly == null) {
      return;
    }
    if (poly.isPolygon()) {
      g.setColor(poly.getFillColor());
      g.fill(poly.createTransformedShape(AffineTransform.getScaleInstance(xScale, yScale)));
    }
    if (poly.isPolyline()) {
      g.setColor(poly.getLineColor());
      g.setStroke(poly.getStroke());
      g.draw(poly.createTransformedShape(AffineTransform.getScaleInstance(xScale, yScale)));
    }
  }

}
