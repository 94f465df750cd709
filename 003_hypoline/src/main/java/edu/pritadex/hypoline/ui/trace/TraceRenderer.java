/*
 * Draws one component (vertical Z, east-west or north-south) of a site's waveform for the shared
 * model's current time window, with optional sonogram, horizontal overlays, a master-event trace,
 * pick lines and labels, and turns mouse clicks into zoom markers or picks. update() loads the
 * trace, processes its samples, feeds amplitude maxima and zoom traces back into the SiteModel,
 * and fills deftrace, sampleLength, ml and horizontalPlots; automaticCalc, automaticCalc2 and
 * paintComponent then read those fields, so update must run before them. The SiteModel's current
 * maximum is shared by the Z, EW and NS renderers of a site and sets one amplitude scale for all
 * of them. Picks are stored in the model as epoch seconds and converted to sample indices with the
 * global sampling rate before drawing.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.AbstractTrace;
import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.DefaultTraceMetadata;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.sonogram.JDetailSonogram;
import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.PK_MBaer;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ensemble.FilterPicker5;
import edu.pritadex.hypoline.ui.MethodWarningFactory;
import edu.pritadex.hypoline.util.HypoLineUtils;
import edu.pritadex.sonoview.DataManager;
import edu.pritadex.sonoview.swing.FilteringTrace;
import edu.pritadex.sonoview.swing.largesonogram.SonogramProvider;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Uses the inherited model, plot, traceType, traceColor, horizontalPlots and the
 * _minX/_maxX/_minY/_maxY drawing bounds of AbstractRenderer.
 */
