/*
 * Keeps ChangeListeners in a Swing EventListenerList and notifies all of them whenever a subclass
 * calls fireStateChanged.
 */
package edu.pritadex.commons.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base of the models that tell their ChangeListeners when they change.
 */
public abstract class AbstractChangeReportingModel {
	private final EventListenerList listenerList = new EventListenerList();

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		// Every listener of one call gets the same event, with this model as its source;
		// getListeners returns a fresh array, so adding or removing listeners inside the loop does
		// not disturb it.
		final ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}
}
