package edu.pritadex.commons.detection;

import edu.pritadex.commons.util.DateTimeUtil;

import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Color;
import java.io.File;

/**
 * Abstract class to represent detections in different formats
 *
 */
public abstract class AbstractDetection implements Comparable<AbstractDetection> {
	
    private File source=null;

	/**
	 * @return Optional pick attached to the detection
	 */
	public SonoViewPick getPick() {
		// Detections without a pick keep this default of null, so callers of getPick() must handle
		// null.
		return null;
	}

	/**
	 * @return Time in ms used to sort and display detections
	 */
	abstract public long getIndexTimeMs();
	
	/**
	 * @return start time in ms
	 */
	abstract public long getStartTimeMs();
	
	/**
	 * @return duration in ms
	 */
	abstract public long getDurationMs();
	
	/**
	 * @return end time in ms
	 */
	abstract public long getEndTimeMs();	

	/**
	 * Orders by getIndexTimeMs() only. Two different detections with the same index time compare
	 * as 0, so a sorted set would keep just one of them.
	 */
	public int compareTo(AbstractDetection other) {
		long time1 = this.getIndexTimeMs();
		long time2 = other.getIndexTimeMs();
		if (time1 > time2) {return 1;}
		else if (time1<time2) {return -1;}
		else {return 0;}
	}

	/**
	 * @return Label to display in Detection Gallery
	 */
	abstract public String getLabel();
	
	public String toString() {
		return getClass().getSimpleName() +" at "+ DateTimeUtil.formatDateTimeISO(getIndexTimeMs()); 
	}

	/**
	 * @return FDSN file this detection was loaded from
	 */
	@XmlTransient
	public File getSource() {
		return source;
	}

	/**
	 * @param source FDSN file this detection was loaded from
	 */
	public void setSource(File source) {
		this.source=source;
	}
	
	@XmlTransient
	public boolean isBulletinEntry() {
		// A detection counts as a bulletin entry exactly when a source file is set;
		// setSource(null) clears it.
		return (source!=null);
	}
	
	
	/**
	 * @return Color for palette bars and Explorer tree in Gallery
	 */
	abstract public Color getColor();
	
	
	/**
	 * @return Comment to display in Detection Gallery
	 */
	abstract public String getComment();
	
	
}
