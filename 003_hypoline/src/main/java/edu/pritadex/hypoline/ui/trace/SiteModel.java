/*
 * Holds one station's display and picking state on top of the base Site record: the filter band,
 * zoom window and render mode, P and S picks with their last values kept for a one-step undo,
 * correlated and simulated picks, amplitude picks and the derived ML magnitude, beam angles and
 * distances. Most setters tell listeners through named property-change events ("update",
 * "repaint", "firepick", "fl", "fu", "flfu", "automaticCalc"), and in NETWORK mode P/S pick
 * changes are also pushed to the epicentre map held by the HypoLineManager singleton. A parent
 * built with createAndSetChild owns a second SiteModel and copies that child's picks and filter
 * values whenever the child fires the matching event. Setting the amplitude or the epicentral
 * distance recomputes the hypocentral distance and ML, then refreshes the magnitude panel.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.ScaleCalc;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * 
 * Bean for rendering one station.
 */
public class SiteModel extends Site {

    private static final long serialVersionUID = 1L;
    /**
     * SNS group this station belongs to; getSiteRole reads it, and when it is null the station's
     * role is OTHER.
     */
    private SNS sns;
    /**
     * fl and fu start at 0 and reset() puts them back to 0; every setter for them fires an event,
     * so renderers redraw and a listening parent copies the value.
     */
    private float fl = 0.0f;
    private float fu = 0.0f;
    /**
     * renderMode, start and length are normally set together by update(start, length, renderMode);
     * the child listener reuses the parent's current values when it re-renders after a filter
     * change.
     */
    private StationView.RenderMode renderMode = StationView.RenderMode.TRACE;
    private double start;
    private double length;
    /**
     * True if a P-pick is marked, false if S; If false, time selection always
     * is of type S!
     */
    private boolean pOrSActive = true;

    private TraceRenderer.TraceType lastMouseClickTraceType = TraceRenderer.TraceType.TRACE_Z;
    /**
     * NaN means no pick. Each previous value holds what the pick was just before the last set,
     * which is the single step undoPick restores.
     */
    private double pPick = Double.NaN, pPreviousPick = Double.NaN,
        sPick = Double.NaN, sPreviousPick = Double.NaN;

    /**
     * Simulated absolute pick values [sec from episode start]
     */
    private double pSimulPick = Double.NaN;
    private double sSimulPick = Double.NaN;
    /**
     * Correlated pick values
     */
    private double pCorr = Double.NaN,  pPreviousCorr = Double.NaN,  pRay =
        Double.NaN,
        sCorr = Double.NaN, sPreviousCorr = Double.NaN;
    /**
     * Simulated correlated pick values
     */
    private double simulatedpCorr = Double.NaN;
    private double simulatedsCorr = Double.NaN;

    /**
     * Amplitude picks used in MAGNITUDE mode; like the P/S picks, each keeps one previous value
     * for undoPick.
     */
    private double magnitude1Pick = Double.NaN, magnitude1PreviousPick =
        Double.NaN;
    private double magnitude2Pick = Double.NaN, magnitude2PreviousPick =
        Double.NaN;
    /**
     * Name of the trace the amplitude picks were placed on; the previous name lets undoPick switch
     * back to the trace of the prior pick.
     */
    private String magnitudePickTrace = null, magnitudePreviousPickTrace = null;

    /**
     * Both uncertainties start at 0 and reset() sets them back to 0.
     */
    private double pPickUncertainty = 0, sPickUncertainty = 0;
    /**
     * Range 0..1; 1 means perfect; -1 means none set
     */
    private double pBeamCertainty = 1;
    private double sBeamCertainty = 1;

    /**
     * Initial magnitude-error P-Pick
     */
    private double mepPick = Double.NaN;
    private double meOrigpPick = Double.NaN;

