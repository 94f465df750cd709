package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.nswing.MouseBinding;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.b.SnsLayoutOptimizer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;

/** Arranges all loaded stations in a sorted grid and adds them to the layout.
 * 
 *
 */
@SuppressWarnings("serial")
public final class ArrayGridSelector extends AbstractArraySelector {

  private static final long serialVersionUID = 1L;

  private final List<SnsLabel> labels = new LinkedList<SnsLabel>();
  private final StationsKnowledge knowledge = SuiteManager.INSTANCE.getKnowledgebase().c;

  /**
   * Field initializers run before this body, including the click handlers declared below, so
   * refresh can already bind them.
   */
  public ArrayGridSelector() {
    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    refresh();
  }

  @Override
  public final void refresh() {
    buildGrid();
    revalidate();
    repaint();
  }

  /**
   * Each call removes all children and rebuilds the square grid from the current active SNS list.
   */
  private void buildGrid() {
    ((MouseBinding) clearListener).bind(this, HypoLineController.getInstance());

    final List<SNS> as = Arrays.asList(knowledge.getAllActiveSNS());
    // Example: 24 stations give sqrt 4.9, truncated to 4, plus 1, so a 5 x 5 grid. An exact square
    // such as 16 also gets 5, leaving a spare row and column.
    final int dim = (int) Math.sqrt(as.size()) + 1; // square root + 1, just in case integer
                                                    // truncation
    // happened.

    final SnsLayoutOptimizer sl = HypoLineController.getInstance().beamStore;
    // arrange fills sl.grid, which is read next. The grid is indexed [row][column].
    sl.arrange(as, dim, dim);
    final SNS[][] grid = sl.grid;
    removeAll();
    labels.clear();
    setLayout(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();

    // Set insets for grid padding.
    c.insets = new Insets(1, 1, 1, 1);
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1d;
    c.weighty = 1d;


    // Add labeled border panels to grid.
    // The SnsLayoutOptimizer.grid is indexed from the bottom-left. The GridBagConstraints.gridx,y
    // origin
    // is at the top-left. So they must be flipped or else the array will be upside down (top and
    // bottom rows being swapped).
    for (int y0 = 0; y0 < dim; y0++) {
      for (int x0 = 0; x0 < dim; x0++) {
        // Can't add nulls
        if (grid[y0][x0] == null) {
          continue;
        }

        c.gridx = x0;
        // With dim 5, optimizer row 0 lands on gridy 4, the bottom row.
        c.gridy = dim - 1 - y0;
        final SNS sns = grid[y0][x0];
        final SnsLabel lbl = new SnsLabel(sns);
        ((MouseBinding) selectListener).bind(lbl, HypoLineController.getInstance());
        labels.add(lbl);
        add(lbl, c);
      }
    }
    // Add a row of vertical struts below the grid and a column of horizontal struts to its right,
    // so that every row and column keeps its share of the space.

    c.insets = new Insets(0, 0, 0, 0);
    // Zero-size struts on row dim and column dim carry the weights. Columns and rows with empty
    // cells still get an equal share.
    c.gridy = dim;
    c.weightx = 1d;
    c.weighty = 0d;
    {
      for (int n = 0; n < dim; n++) {
        c.gridx = n + 0;
        add(Box.createVerticalStrut(0), c);
      }
    }

    c.gridx = dim;
    c.weighty = 1d;
    c.weightx = 0d;
    {
      for (int n = 0; n < dim; n++) {
        c.gridy = n;
        add(Box.createHorizontalStrut(0), c);
      }
    }

  }


  /** Left-click selects a station as the "current" station, right-click clears it. */
  private ClickHandler selectListener =
      new ClickHandler() {
        // The source is always an SnsLabel bound in buildGrid. Its text is the SNS id. Both
        // branches repaint the map and refresh the params pane after changing the active id.
        public void onClick(MouseEvent e) {
          final SnsLabel src = (SnsLabel) e.getSource();
          if (e.getButton() == MouseEvent.BUTTON1) {
            // Set current SNS
            HypoLineController.getInstance().setActiveSnsId(src.getText());
            HypoLineController.getInstance().repaintMap();
            HypoLineController.getInstance().sidePanel.paramsPane.refresh();
          } else if (e.getButton() == MouseEvent.BUTTON3) {
            HypoLineController.getInstance().setActiveSnsId("");
            HypoLineController.getInstance().repaintMap();
            HypoLineController.getInstance().sidePanel.paramsPane.refresh();
          }
        };
      };

  /** Clears the "current" station of choice. */
  private ClickHandler clearListener =
      new ClickHandler() {
        // Bound to the whole grid component, so clicks that miss a label clear the active SNS.
        public void onClick(MouseEvent e) {
          HypoLineController.getInstance().setActiveSnsId("");
          HypoLineController.getInstance().repaintMap();
          HypoLineController.getInstance().sidePanel.paramsPane.refresh();
        };
      };

}
