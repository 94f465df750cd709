/*
 * Shows a manager's protocol entries as a read-only, sortable Swing table and maps a selected row
 * back to its entry. fillTable builds one row per entry from the shared entries list, records each
 * row's entry id, installs one-decimal renderers for the numeric columns and sizes the columns to
 * their content. getChosenEntry turns the selected view row into a model row and looks the entry
 * up by that id. The table field must be assigned before fillTable runs, and fillTable must run
 * again after the list changes so that the id arrays match the rows.
 */
package edu.pritadex.hypoline.protocol;

import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class EntryTable
{
	
	ProtFileManager manager;
	JTable table;
	List<ProtEntry> entries;
	/**
	 * Maps entry id to entry and is rebuilt by each fillTable. When two entries share an id the
	 * later one wins, so both rows resolve to it.
	 */
	private Map<Integer, ProtEntry> entriesById = null;
	/**
	 * Indexed by model row, each slot holds that row's entry id. Sorting reorders only the view,
	 * so lookups must go through convertRowIndexToModel first.
	 */
	private int[] rowEntryIds = null;
	private final EventWindowModel eventWindowModel = SuiteManager.INSTANCE.getGlobalEventWindowModel();

	public EntryTable(ProtFileManager manager) 
	{
		this.manager = manager;
		entries = manager.getProtEntries();
	}

	final void fillTable()
	{
		this.entriesById = new HashMap<Integer, ProtEntry>();
		Object[] columns = {"date", "lat", "lon", "d", "Ml", "comment"}; // names
        Object[][] data = new Object[entries.size()][columns.length]; // grid-like data storage
        rowEntryIds = new int[entries.size()]; // row number to entry id relation
        int r = 0;
        for (ProtEntry e : entries) {
			ProtEntry.HypoX hx = e.getHypoX();
			int id = e.getEntry();
			entriesById.put(id, e);
			rowEntryIds[r] = id;
			data[r][0] = edu.pritadex.commons.util.DateTimeUtil.formatDateTimeISO(e.getDate());
			data[r][1] = hx.getLat();
			data[r][2] = hx.getLon();
			data[r][3] = hx.getDepth();
			data[r][4] = hx.getMagnitude();
			data[r][5] = e.getComment();
			r++;
		}
		table.setModel(new DefaultTableModel(data, columns));
		// Removes the editor registered for Object, the class DefaultTableModel reports for every
		// column, so no cell can be edited.
		table.setDefaultEditor(Object.class, null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// sets the renderer for all FLOAT columns
		table.getColumnModel().getColumn(1).setCellRenderer(new DecimalCellRenderer(1));
		table.getColumnModel().getColumn(2).setCellRenderer(new DecimalCellRenderer(1));
		table.getColumnModel().getColumn(3).setCellRenderer(new DecimalCellRenderer(1));
		table.getColumnModel().getColumn(4).setCellRenderer(new DecimalCellRenderer(1));
		
		fitColumnWidths(table);
	}
	
	/**
	 * @return ProtEntry|null selected entry or null if not selected
	 */
	public final ProtEntry getChosenEntry()
	{
		int row;
		try {
			// With no selection getSelectedRow gives -1, which the row sorter installed in
			// fillTable rejects with an IndexOutOfBoundsException; that is turned into a null
			// result.
			row = table.convertRowIndexToModel(table.getSelectedRow());
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		int id = rowEntryIds[row];
		return entriesById.get(id);
	}
	
	final static class DecimalCellRenderer extends DefaultTableCellRenderer
	{
		private DecimalFormat df = null;
		
		/**
		 *  set display format to number of decimals
		 */
		public DecimalCellRenderer(int decimals) {
			// Builds "#." plus one zero per decimal, so 1 gives "#.0", which formats 12.345 as
			// "12.3" and 0.5 as ".5".
			String format = "#.";
			for (int i = 0; i < decimals; i++) format += "0";
			df = new DecimalFormat(format);
		}
		
		@Override
		public final Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value != null) {
				// NaN values render as empty cells. Any other non-null value must be a Number for
				// the cast below.
				if (value.toString().equals("NaN")) {
					value = "";
				} else {
					value = df.format((Number) value);
				}
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Fit columns to their content
	 */
	static int fitColumnWidths(JTable table)
	{
		int sumWidth = 0;
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			int preferredWidth = tableColumn.getMinWidth();
			tableColumn.getMaxWidth();

			for (int row = 0; row < table.getRowCount(); row++) {
				TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
				Component c = table.prepareRenderer(cellRenderer, row, column);
				// Adds five pixels of padding to the rendered cell width plus the intercell
				// spacing; a 40 px cell with 1 px spacing yields 46.
				int width = c.getPreferredSize().width + table.getIntercellSpacing().width + 5;
				preferredWidth = Math.max(preferredWidth, width);
			}

			// No column goes below 20 px, even in an empty table. The returned sum is what callers
			// use to size a surrounding panel.
			preferredWidth = Math.max(preferredWidth, 20);
			
			sumWidth += preferredWidth;

			tableColumn.setPreferredWidth(preferredWidth);
		}
		return sumWidth;
	}
}
