/*
 * Default long range model. Each setter derives a consistent set of value, extent, minimum,
 * maximum and increment and passes it to setRangeProperties. That method is the one place that
 * normalizes the state, stores it and fires a change event, and it fires only if something
 * differs.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;

public class DefaultBoundedLongRangeModel extends AbstractChangeReportingModel implements BoundedLongRangeModel {
	private long value = 0;
	private long extent = 0;
	private long min = 0;
	private long max = 100;
	private long inc = 1;
	private boolean isAdjusting = false;

	public DefaultBoundedLongRangeModel() {
	}

	/**
	 *
	 * @param value
	 *            displayed value
	 * @param extent
	 *            represents range of displayed value (interval [value,value+extent])
	 * @param minimum
	 * @param maximum
	 * @param increment
	 *            the increment used when values are manipulated, e.g. translating by (increment) pixels
	 */
	public DefaultBoundedLongRangeModel(long value, long extent, long minimum, long maximum, long increment) {
		// An overlong extent pushes the value down first; for example, value 90, extent 20 and
		// maximum 100 give value 80. The check below may still reject the result if it falls under
		// the minimum.
		if (value + extent > maximum) {
			value = maximum - extent;
			LogUtil.warn(getClass(), "value + extent of time model was greater then maximal value, reseting value to max - extent");
		}

		if (maximum < minimum || value < minimum || value + extent < value || increment <= 0) {
			throw new IllegalArgumentException("invalid range properties");
		} else {
			this.value = value;
			this.extent = extent;
			this.min = minimum;
			this.max = maximum;
			this.inc = increment;
		}
	}

	/**
	 * Copies the other model's properties as they are, without normalizing them.
	 */
	public DefaultBoundedLongRangeModel(BoundedLongRangeModel model) {
		this.value = model.getValue();
		this.extent = model.getExtent();
		this.min = model.getMinimum();
		this.max = model.getMaximum();
		this.inc = model.getIncrement();
		this.isAdjusting = model.getValueIsAdjusting();
	}

	@Override
	public long getValue() {
		return value;
	}

	@Override
	public long getExtent() {
		return extent;
	}

	@Override
	public long getMinimum() {
		return min;
	}

	@Override
	public long getMaximum() {
		return max;
	}

	@Override
	public void setValue(long value) {
		// The upper bound Long.MAX_VALUE - extent keeps newValue + extent from overflowing before
		// it is compared with max.
		long newValue = Math.max(Math.min(value, Long.MAX_VALUE - extent), min);
		if (newValue + extent > max) {
			newValue = max - extent;
		}
		setRangeProperties(newValue, extent, min, max, inc, isAdjusting);
	}

	@Override
	public void setExtent(long extent) {
		long newExtent = Math.max(0, extent);
		if (value + newExtent > max) {
			newExtent = max - value;
		}
		setRangeProperties(value, newExtent, min, max, inc, isAdjusting);
	}

	@Override
	public void setMinimum(long minimum) {
		// A minimum above the maximum lifts the maximum with it, and the value and extent are
		// pulled into the new bounds.
		long newMax = Math.max(minimum, max);
		long newValue = Math.max(minimum, value);
		long newExtent = Math.min(newMax - newValue, extent);
		setRangeProperties(newValue, newExtent, minimum, newMax, inc, isAdjusting);
	}

	@Override
	public void setMaximum(long maximum) {
		// Mirror of setMinimum: the extent is shrunk first so that the value can then be moved
		// down to fit under the new maximum.
		long newMin = Math.min(maximum, min);
		long newExtent = Math.min(maximum - newMin, extent);
		long newValue = Math.min(maximum - newExtent, value);
		setRangeProperties(newValue, newExtent, newMin, maximum, inc, isAdjusting);
	}

	@Override
	public void setValueIsAdjusting(boolean b) {
		setRangeProperties(value, extent, min, max, inc, b);
	}

	@Override
	public boolean getValueIsAdjusting() {
		return isAdjusting;
	}

	@Override
	public long getIncrement() {
		return inc;
	}

	@Override
	public void setIncrement(long newIncrement) {
		setRangeProperties(value, extent, min, max, newIncrement, isAdjusting);
	}

	@Override
	public void setRangeProperties(long newValue, long newExtent, long newMin, long newMax, long newIncrement, boolean adjusting) {
		// The value wins over the bounds, so a value outside [min, max] widens them. For example,
		// value 120 with extent 30 on 0..100 raises max to 120 and cuts the extent to 0.
		if (newMin > newMax) {
			newMin = newMax;
		}

		if (newValue > newMax) {
			newMax = newValue;
		}

		if (newValue < newMin) {
			newMin = newValue;
		}

		if (newMax - newExtent - newValue < 0) {
			newExtent = newMax - newValue;
		}

		if (newExtent < 0) {
			newExtent = 0;
		}

		// An increment below 1 is raised to 1 and leaves the value and extent unrounded. Larger
		// increments round both via MathUtil.round, after the bound checks above.
		if (newIncrement < 1) {
			newIncrement = 1;
		} else {
			newValue = MathUtil.round(newValue, newIncrement);
			newExtent = MathUtil.round(newExtent, newIncrement);
		}
		boolean changeOccurred = newValue != value || newExtent != extent || newMin != min || newMax != max || newIncrement != inc
				|| adjusting != isAdjusting;

		// Listeners are notified only after all fields are stored, so they read the complete new
		// state.
		if (changeOccurred) {
			value = newValue;
			extent = newExtent;
			min = newMin;
			max = newMax;
			isAdjusting = adjusting;
			inc = newIncrement;

			fireStateChanged();
		}
	}

	@Override
	public void setRangeProperties(BoundedLongRangeModel newModel) {
		setRangeProperties(newModel.getValue(), newModel.getExtent(), newModel.getMinimum(), newModel.getMaximum(), newModel.getIncrement(),
				newModel.getValueIsAdjusting());

	}

	@Override
	public String toString() {
		String str = "value=" + getValue() + ", extent=" + getExtent() + ", minimum=" + getMinimum() + ", maximum=" + getMaximum() + ", increment="
				+ getIncrement() + ", adjusting=" + getValueIsAdjusting();

		return getClass().getName() + "[" + str + "]";
	}
}
