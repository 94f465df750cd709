/*
 * Holds the display and picking state of one seismic station: filter cutoffs, the visible time
 * window, P/S and magnitude picks with one-step undo values, beam values, distances and cached
 * peak amplitudes. Setters report changes to listeners through firePropertyChange under names such
 * as "firepick", "fl", "fu", "flfu", "update" and "repaint". When asked, the constructor builds a
 * child copy of the same station whose pick and filter events are copied into the parent by a
 * listener. In NETWORK mode the pick and uncertainty setters also push this site to the map
 * controller, and P picks rebuild the master event arrays. A magnitude amplitude together with the
 * epicentral distance yields a hypocentral distance and a local magnitude through updateMl.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.TraceZoom;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.MapLayer;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpiMapController;
import edu.pritadex.hypoline.epimap.EpiMapView;
import edu.pritadex.hypoline.epimap.PolyModelHolder;
import edu.pritadex.hypoline.masterevent.MasterEvent;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p/>
 * The generic site object with the combined information from the trace files, {@link SNS} files and some configuration
 * <p/>
 * Extends the generic {@link Site} class and adds specific behavior to it.
 * <p/>
 * Optionally a child instance of the site is created whose pick and filter changes are passed on to the parent.
 * <p/>
 * This class manages the pick management for the picks.
 *
 * @see Site
 * @see PolyModel
 */
public class SiteModel extends Site {


    private static final long serialVersionUID = 1L;
    /**
     * The SNS model - describes the site positioning in respect to the center
     *
     * @see SNS
     */
    private SNS sns;
    /**
     * low frequency cutoff
     *
     * @see #setFlFu(float, float)
     */
    float fl = 0.0f; //cutoff low frequency
    /**
     * upper frequency cutoff
     *
     * @see #setFlFu(float, float)
     */
    float fu = 0.0f; //cutoff upper frequency
    /**
     * Zoom render mode
     */
    StationView.RenderMode renderMode = StationView.RenderMode.TRACE;
    /**
     * Which part of the seismogram is seen - start timestamp
     */
    double start;
    /**
     * Length of the trace to be seen
     */
    double length;
    /**
     * Chooses which value undoPick restores: true means the P pick (NETWORK mode) or magnitude 1
     * pick (MAGNITUDE mode), false means the S pick or magnitude 2 pick; reset sets it back to
     * true.
     */
    private boolean pOrSActive = true;
    private TraceRenderer.TraceType lastMouseClickTraceType = TraceRenderer.TraceType.TRACE_Z;
    /**
     * NaN means no P pick. The field is package-visible so the child's forwarding listener in the
     * constructor writes it directly, without firing "firepick" or running the NETWORK map updates
     * of setpPick.
     */
    double pPick = Double.NaN;
    /**
     * One level of undo. setpPick stores the old pick here, so an undo through setpPick swaps the
     * two values: pick 5.0 then 7.0 leaves previous 5.0; undo makes pick 5.0 and previous 7.0; a
     * second undo returns to 7.0.
     */
    private double pPreviousPick = Double.NaN;
    double sPick = Double.NaN;
    private double sPreviousPick = Double.NaN;
    /**
     * simulated seismogram time tags
     */
    private double pSimulPick = Double.NaN, sSimulPick = Double.NaN;
    double pCorr = Double.NaN;
    private double pPreviousCorr = Double.NaN, pRay = Double.NaN;
    double sCorr = Double.NaN;
    private double sPreviousCorr = Double.NaN;
    private double simulatedpCorr = Double.NaN, simulatedsCorr = Double.NaN;
    /**
     * Magnitude picks, NaN when absent; setting either pick to NaN also clears the amplitude and
     * so the local magnitude.
     */
    double magnitude1Pick = Double.NaN;
    private double magnitude1PreviousPick = Double.NaN;
    double magnitude2Pick = Double.NaN;
    private double magnitude2PreviousPick = Double.NaN;
    /**
     * Channel name the current magnitude picks were taken on, and the name before it;
     * setMagnitudePickTrace shifts one into the other and undoPick in MAGNITUDE mode restores the
     * earlier name.
     */
    private String magnitudePickTrace = null, magnitudePreviousPickTrace = null;
    /**
     * Uncertainties start at 0 and reset returns them to 0; changing them repaints and, in NETWORK
     * mode, refreshes the map picks.
     */
    private double pPickUncertainty = 0.0, sPickUncertainty = 0.0;
    /**
     * Beam certainties start at 1.0 and are not touched by reset.
     */
    private double pBeamCertainty = 1.0, sBeamCertainty = 1.0;
    /**
     * Starts locked; setLockSatellitePicking applies each new value to the child as well.
     */
    private boolean lockSatellitePicking = true;
    /**
     * meOrigpPick of every master event site is copied into the master event's measured picks
     * whenever setpPick runs in NETWORK mode on an initialized master event.
     */
    private double mepPick = Double.NaN, meOrigpPick = Double.NaN;
    /**
     * One zoom object per component, created up front so the getters return an object unless a
     * setter stores null.
     */
    private TraceZoom currentZoomZTrace = new TraceZoom();
    private TraceZoom currentZoomNTrace = new TraceZoom();
    private TraceZoom currentZoomETrace = new TraceZoom();
    /**
     * Cached peak values start at -1 and resetMaxValues puts them back to -1; values passed to the
     * setters are stored after MathUtil.normalize.
     */
    private float currentMaxValue = -1.0f;
    private float currentMaxValueWoodAnderson = -1.0f;
    private float currentMaxNValue = -1.0f;
    private float currentMaxNValueWoodAnderson = -1.0f;
    private float currentMaxEValue = -1.0f;
    private float currentMaxEValueWoodAnderson = -1.0f;
    /**
     * Set only when the constructor is called with createChild true; the child is itself built
     * with false, so there is at most one level of children.
     */
    SiteModel child;
    private double pBeamAngle = Double.NaN;
    private double sBeamAngle = Double.NaN;
    private double pBeamAppVelocity = Double.NaN;
    private double sBeamAppVelocity = Double.NaN;
    //magnitude calculation of this station
    private double epiDist = Double.NaN;//station to epicenter distance
    /**
     * Written by updateMl from the epicentral distance and the residual grid depth; kept from the
     * last successful calculation when updateMl cannot compute.
     */
    private double hypoDist = Double.NaN;//station to estimated hypocenter distance
    private double tstpDist = Double.NaN;//travel time to s-p
    private float magnitudeAmpMy = Float.NaN; //amp * 10^6
    /**
     * Local magnitude result of updateMl; NaN whenever the amplitude or epicentral distance is
     * NaN.
     */
    private float magnitudeMl = Float.NaN;
    /**
     * for display: simulate the seismogram to a certain magnitude level
     */
    private float simulatedAmplitude = Float.NaN;
    /**
     * for display: simulate the synthetic seis. of a particular depth
     */
    private double onsetTimeSP = Double.NaN;
    /**
     * show the station trace stacked with other similar traces
     */
    private int showStacked = 0;
    /**
     * if the trace should be flipped upside down on display
     */
    private boolean polarityFlip = false;
    /**
     * For X, N and Y configurations hold the marking/labeling of the site
     */
    private SiteLabel siteLabel = SiteLabel.OTHER;
    /**
     * Two trace slots chosen by the boolean of getThreeComp and setThreeComp: false the plain
     * trace, true the Wood-Anderson trace; both are null until set.
     */
    private ThreeComponentTrace threeComp = null;
    private ThreeComponentTrace threeCompWoodAnderson = null;
    private boolean activeTrace = false;
    /**
     * Handed to the child too, so parent and child refer to the same center model.
     */
    private SiteModel centerSiteModel;

