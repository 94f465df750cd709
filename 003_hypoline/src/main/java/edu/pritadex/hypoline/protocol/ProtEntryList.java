package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import info.clearthought.layout.TableLayout;

/**
 * 
 *         Shows a table of events (hypo-protocol entries) <br>
 *         supports deleting the selected entry
 *
 */
public class ProtEntryList {

	private ProtFileManager protFileManager; // contains the prot entries and stores them after deleting entries

	private JTable protTable;
	private List<ProtEntry> protEntries;  // the entries of the protFileManager

	private static final int border = 2;
	/**
	 * The map resolves entry numbers to entries. If entry numbers repeat, the later entry
	 * overwrites the earlier, and both rows resolve to it.
	 */
	Map<Integer, ProtEntry> allEntriesMap = null;  // keys = entry numbers,  values = entries
	/**
	 * Indexed by model row, not by view row.
	 */
	int[] idList = null;                           // the entry numbers sorted as in the table model

	private final EventWindowModel ewm
	= SuiteManager.INSTANCE.getGlobalEventWindowModel();


	/**
	 * 
	 * @param protFileManager
	 */
	public ProtEntryList(ProtFileManager protFileManager) {
		super();
		this.protFileManager = protFileManager;
		this.protEntries = protFileManager.getProtEntries();
	}

	/**
	 *  initialize the protTable model
	 */
	private void initTable() {
		// Rebuilt on every call, so a deleted entry disappears from both lookups.
		allEntriesMap = new HashMap<Integer, ProtEntry>();
		Object[] columnHeders = new Object[] { "date",
				"lat",
				"lon", 
				"d",
				"Ml",
		"comment"};

		Object[][] data = new Object[protEntries.size()][columnHeders.length];
		idList = new int[protEntries.size()];
		int index = 0;
		for (ProtEntry entry: protEntries) {
			// Every entry must carry a HypoX, since its getters are called without a check.
			ProtEntry.HypoX hypo = entry.getHypoX();    // display values computed in HYPOX
			int id = entry.getEntry();
			allEntriesMap.put(id, entry);
			idList[index] = id;
			data[index][0] = DateTimeUtil.formatDateTimeISO(entry.getDate());
			// Numeric columns hold boxed numbers, because DecimalFormatRenderer casts the value to
			// Number.
			data[index][1] = hypo.getLat();
			data[index][2] = hypo.getLon();
			data[index][3] = hypo.getDepth();
			data[index][4] = hypo.getMagnitude();
			data[index][5] = entry.getComment();
			index++;
		}
		protTable.setModel(new DefaultTableModel(data, columnHeders));
		
		// Do not allow editing
		protTable.setDefaultEditor(Object.class, null);
		// allow selecting one row only
		protTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// enable automatically row sorter
		protTable.setAutoCreateRowSorter(true);
		// Turning auto-resize off keeps the widths from cellScaler and scrolls horizontally
		// instead of squeezing the columns.
		protTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableCellRenderer cellRenderer;
		// One decimal, so 47.123 shows as "47.1".
		cellRenderer = new DecimalFormatRenderer(1);
		protTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);

