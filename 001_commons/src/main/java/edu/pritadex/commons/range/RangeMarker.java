/*
 * Named marker holding a position and a value and tied to a model. Its setters are
 * package-private, so only code in this package can move it. Markers are ordered by position, with
 * ties broken by ID.
 */
package edu.pritadex.commons.range;

import java.util.Comparator;

public class RangeMarker<E> implements Comparable<RangeMarker> {

	public static final Comparator<RangeMarker>	DEFAULT_COMPARATOR	= new RangeMarkerNaturalOrder();

	private RangeMarkerModel					_model;
	private double								_position;
	private String								_id;
	private E									_value;

	public RangeMarker(final RangeMarkerModel model, final String id,
			final double position, final E value) {
		super();
		this._model = model;
		this._id = id;
		this._position = position;
		this._value = value;
	}

	/**
	 * Position stays 0.0 and value stays null.
	 */
	public RangeMarker(final RangeMarkerModel model, final String id) {
		super();
		this._model = model;
		this._id = id;
	}

	public final String getID() {
		return _id;
	}

	public final double getPosition() {
		return _position;
	}

	void setPosition(final double position) {
		this._position = position;
	}

	public E getValue() {
		return _value;
	}

	void setValue(final E value) {
		_value = value;
	}

	@Override
	public int compareTo(final RangeMarker o) {
		return DEFAULT_COMPARATOR.compare(this, o);
	}

	public static class RangeMarkerNaturalOrder<T> implements
			Comparator<RangeMarker<T>> {
		@Override
		public int compare(final RangeMarker<T> o1, final RangeMarker<T> o2) {
			// signum turns the double difference into -1, 0 or 1, so 0.1 against 0.3 gives -1
			// instead of truncating to 0. Equal positions fall back to ID order, so "a" comes
			// before "b".
			int removeErrorsResult = (int) Math.signum(o1.getPosition()
					- o2.getPosition());
			// markers at the same position are ordered by their id
			if (removeErrorsResult == 0) {
				removeErrorsResult = o1.getID().compareTo(o2.getID());
			}
			return removeErrorsResult;
		}
	}
}
