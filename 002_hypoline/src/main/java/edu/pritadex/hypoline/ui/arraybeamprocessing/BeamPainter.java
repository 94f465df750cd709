package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.plotting.UiFonts;

import java.awt.Graphics2D;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/** Paints the circles of a named series around the view center, with a velocity scale.
 * 
 *
 */
@SuppressWarnings("serial")
final class BeamPainter extends AbstractPainter<NamedSeries> {

  // Drawing constants
  private int labelPaddingPx = 3;

  public BeamPainter() {
    ResourceMap resMap = Application.getInstance().getContext()
        .getResourceMap(BeamView.class);
    resMap.injectFields(this);
  }


  /**
   * Axes cross at the view center. Every circle is centered there and sized by its entry value
   * times the series scale.
   */
  public final void doPaint(Graphics2D g2, int width, int height) {

    final NamedSeries labeledSeries;
    // Reads the model once, so the whole paint uses one series. With no series set, nothing is drawn,
    // not even the axes.
    if ((labeledSeries = getModel()) == null) {
      return;
    }


    final double cX = (double) width / 2;
    final double cY = (double) height / 2;

    // Draw axes :
    g2.drawLine((int) cX, 0, (int) cX, height);
    g2.drawLine(0, (int) cY, width, (int) cY);

    // Draw all items on the NamedSeries object as circles.
    for (NamedSeries.Entry entry : labeledSeries) {

      final double a = width / 2.0;
      final double b = height / 2.0;

      // Each radius follows its own half-axis, so a non-square view shows ellipses. Example: width
      // 400, height 200, value 0.5 and scale 2 give rX 200 and rY 100.
      double rX = a * entry.value * labeledSeries.scale;
      double rY = entry.value * (b * labeledSeries.scale);

      g2.drawOval((int) (cX - rX), (int) (cY - rY), (int) (2 * rX), (int) (2 * rY));

      // Put a text label above the circle's top:
      g2.drawString(entry.label, (int) cX + labelPaddingPx, (int) (cY - labelPaddingPx - rY));
    }
    // End drawing members

    // Draw scale at the bottom, right of the vertical axis:
    g2.setFont(UiFonts.PLAIN_FONT);

    g2.drawString(MathUtil.format2Digits(labeledSeries.scale) + "km/s", (int) cX + labelPaddingPx,
        height - labelPaddingPx);
  }
}
