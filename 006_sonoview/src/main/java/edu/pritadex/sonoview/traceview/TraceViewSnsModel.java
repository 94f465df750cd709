/*
 * Groups the trace models of one station: a vertical center trace, then the center's north-south
 * and east-west horizontal traces when present, then the vertical trace of each satellite that has
 * one. getAllTraces returns them in that fixed order, which is also the order of the IDs the data
 * store loads. Amplitude queries and selection resets go to every trace in that list.
 */
package edu.pritadex.sonoview.traceview;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;

import java.util.ArrayList;
import java.util.List;

public class TraceViewSnsModel {
	
	private final TraceViewModel traceViewModel;
	private final String  snsName;
	private final TraceViewTraceModel ZCenter;
	private final ArrayList<TraceViewTraceModel> HCenter = new ArrayList<TraceViewTraceModel>();
	private final ArrayList<TraceViewTraceModel> ZAux = new ArrayList<TraceViewTraceModel>();
	
	
	public TraceViewSnsModel(SNS sns, TraceViewModel traceViewModel) {
		snsName = sns.getID();
		this.traceViewModel =traceViewModel;
		// The center vertical trace is created without a null check, unlike the horizontal and
		// satellite traces.
		ZCenter = new TraceViewTraceModel(sns.getCenter().getTraceZ(), this); 
		String hTrace = sns.getCenter().getTraceNS();
		if (hTrace != null) {
			HCenter.add(new TraceViewTraceModel(hTrace, this));
		}
		hTrace = sns.getCenter().getTraceEW();
		if (hTrace != null) {
			HCenter.add(new TraceViewTraceModel(hTrace, this));
		}
		// The satellite list is cast through a raw List to treat its elements as Site.
		for (Site site : (List<Site>) (List) sns.getAllSatellites()) {
			String traceID = site.getTraceZ();
			// Satellites without a vertical trace are skipped.
			if(traceID != null) {
				ZAux.add(new TraceViewTraceModel(traceID, this));
			}
		}
	}
	
	public ArrayList<TraceViewTraceModel> getAllTraces() {
		// A new list is built on each call; adding to or removing from it leaves the station's own
		// lists unchanged.
		ArrayList<TraceViewTraceModel> result = new ArrayList<TraceViewTraceModel>();
		result.add(ZCenter);
		for (TraceViewTraceModel traceModel : HCenter) {
			result.add(traceModel);
		}
		for (TraceViewTraceModel traceModel : ZAux) {
			result.add(traceModel);
		}
		return result;
	}
	
	public String getSnsName() {
		return snsName;
	}
	
	public float getAbsValueAllTraces() {
		// Takes the largest peak over all traces of the station; bad traces report 0.
		float absValue=0f;
		for (TraceViewTraceModel traceModel : getAllTraces()) {
			float traceAbsValue = traceModel.getAbsValue();
			if ( traceAbsValue > absValue ) {
				absValue = traceAbsValue;
			}
		}
		return absValue;
	}

	/**
	 * @return the traceViewModel
	 */
	public TraceViewModel getTraceViewModel() {
		return traceViewModel;
	}

	/**
	 * @return the ZCenter
	 */
	public TraceViewTraceModel getZCenter() {
		return ZCenter;
	}

	/**
	 * @return the hCenter
	 */
	public ArrayList<TraceViewTraceModel> getHCenter() {
		return HCenter;
	}

	/**
	 * @return the zAux
	 */
	public ArrayList<TraceViewTraceModel> getZAux() {
		return ZAux;
	}

	public void fireSelectionChange() {
		for (TraceViewTraceModel traceModel : getAllTraces()) {
			traceModel.fireSelectionChange();
		}
	}

}
