/*
 * Mirrors every marker of a parent model in a relative space spanned by two parent markers, start
 * and end. Writes made through the child are converted to parent positions and forwarded to the
 * parent. The child then learns of them as a listener of the parent and updates its own copy
 * through the superclass methods, which fire the child's own events. A move of either bound, or an
 * all-changed event, rebuilds the whole copy.
 */
package edu.pritadex.commons.range;

import edu.pritadex.commons.util.MathUtil;

public class DefaultRangeMarkerModelChild<E> extends DefaultRangeMarkerModel<E>
		implements RangeMarkerModelChild<E>, RangeDataListener {

	protected final RangeMarkerModel<E>	_parent;
	protected final String				_startId;
	protected final String				_endId;

	/**
	 * Cached from the parent's bound markers by updateRange and used by both conversions.
	 */
	protected double					_startInParentSpace;
	protected double					_endInParentSpace;
	protected double					_deltaInParentSpace;

	@SuppressWarnings("unused")
	private DefaultRangeMarkerModelChild() {
		throw new IllegalArgumentException("not yet implementet");
	}

	/**
	 * updateRange runs before the listener is registered and needs both bound markers to exist in
	 * the parent; createChild ensures that.
	 */
	DefaultRangeMarkerModelChild(final RangeMarkerModel<E> parent,
			final String startId, final String endId) {
		this._parent = parent;
		this._startId = startId;
		this._endId = endId;
		updateRange();
		parent.addMarkerDataListener(this);
	}

	private boolean containsMarker(final double abstractMarkerPosition) {
		return abstractMarkerPosition >= _startInParentSpace
				&& abstractMarkerPosition <= _endInParentSpace;
	}

	private double convertToParent(final double relMarkerPosition) {
		// Example: start 10 and end 30 give a delta of 20, so relative 0.5 becomes 10 + 0.5 * 20 =
		// 20.
		return _startInParentSpace + relMarkerPosition * _deltaInParentSpace;
	}

	private double convertFromParent(final double absMarkerPosition) {
		return MathUtil.convertToRelative(absMarkerPosition
				- _startInParentSpace, _deltaInParentSpace);
	}

	private void updateRange() {
		_startInParentSpace = _parent.getMarker(this._startId).getPosition();
		_endInParentSpace = _parent.getMarker(this._endId).getPosition();
		_deltaInParentSpace = _endInParentSpace - _startInParentSpace;
		// The copy is rebuilt from scratch because a changed range shifts every relative position.
		// All parent markers are copied, including the bounds themselves and markers outside them.
		clearAllMarkers();
		for (final RangeMarker<E> ch : _parent.getSortedMarkers()) {
			addNewMarker(ch.getID(), convertFromParent(ch.getPosition()),
					ch.getValue());
		}
		fireAllChanged();
	}

	@Override
	public void moveMarker(final double offset, final String... id) {
		// This is an absolute movement so therefore no conversion is needed
		this._parent.moveMarker(offset, id);
	}

	@Override
	public void clearMarker(final String id) {
		// Its okay to delete a child markermodel entry also at the parent
		// level, because after the range of the children model has changed ,
		// the event will normaly recontructt all markers
		this._parent.clearMarker(id);
	}

	@Override
	public void setMarker(final String id, final double position, final E value) {
		// all values are subordinate to this range on an absolute scale
		this._parent.setMarker(id, convertToParent(position), value);
	}

	@Override
	public final String getEndId() {
		return this._endId;
	}

	@Override
	public final RangeMarkerModel<E> getParent() {
		return this._parent;
	}

	@Override
	public final String getStartId() {
		return this._startId;
	}

	@Override
	public void markerAdded(final RangeDataEvent rde) {
		super.setMarker(rde.getMarker().getID(),
				convertFromParent(rde.getMarker().getPosition()), (E) rde
						.getMarker().getValue());
	}

	@Override
	public void markerRemoved(final RangeDataEvent rde) {
		super.clearMarker(rde.getMarker().getID());
	}

	@Override
	public void positionChanged(final RangeDataEvent rde) {
		// compareTo returning 0 means the IDs are equal. Moving a bound changes the mapping for
		// all markers, so a full rebuild replaces the single update.
		if (rde.getMarker().getID().compareTo(this._startId) == 0
				|| rde.getMarker().getID().compareTo(this._endId) == 0) {
			updateRange();
		} else {
			super.setMarker(rde.getMarker().getID(),
					convertFromParent(rde.getMarker().getPosition()), (E) rde
							.getMarker().getValue());
		}
	}

	@Override
	public void valueChanged(final RangeDataEvent rde) {
		super.setMarker(rde.getMarker().getID(),
				convertFromParent(rde.getMarker().getPosition()), (E) rde
						.getMarker().getValue());
	}

	@Override
	public void allChanged(final RangeDataEvent rde) {
		updateRange();
	}
}
