/*
 * Keeps the map's stations in a HashMap keyed by id, and each station carries a location, a label,
 * a state and up to two arrows.
 */
package edu.pritadex.hypoline.epimap;

import java.util.HashMap;

/**
 * The seismic stations model.
 * <P>
 * Station IDs are only used as identifiers of the stations and their
 * properties; their labels on the map are specified by the label field.
 */
public class MapStationsModel {

	public enum StationState {
		GREY, BLUE, GREEN
	}

	public final class Station {

		final String id;

		final MapPoint location = new MapPoint();

		String label;

		StationState state = StationState.GREY;

		HypolineArrow leftArc = null;

		HypolineArrow rightArc = null;

		public Station(final String id, final String label,
				final double x, final double y, final HypolineArrow leftArc,
				final HypolineArrow rightArc, StationState state) {
			this.id = id;
			this.location.x = x;
			this.location.y = y;
			this.label = label;
			this.leftArc = leftArc;
			this.rightArc = rightArc;
			this.state = state; 
			// The arrows are repointed to this station's location object, so they share it and
			// move with it. An arrow passed to two stations ends up anchored to the later one.
			if (this.leftArc != null)
				this.leftArc.point = this.location;
			if (this.rightArc != null)
				this.rightArc.point = this.location;
		}

	}

	HashMap<String, Station> stations = new HashMap<String, Station>();

	boolean initialized = false; 

	public MapStationsModel() {
	}

	/**
	 * Stores a station that has no arrows.
	 */
	public final void putStation(String id, String label, double x, double y, StationState state) {
		putStation(id, label, x, y, null, null, state);
	}

	public final void putStation(final String id, final String label,
			final double x, final double y, final HypolineArrow leftArc,
			final HypolineArrow rightArc, StationState state) {

		// Storing under an existing id replaces the earlier station. The new Station gets its own
		// location object, so the old station's arrows stay anchored to the old location.
		stations.remove(id);
		stations.put(id, new Station(id, label, x, y, leftArc, rightArc, state));
	}

}
