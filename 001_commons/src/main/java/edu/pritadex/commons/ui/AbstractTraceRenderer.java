/*
 * Holds the samples a trace renderer plots and the index range of them to plot, and invalidates
 * the drawable whenever either one changes.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.model.AbstractTrace;

@Deprecated
public abstract class AbstractTraceRenderer extends AbstractDrawable {
	private static final String NO_DATA = "No data.";
	private AbstractTrace _model;
	protected int _startSample;
	protected int _endSample;
	protected float[] _seismogram;

	@Deprecated
	public void setModel(AbstractTrace model) {
		_model = model;
		_seismogram = _model.getSamples();
		setSourcePlotRange(0, Integer.MAX_VALUE);
		invalidate();
	}

	public void setValues(float[] samples) {
		_seismogram = samples;
		setSourcePlotRange(0, Integer.MAX_VALUE);
		invalidate();
	}

	/**
	 * Each end is clamped on its own into [0, length - 1]. For example, (-5, Integer.MAX_VALUE) on
	 * 500 samples gives 0..499. Start is not ordered against end. The samples must be set first,
	 * and an empty array yields -1 for both ends.
	 */
	public void setSourcePlotRange(int startSample, int endSample) {
		if (startSample < 0) {
			_startSample = 0;
		} else if (startSample >= _seismogram.length) {
			_startSample = _seismogram.length - 1;
		} else {
			_startSample = startSample;
		}
		if (endSample < 0) {
			_endSample = 0;
		} else if (endSample >= _seismogram.length) {

			_endSample = _seismogram.length - 1;
		} else {
			_endSample = endSample;
		}
		invalidate();
	}

	public AbstractTrace get_model() {
		return _model;
	}

	/**
	 * Replaces only the model reference; unlike setModel it neither reloads the samples nor resets
	 * the range.
	 */
	public void set_model(AbstractTrace _model) {
		this._model = _model;
	}

}
