/*
 * Shows a grid of integer levels as a colour image. setValues renders each cell once into a
 * BufferedImage with one pixel per cell, rows along y and columns along x. paintComponent then
 * only scales that image into the area inside the border. The double variant rounds each value and
 * hands the result to the int variant.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.resources.Colors;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class SingleSonoPaint extends AbstractPaint {

  private static final long serialVersionUID = 1L;

  private BufferedImage buffer;

  private int[][] values;

  public SingleSonoPaint(final int[][] values) {
    super();
    setValues(values);
  }

  public SingleSonoPaint(final double[][] values) {
    super();
    setValues(values);
  }

  @Override
  protected void paintComponent(final Graphics g) {
    super.paintComponent(g);
    if (buffer != null) {

      // A border must be set, since its insets are read on every paint.
      final int top = getBorder().getBorderInsets(this).top;
      final int bottom = getBorder().getBorderInsets(this).bottom;
      final int left = getBorder().getBorderInsets(this).left;
      final int right = getBorder().getBorderInsets(this).right;

      final BufferedImage _buffer = this.buffer;
      final int height = getHeight() - top - bottom;

      g.drawImage(_buffer, left, top, getWidth() - left - right, height, this);
    }

  }

  public void setValues(final double[][] _values) {
    // Needs at least one row; the column count for the whole grid is taken from row 0.
    this.values = new int[_values.length][_values[0].length];
    for (int i = 0; i < _values.length; i++) {
      for (int j = 0; j < _values[i].length; j++) {
        this.values[i][j] = (int) Math.round((_values[i][j]));
      }
    }

    setValues(this.values);

  }

  public void setValues(final int[][] _values) {

    this.values = _values;

    buffer = new BufferedImage(_values[0].length, _values.length, BufferedImage.TYPE_INT_RGB);
    buffer.createGraphics();

    final Graphics g = buffer.getGraphics();

    for (int i = 0; i < _values.length; i++) {
      for (int j = 0; j < _values[i].length; j++) {
        // Levels are clamped to palette indices 0..11, so 15 uses colour 11, -3 uses colour 0 and
        // 7 uses colour 7.
        g.setColor(_values[i][j] > 11 ? Colors.SONOGRAM[11] : (_values[i][j] < 0 ? Colors.SONOGRAM[0] : Colors.SONOGRAM[_values[i][j]]));
        g.fillRect(j, i, 1, 1);
      }
    }

    repaint();
  }

  public int[][] getValues() {
    return this.values;
  }

  public BufferedImage getBuffer() {
    return this.buffer;
  }

  /**
   * Replaces only the image; values keep their old content and no repaint is requested.
   */
  public void setBuffer(final BufferedImage buffer) {
    this.buffer = buffer;
  }

}
