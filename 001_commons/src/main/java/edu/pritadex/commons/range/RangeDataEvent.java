/*
 * Event carrying the kind of change as a name string and the affected marker, which is null for an
 * all-changed event.
 */
package edu.pritadex.commons.range;

import java.util.EventObject;

public class RangeDataEvent extends EventObject {

	private String			_type;
	private RangeMarker	_rangeMarker;

	public RangeDataEvent(Object source, String type, RangeMarker ch) {
		super(source);
		this._rangeMarker = ch;
		this._type = type;
	}

	public String getType() {
		return _type;
	}

	public RangeMarker getMarker() {
		return _rangeMarker;
	}
}
