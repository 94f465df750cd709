package edu.pritadex.commons.detection;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Known event classes, looked up by short name */
public class EventClass implements Comparable<EventClass> {

	/**
	 * Keyed by SHORT_NAME and unmodifiable after the static block.
	 */
	private static Map<String, EventClass> map;

	private static final Color COLOR1 = Color.decode("#ef18fe");

	static {
		HashMap<String, EventClass> tmpMap = new HashMap<String, EventClass>();

		// The "" entry is the fallback of get(). Without it, get() with an unknown name recurses
		// until StackOverflowError.
		addToMap(tmpMap, "undefined", "", Color.decode("#000000"), 0); // black
		addToMap(tmpMap, "geotechnical fracture", "fracture", COLOR1, 1);
		addToMap(tmpMap, "close range earthquake", "close", COLOR1, 2);
		addToMap(tmpMap, "local earthquake", "local", COLOR1, 3);
		addToMap(tmpMap, "regional Pn/Pg", "regional", COLOR1, 4);
		addToMap(tmpMap, "teleseismic P/PKP", "teleseismic", COLOR1, 5);
		addToMap(tmpMap, "unspecified noise burst", "noise", Color.decode("#686868"), 6);
		addToMap(tmpMap, "explosion/quarry blast", "blast", Color.decode("#686868"), 7);
		addToMap(tmpMap, "acoustic", "acoustic", Color.decode("#686868"), 8);

		map = Collections.unmodifiableMap(tmpMap);
	}

	/** The full event class name */
	public final String NAME;
	/** The short name for this event class in the detection.xml file */
	public final String SHORT_NAME;
	public final Color COLOR;
	/**
	 * NUMBER alone defines the sort order, so each class needs a distinct number.
	 */
	public final int NUMBER;

	private EventClass(String name, String shortName, Color color, int number) {
		NAME = name;
		SHORT_NAME = shortName;
		COLOR = color;
		NUMBER = number;
	}

	/** Helper method to decrease duplicate code */
	private static void addToMap(Map<String, EventClass> map, String name,
			String shortName, Color color, int number) {
		// A repeated short name replaces the earlier entry.
		map.put(shortName, new EventClass(name, shortName, color, number));
	}

	/**
	 * Gets the event class with the given SHORT_NAME. If there is no
	 * event class with that SHORT_NAME, the class that
	 * represents an undefined event is returned. 
	 * 
	 * @param shortName
	 *            SHORT_NAME of the event class
	 * @return Instance of the event class
	 */
	public static EventClass get(String shortName) {
		EventClass ec = map.get(shortName);
		if (ec != null) {
			return ec;
		} else {
			return get("");
		}
	}
	
	/** @return Sorted list of Event classes */
	public static List<EventClass> getEventClassesSorted() {
		// HashMap order is unspecified, so the list is sorted by NUMBER.
		LinkedList<EventClass> sortedEC = new LinkedList<EventClass>();
		
		for (EventClass ec : map.values()) {
			sortedEC.add(ec);
		}
		
		Collections.sort(sortedEC);
		
		return sortedEC;
	}

	@Override
	public int compareTo(EventClass o) {
		if (this.NUMBER < o.NUMBER) {
			return -1;
		}

		if (this.NUMBER > o.NUMBER) {
			return 1;
		}

		return 0;
	}

}
