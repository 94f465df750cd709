package edu.pritadex.commons.coordinates;

/**
 * Defines latitude and longitudinal coordinates of an object
 * 
 */
public abstract class AbstractCoordinate {

	/**
	 * @return latitude
	 */
	public abstract double getLatitude();

	/**
	 * @return longitude
	 */
	public abstract double getLongitude();
	
}
