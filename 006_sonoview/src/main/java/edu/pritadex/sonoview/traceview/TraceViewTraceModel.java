/*
 * Holds the samples of one trace over the current selection and their peak absolute value, loading
 * both lazily from the view's data store. The load reads the selection and the current filter
 * through the station and trace-view models. It subtracts the mean when the filter has no highpass
 * and records any failure in a bad-data flag. fireSelectionChange clears the cache so the next
 * read reloads.
 */
package edu.pritadex.sonoview.traceview;

import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.sonoview.swing.FilteringTrace;

public class TraceViewTraceModel {
	private final TraceViewSnsModel snsModel;
	private final String  traceId;
	private float absValue = 0;
	private float[] values;
	private boolean dataBad = false;
	
	public TraceViewTraceModel(String traceId, TraceViewSnsModel snsModel) {
		this.traceId = traceId;  
		this.snsModel = snsModel;
	}
	
	public String getTraceId() {
		return traceId;
	}
	
	public float getAbsValue() {
		if ( values == null ) {
			// values stays null after a failed load, so every call here retries the load.
			loadValues();
		}
		return absValue;
	}

	private boolean isDataBad() {
		return this.dataBad;
	}
	
	private void loadValues() {
		TraceView traceView = snsModel.getTraceViewModel().getTraceView();
		double start = DateTimeUtil.convertLongMsToDoubleS(traceView.getSelection().getValue());
		double end = DateTimeUtil.convertLongMsToDoubleS(traceView.getSelection().getValue() + traceView.getSelection().getExtent());
		try {
			// Any exception, including a trace missing from the store, marks the data bad and
			// leaves absValue at 0.
			values = traceView.getDataStore().getTraceData(traceId, start, end, traceView.getTraceViewModel().getFilter());
		}
		catch (Exception e) {
			values = null;
			absValue = 0;
			dataBad = true;
			return ;
		}
		// remove the mean only when the filter has no highpass
		boolean centered = !FilteringTrace.hasHighpass(traceView.getTraceViewModel().getFilter());
		//mean
		float mean = 0;
		int n = 0;
		if(centered) {
			for (int i = 0; i < values.length; i++) {
				if (!Float.isNaN(values[i])) {
					mean += values[i];
					n++;
				}
			}
			// If every sample is NaN, n is 0 and mean becomes NaN, which turns every sample NaN
			// below.
			mean /= n;
		}
		//absolute value 
		absValue = 0;
		for (int i = 0; i < values.length; i++) {
			// Samples are centered in place, e.g. samples 1 and 3 with mean 2 become -1 and 1,
			// giving absValue 1.
			if(centered)
				values[i] -= mean;
			// A NaN is never greater than absValue, so NaN samples do not affect the peak.
			float val = Math.abs(values[i]);
			if ( val > absValue ) {
				absValue = val;
			}
		}
	}

	public float[] getValues() {
		// After a failed load this returns null without retrying until fireSelectionChange clears
		// the flag.
		if ( isDataBad() ) {
			return null;
		}
		if ( values == null ) {
			loadValues();
		}
		return values;
	}

	public void fireSelectionChange() {
		// The samples and the bad-data flag are cleared. absValue keeps its old value until the next load.
		values=null;
		dataBad = false;
	}
	

}
