/*
 * Reads a header file line by line and turns its lines into trace file entries. Subclasses supply
 * _parseLine, which gets each line with its 1-based number and returns either null to skip the
 * line or a list of entries. readNextEntry feeds lines to it until one of them yields a list, and
 * readAllEntries collects those lists until readNextEntry returns null. The static
 * createEntryChecked validates the string fields of one entry, derives calibration and the data
 * file path, and builds the trace file instance. One open stream is shared by both read methods,
 * so entries come out in file order and each line is read once.
 */
package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import edu.pritadex.commons.model.tracefiles.NativeDataType;
import edu.pritadex.commons.model.tracefiles.TraceFileMetadata;
import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The class is itself the buffered reader over the header file, so every readLine call advances
 * the stream that both read methods consume.
 */
public abstract class AbstractHeaderReader extends BufferedReader {

	private static final String ARGUMENT_SHORT = "Argument to short: ";

	private static final String ARGUMENT_NULL = "Argument could not be null: ";

	private static final String ARGUMENT_INVALID_FLOAT = "Argument is not a valid float: ";

	private static final String ARGUMENT_INVALID_DOUBLE = "Argument is not a valid double: ";

	private static final String ARGUMENT_INVALID_INT = "Argument is not a valid integer: ";

	private static final String ARGUMENT_INVALID_DATATYPE = "Argument is not a known data type: ";

	private static final String ARGUMENT_INVALID_FILE = "File does not exist: ";

	/**
	 * Counts lines consumed so far; readNextEntry adds one to it to hand _parseLine a 1-based line
	 * number.
	 */
	private int linecounter = 0;

	protected final File _headerFile;