public class TraceRenderer extends AbstractRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Point size of the font used for pick captions and the active pick's time stamp.
	 */
	private static final int activeTraceFontSize = 11;

	/**
	 * Supplies waveform data; update and reloadTrace call requestTrace and hasStation on it.
	 */
	protected TraceProvider traceProvider = SuiteManager.INSTANCE.getTraceProvider();
	/**
	 * Replaced on every reloadTrace; update then overwrites its samples in place, so after update
	 * it holds the flipped, filtered or Wood-Anderson samples rather than the raw ones.
	 */
	protected DefaultTrace deftrace;
	protected HypoLineConfiguration config = HypoLineManager.INSTANCE.getConfig();
	/**
	 * Starts as a 1x1 placeholder and is replaced by a fresh placeholder whenever the sonogram
	 * request fails, so paintComponent then finds no rendered sonogram model.
	 */
	private JDetailSonogram jDetail = new JDetailSonogram(new Dimension(1, 1));
	/**
	 * Marker positions are relative values from MathUtil.convertToRelative; the keys used here are
	 * CHILDS and CHILDE for the selected sub-range, MOUSE for the cursor, and "1a" and "1b", which
	 * paintComponent draws.
	 */
	private final RangeMarkerModel<Object> markerModel;
	/**
	 * Marker key for the start of the selected sub-range, given by the constructor.
	 */
	public final String CHILDS;
	/**
	 * Marker key for the end of the selected sub-range, given by the constructor.
	 */
	public final String CHILDE;
	/**
	 * Relative x position of the last mouse move, in the same units as the marker positions.
	 */
	protected double mouse = 0;
	protected String time = "";
	/**
	 * Null marks a first-level view, where clicks move the sub-range markers; a non-null value
	 * marks a second-level view, where clicks set picks.
	 */
	protected StationView metaView;
	private final EventWindowModel ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();
	/**
	 * Sample count of deftrace as a double; every sample-to-pixel conversion divides by
	 * sampleLength - 1.
	 */
	private double sampleLength;
	/**
	 * Set by update only in magnitude mode; it keeps the horizontal result with the largest
	 * getAmpmy and is what automaticCalc reads for automatic magnitude picks.
	 */
	private LocalMagnitude ml;

	/**
	 * plotme draws the master-event trace; splineplot redraws the main trace model when spline
	 * interpolation is configured.
	 */
	private PlotRenderer plotme = new PlotRenderer();
	private PlotRenderer splineplot = new PlotRenderer(false, true);
	/**
	 * Dashed stroke with 5-pixel dashes for onset-time lines.
	 */
	private Stroke onsetTimeDrawingStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 5f }, 0);
	/**
	 * Marker key for the cursor position, updated on every mouse move.
	 */
	private final String MOUSE = "MOUSE";
	private static final Stroke MARKER_STROKE = new BasicStroke(2);
	private static final Stroke ARROW_STROKE = new BasicStroke(2);
	/**
	 * Arrow shaft length in pixels for magnitude picks; the arrowhead strokes are half of it.
	 */
	private static final int ARROW_LEN = 10;
	/**
	 * Global sampling rate read once at construction; every time-to-sample conversion in this
	 * class uses it rather than the loaded trace's own rate.
	 */
	private float samprate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

	protected MouseAdapter mouseAdapter = new MouseAdapter() {
		long incTime = ewm.getLength() / 10;

		@Override
		public void mouseMoved(final MouseEvent e) {
			// Keeps the shared MOUSE marker on the cursor so other views bound to the same marker
			// model can follow it.
			markerModel.setMarker(MOUSE, MathUtil.convertToRelative(e.getX(), _minX, _maxX), null);

			mouse = MathUtil.convertToRelative(e.getX(), _minX, _maxX);
			repaint();
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			// Records the clicked component; calcPeak2Peak only acts on the renderer whose
			// traceType matches this value.
			model.setLastMouseClickTraceType(traceType);

			// First level: the left button places the sub-range start and the right button places
			// its end.
			if (metaView == null) {// first level
				final double position = MathUtil.convertToRelative(e.getX(), _minX, _maxX);
				final double start = markerModel.getMarker(CHILDS).getPosition();
				final double end = markerModel.getMarker(CHILDE).getPosition();
				if (e.getButton() == MouseEvent.BUTTON1) {
					// A left click right of the end marker shifts both markers together by
					// position - start, keeping the range width; e.g. start 0.2, end 0.4 and a
					// click at 0.6 give an offset of 0.4.
					if (position > end) {
						markerModel.moveMarker(position - start, new String[] { CHILDS, CHILDE });
					} else {
						markerModel.setMarker(CHILDS, position, null);
					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					// A right click left of the start marker shifts both markers by position -
					// end, the mirror case of the left button.
					if (position < start) {
						markerModel.moveMarker(position - end, new String[] { CHILDS, CHILDE });
					} else {
						markerModel.setMarker(CHILDE, position, null);
					}
				}
			} else { // second level
				// In magnitude mode amplitudes may only be picked by hand on horizontal
				// components, so a click on Z shows a warning and changes nothing.
				if (traceType == TraceType.TRACE_Z && config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
					MethodWarningFactory.showWarning(getRootPane(), MethodWarningFactory.WarningId.PICK_AMP_ON_Z);
					return; // only allow pick using mouse on a horizontal component
				}
				// Marks this trace active so paintComponent prints the time stamp of the chosen
				// pick.
				model.setActiveTrace(true);
				// Adds half a sample width in pixels before converting, so a click rounds to the
				// nearest sample instead of truncating to the one on its left.
				final double position = MathUtil.convertToRelative(e.getX() + (_maxX - _minX) / (sampleLength - 1) / 2,
						_minX, _maxX);
				// Relative position to fractional sample index, then to seconds since the window
				// start, then to epoch time; e.g. index 250 at 100 Hz gives start + 2.5 s.
				double xval = MathUtil.convertToAbsolute(position, 0, sampleLength - 1) / samprate
						+ model.getStart();
				// The left button sets the P pick, the first magnitude pick or pCorr, depending on
				// the mode.
				if (e.getButton() == MouseEvent.BUTTON1) { // p-pick
					model.setpOrSActive(true);
					if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
						// A pick on a satellite site shows a warning, but the pick is still
						// stored.
						if (model.getSiteRole().equals(Site.SiteRole.SATELLITE)) {
							MethodWarningFactory.showWarning(TraceRenderer.this, MethodWarningFactory.WarningId.PICK_ON_SATELLITE);
						}
						model.setpPick(xval);
						HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
						LogUtil.info(getClass(),
								"pPick at time: " + DateTimeUtil.formatTimeHighPrecision(model.getpPick()));
					} else if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
						model.setMagnitude1Pick(xval, getDeftrace().getStationID());// first pick for magnitude calculation
					} else if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
						model.setpCorr(xval);
					}
					// The simulation is refreshed after every left-click pick in any mode.
					HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
				} else if (e.getButton() == MouseEvent.BUTTON3) {// s-pick
					// The right button sets the S pick, the second magnitude pick or sCorr,
					// depending on the mode.
					model.setpOrSActive(false);
					if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
						if (model.getSiteRole().equals(Site.SiteRole.SATELLITE)) {
							MethodWarningFactory.showWarning(TraceRenderer.this, MethodWarningFactory.WarningId.PICK_ON_SATELLITE);
						}
						model.setsPick(xval);
						LogUtil.info(getClass(),
								"sPick at time: " + DateTimeUtil.formatTimeHighPrecision(model.getsPick()));
					} else if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
						model.setMagnitude2Pick(xval, getDeftrace().getStationID()); // second pick for magnitude calculation
					} else if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
						model.setsCorr(xval);
					}
				}
				((StationView) parent).updateActiveTrace(getModel());
				((StationView) parent).updateModel(false);
				// Repaints after the parent station view has taken over the new pick.
				repaint();
			}
		}
	};

	/**
	 * Counts paints; it appears only in the debug log.
	 */
	int repaintCount = 0;

	/**
	 * Stores the marker keys and the view level, and registers one adapter both for mouse motion
	 * and for clicks.
	 */
	public TraceRenderer(final SiteModel model, final MouseRenderer mouseRenderer,
			final ActivateableComponent activateable, final RangeMarkerModel<Object> markerModel, final String CHILDS,
			final String CHILDE, final StationView metaView) {
		super(model, mouseRenderer, activateable);
		this.markerModel = markerModel;
		this.CHILDS = CHILDS;
		this.CHILDE = CHILDE;
		this.metaView = metaView;

		plot.setAxisColor(null);
		addMouseMotionListener(mouseAdapter);
		addMouseListener(mouseAdapter);
	}

	/**
	 * With renderHorizontalPlots set, two overlay slots are allocated and update fills them with
	 * the EW and NS traces; a null array means this renderer draws its component alone, which
	 * several methods test.
	 */
	public TraceRenderer(final SiteModel model, final MouseRenderer mouseRenderer,
			final ActivateableComponent activateable, final RangeMarkerModel<Object> markerModel, final String CHILDS,
			final String CHILDE, final StationView metaView, final TraceType traceType,
			final boolean renderHorizontalPlots) {
		this(model, mouseRenderer, activateable, markerModel, CHILDS, CHILDE, metaView);
		this.traceType = traceType;
		if (renderHorizontalPlots) {
			horizontalPlots = new PlotRenderer[2];
		}
	}

	/**
	 * Loads the trace for the current time window; on failure an empty trace is created.
	 */
	public void reloadTrace() {
		// Requests one trace for the window [start, start + length] at the global rate and keeps
		// the first and only element.
		try {
			deftrace = traceProvider.requestTrace(model.getStart(), model.getStart() + model.getLength(), samprate,
					new String[] { model.getTraceName(traceType) })[0];
		} catch (IllegalArgumentException iae) {
			LogUtil.error(getClass(), iae.getMessage());
			DefaultTraceMetadata tm = new DefaultTraceMetadata();
			String id = model.getTraceZ();
			// Splits the Z trace name at hyphens; e.g. "ABC-HHZ" gives channel "HHZ" and station
			// name "ABC-", because the substring keeps the hyphen.
			final String[] split = id.split("-");
			// A name without a hyphen leaves the metadata as constructed.
			if (split.length >= 2) {
				String chan = split[split.length - 1];
				tm.setStationName(id.substring(0, id.length() - chan.length()));
				tm.setStationChannel(chan);
				tm.setCalibration(1f);
				tm.setSamplerate(SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate());
				tm.setOriginalSamplerate(tm.getSamplerate());
				tm.setStartEpochTime(model.getStart());
				// Window length times rate plus one sample; e.g. 10 s at 100 Hz gives 1001
				// samples.
				tm.setLength((int) (model.getLength() * tm.getSamplerate()) + 1);
				tm.setOriginalLength(tm.getLength());
			}
			deftrace = new DefaultTrace(tm);
			deftrace.setSamples(new float[tm.getLength()]);
		}
	}

	@Override
	public void update() {
		// Must come first: every later step reads deftrace.
		reloadTrace();

		// A failed sonogram request only swaps in an empty placeholder, so the waveform still
		// loads.
		final SonogramProvider sonoProvider = DataManager.createSonogramProvider();
		try {
			jDetail.setModel(sonoProvider.getSonogram(model.getStart(), model.getLength(),
					getModel().getTraceName(traceType)));
		} catch (IllegalArgumentException iae) {
			jDetail = new JDetailSonogram(new Dimension(1, 1));
		}

		// Taken from the reloaded trace, so all pixel conversions follow the current window.
		sampleLength = deftrace.getSamples().length;
		// The master-event overlay applies only to top-level views; its scale uses the current
		// maximum from the previous update, because the maximum is recomputed further down.
		if (model.getChild() == null && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
			final DefaultTrace meTrace = HypoLineManager.INSTANCE.getMasterEventManager().getMeTrace(model,
					traceType);
			if (meTrace != null) {
				plotme.setModel(meTrace);
				plotme.setExternalScale(1 / model.getCurrentMaxValue());
			}
		}
		// The polarity flip is applied to the raw samples before filtering or Wood-Anderson
		// simulation.
		if (model.isPolarityFlip()) { // flip samples
			final float[] samp = deftrace.getSamples();
			for (int i = 0; i < samp.length; i++) {
				samp[i] = -samp[i];
			}
			deftrace.setSamples(samp);
		}
		// Cleared so a result from an earlier window or mode cannot reach automaticCalc.
		ml = null;
		// check if magnitude calculation is selected
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)
				&& model.getThreeComp() != null && model.getChild() == null) {
			ml = new LocalMagnitude(deftrace.getSamples(), samprate, 0);
			ml.woodAnderson(); // Wood-Anderson simulation
			ml.peak2peak(ml.getWaSamples()); // peak-to-peak amplitude and corresponding time

			deftrace.setSamples(ml.getWaSamples());
			if (traceType.equals(TraceType.TRACE_Z))
				ml = null;
		} else {
			deftrace.setSamples(MathUtil.subMeanZeroNaN(deftrace.getSamples()));
			final FilteringTrace ftrace = new FilteringTrace(deftrace);
			ftrace.directFilter(model.getFl(), model.getFu());

			deftrace.setSamples(ftrace.getSamples());
		}

		// The plot draws the processed samples, not the raw ones.
		plot.setModel(deftrace);

		// In array mode the colour follows this site's index in the current site list; e.g. the
		// third entry uses palette colour 2, the centre site its own colour, and a site not in the
		// list keeps its colour.
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
			// check array traces
			int palCount = 0;
			boolean containsMySite = false;
			for (SiteModel tm : HypoLineManager.INSTANCE.getCurrentSitesDetail()) {
				if (tm.equals(model)) {
					containsMySite = true;
					break;
				}
				palCount++;
			}
			if (containsMySite) {
				if (getModel().getSiteRole() == Site.SiteRole.CENTER) {
					traceColor = ThemeManager.getInstance().getTheme().getZCenterColor();
				} else {
					traceColor = ThemeManager.getInstance().getTheme().getPaletteColor(palCount);
				}
			}
		}

		// The spline plot shares the main plot's trace model and scale, and is used only for
		// single-component top-level views.
		if (model.getChild() == null && horizontalPlots == null
				&& HypoLineManager.INSTANCE.getConfig().isSplineInterpolation()) {
			splineplot.setModel(plot.get_model());
			splineplot.setExternalScale(plot.getExternalScale());
		}
		LogUtil.debug(getClass(),
				model.getId() + " " + traceType + " Length: " + model.getLength() + " samples: "
						+ deftrace.getSamples().length + " " + model.getStart());

		// Z resets the shared maximum, so the axis range restarts from the vertical trace; an EW
		// or NS update that ran before Z has its larger value discarded here.
		if (traceType.equals(TraceType.TRACE_Z)) {
			model.setCurrentMaxValue(-Float.MAX_VALUE); // get axis length from vertical trace
		}
		// 5% Maximum-Calculation
		final int my5Percent = Math.max(deftrace.getSamples().length / 20, 1);
		float absMax = MathUtil.calcAbsMaximum(deftrace.getSamples(), my5Percent);
		// Adds 10% headroom in magnitude mode; e.g. 2.0 becomes 2.2.
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
			absMax *= 1.1;
		}

		// Z sets the shared maximum outright, while EW and NS keep their own maxima and raise the
		// shared one only when larger; every component then scales by its inverse, so all share
		// one amplitude scale.
		switch (traceType) {
		case TRACE_Z:
			model.setCurrentZoomZTrace(deftrace);
			model.setCurrentMaxValue(absMax);
			model.updateRepaint();
			plot.setExternalScale(1 / model.getCurrentMaxValue());
			break;
		case TRACE_EW:
			model.setCurrentZoomETrace(deftrace);
			model.setCurrentMaxEValue(absMax);
			if (absMax > model.getCurrentMaxValue()) {
				model.setCurrentMaxValue(absMax);
				model.updateRepaint();
			}
			plot.setExternalScale(1 / model.getCurrentMaxValue());
			break;
		case TRACE_NS:
			model.setCurrentZoomNTrace(deftrace);
			model.setCurrentMaxNValue(absMax);
			if (absMax > model.getCurrentMaxValue()) {
				model.setCurrentMaxValue(absMax);
				model.updateRepaint();
			}
			plot.setExternalScale(1 / model.getCurrentMaxValue());
			break;

		default:
			break;
		}
		// The overlay slots fill in order EW, NS; count only advances for a trace that exists, so
		// with EW missing the NS trace lands in slot 0.
		if (horizontalPlots != null) {
			int count = 0;
			final String[] traceNames = new String[] { model.getTraceEW(), model.getTraceNS() };
			for (String trName : traceNames)
				if (trName != null && traceProvider.hasStation(new String[] { trName })[0]) {
					final DefaultTrace horizontalTrace = traceProvider.requestTrace(model.getStart(),
							model.getStart() + model.getLength(), samprate, new String[] { trName })[0];
					// Each horizontal gets the Wood-Anderson simulation at its own sample rate;
					// the local ml shadows the field, and the field keeps the result with the
					// larger getAmpmy.
					if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)
							&& model.getChild() == null) {
						LocalMagnitude ml = new LocalMagnitude(horizontalTrace.getSamples(),
								horizontalTrace.getSamplerate(), 0);
						ml.woodAnderson();
						ml.peak2peak(ml.getWaSamples());
						horizontalTrace.setSamples(ml.getWaSamples());
						if (this.ml == null || this.ml.getAmpmy() < ml.getAmpmy())
							this.ml = ml;
					} else {
						// Otherwise each overlay gets the same mean removal and filtering as the
						// main trace.
						horizontalTrace.setSamples(MathUtil.subMeanZeroNaN(horizontalTrace.getSamples()));
						final FilteringTrace ftrace = new FilteringTrace(horizontalTrace);
						ftrace.directFilter(model.getFl(), model.getFu());
						horizontalTrace.setSamples(ftrace.getSamples());
					}

					horizontalPlots[count] = new PlotRenderer();
					horizontalPlots[count].setModel(horizontalTrace);
					horizontalPlots[count].setAxisColor(null);
					// find max for current zoom
					final float maximum = MathUtil.calcAbsMaximum(horizontalTrace.getSamples());

					if (maximum > absMax)
						absMax = maximum;
					// Matching the NS name decides whether the overlay is stored as the N or the E
					// zoom trace.
					if (trName.equals(model.getTraceNS())) {
						model.setCurrentZoomNTrace(horizontalTrace);
						model.setCurrentMaxNValue(maximum);
					} else {
						model.setCurrentZoomETrace(horizontalTrace);
						model.setCurrentMaxEValue(maximum);
					}
					count++;
					// These scales are set here, but paintComponent resets every overlay to the
					// shared maximum before drawing.
					if (horizontalPlots[0] != null)
						horizontalPlots[0].setExternalScale(1 / model.getCurrentMaxEValue());
					if (horizontalPlots[1] != null)
						horizontalPlots[1].setExternalScale(1 / model.getCurrentMaxNValue());
				}
		}

		repaint();
	}

	/**
	 * Automatic calculation based on PK-Baer algorithm.
	 */
	@Override
	public void automaticCalc2() {
		// Runs only in network mode, and only for a horizontal component or a renderer that
		// carries horizontal overlays.
		if ((!traceType.equals(TraceType.TRACE_Z) || horizontalPlots != null)
				&& HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
			AbstractTrace[] traces;
			// Without overlays the own trace is searched; with overlays only the overlay traces
			// are searched and the Z trace is left out.
			if (horizontalPlots == null)
				traces = new AbstractTrace[] { deftrace };
			else if (horizontalPlots.length == 1)
				traces = new AbstractTrace[] { horizontalPlots[0].get_model() };
			else if (horizontalPlots.length == 2)
				traces = horizontalPlots[1] == null ? new AbstractTrace[] { horizontalPlots[0].get_model() }
						: new AbstractTrace[] { horizontalPlots[0].get_model(), horizontalPlots[1].get_model() };
			else
				return;
			// Each trace is scanned on its own; an accepted pick overwrites sPick, so the last
			// accepted trace wins.
			for (AbstractTrace t : traces) {
				final PK_MBaer pk_mbaer = new PK_MBaer(t.getSamples(), samprate);
				// A sample number no greater than getPkBaerLen is treated as no valid pick;
				// otherwise the sample becomes a time, e.g. sample 1500 at 100 Hz gives start + 15
				// s.
				if (pk_mbaer.getSample_num() > pk_mbaer.getPkBaerLen()) {
					final double spick = pk_mbaer.getSample_num() / samprate + model.getStart();
					LogUtil.info(getClass(), "PK_Baer pick: " + model.getId() + " " + traceType + " "
							+ DateTimeUtil.formatDateTimeISOHighPrecision(spick) + " " + pk_mbaer.getPickType());
					model.setsPick(spick);
				} else
					LogUtil.info(getClass(),
							model.getId() + " " + traceType + " PK_Baer no valid S-pick found: "
									+ pk_mbaer.getSample_num());
			}
		}
		repaint();
	}

	/**
	 * Automatic magnitude picks, or automatic P and S picks based on FilterPicker5.
	 */
	@Override
	public void automaticCalc() {
		// In magnitude mode picks come from the stored Wood-Anderson result instead of a picker.
		if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
				.equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
			if (ml != null && (!traceType.equals(TraceType.TRACE_Z) || horizontalPlots != null)) {
				// The picks are replaced when no amplitude exists yet, when this amplitude is
				// larger, or when either stored pick lies outside the current window.
				if (Float.isNaN(model.getMagnitudeAmpMy()) || ml.getAmpmy() > model.getMagnitudeAmpMy()
						|| (model.getMagnitude1Pick() < model.getStart()
								|| model.getMagnitude1Pick() > (model.getStart() + model.getLength()))
						|| (model.getMagnitude2Pick() < model.getStart()
								|| model.getMagnitude2Pick() > (model.getStart() + model.getLength()))) {
					// Peak-to-peak sample positions become epoch times; the existing magnitude
					// pick trace is passed on unchanged.
					model.setMagnitude1Pick(ml.getMinPPPos() / samprate + model.getStart(),
							model.getMagnitudePickTrace());
					model.setMagnitude2Pick(ml.getMaxPPPos() / samprate + model.getStart(),
							model.getMagnitudePickTrace());
					model.setMagnitudeAmpMy(ml.getAmpmy());
				}
			}
		} else if (traceType.equals(TraceType.TRACE_Z) && HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
				.equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
			AbstractTrace[] traces;
			if (horizontalPlots == null)
				traces = new AbstractTrace[] { deftrace };
			else if (horizontalPlots.length == 1)
				traces = new AbstractTrace[] { deftrace, horizontalPlots[0].get_model() };
			else if (horizontalPlots.length == 2)
				traces = horizontalPlots[1] == null ? new AbstractTrace[] { deftrace, horizontalPlots[0].get_model() }
						: new AbstractTrace[] { deftrace, horizontalPlots[0].get_model(), horizontalPlots[1].get_model() };
			else
				return;

			// maxsamp holds the amplitude of the best S pick accepted so far across all traces;
			// both picks are reset to NaN first so stale picks cannot survive.
			double maxsamp = -Double.MAX_VALUE;
			model.setpPick(Double.NaN);
			model.setsPick(Double.NaN);
			// Counts the traces already processed; 0 means the Z trace.
			int pick = 0;
			for (AbstractTrace t : traces) {
				FilterPicker5 picker = new FilterPicker5();
				double t1 = picker.threshold1;
				double t2 = picker.threshold2;
				// decrease thresholds if not enough picks found
				while (picker.triggerPickData.size() < 2 && t1 > 3 && t2 > 3) {
					picker = new FilterPicker5();
					picker.threshold1 = t1;
					picker.threshold2 = t2;
					picker.apply(1.0 / samprate, t.getSamples(), 0);
					LogUtil.info(getClass(),
							"Automatic picking on " + t.getStationID() + " with threshold1 " + t1 + " threshold2 "
									+ t2 + " number of picks " + picker.triggerPickData.size());
					t1 -= 0.1;
					t2 -= 0.1;
				}
				FilterPicker5.PickData[] p = null;
				// Up to two picks are taken as found; with more, p[0] is the largest amplitude and
				// p[1] the largest strictly below it, so p[1] stays null when all amplitudes are
				// equal.
				if (picker.triggerPickData.size() <= 2)
					p = picker.triggerPickData.toArray(new FilterPicker5.PickData[picker.triggerPickData.size()]);
				else {
					// split P and S for further processing
					p = new FilterPicker5.PickData[2];
					double maxval = -Double.MAX_VALUE;
					for (int i = 0; i < picker.triggerPickData.size(); i++) {
						if (picker.triggerPickData.get(i).amplitude > maxval) {
							maxval = picker.triggerPickData.get(i).amplitude;
							p[0] = picker.triggerPickData.get(i);
						}
					}
					double secondval = -Double.MAX_VALUE;
					for (int i = 0; i < picker.triggerPickData.size(); i++) {
						if (picker.triggerPickData.get(i).amplitude > secondval
								&& picker.triggerPickData.get(i).amplitude < maxval) {
							secondval = picker.triggerPickData.get(i).amplitude;
							p[1] = picker.triggerPickData.get(i);
						}
					}
				}

				// Iterates p.length times and reads the trigger-list entry with the same index.
				for (int i = 0; i < p.length; i++) {
					double val = picker.triggerPickData.get(i).amplitude;
					double[] index = picker.triggerPickData.get(i).indices;

					// A pick with two indices becomes the midpoint time and half the span as its
					// uncertainty; e.g. indices 1000 and 1010 at 100 Hz give start + 10.05 s and
					// 0.05 s.
					if (index.length == 2) {
						final double time = model.getStart() + (index[0] + index[1]) / 2 / samprate;
						final double timeDiff = (index[1] - index[0]) / 2 / samprate;

						// The first entry of the Z trace becomes the P pick.
						if (i == 0 && pick == 0) {
							LogUtil.info(getClass(),
									"Automatic P pick " + t.getStationID() + " " + index[0] + " " + index[1] + " "
											+ MathUtil.format3Digits(val) + " "
											+ DateTimeUtil.formatDateTimeISOHighPrecision(time));
							model.setpPick(time);
							model.setPUncertainty(timeDiff);
						} else if ((pick > 0 && picker.triggerPickData.size() == 1 || i == 1) && val > maxsamp &&
								time - 3 * timeDiff > model.getpPick()) {
							LogUtil.info(getClass(),
									"Automatic S pick " + t.getStationID() + " " + index[0] + " " + index[1] + " "
											+ MathUtil.format3Digits(val) + " "
											+ DateTimeUtil.formatDateTimeISOHighPrecision(time));
							maxsamp = val;
							model.setsPick(time);
							model.setSUncertainty(timeDiff);
						}

					}
				}
				// At least two picks on Z end the search, so horizontals are used only when Z
				// alone found too few.
				if (pick == 0 && picker.triggerPickData.size() >= 2)
					break;
				pick++;
			}
		}
		repaint();
	}

	@Override
	protected void calcPeak2Peak() {
		// FROM MOUSE CLICK
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE) &&
				traceType.equals(model.getLastMouseClickTraceType()) && !Double.isNaN(model.getMagnitude1Pick()) &&
				!Double.isNaN(model.getMagnitude2Pick())) {

			// Both magnitude picks are converted to sample indices and must fall inside the trace
			// before they are read.
			int p = HypoLineUtils.convertTimeToPick(model.getMagnitude1Pick(), model.getStart(), samprate);
			int s = HypoLineUtils.convertTimeToPick(model.getMagnitude2Pick(), model.getStart(), samprate);

			if (p >= 0 && s >= 0 && p < deftrace.getSamples().length && s < deftrace.getSamples().length) {
				float val1 = deftrace.getSample(p);
				float val2 = deftrace.getSample(s);
				float peakToPeakValue;

				// Absolute difference of the two sampled values; e.g. 3000 and -1000 give 4000,
				// stored as 4000 / 1000 / 2 = 2.0.
				if (val1 > val2) {
					peakToPeakValue = val1 - val2;
				} else {
					peakToPeakValue = val2 - val1;
				}
				LogUtil.info(getClass(), "peak-to-peak value: " + peakToPeakValue);
				model.setMagnitudeAmpMy((peakToPeakValue / 1000) / 2);
			} else {
				LogUtil.info(getClass(), "Magnitude pick outside of range, cannot calculate peak to peak amplitude.");
				// An out-of-range pick clears the stored amplitude to NaN.
				model.setMagnitudeAmpMy(Float.NaN);
			}
		}

	}

	protected void paintComponent(final Graphics g, boolean renderMouse) {
		super.paintComponent(g);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);

		// A copy of the context, so stroke, composite and font changes stay local; it is disposed
		// at the end.
		final Graphics2D g2 = (Graphics2D) g.create();
		final SuiteTheme theme = ThemeManager.getInstance().getTheme();

		LogUtil.debug(getClass(), "Tracerenderer repaint: " + model.getId() + " " + (repaintCount++));

		// Half a sample width in pixels, subtracted from every pick x; e.g. _maxX 1000 and 1001
		// samples give 0.5 px.
		final double pixelCorrection = (_maxX / (sampleLength - 1)) / 2;

		// The sonogram is drawn into an image the size of the plot area, then placed at the
		// origin; an invalid sonogram shows a message instead.
		if (model.getRenderMode().equals(StationView.RenderMode.SONOGRAM) || model.getRenderMode().equals(StationView.RenderMode.TRACE_SONO)) {
			if (jDetail.getRenderedSonogramModel() != null) {
				if (jDetail.isValidSonogram()) {
					final BufferedImage sonogram = new BufferedImage(_maxX - _minX, _maxY - _minY,
							BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g2d = sonogram.createGraphics();
					g2d.drawImage(jDetail.getRenderedSonogramModel().getImage(), _minX, _minY, _maxX, _maxY, null);
					g2d.dispose();
					g2.drawImage(sonogram, null, 0, 0);
				} else {
					g2.setColor(theme.getHypolineRed());
					g2.drawString("Selected time range too short to calculate sonogram.", getWidth() / 20, getHeight()/2 );
				}
			}
		}
		// Drawing order puts the horizontal overlays at the bottom, then the spline and main
		// trace, then the master event on top.
		if (model.getRenderMode().equals(StationView.RenderMode.TRACE) || model.getRenderMode().equals(StationView.RenderMode.TRACE_SONO)) {
			// Plot horizontal planes first

			if (horizontalPlots != null && getModel().getSiteRole().equals(Site.SiteRole.CENTER)) {

				final Color col = theme.getHCenterColor();
				for (int i = 0; i < 2; i++)
					if (horizontalPlots[i] != null) {
						// Overlays are rescaled to the shared maximum on every paint so they match
						// the main trace.
						horizontalPlots[i].setExternalScale(1 / model.getCurrentMaxValue());
						horizontalPlots[i].setForegroundColor(col);
						horizontalPlots[i].draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
					}
			}
			if (model.getChild() == null && horizontalPlots == null
					&& HypoLineManager.INSTANCE.getConfig().isSplineInterpolation()) {
				splineplot.setForegroundColor(ThemeManager.getInstance().getTheme().getAxisColor());
				splineplot.setExternalScale(1 / model.getCurrentMaxValue());
				splineplot.draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
			}

			// traceColor, set by update in array mode, wins; otherwise the colour follows site
			// role and component, and pink covers a satellite's horizontal components and any
			// other role.
			Color actColor = traceColor;
			if (actColor == null) {
				if (model.getSiteRole().equals(Site.SiteRole.CENTER) && traceType.equals(TraceType.TRACE_Z)) {
					actColor = ThemeManager.getInstance().getTheme().getZCenterColor();
				} else if (model.getSiteRole().equals(Site.SiteRole.CENTER) && !traceType.equals(TraceType.TRACE_Z)) {
					actColor = ThemeManager.getInstance().getTheme().getHCenterColor();
				} else if (model.getSiteRole().equals(Site.SiteRole.SATELLITE) && traceType.equals(TraceType.TRACE_Z)) {
					actColor = ThemeManager.getInstance().getTheme().getZSatteliteColor();
				} else {
					actColor = Color.PINK;
				}
			}
			plot.setForegroundColor(actColor);
			plot.setExternalScale(1 / model.getCurrentMaxValue());
			plot.draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
			// The master-event trace is scaled by the shared maximum times the master-event
			// amplitude factor; its pick and shifted onset time are drawn as labelled lines.
			if (model.getChild() == null && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
				if (plotme.get_model() != null) {
					plotme.setForegroundColor(ThemeManager.getInstance().getTheme().getMEColor());
					plotme.setExternalScale(1 / model.getCurrentMaxValue() *
							HypoLineManager.INSTANCE.getMasterEventManager().getMeAmpFactor());
					plotme.draw(g2, new Rectangle2D.Double(_minX, _minY, _maxX, _maxY));
				}
				// draw pick of master event
				g2.setColor(ThemeManager.getInstance().getTheme().getMEColor());
				drawPick(HypoLineUtils.convertTimeToPick(model.getMepPick(), model.getStart(), samprate), g2,
						pixelCorrection, "ME");

				// draw OT of master event
				Stroke bak = g2.getStroke();
				g2.setStroke(onsetTimeDrawingStroke);
				drawPick(
						HypoLineUtils.convertTimeToPick(
								HypoLineManager.INSTANCE.getMasterEventManager().getShiftedStartme(model),
								model.getStart(), samprate),
						g2, pixelCorrection, "ME OT");
				g2.setStroke(bak);
			}
			g2.setColor(Color.BLACK);
		}

		// Draw P and S Pick
		int Ppick = -1;
		int Speak = -1;

		int smPpick = -1;
		double uncertaintyP = 0;
		int smSpick = -1;

		int PpickReal = -1;
		int SpickReal = -1;
		double uncertaintyS = 0;

		int Px = -1;
		int Sx = -1;

		// The mode decides which model times become the two drawn picks; only the default branch
		// converts uncertainties from seconds to samples, e.g. 0.05 s at 100 Hz gives 5.
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
			Ppick = HypoLineUtils.convertTimeToPick(model.getpCorr(), model.getStart(), samprate);
			Speak = HypoLineUtils.convertTimeToPick(model.getsCorr(), model.getStart(), samprate);
			smPpick = HypoLineUtils.convertTimeToPick(model.getSimulatedpCorr(), model.getStart(), samprate);
			smSpick = HypoLineUtils.convertTimeToPick(model.getSimulatedsCorr(), model.getStart(), samprate);
		} else if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
			Ppick = HypoLineUtils.convertTimeToPick(model.getMagnitude1Pick(), model.getStart(), samprate);
			Speak = HypoLineUtils.convertTimeToPick(model.getMagnitude2Pick(), model.getStart(), samprate);
		} else {
			Ppick = HypoLineUtils.convertTimeToPick(model.getpPick(), model.getStart(), samprate);
			Speak = HypoLineUtils.convertTimeToPick(model.getsPick(), model.getStart(), samprate);
			smPpick = HypoLineUtils.convertTimeToPick(model.getpSimulPick(), model.getStart(), samprate);
			smSpick = HypoLineUtils.convertTimeToPick(model.getsSimulPick(), model.getStart(), samprate);
			uncertaintyP = model.getPUncertainty() * samprate;
			uncertaintyS = model.getSUncertainty() * samprate;
		}
		// Outside network mode the ordinary P and S picks are drawn as well, in inverted colours.
		if (!config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
			PpickReal = HypoLineUtils.convertTimeToPick(model.getpPick(), model.getStart(), samprate);
			SpickReal = HypoLineUtils.convertTimeToPick(model.getsPick(), model.getStart(), samprate);
		}

		g2.setFont(new Font("Arial", Font.PLAIN, activeTraceFontSize));

		// Simulated picks are drawn in gold only for top-level centre sites, and are labelled only
		// on Z.
		if (model.getChild() == null && model.getSiteRole().equals(Site.SiteRole.CENTER)) {
			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
			drawPick(smPpick, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? "P" : "");
			drawPick(smSpick, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? "S" : "");
		}
		if (config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)
				|| config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)
				|| config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {

			if (!config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
				g2.setColor(theme.getAlteredInverse(theme.getHypolineBlue()));
				drawPick(PpickReal, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? "P" : "");
				g2.setColor(theme.getAlteredInverse(theme.getHypolineGreen()));
				drawPick(SpickReal, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? "S" : "");
			}

			String Ptext;
			String Stext;
			switch (config.getHypoLineMode()) {
			case ARRAY:
				Ptext = "Pcorr";
				Stext = "Scorr";
				break;
			case MAGNITUDE:
				Ptext = "";
				Stext = "";
				break;
			default:
				Ptext = "P";
				Stext = "S";
				break;
			}

			// S is drawn before P so P lies on top; uncertainty bands appear in network mode or
			// while the forensic grid runs.
			if (!config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
				Sx = drawPick(Speak, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? Stext : "");
				if ((config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK) ||
						HypoLineManager.INSTANCE.isForensicGridRunning())
						&& uncertaintyS > 0)
					drawPickUncertaintyPure(Speak, uncertaintyS, g2, pixelCorrection);
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
				Px = drawPick(Ppick, g2, pixelCorrection, traceType.equals(TraceType.TRACE_Z) ? Ptext : "");
				if ((config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK) ||
						HypoLineManager.INSTANCE.isForensicGridRunning()) && uncertaintyP > 0)
					drawPickUncertaintyPure(Ppick, uncertaintyP, g2, pixelCorrection);
			} else if (model.getChild() == null && deftrace.getStationID().equals(model.getMagnitudePickTrace())) {
				Stroke bak = g2.getStroke();
				g2.setStroke(ARROW_STROKE);
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineRed());
				Px = drawMagnitudePick(Ppick, g2, pixelCorrection, Speak);
				Sx = drawMagnitudePick(Speak, g2, pixelCorrection, Ppick);
				g2.setStroke(bak);
			} else if (model.getChild() == null && model.getMagnitudePickTrace() == null) {
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineRed());
				Px = drawPick(Ppick, g2, pixelCorrection, "");
				Sx = drawPick(Speak, g2, pixelCorrection, "");
			}
			// For the active top-level trace a marker square and the epoch time in milliseconds of
			// the active pick are drawn, except in magnitude mode.
			if (model.getChild() == null) {
				g2.setColor(Color.RED);
				if (model.isActiveTrace()) {
					if (model.ispOrSActive()) {
						if (Px > 0 && !config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
							g2.fillRect(Px + 2, 2, 4, 4);
							g2.drawString(DateTimeUtil
									.formatDateTimeISOHighPrecision((long) ((model.getStart() + (double) Ppick / samprate) * 1000)),
									Px + 3, getHeight() - 5);
						}
					} else {
						if (Sx > 0 && !config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
							g2.fillRect(Sx + 2, 2, 4, 4);
							g2.drawString(DateTimeUtil
									.formatDateTimeISOHighPrecision(
											(long) ((model.getStart() + (double) Speak / samprate) * 1000)),
									Sx + 3, getHeight() - 5);
						}
					}
				}
			}

		}
		// Marks top-level magnitude views as showing Wood-Anderson samples.
		if (model.getChild() == null && config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
			// magnitude mode enabled
			final String text = "Wood-Anderson simulation";
			final Rectangle2D textsize = g2.getFontMetrics().getStringBounds(text, g2);

			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
			g2.drawString(text, 8, (int) (textsize.getHeight() + 2));
		}
		// Distance labels sit at the bottom right, the tS-tP line lowest; a NaN distance prints
		// <undef>.
		if (model.getChild() == null && config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
			String text1 = "<undef> epidist";
			if (!Double.isNaN(model.getEpiDist()))
				text1 = MathUtil.format2Digits(model.getEpiDist()) + "[km]" + " epidist";
			String text2 = "<undef> by tS-tP";
			if (!Double.isNaN(model.getTstpDist()))
				text2 = MathUtil.format2Digits(model.getTstpDist()) + "[km]" + " by tS-tP";
			final Rectangle2D text1size = g2.getFontMetrics().getStringBounds(text1, g2);
			final Rectangle2D text2size = g2.getFontMetrics().getStringBounds(text2, g2);

			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
			g2.drawString(text1, (int) (getWidth() - text1size.getWidth() - 2),
					(int) (getHeight() - text2size.getHeight() - 2));

			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
			g2.drawString(text2, (int) (getWidth() - text2size.getWidth() - 2), getHeight() - 2);

			// onset time drawer
			Stroke bak = g2.getStroke();
			g2.setStroke(onsetTimeDrawingStroke);
			// The epicentre onset time is drawn when set; the S-P onset is drawn at the P pick
			// minus OT2 seconds, e.g. sample 2000 minus 5 s at 100 Hz gives 1500.
			double OT = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().getOnsetTime();
			if (!Double.isNaN(OT)) {
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());

				drawPick(HypoLineUtils.convertTimeToPick(OT, model.getStart(), samprate), g2, pixelCorrection, "OT");
			}
			double OT2 = model.getOnsetTimeSP();
			if (!Double.isNaN(OT2) && !Double.isNaN(model.getsPick())) {
				g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGreen());

				drawPick(HypoLineUtils.convertTimeToPick(model.getpPick(), model.getStart(), samprate) -
						(int) (OT2 * samprate), g2, pixelCorrection, "OT by S-P");
			}
			g2.setStroke(bak);
		}

		// The simulated amplitude maps from 0..maximum onto half the height and is drawn symmetric
		// about the centre line; the label goes at the P pick or the centre.
		if (model.getChild() == null && config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE) &&
				model.getThreeComp() != null && !Float.isNaN(model.getSimulatedAmplitude())) {
			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
			// draw label of magnitude and simulated amplitude
			float amp1 = model.getSimulatedAmplitude();
			int xm = getWidth() / 2;
			if (Px > 0)
				xm = Px;
			// convert amplitude to screen coordinates factor of 2 to get full height

			int posy = (int) MathUtil.convertFromTo(amp1, 0, model.getCurrentMaxValue(), 0, getHeight() / 2d);
			Stroke bak = g2.getStroke();
			g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 4, 4 }, 2));
			g2.drawLine(0, getHeight() / 2 + posy, getWidth(), getHeight() / 2 + posy);
			g2.drawLine(0, getHeight() / 2 - posy, getWidth(), getHeight() / 2 - posy);
			g2.setStroke(bak);
			float depth = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().getSimul_depth();
			// Hypocentral distance from epicentral distance and depth; e.g. 30 km and 40 km give
			// 50 km.
			g2.drawString("Ml " + MathUtil.format2Digits(HypoLineManager.INSTANCE.getMagnitudePanel().getMl()) + " in " +
					MathUtil.format2Digits(Math.sqrt(model.getEpiDist() * model.getEpiDist() + depth * depth)) + " km",
					xm + 5, (int) (getHeight() / 2 - posy - 5));
		}

		// The "1a" and "1b" markers are drawn magenta on top of everything else.
		g2.setColor(Color.MAGENTA);
		printMarker(g2, markerModel.getMarker("1a").getPosition());
		printMarker(g2, markerModel.getMarker("1b").getPosition());

		g2.dispose();

	}

	/**
	 * The sample must lie strictly inside (0, trace length); returns the pixel x, or -1 when
	 * nothing is drawn.
	 */
	private int drawMagnitudePick(int x, Graphics2D g2, final double pixelCorrection, int xOther) {
		int posx = -1;
		final DefaultTrace trace = getDeftrace();
		if (x > 0 && x < trace.getLength()) {

			float val = getDeftrace().getSample(x);
			int sx = 1; // arrow direction left or right (P or S)
			int sy = 1; // arrow direction from top or bottom
			// With no other pick the arrow points right and comes from above or below by the
			// sample's sign; otherwise it points toward the other pick and sy compares the two
			// values.
			if (xOther <= 0) {
				// no other pick: direction from the sign of the sample
				sx = 1;
				sy = val >= 0 ? 1 : -1;
			} else {
				// P or S
				float valOther = trace.getSample(xOther);

				if (x < xOther)
					sx = 1;
				else
					sx = -1;
				if (val < valOther)
					sy = -1;
				else
					sy = 1;
			}

			// Maps sample index 0..sampleLength-1 onto _minX.._maxX + _minX, then applies the
			// half-sample correction.
			posx = (int) (MathUtil.convertFromTo(x, 0, sampleLength - 1, _minX, _maxX + _minX) - pixelCorrection);

			float maxVal = model.getCurrentMaxValue();
			// Sample value to y pixel: +max gives 0 (top), 0 the centre and -max the full height.
			int posy = (int) (getHeight() * (0.5f - val / (2 * maxVal)));

			// The shaft ends at the sample point; the two half-length strokes form the arrowhead
			// there.
			g2.drawLine(posx - ARROW_LEN * sx, posy - ARROW_LEN * sy, posx, posy); // Draw arrow ---> with 45deg
			g2.drawLine(posx - ARROW_LEN * sx / 2, posy, posx, posy); // draw horizontal tip of arrow
			g2.drawLine(posx, posy - ARROW_LEN * sy / 2, posx, posy); // draw vertical tip of arrow
		}
		return posx;

	}

	/**
	 * Indices at or below 0 are returned unchanged and not drawn; otherwise returns the pixel x of
	 * the full-height line.
	 */
	private int drawPick(int x, Graphics2D g2, final double pixelCorrection, final String text) {
		int posx = x;
		if (posx > 0) {
			final boolean simultation = model.getChild() == null;
			posx = (int) (MathUtil.convertFromTo(posx, 0, sampleLength - 1, _minX, _maxX + _minX) - pixelCorrection);
			g2.drawLine(posx, 0, posx, getHeight());
			// Captions are drawn only at top level, just below the top edge.
			if (simultation)
				g2.drawString(text, posx + 2, (int) (g2.getFontMetrics().getStringBounds(text, g2).getHeight()) + 3);
		}
		return posx;

	}

	/**
	 * Draws the uncertainty area of a pick.
	 */
	private void drawPickUncertaintyPure(final int x, final double uncertainty, final Graphics2D g2,
			final double pixelCorrection) {
		// The band spans the pick plus or minus the uncertainty in samples, converted like
		// drawPick.
		final int left = (int) (MathUtil.convertFromTo(x - uncertainty, 0, sampleLength - 1, _minX,
				_maxX + _minX) - pixelCorrection);
		final int right = (int) (MathUtil.convertFromTo(x + uncertainty, 0, sampleLength - 1, _minX,
				_maxX + _minX) - pixelCorrection);
		// draw uncertainty area
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		g2.fillRect(left, 0, right - left, getHeight());
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		// draw borders
		g2.drawLine(left, 0, left, getHeight());
		g2.drawLine(right, 0, right, getHeight());

	}

	/**
	 * Draws the uncertainty area of a pick with a bar plot of the given data.
	 */
	private void drawPickUncertainty(final int x, final double uncertainty, final Graphics2D g2,
			final double pixelCorrection, final float[] data, final float maxValue, final int isDebug) {
		final int left = (int) (MathUtil.convertFromTo(x - uncertainty, 0, sampleLength - 1, _minX,
				_maxX + _minX) - pixelCorrection);
		final int right = (int) (MathUtil.convertFromTo(x + uncertainty, 0, sampleLength - 1, _minX,
				_maxX + _minX) - pixelCorrection);
		// draw uncertainty area
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
		g2.fillRect(left, 0, right - left, getHeight());
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		// draw borders
		g2.drawLine(left, 0, left, getHeight());
		g2.drawLine(right, 0, right, getHeight());

		// Splits the band width evenly over the data values; e.g. 100 px and 20 values give 5 px
		// bars, each scaled to half the height by data[i] / maxValue.
		final int gramDiff = right - left;
		final int nen = data.length;
		final double delta = (float) gramDiff / nen;
		// draw detection of function scatter plot
		g2.setColor(Color.black);

		for (int i = 0; i < nen; i++) {
			// The value at index isDebug is filled orange as well as outlined.
			if (i == isDebug) {
				g2.setColor(Color.orange);
				g2.fillRect((int) (left + i * delta), (int) (getHeight() - 0.5 * getHeight() * (data[i] / maxValue)),
						(int) delta, (int) (0.5 * getHeight() * (data[i] / maxValue)));
				g2.setColor(Color.black);

			}
			g2.drawRect((int) (left + i * delta), (int) (getHeight() - 0.5 * getHeight() * (data[i] / maxValue)),
					(int) delta, (int) (0.5 * getHeight() * (data[i] / maxValue)));
		}

	}

	/**
	 * Draws a vertical marker line at the given relative position.
	 */
	private void printMarker(final Graphics2D g2, final double position) {
		// Relative marker position to pixel x, rounded; the caller's stroke is restored
		// afterwards.
		final int xMarker = (int) Math.rint(MathUtil.convertToAbsolute(position, _minX, _maxX));
		final Stroke stroke = g2.getStroke();
		g2.setStroke(MARKER_STROKE);
		g2.drawLine(xMarker, 0, xMarker, getHeight());
		g2.setStroke(stroke);
	}

	/**
	 * @return the deftrace
	 */
	public DefaultTrace getDeftrace() {
		return deftrace;
	}

	/**
	 * Component shown by a renderer: vertical, east-west or north-south.
	 */
	public enum TraceType {
		TRACE_Z, TRACE_EW, TRACE_NS
	}

	/**
	 * Holds a colour, a sample index and a caption for one pick.
	 */
	class Pick {
		private Color color;
		private int pick;
		private String caption;

		public Pick(Color color, int pick, String caption) {
			this.color = color;
			this.pick = pick;
			this.caption = caption;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public int getPick() {
			return pick;
		}

		public void setPick(int pick) {
			this.pick = pick;
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

	}
}
