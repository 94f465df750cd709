/*
 * Stores a RowSonogramModel and fires a "sonogramModel" property change when it is replaced; it
 * adds no listener to the model, so changes inside the model go unnoticed here.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.sonoview.swing.AbstractCommonComponent;

abstract class AbstractRowComponent extends AbstractCommonComponent {

	public static final String PROPERTY_SONOGRAM_MODEL = "sonogramModel";

	private RowSonogramModel _model;

	public AbstractRowComponent() {
		super();
	}

	public RowSonogramModel getModel() {
		return _model;
	}
	
	public void setModel(RowSonogramModel newModel) {
		RowSonogramModel oldModel = _model;
		_model = newModel;
		firePropertyChange(PROPERTY_SONOGRAM_MODEL, oldModel, _model);
	}

}
