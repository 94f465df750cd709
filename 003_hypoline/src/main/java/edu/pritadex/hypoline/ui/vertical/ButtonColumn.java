package edu.pritadex.hypoline.ui.vertical;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows one column of a table as buttons labelled with the cell value. A click ends the edit and
 * fires the action with the table as source and the model row index as action command.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;

	private final JTable table;
	private final Action action;
	private final JButton renderButton = new JButton();
	private final JButton editButton = new JButton();
	private Object value;

	public ButtonColumn(JTable table, Action action, int column) {
		this.table = table;
		this.action = action;
		editButton.addActionListener(this);
		renderButton.setMargin(new Insets(0, 0, 0, 0));
		editButton.setMargin(new Insets(0, 0, 0, 0));
		TableColumn tc = table.getColumnModel().getColumn(column);
		tc.setCellRenderer(this);
		tc.setCellEditor(this);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		renderButton.setText(value == null ? "" : value.toString());
		return renderButton;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		editButton.setText(value == null ? "" : value.toString());
		return editButton;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The edit ends before the action changes the rows.
		int row = table.convertRowIndexToModel(table.getEditingRow());
		fireEditingStopped();
		action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "" + row));
	}
}
