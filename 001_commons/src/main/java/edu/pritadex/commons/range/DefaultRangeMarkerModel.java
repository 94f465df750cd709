/*
 * Stores markers twice: in a map by ID for lookup, and in a TreeSet ordered by position then ID
 * for sorted access. Both are kept in step on every add, change and removal. Public mutators fire
 * one event per kind of change, while the protected helpers change storage without events for
 * subclasses that rebuild.
 */
package edu.pritadex.commons.range;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class DefaultRangeMarkerModel<E> extends AbstractRangeMarkerModel<E> {
	protected HashMap<String, RangeMarker<E>>	_mapedMarkers	= new HashMap<String, RangeMarker<E>>();
	protected TreeSet<RangeMarker<E>>			_sortedMarkers	= new TreeSet<RangeMarker<E>>(
																new RangeMarker.RangeMarkerNaturalOrder<E>());

	public DefaultRangeMarkerModel() {
	}

	@Override
	public void clearMarker(final String id) {
		final RangeMarker<E> m = _mapedMarkers.remove(id);
		if (m != null) {
			_sortedMarkers.remove(m);
			fireMarkerRemoved(m);
		}
	}

	@Override
	public RangeMarker<E> getMarker(final String id) {
		return _mapedMarkers.get(id);
	}

	@Override
	public int getMarkerCount() {
		return _mapedMarkers.size();
	}

	@Override
	public String[] getSortedIds() {
		final String ids[] = new String[_sortedMarkers.size()];
		int n = 0;
		for (final RangeMarker<E> marker : _sortedMarkers) {
			ids[n++] = marker.getID();
		}
		return ids;
	}

	@Override
	public SortedSet<RangeMarker<E>> getSortedMarkers() {
		// Returns a copy, so callers such as the pattern filter can remove entries without
		// touching the model.
		return new TreeSet<RangeMarker<E>>(_sortedMarkers);
	}

	@Override
	public void moveMarker(final double offset, final String... id) {
		for (final String string : id) {
			final RangeMarker<E> ch = getMarker(string);
			if (ch != null) {
				// Goes through changeMarker so each marker is re-sorted. No per-marker events are
				// sent, only one all-changed event after the loop. Unknown IDs are skipped.
				changeMarker(ch, ch.getPosition() + offset, ch.getValue());
			}
		}
		fireAllChanged();
	}

	@Override
	public void setMarker(final String id, final double position, final E value) {
		if (this._mapedMarkers.containsKey(id)) {
			final RangeMarker<E> ch = this._mapedMarkers.get(id);
			final boolean changePosition = ch.getPosition() != position;
			// != compares references, so a new object equal to the old value still counts as
			// changed and fires a value event.
			final boolean changeValue = ch.getValue() != value;
			changeMarker(ch, position, value);
			if (changePosition) {
				fireMarkerPositionChanged(ch);
			}
			if (changeValue) {
				fireMarkerValueChanged(ch);
			}
		} else {
			final RangeMarker<E> ch = addNewMarker(id, position, value);
			fireMarkerAdded(ch);
		}
	}

	protected final void changeMarker(final RangeMarker<E> ch,
			final double position, final E value) {
		// The TreeSet orders by position, so the marker must be taken out before its position
		// changes and put back after. Changed in place, it would sit in the wrong slot and later
		// removals could miss it.
		this._sortedMarkers.remove(ch);
		ch.setPosition(position);
		ch.setValue(value);
		this._sortedMarkers.add(ch);
	}

	protected final RangeMarker<E> addNewMarker(final String id,
			final double position, final E value) {
		final RangeMarker<E> ch = new RangeMarker<E>(this, id, position, value);
		_mapedMarkers.put(id, ch);
		_sortedMarkers.add(ch);
		return ch;
	}

	/**
	 * Fires no event; callers must send their own.
	 */
	protected final void clearAllMarkers() {
		this._mapedMarkers.clear();
		this._sortedMarkers.clear();
	}
}
