/*
 * Keeps the shared state behind an epicenter map, a zoom map and a depth view, and rebuilds their
 * paint models whenever picks, depth or display options change. Station positions from the
 * knowledge base are normalised into each view's map rectangle and painted as markers or P/S
 * beams. P picks of each station pair become hyperbola polygons, and the S-minus-P time of one
 * station becomes three circles; the raytracer produces both, and they are stored in each view's
 * HypolinesModel list. initTimes must run before those polygons are built, because it sets the
 * travel-time limits tmax and tdepth that are passed to the raytracer. After each pick update, the
 * patch or residual background is recomputed and the main map's validity counts are refreshed,
 * while epicenter changes propagate to all views, the status panel and the GIS export.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.SwingUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ccode.CHypoLineRoutines56;
import edu.pritadex.hypoline.epimap.gisexport.GISExportWriter;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import lombok.Getter;
import lombok.Setter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpiMapDatabase {

    /**
     * used components
     */
    @Getter
    @Setter
    private EpiMapView epiMap = new EpiMapView(this, false);
    /**
     * Zoom map. The constructor registers it as the child of the main map, and updateZoomWindow
     * redraws only this view.
     */
    @Getter
    @Setter
    private EpiMapView epiZoom = new EpiMapView(this, true);
    /**
     * Depth view. It receives station markers with depth as the vertical coordinate and never gets
     * beams; its location is refreshed in updateEpiCenter together with both maps.
     */
    @Getter
    @Setter
    private EpiDepthView epiDepth = new EpiDepthView(this);

    /**
     * strokes
     */
    private Stroke spCircleStroke1 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{15f}, 0); //dash
    /**
     * Solid stroke for the middle S-P circle, the one built from the S pick itself. The two dashed
     * strokes go to the circles built from the S pick minus and plus the two-sample window.
     */
    private Stroke spCircleStroke2 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL); //solid
    private Stroke spCircleStroke3 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{15f}, 0); //dash
    /**
     * Two-pixel stroke used for every P-P hyperbola.
     */
    private Stroke hypolinesStroke = new BasicStroke(2);

    /**
     * active site
     */
    @Getter
    @Setter
    private SiteModel activeSite = null;

    /**
     * EpiCenter
     */
    @Getter
    @Setter
    private EpiCenter epiCenter;
    /**
     * Number of vertices the raytracer writes for each hyperbola or circle. It sizes the
     * coordinate arrays and bounds the lineTo loops.
     */
    private int POINTS = 400;

    /**
     * data model
     */
    private StationsKnowledge sk = null;
    /**
     * Read once in the constructor for the global sample rate; sk supplies all sites and the
     * active SNS list.
     */
    private CampaignKnowledge ck = null;

    /**
     * global samprate
     */
    private float samprate = 0;

    /**
     * max distance in an sns, used for station labels and beam sizes
     */
    @Getter
    @Setter
    private Map<SNS, Double> maxApertureDistanceMap = new HashMap<SNS, Double>();

    /**
     * travel time limits for drawing hypolines
     */
    private float tmax = 0;
    /**
     * Travel-time limits filled by initTimes and handed to the raytracer in paintHypoLines. They
     * stay 0 until initTimes first runs.
     */
    private float tdepth = 0;

    /**
     * Cached result of the last getOptimalMapBorders call.
     */
    private Rectangle2D.Double mapBorders = null;

    private int hypolinerepaintCounter = 0;
    private int circlerepaintCounter = 0;

    /**
     * Requires the SuiteManager knowledge base to be loaded already, since stations, campaign and
     * sample rate are read from it immediately.
     */
    public EpiMapDatabase() {
        sk = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();
        ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
        samprate = ck.getGlobalSamplerate();

        epiCenter = new EpiCenter();

        // Links the zoom view to the main map before the main map is positioned on the initial
        // extent.
        epiMap.setChildMap(epiZoom);

        // The initial square extent is computed from every site in the stations knowledge, not
        // only active ones.
        Rectangle2D.Double mapBorders = getOptimalMapBorders();

        //init map
        epiMap.updateLocation(mapBorders);

        // create hypolines model
        HypolinesModel hypolinesModel = new HypolinesModel();
        // Each map view gets its own HypolinesModel, so polygons painted into one view never
        // appear in the other. Every later polygon update therefore has to be repeated per view.
        epiMap.getHypolinesPainter().setModel(hypolinesModel);

        HypolinesModel hypolinesModel2 = new HypolinesModel();
        epiZoom.getHypolinesPainter().setModel(hypolinesModel2);
    }

    /**
     * Fills maxApertureDistanceMap with the largest horizontal distance between any two sites of
     * each active SNS, comparing every ordered pair including a site with itself. A one-site SNS
     * gets 0, and an SNS with no sites keeps -Double.MAX_VALUE. Until this runs, paintStations
     * skips every site because its SNS has no entry. Example: sites at (0,0), (3,0) and (0,4) km
     * give a maximum of 5 km.
     */
    public void initApertureDistances() {
        SNS[] sns2 = sk.getAllActiveSNS();
        for (SNS sns1 : sns2) {
            double maxDist = -Double.MAX_VALUE;
            List<Site> sites1 = sns1.getAllSites();
            for (Site site1 : sites1) {
                List<Site> sites2 = sns1.getAllSites();
                for (Site site2 : sites2) {

                    double deltaX = Math.abs(site1.getXOffsetKm() - site2.getXOffsetKm());
                    double deltaY = Math.abs(site1.getYOffsetKm() - site2.getYOffsetKm());
                    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    if (distance > maxDist) {
                        maxDist = distance;
                    }
                }
            }

            maxApertureDistanceMap.put(sns1, maxDist);
        }
    }

    /**
     * Returns a square covering all sites plus a 10 percent margin, with y negated so that north
     * lies at the top in map coordinates. Example: x from 0 to 20 km and y from 0 to 10 km give
     * size 20, border 2 and the rectangle (-2, -12, 24, 24). The result is also stored in
     * mapBorders.
     */
    public Rectangle2D.Double getOptimalMapBorders() {
        double maxResY = -Double.MAX_VALUE;
        double maxResX = -Double.MAX_VALUE;
        double minResX = Double.MAX_VALUE;
        double minResY = Double.MAX_VALUE;
        List<Site> sites = sk.getAllSites();
        for (Site site : sites) {
            if (site.getXOffsetKm() > maxResX) {
                maxResX = site.getXOffsetKm();
            }
            if (site.getXOffsetKm() < minResX) {
                minResX = site.getXOffsetKm();
            }
            if (site.getYOffsetKm() > maxResY) {
                maxResY = site.getYOffsetKm();
            }
            if (site.getYOffsetKm() < minResY) {
                minResY = site.getYOffsetKm();
            }
        }
        double sizeX = maxResX - minResX;
        double sizeY = maxResY - minResY;

        // The larger extent is used for both sides, so the map is always square.
        double size = sizeX > sizeY ? sizeX : sizeY;
        // All sites at one point give size 0, which is replaced by 1 so the border and rectangle
        // are not degenerate.
        if (size <= Double.MIN_VALUE) {
            size = 1;
        }

        double border = size / 10;

        //add border on all sides
        minResX -= border;
        // Only the left and top edges move outward. Growing the size by two borders pushes the
        // right and bottom edges out by one border each.
        maxResY += border;
        size += 2 * border;

        // The y origin is the negated top edge, because map y grows downward while northing grows
        // upward.
        mapBorders = new Rectangle2D.Double(minResX, -(maxResY), size, size);

        return mapBorders;
    }

    /**
     * Recolours the existing polygons in both map views. Polygons naming the given site as
     * station1 or station2 turn red; all others go back to blue for hyperbolas or green for
     * circles. Polygons with an empty station1 are left untouched, and site must not be null.
     */
    public void setActiveStation(SiteModel site) {
        activeSite = site;

        // set station active with those hypolines

        List<EpiMapView> epiMaps = new ArrayList<EpiMapView>();
        epiMaps.add(epiMap);
        epiMaps.add(epiZoom);

        for (EpiMapView em : epiMaps) {
            HypolinesModel hypolines = (HypolinesModel) em.getHypolinesPainter().getModel();
            
            for (PolyModel hypoline : hypolines.hypolines) {
                if (!hypoline.getStation1().equals("")) {
                    if (hypoline.getStation1().equals(site.getId()) || hypoline.getStation2().equals(site.getId())) {
                        hypoline.setLineColor(ThemeManager.getInstance().getTheme().getHypolineRed());
                    }
                    else switch (hypoline.getType()) {
                        case PP_HYPERBOLA:
                            hypoline.setLineColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
                            break;
                        case SP_CIRCLE:
                            hypoline.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
                            break;
                        default:
                            // Any other polygon type is logged and drawn pink.
                            LogUtil.warn(getClass(), "undefined polygon type");
                            hypoline.setLineColor(Color.PINK);
                            break;
                    }
                }
            }
            // Re-applies the view's current rendering quality after the colours change, the same
            // step paintAllStations takes after installing new station models.
            em.setRenderingQuality(em.getRenderingQuality());
        }
    }

    /**
     * Rebuilds station models for both map views and the depth view, then re-applies each map's
     * rendering quality.
     */
    public void paintAllStations() {
        paintStationsMap(epiMap);
        paintStationsMap(epiZoom);
        paintStations(epiDepth, true);

        epiMap.setRenderingQuality(epiMap.getRenderingQuality());
        epiZoom.setRenderingQuality(epiZoom.getRenderingQuality());
    }
    
    /**
     * Used when only the zoom view changes. Stations, the depth view and every site's hyperbolas
     * and circles are redone for epiZoom alone, without forcing, so sites lacking a pick are
     * skipped.
     */
    public void updateZoomWindow() {
        //update paint of stations
        paintStationsMap(epiZoom);
        paintStations(epiDepth, true);
        for (SiteModel sm : HypoLineManager.INSTANCE.getSites()) {
            SiteModel sm2 = sm.getChild();
            updatePPick(sm2, new EpiMapView[]{epiZoom});
            updateSPick(sm2, new EpiMapView[]{epiZoom});
        }
    }

    /**
     * The single-site entry points force a redraw in both maps even when the pick is NaN. A
     * removed pick therefore replaces that site's polygons with placeholders.
     */
    public void updatePPick(SiteModel sm) {
        updatePPick(sm, new EpiMapView[]{epiMap, epiZoom}, true);
    }

    public void updateSPick(SiteModel sm) {
        updateSPick(sm, new EpiMapView[]{epiMap, epiZoom}, true);
    }

    /**
     * Non-forcing variant: nothing is done while sm's P pick is NaN.
     */
    public void updatePPick(SiteModel sm, EpiMapView[] epiMaps) {
        updatePPick(sm, epiMaps, false);
    }

    /**
     * 
     * @param sm site model
     * @param epiMaps views to paint into
     * @param force <code>true</code> to not take into account if a pick has already been set
     */
    public void updatePPick(SiteModel sm, EpiMapView[] epiMaps, boolean force) {
        // initTimes runs first because paintHypoLines needs tmax and tdepth for the current layer
        // model and depth.
        if (Double.isNaN(sm.getpPick()) == false || force) {
            initTimes();

            for (EpiMapView em : epiMaps) {
                if (showHypoLines) {
                    // Pairs sm with the child of every site. Since sm is compared against
                    // children, callers pass a child SiteModel. Each pair replaces its previous
                    // hyperbola, so with n sites one call redraws n-1 hyperbolas per view.
                    for (SiteModel sm2def : HypoLineManager.INSTANCE.getSites()) {
                        SiteModel sm2 = sm2def.getChild();
                        if (!sm2.equals(sm)) {
                            LogUtil.debug(getClass(), sm.getId() + " " + sm2.getId() + " " + sm.getpPick() + " " + sm2.getpPick() + " " + (sm.isActiveTrace() || sm2.isActiveTrace()));
                            paintHypoLines(em, sm.getId(), sm2.getId(), sm.getpPick(), sm2.getpPick(), sm.isActiveTrace() || sm2.isActiveTrace());
                        }
                    }
                }
                else {
                    // With hyperbolas hidden, every polygon naming two stations is removed.
                    // Circles name only station1, so they survive.
                    List<PolyModel> hypolines2del = new ArrayList<PolyModel>();
                    for (PolyModel hypoline : ((HypolinesModel)em.getHypolinesPainter().getModel()).hypolines) {
                        if (!hypoline.getStation2().equals("") && !hypoline.getStation1().equals("")) {
                            hypolines2del.add(hypoline);
                        }
                    }
                    ((HypolinesModel)em.getHypolinesPainter().getModel()).hypolines.removeAll(hypolines2del);
                }
                // Both background maps derive from the current polygons or epicenter, so they are
                // recomputed after the polygons change.
                if (em.getMapBackground().equals(EpiMapView.MAPBG.PATCHMAP)) {
                    updatePatchMap(em);
                }
                else if (em.getMapBackground().equals(EpiMapView.MAPBG.RESIDUALMAP)) {
                    updateResidualMap(em);
                }
                em.setRenderingQuality(SwingUtil.RenderQuality.HIGH);
            }

            // Validity is counted only over the main map's two-station polygons, the hyperbolas,
            // and the totals go to its hyperbola validity rectangle.
            int valid = 0, outside = 0, invalid = 0;
            HypolinesModel model = (HypolinesModel) epiMap.getHypolinesPainter().getModel();
            for (PolyModel pm : model.hypolines) {
                if (!pm.getStation1().equals("") && !pm.getStation2().equals("")) {
                    switch(pm.getValid()) {
                        case Valid: valid++; break;
                        case Outside: outside++; break;
                        case Invalid: invalid++; break;
                    }
                }
            }
            epiMap.getHlValidRect().updateValues(valid, outside, invalid);
        }
    }
    
    public void updatePBeamPick(SiteModel sm) {
    }

    public void updateSPick(SiteModel sm, EpiMapView[] epiMaps) {
        updateSPick(sm, epiMaps, false);
    }

    /**
     * Same flow as updatePPick, but for S picks. It draws or removes one station's S-P circles in
     * each view, refreshes the background and recounts circle validity on the main map.
     */
    public void updateSPick(SiteModel sm, EpiMapView[] epiMaps, boolean force) {
        if (Double.isNaN(sm.getsPick()) == false || force) {
            initTimes();

            for (EpiMapView em : epiMaps) {
                if (showCircles) {
                    // Both picks are passed, and paintCircles decides from them whether circles
                    // can be computed.
                    paintCircles(em, sm.getId(), sm.getpPick(), sm.getsPick(), sm);
                }
                else {
                    // With circles hidden, every polygon missing one station name is removed,
                    // which includes all circles and their placeholders.
                    List<PolyModel> hypolines2del = new ArrayList<PolyModel>();
                    for (PolyModel hypoline : ((HypolinesModel)em.getHypolinesPainter().getModel()).hypolines) {
                        if (hypoline.getStation2().equals("") || hypoline.getStation1().equals("")) {
                            hypolines2del.add(hypoline);
                        }
                    }
                    ((HypolinesModel)em.getHypolinesPainter().getModel()).hypolines.removeAll(hypolines2del);
                }
                if (em.getMapBackground().equals(EpiMapView.MAPBG.PATCHMAP)) {
                    updatePatchMap(em);
                }
                else if (em.getMapBackground().equals(EpiMapView.MAPBG.RESIDUALMAP)) {
                    updateResidualMap(em);
                }
                em.setRenderingQuality(SwingUtil.RenderQuality.HIGH);
            }

            int valid = 0, outside = 0, invalid = 0;
            // Only stations whose child has both a P and an S pick contribute to the circle
            // counts.
            List<String> allPickedStns = new ArrayList<String>();
            for (SiteModel sm2 : HypoLineManager.INSTANCE.getSites()) {
                if (!Double.isNaN(sm2.getChild().getpPick()) && !Double.isNaN(sm2.getChild().getsPick())) {
                    allPickedStns.add(sm2.getChild().getId());
                }
            }
            HypolinesModel model = (HypolinesModel) epiMap.getHypolinesPainter().getModel();
            for (PolyModel pm : model.hypolines) {
                // Circles carry station1 and an empty station2. paintCircles adds three circles
                // per station, so each counted station adds three to the totals.
                if (!pm.getStation1().equals("") && pm.getStation2().equals("")) {
                    if (allPickedStns.contains(pm.getStation1())) {
                        switch(pm.getValid()) {
                            case Valid: valid++; break;
                            case Outside: outside++; break;
                            case Invalid: invalid++; break;
                        }
                    }
                }
            }
            epiMap.getCircleValidRect().updateValues(valid, outside, invalid);
        }
    }

    /*
    HYPOLINES
    */
    public void updateDepth(float newZ) {
        // Negative depths are ignored, but the views and epicenter outputs are refreshed either
        // way. A valid depth redraws every site's polygons in both maps without forcing, so sites
        // lacking a pick keep their old polygons.
        if (newZ >= 0) {
            epiCenter.setEpi_z(newZ);

            List<SiteModel> site = HypoLineManager.INSTANCE.getSites();
            for (SiteModel sm : site) {
                SiteModel sm2 = sm.getChild();
                updatePPick(sm2, new EpiMapView[]{epiMap, epiZoom});
                updateSPick(sm2, new EpiMapView[]{epiMap, epiZoom});
            }
        }

        updateEpiCenter();
    }

    public void reset() {
        HypolinesModel model = (HypolinesModel) epiMap.getHypolinesPainter().getModel();
        // Removing a list from itself empties it, clearing every hyperbola and circle from the
        // main map; the next lines do the same for the zoom map.
        model.hypolines.removeAll(model.hypolines);
        model = (HypolinesModel) epiZoom.getHypolinesPainter().getModel();
        model.hypolines.removeAll(model.hypolines);

        resetEpiCenter();
    }

    public void resetEpiCenter() {
        // NaN coordinates mark that no epicenter is set.
        epiCenter.setXY(Double.NaN, Double.NaN);
        updateEpiCenter();
    }

    public void updateEpiCenter() {
        for (EpiMapInterface emap : new EpiMapInterface[]{epiZoom, epiMap, epiDepth}) {
            // Each view's updateLocation is called with the map model it already has, so the
            // extent is kept.
            emap.updateLocation(emap.getMapModel());
        }
        HypoLineManager.INSTANCE.getStatusPanel().setEpicenter(epiCenter);
        // the Google Earth service and the GIS export follow the epicenter once the stations are painted
        if (epiZoom.getMapStationsPainter().getModel() != null) {
            GISExportWriter.writeEpiMapXML(epiZoom, epiCenter);
            GISExportWriter.writeShapeAndKML(epiZoom, epiCenter, false);
        }
    }

    /*
    DEPTH
    */
    public void updateDepth() {
        // Re-applies the stored depth, which redraws all polygons for it.
        updateDepth(epiCenter.getEpi_z());
    }

    public void paintStationsDepth() {
        paintStations(epiDepth, true);
    }

    public void paintStationsMap(EpiMapView emap) {
        paintStations(emap, false);
    }

    /**
     * Builds a fresh MapStationsModel on each call and installs it on the stations painter, beam
     * painter and cursor of emap, replacing the previous model. zMap selects the depth layout: one
     * model plots depth against x and the second plots depth against y, and beams are never drawn
     * there.
     */
    private void paintStations(EpiMapInterface emap, boolean zMap) {
        MapStationsModel mapModel = new MapStationsModel();
        MapStationsModel mapZModel = new MapStationsModel();

        // An underlying rectangle is requested only when the view has a background image.
        mapModel.setPaintUnderlyingRectangle(emap.getMapImage() != null);

        final double zDistCorr = HypoLineManager.INSTANCE.getLayerModelController().getCorrectedZeroElevation();

        List<SiteModel> sitesList = HypoLineManager.INSTANCE.getSites();
        for (SiteModel sm1 : sitesList) {
            double xPoint = transformPointX(emap.getMapModel(), sm1.getXOffsetKm());
            double yPoint = transformPointY(emap.getMapModel(), -sm1.getYOffsetKm());
            // Depth is measured from the layer model's corrected zero elevation: the site's z
            // offset is subtracted from it before normalising with the depth map model.
            double zPoint = transformPointY(emap.getMapModelZ(), zDistCorr-sm1.getZOffsetKm());

            SiteModel sm = sm1.getChild();

            String additionalID = sm.getId();
            // Positions come from the parent sm1, while ids, labels and beam angles come from its
            // child sm.
            Double apertureDistanceMax = maxApertureDistanceMap.get(sm1.getSns());
			
			// An SNS without an aperture entry is skipped; see initApertureDistances.
			if (apertureDistanceMax == null) continue;

            
            // Converts the SNS aperture from map units to pixels. Example: a 2 km aperture on a 40
            // km wide map in an 800 pixel view gives 40 pixels.
            double displayablePixel = apertureDistanceMax / emap.getMapModel().getWidth() * emap.getWidth();
            if (displayablePixel < 50) { // show only sns center id on this level

                // Below 50 pixels, only the SNS center site is labelled, with the SNS id, and
                // every other site gets an empty label.
                if (sm.getSns().getCenter().getId().equals(additionalID)) {
                    additionalID = sm.getSns().getID();
                }
                else {
                    additionalID = "";
                }
            }
            
            MapStationsModel.StationState state;
            // Sites of an SNS that has satellites are drawn blue, others green.
            if (!sm1.getSns().getAllSatellites().isEmpty()) {
                state = MapStationsModel.StationState.BLUE;
            }
            else {
                state = MapStationsModel.StationState.GREEN;
            }
            
            // Plain markers are used when neither beam angle is known, in the depth view, or when
            // beams are switched off. The && binds first, so both angles being NaN forms one
            // condition.
            if (Double.isNaN(sm.getpBeamAngle()) && Double.isNaN(sm.getsBeamAngle()) || zMap || !showBeams) {
                if (!zMap) {
                    mapModel.set(sm.getId(), additionalID, xPoint, yPoint, state);
                }
                else {
                    mapModel.set(sm.getId(), additionalID, xPoint, zPoint, state);
                    mapZModel.set(sm.getId(), additionalID, yPoint, zPoint, state);
                }
            }
            else { // beams
                BeamModel pBeamModel = null;
                BeamModel sBeamModel = null;

                // beam attributes
                double height = apertureDistanceMax * 5;
                // A one-site SNS has aperture 0, so the beam length falls back to 1 map unit.
                if (height == 0) {
                    height = 1; // case of single station
                }
                // The beam is five apertures long, normalised by map width like the positions.
                double normHeight = height / emap.getMapModel().width;

                // beam width of 44 samples
                double maxWidth = 44f / samprate;
                
                // keep a minimum beam width
                if (maxWidth < 0.18f) {
                    // Example: at 100 samples per second the width is 0.44; at 500 it would be
                    // 0.088 and is raised to 0.18.
                    maxWidth = 0.18f;
                }
                
                double normWidth = maxWidth / emap.getMapModel().width;
                
                // Half-opening angle of the beam, from half its width against its length, both in
                // normalised units.
                double beamAngle = Math.atan2(normWidth/2d, normHeight);

                if (!Double.isNaN(sm.getpBeamAngle())) {

                    // An angle of 90 becomes 0 radians, along the x axis, and an angle of 0
                    // becomes pi/2.
                    pBeamModel = new BeamModel(new MapPoint(xPoint, yPoint), // start point
                            Math.toRadians(90d - sm.getpBeamAngle()), // Math.toRadians(0d) is parallel to x-axis
                            normHeight, // height
                            normWidth, // width
                            beamAngle); // alpha
                    pBeamModel.setpOrSBeam(true);

                    // Beams of sites currently in the detail list are marked active.
                    if (HypoLineManager.INSTANCE.getCurrentSitesDetail().contains(sm)) {
                        pBeamModel.setActiveBeam(true);
                    }
                    
                }
                if (!Double.isNaN(sm.getsBeamAngle())) {

                    sBeamModel = new BeamModel(new MapPoint(xPoint, yPoint), // start point
                            Math.toRadians(90d - sm.getsBeamAngle()), // Math.toRadians(0d) is parallel to x-axis
                            normHeight,	// height
                            normWidth,	// width
                            beamAngle); // alpha
                    sBeamModel.setpOrSBeam(false);

                    if (HypoLineManager.INSTANCE.getCurrentSitesDetail().contains(sm)) {
                        sBeamModel.setActiveBeam(true);
                    }
                    
                }

                // One entry holds both beams, and either may be null when its angle is NaN.
                mapModel.set(sm.getId(), additionalID, xPoint, yPoint, pBeamModel, sBeamModel, state);
            }
        }

        // For map views, mapZModel stays empty, so their second stations painter receives an empty
        // model.
        emap.getMapStationsPainter().setModel(mapModel);
        emap.getMapStationsPainter2().setModel(mapZModel);
        emap.getMapBeamPainter().setModel(mapModel);
        emap.getCursorModel().setMapStations(mapModel);
    }

    /*
    PATCHMAP
    */
    public void updatePatchMap(EpiMapView em) {
        // Builds a density map. Every polygon vertex, in normalised map coordinates, is counted
        // into a steps by steps grid over the unit square, with each cell counting the points that
        // lie within two cells of its origin. The grid and its largest count go to the view's
        // patchmap painter.
        PatchMapModel patchModel = new PatchMapModel();
        double maxValue = -Double.MAX_VALUE;

        // The grid resolution comes from PatchMapModel.
        int steps = patchModel.steps;

        double[][] numVals = new double[steps][steps];

        Rectangle2D.Double patchRect = new Rectangle2D.Double(0, 0, 1d / (double) steps, 1d / (double) steps);

        List<double[]> pointList = new ArrayList<double[]>();

        HypolinesModel model = (HypolinesModel) em.getHypolinesPainter().getModel();

        List<PolyModel> hypolines = model.hypolines;

        for (PolyModel hypoline : hypolines) {
            // skip polygons without stations
            if (hypoline.getStation1().equals("") && hypoline.getStation2().equals("")) {
                continue;
            }
            PathIterator path = hypoline.getPath().getPathIterator(null);
            while (path.isDone() == false) {
                double[] res = new double[2];
                path.currentSegment(res);

                // skip points with a zero coordinate
                if (res[0] != 0 && res[1] != 0) {
                    pointList.add(res);
                }

                path.next();
            }
        }

        for (int ix = 0; ix < steps; ++ix) {
            patchRect.y = 0;
            for (int jy = 0; jy < steps; ++jy) {
                int points = 0;

                for (double[] point : pointList) {
                    //count all points

                    // enlarge area for better visualization
                    Rectangle2D.Double area = new Rectangle2D.Double(patchRect.x - 2 * patchRect.height,
                                                                        patchRect.y - 2 * patchRect.width,
                                                                        4 * patchRect.height,
                                                                        4 * patchRect.width);

                    // Example: with 50 steps a cell is 0.02 wide, so the test area for the cell at
                    // x 0.1 spans 0.06 to 0.14. Neighbouring cells therefore share points, which
                    // smooths the map. The cost grows with steps squared times the number of
                    // points.
                    if (area.contains(point[0], point[1])) {
                        ++points;
                    }

                }

                //assign count values to locations
                numVals[ix][jy] = points;
                // With at least one cell, the maximum ends at 0 or more and never stays at its
                // -Double.MAX_VALUE start.
                if ((double) points >= maxValue) {
                    maxValue = (double) points;
                }

                patchRect.y += patchRect.height;
            }
            patchRect.x += patchRect.width;
        }

        patchModel.setMaxValue(maxValue);
        patchModel.setValues(numVals);

        em.getPatchmapPainter().setPatchModel(patchModel);
    }

    /**
     * Fills a steps by steps grid with log10 of the epicenter residual, computed for a trial
     * epicenter at each grid corner at the current depth. It also records the smallest value with
     * its position for the view. One residual is evaluated per cell, and progress is logged once
     * per column.
     */
    public void updateResidualMap(EpiMapView em) {
        Rectangle2D.Double mapMod = em.getMapModel();

        PatchMapModel patchModel = new PatchMapModel();
        double[] minVal = new double[]{Double.MAX_VALUE, 0.0, 0.0};
        double maxValue = -Double.MAX_VALUE;

        int steps = patchModel.steps;

        double[][] numVals = new double[steps][steps];

        // A separate EpiCenter is moved over the grid, so the real epicenter is left unchanged.
        EpiCenter epic = new EpiCenter();
        epic.setEpi_z(epiCenter.getEpi_z());
        for (int ix = 0; ix < steps; ++ix) {
            LogUtil.info(getClass(), "Residual calculation step " + ix + " of " + steps);

            for (int jy = 0; jy < steps; ++jy) {
                double x = mapMod.x+(double)ix/(double)steps*mapMod.width;
                // Maps the grid index back to map coordinates, undoing the y negation of the map
                // borders. Example: map (-2, -12, 24, 24) with 50 steps and cell (25, 25) gives x
                // 10 and y 0.
                double y = -mapMod.y-(double)jy/(double)steps*mapMod.height;

                double value = 0d;
                epic.setXY(x, y);

                // A residual of 0 gives negative infinity, which then becomes the minimum. A
                // negative residual gives NaN, which never passes the minimum or maximum test.
                value += Math.log10(epic.getRsdp());

                //track minimum and maximum residual
                if (value < minVal[0]) {
                    minVal[0] = value;
                    minVal[1] = x;
                    minVal[2] = y;
                }
                if (value > maxValue) {
                    maxValue = value;
                }
                numVals[ix][jy] = value;
            }
        }

        patchModel.setMaxValue(maxValue);
        patchModel.setMinValue(minVal[0]);
        patchModel.setValues(numVals);

        em.getPatchmapPainter().setPatchModel(patchModel);
        // minVal is handed over as [minimum value, x, y].
        em.setMinResidual(minVal);
    }

    /*
    HYPOLINES
    */
    public void initTimes() {
        // compute t-max for layer model
        // includes default aperture 2.4
        List<Layer> layers = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel().getLayers();
        // tmax allows travel across 2.4 widths of the main map at the P velocity of the last
        // layer, plus 1.5 times tdepth, the vertical time to the epicenter depth. At least one
        // layer is required. Example: width 24 km, last Vp 6 km/s, depth 12 km and a last-layer
        // thickness of -1 give tmax 9.6, tdepth 2 and a total of 12.6.
        int ldSize = layers.size();
        tmax = (2.4f * (float) epiMap.getMapModel().width) / (float) layers.get(layers.size()-1).getVp();

        // compute t-depth
        tdepth = 0;
        int j = 0;
        float depth = epiCenter.getEpi_z();
        do {
            // While the depth exceeds the last layer's thickness, one thickness is converted to
            // time and subtracted. A thickness of -1 goes straight to the remaining depth divided
            // by Vp, and the loop runs at most ldSize times.
            if (depth > (float)layers.get((ldSize-1)).getD() && layers.get((ldSize-1)).getD() != -1) {
                tdepth += (float)layers.get((ldSize-1)).getD() / (float)layers.get(ldSize-1).getVp();
                depth -= (float)layers.get((ldSize-1)).getD();
            }
            else {
                tdepth += (float)depth  / (float)layers.get(ldSize-1).getVp();
                break;
            }
            ++j;
        }
        while (j<ldSize);

        tmax += tdepth * 1.5f;
        LogUtil.debug(getClass(), "T: " + tmax + " " + tdepth);
    }

    /**
     * Builds the P-P hyperbola for stations id1 and id2 in one view and replaces any earlier
     * polygon for that pair, in either order. When an onset is NaN, only a one-point placeholder
     * at the origin is stored and no validity is set. Otherwise the status is Valid when a traced
     * point lies inside the open unit square, Outside when points exist but none inside, and
     * Invalid when none are valid.
     */
    public void paintHypoLines(EpiMapView epiMap, String id1, String id2, double pOnset1, double pOnset2, boolean active) {
        boolean p1 = !Double.isNaN(pOnset1) && !Double.isNaN(pOnset2);
        boolean p2 = false, p3 = false;

        PolyModel pm = new PolyModel(0, 0, 1, id1, id2, PolyModel.PolyType.PP_HYPERBOLA);

        //raypath
        if (p1) {
            CHypoLineRoutines56 raytracer = HypoLineManager.INSTANCE.getRaytracer();
            SiteCollectionModel siteModel = HypoLineManager.INSTANCE.getSiteCollectionModel();

            // The site indices select entries in the eastings, northings and z-class arrays of the
            // site collection; northing is negated to match map y.
            int siteIndex1 = siteModel.getSiteIndexById(id1);
            int siteIndex2 = siteModel.getSiteIndexById(id2);

            float s1x = siteModel.getSiteEastingsKm()[siteIndex1];
            float s1y = -siteModel.getSiteNorthingsKm()[siteIndex1];
            int s1z = siteModel.getSiteZClassByIndex()[siteIndex1];

            float s2x = siteModel.getSiteEastingsKm()[siteIndex2];
            float s2y = -siteModel.getSiteNorthingsKm()[siteIndex2];
            int s2z = siteModel.getSiteZClassByIndex()[siteIndex2];

            float[] xArr = new float[POINTS];
            float[] yArr = new float[POINTS];

            // The raytracer uses the current epicenter depth together with tmax and tdepth from
            // initTimes, and writes POINTS coordinates into xArr and yArr.
            raytracer.setEpiz_force(epiCenter.getEpi_z());
            raytracer.hyperbola(s1x, s1y, s1z, s2x, s2y, s2z, xArr, yArr, POINTS, pOnset1, pOnset2, tmax, tdepth);

            int firstPointsAt = 0;
            boolean firstPoint = true;
            for (int i=0; i<xArr.length; ++i) {
                // Only valid points are normalised to the map, and the first valid one becomes the
                // start of the path.
                if (validPoint(xArr[i], yArr[i])) {
                    p2 = true;

                    //adjust point to map
                    xArr[i] = (float) transformPointX(epiMap.getMapModel(), xArr[i]);
                    yArr[i] = (float) transformPointY(epiMap.getMapModel(), yArr[i]);
                    
                    if (firstPoint) {
                        firstPointsAt = i;
                        firstPoint = false;
                    }
                    
                    //test if points in drawing range
                    if (!p3 && xArr[i] < 1 && yArr[i] < 1 && xArr[i] > 0 && yArr[i] > 0) {
                        p3 = true;
                    }
                }
            }

            //make polygon
            pm = new PolyModel(xArr[firstPointsAt], yArr[firstPointsAt], POINTS, id1, id2, PolyModel.PolyType.PP_HYPERBOLA);
            if (active) {
                pm.setLineColor(ThemeManager.getInstance().getTheme().getHypolineRed());
            }
            else {
                pm.setLineColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
            }
            pm.setStroke(hypolinesStroke);
            for (int i=firstPointsAt+1; i<POINTS; ++i) {
                if (validPoint(xArr[i], yArr[i])) {
                    pm.lineTo(xArr[i], yArr[i]);
                }
            }

        }

        List<PolyModel> hypolines2del = new ArrayList<PolyModel>();
        for (PolyModel pm2 : ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines) {
            if ((pm2.getStation1().equals(id1) && pm2.getStation2().equals(id2)) ||
                    (pm2.getStation1().equals(id2) && pm2.getStation2().equals(id1))) {
                hypolines2del.add(pm2);
            }
            // The same scan resets the colour of every polygon not touching the active site, so
            // red is kept only on the active site's lines.
            if (activeSite != null && !pm2.getStation1().equals(activeSite.getId()) && !pm2.getStation2().equals(activeSite.getId())) {
                if (pm2.getType() == PolyModel.PolyType.SP_CIRCLE) {
                    pm2.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
                }
                else {
                    pm2.setLineColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
                }
            }
        }
        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.removeAll(hypolines2del);

        if (p1) {
            PolyModel.ValidStatus status;
            if (p2) {
                if (p3) {
                    status = PolyModel.ValidStatus.Valid;
                }
                else {
                    status = PolyModel.ValidStatus.Outside;
                }
            }
            else {
                status = PolyModel.ValidStatus.Invalid;
            }
            pm.setValid(status);
        }

        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.add(pm);
    }

    /**
     * Builds three S-P circles around station id1 and replaces the station's earlier circles. The
     * radii come from the S pick minus a two-sample window, the S pick itself, and the S pick plus
     * the window. The middle circle also stores its S-P time and radius into sm. Example: at 100
     * samples per second the window is 0.02, so P 1.00 and S 1.50 give circles for S 1.48, 1.50
     * and 1.52.
     */
    public void paintCircles(EpiMapView epiMap, String id1, double pOnset, double sOnset, SiteModel sm) {
        boolean p1 = false, nopick = false;

        float win = 2f / samprate;

        // no valid pick if an onset is not positive
        if ((pOnset <= 0 || sOnset <= 0)) {
            // An onset at or below 0 leaves the validity status unset. NaN does not trigger this,
            // since every comparison with NaN is false.
            nopick = true;
        }
        
        // s-p must exceed win
        if (!Double.isNaN(pOnset) && !Double.isNaN(sOnset) && (sOnset - win) > pOnset) {
            // Circles are computed only when both picks exist and S minus the window is still
            // later than P. For example, P 1.00 and S 1.01 at 100 Hz fail, because 0.99 is not
            // above 1.00.
            p1 = true;
        }

        PolyModel pm1 = new PolyModel(0, 0, 1, id1, "", PolyModel.PolyType.SP_CIRCLE);
        PolyModel pm2 = new PolyModel(0, 0, 1, id1, "", PolyModel.PolyType.SP_CIRCLE);
        PolyModel pm3 = new PolyModel(0, 0, 1, id1, "", PolyModel.PolyType.SP_CIRCLE);

        // Starts true and is cleared if any valid point of the first circle falls outside the
        // closed unit square. The other two circles are not tested.
        boolean p2 = true;

        //raypath
        if (p1) {
            CHypoLineRoutines56 raytracer = HypoLineManager.INSTANCE.getRaytracer();
            SiteCollectionModel siteModel = HypoLineManager.INSTANCE.getSiteCollectionModel();

            int siteIndex = siteModel.getSiteIndexById(id1);

            float sx = siteModel.getSiteEastingsKm()[siteIndex];
            float sy = -siteModel.getSiteNorthingsKm()[siteIndex];
            int sz = siteModel.getSiteZClassByIndex()[siteIndex];

            float[] x1 = new float[POINTS];
            float[] y1 = new float[POINTS];
            float[] x2 = new float[POINTS];
            float[] y2 = new float[POINTS];
            float[] x3 = new float[POINTS];
            float[] y3 = new float[POINTS];

            raytracer.setEpiz_force(epiCenter.getEpi_z());
            // calcRadius overwrites the raytracer's S-P radius and time, so each circle is built
            // right after its own calcRadius. sm reads the middle call's values before the third
            // call.
            raytracer.calcRadius(siteIndex, pOnset, (sOnset - win), samprate);
            raytracer.circle(sx, sy, x1, y1, POINTS, raytracer.getSPradius());

            raytracer.calcRadius(siteIndex, pOnset, (sOnset), samprate);
            raytracer.circle(sx, sy, x2, y2, POINTS, raytracer.getSPradius());
            sm.setOnsetTimeSP(raytracer.getSPtd());
            sm.setTstpDist(raytracer.getSPradius());

            raytracer.calcRadius(siteIndex, pOnset, (sOnset + win), samprate);
            raytracer.circle(sx, sy, x3, y3, POINTS, raytracer.getSPradius());

            int firstPointsAt1 = 0;
            int firstPointsAt2 = 0;
            int firstPointsAt3 = 0;
            
            boolean firstPoint1 = true;
            boolean firstPoint2 = true;
            boolean firstPoint3 = true;

            for (int i = 0; i < x1.length; ++i) {
                if (validPoint(x1[i], y1[i])) {

                    //adjust points to map
                    x1[i] = (float) transformPointX(epiMap.getMapModel(), x1[i]);
                    y1[i] = (float) transformPointY(epiMap.getMapModel(), y1[i]);

                    //test if points in drawing range
                    if (p2 && (x1[i] > 1 || y1[i] > 1 || x1[i] < 0 || y1[i] < 0)) {
                        p2 = false;
                    }

                    if (firstPoint1) {
                        firstPointsAt1 = i;
                        firstPoint1 = false;
                    }
                }
                if (validPoint(x2[i], y2[i])) {
                    //adjust points to map
                    x2[i] = (float) transformPointX(epiMap.getMapModel(), x2[i]);
                    y2[i] = (float) transformPointY(epiMap.getMapModel(), y2[i]);
                    
                    if (firstPoint2) {
                        firstPointsAt2 = i;
                        firstPoint2 = false;
                    }
                }
                if (validPoint(x3[i], y3[i])) {
                    //adjust points to map
                    x3[i] = (float) transformPointX(epiMap.getMapModel(), x3[i]);
                    y3[i] = (float) transformPointY(epiMap.getMapModel(), y3[i]);

                    if (firstPoint3) {
                        firstPointsAt3 = i;
                        firstPoint3 = false;
                    }
                }
            }

            //make polygon
            pm1 = new PolyModel(x1[firstPointsAt1], y1[firstPointsAt1], POINTS, id1, "", PolyModel.PolyType.SP_CIRCLE);
            pm2 = new PolyModel(x2[firstPointsAt2], y2[firstPointsAt2], POINTS, id1, "", PolyModel.PolyType.SP_CIRCLE);
            pm3 = new PolyModel(x3[firstPointsAt3], y3[firstPointsAt3], POINTS, id1, "", PolyModel.PolyType.SP_CIRCLE);
            if (sm.isActiveTrace()) {
                pm1.setLineColor(ThemeManager.getInstance().getTheme().getHypolineRed());
                pm2.setLineColor(ThemeManager.getInstance().getTheme().getHypolineRed());
                pm3.setLineColor(ThemeManager.getInstance().getTheme().getHypolineRed());
            }
            else {
                pm1.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
                pm2.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
                pm3.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
            }

            pm1.setStroke(spCircleStroke1);
            for (int i = firstPointsAt1+1; i < POINTS; ++i) {
                if (validPoint(x1[i], y1[i])) {
                    pm1.lineTo((float) x1[i], (float) y1[i]);
                }
            }
            // Closing the path returns each circle to its first valid point.
            pm1.closePath();

            pm2.setStroke(spCircleStroke2);
            for (int i = firstPointsAt2+1; i < POINTS; ++i) {
                if (validPoint(x2[i], y2[i])) {
                    pm2.lineTo((float) x2[i], (float) y2[i]);
                }
            }
            pm2.closePath();

            pm3.setStroke(spCircleStroke3);
            for (int i = firstPointsAt3+1; i < POINTS; ++i) {
                if (validPoint(x3[i], y3[i])) {
                    pm3.lineTo((float) x3[i], (float) y3[i]);
                }
            }
            pm3.closePath();

        }

        //remove old polygon's
        List<PolyModel> hypolines2del = new ArrayList<PolyModel>();
        for (PolyModel pm : ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines) {
            if ((pm.getStation1().equals(id1) && pm.getStation2().equals("")) ||
                    (pm.getStation1().equals("") && pm.getStation2().equals(id1))) {
                hypolines2del.add(pm);
            }
            // Polygons not touching the active site get their type colour back, with pink for any
            // other type.
            if (activeSite != null && !pm.getStation1().equals(activeSite.getId()) && !pm.getStation2().equals(activeSite.getId())) {
                switch(pm.getType()) {
                    case PP_HYPERBOLA:
                        pm.setLineColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
                        break;
                    case SP_CIRCLE:
                        pm.setLineColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
                        break;
                    default:
                        pm.setLineColor(Color.PINK);
                }
            }
        }
        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.removeAll(hypolines2del);

        // Validity follows p1 and p2: Valid when computed and fully inside, Outside when computed
        // but leaving the map, Invalid when not computed.
        if (!nopick) {
            PolyModel.ValidStatus status;
            if (p1) {
                if (p2) {
                    status = PolyModel.ValidStatus.Valid;
                }
                else {
                    status = PolyModel.ValidStatus.Outside;
                }
            }
            else {
                status = PolyModel.ValidStatus.Invalid;
            }
            pm1.setValid(status);
            pm2.setValid(status);
            pm3.setValid(status);
        }
        
        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.add(pm1);
        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.add(pm2);
        ((HypolinesModel)epiMap.getHypolinesPainter().getModel()).hypolines.add(pm3);
    }

    public void updateSimulation() {
        // Only delegates to the epicenter; no view is refreshed here.
        epiCenter.updateSimulation();
    }

    /*
    HELPER
    */
    private boolean validPoint(double x, double y) {
        // Points with both coordinates within 0.001 of zero count as empty, while a point on one
        // axis alone is still valid.
        if (Math.abs(x) > 0.001 || Math.abs(y) > 0.001) {
            return true;
        }
        return false;
    }
    
    public double transformPointX(Rectangle2D.Double mapModel, double pointX) {
        // Normalises to the map model, with 0 at its left edge and 1 at its right. Example: map x
        // -2 and width 24 give 0.5 for a point at 10.
        return (pointX - mapModel.x) / mapModel.width;
    }

    public double transformPointY(Rectangle2D.Double mapModel, double pointY) {
        // Same normalisation for y against the map model's y and height. Callers pass negated
        // northings, so the northern edge maps to 0.
        return (pointY - mapModel.y) / (mapModel.height);
    }

    /**
     * show hypolines in EpiMapViews
     */
    @Getter
    @Setter
    private boolean showHypoLines = true;

    /**
     * show circles in EpiMapViews
     */
    @Getter
    @Setter
    private boolean showCircles = true;

    /**
     * show beams in EpiMapView
     */
    @Getter
    @Setter
    private boolean showBeams = true;

}
