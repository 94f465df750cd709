/*
 * Holds one station selector in a single-cell panel, chosen once at construction: a grid when
 * there are 24 or fewer active SNS, otherwise a scrolling table. refresh() only forwards to that
 * selector. A key listener opens a help legend when F1 is released.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.AbstractViewPanel;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.gui.PanelMouseListener;
import edu.pritadex.hypoline.ui.Legend;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/** Holds a grid or a table array selector, depending on the number of active SNS, and handles
 * the help keys.
 * 
 *
 */
@SuppressWarnings("serial")
public final class ArraySelectorPanel extends AbstractViewPanel {

  private static final long serialVersionUID = 1L;

  private AbstractArraySelector selector;

  public ArraySelectorPanel() {
    super(HypoLineController.getInstance().viewSettings);
    addKeyListener(keyListener);

    setLayout(new GridLayout(1, 1));

    // The count is read only here, so later changes in the number of stations never swap the
    // selector type.
    int rows = SuiteManager.INSTANCE.getKnowledgebase().c.getAllActiveSNS().length;

    // Example: 24 stations give a 5 by 5 grid, since the grid side is the integer square root 4
    // plus 1; 25 stations switch to the table.
    if (rows <= 24) {
      setSelector(new ArrayGridSelector());
    } else {
      setSelector(new ArrayTableSelector());
    }
  }


  /** Refreshes the select panel component from the model (SNS knowledgebase). */
  public final void refresh() {
    // The constructor always sets the selector, so this is never reached with it null.
    selector.refresh();
  }

  private void setSelector(AbstractArraySelector selector) {
    this.selector = selector;
    selector.addMouseListener(new PanelMouseListener(this));
    // Clearing first keeps the one-cell GridLayout holding only the new selector.
    removeAll();
    add(selector, Integer.valueOf(0), 0);
  }

  // Set the panel key listener.
  private KeyListener keyListener = new KeyListener() {
    public void keyPressed(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {

      switch (e.getKeyCode()) {
        case KeyEvent.VK_F1:
          // Alt+F1 opens the master-event legend, plain F1 the SNS map legend.
          if (e.isAltDown()) {
            Legend.showLegend(Legend.WindowName.MASTEREVENT);
            break;
          } else {
            Legend.showLegend(Legend.WindowName.SNSMAP);
            break;
          }
        // Every other key, L included, does nothing.
        case KeyEvent.VK_L:
        default:
          return;
      }
    }

    public void keyTyped(KeyEvent e) {}
  };
}
