/*
 * Builds a header file for a directory of M24 trace files, with one text line per file. convert
 * collects the directory's readable files into _srcFiles and opens each as an M24File to read its
 * metadata. It keeps only the valid ones and records in _srcFileIds which file each metadata entry
 * came from. The entries are then ordered by acquisition start. In that order, generateHeader maps
 * each file to a station and channel and appends its line to the header file. The lists and
 * settings are instance state that each convert call resets and refills.
 */
package edu.pritadex.commons.model.tracefiles.converters.m24;

import edu.pritadex.commons.model.tracefiles.NativeDataType;
import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

public class M24ToCSS {

	private ArrayList<File> _srcFiles = new ArrayList<File>();
	private ArrayList<M24TraceMetaModel> _srcMetaData = new ArrayList<M24TraceMetaModel>();
	// Index in _srcFiles of each entry in _srcMetaData
	private ArrayList<Integer> _srcFileIds = new ArrayList<Integer>();
	/**
	 * Indices into _srcMetaData and _srcFileIds, in ascending order of acquisition start.
	 */
	private ArrayList<Integer> _sortedIds = new ArrayList<Integer>();
	private String[] channels;
	private File header;
	private float calper;
	private float calibm;
	private int lsbFactor;
	private NativeDataType dataType;
	private int snsNumber;

	public final void convert(File inputDir, File destHeader, float calper, float calibm, int lsbFactor, NativeDataType dataType, String[] channelNames,
			int snsNumber) {
		this.header = destHeader;
		this.channels = channelNames;
		this.calper = calper;
		this.calibm = calibm;
		this.lsbFactor = lsbFactor;
		this.dataType = dataType;
		this.snsNumber = snsNumber;
		// Clearing here keeps a second call on the same instance from carrying over files or
		// metadata from the previous run.
		_srcFiles.clear();
		_srcMetaData.clear();
		_srcFileIds.clear();
		_sortedIds.clear();

		if (inputDir.exists() && inputDir.isDirectory()) {
			// The header is opened in append mode later, so an existing file would be extended
			// rather than replaced; the run stops here instead.
			if (destHeader.exists()) {
				LogUtil.error(getClass(), "Headerfile (" + destHeader.getAbsolutePath() + ") already exists.", true);
				return;
			} else {
				LogUtil.info(getClass(), "Step 2: Collecting input files:");
				File[] files = inputDir.listFiles();
				for (File file : files) {
					addDataFile(file.getAbsolutePath());
				}
				// generateHeader picks channelNames by the file's position in _srcFiles, so the
				// counts must match. This check counts all collected files, before invalid ones
				// are dropped. An empty array skips the check, and the file name suffixes decide
				// the channels instead.
				if (channelNames.length > 0) {
					if (_srcFiles.size() != channelNames.length) {
						LogUtil.error(getClass(), "ERROR: Number of input files and channel names differs.", true);
						return;
					}
				}

				LogUtil.info(getClass(), "Done.\n");
				LogUtil.info(getClass(), "Step 3: Importing input files:");
				// Invalid or unreadable files yield null and are skipped. For example, if file 0
				// is invalid and file 1 is valid, _srcMetaData[0] holds file 1's data and
				// _srcFileIds[0] is 1.
				for (int fileId = 0; fileId < _srcFiles.size(); fileId++) {
					M24TraceMetaModel metaData = importFile(_srcFiles.get(fileId));
					if (metaData != null) {
						_srcMetaData.add(metaData);
						_srcFileIds.add(fileId);
					}
				}
				LogUtil.info(getClass(), "Done.\n");

				LogUtil.info(getClass(), "Step 4: Sorting input files:");
				// compareTo never returns 0, so entries with equal start times are all kept;
				// indexOf then finds each entry's position in _srcMetaData.
				TreeSet<M24TraceMetaModel> sortedMetaDatas = new TreeSet<M24TraceMetaModel>(_srcMetaData);
				for (M24TraceMetaModel metaModel : sortedMetaDatas) {
					_sortedIds.add(_srcMetaData.indexOf(metaModel));
				}
				LogUtil.info(getClass(), "Done.\n");

				LogUtil.info(getClass(), "Step 5: Generating header:");
				for (Integer i : _sortedIds) {
					// i indexes the metadata lists, while fileId is the position in _srcFiles and
					// in channelNames.
					final Integer fileId = _srcFileIds.get(i);
					final File inputFile = _srcFiles.get(fileId);
					final M24TraceMetaModel metaData = _srcMetaData.get(i);
					generateHeader(inputFile, metaData, fileId);
				}
				LogUtil.info(getClass(), "Done.\n");

			}
		} else {
			LogUtil.error(getClass(), "Directory (" + inputDir.getAbsolutePath() + ") does not exist or is no directory.", true);
			return;
		}
	}

