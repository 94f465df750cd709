package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Renders the selection as two vertical lines marking its left and right edges.
 */
public class DelimiterSelectionRenderer implements SelectionRenderer {

  private AbstractSonogramComponent parent = null;
  private AbstractSonogramComponent.RenderedSonogramModel sonogram = null;
  private BoundedLongRangeModel selection = null;
  private Color color = null;
  /**
   * Zero until set, and a zero width draws no lines.
   */
  private int selectionLineWidth;

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#paint(java.awt.Graphics)
   */
  public void paint(final Graphics graphics) {
    // NOTE: We assume the graphics objects has already been stripped of all
    // transforms
    final Graphics2D g2d = (Graphics2D) graphics.create();
    // Unlike BoxSelectionRenderer, the transparency comes from the parent. Both settings apply
    // only to the copy.
    g2d.setComposite(parent.getSelectionAlphaComposite());
    g2d.setColor(color != null ? color : parent.getSelectionColor());
    // When the parent returns null, no lines are drawn.
    final Rectangle2D areaInSonogram = parent.getAreaInSonogram(selection);
    // Each line straddles an edge. selectionLineWidth / 2 is integer division: a width of 5 starts
    // the line 2 pixels left of the edge. The x value is truncated to int after the offset is
    // subtracted.
    if (areaInSonogram != null) {
      /*
       * Draw a line centered on each vertical edge of the selection.
       */
      g2d.fillRect((int) (areaInSonogram.getX() - selectionLineWidth / 2), (int) areaInSonogram.getY(),
              selectionLineWidth, (int) areaInSonogram.getHeight());
      // The right edge is x + width, and it gets the same half-width offset as the left line.
      g2d.fillRect((int) ((areaInSonogram.getX() + areaInSonogram.getWidth() - selectionLineWidth / 2)),
              (int) areaInSonogram.getY(), selectionLineWidth, (int) areaInSonogram.getHeight());
    }
    // Releases only the copy; the caller's Graphics is left as it was.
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
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#getSelectionLineWidth()
   */
  public int getSelectionLineWidth() {
    return selectionLineWidth;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSelectionLineWidth(int)
   */
  public void setSelectionLineWidth(final int selectionLineWidth) {
    // Not validated. Zero or negative widths make fillRect draw nothing.
    this.selectionLineWidth = selectionLineWidth;
  }
}
