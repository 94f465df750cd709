/*
 * Receives one callback for each kind of change in a range marker model; the model picks the
 * callback from the event's kind.
 */
package edu.pritadex.commons.range;

import java.util.EventListener;

public interface RangeDataListener extends EventListener {
	public abstract void valueChanged(final RangeDataEvent rde);

	public abstract void positionChanged(final RangeDataEvent rde);

	public abstract void markerAdded(final RangeDataEvent rde);

	public abstract void markerRemoved(final RangeDataEvent rde);

	public abstract void allChanged(final RangeDataEvent rde);
}
