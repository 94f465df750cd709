/*
 * Holds the header values of one trace segment and renders them as a single text line in one of
 * two layouts. The constructors take all values directly, or derive the date from the epoch and,
 * optionally, the file name from station, channel and time span. getLine writes space-separated
 * values, while getC30Line writes fixed-width columns and computes the end time. The setters
 * change fields independently, so date and filename are not recomputed when the epoch, station or
 * sample count changes later.
 */
package edu.pritadex.commons.model.tracefiles.converters;

import edu.pritadex.commons.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Locale;

public class HeaderLine {

	private String date;
	private double epoch;
	private String stat;
	private String chan;
	private long nsamp;
	private float samprate;
	private float calibm;
	private float calper;
	private String dattyp;
	private String directory;
	private String filename;
	private long byteOffset;

	/**
	 * Stores date and filename exactly as passed, with no derivation from epoch.
	 */
	public HeaderLine(String date, double epoch, String stat, String chan, long nsamp, float samprate, float calibm,
			float calper, String dattyp, String directory, String filename, long byteOffset) {
		this.date = date;
		this.epoch = epoch;
		this.stat = stat;
		this.chan = chan;
		this.nsamp = nsamp;
		this.samprate = samprate;
		this.calibm = calibm;
		this.calper = calper;
		this.dattyp = dattyp;
		this.directory = directory;
		this.filename = filename;
		this.byteOffset = byteOffset;
	}

	public HeaderLine(double epoch, String stat, String chan, long nsamp, float samprate, float calibm,
			float calper, String dattyp, String directory, int byteOffset) {

		// The int byteOffset routes this call to the epoch-first constructor below, which also
		// derives the date. The file name is station_channel-start-end.dat with all spaces
		// removed, where end is start plus the span in milliseconds: 200 samples at 100 Hz adds
		// 2000 ms.
		this(epoch, stat, chan, nsamp, samprate, calibm, calper, dattyp, directory,
				(stat + "_" + chan + "-" + DateTimeUtil.formatDateTimeOnlynumbersHighPrecision((long) (epoch * 1000)) + "-"
						+ DateTimeUtil.formatDateTimeOnlynumbersHighPrecision(
								(long) (epoch * 1000) + (long) (nsamp * 1000 / samprate))
						+ ".dat").replaceAll(" ", ""),
				byteOffset);
	}

	public HeaderLine(double epoch, String stat, String chan, long nsamp, float samprate, float calibm,
			float calper, String dattyp, String directory, String filename, int byteOffset) {
		super();

		this.epoch = epoch;
		this.stat = stat;
		this.chan = chan;
		this.nsamp = nsamp;
		this.samprate = samprate;
		this.calibm = calibm;
		this.calper = calper;
		this.dattyp = dattyp;
		this.directory = directory;
		this.byteOffset = byteOffset;

		// The date pattern yields a four-digit year followed by the three-digit day of year, so
		// day 45 of 2020 becomes "2020045".
		Calendar cal = TimeHelper.epochToCalendar(epoch);

		this.date = String.format(Locale.ENGLISH, "%1$tY%1$tj", cal);

		this.filename = filename;

	}

	public String getLine() {
		// Locale.ENGLISH keeps the decimal separator a dot. The sample rate is written with two
		// decimals, while epoch and calibration values use the %f default of six decimals. Each
		// line ends with a newline.
		String line = String.format(Locale.ENGLISH, "%s %2$#f %3$s %4$s %5$d %6$#.2f %7$#f" + " %8$#f %9$s %10$s %11$s %12$d\n",
				date, epoch, stat, chan, nsamp, samprate, calibm, calper, dattyp, directory, filename, byteOffset);

		return line;
	}

	/**
	 * @return String that corresponds to a line of the C3.0 headerfile
	 */
	public String getC30Line() {
		
		// The two -1 arguments and the trailing -1 fill unused integer columns. The calibm column
		// has no leading space, so its 16-character width supplies the gap after the sample rate.
		final String c30SafeFormat ="%-6s %-8s %17.5f %8d %8d %8s %17.5f %8d %11.7f%16.6f %16.6f %-6s %-1s %-2s %-1s %-64s %-32s%10d %8d %-17s\n";
		// header is and stays empty
		final String dataHeader = "-";
		// endian is empty
		final String endian = "-";

		// The end epoch is start plus the duration in seconds: epoch 1000.0 with 200 samples at
		// 100 Hz gives 1002.0.
		String line = String.format(Locale.ENGLISH, c30SafeFormat,
				stat, chan, epoch, -1, -1, date, epoch + ((double) nsamp / samprate), nsamp, samprate, calibm, calper, "LE-D", endian, dattyp, dataHeader, directory, filename, byteOffset, -1, DateTimeUtil.formatDateCSS((long) (epoch * 1000))
				);

		return line;
	}

	@Override
	public String toString() {
		return "HeaderLine [date=" + date + ", epoch=" + epoch + ", stat=" + stat + ", chan=" + chan + ", nsamp="
				+ nsamp + ", samprate=" + samprate + ", calibm=" + calibm + ", calper=" + calper + ", dattyp=" + dattyp
				+ ", directory=" + directory + ", filename=" + filename + ", byteOffset=" + byteOffset + "]";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getEpoch() {
		return epoch;
	}

	public void setEpoch(double epoch) {
		this.epoch = epoch;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getChan() {
		return chan;
	}

	public void setChan(String chan) {
		this.chan = chan;
	}

	public long getNsamp() {
		return nsamp;
	}

	public void setNsamp(long nsamp) {
		this.nsamp = nsamp;
	}

	public float getSamprate() {
		return samprate;
	}

	public void setSamprate(float samprate) {
		this.samprate = samprate;
	}

	public float getCalibm() {
		return calibm;
	}

	public void setCalibm(float calibm) {
		this.calibm = calibm;
	}

	public float getCalper() {
		return calper;
	}

	public void setCalper(float calper) {
		this.calper = calper;
	}

	public String getDattyp() {
		return dattyp;
	}

	public void setDattyp(String dattyp) {
		this.dattyp = dattyp;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getByteOffset() {
		return byteOffset;
	}

	public void setByteOffset(long byteOffset) {
		this.byteOffset = byteOffset;
	}

}
