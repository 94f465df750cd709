/*
 * Models one detection made in SonoView: a time window given as start plus duration, an optional
 * pick, an event class, a comment, a user, a modification time and the saved view state. The JAXB
 * annotations on the getters define its XML form inside detection.xml. The event class is stored
 * as its short name through private accessors and looked up again on reading. The pick drives the
 * sort time, the validity check and the per-trace onset markers. deepclone() copies the window,
 * texts and pick but keeps the same event class and view-state objects.
 */
package edu.pritadex.commons.detection;

import edu.pritadex.commons.detection.interfaces.HasBoxMarker;
import edu.pritadex.commons.detection.interfaces.HasOnsetMarkers;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.TimeMsXmlAdapter;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a waveform detection in SonoView
 * 
 * Includes pick, event classification, start time, duration, user
 * 
 */

@XmlType(name = "SonoViewDetection")
@XmlAccessorType(XmlAccessType.NONE)
public class SonoViewDetection extends AbstractDetection implements JAXBSerializable, HasBoxMarker, HasOnsetMarkers {

	/** Pick associated with SonoViewDetection ( can be null ) */
	private SonoViewPick pick = null;

	/** View state of SonoView UI at time of detection */
	private TraceViewState traceViewState = null;
	/**
	 * The window runs from startTimeMs to startTimeMs + durationMs, so a start of 1000 and a
	 * duration of 500 give an end of 1500.
	 */
	private long startTimeMs = 0, durationMs = 0;
	private String comment = "", userID = "";
	private long timeModified = 0;
	/**
	 * A new detection starts in the undefined event class, which EventClass.get returns for any
	 * unknown short name.
	 */
	private EventClass eventClass = EventClass.get("");

	/**
	 * Constructor of class.
	 */
	public SonoViewDetection() {
		// JAXB needs a no-argument constructor; the fields keep their defaults until the setters
		// run.
		super();
	}

	/**
	 * Constructor of class.
	 */
	public SonoViewDetection(long startTimeMs, long durationMs, SonoViewPick pick, String userID,
			long timeModified, EventClass eventClass,
			TraceViewState traceViewState) {
		super();
		this.pick = pick;
		this.startTimeMs = startTimeMs;
		this.durationMs = durationMs;
		this.userID = userID;
		this.timeModified = timeModified;
		this.eventClass = eventClass;
		this.traceViewState=traceViewState;
	}

	/**
	 * @return Return an independent clone
	 */
	public SonoViewDetection deepclone() {
		// Only the pick gets a new object, through SonoViewPick.copy(); the event class, source
		// file and TraceViewState are the same objects as in the original, so changing the view
		// state through one detection also changes it for the other.
		SonoViewDetection newDetection = new SonoViewDetection();
		newDetection.pick = this.pick != null ? this.pick.copy() : null;
		newDetection.startTimeMs = this.startTimeMs;
		newDetection.durationMs = this.durationMs;
		newDetection.comment = this.comment;
		newDetection.userID = this.userID;
		newDetection.timeModified = this.timeModified;
		newDetection.eventClass = this.eventClass;
		newDetection.setSource(getSource());
		newDetection.setTraceViewState(this.getTraceViewState());

		return newDetection;
	}

	@Override
	@XmlElement(name = "pick", required = true)
	public SonoViewPick getPick() {
		return pick;
	}

	public void setPick(SonoViewPick pick) {
		this.pick = pick;
	}

	/**
	 * TimeMsXmlAdapter converts the millisecond value to and from its XML text form.
	 */
	@Override
	@XmlElement(name = "startTime", required = true)
	@XmlJavaTypeAdapter(type = long.class, value = TimeMsXmlAdapter.class)
	public long getStartTimeMs() {
		return startTimeMs;
	}

	public void setStartTimeMs(long startTimeMs) {
		this.startTimeMs = startTimeMs;
	}

	@Override
	@XmlElement(required = true)
	public long getDurationMs() {
		return durationMs;
	}
	
