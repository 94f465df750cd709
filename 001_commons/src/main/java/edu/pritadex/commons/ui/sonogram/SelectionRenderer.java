package edu.pritadex.commons.ui.sonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Renders a selection over a sonogram component.
 */
public interface SelectionRenderer {
  /**
   * Paints the selection onto the graphics object.
   *
   * @param graphics The graphics for the selection
   */
  void paint(Graphics graphics);

  /**
   * Sets the range window for the sonogram selection.
   *
   * @param selection The range model to be used for this selection.
   */
  void setSelection(BoundedLongRangeModel selection);

  /**
   * Returns the component (AbstractSonogramComponent) the selection is drawn on.
   *
   * @return The AbstractSonogramComponent the selection is drawn on.
   */
  AbstractSonogramComponent getParent();

  /**
   * Assigns the component (AbstractSonogramComponent) the selection is drawn on.
   *
   * @param parent The AbstractSonogramComponent the selection is drawn on.
   */
  void setParent(AbstractSonogramComponent parent);

  /**
   * Assigns a sonogram model (RenderedSonogramModel) in which to draw the selection.
   *
   * @param sonogram The sonogram model for rendering the selection
   */
  void setSonogram(AbstractSonogramComponent.RenderedSonogramModel sonogram);

  /**
   * Returns the range window for the sonogram
   *
   * @return BoundedLongRangeModel.
   */
  BoundedLongRangeModel getSelection();

  /**
   * Returns the color for the sonogram selection.
   *
   * @return The color set for the selection.
   */
  Color getSelectionColor();

  /**
   * Returns the RenderedSonogramModel for the sonogram selection.
   *
   * @return The RenderedSonogramModel set for the selection.
   */
  AbstractSonogramComponent.RenderedSonogramModel getSonogram();

  /**
   * Assigns a color for the selection.
   *
   * @param color java.awt.Color
   */
  void setColor(Color color);

  /**
   * Returns <code>selectionLineWidth</code>.
   *
   * @return <code>selectionLineWidth</code>.
   */
  int getSelectionLineWidth();

  /**
   * Assigns the width of the lines drawn for the selection.
   *
   * @param selectionLineWidth the line width.
   */
  void setSelectionLineWidth(int selectionLineWidth);
}
