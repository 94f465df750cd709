/*
 * Ties a trace-view model, a frame and a data store to one shared time selection, which must be
 * set before update() runs because the data store is built from it. The constructor creates the
 * model, then the frame, then fills the model with the active stations. update(), also reached
 * through traceViewListener, replaces the data store only when the selection has left its loaded
 * window. It then clears every cached trace through the model and refreshes the frame.
 */
package edu.pritadex.sonoview.traceview;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.sonoview.traceview.swing.TraceViewFrame;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TraceView {

	private final TraceViewFrame traceViewFrame;
	private TraceViewModel traceViewModel;
	private TraceViewDataStore dataStore = null;
	BoundedLongRangeModel selection = null;

	public final ChangeListener traceViewListener = new ChangeListener() {
		public void stateChanged(ChangeEvent event) {
			update();
		}
	};


	public TraceView() {
		traceViewModel = new TraceViewModel(this);		
		traceViewFrame = new TraceViewFrame(this);
		traceViewModel.updateActiveSns();
	}
	
	public TraceViewFrame getFrame() {
		return traceViewFrame;
	}

	public void setTitle(String title) {
		if(traceViewFrame != null) {
			traceViewFrame.setTitle(title);
		}
	}

	public void setSelection(BoundedLongRangeModel selection) {
		this.selection = selection;
	}
	
	/**
	 * @return the selection
	 */
	public BoundedLongRangeModel getSelection() {
		return selection;
	}

	public void update() {
		// The store is reused while the selection still lies strictly inside its loaded window;
		// otherwise it is rebuilt for the trace IDs of every active station.
		if(dataStore == null || !dataStore.isIncluding(selection)) {
			dataStore = new TraceViewDataStore(traceViewModel.getAllTraceIDs() , selection);
		}
		// Cached samples are cleared after the store may have been replaced, so the next read of
		// any trace model loads from the current store and selection.
		traceViewModel.fireSelectionChange();
		traceViewFrame.update();
		traceViewFrame.revalidate();
	}

	public String toString() {
		String out = " TraceView state:\n";
		out += "Selection: ";
		if(selection == null) {
			out += "null\n";
		}
		else {
			// The selection is held in milliseconds; the extent is cut to whole seconds by integer
			// division, e.g. 90500 ms prints as "90 sec".
			out += DateTimeUtil.formatDateTimeISO(selection.getValue()) + " Length: "
							+ (int) ((selection.getExtent()) / 1000)
							+ " sec\n";
		}
		out += dataStore;
		return out;
	}

	/**
	 * @return the traceViewModel
	 */
	public TraceViewModel getTraceViewModel() {
		return traceViewModel;
	}

	/**
	 * @return the dataStore
	 */
	public TraceViewDataStore getDataStore() {
		return dataStore;
	}

	/**
	 * @param traceViewModel the traceViewModel to set
	 */
	public void setTraceViewModel(TraceViewModel traceViewModel) {
		this.traceViewModel = traceViewModel;
	}



}
