/*
 * Keeps a list of RangeDataListener objects and turns each kind of marker change into a
 * RangeDataEvent sent to them, unless the model is adjusting. Subclasses supply the marker storage
 * and call the protected fire methods after they change it. This base adds filtering of the sorted
 * markers by ID pattern, and creation of a child that first makes sure its two bounding markers
 * exist. setAdjusting lets callers batch changes: events are dropped while adjusting, and one
 * all-changed event goes out when adjusting is switched off.
 */
package edu.pritadex.commons.range;

import java.util.EventListener;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;

public abstract class AbstractRangeMarkerModel<E> implements RangeMarkerModel<E> {

	protected EventListenerList	_listenerList	= new EventListenerList();
	private boolean				_adjusting		= false;

	/**
	 * The event's type string is the enum constant's name; ch is null for ALL_CHANGED.
	 */
	private void fireMarkerDataEvent(final MarkerDataEventType type,
			final RangeMarker ch) {
		// Nothing is queued or replayed while adjusting; listeners learn of the batch only through
		// the all-changed event that setAdjusting(false) fires.
		if (isAdjusting()) {
			return;
		}

		final RangeDataEvent dataEvent = new RangeDataEvent(this, type.name(),
				ch);

		final Object listeners[] = _listenerList.getListenerList();
		// For each generic Listener or all children models
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == RangeDataListener.class) {
				switch (type) {
					case VALUE_CHANGED:
						((RangeDataListener) listeners[i + 1])
								.valueChanged(dataEvent);
						break;
					case POSITION_CHANGED:
						((RangeDataListener) listeners[i + 1])
								.positionChanged(dataEvent);
						break;
					case MARKER_ADDED:
						((RangeDataListener) listeners[i + 1])
								.markerAdded(dataEvent);
						break;
					case MARKER_REMOVED:
						((RangeDataListener) listeners[i + 1])
								.markerRemoved(dataEvent);
						break;
					case ALL_CHANGED:
						((RangeDataListener) listeners[i + 1])
								.allChanged(dataEvent);
						break;
					default:
						break;
				}
			}
		}
	}

	protected void fireAllChanged() {
		fireMarkerDataEvent(MarkerDataEventType.ALL_CHANGED, null);
	}

	protected void fireMarkerAdded(final RangeMarker ch) {
		fireMarkerDataEvent(MarkerDataEventType.MARKER_ADDED, ch);
	}

	protected void fireMarkerRemoved(final RangeMarker ch) {
		fireMarkerDataEvent(MarkerDataEventType.MARKER_REMOVED, ch);
	}

	protected void fireMarkerPositionChanged(final RangeMarker ch) {
		fireMarkerDataEvent(MarkerDataEventType.POSITION_CHANGED, ch);
	}

	protected void fireMarkerValueChanged(final RangeMarker ch) {
		fireMarkerDataEvent(MarkerDataEventType.VALUE_CHANGED, ch);
	}

	@Override
	public final String getMarkerId(final RangeMarker<E> forMarker) {
		// Fast on demand -> just get the finale answer
		return forMarker.getID();
	}

	@Override
	public final SortedSet<RangeMarker<E>> getSortedMarkers(
			final Pattern withThisPattern) {
		// Slow on demand -> create a new structure and fill as needed
		final SortedSet<RangeMarker<E>> chh = getSortedMarkers();
		for (final Iterator<RangeMarker<E>> iterator = chh.iterator(); iterator
				.hasNext();) {
			if (!withThisPattern.matcher(iterator.next().getID()).matches()) {
				iterator.remove();
			}
		}
		return chh;
	}

	@Override
	public RangeMarkerModelChild<E> createChild(final String between,
			final String and) {
		// New bounds are placed at 0 and 1, so a child over fresh markers spans a parent range of
		// width 1; markers that already exist keep their positions. The child needs both markers
		// present because its constructor reads their positions.
		if (getMarker(between) == null) {
			setMarker(between, 0, null);
		}
		if (getMarker(and) == null) {
			setMarker(and, 1, null);
		}
		return new DefaultRangeMarkerModelChild<E>(this, between, and);
	}

	@Override
	public void addMarkerDataListener(final RangeDataListener l) {
		_listenerList.add(RangeDataListener.class, l);
	}

	@Override
	public void removeMarkerDataListener(final RangeDataListener l) {
		_listenerList.remove(RangeDataListener.class, l);
	}

	public <T extends EventListener> T[] getListeners(final Class<T> t) {
		return _listenerList.getListeners(t);
	}

	@Override
	public final boolean isAdjusting() {
		return _adjusting;
	}

	@Override
	public final void setAdjusting(final boolean adjusting) {
		final boolean before = _adjusting;
		_adjusting = adjusting;

		// Trace: false to true passes this test, but the event is dropped because the flag is
		// already true. True to false and false to false both fire an all-changed event that
		// reaches listeners.
		if (!_adjusting || before != _adjusting) {
			fireAllChanged();
		}
	}

	private enum MarkerDataEventType {
		VALUE_CHANGED, POSITION_CHANGED, MARKER_ADDED, MARKER_REMOVED, ALL_CHANGED;
	}

}
