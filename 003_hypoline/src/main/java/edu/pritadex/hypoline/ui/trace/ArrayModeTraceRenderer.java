package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ensemble.FilterPicker5;
import edu.pritadex.hypoline.ui.arraybeamprocessing.ArrayCrossCorrelation;
import edu.pritadex.hypoline.util.HypoLineUtils;
import edu.pritadex.sonoview.swing.FilteringTrace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Array beam view: each station's trace is cut starting at its corrected pick, so the traces line
 * up, and their mean is drawn as a stacked trace. The P or S corrections are used depending on
 * pOrSBeam.
 */
public class ArrayModeTraceRenderer extends TraceRenderer {
	private static final long serialVersionUID = 1L;

	private PlotRenderer[] plots;
	private PlotRenderer stackedPlot;
	private final List<SiteModel> renderers;
	private final boolean pOrSBeam;
	
	private double[] pickOffsets;

	private int sampleLength;

	private DefaultTrace stackTrace;
	private double pkBaerPick;
	
	private float samprate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

	public ArrayModeTraceRenderer(SiteModel model, MouseRenderer mouseListener, ActivateableComponent parent, RangeMarkerModel<Object> rangeMarkerModel, String traceName,
			String otherComponentName, StationView stationView, List<SiteModel> renderers, 
			boolean pOrSBeam) {
		super(model, mouseListener, parent, rangeMarkerModel, traceName, otherComponentName, stationView);
		this.renderers = renderers;
		this.pOrSBeam = pOrSBeam;
		pickOffsets = new double[renderers.size()];
		this.plots = new PlotRenderer[renderers.size()];
		// The mouse handlers inherited from TraceRenderer are removed, so this view does not take
		// the mouse input the single trace view does.
		removeMouseMotionListener(mouseAdapter);
		removeMouseListener(mouseAdapter);
		removeMouseWheelListener(mouseAdapter);
	}

	@Override
	public void update() {
		// NaN corrections are skipped. Example: corrections 12.4, 10.0 and NaN give offsets 2.4,
		// 0.0 and NaN, and a NaN offset leaves that station out of the plots and the stack.
		double minPick = Integer.MAX_VALUE;
		for (int i = 0; i < pickOffsets.length; i++) {
			// read the corrected picks for the current beam type
			if (pOrSBeam) {
				pickOffsets[i] = renderers.get(i).getpCorr();
			} else {
				pickOffsets[i] = renderers.get(i).getsCorr();
			}
			if (!Double.isNaN(pickOffsets[i])) {
				if (pickOffsets[i] < minPick) {
					minPick = pickOffsets[i];
				}
			}
		}

		// offset all list starting picks with the smallest pick in this
		// list
		double[] rawOffsets = new double[pickOffsets.length];
		for (int i = 0; i < pickOffsets.length; i++) {
			rawOffsets[i] = pickOffsets[i];
			pickOffsets[i] -= minPick;
		}

		// go through all stations to set corr picks for current array type
		// (p/s beam map)
		for (int i = 0; i < pickOffsets.length; i++) {
			if (pOrSBeam) {
				renderers.get(i).setpCorr(rawOffsets[i]);
			} else {
				renderers.get(i).setsCorr(rawOffsets[i]);
			}
		}

		float maxScale = -Float.MAX_VALUE;
		float[] stackedTrace = new float[0];
		int countTraces = 0;
		
		for (int i = 0; i < this.renderers.size(); i++) {
			// check for previously determined station picks
			if (!Double.isNaN(pickOffsets[i])) {
				plots[i] = new PlotRenderer();

				// Every window has the same length and is shifted by its station's offset, so
				// samples with the same index line up on the picks.
				DefaultTrace trace = traceProvider.requestTrace(model.getStart() + pickOffsets[i], model.getStart() + pickOffsets[i] + model.getLength(), samprate,
						new String[] { renderers.get(i).getTraceName(traceType) })[0];
				
				// demean trace
				trace.setSamples(MathUtil.subMean(trace.getSamples()));
				FilteringTrace model1 = new FilteringTrace(trace);
				
				// filter trace with the station's own band limits
				model1.directFilter(this.renderers.get(i).getFl(), this.renderers.get(i).getFu());
				trace.setSamples(model1.getSamples());
				
				LogUtil.debug(this.getClass(), "ArrayModeLength: " + model.getLength() + " samples: " + trace.getSamples().length + " " + renderers.get(i).getTraceName(traceType) + " " + model.getStart());
				
				plots[i].setModel(model1);
				// Each plot is scaled by its station's own maximum. The largest maximum across
				// stations scales the stack.
				float scaleValue = renderers.get(i).getCurrentMaxValue();
				if (scaleValue > maxScale) {
					maxScale = scaleValue;
				}
				// set scale value for each plot renderer
				plots[i].setExternalScale(1 / scaleValue);
				
				// compute stacked trace -> array with the length of the first used trace
				if (stackedTrace.length == 0) {
					stackedTrace = new float[trace.getSamples().length];			
				}
				float[] traceSamples = trace.getSamples();
				for (int j = 0; j < traceSamples.length; j++) {
					if (j < stackedTrace.length) {
						stackedTrace[j] += traceSamples[j];
					}
				}
				countTraces++;
				
			} else {
				plots[i] = null;
			}
		}

		// normalize stacked trace
		for (int i = 0; i < stackedTrace.length; i++) {
			// If no station has a pick, the stack stays empty and this loop does not run.
			stackedTrace[i] /= countTraces;
		}
		
		stackedPlot = new PlotRenderer();
		stackTrace = new DefaultTrace();
		stackTrace.setSamples(stackedTrace);
		stackTrace.setSamplerate(samprate);
		sampleLength = stackTrace.getSamples().length;
		stackedPlot.setModel(stackTrace);
		stackedPlot.setExternalScale(1 / maxScale);
		
		repaint();
	}

