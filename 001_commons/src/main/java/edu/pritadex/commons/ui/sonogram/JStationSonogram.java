package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.util.LogUtil;

import java.awt.image.BufferedImage;

/**
 * Sonogram view of an array: each data point is drawn as a 2x2 pixel block holding the west, north, center and
 * east sonogram values.
 * 
 * @see edu.pritadex.commons.ui.sonogram.ArraySonogramModel
 */
@SuppressWarnings("DesignForExtension")
public class JStationSonogram extends AbstractSonogramComponent {

  private static final long serialVersionUID = 3881994964333318427L;
  private ArraySonogramModel arraySonogramModel;

  /**
   * Returns the sonogram model for this sonogram view.
   *
   * @return sonogram model used by this sonogram view.
   */
  public final ArraySonogramModel getModel() {
    return this.arraySonogramModel;
  }

  /**
   * Sets the sonogram model used by this sonogram view.
   *
   * @param arraySonogramModel the sonogram model used by this sonogram view.
   */
  public final void setModel(final ArraySonogramModel arraySonogramModel) {
    // A null or unhealthy model clears the field but leaves the previously rendered image in
    // place. No repaint is requested.
    if (arraySonogramModel == null || !arraySonogramModel.isHealthy()) {
      this.arraySonogramModel = null;
    } else if (this.arraySonogramModel != arraySonogramModel) {
      this.arraySonogramModel = arraySonogramModel;
      setRenderedSonogramModel(new RenderedSonogramModel(this.arraySonogramModel, renderSonogram()));
    }
  }

  /**
   * Computes and returns a rendered image from the underlying data model.
   *
   * @return rendered image for this sonogram's underlying data model.
   */
  private final BufferedImage renderSonogram() {
    BufferedImage image = null;
    // Logs an error and uses a 1x1 placeholder, because BufferedImage would throw on a zero or
    // negative size.
    if (arraySonogramModel.getTimeWidth() <= 0 || arraySonogramModel.getFrequencyWidth() <= 0) {
      LogUtil.error(getClass(), "Sonogram width (" + arraySonogramModel.getTimeWidth() + ") and height ("
              + arraySonogramModel.getFrequencyWidth() + ") cannot be <= 0", false);
      image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    } else {
      // Each point takes 2x2 pixels: time width 100 and frequency width 50 give a 200x100 image.
      image = new BufferedImage(arraySonogramModel.getTimeWidth() * 2, arraySonogramModel.getFrequencyWidth() * 2,
              BufferedImage.TYPE_INT_RGB);
      for (int time = 0, imageX = 0; time < arraySonogramModel.getTimeWidth(); time++, imageX += 2) {
        for (int freq = 0, imageY = 0; freq < arraySonogramModel.getFrequencyWidth(); freq++, imageY += 2) {
          // West top-left, north top-right, center bottom-left, east bottom-right, as in
          // DefaultArraySonogramModel.getRawSonogram. All four components are read here, although
          // isHealthy only needs one of them to be healthy.
          image.setRGB(imageX, imageY, getRGBForValue(arraySonogramModel.getWest().getValue(time, freq)));
          image.setRGB(imageX + 1, imageY, getRGBForValue(arraySonogramModel.getNorth().getValue(time, freq)));
          image.setRGB(imageX, imageY + 1, getRGBForValue(arraySonogramModel.getCenter().getValue(time, freq)));
          image.setRGB(imageX + 1, imageY + 1, getRGBForValue(arraySonogramModel.getEast().getValue(time, freq)));
        }
      }
    }
    return image;
  } // end of renderSonogram

}
