package edu.pritadex.commons.ui;

import javax.swing.event.ChangeListener;

/**
 * Range model on long values: a value whose extent lies between a minimum and a maximum, with a
 * step increment, an adjusting flag and change listeners.
 */
public interface BoundedLongRangeModel {

	long getMinimum();

	void setMinimum(long minimum);

	long getMaximum();

	void setMaximum(long maximum);

	long getValue();

	void setValue(long value);

	void setValueIsAdjusting(boolean isAdjusting);

	boolean getValueIsAdjusting();

	long getExtent();

	void setExtent(long extent);

	long getIncrement();

	void setIncrement(long inc);

	/**
	 * Sets every property in one call instead of through several single-property setters.
	 */
	void setRangeProperties(long newValue, long newExtent, long newMin, long newMax, long inc, boolean adjusting);

	void setRangeProperties(BoundedLongRangeModel newModel);

	void addChangeListener(ChangeListener listener);

	void removeChangeListener(ChangeListener listener);
}
