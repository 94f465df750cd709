/*
 * Draws one trace of float samples through a PlotRenderer inside the border insets and overlays
 * vertical marker lines at sample indices. Each constructor picks the renderer flavour and an
 * amplitude maximum, either given or the absolute maximum of the samples, and the reciprocal of
 * that maximum becomes the renderer's external scale. paintComponent draws on a copy of the
 * Graphics and disposes it, so colour and stroke changes stay local to this paint.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.commons.util.MathUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class SingleTracePaint extends AbstractPaint {

  private static final long serialVersionUID = 1L;

  private final float dashs[] = null;

  protected BufferedImage buffer;

  private float[] values;

  private int[] markers;

  private PlotRenderer plot;

  private Color[] markerColors;

  private float scaleFactor;

  public PlotRenderer getPlot() {
    return plot;
  }

  public SingleTracePaint(final float[] values, final float external_maximum, final boolean option) {
    super();
    plot = new PlotRenderer(option);
    setValues(values, external_maximum);
  }

  public SingleTracePaint(final float[] values, final float external_maximum) {
    super();
    plot = new PlotRenderer();
    setValues(values, external_maximum);
  }

  /**
   * Only this constructor sets scaleFactor, the ratio of the external to the own maximum;
   * elsewhere it stays 0 and the plot keeps the inset height.
   */
  public SingleTracePaint(final float[] values, final float external_maximum, final float maximum) {
    this.scaleFactor = external_maximum / maximum;
    plot = new PlotRenderer();
    setValues(values, external_maximum);
  }

  public SingleTracePaint(final float[] values, final boolean log, final boolean onlyPositive) {
    super();
    plot = new PlotRenderer(log, onlyPositive);
    setValues(values, MathUtil.calcAbsMaximum(values));
  }

  public SingleTracePaint(final float[] values) {
    super();
    plot = new PlotRenderer();
    setValues(values, MathUtil.calcAbsMaximum(values));
  }

  public SingleTracePaint(final float[] values, final int[] markers) {
    this(values);

    this.markers = markers;
  }

  public SingleTracePaint(final float[] values, final float external_maximum, final boolean option, final int[] markers) {
    this(values, external_maximum, option);

    this.markers = markers;
  }

  public SingleTracePaint(final float[] values, final boolean log, final boolean onlyPositive, final int[] markers) {
    this(values, log, onlyPositive);

    this.markers = markers;
  }

  @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);
    final Graphics2D g2 = (Graphics2D) g.create();

    int expand = 0;

    // Grows the plot rectangle by expand above and below. E.g. height 200 with scaleFactor 2 gives
    // expand 100, so the plot starts 100 px above the top inset and is 200 px taller.
    if (scaleFactor > 0) {
      expand = (int) (getHeight() * 0.5f * scaleFactor - getHeight() * 0.5f);
    }

    plot.draw(g2, new Rectangle2D.Double(getBorder().getBorderInsets(this).left, getBorder().getBorderInsets(this).top
        - expand, getWidth() - getBorder().getBorderInsets(this).left - getBorder().getBorderInsets(this).right,
        getHeight() - getBorder().getBorderInsets(this).top - getBorder().getBorderInsets(this).bottom + 2 * expand));

    // draw picks
    if (markers != null) {
      for (int i = 0; i < markers.length; i++) {
        // With no colours set, markers are red. With one colour per marker, each marker gets its
        // own colour and a 2 px solid stroke, because the dash array is null. On a length mismatch
        // the current colour and stroke are kept.
        if (markerColors == null) {
          g2.setColor(Color.RED);
        } else {
          if (markerColors.length == markers.length) {
            g2.setColor(markerColors[i]);
            g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashs, 0));
          }
        }

        // The sample index is passed with the range 0..values.length and the pixel range from the
        // left inset to the full width; the line spans the whole height, borders included.
        final int x = (int) MathUtil.convertFromTo(markers[i], 0.0, values.length, getBorder().getBorderInsets(this).left, getWidth());
        g2.drawLine(x, 0, x, getHeight());
      }
    }

    g2.dispose();
  }

  public void setValues(final float[] values, final float external_maximum) {
    this.values = values;
    plot.setValues(values);
    // A maximum of 0 makes the float division give an infinite scale rather than an exception.
    plot.setExternalScale(1.0f / external_maximum);
    repaint();
  }

  public Color[] getMarkerColors() {
    return markerColors;
  }

  public void setMarkerColors(Color[] markerColors) {
    this.markerColors = markerColors;
  }

  public int[] getMarkers() {
    return markers;
  }

  public void setMarkers(int[] markers) {
    this.markers = markers;
  }

  public float[] getValues() {
    return this.values;
  }

  /**
   * Replaces only the array used to place markers; the renderer keeps its samples and no repaint
   * is requested.
   */
  public void setValues(float[] _values) {
    this.values = _values;
  }

}