	/**
	 * Adds a given file to the list of files which should be imported.
	 * 
	 * @param filename
	 *            Filename which should be imported
	 */
	private final void addDataFile(final String filename) {
		// Directories and missing, unreadable or already listed files only log a warning and are
		// left out.
		final File file = new File(filename);
		if (file.exists() && !file.isDirectory()) {
			if (!file.canRead()) {
				LogUtil.warn(this.getClass(), String.format("File is not readable \"%s\"", file));
				return;
			} else if (_srcFiles.contains(file)) {
				LogUtil.warn(this.getClass(), String.format("File is a dublicate \"%s\"", file));
				return;
			} else {
				_srcFiles.add(file);
			}
		} else {
			LogUtil.warn(this.getClass(), String.format("File does not exist \"%s\"", file));
		}
	}

	/**
	 * The station and channel come from channels[i] split at "-", so "ABC-SZ" gives ABC and SZ.
	 * Without channel names the file name suffix decides: snsNumber 3 and a name ending in "d2.c1"
	 * give S3N and SZ. Files that match neither case are logged and produce no line.
	 */
	private void generateHeader(File inputFile, M24TraceMetaModel metaData, Integer i) {
		String station = "";
		String channel = "";
		String dirname = "";
		String filename = inputFile.getName();
		if (channels.length > 0) {
			station = channels[i].split("-")[0];
			channel = channels[i].split("-")[1];
		} else if (filename.endsWith("d1.c0")) {
			station = "S"+snsNumber+"C";
			channel = "SZ";
		}else if (filename.endsWith("d1.c1")) {
			station = "S"+snsNumber+"C";
			channel = "SN";
		}else if (filename.endsWith("d1.c2")) {
			station = "S"+snsNumber+"C";
			channel = "SE";
		}else if (filename.endsWith("d2.c0")) {
			station = "S"+snsNumber+"E";
			channel = "SZ";
		}else if (filename.endsWith("d2.c1")) {
			station = "S"+snsNumber+"N";
			channel = "SZ";
		}else if (filename.endsWith("d2.c2")) {
			station = "S"+snsNumber+"W";
			channel = "SZ";
		}else {
			LogUtil.error(getClass(), "ERROR no channel map given and file does not end in M24 scheme (d1c1...) " + filename);
			return;
		}
		dirname = inputFile.getParent();

		String CSSEntry = metaData.getSHTLine(station, channel, dirname, inputFile.getName(), calibm, calper, lsbFactor, dataType);
		LogUtil.debug(getClass(), CSSEntry);
		try {
			// Opening the header in append mode on each call adds one line per file. A write error
			// is only printed, and the remaining files are still processed.
			try (Writer output = new BufferedWriter(new FileWriter(header, true))) {
				output.append(CSSEntry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generates the header part of the given inputfile.
	 * 
	 * @param inputFile
	 *            The inputfile which should be imported.
	 * @return {@link M24TraceMetaModel} object with meta information of the
	 *         given M24 legacy file.
	 */
	private M24TraceMetaModel importFile(File inputFile) {
		// Returns null for files that are not valid M24 or that fail while being read, and convert
		// skips those.
		LogUtil.info(getClass(), String.format("Generate header part of file \"%s\"", inputFile));
		M24TraceMetaModel metaData = null;
		try {
			final M24File ifile = new M24File(inputFile);
			if (!ifile.isValid()) {
				LogUtil.info(getClass(), String.format("File is not valid M24 formated \"%s\"", inputFile));
				ifile.close();
				return metaData;
			}
			LogUtil.info(getClass(), String.format("Importing: \"%s\"", inputFile));
			try {
				metaData = ifile.readMetaData();
				LogUtil.debug(getClass(), metaData.getInfo());
			} finally {
				// Closes the file whether or not reading the header throws.
				ifile.close();
			}
		} catch (FileNotFoundException e) {
			LogUtil.info(getClass(), "Ooops this should never happen!");
			e.printStackTrace();
			// A missing file here ends the whole process with exit status 100.
			System.exit(100);
		} catch (IOException e) {
			LogUtil.error(getClass(), String.format("Unknown error while importing file \"%s\"", inputFile));
			e.printStackTrace();
			return null;
		}
		return metaData;
	}

	/**
	 * Sets the default locale and the UTC time zone before converting. It passes lsbFactor 0, so
	 * the lines carry no LSB column, along with data type i4 and no channel names, so channels
	 * come from the file name suffixes.
	 */
	public static void main(String[] args) {
		Locale.setDefault(Locale.UK);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		if ((args.length != 5)) {
			// If not correct number of input parameters show usage and exit
			System.out.println("Call by java -jar edu.pritadex.commons.model.tracefiles.converters.m24.M24ToCSS FOLDER HEADER_FILENAME CALPER CALIBM SNS_NUMBER");
			System.out.println("Standard calper=1.0 and calibm=0.00185");
		} else {
			M24ToCSS importer = new M24ToCSS();
			String[] empty = new String[0];
			importer.convert(new File(args[0]), new File(args[1]), Float.parseFloat(args[2]), Float.parseFloat(args[3]), 0, NativeDataType.i4,
					empty, Integer.parseInt(args[4]));
		}
	}
}
