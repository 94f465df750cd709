package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Renders the selection as a translucent box filled with the parent's selection color.
 */
public class BoxSelectionRenderer implements SelectionRenderer {
  /**
   * Fills at a fixed 25% opacity over what is already drawn, so the sonogram stays visible under
   * the box. The delimiter renderer takes its composite from the parent instead.
   */
  private static final AlphaComposite SELECTION_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);

  private AbstractSonogramComponent parent = null;
  private AbstractSonogramComponent.RenderedSonogramModel sonogram = null;
  private BoundedLongRangeModel selection = null;
  private Color color = null;

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#paint(java.awt.Graphics)
   */
  public void paint(final Graphics graphics) {
    // NOTE: We assume the graphics objects has already been stripped of all
    // transforms
    final Graphics2D g2d = (Graphics2D) graphics.create();
    // Composite and color are set on the copy made by create(), so the caller's Graphics keeps its
    // own state.
    g2d.setComposite(BoxSelectionRenderer.SELECTION_COMPOSITE);
    // The fill color is the one set through setColor, else the parent's.
    g2d.setColor(color != null ? color : parent.getSelectionColor());
    // When the parent returns null for this selection, nothing is filled.
    final Rectangle2D areaInSonogram = parent.getAreaInSonogram(selection);
    if (areaInSonogram != null) {
      /*
       * Fill the selected area of the sonogram translucently.
       */
      g2d.fill(areaInSonogram);
    }
    // Releases only the copy; the Graphics passed in stays usable by the caller.
    g2d.dispose();
  } // end of paint

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSelection(edu.pritadex.commons.ui.BoundedLongRangeModel)
   */
  public void setSelection(final BoundedLongRangeModel selection) {
    this.selection = selection;
  } // end of setSelection

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSonogram(edu.pritadex.commons.ui.sonogram.AbstractSonogramComponent.RenderedSonogramModel)
   */
  public void setSonogram(final AbstractSonogramComponent.RenderedSonogramModel sonogram) {
    this.sonogram = sonogram;
  } // end of setSonogram

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setParent(edu.pritadex.commons.ui.sonogram.AbstractSonogramComponent)
   */
  public final void setParent(final AbstractSonogramComponent parent) {
    this.parent = parent;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getParent()
   */
  public AbstractSonogramComponent getParent() {
    return parent;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getSelection()
   */
  public BoundedLongRangeModel getSelection() {
    return selection;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getSelectionColor()
   */
  public Color getSelectionColor() {
    return color;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getSonogram()
   */
  public AbstractSonogramComponent.RenderedSonogramModel getSonogram() {
    return sonogram;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setColor(java.awt.Color)
   */
  public void setColor(final Color color) {
    this.color = color;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSelectionLineWidth(int)
   */
  public void setSelectionLineWidth(final int selectionLineWidth) {
    // A box selection has no line width.
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getSelectionLineWidth()
   */
  public int getSelectionLineWidth() {
    // Always zero, matching setSelectionLineWidth, which ignores its argument.
    return 0;
  }
}
