package edu.pritadex.commons.model;

/**
 * Times are epoch seconds held as doubles. The original samplerate and length are reported
 * separately from the current ones, so the two pairs need not match.
 */
public interface TraceMetadata {
	
	/* Section for methods that return metadata */

	/** Returns the trace start time as seconds epoch.
	 */
	public double getStartEpochTime();

	/** Returns the trace end time as seconds epoch.
	 */
	public double getEndEpochTime();
	
	/** Returns the samplerate in samples per second.
	 */
	public float getSamplerate();

	/** Returns the sample increment.
	 */
	public double getSampleIncrement();
	
	/** Returns the trace sample count.
	 */
	public int getLength();

	/** Returns the station name.
	 */
	public String getStationName();

	/** Returns the station channel.
	 */
	public String getStationChannel();
	
	/** Returns the station id.
	 */
	public String getStationID();

	/** Returns the original samplerate in samples per second.
	 */
	public float getOriginalSamplerate();

	/** Returns the original trace sample count.
	 */
	public int getOriginalLength();

	/** Returns the calibration factor.
	 */
	public float getCalibration();

	/** Returns the LSB factor of the station.
	 */
	public int getLsbFactor();

	/** Checks whether the trace contains data for the epoch timestamp.
	 */
	public boolean contains( double timestamp );

}
