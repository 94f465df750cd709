/*
 * Swing table model over the layers of the controller's current layer model, reading them afresh
 * on every call. Edits to thickness, vp and the Pg/Pn flags go straight into the model and are
 * reported through onModification only when something changed; the last two columns hold the
 * insert and delete buttons.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.hypoline.HypoLineManager;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

public class LayerTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = { "thickness [km]", "vp [km/s]", "Pg", "Pn", "", "" };

	/**
	 * Double and Boolean select JTable's numeric and checkbox renderers and editors.
	 */
	private final Class[] columnClass = { Double.class, Double.class, Boolean.class, Boolean.class,
			JButton.class, JButton.class };

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return this.columnClass[columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	@Override
	public int getRowCount() {
		return HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel().getLayers().size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Layer l = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel().getLayers()
				.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return l.getD();
		case 1:
			return l.getVp();
		case 2:
			return l.getWavetype() == Layer.WaveType.Pg;
		case 3:
			return l.getWavetype() == Layer.WaveType.Pn;
		case 4:
			return "+";
		case 5:
			return "-";
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LayerModel lm = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel();
		Layer l = lm.getLayers().get(rowIndex);
		double dNew = 0D;
		int rI = 0;

		switch (columnIndex) {
		// A new value within 1e-12 of the stored one returns without marking the model modified.
		case 0: // thickness
			dNew = (Double) aValue;
			if(LayerModelController.doubleEqual(dNew, l.getD())) {
				return;
			}
			l.setD(dNew);
			break;
		case 1: // vp
			dNew = (Double) aValue;
			if(LayerModelController.doubleEqual(dNew, l.getVp())) {
				return;
			}
			l.setVp(dNew);
			break;
		// The checkbox value is not read: any edit here asks the model to switch the wave type to
		// this row, and a false result ends the edit without onModification.
		case 2: // Pg
			if(!lm.switchWavetypeToLayer(Layer.WaveType.Pg, rowIndex)) {
				return;
			}
			break;
		case 3: // Pn
			if(!lm.switchWavetypeToLayer(Layer.WaveType.Pn, rowIndex)) {
				return;
			}
			break;
		// Edits to the button columns 4 and 5 never reach the model.
		default:
			return;
		}
		HypoLineManager.INSTANCE.getLayerModelController().onModification();
	}
}
