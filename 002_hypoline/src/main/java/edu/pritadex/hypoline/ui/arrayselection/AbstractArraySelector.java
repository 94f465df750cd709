/*
 * Base component for the station selectors; each subclass rebuilds or updates its contents in
 * refresh().
 */
package edu.pritadex.hypoline.ui.arrayselection;

import javax.swing.JComponent;

/** Container for SNS selector.
 * 
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractArraySelector extends JComponent {

  private static final long serialVersionUID = 1L;

  public enum ArraySelectorType {
    LIST, GRID
  }

  protected abstract void refresh();
}
