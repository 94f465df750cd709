package edu.pritadex.commons.model.tracefiles.converters.m24;

import edu.pritadex.commons.model.tracefiles.NativeDataType;

import java.util.Locale;

/**
 * The trace meta model for the m24 files.
 * 
 * @see {@link M24File#readTraceHeader()}
 * 
 * 
 */
public class M24TraceMetaModel implements Comparable<M24TraceMetaModel> {

	/**
	 * The offset (byte position) of the data block
	 */
	private int offset;

	/**
	 * Number of samples
	 */
	private int samples;

	/**
	 * The samples per second [Hz] (not in micro seconds!)
	 */
	private double samplerate;

	/**
	 * Acquisition start time as epoch value
	 */
	private double acquisitionStart;

	/**
	 * Acquisition start time string
	 */
	private String acquisitionStartYearDay;

	/**
	 * Returns a multi-line description of the meta data.
	 */
	public String getInfo() {
		// This is used only for debug logging of an imported file.
		String result = "";
		result += "   Offset: " + this.getOffset() + "\n";
		result += "   Samples: " + this.getSamples() + "\n";
		result += "   Samplerate: " + this.getSampleRate() + "\n";
		result += "   Acquisiton Start: " + this.getAcquisitionStartYearDay() + "\n";
		return result;
	}
	
	/**
	 * Generates a line to be used in an SHT file
	 * 
	 * @param station
	 * @param channel
	 * @param dirname
	 * @param filename
	 * @param calibm
	 * @param calper
	 * @param lsbFactor
	 *            appended to the line only if greater than 0
	 * @param dataType
	 * @return
	 */
	public String getSHTLine(final String station, final String channel, final String dirname, final String filename, float calibm,
			float calper, int lsbFactor, NativeDataType dataType) {
		if (lsbFactor > 0) {
			// Locale.ENGLISH forces '.' as the decimal separator whatever the default locale is.
			// The '#' flag always prints the point. The start has 3 decimals, the rate 1, and
			// calibm and calper 6.
			return String.format(Locale.ENGLISH, "%1$s %2$#.3f %3$s %4$s %5$d %6$#.1f %7$#f %8$#f %9$s %10$s %11$s %12$d %13$d\n", this.getAcquisitionStartYearDay(),
					this.getAcquisitionStart(), station, channel, this.getSamples(), this.getSampleRate(), calibm, calper, dataType, dirname,
					filename, this.getOffset(), lsbFactor);
		} else {
			// This is the same layout without the trailing LSB factor.
			return String.format(Locale.ENGLISH, "%1$s %2$#.3f %3$s %4$s %5$d %6$#.1f %7$#f %8$#f %9$s %10$s %11$s %12$d\n", this.getAcquisitionStartYearDay(),
					this.getAcquisitionStart(), station, channel, this.getSamples(), this.getSampleRate(), calibm, calper, dataType, dirname,
					filename, this.getOffset());
		}
	}

	/**
	 * @return the offset
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * @return the samples
	 */
	public final int getSamples() {
		return samples;
	}

	/**
	 * @param samples
	 *            the samples to set
	 */
	public final void setSamples(int samples) {
		this.samples = samples;
	}

	/**
	 * Gets the samplerate
	 * 
	 * @return The samplerate in samples per second
	 */
	public double getSampleRate() {
		return this.getSamplerate();
	}

	/**
	 * @param i
	 *            the samplerate to set
	 */
	public void setSamplerate( double i ) {
		this.samplerate = i;
	}

	/**
	 * @return the samplerate
	 */
	public double getSamplerate() {
		return samplerate;
	}

	/**
	 * @param acquisitionStart
	 *            the acquisitionStart to set
	 */
	public void setAcquisitionStart( double acquisitionStart ) {
		this.acquisitionStart = acquisitionStart;
	}

	/**
	 * @return the acquisitionStart
	 */
	public double getAcquisitionStart() {
		return acquisitionStart;
	}

	/**
	 * @param acquisitionStartYearDay
	 *            the acquisitionStartYearDay to set
	 */
	public void setAcquisitionStartYearDay( String acquisitionStartYearDay ) {
		this.acquisitionStartYearDay = acquisitionStartYearDay;
	}

	/**
	 * @return the acquisitionStartYearDay
	 */
	public String getAcquisitionStartYearDay() {
		return acquisitionStartYearDay;
	}

	/*
	 * Orders by acquisition start; equal starts never compare as equal so
	 * that a sorted set keeps all entries.
	 */
	@Override
	public int compareTo( M24TraceMetaModel o ) {
		// Ties break by order of comparison, so equal starts keep no defined relative order. A
		// TreeSet built from these cannot find an element again through contains or remove.
		int result = Double.compare( this.getAcquisitionStart(), o.getAcquisitionStart() );
		return result == 0 ? 1 : result;
	}



}
