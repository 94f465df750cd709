package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A renderer for drawing pattern points over the sonogram.
 */
public class PatternMarkerRenderer {
  /**
   * 60% opacity, more opaque than the box selection's 25%.
   */
  private static final AlphaComposite SELECTION_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);

  private AbstractSonogramComponent parent = null;
  private BoundedLongRangeModel selection = null;
  /**
   * Stored for getSelectionColor only; paint uses the parent's selection color.
   */
  private Color color = null;

  /**
   * Use this method to add the marker's image onto the sonogram.
   *
   * @param graphics The graphics object for the sonogram component
   */
  public void paint(final Graphics graphics) {
    // NOTE: We assume the graphics objects has already been stripped of all
    // transforms
    final Graphics2D g2d = (Graphics2D) graphics.create();
    // Composite and color are set on the copy from create(), leaving the caller's Graphics
    // unchanged.
    g2d.setComposite(PatternMarkerRenderer.SELECTION_COMPOSITE);
    g2d.setColor(parent.getSelectionColor());
    // When the parent returns null, no marker is drawn.
    final Rectangle2D areaInSonogram = parent.getAreaInSonogram(selection);
    // The x value is truncated before 10 is added, so a selection starting at x 40.7 puts the
    // 2-pixel marker on pixels 50 and 51. The marker is not clipped to the selection, so it can
    // fall past the end of a selection narrower than 12 pixels.
    if (areaInSonogram != null) {
      /*
       * Draw a 2 pixel wide marker line 10 pixels right of the selection start.
       */
      g2d.fillRect((int) areaInSonogram.getX() + 10, (int) areaInSonogram.getY(), 2, (int) areaInSonogram.getHeight());
    }
    // Releases only the copy.
    g2d.dispose();
  } // end of paint

  /**
   * Indicate the location on the sonogram for the selection.
   *
   * @param selection The range window for the displayed sonogram
   */
  public void setSelection(final BoundedLongRangeModel selection) {
    this.selection = selection;
  } // end of setSelection

  /**
   * Assigns the parent sonogram component (AbstractSonogramComponent) to this marker.
   *
   * @param parent The AbstractSonogramComponent that this marker image will be drawn upon.
   */
  public final void setParent(final AbstractSonogramComponent parent) {
    this.parent = parent;
  }

  /**
   * Returns the parent sonogram component (AbstractSonogramComponent) for this marker
   *
   * @return The AbstractSonogramComponent that this marker image will be drawn upon.
   */
  public AbstractSonogramComponent getParent() {
    return parent;
  }

  /**
   * Returns the range window for the sonogram
   *
   * @return BoundedLongRangeModel.
   */
  public BoundedLongRangeModel getSelection() {
    return selection;
  }

  /**
   * Returns the color set for this marker.
   *
   * @return The color set for this marker.
   */
  public Color getSelectionColor() {
    return color;
  }

  /**
   * Assigns a color to this marker
   *
   * @param color java.awt.Color
   */
  public void setColor(final Color color) {
    this.color = color;
  }
}
