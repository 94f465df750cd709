package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.ui.AbstractChangeReportingModel;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.sonogram.ArraySonogramModel;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.Cursor;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Splits a time range into a fixed number of row models and loads them in the background, firing a
 * state change as rows arrive.
 */
public class DefaultLargeSonogramModel extends AbstractChangeReportingModel {

	private static final long serialVersionUID = -2667498630748905672L;
	
	final private RowSonogramModel[] rows ;
	final private BoundedLongRangeModel timeRangeModel ;

	final private SNS[] arrays;
	final private SonogramProvider sonogramProvider ;
	
	// How many rows more the worker thread should load
	// for up/down scrolling
	final private int prefetchNum;
	
	
	// This is the overlap between two row models; every row
	// is loaded with its own length plus this overlap.
	final private long overlapMilliSeconds;
	
	
	private Worker worker = null ;
	
	
	private boolean screenUpdating = false;
	
	
	/**
	 * This constructor takes a time range and automatically divides it into slots for each row.
	 * Thus, the timeRangeModel must have a valid 32-bit signed interger extend value, and be valid.
	 * 
	 * @param arrays 
	 * 				The arrays that should be drawn
	 * @param timeRangeModel
	 * 				The time range that should be loaded.
	 * @param sonogramProvider
	 * 				The provider that will be queried for the actual sonogram data.
	 * @param prefetchNum
	 * 				Number of additional rows to load; negative values count as 0.
	 * @param overlapMilliSeconds
	 * 				Overlap added to each row; negative values count as 0.
	 * 
	 * @throws IllegalArgumentException if the time range holds more rows than an array can hold.
	 */
	public DefaultLargeSonogramModel(
			SNS[] arrays,
			BoundedLongRangeModel timeRangeModel,
			SonogramProvider sonogramProvider,
			
			final int prefetchNum,
			final long overlapMilliSeconds) {
		// The row count is fixed here from extent and increment, e.g. extent 86400000 and
		// increment 3600000 give 24 rows; later changes to the range keep this count.
		long numberSonograms = timeRangeModel.getExtent() / timeRangeModel.getIncrement() ; 
		if(numberSonograms > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("extend of time range model contains more sonograms than an array could handle");
		}  
		
		this.arrays = arrays ;
		
		this.prefetchNum = prefetchNum > 0 ? prefetchNum : 0;
		
		this.overlapMilliSeconds = overlapMilliSeconds > 0 ? overlapMilliSeconds : 0;
		
		
		// The check above keeps this cast within int range.
		this.rows = new RowSonogramModel[(int) numberSonograms];
		this.sonogramProvider = sonogramProvider  ;
		this.timeRangeModel = timeRangeModel ;
			
		// Every change of the time range restarts loading of all rows.
		timeRangeModel.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				updateData();
			}
		});
			
		 // fetch initial data
		updateData() ;

	}
	
	
	public int size() {
		return rows.length;
	}
	
	public RowSonogramModel get(int index) {
		return rows[index];
	}
	
	/**
	 * Clears every row and notifies listeners, so views show no data after a failed load.
	 */
	private void reset() {
		Arrays.fill(rows, null);
		fireStateChanged();
	}
	public final long getOverlapMilliSeconds() {
		return overlapMilliSeconds;
	}
	
	/**
	 * Cancels with interruption, unlike updateData, which lets the running provider call finish.
	 */
	public final void destroyWorkers() {
		if(worker!=null) {
			worker.cancel(true);
			worker = null;
		}
	}


	/**
	 * Cancels any running worker first; process and done discard results of cancelled workers, so
	 * only the newest load fills the rows.
	 */
	private void updateData() {
		
		if(worker != null) {
			worker.cancel(false);
			worker = null;
		}
		
		long startTime = timeRangeModel.getValue();
		// Divide the whole time range by the number of rows.
		// Thus we draw the whole time range when we have n-rows,
		// no matter how big the range.
		long rowWidth = timeRangeModel.getExtent() / rows.length;
				
		List<WorkerConfiguration> jobConfig = new LinkedList<WorkerConfiguration>();
		
		// Also loads prefetchNum rows past the visible ones. E.g. with rowWidth 3600000 and
		// overlap 60000, row 2 starts at value+7200000 and spans 3660000 ms, reaching 60000 ms
		// into row 3.
		for(int rowNum=0; rowNum < rows.length+prefetchNum; rowNum++) {
			WorkerConfiguration config = new WorkerConfiguration(
					rowNum, startTime,
					rowWidth + overlapMilliSeconds, overlapMilliSeconds);
			
			jobConfig.add(config);
			startTime += rowWidth;
		}
		
		worker = new Worker(jobConfig, sonogramProvider);
		LogUtil.debug(getClass(), "updateData(): starting worker"
				+ " ("
				+ "timeRangeModel="+timeRangeModel.toString()
				+ ")");
		SonoViewManager.getInstance()
		.getMainFrame()
		.getContentPane()
		.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		screenUpdating = true;
		worker.execute();
	}
	
	public BoundedLongRangeModel getTimeRangeModel() {
		return timeRangeModel;
	}

	
	/**
	 * One load job; its row model is created empty and filled by the worker.
	 */
	private final class WorkerConfiguration {
		final public int position ;
		final public long start;
		final public long fullLengthMs;
		final public long overlapMs;
		final public RowSonogramModel result ;
		
		public WorkerConfiguration(int position, long start,
				long fullLengthMs, long overlapMs) {
			this.position = position;
			this.start = start;
			this.fullLengthMs = fullLengthMs;
			this.overlapMs = overlapMs;
			this.result = new RowSonogramModel(
					start, fullLengthMs, overlapMs);
		}
		
	}
	
	/**
	 * Loads the row sonograms in the background and publishes
	 * every finished row.
	 */
	private final class Worker extends SwingWorker<List<WorkerConfiguration>, WorkerConfiguration> {

		private final List<WorkerConfiguration> jobConfig ;
		private final SonogramProvider provider ;

		private Worker(List<WorkerConfiguration> jobConfig,
				SonogramProvider provider) {
			this.jobConfig = jobConfig;
			this.provider = provider;
		}

		
		@Override
		protected List<WorkerConfiguration> doInBackground() throws Exception {

			final Iterator<WorkerConfiguration> it = jobConfig.iterator(); 
			
			LogUtil.debug(getClass(), "worker.doInBackground(): worker running");

			// Cancellation is checked only between rows, so the row being loaded is still finished
			// and published.
			while (!isCancelled() && it.hasNext()) {
				WorkerConfiguration config = it.next();
				for(SNS array : arrays) {
					ArraySonogramModel arraySono = provider.getStationSonogram(
							config.start,
							config.fullLengthMs, array);
					// Arrays for which the provider returns null are left out, so a row may hold
					// fewer arrays than requested.
					if(arraySono != null) {
						arraySono.setArray(array);
						config.result.add(arraySono);						
					}
				}
				
				// Progessively update screen.
				publish(config);

			}
			
			LogUtil.debug(getClass(), "worker.doInBackground(): worker finished");

			return jobConfig;
		}

		@Override
		protected void process(List<WorkerConfiguration> results) {
			// Chunks from a cancelled worker are dropped, so a replaced worker cannot overwrite
			// rows of a newer load.
			if(isCancelled() || isDone() || results.size() < 1) {
				return;
			}
			
			for(WorkerConfiguration c : results) {
				// Prefetched rows are not stored. Rows are published in order, so the first
				// prefetched one means all visible rows are in and the wait cursor is reset once.
				if(c.position < rows.length) {
					rows[c.position] = c.result;
				}
				else if(screenUpdating) {
					SonoViewManager.getInstance()
					.getMainFrame()
					.getContentPane()
					.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					screenUpdating = false;

				}
			}
			
			LogUtil.debug(getClass(), "worker.process(): processed partial results");

			// Signal that we have new data and it should be repaint.
			fireStateChanged();
			
		}

		@Override
		protected void done() {
			
			// The cursor is restored unless a newer load has replaced this worker.
			if(worker == null || worker == this) {
				SonoViewManager.getInstance()
				.getMainFrame()
				.getContentPane()
				.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				screenUpdating = false;
			}

			
			if(isCancelled()) {
				// received newer data, we don't care anymore
				// about these results
				return;
			}
			
			try {
				List<WorkerConfiguration> result  ;
				try {
					// A cancelled get leaves result null; then only the state change is fired and
					// rows keep what process already stored.
					result = get();
				}
				catch(CancellationException err) {
					result = null;
				}
				if(result != null) {
					for(WorkerConfiguration c : get()) {
						if(c.position < rows.length) {
							rows[c.position] = c.result;
						}
					}
				}
				LogUtil.debug(getClass(), "worker.done(): updated results");
				fireStateChanged();
			} catch (InterruptedException e) {
				LogUtil.error(DefaultLargeSonogramModel.this.getClass(),
						"Data loading interupted: computation was interrupted", e);
				reset();
			} catch (ExecutionException e) {
				LogUtil.warn(DefaultLargeSonogramModel.this.getClass(),
						"Data loading interupted: computation execution error", e);
				reset();
			}
		}
	
	} 
	

}
