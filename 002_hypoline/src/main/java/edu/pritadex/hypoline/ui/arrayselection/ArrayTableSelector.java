/*
 * Lists each active SNS ID in a headerless one-column table inside a vertically scrolling pane.
 * Left-click makes the selected row's station active and right-click clears the active station;
 * both then repaint the map and refresh the parameter pane. The table model and the click handler
 * index the same station array, fetched once at construction, and the renderer colours each row
 * from the current theme by whether the station is active or has satellites.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.nswing.MouseBinding;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.gui.PanelMouseListener;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/** Lists the active SNS in a single-column table. */
@SuppressWarnings("serial")
public class ArrayTableSelector extends AbstractArraySelector {

  private static final long serialVersionUID = 1L;
  final JTable table;

  public ArrayTableSelector() {

    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

    // Fetched once; refresh() does nothing, so the table keeps this list for the life of the
    // component.
    final SNS[] allSns = SuiteManager.INSTANCE.getKnowledgebase().c.getAllActiveSNS();

    table = new JTable(new SnsTableModel(allSns));
    table.setFocusable(false);
    table.setTableHeader(null);

    // Registered for Object because the model's column class is left at AbstractTableModel's
    // default of Object, so every ID cell uses this renderer.
    table.setDefaultRenderer(Object.class, new SnsCellRenderer());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.addMouseListener(new PanelMouseListener(this));

    final ClickHandler l = new ClickHandler() {
      public void onClick(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          // The view row is mapped back to the model row, which is also the index into allSns
          // because the model wraps this same array.
          final SNS sns = allSns[table.convertRowIndexToModel(table.getSelectedRow())];
          // Set current SNS
          HypoLineController.getInstance().setActiveSnsId(sns.getID());
          HypoLineController.getInstance().repaintMap();
          HypoLineController.getInstance().sidePanel.paramsPane.refresh();
        } else if (e.getButton() == MouseEvent.BUTTON3) {
          // An empty ID clears the active station.
          HypoLineController.getInstance().setActiveSnsId("");
          HypoLineController.getInstance().repaintMap();
          HypoLineController.getInstance().sidePanel.paramsPane.refresh();
        }
      }
    };

    ((MouseBinding) l).bind(table, HypoLineController.getInstance());

    final JScrollPane s = new JScrollPane(table);
    s.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    s.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);


    setLayout(new GridLayout(1, 1));
    add(s, Integer.valueOf(0), 0);
  }

  @Override
  protected final void refresh() {}

  final class SnsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Stores the caller's array reference, so the model and the click handler index the same
     * stations.
     */
    final SNS[] snsList;

    public SnsTableModel(SNS[] snsList) {

      this.snsList = snsList;
    }

    @Override
    public int getRowCount() {
      return snsList.length;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // The column index is ignored because there is only one column.
      return snsList[rowIndex].getID();
    }
  }

  final class SnsCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public void paintComponent(Graphics g) {
      // Paints the normal cell first, then a one-pixel frame in the theme foreground on top of it.
      super.paintComponent(g);

      final Graphics2D g2 = (Graphics2D) g;
      g2.setColor(ThemeManager.getInstance().currentTheme.getForeground());
      g2.drawLine(0, 0, getWidth(), 0);
      g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // The cast ties this renderer to tables built on SnsTableModel.
      final SnsTableModel tmdl = (SnsTableModel) table.getModel();
      final int modelRow = table.convertRowIndexToModel(row);
      final SNS sns = tmdl.snsList[modelRow];
      final Theme theme = ThemeManager.getInstance().currentTheme;
      // Background priority is the active station first, then stations with satellites, then the
      // rest; the active check compares object identity, not IDs.
      boolean hasSatellites = !sns.getAllSatellites().isEmpty();

      // Default color.
      if (sns == HypoLineController.getInstance().getActiveSns()) {
        setBackground(theme.getSelectionBackground());
      } else {
        if (hasSatellites) {
          setBackground(theme.getActiveBackground());
        } else {
          setBackground(theme.getInactiveBackground());
        }
      }

      // Always use default foreground (text) color.
      setForeground(theme.getForeground());
      // The same renderer instance serves every cell, so background and foreground are set on
      // every call to avoid carrying over from the previous row.
      return this;
    }
  }

}
