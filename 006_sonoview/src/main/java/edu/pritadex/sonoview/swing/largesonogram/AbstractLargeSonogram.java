/*
 * Holds a DefaultLargeSonogramModel and keeps one shared change listener attached to whichever
 * model is current. Each state change of that model reaches subclasses through
 * onModelStateChanged, and replacing the model fires a "sonogramModel" property change.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.sonoview.swing.AbstractCommonComponent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract class AbstractLargeSonogram extends AbstractCommonComponent {

	public static final String PROPERTY_SONOGRAM_MODEL = "sonogramModel";

	private DefaultLargeSonogramModel _model;
	private final ChangeListener _modelChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(final ChangeEvent e) {
			onModelStateChanged();
		}
	};
	
	public AbstractLargeSonogram() {
		super();
	}
	
	public DefaultLargeSonogramModel getModel() {
		return _model;
	}
	
	/**
	 * The listener is removed from the old model before the new one gets it, so a replaced model
	 * no longer triggers onModelStateChanged; null is accepted and leaves no model listened to.
	 */
	public void setModel(DefaultLargeSonogramModel newModel) {
		DefaultLargeSonogramModel oldModel = _model;
		if (oldModel != null) { oldModel.removeChangeListener(_modelChangeListener); }
		_model = newModel;
		if (_model != null) { _model.addChangeListener(_modelChangeListener); }
		firePropertyChange(PROPERTY_SONOGRAM_MODEL, oldModel, _model);
	}
	
	protected abstract void onModelStateChanged();

}
