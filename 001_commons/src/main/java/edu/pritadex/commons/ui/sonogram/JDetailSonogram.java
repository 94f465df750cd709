package edu.pritadex.commons.ui.sonogram;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/**
 * Sonogram view in which each data point is drawn as a block of cellWidth by cellHeight pixels.
 */
@SuppressWarnings("DesignForExtension")
public class JDetailSonogram extends AbstractSonogramComponent {

  private static final long serialVersionUID = -5822343731073264163L;

  private SonogramModel sonogramModel;
  private int cellWidth = 1;
  private int cellHeight = 1;

  /**
   * Creates a new sonogram view with the given cell size and no associated model.
   */
  public JDetailSonogram(final Dimension dimension) {
    super();
    // The dimension sets the size of one cell, not the size of the component.
    cellWidth = dimension.width;
    cellHeight = dimension.height;
  }

  /**
   * A valid sonogram is a SonogramModel that is representing real data.
   *
   * @return <code>false</code> if model is <code>null</code> or the time width is at most 21.
   */
  public boolean isValidSonogram() {
    if (getModel() == null) {
      return false;
    }
    // More than 21 time columns are required; a width of 21 or less counts as not valid.
    return getModel().getTimeWidth() <= 21 ? false : true;
  }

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
    // Renders right away, so the model must be non-null. The image is rebuilt on every call.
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
    // For example, time width 100, frequency width 50 and a 3x2 cell give a 300x100 image. A zero
    // width makes BufferedImage throw IllegalArgumentException.
    final BufferedImage image = new BufferedImage(sonogramModel.getTimeWidth() * cellWidth,
            sonogramModel.getFrequencyWidth() * cellHeight, BufferedImage.TYPE_INT_RGB);
    for (int t = 0; t < sonogramModel.getTimeWidth(); t++) {
      for (int f = 0; f < sonogramModel.getFrequencyWidth(); f++) {
        for (int h = 0; h < cellHeight; h++) {
          for (int w = 0; w < cellWidth; w++) {
            // Every pixel in a cell gets the same color.
            image.setRGB(t * cellWidth + w, f * cellHeight + h,
                    getRGBForValue(sonogramModel.getValue(t, f)));
          }
        }
      }
    }
    return image;
  } // end of renderSonogram

  /**
   * Sets the width and height of a single data cell in the detailed sonogram view.
   *
   * @param dimension the width,height dimensions for each cell in the detailed sonogram view.
   */
  public void setDimension(final Dimension dimension) {
    // Changes only the cell size. The image already rendered keeps its old cell size until
    // setModel is called again.
    cellWidth = dimension.width;
    cellHeight = dimension.height;
    revalidate();
    repaint();
  } // end of setDimension

}
