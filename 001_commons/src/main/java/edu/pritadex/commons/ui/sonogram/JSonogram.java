package edu.pritadex.commons.ui.sonogram;

import java.awt.image.BufferedImage;

@SuppressWarnings("DesignForExtension")
public class JSonogram extends AbstractSonogramComponent {

  private static final long serialVersionUID = 6622305600230171463L;

  private SonogramModel sonogramModel;

  /**
   * Returns the sonogram model for this sonogram view.
   * 
   * @return sonogram model used by this sonogram view.
   */
  public final SonogramModel getModel() {
    return this.sonogramModel;
  }

  /**
   * Sets the sonogram model used by this sonogram view.
   * 
   * @param model the sonogram model used by this sonogram view.
   */
  public final void setModel(final SonogramModel model) {
    this.sonogramModel = model;
    // Renders right away, so the model must be non-null and have non-zero widths, because
    // BufferedImage rejects a zero size.
    setRenderedSonogramModel(new RenderedSonogramModel(this.sonogramModel, renderSonogram()));
    revalidate();
    repaint();
  }

  /**
   * Computes and returns a rendered image from the underlying data model.
   * 
   * @return rendered image for this sonogram's underlying data model.
   */
  private final BufferedImage renderSonogram() {
    // One pixel per data point: x is time and y is frequency, so frequency index 0 is the top row.
    final BufferedImage image = new BufferedImage(sonogramModel.getTimeWidth(),
                                                  sonogramModel.getFrequencyWidth(), BufferedImage.TYPE_INT_RGB);
    for (int t = 0; t < sonogramModel.getTimeWidth(); t++) {
      for (int f = 0; f < sonogramModel.getFrequencyWidth(); f++) {
        image.setRGB(t, f, getRGBForValue(sonogramModel.getValue(t, f)));
      }
    }
    return image;
  } // end of renderSonogram

}
