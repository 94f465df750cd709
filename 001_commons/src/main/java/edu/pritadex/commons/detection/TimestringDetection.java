package edu.pritadex.commons.detection;

import edu.pritadex.commons.detection.interfaces.HasLineMarker;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * AbstractDetection implementation storing and formatting arbitrary
 * date-time strings
 */
public class TimestringDetection extends AbstractDetection implements HasLineMarker {

	private static final String REGEXP_COMMENT = "#";
	private static final String REGEXP_SEPARATOR = "[,\\t]";
	private static final Color COLOR = Color.decode("#9b15a4");

	private final long timeMs;
	private final String comment;

	public TimestringDetection(long timeMs, String comment, File source) {
		this.comment = comment;
		this.timeMs = timeMs;
		setSource(source);
	}

	@Override
	public long getIndexTimeMs() {
		return timeMs;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public String getLabel() {
		try {
			// A null comment, or a source without a parent directory, throws here and yields the
			// "*" label. With "/" as separator, /data/run/picks.txt gives "from ../run/picks.txt".
			if (comment.isEmpty())
				return "from .." + PlatformUtil.getSeparator() +
						getSource().getParentFile().getName() +
						PlatformUtil.getSeparator() + getSource().getName();
			else
				return comment;
		} catch (Exception e) {
			LogUtil.warn(getClass(), "could not create label for " + this);
			return "*";
		}
	}

	/**
	 * parses a text file. Lines consisting only of the comment marker are skipped.
	 * Every other line defines one item consisting of a date-time string and an
	 * optional comment, separated by a comma or tab character.
	 * Lines with an invalid date are logged and skipped.
	 * @param file file to be parsed
	 * @return ArrayList with all detections found in file file or
	 *         null if file could not be parsed.
	 */
	public static ArrayList<TimestringDetection> readFromFile(File file) {
		ArrayList<TimestringDetection> entries = new ArrayList<TimestringDetection>();
		try (BufferedReader entryFileReader = new BufferedReader(new FileReader(file))) {

			String currentLine;
			int lineNumber = 0;
			while ((currentLine = entryFileReader.readLine()) != null) {
				lineNumber++;
				// matches needs the whole line to equal "#", so a line like "# note" is not
				// skipped; its date fails to parse and it is logged below.
				if (!currentLine.matches(REGEXP_COMMENT)) {
					// Limit 2 splits only at the first comma or tab, so the comment itself may
					// contain commas or tabs.
					String[] columns = currentLine.split(REGEXP_SEPARATOR, 2);
					long time;
					try {
						time = DateTimeUtil.parseDateTime(columns[0]).getTimeInMillis();
					} catch (Exception e) {
						LogUtil.error(TimestringDetection.class, "Invalid date " + columns[0] + " in "
								+ file.getAbsolutePath() + ":" + lineNumber);
						// Only this line is dropped; lineNumber is 1-based in the log message.
						continue;
					}
					String comment;
					if (columns.length > 1)
						comment = columns[1].trim();
					else
						comment = "";
					entries.add(new TimestringDetection(time, comment, file));
				}
			}
			entryFileReader.close();
		} catch (Exception e){
			LogUtil.error(TimestringDetection.class, e.toString());
			// Callers can tell a read failure (null) from a readable file with no entries (empty
			// list).
			return null;
		}
		return entries;
	}

	@Override
	public Color getColor() {
		return COLOR;
	}

	@Override
	public long getStartTimeMs() { return timeMs; }

	/**
	 * A point in time: end time equals start time.
	 */
	@Override
	public long getDurationMs() { return 0; }

	@Override
	public long getEndTimeMs() { return getStartTimeMs() + getDurationMs(); }

	@Override
	public long getLineMs() {
		return timeMs;
	}
}
