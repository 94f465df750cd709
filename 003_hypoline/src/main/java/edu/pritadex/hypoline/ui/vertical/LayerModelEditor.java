/*
 * Swing panel that shows and edits the controller's current layer model: name, description, file,
 * vP/vS ratio, surface elevation and a table of its layers. Text fields commit when they lose
 * focus. They write the parsed value into the model and call onModification only when it differs.
 * The table's + and - button columns insert and remove layers in the same way. updateComponents
 * copies model values back into the widgets, and updateLayerModel must call it again after the
 * current model changes or is edited.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class LayerModelEditor extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final Border ELEMENT_BORDER = BorderFactory.createTitledBorder("Layer Model Editor:");

	private static final String NO_ZERO_ELEVATION = "Use highest station elevation";

	private static final int CHECKMARK_WIDTH = 30;

	private static final int BUTTON_WIDTH = 25;

	private JTable lTable = null;

	// Model parameters
	private JTextField nameField = new JTextField();
	private JTextField descriptionField = new JTextField();
	private JTextField vp2vsField = new JTextField();
	private JTextField zeroElevationField = new JTextField();
	private JTextField filenameField = new JTextField();
	private JTextField modifiedField = new JTextField();

	private JButton zeroElevationReset = new JButton(NO_ZERO_ELEVATION);

	/**
	 * initComponents must run before updateComponents, which repaints lTable and adds button
	 * columns to it; a current layer model must already be set.
	 */
	public LayerModelEditor() {
		this.initComponents();
		this.addComponentsListeners();
		this.updateComponents();
	}

	// Current row of the grid bag layout
	private int gridY = 0;

	/**
	 * Each handler compares the entry with the model and returns early when they are equal, so
	 * just tabbing through the fields never marks the model modified.
	 */
	private void addComponentsListeners() {
		final LayerModelController lmc = HypoLineManager.INSTANCE.getLayerModelController();
		this.nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String newV = ((JTextField) e.getSource()).getText();
				if (newV.equals(lmc.getCurrentLayerModel().getName())) {
					return;
				}
				lmc.getCurrentLayerModel().setName(newV);
				lmc.onModification();
			}
		});
		this.descriptionField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String newV = ((JTextField) e.getSource()).getText();
				if (newV.equals(lmc.getCurrentLayerModel().getDescription())) {
					return;
				}
				lmc.getCurrentLayerModel().setDescription(newV);
				lmc.onModification();
			}
		});
		// Unparsable input only raises an error dialog: the model keeps its old ratio and the
		// field keeps the bad text until the next updateComponents.
		this.vp2vsField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String strInput = ((JTextField) e.getSource()).getText();
				try {
					double newV = Double.parseDouble(strInput);
					if(LayerModelController.doubleEqual(newV, lmc.getCurrentLayerModel().getVp2vs())) {
						return;
					}
					lmc.getCurrentLayerModel().setVp2vs(newV);
					lmc.onModification();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(LayerModelEditor.this, "'"+strInput+"' is not a valid number!", "Input error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Typing the NO_ZERO_ELEVATION caption, ignoring case and outer spaces, clears the value
		// to NaN. updateComponents shows a missing elevation with this caption, so leaving the
		// field untouched changes nothing.
		this.zeroElevationField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String strInput = ((JTextField) e.getSource()).getText();
				if (strInput.strip().equalsIgnoreCase(NO_ZERO_ELEVATION)) {
					if (!lmc.getCurrentLayerModel().hasZeroElevation()) {
						return;
					}
					lmc.getCurrentLayerModel().setZeroElevation(Double.NaN);
					lmc.onModification();
					return;
				}
				try {
					double newV = Double.parseDouble(strInput);
					// doubleEqual treats NaN against a number as different, so entering a number
					// when none was set always stores it.
					if(LayerModelController.doubleEqual(newV, lmc.getCurrentLayerModel().getZeroElevation())) {
						return;
					}
					lmc.getCurrentLayerModel().setZeroElevation(newV);
					lmc.onModification();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(LayerModelEditor.this, "'"+strInput+"' is not a valid number!", "Input error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		// Clears the elevation the same way as typing the caption does; the button is disabled
		// when there is nothing to clear.
		this.zeroElevationReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!lmc.getCurrentLayerModel().hasZeroElevation()) {
					return;
				}
				lmc.getCurrentLayerModel().setZeroElevation(Double.NaN);
				lmc.onModification();
			}
		});
	}

	private void updateComponents() {
		LayerModel lm = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel();
		this.lTable.repaint();
		this.nameField.setText(lm.getName());
		this.descriptionField.setText(lm.getDescription());
		this.vp2vsField.setText("" + lm.getVp2vs());
		// A NaN elevation is shown as the caption instead of "NaN", and the focus handler above
		// recognises that caption.
		this.zeroElevationField.setText(Double.isNaN(lm.getZeroElevation()) ? NO_ZERO_ELEVATION : ("" + lm.getZeroElevation()));
		this.modifiedField.setText(lm.isModified() ? "Yes" : "No");
		if (lm.getFile() == null) {
			this.filenameField.setText("<undefined>");
		} else {
			this.filenameField.setText(lm.getFile().getPath());
		}
		this.zeroElevationReset.setEnabled(lm.hasZeroElevation());
		// Columns 4 and 5 hold LayerTableModel's "+" and "-" cells, and ButtonColumn wires them to
		// insert and delete. This runs on every update, not just once.
		new ButtonColumn(this.lTable, this.insert, 4);
		new ButtonColumn(this.lTable, this.delete, 5);
	}

	/**
	 * Builds five rows of label, field and unit, then puts the reset button under the elevation
	 * field and the layer table below, filling the rest; gridY counts the rows added so far so
	 * that these two go below them.
	 */
	private void initComponents() {
		this.filenameField.setEditable(false);
		this.modifiedField.setEditable(false);
		final LayerModelController lmc = HypoLineManager.INSTANCE.getLayerModelController();
		this.setBorder(ELEMENT_BORDER);
		this.setLayout(new GridBagLayout());
		this.addTextEntryRow("Name:", this.nameField, "");
		this.addTextEntryRow("Description:", this.descriptionField, "");
		this.addTextEntryRow("File:", this.filenameField, "");
		this.addTextEntryRow("vP/vS Ratio:", this.vp2vsField, "");
		this.addTextEntryRow("Surface Elevation:", this.zeroElevationField, "km");

		// Button to reset the surface elevation
		GridBagConstraints ly = new GridBagConstraints();
		ly.gridx = 1;
		ly.gridy = this.gridY;
		ly.gridwidth = 1;
		ly.gridheight = 1;
		ly.weighty = 0D;
		ly.weightx = 1D;
		ly.fill = GridBagConstraints.HORIZONTAL;
		this.gridY++;
		this.add(this.zeroElevationReset, ly);

		// Modify layer list
		this.lTable = new JTable(lmc.getLayersTM());
		this.lTable.setCellSelectionEnabled(true);
		this.lTable.setRowSelectionAllowed(false);
		this.lTable.setColumnSelectionAllowed(false);
		this.lTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.lTable.setFillsViewportHeight(true);
		// The checkbox columns 2 and 3 and the button columns 4 and 5 get fixed widths; the first
		// two columns share the remaining space.
		this.lTable.getColumnModel().getColumn(2).setMinWidth(CHECKMARK_WIDTH);
		this.lTable.getColumnModel().getColumn(2).setMaxWidth(CHECKMARK_WIDTH);
		this.lTable.getColumnModel().getColumn(3).setMinWidth(CHECKMARK_WIDTH);
		this.lTable.getColumnModel().getColumn(3).setMaxWidth(CHECKMARK_WIDTH);
		this.lTable.getColumnModel().getColumn(4).setMinWidth(BUTTON_WIDTH);
		this.lTable.getColumnModel().getColumn(4).setMaxWidth(BUTTON_WIDTH);
		this.lTable.getColumnModel().getColumn(5).setMinWidth(BUTTON_WIDTH);
		this.lTable.getColumnModel().getColumn(5).setMaxWidth(BUTTON_WIDTH);
		// Asks the scroll pane for room for all rows present at construction.
		this.lTable.setPreferredScrollableViewportSize(this.lTable.getPreferredSize());
		ly.gridx = 0;
		ly.gridy = this.gridY;
		ly.gridwidth = GridBagConstraints.REMAINDER;
		ly.gridheight = GridBagConstraints.REMAINDER;
		ly.weighty = 1D;
		ly.weightx = 1D;
		ly.fill = GridBagConstraints.BOTH;
		ly.insets = new Insets(5, 2, 2, 2);
		this.gridY++;
		this.add(new JScrollPane(this.lTable), ly);
	}

	/**
	 * The action command is parsed as the layer row number. onModification runs only when
	 * uiRemoveLayer returns true.
	 */
	Action delete = new AbstractAction("-") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			LayerModelController lmc = HypoLineManager.INSTANCE.getLayerModelController();
			int row = Integer.valueOf(e.getActionCommand());
			if (lmc.getCurrentLayerModel().uiRemoveLayer(row)) {
				lmc.onModification();
			}
		}
	};

	/**
	 * Mirrors delete: passes the row to uiInsertLayer and reports only on a true result.
	 */
	Action insert = new AbstractAction("+") {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			LayerModelController lmc = HypoLineManager.INSTANCE.getLayerModelController();
			int row = Integer.valueOf(e.getActionCommand());
			if (lmc.getCurrentLayerModel().uiInsertLayer(row)) {
				lmc.onModification();
			}
		}
	};

	/**
	 * Adds caption, field and unit label in columns 0 to 2; only the field column takes extra
	 * width, and the unit label ends the row.
	 */
	private void addTextEntryRow(String caption, JComponent jc, String units) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(new JLabel(caption), c);
		c.gridx = 1;
		c.weightx = 1;
		this.add(jc, c);
		c.gridx = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		this.add(new JLabel(units), c);
		this.gridY++;
	}

	public void updateLayerModel() {
		this.updateComponents();
	}
}
