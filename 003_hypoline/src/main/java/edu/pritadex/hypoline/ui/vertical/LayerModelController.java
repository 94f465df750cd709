/*
 * Tracks which layer model from the shared knowledge base is current and serves two Swing table
 * models over that data: one lists all layer models, the other (LayerTableModel) lists the current
 * model's layers. Choosing a model by object, list position or name stores it, writes its name to
 * the HypoLine config and asks HypoLineManager to refresh. Editors call onModification after
 * changing the current model. The elevation helpers combine the model's zero elevation with the
 * highest station elevation from the site collection.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.knowledgebase.LayerKnowledge;
import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.table.AbstractTableModel;

public class LayerModelController {

	private final LayerTableModel layersTM = new LayerTableModel();

	private final LayerModelsTM layerModelsTM = new LayerModelsTM();

	private LayerModel currentLayerModel = null;

	public LayerModelsTM getLayerModelsTM() {
		return this.layerModelsTM;
	}

	public LayerTableModel getLayersTM() {
		return this.layersTM;
	}

	public LayerModel getCurrentLayerModel() {
		return this.currentLayerModel;
	}

	/**
	 * The argument must be non-null because its name is read at once; the config is updated before
	 * the manager is told to refresh.
	 */
	public void setCurrentLayerModel(LayerModel currentLayerModel) {
		this.currentLayerModel = currentLayerModel;
		HypoLineManager.INSTANCE.getConfig().setLayerModelName(currentLayerModel.getName());
		HypoLineManager.INSTANCE.onUpdateLayerModel();
	}

	/**
	 * Maps a hotkey digit to a list position: digits 1 to 9 pick models 0 to 8 and digit 0 picks
	 * model 9, so index 3 gives model 2. A negative index or a position past the end of the list
	 * leaves the current model unchanged.
	 */
	public void setCurrentLayerModel(int index) {
		if (index < 0) {
			return;
		}
		LayerKnowledge lk = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge();
		int lmI = index == 0 ? 9 : index - 1;
		if (lmI >= lk.getLayerModels().size()) {
			return;
		}
		this.setCurrentLayerModel(lk.getLayerModels().get(lmI));
	}

	/**
	 * Reverses the mapping above, matching by identity: position 2 yields "3" and position 9
	 * yields "0". Models after the tenth, and a current model not in the list, yield an empty
	 * string.
	 */
	public String getCurrentLayerModelHotkey() {
		ArrayList<LayerModel> lms = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels();
		for (int i = 0; i < lms.size(); i++) {
			if (i > 9) {
				return "";
			}
			if (lms.get(i) == this.currentLayerModel) {
				return "" + (i == 9 ? 0 : i + 1);
			}
		}
		return "";
	}

	/**
	 * Names match case-insensitively and the first hit wins. With no match it falls back to the
	 * first model and warns only when the name was non-empty. An empty model list makes get(0)
	 * throw IndexOutOfBoundsException.
	 */
	public void setCurrentLayerModel(String name) {
		LayerKnowledge lk = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge();
		for (LayerModel lm : lk.getLayerModels()) {
			if (name.equalsIgnoreCase(lm.getName())) {
				this.setCurrentLayerModel(lm);
				return;
			}
		}
		LayerModel defaultLM = lk.getLayerModels().get(0);
		if (!name.isEmpty()) {
			LogUtil.warn(this.getClass(), "Layer model \"" + name + "\" unknown. Using model \""
					+ defaultLM.getName() + "\".", true);
		}
		this.setCurrentLayerModel(defaultLM);
	}

	public class LayerModelsTM extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private static final String[] COLUMN_NAMES = { "Key", "Mod.", "Name", "Comment" };

		@Override
		public String getColumnName(int columnIndex) {
			return COLUMN_NAMES[columnIndex];
		}

		@Override
		public int getRowCount() {
			LayerKnowledge lk = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge();
			return SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels().size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public void updateNewRows() {
			this.fireTableDataChanged();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			LayerModel lm = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels()
					.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// The key column labels only the first ten rows; the tenth uses key 0.
				return rowIndex < 9 ? "" + (rowIndex + 1) : rowIndex == 9 ? "0" : "";
			case 1:
				return lm.isModified() ? "\u2732" : "";
			case 2:
				return lm.getName();
			case 3:
				return lm.getDescription();
			}
			return null;
		}

	}

	/**
	 * Validation problems are only logged; the model is still flagged modified and the refresh
	 * still runs.
	 */
	public void onModification() {
		this.currentLayerModel.checkValid();
		if (!this.currentLayerModel.isValid()) {
			LogUtil.error(this.getClass(), "Invalid LayerModel:\n" + String.join("\n", this.currentLayerModel.getProblems()), true);
		}
		this.currentLayerModel.setModified(true);
		HypoLineManager.INSTANCE.onUpdateLayerModel();
	}
	
	/**
	 * Two NaN values count as equal, so an unset value compared with itself is unchanged.
	 * Otherwise the values must lie within an absolute 1e-12. NaN against a number is always
	 * unequal, because the difference is NaN.
	 */
	public static boolean doubleEqual(double d1, double d2) {
		if(Double.isNaN(d1) && Double.isNaN(d2)) {
			return true;
		}
		return Math.abs(d1-d2)<1e-12;
	}

	/**
	 * Stretches the first layer upward to reach the highest station when that station lies above
	 * the zero elevation: thickness 2, zero elevation 0.5 and station 1.2 give 2.7. The thickness
	 * is returned unchanged when it is not positive, when the zero elevation is NaN, or when the
	 * station lies below it. Needs at least one layer.
	 */
	public double getCorrectedFirstLayerThickness() {
		Layer l0 = this.currentLayerModel.getLayers().get(0);
		if(l0.getD()<=0) { // non-positive thickness of the first layer is returned uncorrected
			return l0.getD();
		}
		double zero = this.currentLayerModel.getZeroElevation();
		if (Double.isNaN(zero)) {
			return l0.getD(); 
		}
		double highestStation = HypoLineManager.INSTANCE.getSiteCollectionModel().getHighestZClassElevationKm();
		if(highestStation<zero) {
			return l0.getD(); 
		}
		return l0.getD()+(highestStation-zero);
	}

	/**
	 * Returns the larger of the zero elevation and the highest station, using the station when the
	 * zero elevation is NaN; zero elevation 0.5 and station 1.2 give 1.2.
	 */
	public double getCorrectedZeroElevation() {
		double highestStation = HypoLineManager.INSTANCE.getSiteCollectionModel().getHighestZClassElevationKm();
		double zero = this.currentLayerModel.getZeroElevation();
		if(Double.isNaN(zero)||zero<highestStation){
			return highestStation;
		}
		return zero;
	}
	
	/**
	 * A set zero elevation is returned even when stations lie above it; only a model without one
	 * falls back to the highest station.
	 */
	public double getRawZeroElevation() {
		if(this.currentLayerModel.hasZeroElevation()) {
			return this.currentLayerModel.getZeroElevation();
		}
		return HypoLineManager.INSTANCE.getSiteCollectionModel().getHighestZClassElevationKm();
	}

	public final Action deleteLayerModel = new AbstractAction("Remove selected layer model") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			LogUtil.error(this.getClass(), "Unimplemented Action: " + this.toString(), true);
		}
	};

	public final Action reloadLayerModels = new AbstractAction("Remove selected layer model") {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			LogUtil.error(this.getClass(), "Unimplemented Action: " + this.toString(), true);
		}
	};
}
