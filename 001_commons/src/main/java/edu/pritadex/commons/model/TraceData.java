package edu.pritadex.commons.model;

/**
 * Samples can be addressed by array index or by epoch-second time, on the same time base as the
 * start time in TraceMetadata.
 */
public interface TraceData {

	/* Section for methods that return actual trace data */
	public float[] getSamples();

	/** Retrieves the samples between two given sample indices.
	 * @param start Starting index within the sample-array.
	 * @param length Count, beyond starting point.
	 * @return Float-array of "length", starting at "start" within the sample range.
	 */
	public float[] getSamples( int start, int length );


	/** Gets samples starting at epoch seconds time and length count.
	 * @param startTime epoch seconds time stamp as per {@link TraceMetadata#getStartEpochTime()}
	 * @param length samples count 
	 * @return the samples-array
	 */
	public float[] getSamples( double startTime, int length );

	/** Gets samples that occur between the two epoch times.
	 * @return Samples array, not including the latter boundary time sample.
	 */
	public float[] getSamples( double startTime, double endTime );

	/** Retrieve one sample value at sample position.
	 */
	public float getSample( int pos );

	/** Retrieves amplitude value at specified epoch second time stamp.
	 */
	public float getSample( double epoch_time );

}
