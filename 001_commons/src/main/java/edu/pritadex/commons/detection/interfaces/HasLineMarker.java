package edu.pritadex.commons.detection.interfaces;

/**
 * provides a line marker to AbstractDetection
 */
public interface HasLineMarker {

	/**
	 * provides the marker time
	 * @return line time
	 */
	public long getLineMs();

}
