package edu.pritadex.commons.ui.sonogram;

import java.awt.Color;

/**
 * Maps sonogram intensities to colors.
 */
public abstract interface SonogramColorModel {
  /**
   * Returns a color map represented as an array of java.awt.Color objects, indexed by sonogram intensity.
   *
   * @return color map as an array of Color objects
   */
  Color[] getColorMap();

  /**
   * Returns the color used to display missing or bad data.
   *
   * @return the color used to display missing or bad data.
   */
  Color getColorNoData();

  /**
   * Returns the RGB color value associated with the given sonogram intensity.
   *
   * @param value the sonogram intensity for which the associated color is to be retrieved.
   * @return the RGB color value associated with the given sonogram intensity.
   */
  int getRGBForValue(int value);

  /**
   * Assigns the color map of this color model.
   *
   * @param colors The colors, indexed by sonogram intensity
   */
  void setColorMap(Color[] colors);

  /**
   * Assigns the color used to represent no data or bad data.
   *
   * @param _color The no data color for this color model
   */
  void setColorNoData(Color _color);
}
