/*
 * Loads and caches samples for a set of traces over a time window wider than the current
 * selection, and derives filtered copies on demand. The constructor computes the window from the
 * selection plus a samplerate-dependent margin, then requests each trace separately from the
 * suite's trace provider. Traces the provider rejects with IllegalArgumentException are logged and
 * left out. getTraceData serves raw samples when no filter is given, otherwise it builds the
 * filtered set for that filter on first use. isIncluding lets the owner decide whether the store
 * still covers a new selection.
 */
package edu.pritadex.sonoview.traceview;

import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.model.AbstractTrace;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.sonoview.swing.FilteringTrace;

import java.util.ArrayList;
import java.util.HashMap;

public class TraceViewDataStore {

	private final double epochStart;
	private final double epochEnd;
	private final HashMap<String, AbstractTrace> rawData;
	private final HashMap<TraceViewState.FilterType, HashMap<String, AbstractTrace>> filteredData;

	public TraceViewDataStore(ArrayList<String> traceIDs, BoundedLongRangeModel selection) {
		float samplerate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();
		// margin in ms loaded on both sides of the selection, depending on the samplerate
		int expand = (int) (16384000f / samplerate);
		// Selection values are milliseconds; the window bounds are kept in seconds for the trace
		// provider and getSamples.
		epochStart = DateTimeUtil.convertLongMsToDoubleS(selection.getValue() - expand);
		epochEnd = DateTimeUtil.convertLongMsToDoubleS(selection.getValue() + selection.getExtent() + expand);
		rawData = new HashMap<String, AbstractTrace>();
		filteredData = new HashMap<TraceViewState.FilterType, HashMap<String,AbstractTrace>>();
		TraceProvider traceProvider = SuiteManager.INSTANCE.getTraceProvider();
		AbstractTrace[] traces;
		for (String string : traceIDs) {
			try {
				// One request per ID keeps a rejected trace from losing the others; only the first
				// returned trace is stored.
				traces = traceProvider.requestTrace(getEpochStart(), getEpochEnd(), samplerate, new String[] {string});
				rawData.put(string, traces[0]);
			} catch (IllegalArgumentException e) {
				// The ID gets no entry, so later lookups for it fail; TraceViewTraceModel catches
				// that exception and marks the trace bad.
				LogUtil.info(getClass(), e.getMessage());
			}
		}
	}

	public float[] getTraceData(String traceID, double start, double end, TraceViewState.FilterType filter) {
		if(filter == null) {
			return rawData.get(traceID).getSamples(start, end);
		}
		// Each filter type is computed once and then reused for as long as this store lives.
		if(!filteredData.containsKey(filter)) {
			filterData(filter);
		}
		return filteredData.get(filter).get(traceID).getSamples(start, end);
	}

	public void filterData(TraceViewState.FilterType filter) {
		filteredData.put(filter, new HashMap<String, AbstractTrace>());
		for (String string : rawData.keySet()) {
			// Every raw trace is wrapped and filtered, and the result is stored under the same
			// trace ID.
			FilteringTrace temp = new FilteringTrace(rawData.get(string));
			temp.filter(filter);
			filteredData.get(filter).put(string, temp);
		}
	}

	public boolean isIncluding(BoundedLongRangeModel selection) {
		double selectionStart = DateTimeUtil.convertLongMsToDoubleS(selection.getValue());
		double selectionEnd = DateTimeUtil.convertLongMsToDoubleS(selection.getValue() + selection.getExtent());
		// Strict comparisons mean a selection touching a window edge counts as not included and
		// forces a reload.
		return (selectionStart > this.epochStart && 
				selectionEnd < this.epochEnd);
	}

	public double getEpochStart() {
		return epochStart;
	}
	public double getEpochEnd() {
		return epochEnd;
	}

	public String toString() {
		String out = "TraceViewDataStore:\n"
			+ "from "
			+ DateTimeUtil.formatDateTimeISO(getEpochStart()) + "\n" + "to   "
			+ DateTimeUtil.formatDateTimeISO(getEpochEnd()) + "\n";

		for (String traceID : rawData.keySet()) {
			AbstractTrace trace = rawData.get(traceID);
			out += "RAW:"+traceID +": " + trace.getStationID() + "-"
					+ trace.hashCode() + "-"
					+ DateTimeUtil.formatDateTimeISO(trace.getStartEpochTime())
					+ "-" + trace.getLength() + "nspl-"
					+ trace.getSamplerate() + "Hz\n";
		}
		for (TraceViewState.FilterType filter : filteredData.keySet()) {
			for (String traceID : filteredData.get(filter).keySet()) {
				AbstractTrace trace = filteredData.get(filter).get(traceID);
				out += filter.toString()+":"+traceID +": " + trace.getStationID() + "-"
						+ trace.hashCode() + "-"
						+ DateTimeUtil.formatDateTimeISO(trace.getStartEpochTime())
						+ "-" + trace.getLength() + "nspl-"
						+ trace.getSamplerate() + "Hz\n";
			}
		}
		return out;
	}

}
