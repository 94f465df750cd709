/*
 * Implements the selection renderer contract but paints nothing. It only stores the parent,
 * sonogram, selection, color and line width it is given, and hands each back from the matching
 * getter. Fields start as null, and the line width starts at 0.
 */
package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.Color;
import java.awt.Graphics;

public class EmptySelectionRenderer implements SelectionRenderer {

  @SuppressWarnings("UnusedDeclarations")
  private AbstractSonogramComponent parent = null;
  @SuppressWarnings("UnusedDeclarations")
  private AbstractSonogramComponent.RenderedSonogramModel sonogram = null;
  @SuppressWarnings("UnusedDeclarations")
  private BoundedLongRangeModel selection = null;
  @SuppressWarnings("UnusedDeclarations")
  private Color color = null;
  @SuppressWarnings("UnusedDeclarations")
  private int selectionLineWidth;

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#paint(java.awt.Graphics)
   */
  public void paint(final Graphics graphics) {
    // Paints nothing.
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSelection(edu.pritadex.commons.ui.BoundedLongRangeModel)
   */
  public void setSelection(final BoundedLongRangeModel selection) {
    // Kept only so that getSelection can return it; paint never reads it.
    this.selection = selection;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSonogram(edu.pritadex.commons.ui.sonogram.AbstractSonogramComponent.RenderedSonogramModel)
   */
  public void setSonogram(final AbstractSonogramComponent.RenderedSonogramModel sonogram) {
    this.sonogram = sonogram;
  }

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
    // Returns only what setColor stored, null by default. Unlike the box and delimiter renderers,
    // it never falls back to the parent's selection color.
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
    // Returns 0 until setSelectionLineWidth is called, since an int field defaults to zero. Any
    // value set has no visible effect.
    return selectionLineWidth;
  }

  /*
   * (non-Javadoc)
   *
   * @see edu.pritadex.commons.ui.sonogram.SelectionRenderer#setSelectionLineWidth(int)
   */
  public void setSelectionLineWidth(final int selectionLineWidth) {
    this.selectionLineWidth = selectionLineWidth;
  }

}
