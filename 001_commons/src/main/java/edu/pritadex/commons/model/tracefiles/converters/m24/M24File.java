package edu.pritadex.commons.model.tracefiles.converters.m24;

import edu.pritadex.commons.model.tracefiles.converters.TimeHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * This {@link M24File} handles reading the header of m24 datafiles. The values
 * are stored little endian and are byte-swapped while reading.
 * 
 */
public class M24File extends RandomAccessFile {

	/**
	 * <code>START</code> is the offset of the starting offset.
	 */
	private final int START = 0x0000;

	/**
	 * <code>REC_NUMBER</code> is the offset of the record number.
	 */
	private final int REC_NUMBER = 0x0008;

	/**
	 * <code>TRACE_NUMBER</code> is the offset of the trace number.
	 */
	private final int TRACE_NUMBER = 0x000C;

	/**
	 * <code>ID_CODE</code> is the offset indicating the file id.
	 */
	private final int ID_CODE = 0x001C;

	/**
	 * <code>NUMBER_OF_SAMPLES</code> is the offset of the samples per trace
	 * (integer !).
	 */
	private final int NUMBER_OF_SAMPLES = 0x00E4;

	/**
	 * <code>SAMPLE_INTERVAL</code> is the offset of the interval [micro sec.]
	 * between samples.
	 */
	private final int SAMPLE_INTERVAL = 0x00C8;

	/**
	 * A marker for the data block start
	 */
	private final int DATA_BLOCK_START = 0x00F0;

	/**
	 * <code>DATE_BLOCK</code> has the date at the external trace header where
	 * the year and the day of year could be readed.
	 */
	// Offset: 156, 158;
	private final int DATE_BLOCK = 0x009C;

	/**
	 * Valid file flag
	 */
	private boolean _valid = false;

	/**
	 * The default constructor.
	 * 
	 * @param file
	 *            The m24 datafile
	 * @throws FileNotFoundException
	 *             if the file does not exist
	 * @throws IOException
	 */
	public M24File( final File file ) throws FileNotFoundException, IOException {
		// Opened read-only. Only the two bytes at ID_CODE are read here; the header fields are
		// read later by readMetaData().
		super( file, "r" );
		seek( ID_CODE );
		// RandomAccessFile reads big-endian, so reverseBytes turns the stored little-endian value
		// into the real one. The short is sign-extended into the int.
		int id = Short.reverseBytes( readShort() );
		// An id code of 1 marks a valid file
		_valid = id == 1;
	}

	/**
	 * Empty constructor for typed constructors of {@link M24File}
	 * 
	 * @param file
	 * @param mode
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings( "unused" )
	private M24File( final File file, final String mode ) throws FileNotFoundException {
		super( file, mode );
	}

	/**
	 * Empty constructor for typed constructors of {@link M24File}
	 * 
	 * @param file
	 * @param mode
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings( "unused" )
	private M24File( final String file, final String mode ) throws FileNotFoundException {
		super( file, mode );
	}

	/**
	 * Check if the file is a valid M24
	 * 
	 * @return true if the file is valid, else false
	 */
	public boolean isValid() {
		return _valid;
	}

	/**
	 * Returns the value of trace header of the m24 file.
	 * 
	 * @throws IOException
	 */
	private M24TraceMetaModel readTraceHeader() throws IOException {
		// Create the metaModel which should be returned
		M24TraceMetaModel metaModel = new M24TraceMetaModel();

		// read header information from trace header
		this.seek( START );
		this.seek( REC_NUMBER );
		this.seek( TRACE_NUMBER );
		// Skip to number of samples (Integer offset 228) (4 bytes)
		this.seek( NUMBER_OF_SAMPLES );
		// Four bytes read as big-endian and swapped. A sample count above Integer.MAX_VALUE in the
		// file would come out negative.
		int samples = Integer.reverseBytes( this.readInt() );
		// Skip to sample interval (in micro seconds) (Short offset 200) (2 bytes)
		this.seek( SAMPLE_INTERVAL );
		// The sample interval in micro seconds
		int interval = Short.reverseBytes( this.readShort() );
		// Skip to date (offset 156) (2*2 bytes)
		this.seek( DATE_BLOCK );
		// year (short)
		int year = Short.reverseBytes( this.readShort() );
		// day_of_year (short)
		int doy = Short.reverseBytes( this.readShort() );

		// Acquisition start is midnight UTC of the given day of year.
		TimeZone tz = TimeZone.getTimeZone( "UTC" );
		// A new calendar holds the current time, so every field down to milliseconds is reset. The
		// calendar is lenient, so a day past the year's end rolls into the next year.
		Calendar cal = new GregorianCalendar( tz );
		cal.set( Calendar.YEAR, year );
		// Calendar.DAY_OF_YEAR counts from 1, while the stored day counts from 0. For example,
		// year 2010 and doy 5 give 2010-01-06 00:00 UTC.
		cal.set( Calendar.DAY_OF_YEAR, doy + 1 );
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0 );

		// Epoch seconds as a double. The 2010/5 example gives 1262736000.0.
		double acquisitionStart = TimeHelper.calendarToEpoch( cal );
		// The interval is in microseconds. For example, 1000 µs gives 1000.0 Hz and 4000 µs gives
		// 250.0 Hz. The division is done in double, so an interval of 0 gives Infinity rather than
		// an exception.
		double samplerate = (double) 1 / interval * 1E06;

		// The data offset is the fixed value 0x00F0 (240). It is not read from the file.
		metaModel.setOffset( DATA_BLOCK_START );
		metaModel.setSamples( samples );
		metaModel.setSamplerate( samplerate );
		// The year is followed by the raw zero-based day padded to three digits. For example, 2010
		// and 5 give "2010005".
		metaModel.setAcquisitionStartYearDay( String.format( "%d%03d", year, doy ) );
		metaModel.setAcquisitionStart( acquisitionStart );
		return metaModel;
	}

	/**
	 * This method reads all necessary meta information about the tracefile.
	 * 
	 * @return The {@link M24TraceMetaModel} containing the meta data of this
	 *         m24 tracefile
	 * @throws IOException
	 *             While reading the corrupt file.
	 */
	public M24TraceMetaModel readMetaData() throws IOException {
		M24TraceMetaModel metaModel = readTraceHeader();
		return metaModel;
	}

}
