/*
 * Shows one component of a seismic station as a Swing panel: the processed trace, pick lines,
 * uncertainty bands, master-event overlays and magnitude annotations, and it turns mouse clicks
 * into pick or marker changes. onUpdate loads the trace, either bandpass-filters it or runs the
 * Wood-Anderson simulation, can also load both horizontal components into traceStyles, and writes
 * zoom traces and maximum amplitudes into the shared SiteModel that sibling renderers of the same
 * site read for scaling. onAutomaticCalc and onAutomaticCalc2 run automatic P/S or magnitude
 * picking on the data onUpdate loaded, so onUpdate must run first. onFirePick derives a
 * peak-to-peak amplitude from the two magnitude picks. paintComponent chooses lines and labels
 * from the configuration mode and the site state, and its helpers map sample indices to pixel
 * columns.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.markers.MarkerModel;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.Trace;
import edu.pritadex.commons.model.TraceData;
import edu.pritadex.commons.model.TraceHeader;
import edu.pritadex.commons.nswing.MouseHandler;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PlotPanel;
import edu.pritadex.commons.ui.drawing.TraceDrawer;
import edu.pritadex.commons.ui.sonogram.SonogramModel;
import edu.pritadex.commons.util.BaerPicker;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.TimeUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ensemble.FilterPicker5;
import edu.pritadex.hypoline.plotting.PlotMath;
import edu.pritadex.hypoline.plotting.UiFonts;
import edu.pritadex.hypoline.masterevent.MasterEvent;
import edu.pritadex.hypoline.ui.MethodWarningFactory;
import edu.pritadex.sonoview.SonoView;
import edu.pritadex.sonoview.processing.BandpassFilter;
import edu.pritadex.sonoview.processing.sonogram.SonogramSource;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Each instance draws the component selected by traceType for the site held in super.site. The
 * woodAnderson flag switches the pipeline from bandpass filtering to the LocalMagnitude
 * simulation, and it also changes which site maxima and picks are read and written.
 */