	public void setDurationMs(long durationMs) {
		this.durationMs = durationMs;
	}
	
	/**
	 * Computed rather than stored, so changing the start or the duration moves the end with it.
	 */
	@Override
	public long getEndTimeMs() {
		return startTimeMs+durationMs;
	}

	@XmlElement(required = true)
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	@XmlElement(required = true)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@XmlElement(name = "timeModified", required = true)
	@XmlJavaTypeAdapter(type = long.class, value = TimeMsXmlAdapter.class)
	public long getTimeModifiedMs() {
		return timeModified;
	}

	public void setTimeModifiedMs(long timeModified) {
		this.timeModified = timeModified;
	}

	public EventClass getEventClass() {
		return eventClass;
	}

	public void setEventClass(EventClass eventClass) {
		this.eventClass = eventClass;
	}

	/* JAXB methods */
	@XmlElement(name = "eventClass", required = true)
	private String getEventClassJAXB() {
		return eventClass.SHORT_NAME;
	}

	private void setEventClassJAXB(String shortName) {
		eventClass = EventClass.get(shortName);
	}


	@Override
	public String getLabel() {
		// The trailing asterisk marks a detection that has a non-empty comment.
		String label = eventClass.NAME;
		if (!comment.isEmpty()) {
			label += "*";
		}

		return label;
	}
	
	/** Validity states */
	public static final int VALID = 0;
	/**
	 * The codes are keys into VALIDITY_MESSAGES, which turns each code returned by isValid() into
	 * a message.
	 */
	public static final int PICK_NOT_IN_WINDOW = 1;
	public static final int PICK_IS_NULL = 2;
	/** Messages corresponding to elements in validity array */
	public static final Map<Integer, String> VALIDITY_MESSAGES;

	private static Map<Integer, String> createValidityMessageMap() {
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		result.put(VALID, "All data is valid");
		result.put(PICK_NOT_IN_WINDOW, "Pick time must be in event window!");
		result.put(PICK_IS_NULL, "No valid pick defined!");
		return Collections.unmodifiableMap(result);
	}

	static {
		VALIDITY_MESSAGES = createValidityMessageMap();
	}

	/** @return Validity state of detection */
	@XmlTransient
	public int isValid() {
		// Pick must be in bounds of event being viewed!
		if (getPick() == null) {
			return PICK_IS_NULL;
		} else if (getPick().getTimeMs() < getStartTimeMs()
				|| getPick().getTimeMs() > getEndTimeMs()) {
			// Both window ends are inclusive: with a start of 1000 and a duration of 500, a pick
			// at 1500 is VALID and a pick at 1501 is PICK_NOT_IN_WINDOW.
			return PICK_NOT_IN_WINDOW;
		} else {
			return VALID;
		}
	}

	/** @return Time in ms to sort detections on */
	public long getIndexTimeMs() {
		// Sorting by the pick when there is one places a detection at its onset; without a pick it
		// falls back to the window start.
		if (pick != null) {
			return pick.getTimeMs();
		} else {
			return getStartTimeMs();
		}
	}

	/** @return Saved view state of Sonoview window */
	@XmlElement(name = "traceViewState", required = true, nillable = true)
	public TraceViewState getTraceViewState() {
		// nillable lets a detection without a saved view state be written with an explicit nil
		// element.
		return traceViewState;
	}

	public void setTraceViewState(TraceViewState traceViewState) {
		this.traceViewState = traceViewState;
	}
	
	public Color getColor() {
		return getEventClass().COLOR;
	}

	/* Box and onset markers */
	@Override
	public Long getMarker(String composerID) {
		// Returns the pick time only for trace IDs listed in the pick, compared by exact string
		// equality; every other trace, or a detection without a pick, gets null.
		if (pick != null) {
			for (String traceID : pick.getTraceIDs()) {
				if (traceID.equals(composerID)) {
					return pick.getTimeMs();
				}
			}
		}
		return null;

	}

}