    /**
     * The zoom traces start as empty DefaultTrace objects rather than null, so renderers can read
     * them before any zoom has been computed.
     */
    private DefaultTrace currentZoomZTrace = new DefaultTrace();
    private DefaultTrace currentZoomNTrace = new DefaultTrace();
    private DefaultTrace currentZoomETrace = new DefaultTrace();
    /**
     * Max value of the current zoom section.  Set to -1 if not set, yet
     */
    private float currentMaxValue = -1;
    /**
     * The N and E maxima use the same -1 "not set" convention; their setters round the value
     * through ScaleCalc, so a getter can return something other than what was passed in.
     */
    private float currentMaxNValue = -1;
    private float currentMaxEValue = -1;

    /**
     * Set by the constructor when createAndSetChild is true, or by setChild; only the constructor
     * attaches the listener that copies the child's values into this object.
     */
    private SiteModel child;
    /**
     * P beam steering angle, 0°..360°; Angle == North; Clockwise;
     */
    private double pBeamAngle = Double.NaN;
    /**
     * S beam steering angle, 0°..360°; Angle == North; Clockwise;
     */
    private double sBeamAngle = Double.NaN;
    /**
     * Apparent velocity [km/s].
     */
    private double pBeamAppVelocity = Double.NaN;
    private double sBeamAppVelocity = Double.NaN;

    /** Distance epi center towards this station [km] */
    private double epiDist = Double.NaN;
    /** Distance hypo center towards this station along the triangulation
     * sphere (hypo-epi combined) [km] */
    private double hypoDist = Double.NaN;
    /** Distance epi center towards the station that provides the theoretical
     * S-travel-time (tstp) [km] */
    private double tstpDist = Double.NaN;
    /** Amplitude used to compute the ML-magnitude */
    private float magnitudeAmpMy = Float.NaN;
    /** Computed ML-magnitude */
    private float magnitudeMl = Float.NaN;

    private float simulatedAmplitude = Float.NaN;

    private double onsetTimeSP = Double.NaN;
    /**
     * Stored and returned only; starts at 0.
     */
    private int showStacked = 0;
    private boolean polarityFlip = false;
    private ThreeCompRenderer threeComp;
    private boolean activeTrace = false;

    /**
     * Leaves sns, child and threeComp null, so getSiteRole returns OTHER for an instance built
     * this way.
     */
    public SiteModel() {
    }