public class TraceRenderer
        extends AbstractTracePanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Looked up once when the renderer is built; onUpdate requests both the main trace and the
     * horizontal traces through it.
     */
    protected TraceProvider traceProvider = SuiteManager.INSTANCE.getTraceProvider();
    /**
     * Holds the processed data (possibly flipped, filtered or simulated) after onUpdate and is
     * null before that, so onAutomaticCalc, onFirePick and paintComponent all assume onUpdate has
     * already run.
     */
    Trace trace;
    protected HypoLineConfiguration configuration = HypoLineController.getInstance().configuration;

    /**
     * Starts as a 1x1 placeholder and is replaced by a new placeholder in onUpdate when the
     * sonogram request fails. paintComponent draws it only when it has an image and its spectrum
     * length exceeds 21.
     */
    private SonogramModel sonogram =
            new SonogramModel(new Dimension(1, 1), HypoLineController.getInstance());

    /**
     * Values written into this model by this class are pixel x positions clamped to the plot, and
     * drawTimeLine later uses marker values directly as x coordinates.
     */
    final MarkerModel<Object> markers;
    /**
     * Keys of the two markers that left and right clicks move when the renderer has no station
     * view.
     */
    public final String firstKey;
    public final String secondKey;
    /**
     * Set by mouse moves to the clamped pixel x of the cursor, not to a time in seconds.
     */
    protected double mouseTime = 0.0d;
    private String traceLabel = "";
    /**
     * A null view selects marker editing in the click handler; a non-null view selects pick
     * editing.
     */
    protected StationView stationView;
    final EventWindowModel globalEventWindow =
            SuiteManager.INSTANCE.getGlobalEventWindowModel();
    /**
     * Length of the main trace, stored as a double and set by onUpdate. Pixel mapping divides by
     * sampleCount − 1, so it must be at least 2 to give a finite sample width, and it is 0 until
     * the first onUpdate.
     */
    double sampleCount;
    /**
     * LocalMagnitude result that onUpdate keeps only in Wood-Anderson mode, for a horizontal main
     * trace or for the larger-amplitude horizontal overlay. It is reset to null on every update,
     * and onAutomaticCalc reads it to place the magnitude picks.
     */
    private LocalMagnitude magnitude;

    /**
     * Draws the master-event trace on top of the main trace; its trace stays set from an earlier
     * update when a later update finds no master trace.
     */
    private TraceDrawer childTrace =
            new TraceDrawer();

    /**
     * Strokes with a 5-pixel dash and gap, thin or thick according to the high-visibility setting,
     * used for the master-event and origin-time lines.
     */
    private static final Stroke dashedStroke = new BasicStroke(1, 0, 2,
            0, new float[]{5}, 0);
    private static final Stroke dashedThickStroke = new BasicStroke(2, 0, 2,
            0, new float[]{5}, 0);

    /**
     * Solid strokes in pairs chosen by high visibility: thin/thick for pick lines, line/marker for
     * marker time lines, and pick/magnitude for polarity markers.
     */
    private static final Stroke thinStroke = new BasicStroke(1);
    private static final Stroke thickStroke = new BasicStroke(2);
    private static final Stroke lineStroke = new BasicStroke(2);
    private static final Stroke pickStroke = new BasicStroke(2);
    private static final Stroke markerStroke = new BasicStroke(3);
    private static final Stroke magnitudeStroke = new BasicStroke(3);

    /**
     * Read once at construction from the global settings. Traces are requested at this rate, and
     * every seconds-to-sample conversion in this class divides or multiplies by it.
     */
    float samplerate =
            SuiteManager.INSTANCE.getKnowledgebase().settings.getGlobalSamplerate();

    /**
     * When true the renderer shows the simulated trace, uses the Wood-Anderson maxima of the site,
     * and restricts MAGNITUDE-mode picking to horizontal components.
     */
    final boolean woodAnderson;

    // Moves the markers when no station view is attached, otherwise sets the picks of the site.
    protected MouseHandler mouseListener = new MouseHandler()
    {
        private long clickTolerance = TraceRenderer.this.globalEventWindow.duration / 10L;

        // Stores the clamped x both as the "MOUSE" marker and as mouseTime, then repaints so the
        // marker follows the cursor.
        public final void onMouseMove(MouseEvent event)
        {
            TraceRenderer.this.markers.setMarker("MOUSE",
                    MathUtil.clamp(event.getX(), TraceRenderer.this.plotX,
                            TraceRenderer.this.plotWidth), null);
            TraceRenderer.this.mouseTime = MathUtil.clamp(event.getX(), TraceRenderer.this.plotX,
                    TraceRenderer.this.plotWidth);
            TraceRenderer.this.repaint();
        }

        // Clicks on the plot; the handler refuses picks in some modes and shows a warning instead.
        public final void onMouseClick(MouseEvent event)
        {
            // Recorded before any branch, so onFirePick, which only works on the component clicked
            // last, sees this click even when the pick below is refused.
            TraceRenderer.this.site.setLastMouseClickTraceType(TraceRenderer.this.traceType);
            // Marker editing: no site picks change, only the two named markers move.
            if (TraceRenderer.this.stationView == null)
            {
                double position = MathUtil.clamp(event.getX(), TraceRenderer.this.plotX,
                        TraceRenderer.this.plotWidth);
                double firstPosition = TraceRenderer.this.markers.getMarker(TraceRenderer.this.firstKey).time;
                double secondPosition = TraceRenderer.this.markers.getMarker(TraceRenderer.this.secondKey).time;
                // A left click to the right of the second marker shifts both markers so the first
                // lands on the click and the gap is kept: with markers at 100 and 300 and a click
                // at 400 the shift is 300, giving 400 and 600. Any other left click only moves the
                // first marker.
                if (event.getButton() == 1)
                {
                    if (position > secondPosition)
                    {
                        TraceRenderer.this.markers.shiftMarkers(position - firstPosition,
                                new String[]{TraceRenderer.this.firstKey, TraceRenderer.this.secondKey});
                        return;
                    }
                    TraceRenderer.this.markers.setMarker(TraceRenderer.this.firstKey, position, null);
                    return;
                }
                // A right click to the left of the first marker shifts both markers so the second
                // lands on the click: with markers at 200 and 300 and a click at 150 the shift is
                // −150, giving 50 and 150. Any other right click only moves the second marker.
                if (event.getButton() == 3)
                {
                    if (position < firstPosition)
                    {
                        TraceRenderer.this.markers.shiftMarkers(position - secondPosition,
                                new String[]{TraceRenderer.this.firstKey, TraceRenderer.this.secondKey});
                        return;
                    }
                    TraceRenderer.this.markers.setMarker(TraceRenderer.this.secondKey, position, null);
                }
                return;
            }
            // Outside MAGNITUDE mode picking is allowed on every component. In MAGNITUDE mode it
            // is allowed only on a Wood-Anderson horizontal renderer; all other cases fall through
            // to the PICK_AMP_ON_Z warning.
            if (TraceRenderer.this.woodAnderson && TraceRenderer.this.traceType != TraceType.TRACE_Z
                    || !TraceRenderer.this.configuration.getHypoLineMode()
                    .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE))
            {
                TraceRenderer.this.site.setActiveTrace(true);
                // Adds half a sample width to the click x, which undoes the half-sample shift
                // drawPickLine subtracts, so a redrawn pick sits under the cursor. The normalized
                // position is scaled to a sample index clamped to [0, sampleCount − 1], and then
                // converted to absolute time. For example, 0.25 of the span with 1001 samples
                // gives index 250, which at 100 Hz is 2.5 s after the site start.
                double pickTime = MathUtil.clamp(MathUtil.normalize(event.getX()
                                + (TraceRenderer.this.plotWidth - TraceRenderer.this.plotX)
                                / (TraceRenderer.this.sampleCount - 1.0) / 2.0,
                        TraceRenderer.this.plotX, TraceRenderer.this.plotWidth)
                        * (TraceRenderer.this.sampleCount - 1.0),
                        0.0, TraceRenderer.this.sampleCount - 1.0)
                        / TraceRenderer.this.samplerate + TraceRenderer.this.site.getStart();
                // The left button edits the first pick of each mode (P, magnitude pick 1 or P
                // correction) and marks P as the active pick for the time readout in
                // paintComponent.
                if (event.getButton() == 1)
                {
                    TraceRenderer.this.site.setpOrSActive(true);
                    if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
                    {
                        // A locked satellite refuses the pick and returns early, so the site is
                        // not pushed back to the station view and nothing is repainted.
                        if (TraceRenderer.this.site.getSiteRole().equals(Site.SiteRole.SATELLITE)
                                && TraceRenderer.this.site.isLockSatellitePicking())
                        {
                            MethodWarningFactory.show(TraceRenderer.this,
                                    MethodWarningFactory.WarningId.PICK_ON_SATELLITE);
                            return;
                        }
                        TraceRenderer.this.site.setpPick(pickTime);
                        // Left clicks in every mode end with a hypocenter update after the mode
                        // branches, so in NETWORK mode the hypocenter is updated twice per P pick.
                        HypoLineController.getInstance().mainWindow.locationPanel.hypocenter.update();
                        Log.info(this.getClass(),
                                "pPick at time: " + TimeUtil.formatFull(TraceRenderer.this.site.getpPick()));
                    }
                    else if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE) && TraceRenderer.this.woodAnderson)
                    {
                        // The trace name is stored with the pick, and paintComponent draws
                        // polarity markers only on the renderer whose trace name matches
                        // getMagnitudePickTrace.
                        TraceRenderer.this.site.setMagnitude1Pick(pickTime, TraceRenderer.this.trace.getName());
                    }
                    else if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                    {
                        // In ARRAY mode the click sets the P correction instead of the P pick;
                        // paintComponent draws it as the "Pcorr" marker.
                        TraceRenderer.this.site.setpCorr(pickTime);
                    }
                    HypoLineController.getInstance().mainWindow.locationPanel.hypocenter.update();
                }
                else if (event.getButton() == 3)
                {
                    // The right button edits the second pick of each mode (S, magnitude pick 2 or
                    // S correction) and marks S as the active pick. Unlike the left-click path, it
                    // does not update the hypocenter.
                    TraceRenderer.this.site.setpOrSActive(false);
                    if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
                    {
                        if (TraceRenderer.this.site.getSiteRole().equals(Site.SiteRole.SATELLITE)
                                && TraceRenderer.this.site.isLockSatellitePicking())
                        {
                            MethodWarningFactory.show(TraceRenderer.this,
                                    MethodWarningFactory.WarningId.PICK_ON_SATELLITE);
                            return;
                        }
                        TraceRenderer.this.site.setsPick(pickTime);
                        Log.info(this.getClass(),
                                "sPick at time: " + TimeUtil.formatFull(TraceRenderer.this.site.getsPick()));
                    }
                    else if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE))
                    {
                        // There is no Wood-Anderson test here, but the outer condition already
                        // admits MAGNITUDE mode only for a Wood-Anderson horizontal renderer.
                        TraceRenderer.this.site.setMagnitude2Pick(pickTime, TraceRenderer.this.trace.getName());
                    }
                    else if (TraceRenderer.this.configuration.getHypoLineMode()
                            .equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                    {
                        // In ARRAY mode the click sets the S correction instead of the S pick.
                        TraceRenderer.this.site.setsCorr(pickTime);
                    }
                }
                ((StationView) TraceRenderer.this.container).updateSite(TraceRenderer.this.getSite());
                ((StationView) TraceRenderer.this.container).setSelected(false);
                // Every accepted click, including buttons other than 1 and 3 that change no pick,
                // pushes the site to the container and clears its selection. The container is cast
                // to StationView for that, so this path needs it to be one. The station list is
                // then refreshed and the panel repainted.
                HypoLineController.getInstance().mainWindow.stationPanel.refresh();
                TraceRenderer.this.repaint();
                return;
            }
            // Reached only in MAGNITUDE mode on a vertical or non-simulated renderer.
            MethodWarningFactory.show(TraceRenderer.this.getRootPane(),
                    MethodWarningFactory.WarningId.PICK_AMP_ON_Z);
        }
    };


    /**
     * Builds a renderer in filter mode (woodAnderson false).
     */
    public TraceRenderer(SiteModel model, TraceContainer container, PlotPanel plot,
                         MarkerModel<Object> markers, String firstKey, String secondKey, StationView view)
    {
        this(model, container, plot, markers, firstKey, secondKey, view, false);
    }

    /**
     * traceType keeps the superclass default here; the later constructors set it after this chain
     * returns. Clearing the fill colour makes the main trace draw as a line only.
     */
    public TraceRenderer(SiteModel model, TraceContainer container,
                         PlotPanel plot,
                         MarkerModel<Object> markers, String firstKey, String secondKey, StationView view,
                         boolean woodAnderson)
    {
        super(model, container, plot);
        this.woodAnderson = woodAnderson;
        this.markers = markers;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.stationView = view;
        defaultStyle.fillColor = null;
        mouseListener.install(this, HypoLineController.getInstance());
    }

    /**
     * Same as the next constructor with the Wood-Anderson simulation off.
     */
    public TraceRenderer(SiteModel model, TraceContainer container,
                         PlotPanel plot,
                         MarkerModel<Object> markers, String firstKey, String secondKey, StationView view,
                         TraceType traceType, boolean hasPolarity)
    {
        this(model, container, plot, markers, firstKey, secondKey, view, traceType, hasPolarity, false);
    }

    /**
     * With hasPolarity, traceStyles gets two slots. This makes onUpdate load the EW and NS traces,
     * makes paintComponent overlay them on centre sites, and changes which traces the automatic
     * pickers receive.
     */
    public TraceRenderer(SiteModel model, TraceContainer container,
                         PlotPanel plot,
                         MarkerModel<Object> markers, String firstKey, String secondKey, StationView view,
                         TraceType traceType, boolean hasPolarity, boolean woodAnderson)
    {
        this(model, container, plot, markers, firstKey, secondKey, view, woodAnderson);
        super.traceType = traceType;
        if (hasPolarity)
            super.traceStyles = new TraceDrawer[2];
    }

    /**
     * Reloads and reprocesses everything this renderer draws, then stores zoom traces and maxima
     * in the shared site model.
     */
    @Override
    public void onUpdate()
    {
        try
        {
            Log.debug(getClass(), "Request trace: '%s' @ %.2fHz, %s -> %s".formatted(
                    site.getTraceName(traceType),
                    samplerate,

                    TimeUtil.formatTime(
                            site.getStart()),
                    TimeUtil.formatTime(
                            site.getStart() + site.getLength())
            ));
            // Requests the window from the site start to start plus length for the single trace of
            // this component, and keeps the first element of the returned array.
            trace = traceProvider.getTraces(site.getStart(),
                    site.getStart() + site.getLength(), samplerate,
                    new String[]{site.getTraceName(traceType)})[0];
        }
        catch (IllegalArgumentException e1)
        {

            // When the provider rejects the request, the renderer builds an all-zero trace of the
            // expected length so the later steps and painting still have data.
            Log.warn(this.getClass(), e1.getMessage());
            TraceHeader header
                    = new TraceHeader();

            // The placeholder header is always built from the Z trace name, whatever component
            // this renderer shows.
            String traceName = ((Site) site).getTraceZ();

            // The last "-"-separated part becomes the component and the rest becomes the station.
            // For "STA-Z" the component is "Z" and the station is "STA-", keeping the trailing
            // dash, because only the component length is cut off.
            String[] split = traceName.split("-");
            if (split.length >= 2)
            {
                String component = split[split.length - 1];
                header.setStation(traceName.substring(0,
                        traceName.length() - component.length()));
                header.setComponent(component);

                header.calibration = 1;
                header.samplerate = SuiteManager.INSTANCE
                        .getKnowledgebase().settings
                        .getGlobalSamplerate();
                header.originalSamplerate = header.samplerate;
                header.startTime = site.getStart();
                // Includes both window ends: a 10 s window at 100 Hz gives 1001 samples.
                header.sampleCount = (int) (site.getLength()
                        * header.samplerate) + 1;
                header.originalSampleCount = header.sampleCount;
            }
            // When the name has fewer than two parts, the header fields stay as the TraceHeader
            // constructor left them, and the data array uses that sample count.
            trace = new Trace(header);
            trace.setData(new float[header.sampleCount]);
        }

        SonogramSource sl
                = SonoView.getSonogramSource();
        try
        {
            // Requests the sonogram of this component over the same window as the trace.
            sonogram.setData(
                    sl.getSonogram(super.site.getStart(), super.site.getLength(),
                            this.getSite().getTraceName(
                                    super.traceType)));
        }
        catch (IllegalArgumentException e)
        {
            // On failure the sonogram becomes an empty 1x1 model, so paintComponent falls back to
            // its "too short" message or skips it.
            sonogram = new SonogramModel(new Dimension(1, 1),
                    HypoLineController.getInstance());
        }

        // Taken before the horizontal traces are loaded, so the pixel mapping always follows the
        // main trace length.
        sampleCount = trace.getData().length;

        // Read before the vertical renderer resets the shared maximum further down, so the master
        // overlay is scaled with the maximum of the previous update.
        float maxValue = (woodAnderson) ? super.site
                .getCurrentMaxValueWoodAnderson() : super.site.getCurrentMaxValue();

        // Only parent sites (those without a child) get a master-event overlay, and only once the
        // master event state is initialized.
        if (super.site.getChild() == null &&
                HypoLineController.getInstance().state.initialized)
        {
            // Load the master event trace matching this site and component
            MasterEvent masterEvent = HypoLineController
                    .getInstance().state;
            SiteModel model = super.site;
            TraceType type = super.traceType;
            Trace masterTrace;
            // A site that is not part of the master event gets no new overlay; childTrace keeps
            // any trace it had before.
            if (!masterEvent.sites.contains(model))
            {
                masterTrace = null;
            }
            else
            {
                double referencePick;
                // Aligns on the reference P pick when one exists; otherwise it uses the middle of
                // this site's window.
                if (!Double.isNaN(masterEvent.reference.getpPick()))
                {
                    referencePick = masterEvent.reference.getpPick();
                }
                else
                {
                    referencePick = model.getStart() + model.getLength() / 2.0;
                }
                // Example: a reference pick of 100.0 s, original picks of 50.3 s (site) and 50.0 s
                // (reference), and a shift of 20 samples at 100 Hz give 100.0 + 0.3 − 0.2 = 100.1
                // s.
                model.setMepPick(referencePick + (model.getMeOrigpPick() - masterEvent.reference.getMeOrigpPick())
                        - masterEvent.shift / masterEvent.settings.getGlobalSamplerate());
                // Start of the master window in master-event time, so the master trace lines up
                // with this window. With a reference original pick of 50.0 s, a reference start of
                // 95.0 s, a reference pick of 100.0 s and the same 0.2 s shift, the start is 50.0
                // − 5.0 + 0.2 = 45.2 s; the window length equals the site length.
                double masterStart = masterEvent.reference.getMeOrigpPick()
                        + (masterEvent.reference.getStart() - referencePick)
                        + masterEvent.shift / masterEvent.settings.getGlobalSamplerate();
                // Maps the renderer's component to the matching trace name, falling back to Z for
                // TRACE_Z and any other value.
                String traceName = ((Site) model).getTraceZ();
                if (type.equals(TraceType.TRACE_EW))
                {
                    traceName = ((Site) model).getTraceEW();
                }
                else if (type.equals(TraceType.TRACE_NS))
                {
                    traceName = ((Site) model).getTraceNS();
                }
                masterTrace = masterEvent.traceProvider.getTraces(masterStart, masterStart + model.getLength(),
                        masterEvent.settings.getGlobalSamplerate(), new String[]{traceName})[0];
                // The master trace always goes through mean removal and the site bandpass, even in
                // Wood-Anderson mode.
                masterTrace.setData(MathUtil.removeMean(masterTrace.getData()));
                BandpassFilter filter = new BandpassFilter(masterTrace);
                filter.setBand(model.getFl(), model.getFu());
                masterTrace.setData(filter.getData());
            }
            if (masterTrace != null)
            {
                childTrace.setTrace(masterTrace);
                childTrace.scale = 1.0f / maxValue;
            }
        }

        // The sign is flipped in place before filtering or simulation, so all maxima, picks and
        // drawings below see the flipped data.
        if (super.site.isPolarityFlip())
        {
            float[] data = trace.getData();
            for (int i1 = 0; i1 < data.length; i1++)
            {
                data[i1] = -data[i1];
            }
            trace.setData(data);

        }

        // Cleared on every update so that a magnitude left over from earlier data is never used by
        // onAutomaticCalc.
        magnitude = null;
        if (!woodAnderson)
        {
            // Filter mode: removes the mean before the bandpass, using the corner frequencies
            // stored on the site.
            trace.setData(
                    MathUtil.removeMean(trace.getData()));
            BandpassFilter
                    filter = new BandpassFilter(trace);
            filter.setBand(super.site.getFl(),
                    super.site.getFu());
            trace.setData(filter.getData());
        }
        else
        {
            // Wood-Anderson mode simulates the response, analyzes the result and replaces the
            // trace data with the simulated samples.
            LocalMagnitude localMagnitude
                    = new LocalMagnitude(trace.getData(), samplerate, 0);
            localMagnitude.simulate();
            localMagnitude.analyze(localMagnitude.data);
            trace.setData(localMagnitude.data);
            // The magnitude of the vertical main trace is not kept; only horizontal data feeds the
            // automatic magnitude picks.
            if (!super.traceType.equals(TraceType.TRACE_Z))
            {
                magnitude = localMagnitude;
            }
        }
        // The default drawer now draws the processed trace; its scale is set further down once the
        // maximum is known.
        super.defaultStyle.setTrace(trace);

        // In ARRAY mode each array position gets its own theme colour, with the default colour for
        // any other label.
        if (configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.ARRAY))
        {

            switch (super.site.getSiteLabel())
            {
                case CENTER:
                    super.traceColor = ThemeManager.getInstance().theme
                            .centerColor();
                    break;
                case NORTH:
                    super.traceColor = ThemeManager.getInstance().theme
                            .arrayColor(0);
                    break;
                case WEST:
                    super.traceColor = ThemeManager.getInstance().theme
                            .arrayColor(1);
                    break;
                case EAST:
                    super.traceColor = ThemeManager.getInstance().theme
                            .arrayColor(2);
                    break;
                default:
                    super.traceColor = ThemeManager.getInstance().theme.defaultColor();
            }
        }
        else if (configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
        {
            // In NETWORK mode only locked satellites change colour. Other sites keep whatever
            // traceColor already held, and paintComponent falls back to role colours when it is
            // null.
            if (super.site.getSiteRole() == Site.SiteRole.SATELLITE && super.site.isLockSatellitePicking())
            {
                super.traceColor = ThemeManager.getInstance().theme
                        .lockedColor();
            }
        }
        // Set last, so the simulation colour overrides any mode colour.
        if (woodAnderson)
        {
            super.traceColor = ThemeManager.getInstance().theme.simulationColor();
        }

        Log.debug(getClass(),
                ((Site) site).getId()
                        + " " + super.traceType
                        + " Length: " + super.site.getLength()
                        + " samples: " + trace
                        .getData().length
                        + " " + super.site.getStart()
        );

        // The vertical renderer resets the shared maximum so that its own value becomes the new
        // baseline, while horizontal renderers can only raise it. A vertical update that runs
        // after the horizontal ones therefore drops their contribution.
        if (super.traceType.equals(TraceType.TRACE_Z))
        {
            if (woodAnderson)
                super.site
                        .setCurrentMaxValueWoodAnderson(
                                -Float.MAX_VALUE);
            else
                super.site
                        .setCurrentMaxValue(-Float.MAX_VALUE);
        }

        // Takes about 20 evenly spaced samples for the maximum; 1001 samples give a step of 50,
        // and traces shorter than 20 samples use a step of 1.
        int sampleStep = Math
                .max(trace.getData().length
                        / 20, 1);
        float maxSampledValue = MathUtil.sampledMax(trace.getData(),
                sampleStep);

        // Adds 10% headroom so the simulated trace does not touch the panel edges.
        if (woodAnderson)
            maxSampledValue *= 1.1;
        if (!woodAnderson)
        {
            // EW and NS store their own maximum and raise the shared one only when it grows,
            // asking the site to repaint its siblings. Vertical and any other type set the shared
            // maximum outright. The scale is always the inverse of the shared maximum, so all
            // components of a site share one amplitude scale.
            switch (super.traceType)
            {
                case TRACE_EW:
                    super.site.setCurrentZoomETrace(trace);
                    super.site.setCurrentMaxEValue(maxSampledValue);
                    if (maxSampledValue > super.site.getCurrentMaxValue())
                    {
                        super.site
                                .setCurrentMaxValue(maxSampledValue);
                        super.site.updateRepaint();
                    }
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValue();
                    break;
                case TRACE_NS:
                    super.site.setCurrentZoomNTrace(trace);
                    super.site.setCurrentMaxNValue(maxSampledValue);
                    if (maxSampledValue > super.site.getCurrentMaxValue())
                    {
                        super.site
                                .setCurrentMaxValue(maxSampledValue);
                        super.site.updateRepaint();
                    }
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValue();
                    break;
                default:
                    super.site.setCurrentZoomZTrace(trace);
                    super.site.setCurrentMaxValue(maxSampledValue);
                    super.site.updateRepaint();
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValue();

            }
        }
        else
        {
            // Same branch logic as above, but for the Wood-Anderson maxima, so simulated and
            // filtered traces of a site are scaled independently.
            switch (super.traceType)
            {
                case TRACE_EW:
                    super.site.setCurrentZoomETrace(trace);
                    super.site.setCurrentMaxEValueWoodAnderson(maxSampledValue);
                    if (maxSampledValue > super.site
                            .getCurrentMaxValueWoodAnderson())
                    {
                        super.site
                                .setCurrentMaxValueWoodAnderson(maxSampledValue);
                        super.site.updateRepaint();
                    }
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValueWoodAnderson();
                    break;
                case TRACE_NS:
                    super.site.setCurrentZoomNTrace(trace);
                    super.site.setCurrentMaxNValueWoodAnderson(maxSampledValue);
                    if (maxSampledValue > super.site
                            .getCurrentMaxValueWoodAnderson())
                    {
                        super.site
                                .setCurrentMaxValueWoodAnderson(maxSampledValue);
                        super.site.updateRepaint();
                    }
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValueWoodAnderson();
                    break;
                default:
                    super.site.setCurrentZoomZTrace(trace);
                    super.site.setCurrentMaxValueWoodAnderson(maxSampledValue);
                    super.site.updateRepaint();
                    super.defaultStyle.scale = 1f / super.site
                            .getCurrentMaxValueWoodAnderson();

            }
        }
        // Loaded only when the constructor allocated polarity slots.
        if (super.traceStyles != null)
        {


            // Slots fill in the order EW, then NS, skipping missing traces, so when only NS is
            // available it lands in slot 0.
            int k = 0;

            for (String name : new String[]
                    {((Site) site).getTraceEW(), ((Site) site).getTraceNS()})
            {
                // Skips a component that has no name or that the provider reports as unavailable.
                if (name == null ||
                        (!traceProvider
                                .isAvailable(new String[]{name})[0]))
                {
                    continue;
                }
                // Uses the same window and sample rate as the main trace.
                Trace b = traceProvider.getTraces(super.site.getStart(),
                        super.site.getStart() + super.site.getLength(), samplerate,
                        new String[]{name}
                )[0];

                // Processed exactly like the main trace, so overlays match its filtering or
                // simulation.
                if (!woodAnderson)
                {
                    b.setData(MathUtil.removeMean(b.getData()));
                    BandpassFilter filter
                            = new BandpassFilter(b);
                    filter.setBand(super.site.getFl(),
                            super.site.getFu());
                    b.setData(filter.getData());
                }
                else
                {
                    LocalMagnitude localMagnitude
                            = new LocalMagnitude(b.getData(), b.samplerate, 0);
                    localMagnitude.simulate();
                    localMagnitude.analyze(localMagnitude.data);
                    b.setData(localMagnitude.data);
                    // Keeps the simulation with the largest amplitude among the main trace and the
                    // horizontals; this is the result onAutomaticCalc uses.
                    if (magnitude == null || magnitude.amplitude < localMagnitude.amplitude)
                        magnitude = localMagnitude;
                }
                // A fresh drawer per update, without fill, so overlays from an earlier update are
                // replaced.
                super.traceStyles[k] = new TraceDrawer();
                super.traceStyles[k].setTrace(b);
                super.traceStyles[k].fillColor = null;
                // Uses the maximum over all samples rather than the sampled maximum used for the
                // main trace.
                float maxHorizontalComp = MathUtil.max(b.getData());
                if (!woodAnderson)
                {
                    // Writes the horizontal zoom trace and maximum into the site, replacing
                    // whatever a separate EW or NS renderer stored there.
                    if (name.equals(((Site) site).getTraceNS()))
                    {
                        super.site.setCurrentZoomNTrace(b);
                        super.site
                                .setCurrentMaxNValue(maxHorizontalComp);
                    }
                    else
                    {
                        super.site.setCurrentZoomETrace(b);
                        super.site
                                .setCurrentMaxEValue(maxHorizontalComp);
                    }
                }
                else
                {
                    if (name.equals(((Site) site).getTraceNS()))
                    {
                        super.site.setCurrentZoomNTrace(b);
                        super.site
                                .setCurrentMaxNValueWoodAnderson(maxHorizontalComp);
                    }
                    else
                    {
                        super.site.setCurrentZoomETrace(b);
                        super.site
                                .setCurrentMaxEValueWoodAnderson(maxHorizontalComp);
                    }
                }
                k++;
                // Rescaled after each component is loaded: slot 0 uses the EW maximum and slot 1
                // the NS maximum. paintComponent overrides both with the shared maximum when it
                // draws the overlays.
                if (super.traceStyles[0] != null)
                {
                    super.traceStyles[0].scale = 1f / super.site
                            .getCurrentMaxEValue();
                }
                if (super.traceStyles[1] != null)
                {
                    super.traceStyles[1].scale = 1f / super.site
                            .getCurrentMaxNValue();
                }
            }
        }

        // Triggers painting with the new data and scales.
        repaint();
    }

    /**
     * Automatic S picking with the Baer picker, run only in NETWORK mode on a horizontal renderer
     * or on one carrying horizontal overlays.
     */
    @Override
    public void onAutomaticCalc2()
    {
        TraceData[] newTraces;
        if ((!super.traceType.equals(TraceType.TRACE_Z) || super.traceStyles != null)
                && HypoLineController.getInstance().configuration
                .getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
        {
            // Picks on the renderer's own trace when it has no overlays. Otherwise it uses only
            // the overlay traces, so the vertical data is never used here.
            if (super.traceStyles == null)
            {
                newTraces = new TraceData[]{trace};
            }
            else if (super.traceStyles.length == 1)
            {
                newTraces = new TraceData[]{traceStyles[0].trace};
            }
            else if (super.traceStyles.length == 2)
            {
                // The second slot is empty when only one horizontal component was available.
                newTraces = (traceStyles[1] == null) ? new TraceData[]{traceStyles[0].trace}
                        : new TraceData[]{traceStyles[0].trace, traceStyles[1].trace};
            }
            else
            {
                // Any other slot count is not handled and leaves the picks unchanged.
                return;
            }
            for (TraceData data : newTraces)
            {
                // One picker per trace, using the global sample rate.
                BaerPicker picker = new BaerPicker(data.getData(),
                        samplerate);
                // Only a pick beyond the picker's minimum sample counts; otherwise the S pick is
                // left as it was and the miss is logged.
                if (picker.pickSample > picker.minSample)
                {

                    // Converts the sample to absolute time: sample 350 at 100 Hz is 3.5 s after
                    // the site start.
                    double sPick = super.site.getStart() + picker.pickSample
                            / samplerate;
                    Log.info(getClass(),
                            "PK_Baer pick: " + ((Site) super.site).getId()
                                    + " " + super.traceType + " " + TimeUtil.formatTime(sPick) + " " + picker.quality
                    );
                    // Each valid pick overwrites the previous one, so with two horizontals the NS
                    // result wins whenever both are valid.
                    super.site.setsPick(sPick);
                }
                else
                {
                    Log.info(getClass(),
                            ((Site) super.site).getId()
                                    + " " + super.traceType + " PK_Baer no valid S-pick found: " + picker.pickSample
                    );
                }
            }
        }
        repaint();
    }

    /**
     * Either places the two Wood-Anderson magnitude picks from the stored LocalMagnitude, or runs
     * the filter picker for automatic P and S picks on a vertical NETWORK renderer.
     */
    @Override
    public void onAutomaticCalc()
    {
        TraceData[] newTraces;

        // Magnitude branch: Wood-Anderson with a stored magnitude, on a horizontal renderer or one
        // with overlays.
        if ((woodAnderson) && (magnitude != null) && ((!super.traceType
                .equals(TraceType.TRACE_Z)) || (super.traceStyles != null)))
        {
            // The picks are replaced when no amplitude is stored yet, the new amplitude is larger,
            // or either pick lies outside the current window. Otherwise a larger manual or earlier
            // amplitude inside the window is kept.
            if ((Float.isNaN(super.site
                    .getMagnitudeAmpMy())) || (magnitude.amplitude > super.site
                    .getMagnitudeAmpMy()) || (super.site
                    .getMagnitude1Pick() < super.site.getStart()) || (super.site
                    .getMagnitude1Pick() > super.site.getStart() + super.site
                    .getLength()) || (super.site
                    .getMagnitude2Pick() < super.site.getStart()) || (super.site
                    .getMagnitude2Pick() > super.site.getStart() + super.site
                    .getLength()))
            {
                // Converts the analysis indices to absolute times (index 250 at 100 Hz is start +
                // 2.5 s) and tags both picks with the current magnitude pick trace name.
                super.site.setMagnitude1Pick(site.getStart() + magnitude.firstIndex
                                / samplerate,
                        site.getMagnitudePickTrace()
                );
                super.site.setMagnitude2Pick(site.getStart() + magnitude.secondIndex
                                / samplerate,
                        site.getMagnitudePickTrace()
                );
                super.site.setMagnitudeAmpMy(magnitude.amplitude);
            }
        }
        else if ((super.traceType.equals(TraceType.TRACE_Z)) &&
                (HypoLineController.getInstance().configuration
                        .getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.NETWORK)))
        {
            // Vertical trace first, then the available horizontals. Index 0 is always the
            // vertical, which the P and S rules below depend on.
            if (super.traceStyles == null)
            {
                newTraces = new TraceData[]{trace};
            }
            else if (super.traceStyles.length == 1)
            {
                newTraces = new TraceData[]{trace, traceStyles[0].trace};
            }
            else if (super.traceStyles.length == 2)
            {
                newTraces = (traceStyles[1] == null) ? new TraceData[]{trace, traceStyles[0].trace}
                        : new TraceData[]{trace, traceStyles[0].trace, traceStyles[1].trace};
            }
            else
            {
                return;
            }
            // Running best S amplitude; a later S candidate must exceed it to replace the S pick.
            double threshold2 = -Double.MAX_VALUE;
            // Both picks are cleared before picking, so a failed run leaves them NaN.
            super.site.setpPick(Double.NaN);
            super.site.setsPick(Double.NaN);
            int traceIndex = 0;
            for (TraceData data : newTraces)
            {
                // Thresholds start from the picker defaults and drop by 0.1 per pass until at
                // least two picks are found or either threshold reaches 3.0. Starting from 5.0,
                // that is about 20 passes. If a default is already 3.0 or less, the loop never
                // runs and the unpicked initial picker is used.
                FilterPicker5 filterPicker5 = new FilterPicker5();
                double df = filterPicker5.threshold1;
                double dr = filterPicker5.threshold2;
                while (filterPicker5.picks.size() < 2 && df > 3.0D && dr > 3.0D)
                {
                    filterPicker5 = new FilterPicker5();
                    filterPicker5.threshold1 = df;
                    filterPicker5.threshold2 = dr;
                    filterPicker5.pick(1.0d / samplerate, data
                            .getData(), 0);
                    Log.info(getClass(),
                            "Automatic picking on " + ((TraceHeader) data).getName() + " with threshold1 " + df
                                    + " threshold2 " + dr + " number of picks " + filterPicker5.picks
                                    .size()
                    );
                    df -= 0.1D;
                    dr -= 0.1D;
                }
                FilterPicker5.Pick[] selectedPicks;
                // With at most two picks they are used in list order; otherwise the two largest
                // amplitudes are chosen.
                if (filterPicker5.picks.size() <= 2)
                {
                    selectedPicks = filterPicker5.picks
                            .toArray(new FilterPicker5.Pick[filterPicker5.picks.size()]);
                }
                else
                {
                    selectedPicks = new FilterPicker5.Pick[2];
                    // Largest amplitude; on ties the first one in the list wins.
                    double maxValue = -Double.MAX_VALUE;
                    for (int i = 0; i < filterPicker5.picks.size(); i++)
                    {
                        if (filterPicker5.picks.get(i).amplitude > maxValue)
                        {
                            maxValue = filterPicker5.picks.get(i).amplitude;

                            selectedPicks[0] = filterPicker5.picks.get(i);
                        }
                    }
                    // Largest amplitude strictly below the maximum. Picks that tie with the
                    // maximum are excluded, so when all amplitudes are equal the second slot stays
                    // null and is skipped.
                    double secondValue = -Double.MAX_VALUE;
                    for (int i = 0; i < filterPicker5.picks.size(); i++)
                    {
                        if ((filterPicker5.picks.get(i).amplitude > secondValue) &&
                                (filterPicker5.picks
                                        .get(i).amplitude < maxValue))
                        {
                            secondValue = filterPicker5.picks.get(i).amplitude;

                            selectedPicks[1] =
                                    filterPicker5.picks.get(i);
                        }
                    }
                }
                for (int pickIndex = 0; pickIndex < selectedPicks.length; pickIndex++)
                {
                    if (selectedPicks[pickIndex] == null)
                        continue;
                    double value = selectedPicks[pickIndex].amplitude;
                    // Only two-element bounds are used: the pick time is their midpoint and the
                    // uncertainty is half their width.
                    double[] indices = selectedPicks[pickIndex].bounds;
                    if (indices.length == 2)
                    {
                        // Bounds of 200 and 220 at 100 Hz give a pick at start + 2.1 s with an
                        // uncertainty of 0.1 s.
                        double tPick = site.getStart()
                                + (indices[0] + indices[1]) / 2.0D / samplerate;
                        double uncertainty = (indices[1] - indices[0]) / 2.0D / samplerate;
                        // The first selected pick on the vertical trace becomes P.
                        if ((pickIndex == 0) && (traceIndex == 0))
                        {


                            Log.info(getClass(),
                                    "Automatic P pick " + ((TraceHeader) data)
                                            .getName() + " " + indices[0] + " " + indices[1] + " "
                                            + MathUtil.formatValue(value) + " " + TimeUtil.formatTime(
                                            tPick
                                    )
                            );
                            super.site.setpPick(tPick);
                            super.site.setPUncertainty(uncertainty);
                        }
                        else if ((traceIndex > 0 && filterPicker5.picks.size() == 1 || pickIndex == 1)
                                && (value > threshold2) &&
                                (tPick -
                                        uncertainty * 3.0D > site
                                        .getpPick()))
                        {
                            // S candidates are the second selected pick on any trace, or the only
                            // pick on a horizontal trace. Each must beat the best S amplitude so
                            // far and must start more than three uncertainties after P; with P
                            // still NaN the comparison fails, so no S is set.
                            Log.info(getClass(),
                                    "Automatic S pick " + ((TraceHeader) data).getName() + " " + indices[0] + " "
                                            + indices[1] + " " + MathUtil
                                            .formatValue(value) + " " + TimeUtil.formatTime(
                                            tPick
                                    )
                            );
                            threshold2 = value;
                            super.site.setsPick(tPick);
                            super.site.setSUncertainty(uncertainty);
                        }
                    }
                }
                // When the vertical trace alone gave at least two picks, the horizontals are not
                // searched.
                if ((traceIndex == 0) && (filterPicker5.picks.size() >= 2))
                    break;
                traceIndex++;
            }
        }

        repaint();
    }

    /**
     * Measures the peak-to-peak value between the two magnitude picks, but only in MAGNITUDE mode,
     * on the component clicked last, and when both picks are set.
     */
    @Override
    protected final void onFirePick()
    {
        if ((!configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) ||
                (!super.traceType.equals(super.site.getLastMouseClickTraceType())) ||
                (Double.isNaN(super
                        .site.getMagnitude1Pick())) ||
                (Double.isNaN(super
                        .site.getMagnitude2Pick()))) {
            return;
        }
        // Both picks are converted to sample indices of this trace relative to the site start at
        // the renderer's sample rate.
        int pick1Sample =
                PlotMath.scaledDifference(super
                        .site.getMagnitude1Pick(),
                        super
                                .site.getStart(), samplerate
                );
        int pick2Sample =
                PlotMath.scaledDifference(super
                        .site.getMagnitude2Pick(),
                        super
                                .site.getStart(), samplerate
                );
        // A pick outside the loaded data clears the stored amplitude to NaN rather than keeping an
        // old value.
        if ((pick1Sample < 0) || (pick2Sample < 0) ||
                (pick1Sample >= trace.getData().length) || (pick2Sample >= trace
                .getData().length))
        {
            Log.info(getClass(),
                    "Magnitude pick outside of range, cannot calculate peak to peak amplitude.");
            super.site.setMagnitudeAmpMy(Float.NaN);
            return;
        }
        float pick1 = trace.getSample(pick1Sample);
        float pick2 = trace.getSample(pick2Sample);
        float amplitude;
        // Absolute difference, so the order of the two picks does not matter.
        if (pick1 > pick2)
        {
            amplitude = pick1 - pick2;
        }
        else
        {
            amplitude = pick2 - pick1;
        }
        Log.info(getClass(),
                "peak-to-peak value: " + amplitude);
        // The difference is divided by 1000 and halved before storing: samples of 1500 and −500
        // give 2000 and store 1.0.
        super.site.setMagnitudeAmpMy(amplitude /
                1000.0F / 2.0F);
    }

    /**
     * Paints in layers: sonogram, horizontal overlays, main trace, master overlay, pick lines,
     * mode labels, the Wood-Anderson amplitude lines and the fixed markers. Everything is drawn on
     * a copy of the graphics that is disposed at the end.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g.create();
        Theme theme = ThemeManager.getInstance().theme;
        // Half the pixel width of one sample: 1000 px for 1001 samples gives 0.5 px. The helpers
        // subtract it when mapping samples to x.
        double oneSampleWidthHalf = plotWidth / (sampleCount - 1.0d) / 2.0;
        // The sonogram is drawn in SONOGRAM and TRACE_SONO modes, but only when an image exists.
        if (((super.site.getRenderMode().equals(StationView.RenderMode.SONOGRAM)) ||
                (super.site.getRenderMode().equals(StationView.RenderMode.TRACE_SONO))) &&
                (sonogram.getImage() != null))
        {
            boolean drawSonogram;
            if ((sonogram.spectrum) != null)
            {
                // A spectrum of 21 or fewer values is treated as too short, and a message is drawn
                // instead.
                drawSonogram = sonogram.spectrum.getLength() > 21;
            }
            else
            {
                drawSonogram = false;
            }

            if (drawSonogram)
            {
                // Type 2 is TYPE_INT_ARGB. The image is scaled into the plot area of an off-screen
                // buffer, which is then drawn at the panel origin.
                BufferedImage buff = new BufferedImage(
                        plotWidth - plotX,
                        plotHeight - plotY,
                        2);
                Graphics2D sonogramGraphics2D = buff.createGraphics();
                sonogramGraphics2D.drawImage(sonogram.getImage().image,
                        plotX, plotY,
                        plotWidth, plotHeight, null
                );
                sonogramGraphics2D.dispose();
                g2d.drawImage(buff, null, 0, 0);
            }
            else
            {
                g2d.setColor(theme.defaultColor());
                g2d.drawString("Selected time range too short to calculate sonogram.",
                        getWidth() / 20, getHeight() / 2
                );
            }
        }
        // Wood-Anderson and filtered renderers scale with different shared maxima, so sibling
        // components of the same kind share one amplitude scale.
        float maxValue = (woodAnderson) ? super.site
                .getCurrentMaxValueWoodAnderson() : super.site.getCurrentMaxValue();
        if ((super.site.getRenderMode().equals(StationView.RenderMode.TRACE)) ||
                (super.site.getRenderMode().equals(StationView.RenderMode.TRACE_SONO)))
        {
            Color color;
            // Horizontal overlays are drawn only on centre sites, before the main trace so the
            // main trace stays on top, and always with the shared maximum and the horizontal
            // colour.
            if ((super.traceStyles != null) && (this.getSite().getSiteRole()
                    .equals(Site.SiteRole.CENTER)))
            {
                color = theme.horizontalColor();
                for (int componentIndex = 0; componentIndex < 2; componentIndex++)
                {
                    if (super.traceStyles[componentIndex] != null)
                    {
                        super.traceStyles[componentIndex].scale = (1.0f / maxValue);
                        super.traceStyles[componentIndex].color = color;
                        super.traceStyles[componentIndex].draw(
                                g2d, new Rectangle2D.Double(
                                        plotX, plotY,
                                        plotWidth, plotHeight
                                ));
                    }
                }

            }
            // An explicit trace colour from onUpdate wins. Otherwise the colour comes from the
            // site role and component, with pink for every combination not listed.
            if (super.traceColor != null)
            {
                color = super.traceColor;
            }
            else
            {

                if ((super.site.getSiteRole().equals(Site.SiteRole.CENTER)) && (super.traceType
                        .equals(TraceType.TRACE_Z)))
                {
                    color = theme.centerColor();
                }
                else
                {
                    if ((super.site.getSiteRole().equals(Site.SiteRole.CENTER)) && (!super.traceType
                            .equals(TraceType.TRACE_Z)))
                    {
                        color = theme.horizontalColor();
                    }
                    else
                    {
                        if ((super.site.getSiteRole().equals(Site.SiteRole.SATELLITE)) && (super.traceType
                                .equals(TraceType.TRACE_Z)))
                            color = theme.satelliteColor();
                        else
                        {
                            color = Color.PINK;
                        }
                    }
                }
            }
            super.defaultStyle.color = color;
            super.defaultStyle.scale = (1.0f / maxValue);
            super.defaultStyle.draw(g2d,
                    new Rectangle2D.Double(plotX, plotY,
                            plotWidth, plotHeight));

            // Master overlay and its two lines, for parent sites once the master event is
            // initialized.
            if (super.site.getChild() == null &&
                    HypoLineController.getInstance().state.initialized)
            {
                if (childTrace.trace != null)
                {
                    childTrace.color = theme.masterEventColor();
                    // The master trace uses the main trace scale multiplied by the master-event
                    // weight, so a weight of 0.5 draws it at half height.
                    childTrace.scale =
                            (1.0f / maxValue * HypoLineController
                                    .getInstance().state.weight);
                    childTrace.draw(g2d,
                            new Rectangle2D.Double(plotX,
                                    plotY, plotWidth,
                                    plotHeight));
                }

                g2d.setColor(theme.masterEventColor());
                // Marks the master-event P pick computed in onUpdate, labelled "ME".
                drawPickLine(PlotMath.scaledDifference(site.getMepPick(), site.getStart(), samplerate), g2d,
                        oneSampleWidthHalf, "ME");
                Stroke oldStroke = g2d.getStroke();
                g2d.setStroke(!HypoLineController.getInstance()
                        .configuration.isHighVisibility()?
                        dashedStroke:dashedThickStroke);
                MasterEvent state = HypoLineController
                        .getInstance().state;
                SiteModel model = super.site;
                double otME;
                // Master-event origin time moved into this site's time base, like the master P
                // pick: the reference pick, or the window middle when it is NaN, plus the origin
                // offset from the reference original pick, minus the shift converted to seconds.
                if (!Double.isNaN(state.reference.getpPick()))
                {
                    otME = state.reference.getpPick() + (state.originTime - state.reference.getMeOrigpPick())
                            - state.shift / state.settings.getGlobalSamplerate();
                }
                else
                {
                    otME = model.getStart() + model.getLength() / 2.0
                            + (state.originTime - state.reference.getMeOrigpPick())
                            - state.shift / state.settings.getGlobalSamplerate();
                }
                drawPickLine(PlotMath.scaledDifference(otME, site.getStart(), samplerate), g2d, oneSampleWidthHalf,
                        "ME OT");
                g2d.setStroke(oldStroke);
            }
            // Black is restored after the trace layers, before the pick colours are set.
            g2d.setColor(Color.BLACK);
        }
        // Defaults of −1 mean "not drawn", because drawPickLine only draws indices above 0 and
        // returns −1 unchanged.
        int pPickSample = -1;
        int simulPPickSample = -1;
        double puncSamples = 0.0;
        int sPickSample = -1;
        int simulSPickSample = -1;
        double sUnc = 0.0d;
        int pPickX = -1;
        int sPickX = -1;
        int pPickMarkerSample;
        int sPickMarkerSample;
        // ARRAY shows the correction picks and their simulated values as markers; MAGNITUDE with
        // Wood-Anderson shows the two magnitude picks; every other case shows P and S with
        // simulated picks and uncertainties.
        if (configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.ARRAY))
        {
            pPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getpCorr(),
                    super.site.getStart(), samplerate
            );
            sPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getsCorr(),
                    super.site.getStart(), samplerate
            );
            simulPPickSample = PlotMath.scaledDifference(super.site
                            .getSimulatedpCorr(),
                    super.site.getStart(), samplerate
            );
            simulSPickSample = PlotMath.scaledDifference(super.site
                            .getSimulatedsCorr(),
                    super.site.getStart(), samplerate
            );
        }
        else if (configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE) && (woodAnderson))
        {
            pPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getMagnitude1Pick(),
                    super.site.getStart(), samplerate
            );
            sPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getMagnitude2Pick(),
                    super.site.getStart(), samplerate
            );
        }
        else
        {
            pPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getpPick(),
                    super.site.getStart(), samplerate
            );
            sPickMarkerSample = PlotMath.scaledDifference(super.site
                            .getsPick(),
                    super.site.getStart(), samplerate
            );
            simulPPickSample = PlotMath.scaledDifference(super.site
                            .getpSimulPick(),
                    super.site.getStart(), samplerate
            );
            simulSPickSample = PlotMath.scaledDifference(super.site
                            .getsSimulPick(),
                    super.site.getStart(), samplerate
            );

            // Uncertainties are converted from seconds to samples: 0.05 s at 100 Hz is 5 samples.
            puncSamples = super.site
                    .getPUncertainty() * samplerate;
            sUnc = super.site
                    .getSUncertainty() * samplerate;
        }
        // Outside NETWORK mode the ordinary P and S picks are also computed so they can be drawn
        // faded behind the mode's own markers.
        if (!configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
        {
            pPickSample = PlotMath.scaledDifference(super.site
                            .getpPick(),
                    super.site.getStart(), samplerate
            );

            sPickSample = PlotMath.scaledDifference(super.site
                            .getsPick(),
                    super.site.getStart(), samplerate
            );
        }
        g2d.setFont(
                (!configuration.isHighVisibility()) ?
                        UiFonts.PLAIN_FONT : UiFonts.BOLD_FONT);
        // On locked satellites in NETWORK mode the simulated pick lines are hidden.
        boolean showUnuseSPick
                = (configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.NETWORK)) && (super.site
                .isLockSatellitePicking()) && (super.site
                .getSiteRole().equals(Site.SiteRole.SATELLITE));

        if (!showUnuseSPick)
        {
            g2d.setColor(ThemeManager.getInstance().theme.simulationColor());
            if (configuration.getHypoLineMode()
                    .equals(HypoLineConfiguration.HypoLineMode.ARRAY))
            {
                // Labels are drawn only on the vertical component, so a station's stacked
                // components show each label once.
                drawPickLine(simulPPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "Pcorr": ""
                );
                drawPickLine(simulSPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "Scorr": ""
                );
            }
            else
            {
                drawPickLine(simulPPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "P": ""
                );
                drawPickLine(simulSPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "S": ""
                );
            }
        }
        if ((configuration.getHypoLineMode()
                .equals(HypoLineConfiguration.HypoLineMode.NETWORK)) ||
                (configuration.getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) ||
                (configuration.getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.ARRAY)))
        {
            // Faded P and S picks are drawn in MAGNITUDE and ARRAY modes as context behind the
            // mode markers.
            if (!configuration.getHypoLineMode()
                    .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
            {
                g2d.setColor(theme.fade(
                        theme.pPickColor()));
                drawPickLine(pPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "P": ""
                );


                g2d.setColor(theme.fade(
                        theme.sPickColor()));
                drawPickLine(sPickSample, g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)? "S": ""
                );
            }
            String pLabel;
            String sLabel;
            // MAGNITUDE mode uses no labels, ARRAY uses the correction names, and every other mode
            // uses P and S.
            switch (configuration.getHypoLineMode())
            {
                case MAGNITUDE:
                    pLabel = "";
                    sLabel = "";
                    break;
                case ARRAY:
                    pLabel = "Pcorr";
                    sLabel = "Scorr";
                    break;
                default:
                    pLabel = "P";
                    sLabel = "S";
            }
            if (!configuration.getHypoLineMode()
                    .equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE))
            {
                g2d.setColor(
                        ThemeManager.getInstance().theme.sPickColor());
                // The returned x positions place the red readout of the active pick further down.
                sPickX = drawPickLine(
                        sPickMarkerSample, g2d,
                        oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z) ? sLabel : ""
                );

                if (configuration
                        .getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
                {
                    // The band is drawn only for a positive uncertainty, so NaN or zero
                    // uncertainties draw no band.
                    if (sUnc > 0.0d)
                    {
                        g2d.setColor(
                                ThemeManager.getInstance().theme.sPickColor());
                        drawUncertaintyBand(
                                sPickMarkerSample, sUnc,
                                g2d,
                                oneSampleWidthHalf
                        );
                    }
                }
                else
                {
                    boolean showAutoPicks
                            = HypoLineController.getInstance().modified;
                }
                g2d.setColor(ThemeManager.getInstance().theme.pPickColor());
                pPickX = drawPickLine(pPickMarkerSample,
                        g2d, oneSampleWidthHalf,
                        super.traceType.equals(TraceType.TRACE_Z)?pLabel:""
                );
                if (configuration
                        .getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.NETWORK))
                {
                    if (puncSamples > 0.0)
                    {
                        g2d.setColor(ThemeManager.getInstance().theme.pPickColor());
                        drawUncertaintyBand(
                                pPickMarkerSample, puncSamples,
                                g2d,
                                oneSampleWidthHalf
                        );
                    }
                }
                else
                {
                    boolean showAutoPicks
                            = HypoLineController.getInstance().modified;
                }
            }
            else
            {
                // On the renderer whose trace carries the magnitude picks, each pick is drawn as a
                // polarity marker oriented against the other pick.
                if ((super.site.getChild() == null) &&
                        (trace.getName()
                                .equals(super.site
                                        .getMagnitudePickTrace())))
                {
                    Stroke oldPSstroke = g2d.getStroke();
                    g2d.setStroke((!HypoLineController.getInstance()
                            .configuration.isHighVisibility())?
                            pickStroke:magnitudeStroke);
                    g2d.setColor(ThemeManager.getInstance().theme.defaultColor());
                    pPickX = drawPolarityMarker(
                            pPickMarkerSample, g2d,
                            oneSampleWidthHalf,
                            sPickMarkerSample
                    );
                    sPickX = drawPolarityMarker(
                            sPickMarkerSample, g2d,
                            oneSampleWidthHalf,
                            pPickMarkerSample
                    );

                    g2d.setStroke(oldPSstroke);
                }
                else if ((super.site.getChild() == null) &&
                        (super.site.getMagnitudePickTrace() ==
                                null))
                {
                    // When no magnitude pick trace is chosen yet, plain unlabelled lines are
                    // drawn; other renderers of the site draw no magnitude picks at all.
                    g2d.setColor(ThemeManager.getInstance().theme.defaultColor());
                    pPickX = drawPickLine(
                            pPickMarkerSample, g2d,
                            oneSampleWidthHalf,
                            ""
                    );
                    sPickX = drawPickLine(
                            sPickMarkerSample, g2d,
                            oneSampleWidthHalf,
                            ""
                    );
                }
            }
            // Parent sites show the active pick with a red square at the top and its time at the
            // bottom. It is P when pOrSActive is set and S otherwise, and it appears only when the
            // line was drawn and the mode is not MAGNITUDE.
            if (super.site.getChild() == null)
            {
                g2d.setColor(Color.RED);
                if (super.site.isActiveTrace())
                {
                    if (super.site.ispOrSActive())
                    {

                        if ((pPickX > 0) && (!configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)))
                        {
                            g2d.fillRect(pPickX + 2, 2, 4, 4);
                            // Converts the marker sample back to absolute time in milliseconds for
                            // formatting.
                            g2d.drawString(
                                    TimeUtil.formatMillis(
                                            (long) ((super.site
                                                    .getStart() + (double) pPickMarkerSample / samplerate) * 1000.0)),
                                    pPickX + 3, getHeight() - 5
                            );
                        }
                    }
                    else if ((sPickX > 0) && (!configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)))
                    {
                        g2d.fillRect(sPickX + 2, 2, 4, 4);
                        g2d.drawString(
                                TimeUtil.formatMillis(
                                        (long) ((super.site
                                                .getStart() + (double) sPickMarkerSample / samplerate) * 1000.0)),
                                sPickX + 3, getHeight() - 5
                        );
                    }
                }
            }
        }


        // Labels simulated renderers in the top-left corner, one text line down.
        if (woodAnderson)
        {
            String message = "Wood-Anderson simulation";
            Rectangle2D mulStrBounds = g2d.getFontMetrics()
                    .getStringBounds(message, g2d);
            g2d.setColor(ThemeManager.getInstance().theme.simulationColor());
            g2d.drawString(message, 8,
                    (int) (mulStrBounds.getHeight() + 2.0D));
        }
        // Distance labels and origin-time lines for parent sites in NETWORK mode; NaN values show
        // "<undef>".
        if ((super.site.getChild() == null) &&
                (configuration.getHypoLineMode()
                        .equals(HypoLineConfiguration.HypoLineMode.NETWORK)))
        {
            String epiMessage = "<undef> epidist";
            if (!Double.isNaN(super.site.getEpiDist()))
            {
                epiMessage = MathUtil.format(super.site
                        .getEpiDist())
                        + "[km] epidist";
            }
            String tstpDistMessage = "<undef> by tS-tP";
            if (!Double.isNaN(super.site.getTstpDist()))
            {
                tstpDistMessage = MathUtil.format(super.site
                        .getTstpDist())
                        + "[km] by tS-tP";
            }
            Rectangle2D mulStrBounds = g2d.getFontMetrics()
                    .getStringBounds(epiMessage, g2d);
            Rectangle2D mulStrBounds2 = g2d.getFontMetrics()
                    .getStringBounds(tstpDistMessage, g2d);

            g2d.setColor(ThemeManager.getInstance().theme.simulationColor());
            // The epicentral distance sits one text line above the bottom-right corner, and the
            // S-P distance sits on the bottom line.
            g2d.drawString(epiMessage,
                    (int) (getWidth() -
                            mulStrBounds.getWidth() -
                            2.0D),
                    (int) (getHeight() -
                            mulStrBounds2.getHeight() -
                            2.0D)
            );
            g2d.setColor(ThemeManager.getInstance().theme.sPickColor());
            g2d.drawString(tstpDistMessage,
                    (int) (getWidth() -
                            mulStrBounds2.getWidth() -
                            2.0D),
                    getHeight() - 2
            );

            Stroke oldOttimesStroke = g2d.getStroke();
            g2d.setStroke((!HypoLineController.getInstance()
                    .configuration.isHighVisibility()) ? dashedStroke :
                    dashedThickStroke);
            // Draws the current hypocenter origin time as "OT" when it is set.
            double otDegCurrent =
                    HypoLineController.getInstance()
                            .mainWindow.locationPanel.hypocenter.getOriginTime();
            if (!Double.isNaN(otDegCurrent))
            {
                g2d.setColor(ThemeManager.getInstance().theme.simulationColor());
                int otMarker = PlotMath.scaledDifference(
                        otDegCurrent, super.site
                                .getStart(), samplerate
                );
                drawPickLine(otMarker, g2d, oneSampleWidthHalf, "OT");
            }
            // Puts the S-P origin estimate that many samples before the P pick: 2.5 s at 100 Hz
            // places it 250 samples left of P. It is drawn only when both the estimate and the S
            // pick are set.
            double sOt = super.site.getOnsetTimeSP();
            if ((!Double.isNaN(sOt)) &&
                    (!Double.isNaN(super.site
                            .getsPick())))
            {
                g2d.setColor(
                        ThemeManager.getInstance().theme.sPickColor());
                drawPickLine(PlotMath.scaledDifference(super.site
                                .getpPick(),
                        super.site.getStart(), samplerate
                ) - (int) (sOt * samplerate), g2d, oneSampleWidthHalf,
                        "OT by S-P");
            }
            g2d.setStroke(oldOttimesStroke);
        }
        // Symmetric dashed lines at plus and minus the simulated amplitude around the panel
        // middle, labelled with the magnitude and distance.
        if (woodAnderson)
        {
            if ((super.site.getThreeComp(woodAnderson) != null) &&
                    (!Float.isNaN(super.site.getSimulatedAmplitude())))
            {
                g2d.setColor(
                        ThemeManager.getInstance().theme.simulationColor());
                float simulatedAmplitude = super.site.getSimulatedAmplitude();
                int ampX =
                        getWidth() / 2;
                // The label sits at the P marker when it was drawn, otherwise at the panel centre.
                if (pPickX > 0)
                {
                    ampX = pPickX;
                }
                // Maps the amplitude linearly from 0 to the maximum onto 0 to half the height: 500
                // of a 1000 maximum on a 200 px panel gives 50 px.
                int y =
                        (int) MathUtil.map(simulatedAmplitude, 0.0D,
                                maxValue, 0.0D,
                                getHeight() / 2.0D
                        );
                Stroke oldAmpStroke = g2d.getStroke();
                g2d.setStroke(new BasicStroke(
                        (HypoLineController.getInstance()
                                .configuration.isHighVisibility()) ? 2.0F : 1.0F, 1, 1, 1.0F, new float[] {
                        4.0F, 4.0F
                }, 2.0F));
                g2d.drawLine(0, getHeight() / 2 +
                        y, getWidth(), getHeight() / 2 +
                        y);
                g2d.drawLine(0, getHeight() / 2 -
                        y, getWidth(), getHeight() / 2 -
                        y);
                g2d.setStroke(oldAmpStroke);
                // Hypocenter depth is combined with the epicentral distance into a straight-line
                // distance: 30 km and 10 km give about 31.6 km.
                float hDistanceCorrection = HypoLineController.getInstance()
                        .mainWindow.locationPanel.hypocenter.depth;
                g2d.drawString("Ml " +
                        MathUtil.format(
                                (double) HypoLineController.getInstance()
                                        .mainWindow.magnitudePanel.magnitude) +
                        " in " + MathUtil
                        .format(
                                Math.sqrt(super.site.getEpiDist() *
                                        super.site.getEpiDist() +
                                        hDistanceCorrection *
                                                hDistanceCorrection)) +
                        " km", ampX + 5, getHeight() /
                        2 - y -
                        5);
            }
        }
        g2d.setColor(Color.MAGENTA);
        // Always draws the markers keyed "1a" and "1b", regardless of firstKey and secondKey.
        drawTimeLine(g2d, markers.getMarker("1a").time);
        drawTimeLine(g2d, markers.getMarker("1b").time);
        // In debug logging, the window start and end times are printed at mid-height on the left
        // and right.
        if (Log.isDebugEnabled())
        {
            g2d.setColor(Color.MAGENTA);
            String ts = "DBG ts:" + TimeUtil.formatFull(
                    super.site.getStart());
            FontMetrics fontMetrics = g2d.getFontMetrics();
            g2d.drawString(ts, 2,
                    (getHeight() - fontMetrics.getAscent()) / 2);
            String te = "DBG te:" + TimeUtil.formatFull(
                    super.site.getStart() +
                            super.site.getLength());
            g2d.drawString(te, getWidth() - fontMetrics
                            .stringWidth(te) - 2,
                    (getHeight() - fontMetrics.getAscent()) / 2);
        }
        // Only the copy created at the top is disposed; the caller's graphics stay usable.
        g2d.dispose();
    }

    /**
     * Draws an arrow-like mark at a pick on the simulated trace and returns its x, or −1 when the
     * pick lies outside the data. The second index is the other magnitude pick and is used only
     * for orientation.
     */
    private int drawPolarityMarker(int indexOfPick, Graphics2D g2d,
                                   double widthHalf, int indexOfPippcikolPick)
    {
        int x = -1;
        int polarityFlip;
        int pickPolarity;
        // Index 0 is rejected along with out-of-range indices.
        if ((indexOfPick <= 0) || (indexOfPick >= trace.sampleCount))
        {
            return x;
        }
        float pickSampleValue =
                trace.getSample(indexOfPick);
        // With no usable partner pick, the arrow points by the sign of the sample and uses the
        // default horizontal direction.
        if ((indexOfPippcikolPick <= 0) || (indexOfPippcikolPick >= trace.sampleCount))
        {
            pickPolarity = (pickSampleValue >= 0.0F) ? 1 : -1;
            polarityFlip = 1;
        }
        else
        {
            float polarityPickSampleValue = trace.getSample(
                    indexOfPippcikolPick);
            // The horizontal direction depends on whether this pick comes before or after its
            // partner, and the vertical direction on whether its sample lies below the partner's
            // value. A trough before a peak therefore points differently from the peak after it.
            polarityFlip = (indexOfPick < indexOfPippcikolPick) ?
                    1 : -1;
            pickPolarity =
                    (pickSampleValue < polarityPickSampleValue) ?
                            -1 : 1;
        }
        // Uses the same sample-to-pixel mapping as drawPickLine, so polarity markers line up with
        // pick lines.
        x = (int) (MathUtil.map(indexOfPick, 0.0D,
                sampleCount - 1.0D, plotX,
                plotWidth +
                        plotX) - widthHalf
        );
        float maxValue = super.site.getCurrentMaxValueWoodAnderson();
        // Maps the sample to y with the Wood-Anderson maximum at the top and zero at mid-height:
        // height 200, maximum 1000 and value 500 give y = 50.
        int y =
                (int) (getHeight() * (0.5F - pickSampleValue /
                        (maxValue * 2.0F)));
        // A 10 px diagonal ending at the pick point, plus 5 px horizontal and vertical ticks
        // meeting at the same point.
        g2d.drawLine(x - polarityFlip * 10,
                y - pickPolarity * 10, x, y
        );
        g2d.drawLine(x - polarityFlip * 10 / 2, y, x, y);
        g2d.drawLine(x, y - pickPolarity * 10 / 2, x, y);
        return x;
    }

    /**
     * Draws a vertical pick line with an optional label and returns its pixel x. An index of 0 or
     * below is returned unchanged without drawing, which is why callers test for x > 0.
     */
    private int drawPickLine(int indexOfPickX, Graphics2D g2d,
                             double widthHalf, String label)
    {
        int x = indexOfPickX;
        if (indexOfPickX > 0)
        {
            Stroke oldpPickStroke = g2d.getStroke();
            g2d.setStroke((!HypoLineController.getInstance()
                    .configuration.isHighVisibility()) ?
                    thinStroke:thickStroke);
            // Maps sample 0 to plotX and the last sample to plotX + plotWidth, minus half a
            // sample: index 500 of 1001 samples on a 1000 px plot at plotX 0 gives 499.
            x = (int) (MathUtil.map(indexOfPickX, 0.0D,
                    sampleCount - 1.0D, plotX,
                    plotWidth +
                            plotX) - widthHalf
            );
            drawMarkerLine(g2d, x);
            // Labels are drawn only on parent sites and sit one text line below the top edge.
            if ((super.site.getChild() == null) &&
                    (!label.isEmpty()))
            {
                FontMetrics m
                        = g2d.getFontMetrics();

                Rectangle2D mulStrBounds = m.getStringBounds(
                        label, g2d);
                drawLabel(g2d, label, x + 2,
                        (int) (mulStrBounds.getHeight() + 3.0D));
            }
            g2d.setStroke(oldpPickStroke);
        }
        return x;
    }

    /**
     * Shades the span from pick − unc to pick + unc samples across the full height: pick 500 and
     * unc 5 cover samples 495 to 505, about 494 to 504 px.
     */
    private void drawUncertaintyBand(int indexOfPick, double unc,
                                     Graphics2D g2d, double widthHalf)
    {
        int startSample =
                (int) (MathUtil.map(indexOfPick - unc, 0.0D,
                        sampleCount - 1.0D, plotX,
                        plotWidth + plotX) - widthHalf
                );
        int endSample =
                (int) (MathUtil.map(indexOfPick + unc, 0.0D,
                        sampleCount - 1.0D, plotX,
                        plotWidth + plotX) - widthHalf
                );
        // Rule 3 is SRC_OVER. The band is filled at 30% opacity and the edge lines are drawn fully
        // opaque; the composite is then left opaque rather than restored to its earlier value.
        g2d.setComposite(AlphaComposite.getInstance(3, 0.3F));
        g2d.fillRect(startSample, 0, endSample - startSample,
                getHeight());
        g2d.setComposite(AlphaComposite.getInstance(3, 1.0F));
        g2d.drawLine(startSample, 0, startSample,
                getHeight());
        g2d.drawLine(endSample, 0, endSample, getHeight());
    }

    /**
     * Draws a marker value as a full-height vertical line, clamping it between plotX and plotWidth
     * and rounding it to the nearest pixel.
     */
    private void drawTimeLine(Graphics2D g2d, double time)
    {
        int x = (int) Math.rint(MathUtil.clamp(
                time, plotX, plotWidth));
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke((!HypoLineController.getInstance().configuration.isHighVisibility()) ?
                lineStroke:markerStroke);
        g2d.drawLine(x, 0, x, getHeight());
        g2d.setStroke(oldStroke);
    }

    /**
     * Selects the component a renderer shows; onUpdate maps TRACE_EW and TRACE_NS to the
     * horizontal trace names and TRACE_Z to the vertical one.
     */
    public enum TraceType
    {
        TRACE_Z, TRACE_EW, TRACE_NS
    }
}
