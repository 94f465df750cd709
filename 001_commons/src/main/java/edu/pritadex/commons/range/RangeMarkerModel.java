/*
 * Contract for a set of named markers on a numeric scale: set, clear, move and look up markers by
 * ID, get sorted views, register listeners, batch changes through the adjusting flag, and create
 * child models spanning the range between two markers.
 */
package edu.pritadex.commons.range;

import java.util.SortedSet;
import java.util.regex.Pattern;

public interface RangeMarkerModel<E> {

	public abstract void setMarker(final String id, final double position,
			final E value);

	public abstract void clearMarker(final String id);

	public abstract RangeMarker<E> getMarker(final String id);

	public abstract String getMarkerId(final RangeMarker<E> forMarker);

	public abstract String[] getSortedIds();

	public abstract int getMarkerCount();

	public abstract SortedSet<RangeMarker<E>> getSortedMarkers();

	public abstract SortedSet<RangeMarker<E>> getSortedMarkers(
			final Pattern withThisPattern);

	public abstract void moveMarker(final double offset, final String... id);

	public abstract RangeMarkerModelChild<E> createChild(
			final String between, final String and);

	public abstract void addMarkerDataListener(final RangeDataListener l);

	public abstract void removeMarkerDataListener(final RangeDataListener l);

	public abstract boolean isAdjusting();

	public abstract void setAdjusting(final boolean adjusting);
}