	/**
	 * Fields are checked in a fixed order and the first failure throws IllegalArgumentException
	 * naming that field: stat, chan, directory and filename must be non-null and non-empty, and
	 * the numeric fields must parse.
	 */
	@SuppressWarnings("nls")
	protected static final AbstractTraceFile createEntryChecked(final File header, final String stat,
			final String chan, final String epoch, final String nsamp, final String samprate, final String calibm,
			final String calper, final String datType, final String directory, final String filename,
			final String byteOffset, final String lsbfak) throws IllegalArgumentException {
		final TraceFileMetadata instance = new TraceFileMetadata();
		if (stat == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "stat");
		} else if (stat.length() > 0) {
			instance.setStationName(stat);
		} else {
			throw new IllegalArgumentException(ARGUMENT_SHORT + "stat (" + stat + ")");
		}
		if (chan == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "chan");
		} else if (chan.length() > 0) {
			instance.setStationChannel(chan);
		} else {
			throw new IllegalArgumentException(ARGUMENT_SHORT + "chan (" + chan + ")");
		}
		double dubEpoch;
		if (epoch == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "epoch");
		} else {
			try {
				dubEpoch = Double.parseDouble(epoch);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_DOUBLE + "epoch (" + epoch + ")");
			}
		}
		instance.setStartEpochTime(dubEpoch);
		int numSamples;
		if (nsamp == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "nsamp");
		} else {
			try {
				numSamples = Integer.parseInt(nsamp);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_INT + "nsamp (" + nsamp + ")");
			}
		}
		instance.setLength(numSamples);
		float floSampleRate;
		if (samprate == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "samprate");
		} else {
			try {
				floSampleRate = Float.parseFloat(samprate);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_FLOAT + "samprate (" + samprate + ")");
			}
		}
		instance.setSamplerate(floSampleRate);
		float floCalibm;
		if (calibm == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "calibm");
		} else {
			try {
				floCalibm = Float.parseFloat(calibm);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_FLOAT + "calibm (" + calibm + ")");
			}
		}
		float floCalper;
		if (calper == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "calper");
		} else {
			try {
				floCalper = Float.parseFloat(calper);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_FLOAT + "calper (" + calper + ")");
			}
		}
		// If either calibration value compares equal to zero, calibration falls back to 1.0.
		// Otherwise it is 2π·calibm/calper, so calibm 1 with calper 1 gives about 6.283, and a
		// negative result is replaced by 1.0.
		if (Float.compare(floCalibm, 0) == 0 || Float.compare(floCalper, 0) == 0) {
			LogUtil.error(AbstractHeaderReader.class, "Calibration factor can not be 0.0, set to 1.0");
			instance.setCalibration(1.0f);
		} else {
			float calib = 2 * (float) Math.PI * floCalibm / floCalper;
			if (calib < 0) {
				calib = 1.0f;
				LogUtil.error(AbstractHeaderReader.class, "Calibration factor can not be smaller 0.0, set to 1.0");
			}
			instance.setCalibration(calib);
		}
		// The optional LSB factor multiplies the calibration already set above. A calibration of
		// 6.283 with lsbfak 2 becomes about 12.566, and a null lsbfak leaves calibration as it is
		// with factor 1.
		if (lsbfak != null) {
			try {
				final int factor = Integer.parseInt(lsbfak);
				instance.setCalibration(instance.getCalibration() * factor);
				instance.setLsbFactor(factor);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_FLOAT + "lsbfak (" + lsbfak + ")");
			}
		} else {
			instance.setLsbFactor(1);
		}
		NativeDataType datatype;
		if (datType == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "dattyp");
		} else {
			try {
				// The name is lowercased before the enum lookup, so it matches only constants
				// spelled in lowercase.
				datatype = NativeDataType.valueOf(datType.toLowerCase());
			} catch (final RuntimeException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_DATATYPE + "dattyp", e.getCause());
			}
		}
		long offset;
		if (byteOffset == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "byteOffset");
		} else {
			try {
				offset = Long.valueOf(byteOffset);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException(ARGUMENT_INVALID_INT + "byteOffset (" + byteOffset + ")");
			}
		}
		File path;
		if (directory == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "directory");
		} else if (directory.length() > 0) {
			// Paths starting with .\, ./ or \ resolve against the header's own folder: ".\data"
			// drops two characters and "\data" drops one, both giving <headerdir>/data. Any other
			// path is used as given, with backslashes turned into the platform separator.
			if (directory.startsWith(".\\") || directory.startsWith("\\") || directory.startsWith("./")) {
				path = new File(header.getAbsoluteFile().getParent() + File.separator
						+ new File(directory.substring(directory.startsWith("\\") ? 1 : 2).replace("\\",
								File.separator)).getPath());
			} else {
				path = new File(new File(directory.replace("\\", File.separator)).getPath());
			}
		} else {
			throw new IllegalArgumentException(ARGUMENT_SHORT + "directory");
		}
		if (filename == null) {
			throw new IllegalArgumentException(ARGUMENT_NULL + "filename");
		} else if (filename.length() <= 0) {
			throw new IllegalArgumentException(ARGUMENT_SHORT + "filename");
		}
		// The data file must already exist when the entry is built, otherwise the entry is
		// rejected.
		final File file = new File(path.getAbsolutePath() + File.separator + filename);
		if (!file.exists()) {
			throw new IllegalArgumentException(ARGUMENT_INVALID_FILE + file);
		}
		// The original rate and length are copied from the parsed values only after every check
		// has passed.
		instance.setOriginalSamplerate(instance.getSamplerate());
		instance.setOriginalLength(instance.getLength());
		instance.setTraceDataFile(file);
		instance.setByteOffset(offset);
		instance.setDataType(datatype);
		// The caller receives the object made by createNativeFileInstance from the filled
		// metadata, not the metadata object itself.
		return instance.createNativeFileInstance();
	}

	/**
	 * Passes a null LSB factor, so the factor becomes 1 and calibration is not scaled.
	 */
	protected static final AbstractTraceFile createEntryChecked(final File header, final String stat,
			final String chan, final String epoch, final String nsamp, final String samprate, final String calibm,
			final String calper, final String datType, final String directory, final String filename,
			final String byteOffset) {
		return createEntryChecked(header, stat, chan, epoch, nsamp, samprate, calibm, calper, datType, directory,
				filename, byteOffset, null);
	}

	/**
	 * FileReader opens the file here, so a missing header fails at construction with
	 * FileNotFoundException.
	 */
	protected AbstractHeaderReader(final File file) throws FileNotFoundException {
		super(new FileReader(file));
		this._headerFile = file;
	}

	public final LinkedList<AbstractTraceFile> readNextEntry() throws IOException {
		String line;
		LinkedList<AbstractTraceFile> templist = new LinkedList<AbstractTraceFile>();
		// Lines for which _parseLine returns null are skipped; the first non-null list stops the
		// loop.
		while ((line = this.readLine()) != null) {
			templist = _parseLine(line, this.linecounter + 1);
			this.linecounter++;
			if (templist != null) {
				break;
			}
		}
		// There are three outcomes. If nothing was read at EOF, the initial empty list becomes
		// null and ends readAllEntries. If lines were read but none parsed, an empty list is
		// returned. If _parseLine returned an empty list, null is returned.
		if (templist == null) {
			// end of header file
			templist = new LinkedList<AbstractTraceFile>();
		} else if (templist.size() == 0) {
			templist = null;
		}
		return templist;
	}

	/**
	 * Keeps calling readNextEntry until it returns null. An empty result is logged as fatal but
	 * still returned as an empty list.
	 */
	public final List<AbstractTraceFile> readAllEntries() throws IOException {
		final LinkedList<AbstractTraceFile> list = new LinkedList<AbstractTraceFile>();
		LinkedList<AbstractTraceFile> temp;
		while ((temp = this.readNextEntry()) != null) {
			list.addAll(temp);
		}
		if (list.isEmpty()) {
			LogUtil.fatal(this.getClass(), "Header file is either empty or has no supported entries.", false); //$NON-NLS-1$
		}
		return list;
	}

	/**
	 * Returns null to skip a line; an empty list makes readNextEntry return null.
	 */
	protected abstract LinkedList<AbstractTraceFile> _parseLine(String line, int linenumber);
}