	/**
	 * Needs update() to have run first, because stackTrace is created there. A stack shorter than
	 * two samples does nothing.
	 */
	@Override
	public void automaticCalc2() {
		
		float[] samples = stackTrace.getSamples();
		if (samples.length > 1) {
			FilterPicker5 picker = new FilterPicker5();
			picker.apply(1 / (double) samprate, samples, 0);
			boolean sPItemPresent = false;
			// if there are already S picks present, leave them alone
			for (int i = 0; i < renderers.size(); i++) {
				if (!Double.isNaN(renderers.get(i).getsPick())) {
					// s pick present
					sPItemPresent = true;
				}
			}		
			// With no trigger, the last active station's corrected pick is spread to all stations
			// by their offsets, but only when its phase matches this beam.
			if (picker.triggerPickData.size() == 0) {
				// get last set pick and set corrected pick to this value
				double lastPick = -1;
				boolean lastPPick = true;
				for (SiteModel model : renderers) {
					if (model.isActiveTrace()) {
						// if last item was a p pick but the current item is an s-pick, leave the p pick and take the s pick
						if (model.ispOrSActive() && !Double.isNaN(model.getpCorr())) {
							lastPick = model.getpCorr();							
							lastPPick = true;
						} else if((!model.ispOrSActive() && !Double.isNaN(model.getsCorr()))) {
							lastPick = model.getsCorr();
							lastPPick = false;
						} 
					}
				}
				// The -1 start value means no corrected pick was found, so nothing is set.
				if (lastPick >= 0) {
					for (int i = 0; i < renderers.size(); i++) {
						if (!Double.isNaN(pickOffsets[i])) {
							if (lastPPick && pOrSBeam) {
								renderers.get(i).setpPick(lastPick + pickOffsets[i]);
							} else if (!lastPPick && !pOrSBeam) {
								renderers.get(i).setsPick(lastPick + pickOffsets[i]);
							}
						}
					}
				}
			} else {	
				// automatic picks from the picker triggers
				for (int i = 0; i < picker.triggerPickData.size(); i++) {
					double[] localTriggerIndices = picker.triggerPickData.get(i).indices;
					if (localTriggerIndices.length == 2) {
						// The pick is the midpoint of the trigger, and the uncertainty is its half
						// width. Example: indices 200 and 240 at 100 Hz give a pick 2.2 s after
						// start with an uncertainty of 0.2 s.
						double pick = model.getStart() + ((localTriggerIndices[0] + localTriggerIndices[1]) / (double)2) / (double) samprate;
						double localRange = ((localTriggerIndices[1] - localTriggerIndices[0]) / (double) 2) / (double)samprate;
						// The first trigger is taken as P. The second is taken as S only when no
						// station has an S pick yet, and later triggers are ignored.
						if (i == 0) {
							LogUtil.info(getClass(), "Automatic P pick on stack " + localTriggerIndices[0] + " " + localTriggerIndices[1] + " " + DateTimeUtil.formatDateTimeISOHighPrecision(pick));
							// set corrected pick for all active array stations
							for (int j = 0; j < renderers.size(); j++) {
								if (!Double.isNaN(pickOffsets[j])) {
									// Kept for the blue pick line drawn in paintComponent.
									pkBaerPick = pick;
									renderers.get(j).setpPick(pick + pickOffsets[j]);
									// s pick is cleared if it's not later than the p pick
									if (renderers.get(j).getsPick() <= renderers.get(j).getpPick()) {
										renderers.get(j).setsPick(Double.NaN);
									}
									// set uncertainty
									renderers.get(j).setPUncertainty(localRange);
								}
							}
						} else if (i == 1 && !sPItemPresent) {
							LogUtil.info(getClass(), "Automatic S pick on stack " + localTriggerIndices[0] + " " + localTriggerIndices[1] + " " + DateTimeUtil.formatDateTimeISOHighPrecision(pick));
							// set corrected pick for all active array stations
							for (int j = 0; j < renderers.size(); j++) {
								if (!Double.isNaN(pickOffsets[j])) {
									renderers.get(j).setsPick(pick + pickOffsets[j]);
									renderers.get(j).setSUncertainty(localRange);
								}
							}				
						}
					}					
				}
			}
			HypoLineManager.INSTANCE.getEpiMapDb().updateDepth();
		}		
	}

