/*
 * Frames a plotted trace by drawing top and right edge lines, an optional vertical amplitude axis
 * in the left inset and a labelled horizontal axis in the bottom inset. The insets it reports are
 * a fixed 5 px top, leftoffset, bottomoffset and 0 right, the same space paintBorder draws the
 * axes into. Amplitude ticks follow from scale, logAmp and minval, and horizontal ticks follow
 * from start, end and logTime. Every constructor chains to the eight-argument one, which sets the
 * shared fields; the others then add the log flags, minval, start or the amplitude axis switch.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.border.AbstractBorder;

public class SimpleTraceBorder extends AbstractBorder {

  private static final long serialVersionUID = 2580041907244591076L;

  protected int leftoffset;
  protected int bottomoffset;
  protected Color lineColor;
  protected boolean roundedCorners;
  private final int topoffset = 5;

  private double scale = 1.0;
  private int numberFontSize = 25;
  private int letterFontSize = 25;

  private String freqCaption;
  private String ampCaption;

  private float end = 1.0f;
  private float start = 0.0f;

  private boolean onlypositive;

  private boolean logAmp = false;

  private boolean logTime = false;

  private double minval = 0.0;

  private boolean drawAmpAxis = true;

  public SimpleTraceBorder(final Color lineColor, final int leftoffset, final int bottomoffset, final double scale,
      final String freqCaption, final String ampCaption, final float end, final boolean onlypositive,
      final boolean logAmp, final boolean logTime, final double minval) {
    this(lineColor, leftoffset, bottomoffset, scale, freqCaption, ampCaption, end, onlypositive);
    this.logAmp = logAmp;
    this.logTime = logTime;
    this.minval = minval;
  }

  public SimpleTraceBorder(final Color _lineColor, final int _leftoffset, final int _bottomoffset, final double scale,
      final String freqCaption, final String ampCaption, final float end, final boolean onlypositive) {
    lineColor = _lineColor;
    leftoffset = _leftoffset;
    bottomoffset = _bottomoffset;
    this.scale = scale;
    this.freqCaption = freqCaption;
    this.ampCaption = ampCaption;
    this.end = end;
    this.onlypositive = onlypositive;
  }

  public SimpleTraceBorder(final Color lineColor, final int leftoffset, final int bottomoffset, final double scale,
      final String freqCaption, final String ampCaption, final float end, final boolean onlypositive,
      final boolean drawAmpAxis) {
    this(lineColor, leftoffset, bottomoffset, scale, freqCaption, ampCaption, end, onlypositive);
    this.drawAmpAxis = drawAmpAxis;
  }

  public SimpleTraceBorder(final Color lineColor, final int leftoffset, final int bottomoffset, final double scale,
      final String freqCaption, final String ampCaption, final float start, final float end,
      final boolean onlypositive, final boolean logAmp, final boolean logTime, final double minval) {
    this(lineColor, leftoffset, bottomoffset, scale, freqCaption, ampCaption, end, onlypositive, logAmp, logTime,
        minval);
    this.start = start;
  }

  @Override
  public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width,
      final int height) {

    final Color oldColor = g.getColor();
    g.setColor(lineColor);
    g.drawLine(x, y, x + width - 1, y);
    g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);

    if (drawAmpAxis) {
      // The height passed is the inner height between the top and bottom insets, used as the axis
      // length.
      drawAmplitudeAxis(g, x, y + topoffset, leftoffset, height - bottomoffset - topoffset);
    }

    // draw frequency axis
    drawHorizontalAxis(g, x + leftoffset, y - bottomoffset + height, width - leftoffset, bottomoffset);

    g.setColor(oldColor);

  }

  @Override
  public Insets getBorderInsets(final Component c, final Insets insets) {
    insets.set(this.topoffset, this.leftoffset, this.bottomoffset, 0);
    return insets;
  }

  @Override
  public Insets getBorderInsets(final Component c) {
    return new Insets(this.topoffset, this.leftoffset, this.bottomoffset, 0);
  }

  /**
   * _topoffset carries the axis length, not an offset. The caption is drawn in a rotated system
   * that is rotated back afterwards, so the tick labels and axis line use normal coordinates.
   */
  private void drawAmplitudeAxis(final Graphics g, final int x, final int y, int _leftoffset, final int _topoffset) {

    final Graphics2D g2 = (Graphics2D) g;

    // caption is drawn in rotated coordinates
    g2.rotate(300.0);
    final Font font2 = new Font("Arial", Font.BOLD, letterFontSize);
    g2.setFont(font2);

    FontMetrics metrics = g2.getFontMetrics();
    Rectangle2D rect = metrics.getStringBounds(ampCaption, g);

    String cap = ampCaption;

    g2.drawString(cap, -y - (int) ((_topoffset + rect.getWidth()) / 2), x + (int) rect.getHeight());

    final Font font = new Font("Arial", Font.PLAIN, numberFontSize);
    g2.setFont(font);
    g2.rotate(-300.0);

    g.drawLine(x + _leftoffset, y, x + _leftoffset, y + _topoffset);

    // tempScale is the largest amplitude shown, the reciprocal of scale.
    final double tempScale = 1.0 / scale;
    final int nstrichxlength = 4;
    int i = 0;

    double scaleStep;

    int exp = 0;
    int nstrichx = 4;

    // Above 1, exp becomes the smallest power of ten not below tempScale, and the step is the
    // leading digit times a tenth of that power, split into four. E.g. scale 0.002 gives tempScale
    // 500, exp 3 and step 5 * 25 = 125. Up to 1, exp is the largest power not above it: scale 4
    // gives tempScale 0.25, exp -1 and step 2 * 0.025 = 0.05.
    if (tempScale > 1.0) {
      while (Math.pow(10.0, exp) < tempScale) {
        exp++;
      }
      // scale step concerning max amplitude-value
      scaleStep = Math.floor(tempScale / Math.pow(10.0, exp - 1)) * (Math.pow(10.0, exp - 1) / nstrichx);
    } else {
      while (Math.pow(10.0, exp) > tempScale) {
        exp--;
      }
      scaleStep = Math.floor(tempScale / Math.pow(10.0, exp)) * (Math.pow(10.0, exp) / nstrichx);
    }

    int strichx1 = 0;
    int strichx2;

    // Log ticks run over powers of ten, from 10^exp down to the largest power at or below minval;
    // e.g. minval 0.01 gives strichx1 -2. Linear ticks use four steps down to 0.
    if (logAmp) {
      strichx2 = exp;
      while (Math.pow(10.0, strichx1) > minval) {
        strichx1--;
      }

    } else {
      strichx2 = nstrichx;
    }

    // i runs from -strichx2 up to -strichx1. In the 500 example the linear values are -500, -375,
    // -250, -125 and 0, while exp 3 with minval 0.01 gives log values -10^3 up to -10^-2. The
    // labels print the negated value.
    i = -strichx2;

    int ypos;
    for (; i <= -strichx1; i++) {
      double val;
      if (logAmp) {
        val = -Math.pow(10.0, -i);
      } else {
        val = i * scaleStep;
      }

      // The first tick maps to y. With onlypositive the axis spans the whole height with zero at
      // the bottom; otherwise it spans the upper half and zero lands just above the middle. Linear
      // values are placed by their share of tempScale, so with tempScale 0.25 the top tick, -0.2,
      // sits below the top edge.
      if (onlypositive) {
        if (logAmp) {
          ypos = (int) Math.rint(MathUtil.convertFromTo(i, -strichx2, -strichx1, y, y + _topoffset));
        } else {
          ypos = (int) Math.rint(MathUtil.convertFromTo(val, -tempScale, -strichx1, y, y + _topoffset));
        }
      } else {
        if (logAmp) {
          ypos = (int) Math.rint(MathUtil.convertFromTo(i, -strichx2, -strichx1, y, y + _topoffset / 2 - 1));
        } else {
          ypos = (int) Math.rint(MathUtil.convertFromTo(val, -tempScale, -strichx1, y, y + _topoffset / 2 - 1));
        }
      }

      final String ampText = OUTPUT_FORMAT.format(-val);
      metrics = g.getFontMetrics();
      rect = metrics.getStringBounds(ampText, g);
      // Labels are right-aligned two pixels left of the 4 px tick mark, which is centred on the
      // axis line, and are shifted down a third of their height.
      g.drawString(ampText, (int) (x + _leftoffset - rect.getWidth() - (nstrichxlength / 2) - 2),
          ypos + (int) (rect.getHeight() / 3));
      g.drawLine(x + _leftoffset - nstrichxlength / 2, ypos, x + _leftoffset + nstrichxlength / 2, ypos);
    }

  }

  /**
   * The scientific pattern labels amplitudes and log times; OUTPUT_FORMAT2 keeps at most one
   * decimal for linear times.
   */
  final DecimalFormat OUTPUT_FORMAT = new DecimalFormat("#.#E0");
  final DecimalFormat OUTPUT_FORMAT2 = new DecimalFormat("#.#");

  /**
   * _leftoffset carries the axis width and _bottomoffset the inset height. rect measures the
   * caption in the font current on entry, while rect2 measures the end value in the number font;
   * y_value is the room left under the axis after both.
   */
  private void drawHorizontalAxis(final Graphics g, final int x, final int y, final int _leftoffset,
      final int _bottomoffset) {

    int xpos = 0;

    FontMetrics metrics = g.getFontMetrics();
    Rectangle2D rect = metrics.getStringBounds(freqCaption, g);

    final Graphics2D g2 = (Graphics2D) g;
    final Font font = new Font("Arial", Font.PLAIN, this.numberFontSize);
    g2.setFont(font);

    final String endstr = Float.toString(end);
    metrics = g.getFontMetrics();
    final Rectangle2D rect2 = metrics.getStringBounds(endstr, g);

    final int ascent = g.getFontMetrics().getAscent();
    final int offset_y = 10;
    final int y_value = (int) Math.floor(_bottomoffset - rect2.getHeight() - rect.getHeight());

    float t = 0;
    final int e = (int) end;
    final int s = (int) start;
    // A linear axis always has 11 ticks (0 to 10). A log axis has one tick per decade between the
    // integer parts of start and end, e.g. start 1 and end 4 give ticks 10^1 to 10^4.
    final int axis = (!logTime) ? 10 : (e - s);

    for (int i = 0; i <= axis; i++) {

      xpos = (int) Math.rint(MathUtil.convertFromTo(i, 0, axis, x, x + _leftoffset - 1));

      String numberString;
      if (!logTime) {
        // Tick i is labelled start + i * (end - start) / 10, e.g. 0, 0.5 ... 5 for start 0, end 5.
        t = start + (((end - start) / 10.0f) * i);
        numberString = OUTPUT_FORMAT2.format(t);
      } else {
        t = (float) Math.pow(10, i + s);
        numberString = OUTPUT_FORMAT.format(t);
      }

      metrics = g.getFontMetrics();
      final Rectangle2D numberRect = metrics.getStringBounds(numberString, g);
      // Each label ends at its tick, so it sits left of it, and the tick line reaches down into
      // the label row.
      g.drawString(numberString, xpos - (int) (numberRect.getWidth()), y + y_value + ascent);

      g.drawLine(xpos, y + 1, xpos, y + y_value + (int) rect2.getHeight());
    }

    g.drawLine(x, y, x + _leftoffset, y);

    g2.setFont(new Font("Arial", Font.BOLD, this.letterFontSize));
    // The caption is centred under the axis width, below the row of numbers.
    g.drawString(freqCaption, x + (_leftoffset / 2 - (int) (rect.getWidth() / 2)),
        y + (int) (rect.getHeight() + rect2.getHeight() + y_value - 1));

  }

}