		cellRenderer = new DecimalFormatRenderer(1);
		protTable.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);

		cellRenderer = new DecimalFormatRenderer(1);
		protTable.getColumnModel().getColumn(3).setCellRenderer(cellRenderer);

		cellRenderer = new DecimalFormatRenderer(1);
		protTable.getColumnModel().getColumn(4).setCellRenderer(cellRenderer);

		cellScaler(protTable);
	}

	/**
	 *       draw the prot fiLE EVENTLIST
	 */
	public JPanel getView() {

		JPanel panel = new JPanel();
		protTable = new JTable();
		initTable();
		// initTable already sized the columns. This second call is made for the total width used
		// by the panel.
		int width = cellScaler(protTable);

		// Columns are border, fill, border. Rows are border, table, border, a 30 px button row,
		// border. "1, 1" and "1, 3" name these cells.
		panel.setLayout(new TableLayout(new double[][] {
			{ border, TableLayout.FILL,
			border
			},
			{ border, TableLayout.FILL,
				border,
				30,
				border
			}}));

		panel.add(new JScrollPane(protTable), "1, 1");

		JButton showButton = new JButton("Delete entry from database");
		showButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				onDeleteAction();

			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS)); 

		buttonPanel.add(showButton);
		panel.add(buttonPanel, "1, 3");

		// with this number, the scroll bar won't show in most cases =)
		panel.setPreferredSize(new Dimension(width + 30, 600));

		return panel;
	}

	/**
	 * Method to get the current selected protEntry from table
	 * @return
	 */
	public ProtEntry getEntry() {
		ProtEntry protEntry = null;
		int selectedRow = protTable.getSelectedRow();
		// Sorting reorders the view, so the selected view row is converted to a model row before
		// indexing idList. Without a selected row (none chosen, or it was deleted) there is no entry.
		if (selectedRow < 0)
			return null;
		int modelRow = protTable.convertRowIndexToModel( selectedRow);
		int idEntry = idList[modelRow];
		return allEntriesMap.get(idEntry);
	}

	/**
	 * cellScaler sets the preferred column widths from the cell contents
	 * and returns the total width
	 */
	static int cellScaler(JTable table) {
		// Each column gets the widest rendered cell plus intercell spacing plus 5, and at least
		// 20. A 60 px cell with spacing 1 gets 66. maxWidth is read but not applied.
		int width = 0;
		for (int cols = 0; cols < table.getColumnCount(); cols++) {
			TableColumn column = table.getColumnModel().getColumn(cols);
			int preferredWidth = column.getMinWidth();
			int maxWidth = column.getMaxWidth();

			for (int rows = 0; rows < table.getRowCount(); rows++) {
				TableCellRenderer cellRenderer = table.getCellRenderer(rows,
						cols);
				Component c = table.prepareRenderer(cellRenderer, rows, cols);
				int cellWidth = c.getPreferredSize().width
						+ table.getIntercellSpacing().width + 5; // fatter
				// :-)
				preferredWidth = Math.max(preferredWidth, cellWidth);
			}

			preferredWidth = Math.max(preferredWidth, 20);
			width += preferredWidth;

			column.setPreferredWidth(preferredWidth);

		}
		return width;
	}


	/**
	 * implements button deleteAction
	 */
	private void onDeleteAction() {
		// nothing to delete without a selected row
		if (protTable.getSelectedRow() < 0)
			return;
		ProtEntry e = getEntry();
		// protEntries is the manager's own list, so the removal is what store() persists.
		// initTable then rebuilds the table from the shortened list.
		protEntries.remove(e);
		protFileManager.store();
		initTable();

	}

	/**
	 * 
	 * Renderer for double numbers
	 * 
	 */

	static class DecimalFormatRenderer extends DefaultTableCellRenderer {
		private DecimalFormat formatter = null;
		/**
		 * Constructor for the renderer, pass in the needed decimal precision
		 * for your output
		 * 
		 * @param precision
		 */
		public DecimalFormatRenderer(int precision) {
			// Precision 1 gives "#.0": 3.14 shows as "3.1" and 0.5 as ".5", without a leading
			// zero.
			String f_string = "#.";
			for (int p = 0; p < precision; p++) {
				f_string += "0";
			}
			formatter = new DecimalFormat(f_string);
		}
		/**
		 * We override the set value, to look for a number, if it is one we
		 * format it using the decimal formatter.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value != null) {
				// NaN shows as blank. Any other non-null value must be a Number, or the cast
				// throws ClassCastException.
				if (value.toString().equals("NaN")) {
					value = new String("");
				}
				else {
					value = formatter.format((Number) value);
				}
			}
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}

	/**
	 * 
	 * Renderer replacing a given value by another string
	 * 
	 */

	static class RepRenderer extends DefaultTableCellRenderer {
		/**
		 * Cells whose text equals nanval show the replace string. All other cells are left
		 * unchanged.
		 */
		private String nanval = "";
		private String replace = "";
		public RepRenderer(String nanval, String replace) {
			this.nanval = nanval;
			this.replace = replace;
		}
		/**
		 * We override the set value, to replace a String sequence
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value != null) {
				if (value.toString().equals(this.nanval)) {
					value = this.replace;
				}
			}
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}


}
