/*
 * Holds one reference point: a pixel position on the image paired with the latitude and longitude
 * the user gave for it.
 */
package edu.pritadex.commons.ui.map.mapimageloader;

public class MapImageCoordinate {
	
	private long imageXcoordinate = -1L;
	private long imageYcoordinate = -1L;
	private double lat = 0.0;
	private double lon = 0.0;
	
	/**
	 * True only via the four-argument constructor; the no-argument one leaves pixels at -1,
	 * degrees at 0 and this false, which importImage treats as not set.
	 */
	private boolean initialized = false;
	
	public MapImageCoordinate(long imageXcoordinate, long imageYcoordinate, double lat,double lon) {
		this.imageXcoordinate = imageXcoordinate;
		this.imageYcoordinate = imageYcoordinate;
		this.lat = lat;
		this.lon = lon;
		initialized = true;
	}
	
	public MapImageCoordinate() {
	}
	/**
	 * @return the xCoordinate
	 */
	public long getXcoordinate() {
		return imageXcoordinate;
	}

	/**
	 * @return the yCoordinate
	 */
	public long getYcoordinate() {
		return imageYcoordinate;
	}

	/**
	 * @return the lat
	 */
	public double getLatitude() {
		return lat;
	}

	/**
	 * @return the lon
	 */
	public double getLongitude() {
		return lon;
	}
	
	public boolean isInitialized(){
		return initialized;
	}
	
}
