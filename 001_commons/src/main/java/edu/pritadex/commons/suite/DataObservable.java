package edu.pritadex.commons.suite;

import java.util.Observable;

/**
 * <code>DataObservable</code> is just a wrapper for <code>Observable</code>.
 * For some reason, Observable.setChanged was a non-public method.
 *
 */
public class DataObservable extends Observable {

    /**
     * Creates a new instance of DataObservable
     */
    public DataObservable() {
    }

    /**
     * Call setChanged() and notifyObservers().
     *
     * @see Observable
     */
    public final void updated() {
        // Observable.notifyObservers does nothing unless the changed flag is set, so this call
        // must come first.
        this.setChanged();
        this.notifyObservers();
    }
}
