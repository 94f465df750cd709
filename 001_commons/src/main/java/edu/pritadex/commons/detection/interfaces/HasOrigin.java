package edu.pritadex.commons.detection.interfaces;

/**
 * provides event origin data
 */
public interface HasOrigin {

	/**
	 * get detection center latitude
	 * @return latitude (dec. deg.)
	 */
	double getLatitude();

	/**
	 * get detection center longitude
	 * @return longitude (dec. deg.)
	 */
	double getLongitude();

	/**
	 * get magnitude
	 * @return magnitude
	 */
	double getMagnitude();

	/**
	 * get detection center depth b. s. l.
	 * @return depth in km
	 */
	double getDepthKm();

	/**
	 * get detection center time
	 * @return epoch time
	 */
	long getSourceTimeMs();

	/**
	 * get ID of station nearest to origin
	 * @return station ID
	 */
	String getNearestStation();
}