	/**
	 * Cross-correlates the station traces, but only when the last active station with a corrected
	 * pick matches this beam's phase.
	 */
	@Override
	public void automaticCalc() {
		// check if last item was a p pick but the current item is an s-pick,
		// leave the p pick and take the s pick
		boolean lastPItem = true;
		for (SiteModel model : renderers) {
			if (model.isActiveTrace()) {
				if (model.ispOrSActive() && !Double.isNaN(model.getpCorr())) {
					lastPItem = true;
					continue;
				} else if (!model.ispOrSActive() && !Double.isNaN(model.getsCorr())) {
					lastPItem = false;
					continue;
				}
			}
		}
		// if the last item was a S pick and this array is a pBeam, don't calculate
		if (pOrSBeam && lastPItem || !pOrSBeam && !lastPItem) {
			List<float[]> traces = new ArrayList<float[]>();
			for (SiteModel model : renderers) {
				// The zoomed Z traces of all stations are used, active or not.
				traces.add(model.getCurrentZoomZTrace().getSamples());
			}

			// The returned lags are in samples and replace the offsets from update(). They are
			// divided by samprate below.
			pickOffsets = ArrayCrossCorrelation.calcCrossCorrPicks(traces);

			// get last set pick and set corrected pick to this value
			double lastPick = model.getStart() + model.getLength() / (double) 2;
			for (SiteModel model : renderers) {
				if (model.isActiveTrace()) {
					// if last item was a p pick but the current item is an
					// s-pick, leave the p pick and take the s pick
					if (model.ispOrSActive() && !Double.isNaN(model.getpCorr())) {
						lastPick = model.getpCorr();
					} else if ((!model.ispOrSActive() && !Double.isNaN(model.getsCorr()))) {
						lastPick = model.getsCorr();
					}
				}
			}
			for (int i = 0; i < pickOffsets.length; i++) {

				if (pOrSBeam && lastPItem) {
					// Example: a lag of 50 samples at 100 Hz puts the correction 0.5 s after
					// lastPick.
					renderers.get(i).setpCorr(pickOffsets[i] / samprate + lastPick);
				} else if (!pOrSBeam && !lastPItem) {
					renderers.get(i).setsCorr(pickOffsets[i] / samprate + lastPick);
				}
			}
			for (SiteModel model : HypoLineManager.INSTANCE.getCurrentSitesDetail()) {
				model.updateRepaint();
			}
			HypoLineManager.INSTANCE.getpBeamView().update();
			HypoLineManager.INSTANCE.getsBeamView().update();
			// update() runs last so that it rebuilds the offsets from the corrections just set.
			update();

		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g, true);

		Graphics2D g2 = (Graphics2D) g.create();

		// loop through traces
			if (this.model.getShowStacked() != 2) {
				int i = 0;
				for (PlotRenderer plot : plots) {
					if (plot != null) {
						// the fourth trace gets the z center color
						plot.setForegroundColor(i == 3 ? ThemeManager.getInstance().getTheme().getZCenterColor() : ThemeManager.getInstance().getTheme().getPaletteColor(i));
						// The scale is read again on each paint, so a changed station maximum
						// shows without calling update().
						plot.setExternalScale((float) (1 / renderers.get(i).getCurrentMaxValue()));
						plot.draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
					}
					i++;
				}

			}

			if (this.model.getShowStacked() != 0) {
				stackedPlot.setForegroundColor(Color.BLACK);
				stackedPlot.draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
			}

			// calculate X position in screen at which the pick
			// of the selected sites occurs
			double distanceBetweenSamples = _maxX / (double) (sampleLength - 1) / (double) 2;
			int pickLine = (int) (MathUtil.convertFromTo(HypoLineUtils.convertTimeToPick(pkBaerPick, model.getStart(), samprate), 0, sampleLength - 1, _minX, _maxX + _minX )
					- distanceBetweenSamples);

			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
			g2.drawLine(pickLine, 0, pickLine, this.getHeight());

		g2.dispose();
	}
}
