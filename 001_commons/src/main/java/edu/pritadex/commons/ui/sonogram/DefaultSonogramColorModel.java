package edu.pritadex.commons.ui.sonogram;

import java.awt.Color;

/**
 * Color model mapping sonogram intensities to RGB values through a color map, with a separate color for
 * missing or bad data.
 */
@SuppressWarnings("DesignForExtension")
public class DefaultSonogramColorModel implements SonogramColorModel {
  /**
   * The default map has a single entry, so every non-negative value is white until setColorMap is
   * called.
   */
  private int _colorMap[] = {Color.WHITE.getRGB()};
  private int _colorNoData = Color.PINK.getRGB();

  /**
   * @see edu.pritadex.commons.ui.sonogram.SonogramColorModel#getColorMap()
   */
  public Color[] getColorMap() {
    // Builds new Color objects on each call; changing them does not change the stored map.
    final Color[] colors = new Color[_colorMap.length];
    for (int i = 0; i < _colorMap.length; i++) {
      colors[i] = new Color(_colorMap[i]);
    }
    return colors;
  }

  /**
   * @see edu.pritadex.commons.ui.sonogram.SonogramColorModel#getColorNoData()
   */
  public Color getColorNoData() {
    return new Color(_colorNoData);
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SonogramColorModel#getRGBForValue(int)
   */
  public final int getRGBForValue(final int value) {
    // Negative values, such as -1 from a model without data, get the no-data color. Values past
    // the end clamp to the last entry: with a 256-entry map, 300 gives entry 255.
    if (value < 0) {
      return _colorNoData;
    } else if (value >= _colorMap.length) {
      return _colorMap[_colorMap.length - 1];
    } else {
      return _colorMap[value];
    }
  }

  /**
   * @see edu.pritadex.commons.ui.sonogram.SonogramColorModel#setColorMap(java.awt.Color[])
   */
  public void setColorMap(final Color[] colorMap) {
    // Stores RGB ints taken from the colors, so later changes to the array passed in do not affect
    // this model.
    _colorMap = new int[colorMap.length];
    for (int i = 0; i < colorMap.length; i++) {
      _colorMap[i] = colorMap[i].getRGB();
    }
  }

  /**
   * @see edu.pritadex.commons.ui.sonogram.SonogramColorModel#setColorNoData(java.awt.Color)
   */
  public void setColorNoData(final Color _colorNoData) {
    this._colorNoData = _colorNoData.getRGB();
  }

}