    /**
     * Copies the identity, Z trace, offsets, corrections and active flag from s through the Site
     * constructor; the EW and NS trace names are set afterwards with setters.
     */
    public SiteModel(Site s, boolean createAndSetChild, SNS sns) {
    	super(s.getId(), s.getTraceZ(), s.getXOffsetKm(), s.getYOffsetKm(), s.getZOffsetKm(), s.getStaticMs(), s.getClockMs(), s.getTraceActive(), s.getMlCorrection(), s.getpPickCorrection(), s.getsPickCorrection() );
        this.sns =sns;

        if (createAndSetChild){
            // The child is built from the same Site with createAndSetChild false, so only one
            // level of nesting is ever created.
            child = new SiteModel(s, false, sns);
            child.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override public void propertyChange(PropertyChangeEvent evt) {
                        // On a child pick change the parent copies all six current pick values but
                        // not the previous values, so undo on the parent still uses its own
                        // history. It then fires "repaint", not "firepick", and none of the
                        // parent's setters run, so no map database update happens for the copied
                        // picks.
                        if (evt.getPropertyName().equals("firepick")) {
                            LogUtil.info(getClass(), "child firepick");
                            pPick = child.getpPick();
                            sPick = child.getsPick();
                            pCorr = child.getpCorr();
                            sCorr = child.getsCorr();
                            magnitude1Pick = child.getMagnitude1Pick();
                            magnitude2Pick = child.getMagnitude2Pick();
                            updateRepaint();
                        } else if (evt.getPropertyName().equals("fl")) {
                            LogUtil.info(getClass(), "child fl");
                            fl = child.getFl();
                            // Start, length and mode are passed unchanged, so this call only fires
                            // "update" on the parent.
                            update(start, length, renderMode);
                        } else if (evt.getPropertyName().equals("fu")) {
                            LogUtil.info(getClass(), "child fu");
                            fu = child.getFu();
                            update(start, length, renderMode);
                        } else if (evt.getPropertyName().equals("flfu")) {
                            LogUtil.info(getClass(), "child flfu");
                            fl = child.getFl();
                            fu = child.getFu();
                            update(start, length, renderMode);
                        }
                    }
                });
        }
        // The child constructor runs these same two setters on itself, so both levels carry the EW
        // and NS trace names.
        setTraceEW(s.getTraceEW());
        setTraceNS(s.getTraceNS());
    }

    public float getFl() {
        return fl;
    }

    /**
     * "update" fires before "fl", so a listening parent copies the value and re-renders after this
     * object's own listeners have already redrawn.
     */
    public void setFl(float fl) {
        float oldFl = this.fl;
        this.fl = fl;
        update();
        firePropertyChange("fl", oldFl, fl);
    }

    public float getFu() {
        return fu;
    }

    public void setFu(float fu) {
        float oldFu = this.fu;
        this.fu = fu;
        update();
        firePropertyChange("fu", oldFu, fu);
    }

    /**
     * Both values are stored before the single update() call, so listeners never see a state where
     * only one of them has changed.
     */
    public void setFlFu(float fl, float fu) {
        this.fl = fl;
        this.fu = fu;
        update();
        firePropertyChange("flfu", null, null);
    }


	  /**
	    * @param tt the component
	    * @return the trace name of the given component
	    */
	  public String getTraceName(TraceRenderer.TraceType tt) {
	        // Any component other than TRACE_EW or TRACE_NS falls to the Z trace; a null tt makes
	        // the switch throw NullPointerException.
	        switch (tt) {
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

    public void setRenderMode(StationView.RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    /**
     * 
     * @return the active pick time in [s] starting right after episode start time.
     */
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
     * In NETWORK mode a change to the P uncertainty refreshes both the P and the S pick on the
     * epicentre map.
     */
    public void setPUncertainty(double uncertainty) {
        this.pPickUncertainty = uncertainty;
        updateRepaint();
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
        	HypoLineManager.INSTANCE.getEpiMapDb().updatePPick(this);
        	HypoLineManager.INSTANCE.getEpiMapDb().updateSPick(this);
        }
        
    }

    /**
     * Only the S pick on the map is refreshed, unlike setPUncertainty.
     */
    public void setSUncertainty(double uncertainty) {
        this.sPickUncertainty = uncertainty;
        updateRepaint();
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
        	HypoLineManager.INSTANCE.getEpiMapDb().updateSPick(this);
        }

    }
    /**
     * The old value is saved first, so undo toggles between the two most recent picks: pick 5 then
     * 7 leaves previous 5; undoPick sets 5 and stores 7 as previous; a second undoPick returns to
     * 7.
     */
    public void setpPick(double pPick) {
        pPreviousPick = this.pPick;
        this.pPick = pPick;
        firePropertyChange("firepick", pPreviousPick, pPick);
        // Outside NETWORK mode only the event is fired. The master event manager is updated only
        // once it reports itself initialized.
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
        	HypoLineManager.INSTANCE.getEpiMapDb().updatePPick(this);
        	HypoLineManager.INSTANCE.getEpiMapDb().updateSPick(this);
        	if (HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()){
        		HypoLineManager.INSTANCE.getMasterEventManager().updatePick(this);
        	}
        }
    }

    public double getsPick() {
        return sPick;
    }

    /**
     * Unlike setpPick, this refreshes only the S pick on the map and never calls the master event
     * manager.
     */
    public void setsPick(double sPick) {
        sPreviousPick = this.sPick;
        this.sPick = sPick;
        firePropertyChange("firepick", sPreviousPick, sPick);
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK))
        	HypoLineManager.INSTANCE.getEpiMapDb().updateSPick(this);
    }

    /**
     * pOrSActive decides which pick is reverted. In NETWORK mode the P or S pick goes back; in
     * MAGNITUDE mode the first or second amplitude pick does, along with its trace name. In every
     * other mode nothing changes.
     */
    public void undoPick() {
        switch(HypoLineManager.INSTANCE.getConfig().getHypoLineMode()) {
        case NETWORK:
            if (pOrSActive)    setpPick(pPreviousPick);
            else               setsPick(sPreviousPick);
            break;
        case MAGNITUDE:
            if (pOrSActive)    setMagnitude1Pick(magnitude1PreviousPick);
            else               setMagnitude2Pick(magnitude2PreviousPick);
            //Also the Magnitudes depends on an AmPick; go back to previous one
            setMagnitudePickTrace(magnitudePreviousPickTrace);
            break;
        default:
            break;
        }

    }

    /**
     * @return True if a P-pick is marked, false if S;  If false, time selection
     * always is of type S!
     */
    public boolean ispOrSActive() {
        return pOrSActive;
    }

    public void setpOrSActive(boolean pOrSActive) {
        this.pOrSActive = pOrSActive;
    }

    /**
     * Active Trace; in NETWORK Mode, this is always set to true, if (e.g.) user
     * enters a pick into the table E.g. influences highlighting
     */
    public boolean isActiveTrace() {
        return activeTrace;
    }

    /**
     * The map is told only when the trace becomes active in NETWORK mode; setting false changes
     * just the flag.
     */
    public void setActiveTrace(boolean activeTrace) {
        this.activeTrace = activeTrace;
        if (activeTrace && HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.NETWORK))
        	HypoLineManager.INSTANCE.getEpiMapDb().setActiveStation(this);
    }

    public ThreeCompRenderer getThreeComp() {
        return threeComp;
    }

    public void setThreeComp(ThreeCompRenderer threeComp) {
        this.threeComp = threeComp;
    }

    /**
     * Fires "update" with the fixed values 0 and 1; the same pattern is used by the two
     * triggerAutomaticCalc methods.
     */
    public void update() {
        firePropertyChange("update", 0, 1);
    }

    /**
     * Will fire one firePropertyChange.
     */
    public void update(double start, double length, StationView.RenderMode renderMode) {
        this.start = start;
        this.length = length;
        this.renderMode = renderMode;
        update();
    }

    /**
     * Sets all current-max-values to -1.
     */
    public void resetMaxValues() {
        currentMaxValue = -1;
        currentMaxEValue = -1;
        currentMaxNValue = -1;
    }

    /**
     * Only fires the event; the calculation itself belongs to whatever listens for
     * "automaticCalc".
     */
    public void triggerAutomaticCalc() {
        firePropertyChange("automaticCalc", 0, 1);
    }

    public void triggerAutomaticCalc2() {
        firePropertyChange("automaticCalc2", 0, 1);
    }

    /**
     * in sec
     */
    public double getpCorr() {
        return pCorr;
    }

    /**
     * set the correlated P pick time in [s] starting right after episode start
     * time.
     */
    public void setpCorr(double pCorr) {
        pPreviousCorr = this.pCorr;
        this.pCorr = pCorr;
        firePropertyChange("firepick", pPreviousCorr, pCorr);
    }

    /**
     * @return in sec
     */
    public double getsCorr() {
        return sCorr;
    }

    public void setsCorr(double sCorr) {
        sPreviousCorr = this.sCorr;
        this.sCorr = sCorr;
        firePropertyChange("firepick", sPreviousCorr, sCorr);
    }

    public DefaultTrace getCurrentZoomZTrace() {
        return currentZoomZTrace;
    }

    public void setCurrentZoomZTrace(DefaultTrace currentZoomTrace) {
        this.currentZoomZTrace = currentZoomTrace;
    }

    /**
     * -1: No value set yet
     */
    public float getCurrentMaxValue() {
        return currentMaxValue;
    }

    /**
     * Stores the rounded scale from ScaleCalc, not the raw maximum.
     */
    public void setCurrentMaxValue(float currentMaxValue) {
        this.currentMaxValue = ScaleCalc.getRoundedScale(currentMaxValue);
    }

    public DefaultTrace getCurrentZoomNTrace() {
        return currentZoomNTrace;
    }

    public void setCurrentZoomNTrace(DefaultTrace currentZoomNTrace) {
        this.currentZoomNTrace = currentZoomNTrace;
    }

    public DefaultTrace getCurrentZoomETrace() {
        return currentZoomETrace;
    }

    public void setCurrentZoomETrace(DefaultTrace currentZoomETrace) {
        this.currentZoomETrace = currentZoomETrace;
    }

    public float getCurrentMaxNValue() {
        return currentMaxNValue;
    }

    public void setCurrentMaxNValue(float currentMaxNValue) {
        this.currentMaxNValue =  ScaleCalc.getRoundedScale(currentMaxNValue);
    }

    public float getCurrentMaxEValue() {
        return currentMaxEValue;
    }

    public void setCurrentMaxEValue(float currentMaxEValue) {
        this.currentMaxEValue = ScaleCalc.getRoundedScale(currentMaxEValue);
    }

    public SiteModel getChild() {
        return child;
    }

    /**
     * Replaces the reference only; no listener is added, so changes made in a child set this way
     * are not copied into this object.
     */
    public void setChild(SiteModel child) {
        this.child = child;
    }

    public double getpBeamAngle() {
        return pBeamAngle;
    }

    /**
     * Runs in every mode: all stations on the map are repainted, then the P beam pick is updated
     * there.
     */
    public void setpBeamAngle(double pBeamAngle) {
        this.pBeamAngle = pBeamAngle;
        HypoLineManager.INSTANCE.getEpiMapDb().paintAllStations();
        HypoLineManager.INSTANCE.getEpiMapDb().updatePBeamPick(this);
    }

    public double getsBeamAngle() {
        return this.sBeamAngle;
    }

    /**
     * Only repaints the map; there is no S counterpart to updatePBeamPick.
     */
    public void setsBeamAngle(double sBeamAngle) {
        this.sBeamAngle = sBeamAngle;
        HypoLineManager.INSTANCE.getEpiMapDb().paintAllStations();
    }

    public void updateRepaint() {
        firePropertyChange("repaint", null,null);
    }

    public double getEpiDist() {
        return epiDist;
    }

    /**
     * Recomputes ML right away, because the hypocentral distance depends on this value.
     */
    public void setEpiDist(double epiDist) {
        this.epiDist = epiDist;
        updateMl();
    }

    public double getTstpDist() {
        return tstpDist;
    }

    /**
     * Triggers a repaint only; it does not feed the magnitude calculation.
     */
    public void setTstpDist(double tstpDist) {
        this.tstpDist = tstpDist;
        updateRepaint();
    }


    public double getMagnitude1Pick() {
        return magnitude1Pick;
    }

    public void setMagnitude1Pick(double magnitude1Pick) {
        setMagnitude1Pick(magnitude1Pick, null);
    }

    /**
     * Picking on a new trace restarts the station's amplitude picks: with trace "A" current, a
     * pick on "B" makes "B" current, keeps "A" as the previous name and clears the second pick to
     * NaN. A null trace keeps the current one.
     */
    public void setMagnitude1Pick(double magnitude1Pick, String magnitudePickTrace) {
        if (magnitudePickTrace != null) {
            //There are multiple AmPick traces for each station; check if a different trace was selected.  If so, reset the magnitude-picks for this station
            if (getMagnitudePickTrace() == null || !getMagnitudePickTrace().equals(magnitudePickTrace)) {
                setMagnitudePickTrace(magnitudePickTrace);
                setMagnitude2Pick(Double.NaN);
            }
        }

        this.magnitude1PreviousPick = this.magnitude1Pick;
        this.magnitude1Pick = magnitude1Pick;
        // A NaN pick clears the amplitude, and through updateMl also the ML value.
        if (Double.isNaN(magnitude1Pick)) {
            setMagnitudeAmpMy(Float.NaN);
        }
        firePropertyChange("firepick", magnitude1PreviousPick, magnitude1Pick);
    }

    public double getMagnitude2Pick() {
        return magnitude2Pick;
    }

    public void setMagnitude2Pick(double magnitude2Pick) {
        setMagnitude2Pick(magnitude2Pick, null);
    }

    /**
     * Mirror of setMagnitude1Pick: a different trace clears the first pick instead.
     */
    public void setMagnitude2Pick(double magnitude2Pick, String magnitudePickTrace) {
        if (magnitudePickTrace != null) {
            //There are multiple AmPick traces for each station; check if a different trace was selected.  If so, reset the magnitude-picks for this station
            if (getMagnitudePickTrace() == null || !getMagnitudePickTrace().equals(magnitudePickTrace)) {
                setMagnitudePickTrace(magnitudePickTrace);
                setMagnitude1Pick(Double.NaN);
            }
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


    /**
     * Each amplitude change reruns updateMl, and with it the magnitude panel refresh.
     */
    public void setMagnitudeAmpMy(float magnitudeAmpMy) {
        this.magnitudeAmpMy = magnitudeAmpMy;
        updateMl();
    }

    /**
     * ML is computed only when both the amplitude and the epicentral distance are set; otherwise
     * it becomes NaN and hypoDist keeps its old value. Depth comes from the epicentre's simulated
     * depth: epiDist 30 and depth 40 give hypoDist sqrt(900 + 1600) = 50, which goes to calcMl
     * with the amplitude. The panel is refreshed in both cases.
     */
    public void updateMl() {
        if (!Float.isNaN(magnitudeAmpMy) && !Double.isNaN(epiDist)) {
            float depth = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().getSimul_depth();
            hypoDist =  (float) Math.sqrt(getEpiDist()*getEpiDist() + depth*depth);
            setMagnitudeMl(new LocalMagnitude().calcMl((float)hypoDist,  magnitudeAmpMy));
        } else {
            setMagnitudeMl(Float.NaN);
        }
        HypoLineManager.INSTANCE.getMagnitudePanel().update();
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

    /**
     * Stores the value only; no event is fired.
     */
    public void setMagnitudeMl(float magnitudeMl) {
        this.magnitudeMl = magnitudeMl;
    }


    /**
     * Clears the pick, filter, beam, distance and magnitude state without firing any event, so the
     * display changes only after a separate update() or updateRepaint(). It leaves alone the
     * previous-pick values, the amplitude trace names, the zoom traces, the max values, the beam
     * certainties, hypoDist, start, length, the active flag and the child.
     */
    public void reset() {
        fl = 0.0f;
        fu = 0.0f;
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
        epiDist = Double.NaN;
        tstpDist = Double.NaN;
        magnitude1Pick = Double.NaN;
        magnitude2Pick = Double.NaN;
        magnitudeAmpMy = Float.NaN;
        magnitudeMl = Float.NaN;
        simulatedAmplitude = Float.NaN;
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

	/**
	 * Writes the undo value directly, which changes what the next undoPick restores.
	 */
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

	/**
	 * The next updateMl with both inputs set overwrites this value.
	 */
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
	 * 
	 * @return the role of the station within its SNS
	 * 
	 */
	public Site.SiteRole getSiteRole(){
		// Matching the center id gives CENTER; matching the north, east or west member gives
		// SATELLITE; anything else, or a null SNS, gives OTHER. Objects.equals handles a null id
		// without throwing.
		Site.SiteRole role = Site.SiteRole.OTHER; //this is the default value;
		SNS sns = this.getSns();
		String id = this.getId();
		if(sns == null) return role;
		else
			if(Objects.equals(id, sns.getCenter().getId())) role = Site.SiteRole.CENTER;
			else if(Objects.equals(id, sns.getNorth().getId()) || Objects.equals(id, sns.getEast().getId()) || Objects.equals(id, sns.getWest().getId())) role =Site.SiteRole.SATELLITE ;
		return role;
	}
	
	public String getMagnitudePickTrace() {
        return magnitudePickTrace;
    }

    /**
     * Private, so the name changes only through the magnitude pick setters and undoPick. Each call
     * shifts the current name into the previous slot, so just one earlier name is kept.
     */
    private void setMagnitudePickTrace(String magnitudePickTrace) {
        this.magnitudePreviousPickTrace =this.magnitudePickTrace;
        this.magnitudePickTrace = magnitudePickTrace;
    }
}
