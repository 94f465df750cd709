package edu.pritadex.hypoline.ui.arraybeamprocessing;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A data provider for functions with names.
 */
public final class NamedSeries implements Iterable<NamedSeries.Entry> {
	
	/** The series name. */
	private String name;
	
	public final double scale;
	
	/** The series values. */
	private final ArrayList<Entry> entries = 
		new ArrayList<Entry>();

	/**
	 * Constructs the named series.
	 * 
	 * @param name the series name 
	 * @param scale the scale
	 */
	public NamedSeries(final String name, final double scale) {
		this.name = name;
		this.scale = scale;
	}
	
	/**
	 * Adds the value with the x label to the series.
	 * 
	 * @param x the x label
	 * @param value the value
	 */
	public final void addEntry(final String x, 
							   final double value) {
		// addEntry takes the label first while Entry takes the value first. Entries keep insertion
		// order, and duplicate labels are kept.
		entries.add(new Entry(value, x));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Iterator<Entry> iterator() {
		// Returns the live list's iterator: remove() deletes entries, and adding during iteration
		// throws ConcurrentModificationException.
		return entries.iterator();
	}
	
	/**
	 * An entry of the series.
	 */
	public static final class Entry {
		public final double value;
		public final String label;
		
		Entry(
			final double value,
			final String label) {
			this.value = value;
			this.label = label;
		}
	}
}
