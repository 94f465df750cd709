/*
 * Holds the active stations of the trace view and the display settings they share. updateActiveSns
 * creates one station model per active station from the suite knowledge base, and getAllTraceIDs
 * collects their trace IDs for the data store. Filter, common scaling, aux and horizontal
 * visibility and gain step are all read and written through getState. getState uses the state
 * passed to setState when there is one and the model's own state otherwise, so setters change
 * whichever state is current. fireSelectionChange and getAbsValueAllSns fan out to every station
 * model.
 */
package edu.pritadex.sonoview.traceview;

import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.suite.SuiteManager;

import java.util.ArrayList;

public class TraceViewModel {
	
	private  ArrayList<TraceViewSnsModel> activeSns = new ArrayList<TraceViewSnsModel>();
	private TraceView traceView;
	
	private final TraceViewState intrinsicTraceViewState;
	private TraceViewState currentTraceViewState;
	
	/**
	 * The gain step is clamped to -4..4, so getGain ranges from 1/16 to 16.
	 */
	private final static int MAXGAINSTEP = 4;
	
	public TraceViewModel() {
		intrinsicTraceViewState = new TraceViewState();
		// A null current state means the intrinsic state is in use.
		currentTraceViewState = null;
		this.traceView = null;
	}
	
	public TraceViewModel(TraceView traceView) {
		intrinsicTraceViewState = new TraceViewState();
		currentTraceViewState = null;
		this.traceView = traceView;
	}
	
	public ArrayList<String> getAllTraceIDs() {
		ArrayList<String> traceIDs = new ArrayList<String>();
		for (TraceViewSnsModel snsModel : activeSns) {
			for(TraceViewTraceModel traceModel: snsModel.getAllTraces()) {
				traceIDs.add(traceModel.getTraceId());
			}
		}
		return traceIDs;
	}
	
	public void updateActiveSns() {
		// Station models are appended without clearing the list, so a second call adds each
		// station again.
		for (SNS oneSns : SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS()) {
			activeSns.add(new TraceViewSnsModel(oneSns, this));			
		}
	}
	
	public TraceViewState getState() {
		// After setState(null) the intrinsic state, which keeps its own values meanwhile, becomes
		// current again.
		if(currentTraceViewState != null) {
			return currentTraceViewState;
		}
		return intrinsicTraceViewState;
	}
	
	public void setState(TraceViewState state) {
		currentTraceViewState = state;
	}

	/**
	 * @return the activeSns
	 */
	public ArrayList<TraceViewSnsModel> getActiveSns() {
		return activeSns;
	}

	/**
	 * @param activeSns the activeSns to set
	 */
	public void setActiveSns(ArrayList<TraceViewSnsModel> activeSns) {
		this.activeSns = activeSns;
	}

	/**
	 * @return the traceView
	 */
	public TraceView getTraceView() {
		return traceView;
	}

	/**
	 * @return the filter
	 */
	public TraceViewState.FilterType getFilter() {
		return getState().filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setFilter(TraceViewState.FilterType filter) {
		getState().filter = filter;
	}

	/**
	 * @return the commonScaling
	 */
	public boolean isCommonScaling() {
		return getState().commonScaling;
	}

	/**
	 * @param b the commonScaling to set
	 */
	public void setCommonScaling(boolean b) {
		getState().commonScaling = b;
	}
	
	/**
	 * Takes the largest peak over all stations, 0 when there are none or all traces are bad; trace
	 * models may load samples during the call.
	 */
	public float getAbsValueAllSns() {
		float absValue=0f;
		for (TraceViewSnsModel snsModel : getActiveSns()) {
			float traceAbsValue = snsModel.getAbsValueAllTraces();
			if ( traceAbsValue > absValue ) {
				absValue = traceAbsValue;
			}
		}
		return absValue;
	}
	
	public void fireSelectionChange() {
		for (TraceViewSnsModel snsModel : getActiveSns()) {
			snsModel.fireSelectionChange();
		}
	}

	/**
	 * @return the showAuxTraces
	 */
	public boolean isShowAuxTraces() {
		return getState().showAuxTraces;
	}

	/**
	 * @param show the showAuxTraces to set
	 */
	public void setShowAuxTraces(boolean show) {
		getState().showAuxTraces = show;
	}

	/**
	 * @return the showHorizontalTraces
	 */
	public boolean isShowHorizontalTraces() {
		return getState().showHorizontalTraces;
	}

	/**
	 * @param show the showHorizontalTraces to set
	 */
	public void setShowHorizontalTraces(boolean show) {
		getState().showHorizontalTraces = show;
	}
	
	public void changeGain(boolean increase) {
		// At step 4 an increase does nothing, and at -4 a decrease does nothing.
		if (increase && getState().gainStep < MAXGAINSTEP) {
			getState().gainStep++;
		}
		else if (!increase && getState().gainStep > -MAXGAINSTEP) {
			getState().gainStep--;
		}
	}
	
	public float getGain() {
		// The step is a power-of-two exponent, e.g. step -2 gives 0.25 and step 3 gives 8.
		return (float) Math.pow(2, getState().gainStep);
	}
	
	public void resetGain() {
		getState().gainStep = 0;
	}

}
