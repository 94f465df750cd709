/*
 * Builds the panel embedded in the save dialog: a combo box of entries near the current window,
 * shown by date and comment, plus name and comment text fields. ProtFileManager constructs it with
 * the new entry and the matching ids and entries. It shows getView inside an option dialog, then
 * reads getSelectedEntry and getComment. getView must run before getName or getComment, because
 * the text fields are created there.
 */
package edu.pritadex.hypoline.protocol;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import info.clearthought.layout.TableLayout;

public class UpdateOrNew {

	static final int border = 10;
	/**
	 * The unsaved new entry; only its date is read, for the default name.
	 */
	private ProtEntry entry;

	/**
	 * Ids in dialog order; the map resolves a selected id to its entry and its label.
	 */
	private List<Integer> matchingEntryIds;

	private Map<Integer, ProtEntry> matchingEntries;

	/**
	 * Stays null when there are no matches; getSelectedEntry returns null in that case.
	 */
	private JComboBox existingEvents = null;
	private JLabel warning;
	private JLabel warningMessage;
	private JTextField nameField;
	private JTextField commentField;

	public UpdateOrNew(ProtEntry entry, List<Integer> matchingEntryIds, Map<Integer, ProtEntry> matchingEntries) {
		this.matchingEntries = matchingEntries;
		this.matchingEntryIds = matchingEntryIds;
		this.entry = entry;
	}

	public JPanel getView() {

		double border = 10;
		double widthMinimum = -3;
		double widthFill = -1;
		// TableLayout sizes: even indices are 10-pixel borders, -3 is minimum size and -1 fills
		// the remaining width. Column 1 holds labels and column 3 holds inputs; rows 1, 5, 7 and 9
		// are used.
		double[][] size = {
		                    {border, widthMinimum, border, widthFill, border}, // Columns
		                    {border, -3, border, -3, border, -3, border, -3, border, -3, border}// Rows
		};

		JPanel view = new JPanel(new TableLayout(size));

		// existing events
		int row = 1;
		view.add(new JLabel("Existing:"),
		    "1," + row);

		if (matchingEntryIds.size() > 0) {
			// The items are Integer ids; ProtListRenderer turns each into a date-and-comment
			// label.
			existingEvents = new JComboBox(matchingEntryIds.toArray());
			existingEvents.setRenderer(new ProtListRenderer());

			existingEvents.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					updateFields();
				}
			});

			view.add(existingEvents,
			    "3," + row);
		}
		else {
			view.add(new JLabel("none in current time window"), "3," + row);
		}

		row += 4; // skip one empty row
		warning = new JLabel("");
		view.add(warning,
		    "1," + row);
		warningMessage = new JLabel("");
		view.add(warningMessage,
		    "3," + row);

		row += 2;
		view.add(new JLabel("EventName:"),
		    "1," + row);
		nameField = new JTextField();
		view.add(nameField,
		    "3," + row);
		row += 2;
		view.add(new JLabel("Comments:"),
		    "1," + row);
		commentField = new JTextField();
		view.add(commentField,
		    "3," + row);

		// Fills the fields once for the initial selection; later selections refill them through
		// the listener.
		updateFields();
		return view;
	}

	/**
	 * Update the fields depending on the selection
	 */
	private void updateFields() {
		String name = "";
		String comment = "";

		if (getSelectedEntry() != null) {
			// The comment comes from the selected existing entry and is empty when there is none.
			comment = getSelectedEntry().getComment();
		}
		if (name.equals("")) {
			// name is always empty here, so the name is always "EV" plus the new entry's date as
			// yyyyMMddHHmm in the default time zone.
			name = "EV" + new SimpleDateFormat("yyyyMMddHHmm").format(entry.getDate());
		}

		nameField.setText(name);
		commentField.setText(comment);

	}

	public ProtEntry getSelectedEntry() {
		if (existingEvents == null) {
			return null;
		}
		// The selected item is an Integer id and is looked up in the map of matching entries.
		ProtEntry entry = matchingEntries.get(existingEvents.getSelectedItem());
		return entry;
	}

	public String getName() {
		return nameField.getText();
	}

	public String getComment() {
		return commentField.getText();
	}

	class ProtListRenderer implements ListCellRenderer {

		protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected,
				boolean cellHasFocus) {

			// show the entry's date and comment instead of its id
			ProtEntry entry = matchingEntries.get(value);
			// Uses the same label format as the load dialogs.
			String date = ProtFileManager.ProtToString(entry);
			JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(
			    list, date, index, isSelected, cellHasFocus);

			return renderer;
		}
	}

}
