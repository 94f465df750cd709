/*
 * A panel that shows the suite's stations in a two-column table, with an enabled checkbox beside
 * each station ID and an Apply button below. loadSNS copies the knowledgebase's station knowledge
 * into a working copy and fills the table from it. Apply writes the checkbox states into that
 * copy. If anything changed and at least one station stays active, Apply copies the working copy
 * back, stores the knowledgebase and calls activeChanged. The constructor calls loadSNS once, and
 * calling it again discards edits that were not applied.
 */
package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.knowledgebase.Knowledgebase;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.seisserv.SeisServApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import info.clearthought.layout.TableLayout;

public class StationSelectorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton applyButton;
	private JTable snsList;
	private SeisServApplication seisServ;
	private StationsKnowledge stationsKnowledge;

	private int checkboxWidth = 20;
	private int border = 3;

	public void loadSNS() {		
		// get knowledge base
		Knowledgebase knowledgebase = SuiteManager.INSTANCE.getKnowledgebase();

		if (knowledgebase != null) {
			// a working copy: Apply copies it into the knowledgebase only if an SNS stays active
			stationsKnowledge = new StationsKnowledge();
			stationsKnowledge.setValuesByValue(knowledgebase.getStationsKnowledge());
			SNS[] stations = stationsKnowledge.getAllSNS();

			// Column 0 holds the enabled flag as a Boolean and column 1 the station ID, matching
			// getColumnClass on the table.
			Object[][] values = new Object[stations.length][2];

			final Object[] columnNames = { "", "select active stations" };

			for (int i = 0; i < stations.length; i++) {
				values[i][1] = stations[i].getID();
				values[i][0] = stations[i].isEnabled();
			}

			DefaultTableModel newModel = new DefaultTableModel(values, columnNames);
			snsList.setModel(newModel);
		} else {
			// Without a knowledgebase, one placeholder row is shown and stationsKnowledge keeps
			// its earlier value, so Apply does nothing if no knowledgebase was ever found.
			Object[][] values = new Object[1][2];
			values[0][0] = false;
			values[0][1] = "no stations loaded";

			final Object[] columnNames = { "", "select active stations" };

			DefaultTableModel newModel = new DefaultTableModel(values, columnNames);
			snsList.setModel(newModel);
		}
		// The width is set again after every setModel, because a new model makes the table rebuild
		// its columns.
		snsList.getColumnModel().getColumn(0).setMaxWidth(checkboxWidth);
		snsList.getColumnModel().getColumn(0).setMinWidth(checkboxWidth);
	}

	public StationSelectorPanel(SeisServApplication seisServ) {
		this.seisServ = seisServ;

		snsList = new JTable() {
			@Override
			public Class<?> getColumnClass(int column) {
				// Reporting Boolean for column 0 makes JTable render and edit it as a checkbox.
				if (column == 0)
					return Boolean.class;
				else
					return String.class;
			}
		};
		// The ID column reports String, finds no editor of its own and falls back to Object, now
		// null, so IDs cannot be edited while the Boolean checkbox editor stays.
		snsList.setDefaultEditor(Object.class, null);

		loadSNS();

		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyButtonActionPerformed(e);
			}
		});

		// build layout
		double[][] si = {
				{ border,
					TableLayout.FILL,
					border },
				{ border,
					TableLayout.FILL,
					border,
					TableLayout.MINIMUM,
					border } };
		TableLayout layout = new TableLayout(si);
		// Columns are border, fill, border; rows are border, table filling the rest, border,
		// button at minimum height, border, so cell "1, 1" holds the table and "1, 3" the button.
		this.setLayout(layout);

		this.add(new JScrollPane(snsList), "1, 1");
		this.add(applyButton, "1, 3");
	}

	private void applyButtonActionPerformed(ActionEvent e) {
		if (stationsKnowledge == null) {
			return;
		}

		TableModel model = snsList.getModel();

		int max = model.getRowCount();
		boolean changed = false;

		for (int row = 0; row < max; row++) {
			String station = (String) model.getValueAt(row, 1);
			boolean selected = (Boolean) model.getValueAt(row, 0);

			SNS sns = stationsKnowledge.getSNSById(station);

			// Only rows whose checkbox differs from the copy count as a change, so Apply without
			// edits stores nothing.
			if (sns.isEnabled() != selected) {
				sns.setEnabled(selected);
				changed = true;
			}
		}

		if (changed) {
			// Unchecking every station is refused with a warning; the copy keeps those states, and
			// the knowledgebase is unchanged until a later Apply leaves one active.
			if (stationsKnowledge.getAllActiveSNS().length > 0) {
				SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge()
						.setValuesByValue(stationsKnowledge);
				SuiteManager.INSTANCE.getKnowledgebase().store();
				seisServ.activeChanged();
			} else {
				LogUtil.warn(getClass(), "<html><center>No active stations selected</center></html>", true);
			}
		}
	}
}
