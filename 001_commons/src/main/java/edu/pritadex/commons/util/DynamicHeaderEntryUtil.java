/*
 * Resolves trace definitions whose path holds the time placeholders %Y, %y, %j and %H into
 * concrete trace entries. The File overload of firstMatch turns the placeholders into glob
 * wildcards, walks the tree from the last directory before the first placeholder, and stops at the
 * first matching file. The other overload probes that file with the shared MiniSeedToCSS reader
 * and builds an entry from its first header. defineFullEntries steps through a time window hourly
 * or daily, fills the placeholders for each step, and creates one entry per header of each
 * existing file; createEntry combines station data from the definition with sample data from the
 * header.
 */
package edu.pritadex.commons.util;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import edu.pritadex.commons.model.tracefiles.TraceFileMetadata;
import edu.pritadex.commons.model.tracefiles.converters.HeaderLine;
import edu.pritadex.commons.model.tracefiles.converters.MiniSeedToCSS;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public final class DynamicHeaderEntryUtil {

	/**
	 * One reader instance serves both firstMatch and defineFullEntries.
	 */
	static final MiniSeedToCSS miniseedReader = new MiniSeedToCSS();
	/**
	 * Maps each placeholder to the formatter whose output replaces it; the keys are visited in
	 * HashMap order.
	 */
	private static HashMap<String, SimpleDateFormat> identifiers = new HashMap<String, SimpleDateFormat>();
	static {
		identifiers.put("%Y", new SimpleDateFormat("yyyy"));
		identifiers.put("%y", new SimpleDateFormat("yy"));
		identifiers.put("%j", new SimpleDateFormat("DDD"));
		identifiers.put("%H", new SimpleDateFormat("HH"));
		for (SimpleDateFormat format : identifiers.values()) {
			// UTC keeps the substituted hour and day-of-year tied to the epoch time rather than
			// the local zone.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	}

	/** finds the first matching data file */
	public static final File firstMatch(File incompleteFilename) {
		File result = null;
		String filterString = incompleteFilename.getAbsolutePath();
		for (String identifier : identifiers.keySet()) {
			// Keeps only the text before the earliest placeholder, e.g. "/data/%Y/%j/ST.%H"
			// becomes "/data/"; a path without placeholders stays whole.
			filterString = filterString.split(identifier)[0];
		}
		// Cutting at the last separator leaves a directory, e.g. "/data/ST%Y" gives prefix
		// "/data/ST" and root "/data".
		String rootDir = filterString.substring(0,
				filterString.lastIndexOf(File.separator));
		filterString = incompleteFilename.getAbsolutePath();
		for (String identifier : identifiers.keySet()) {
			filterString = filterString.replace(identifier, "*");
		}
		final ArrayList<File> match = new ArrayList<File>();
		try {
			final PathMatcher matcher = FileSystems.getDefault().getPathMatcher(
					"glob:" + filterString);
			SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
				// check each entry via the PathMatcher
				@Override
				public FileVisitResult visitFile(Path file,
						BasicFileAttributes attrs) throws IOException {
					Path absolute = file.toAbsolutePath();
					if (matcher.matches(absolute)) {
						match.add(absolute.toFile());
						// Ending the walk here keeps at most one match, whichever the walk reaches
						// first.
						return FileVisitResult.TERMINATE;
					} else {
						return FileVisitResult.CONTINUE;
					}
				}
			};
			Files.walkFileTree(Paths.get(rootDir), visitor);
		} catch (IOException e) {
			LogUtil.error(DynamicHeaderEntryUtil.class, "Problem searching trace files in " + rootDir + ": " + e.getMessage());
		}
		// Null when nothing matched or the walk failed.
		result = match.size() == 0 ? null : match.get(0);
		return result;
	  }

	public static final AbstractTraceFile firstMatch(
			AbstractTraceFile incompleteDefinition) {
		File match = firstMatch(incompleteDefinition.getTraceDataFile());
		// A missing file, or a file with no headers, gives null instead of an entry.
		List<HeaderLine> headers = match == null ? null : miniseedReader.probeFile(match);
		if (headers == null || headers.isEmpty()) {
			return null;
		}
		HeaderLine headerLine = headers.get(0);
		return createEntry(incompleteDefinition, headerLine);
	}

	/** creates concrete entries for all variables whithin specified window */
	public static final List<AbstractTraceFile> defineFullEntries(
			AbstractTraceFile incompleteDefinition, double tbeg, double tend) {
		// change the start time so it will represent the time of the full
		// concrete successor
		LinkedList<AbstractTraceFile> result = new LinkedList<AbstractTraceFile>();
		Calendar start = DateTimeUtil.epochToCalendar(tbeg);
		int plusAmount = 0;
		// Truncating tbeg to the hour or day start aligns every step with a file period, e.g.
		// 10:37:12 with HOUR becomes 10:00:00; any other dynamic type returns an empty list.
		switch (incompleteDefinition.getDynamic()) {
		case HOUR:
			// Step in milliseconds; a day is 86,400,000, which fits in an int.
			plusAmount = 1000 * 60 * 60;
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			break;
		case DAY:
			plusAmount = 1000 * 60 * 60 * 24;
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			break;
		default:
			return result;
		}

		long currentTime = DateTimeUtil.doubleSecondsToLongMilliseconds(DateTimeUtil
				.calendarToEpoch(start));
		long endTime = DateTimeUtil
				.doubleSecondsToLongMilliseconds(tend);
		File tuneFile = incompleteDefinition.getTraceDataFile();
		// The end is inclusive: a window of 10:37 to 12:05 stepped hourly visits 10:00, 11:00 and
		// 12:00.
		while (currentTime <= endTime) {
			String filterString = tuneFile.getAbsolutePath();
			for (String identifier : identifiers.keySet()) {

				// The long is formatted as epoch milliseconds, so day-of-year 5 becomes "005" and
				// hour 3 becomes "03".
				filterString = filterString.replace(identifier, identifiers
						.get(identifier).format(currentTime));
			}
			File currentFile = new File(filterString);
			// Steps whose file does not exist add nothing.
			if (currentFile.exists()) {
				List<HeaderLine> headers = miniseedReader
						.probeFile(currentFile);
				for (HeaderLine headerLine : headers) {
					result.add(createEntry(incompleteDefinition, headerLine));
				}
			}
			currentTime += plusAmount;
		}
		return result;
	}

	/** creates a concrete entry, based on an incomplete entry and an header line */
	private static final AbstractTraceFile createEntry(
			AbstractTraceFile incompleteDefinition, HeaderLine headerLine) {
		TraceFileMetadata meta = new TraceFileMetadata();
		// The entry points at the directory and file named in the header, not at the template
		// path.
		File file = java.nio.file.Paths
				.get(headerLine.getDirectory(), headerLine.getFilename()).toAbsolutePath().toFile();

		//start with duplicating incomplete entry
		meta.setStationName(incompleteDefinition.getStationName());
		meta.setStationChannel(incompleteDefinition.getStationChannel());
		
		meta.setStartEpochTime(headerLine.getEpoch());
		// The sample count is narrowed to int.
		meta.setLength((int) headerLine.getNsamp());
		meta.setSamplerate(headerLine.getSamprate());
		meta.setCalibration(incompleteDefinition.getCalibration());
		// At creation, the original rate and length equal the current ones.
		meta.setOriginalSamplerate(meta.getSamplerate());
		meta.setOriginalLength(meta.getLength());
		meta.setTraceDataFile(file);
		meta.setByteOffset(headerLine.getByteOffset());
		String dataWidth;
		try {
			dataWidth = headerLine.getDattyp();
			meta.setDataType(dataWidth);
		} catch (Exception e) {
			LogUtil.error(DynamicHeaderEntryUtil.class, "Problem reading header file: " + e.getMessage());
			e.printStackTrace();
		}
		
		AbstractTraceFile concreteEntry = meta.createNativeFileInstance();
		return concreteEntry;
	}

}