    /**
     * Leaves sns null and siteLabel OTHER, since findSiteLabel is not called; getSiteRole then
     * answers OTHER.
     */
    public SiteModel() {
    }

    /**
     * Instantiates a new site model.
     *
     * @param site        the site from traces
     * @param createChild whether to create one more instance of the site as child
     * @param sns         SNS for this site
     */
    public SiteModel(final Site site, boolean createChild, final SNS sns, final SiteModel centerSiteModel) {
        // The base constructor takes the vertical trace name only; the two horizontal names are
        // copied at the end of this constructor.
        super(site.getId(), site.getTraceZ(), site.getXOffsetKm(), site.getYOffsetKm(), site.getZOffsetKm(),
                site.getStaticMs(), site.getClockMs(), site.getTraceActive(),
                site.getMlCorrection(), site.getpPickCorrection(), site.getsPickCorrection());
        this.sns = sns;
        this.centerSiteModel = centerSiteModel;
        // sns must not be null here, because findSiteLabel calls its getters.
        siteLabel = findSiteLabel(site, sns);

        if (createChild) {
            // The child is built from the same Site with the same SNS and center model, but with
            // createChild false, so it owns no further child.
            child = new SiteModel(site, false, sns, centerSiteModel);
            //propagate child events to the parent
            child.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public final void propertyChange(final PropertyChangeEvent evt) {
                    // Any "firepick" from the child copies all six pick values, not only the one
                    // that changed, then fires only "repaint" on the parent.
                    if (evt.getPropertyName().equals("firepick")) {
                        Log.debug(getClass(), "child firepick");
                        //pass all event changes from child to parent
                        pPick = child.getpPick();
                        sPick = child.getsPick();
                        pCorr = child.getpCorr();
                        sCorr = child.getsCorr();
                        magnitude1Pick = child.getMagnitude1Pick();
                        magnitude2Pick = child.getMagnitude2Pick();
                        updateRepaint();
                    } else if (evt.getPropertyName().equals("fl")) {
                        Log.debug(getClass(), "child fl");
                        //pass all event changes from child to parent
                        fl = child.getFl();
                        update(start, length, renderMode);
                    } else if (evt.getPropertyName().equals("fu")) {
                        Log.debug(getClass(), "child fu");
                        //pass all event changes from child to parent
                        fu = child.getFu();
                        update(start, length, renderMode);
                    } else if (evt.getPropertyName().equals("flfu")) {
                        Log.debug(getClass(), "child flfu");
                        //pass all event changes from child to parent
                        fl = child.getFl();
                        fu = child.getFu();
                        update(start, length, renderMode);
                    }
                }
            });
        }
        // Set after the child exists; the child set its own horizontal trace names in its own
        // constructor.
        setTraceEW(site.getTraceEW());
        setTraceNS(site.getTraceNS());
    }

    /**
     * Compares object identity, not ids: only the exact Site instances held by the SNS match,
     * while an equal copy yields OTHER. Center, north, east and west are checked in that order;
     * getSiteRole instead compares ids.
     */
    private SiteLabel findSiteLabel(final Site site, final SNS sns) {
        if (site == sns.getCenter()) {
            return SiteLabel.CENTER;
        } else if (site == sns.getNorth()) {
            return SiteLabel.NORTH;
        } else if (site == sns.getEast()) {
            return SiteLabel.EAST;
        } else if (site == sns.getWest()) {
            return SiteLabel.WEST;
        }
        return SiteLabel.OTHER;
    }

    /**
     * Gets the low frequency cutoff.
     *
     * @return the fl value
     */
    public float getFl() {
        return fl;
    }

    /**
     * Sets the low frequency cutoff.
     *
     * @param fl the new lower frequency value
     */
    public void setFl(final float fl) {
        // "update" is fired before "fl", so views redraw before listeners such as a parent model
        // copy the new cutoff and redraw again.
        final float oldValue = this.fl;
        this.fl = fl;
        update();
        firePropertyChange("fl", oldValue, fl);
    }

    /**
     * Gets the upper frequency cutoff.
     *
     * @return the fu
     */
    public float getFu() {
        return fu;
    }

    /**
     * Sets the upper frequency cutoff.
     *
     * @param fu the new fu
     */
    public void setFu(final float fu) {
        final float oldValue = this.fu;
        this.fu = fu;
        update();
        firePropertyChange("fu", oldValue, fu);
    }

    /**
     * Sets both cutoffs before one redraw and one "flfu" event, so a parent copies the pair in a
     * single step instead of two.
     */
    public void setFlFu(final float fl, final float fu) {
        this.fl = fl;
        this.fu = fu;
        update();
        firePropertyChange("flfu", null, null);
    }

    /**
     * Gets the trace by type
     *
     * @param type trace type
     * @return the trace name
     */
    public String getTraceName(final TraceRenderer.TraceType type) {
        // Any type other than the two horizontal ones falls back to the vertical trace name.
        switch (type) {
            case TRACE_Z:
                return getTraceZ();
            case TRACE_EW:
                return getTraceEW();
            case TRACE_NS:
                return getTraceNS();
            default:
                return getTraceZ();
        }
    }

    public StationView.RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(final StationView.RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public double getStart() {
        return start;
    }

    /**
     * Sets the start time stamp
     *
     * @param start the new start timestamp
     */
    public void setStart(final double start) {
        this.start = start;
    }

    public double getLength() {
        return length;
    }

    /**
     * Sets the length.
     *
     * @param length region length in timestamps
     */
    public void setLength(final double length) {
        this.length = length;
    }

    public double getpPick() {
        return pPick;
    }

    public double getPUncertainty() {
        return pPickUncertainty;
    }

    public double getSUncertainty() {
        return sPickUncertainty;
    }

    /**
     * Repaints, then in NETWORK mode refreshes both the P and S pick drawings on the map;
     * setSUncertainty refreshes only the S picks.
     */
    public void setPUncertainty(double pPickUncertainty) {
        this.pPickUncertainty = pPickUncertainty;
        updateRepaint();
        if (HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
            HypoLineController.getInstance().mainWindow.epiMapController.updatePPicks(this);
            HypoLineController.getInstance().mainWindow.epiMapController.updateSPicks(this);
        }
    }

    public void setSUncertainty(double sPickUncertainty) {
        this.sPickUncertainty = sPickUncertainty;
        updateRepaint();
        if (HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
            HypoLineController.getInstance().mainWindow.epiMapController.updateSPicks(this);
        }
    }

    /**
     * Order: store the undo value, fire "firepick" so views and a parent update, then in NETWORK
     * mode update the map and, once the master event is initialized, rebuild its arrays and
     * misfit.
     */
    public void setpPick(double pPick) {
        pPreviousPick = this.pPick;
        this.pPick = pPick;
        firePropertyChange("firepick", pPreviousPick, pPick);
        if (HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
            HypoLineController.getInstance().mainWindow.epiMapController.updatePPicks(this);
            HypoLineController.getInstance().mainWindow.epiMapController.updateSPicks(this);
            //set the final event for this site
            if (HypoLineController.getInstance().state.initialized) {
                edu.pritadex.hypoline.masterevent.MasterEvent meTemp = HypoLineController.getInstance().state;
                SiteModel site = this;
                MasterEvent me = meTemp;
                site.getpPick();
                //update sites data
                for (int i = 0; i < me.sites.size(); i++) {
                    me.measuredPicks[i] = me.sites.get(i).getMeOrigpPick();
                    me.pPicks[i] = me.sites.get(i).getpPick();
                    me.xOffsets[i] = me.sites.get(i).getXOffsetKm();
                    me.yOffsets[i] = me.sites.get(i).getYOffsetKm();
                }
                me.computeMisfit();
            }

        }
    }

    public double getsPick() {
        return sPick;
    }

    /**
     * Unlike setpPick, only the S picks on the map are refreshed and the master event is left
     * alone.
     */
    public void setsPick(double sPick) {
        sPreviousPick = this.sPick;
        this.sPick = sPick;
        firePropertyChange("firepick", sPreviousPick, sPick);
        if (HypoLineController.getInstance().configuration.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
            HypoLineController.getInstance().mainWindow.epiMapController.updateSPicks(this);
        }
    }

    /**
     * Modes other than NETWORK and MAGNITUDE do nothing. Each restore goes through the normal
     * setter, so it fires "firepick" and stores the current value as the new previous one, making
     * a repeated undo toggle between two values.
     */
    public void undoPick() {
        switch (HypoLineController.getInstance().configuration.getHypoLineMode()) {
            case NETWORK:
                if (pOrSActive) {
                    setpPick(pPreviousPick);
                } else {
                    setsPick(sPreviousPick);
                }
                break;
            case MAGNITUDE:
                if (pOrSActive) {
                    setMagnitude1Pick(magnitude1PreviousPick);
                } else {
                    setMagnitude2Pick(magnitude2PreviousPick);
                }
                // The magnitude trace name is restored too; setMagnitudePickTrace shifts the
                // names, so they toggle together with the pick.
                setMagnitudePickTrace(magnitudePreviousPickTrace);
                break;
        }
    }

    public boolean ispOrSActive() {
        return pOrSActive;
    }

    public void setpOrSActive(boolean pOrSActive) {
        this.pOrSActive = pOrSActive;
    }

    public boolean isActiveTrace() {
        return activeTrace;
    }

    /**
     * Runs the same selection and recoloring for either flag value: this site becomes the map
     * controller's selected site, and in the patch and residual views every polygon that names
     * this site as first or second site gets the active color, while all others get their type
     * color.
     */
    public void setActiveTrace(boolean activeTrace) {
        this.activeTrace = activeTrace;
        //update colors on map, highlighting the polygons of the active site
        final EpiMapController epiController = HypoLineController.getInstance().mainWindow.epiMapController;
        final SiteModel site = this;
        epiController.selectedSite = site;
        final EpiMapView[] views = new EpiMapView[]{epiController.patchView, epiController.residualView};
        for (final EpiMapView epiMapView : views) {
            // The layer's data model must be a PolyModelHolder inside a MapLayer; anything else
            // throws ClassCastException.
            for (PolyModel polyModel : ((PolyModelHolder) ((MapLayer) epiMapView.hypoLayer).dataModel).polyModels) {
                final PolyModel pm = polyModel;
                // Polygons with an empty first site id keep their current color.
                if (!pm.firstSiteId.equals("")) {

                    if (pm.firstSiteId.equals(site.getId()) || pm.secondSiteId.equals(site.getId())) {
                        pm.color = ThemeManager.getInstance().theme.getActiveColor();
                    } else {
                        switch (pm.polyType) {
                            case PP_HYPERBOLA:
                                pm.color = ThemeManager.getInstance().theme.getHyperbolaColor();
                                break;
                            case SP_CIRCLE:
                                pm.color = ThemeManager.getInstance().theme.getCircleColor();
                                break;
                            // A polygon type other than hyperbola or circle is logged and drawn
                            // pink.
                            default:
                                Log.warn(epiController.getClass(), "undefined polygon type");
                                pm.color = Color.PINK;
                                break;
                        }
                    }
                }
            }
            epiMapView.setBackground(epiMapView.background);
        }

    }

    public ThreeComponentTrace getThreeComp(boolean wood) {

        if (!wood) {
            return threeComp;
        } else {
            return threeCompWoodAnderson;
        }
    }

    public void setThreeComp(final ThreeComponentTrace threeComp, boolean woodAnderson) {
        if (!woodAnderson) {
            this.threeComp = threeComp;
        } else {
            this.threeCompWoodAnderson = threeComp;
        }
    }

    /**
     * Fire an update event. The corresponding 3 component trace visualizer will update its selfs
     */
    public void update() {
        // Called by the filter setters and the region update; listeners such as the three
        // component trace view redraw on "update".
        firePropertyChange("update", 0, 1);
    }

    /**
     * Sets the region.
     *
     * @param start  the start
     * @param length the length
     */
    public void update(final double start, final double length, final StationView.RenderMode renderMode) {
        // Sets all three view values before firing one "update", so listeners never see a
        // half-changed region.
        this.start = start;
        this.length = length;
        this.renderMode = renderMode;
        update();
    }

    /**
     * Sets the max values to initial values
     */
    public void resetMaxValues() {
        // Only the cached peaks are cleared; the zoom objects and the two trace slots are kept.
        currentMaxValue = -1;
        currentMaxEValue = -1;
        currentMaxNValue = -1;
        currentMaxValueWoodAnderson = -1;
        currentMaxEValueWoodAnderson = -1;
        currentMaxNValueWoodAnderson = -1;
    }

    /**
     * Causes automatical time picking
     */
    public void triggerAutomaticCalc() {
        // Only fires the event; the automatic picking itself runs in whatever listens for
        // "automaticCalc".
        firePropertyChange("automaticCalc", 0, 1);
    }

    public void triggerAutomaticCalc2() {
        firePropertyChange("automaticCalc2", 0, 1);
    }

    public double getpCorr() {
        return pCorr;
    }

    /**
     * Fires "firepick" like the picks do, so a parent copies the correction with all picks; no map
     * update is made here.
     */
    public void setpCorr(double pCorr) {
        pPreviousCorr = this.pCorr;
        this.pCorr = pCorr;
        firePropertyChange("firepick", pPreviousCorr, pCorr);
    }

    public double getsCorr() {
        return sCorr;
    }

    public void setsCorr(double sCorr) {
        sPreviousCorr = this.sCorr;
        this.sCorr = sCorr;
        firePropertyChange("firepick", sPreviousCorr, sCorr);
    }

    public TraceZoom getCurrentZoomZTrace() {
        return currentZoomZTrace;
    }

    public void setCurrentZoomZTrace(TraceZoom currentZoomZTrace) {
        this.currentZoomZTrace = currentZoomZTrace;
    }

    public float getCurrentMaxValue() {
        return currentMaxValue;
    }

    public float getCurrentMaxValueWoodAnderson() {
        return currentMaxValueWoodAnderson;
    }

    public void setCurrentMaxValue(float currentMaxValue) {
        // The getter returns the normalized value, not the argument; only the initial value and
        // resetMaxValues store -1 directly.
        this.currentMaxValue = MathUtil.normalize(currentMaxValue);
    }

    public void setCurrentMaxValueWoodAnderson(float currentMaxValueWoodAnderson) {
        this.currentMaxValueWoodAnderson = MathUtil.normalize(currentMaxValueWoodAnderson);
    }

    public TraceZoom getCurrentZoomNTrace() {
        return currentZoomNTrace;
    }

    public void setCurrentZoomNTrace(TraceZoom currentZoomNTrace) {
        this.currentZoomNTrace = currentZoomNTrace;
    }

    public TraceZoom getCurrentZoomETrace() {
        return currentZoomETrace;
    }

    public void setCurrentZoomETrace(TraceZoom currentZoomETrace) {
        this.currentZoomETrace = currentZoomETrace;
    }

    public float getCurrentMaxNValue() {
        return currentMaxNValue;
    }

    public void setCurrentMaxNValue(float currentMaxNValue) {
        this.currentMaxNValue = MathUtil.normalize(currentMaxNValue);
    }

    public void setCurrentMaxNValueWoodAnderson(float currentMaxNValueWoodAnderson) {
        this.currentMaxNValueWoodAnderson = MathUtil.normalize(currentMaxNValueWoodAnderson);
    }

    public float getCurrentMaxEValue() {
        return currentMaxEValue;
    }

    public void setCurrentMaxEValue(float currentMaxEValue) {
        this.currentMaxEValue = MathUtil.normalize(currentMaxEValue);
    }

    public void setCurrentMaxEValueWoodAnderson(float currentMaxEValueWoodAnderson) {
        this.currentMaxEValueWoodAnderson = MathUtil.normalize(currentMaxEValueWoodAnderson);
    }

    public SiteModel getChild() {
        return child;
    }

    /**
     * Only replaces the reference: no forwarding listener is attached, so changes on a child set
     * here are not copied into this model.
     */
    public void setChild(final SiteModel child) {
        this.child = child;
    }

    public double getpBeamAngle() {
        return pBeamAngle;
    }

    /**
     * Each beam angle change refreshes the whole epicenter map.
     */
    public void setpBeamAngle(double pBeamAngle) {
        this.pBeamAngle = pBeamAngle;
        HypoLineController.getInstance().mainWindow.epiMapController.refresh();
        final EpiMapController epiController = HypoLineController.getInstance().mainWindow.epiMapController;
    }

    public double getsBeamAngle() {
        return sBeamAngle;
    }

    public void setsBeamAngle(double sBeamAngle) {
        this.sBeamAngle = sBeamAngle;
        HypoLineController.getInstance().mainWindow.epiMapController.refresh();
    }

    /**
     * Used by the forwarding listener, the uncertainty setters and setTstpDist to redraw without a
     * data "update".
     */
    public void updateRepaint() {
        firePropertyChange("repaint", null, null);
    }

    public double getEpiDist() {
        return epiDist;
    }

    /**
     * A new epicentral distance recomputes the local magnitude at once.
     */
    public void setEpiDist(double epiDist) {
        this.epiDist = epiDist;
        updateMl();
    }

    public double getTstpDist() {
        return tstpDist;
    }

    public void setTstpDist(double tspDist) {
        this.tstpDist = tspDist;
        updateRepaint();
    }

    public double getMagnitude1Pick() {
        return magnitude1Pick;
    }

    public void setMagnitude1Pick(double magnitude1Pick) {
        // Passes a null label, so the channel check is skipped and magnitude 2 pick and the stored
        // channel are kept.
        setMagnitude1Pick(magnitude1Pick, null);
    }

    /**
     * Set the magnitude 1 (ML) measurement pick
     *
     * @param magnitude1Pick magnitude 1 value
     * @param currentTraceLabel the current trace channel name
     */
    public void setMagnitude1Pick(double magnitude1Pick, String currentTraceLabel) {
        //if trace changes (ex:BWG.SHZ to BWG.SH2) from that it was measured last time
        //set previous value and null the current one
        if (currentTraceLabel != null && (getMagnitudePickTrace() == null || !getMagnitudePickTrace().equals(currentTraceLabel))) {
            setMagnitudePickTrace(currentTraceLabel);
            // The one-argument overload passes a null label, so this call cannot loop back into
            // the channel check.
            setMagnitude2Pick(Double.NaN);
        }
        this.magnitude1PreviousPick = this.magnitude1Pick;
        this.magnitude1Pick = magnitude1Pick;
        // A cleared pick clears the amplitude, and through updateMl also the local magnitude.
        if (Double.isNaN(magnitude1Pick)) {
            setMagnitudeAmpMy(Float.NaN);
        }
        firePropertyChange("firepick", magnitude1PreviousPick, magnitude1Pick);
    }

    public double getMagnitude2Pick() {
        return magnitude2Pick;
    }

    public void setMagnitude2Pick(double magnitude2Pick) {
        // Passes a null label, so the channel check is skipped and magnitude 1 pick and the stored
        // channel are kept.
        setMagnitude2Pick(magnitude2Pick, null);
    }

    /**
     * Set the magnitude 2 (MS20) measurement pick
     *
     * @param magnitude2Pick magnitude 2 value
     * @param currentTraceLabel the current trace channel name
     */
    public void setMagnitude2Pick(double magnitude2Pick, String currentTraceLabel) {
        //if trace changes (ex:BWG.SHZ to BWG.SH2) from that it was measured last time
        //set previous value and null the current one
        if (currentTraceLabel != null && (getMagnitudePickTrace() == null || !getMagnitudePickTrace().equals(currentTraceLabel))) {
            setMagnitudePickTrace(currentTraceLabel);
            setMagnitude1Pick(Double.NaN);
        }
        this.magnitude2PreviousPick = this.magnitude2Pick;
        this.magnitude2Pick = magnitude2Pick;
        if (Double.isNaN(magnitude2Pick)) {
            setMagnitudeAmpMy(Float.NaN);
        }
        firePropertyChange("firepick", magnitude2PreviousPick, magnitude2Pick);
    }

    public float getMagnitudeAmpMy() {
        return magnitudeAmpMy;
    }

    public void setMagnitudeAmpMy(float magnitudeAmpMy) {
        // Every amplitude change recomputes the local magnitude, including when it is cleared to
        // NaN.
        this.magnitudeAmpMy = magnitudeAmpMy;
        updateMl();
    }

    /**
     * Needs both amplitude and epicentral distance; depth comes from the residual grid of the map
     * controller. Example: epicentral distance 30 and depth 40 give a hypocentral distance of
     * sqrt(900 + 1600) = 50, which with the amplitude goes to LocalMagnitude.calculate.
     */
    public void updateMl() {
        if (!Float.isNaN(magnitudeAmpMy) && !Double.isNaN(epiDist)) {
            float zDepth = HypoLineController.getInstance().mainWindow.epiMapController.residualGrid.depth;
            //evaluate hypocenter distance in km, from epi + hypo depth^2
            hypoDist = (float) Math.sqrt(getEpiDist() * getEpiDist() + zDepth * zDepth);
            // The distance is rounded to float before it is stored and passed on.
            setMagnitudeMl(new LocalMagnitude().calculate((float) hypoDist, magnitudeAmpMy));
        } else {
            // Either input missing gives NaN magnitude while hypoDist keeps its earlier value.
            setMagnitudeMl(Float.NaN);
        }
        //update the status bar also
        HypoLineController.getInstance().mainWindow.statusBar.refresh();
    }

    public double getpBeamAppVelocity() {
        return pBeamAppVelocity;
    }

    public void setpBeamAppVelocity(double pBeamAppVelocity) {
        this.pBeamAppVelocity = pBeamAppVelocity;
    }

    public double getsBeamAppVelocity() {
        return sBeamAppVelocity;
    }

    public void setsBeamAppVelocity(double sBeamAppVelocity) {
        this.sBeamAppVelocity = sBeamAppVelocity;
    }

    public SNS getSns() {
        return sns;
    }

    public float getMagnitudeMl() {
        return magnitudeMl;
    }

    public void setMagnitudeMl(float magnitudeMl) {
        this.magnitudeMl = magnitudeMl;
    }

    /**
     * Clears filters, render mode, picks, uncertainties, corrections, simulated values, beam
     * values, distances and magnitudes without firing any event. Previous picks, hypoDist, beam
     * certainties, the lock flag, the magnitude channel names, the view window, cached peaks and
     * the child are left unchanged.
     */
    public void reset() {
        fl = 0.0f; //cutoff low frequency
        fu = 0.0f; //cutoff upper frequency
        renderMode = StationView.RenderMode.TRACE;
        pPick = Double.NaN;
        sPick = Double.NaN;
        pPickUncertainty = 0;
        sPickUncertainty = 0;
        pCorr = Double.NaN;
        sCorr = Double.NaN;
        pSimulPick = Double.NaN;
        sSimulPick = Double.NaN;
        simulatedpCorr = Double.NaN;
        simulatedsCorr = Double.NaN;
        pOrSActive = true;
        pBeamAngle = Double.NaN;
        sBeamAngle = Double.NaN;
        pBeamAppVelocity = Double.NaN;
        sBeamAppVelocity = Double.NaN;
//magnitude calculation of this station
        epiDist = Double.NaN;//station to epicenter distance
        tstpDist = Double.NaN;//travel time to s-p
        magnitude1Pick = Double.NaN;
        magnitude2Pick = Double.NaN;
        magnitudeAmpMy = Float.NaN;
        magnitudeMl = Float.NaN;
    }

    public float getSimulatedAmplitude() {
        return simulatedAmplitude;
    }

    public void setSimulatedAmplitude(float simulatedAmplitude) {
        this.simulatedAmplitude = simulatedAmplitude;
    }

    public double getSimulatedpCorr() {
        return simulatedpCorr;
    }

    public void setSimulatedpCorr(double simulatedpCorr) {
        this.simulatedpCorr = simulatedpCorr;
    }

    public double getSimulatedsCorr() {
        return simulatedsCorr;
    }

    public void setSimulatedsCorr(double simulatedsCorr) {
        this.simulatedsCorr = simulatedsCorr;
    }

    public double getOnsetTimeSP() {
        return onsetTimeSP;
    }

    public void setOnsetTimeSP(double onsetTimeSP) {
        this.onsetTimeSP = onsetTimeSP;
    }

    public double getpSimulPick() {
        return pSimulPick;
    }

    public void setpSimulPick(double pSimulPick) {
        this.pSimulPick = pSimulPick;
    }

    public double getsSimulPick() {
        return sSimulPick;
    }

    public void setsSimulPick(double sSimulPick) {
        this.sSimulPick = sSimulPick;
    }

    public int getShowStacked() {
        return showStacked;
    }

    public void setShowStacked(int showStacked) {
        this.showStacked = showStacked;
    }

    public boolean isPolarityFlip() {
        return polarityFlip;
    }

    public void setPolarityFlip(boolean polarityFlip) {
        this.polarityFlip = polarityFlip;
    }

    public double getMepPick() {
        return mepPick;
    }

    public void setMepPick(double mepPick) {
        this.mepPick = mepPick;
    }

    public double getMeOrigpPick() {
        return meOrigpPick;
    }

    public void setMeOrigpPick(double meOrigpPick) {
        this.meOrigpPick = meOrigpPick;
    }

    public double getpPreviousPick() {
        return pPreviousPick;
    }

    public void setpPreviousPick(double pPreviousPick) {
        this.pPreviousPick = pPreviousPick;
    }

    public double getsPreviousPick() {
        return sPreviousPick;
    }

    public void setsPreviousPick(double sPreviousPick) {
        this.sPreviousPick = sPreviousPick;
    }

    public double getpBeamCertainty() {
        return pBeamCertainty;
    }

    public void setpBeamCertainty(double pBeamCertainty) {
        this.pBeamCertainty = pBeamCertainty;
    }

    public double getsBeamCertainty() {
        return sBeamCertainty;
    }

    public void setsBeamCertainty(double sBeamCertainty) {
        this.sBeamCertainty = sBeamCertainty;
    }

    public double getHypoDist() {
        return hypoDist;
    }

    public void setHypoDist(double hypoDist) {
        this.hypoDist = hypoDist;
    }

    public TraceRenderer.TraceType getLastMouseClickTraceType() {
        return lastMouseClickTraceType;
    }

    public void setLastMouseClickTraceType(TraceRenderer.TraceType lastMouseClickTraceType) {
        this.lastMouseClickTraceType = lastMouseClickTraceType;
    }

    public double getpRay() {
        return pRay;
    }

    public void setpRay(double pRay) {
        this.pRay = pRay;
    }

    /**
     * Compares by id, unlike findSiteLabel. Without an SNS the role is OTHER; with one, its
     * center, north, east and west sites must all be non-null because each id is read.
     */
    public SiteRole getSiteRole() {
        final SNS sns = getSns();
        final String siteName = getId();
        if (sns == null) {
            return SiteRole.OTHER;
        } else {

            if (siteName.equals(sns.getCenter().getId())) {
                return SiteRole.CENTER;
            } else if (siteName.equals(sns.getNorth().getId())
                    || siteName.equals(sns.getEast().getId())
                    || siteName.equals(sns.getWest().getId())) {
                return SiteRole.SATELLITE;
            }
            return SiteRole.OTHER;
        }
    }

    public String getMagnitudePickTrace() {
        return magnitudePickTrace;
    }

    private void setMagnitudePickTrace(String magnitudePickTrace) {
        // Each call moves the current name into the previous slot, so only one step of channel
        // history is kept.
        this.magnitudePreviousPickTrace = this.magnitudePickTrace;
        this.magnitudePickTrace = magnitudePickTrace;
    }

    public SiteModel getCenterSiteModel() {
        return centerSiteModel;
    }

    public void setCenterSiteModel(SiteModel centerSiteModel) {
        this.centerSiteModel = centerSiteModel;
    }

    /**
     * Computed once in the constructor from the SNS and never recalculated.
     */
    public SiteLabel getSiteLabel() {
        return siteLabel;
    }

    /**
     * Flag which tells if satellite picking is locked
     *
     * @return true - satellites not changable picks; false - changable
     */
    public boolean isLockSatellitePicking() {
        return lockSatellitePicking;
    }

    /**
     * Sets the lock satellite picking. Also applied to the child, if any
     *
     * @param lockSatellitePicking true if satelites should be locked for picking
     */
    public void setLockSatellitePicking(boolean lockSatellitePicking) {
        // The child is updated first; it has no child of its own, so the recursion stops after one
        // level.
        if (child != null) {
            child.setLockSatellitePicking(lockSatellitePicking);
        }
        this.lockSatellitePicking = lockSatellitePicking;
    }
}
