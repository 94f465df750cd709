package edu.pritadex.commons.detection.interfaces;

/**
 * Enables detections to provide line markers for display purposes
 *
 */
public interface HasOnsetMarkers {

	/**
	 * provides the time for a distinct marker.
	 *
	 * @param stationID marker ID
	 * @return the time given the marker, null if marker not available
	 */
	Long getMarker(String stationID);

}
