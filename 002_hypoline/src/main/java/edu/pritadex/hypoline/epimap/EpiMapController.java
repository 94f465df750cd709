/*
 * Drives the epicentre map views. It places station markers and builds a hyperbola for each pair
 * of P picks and three circles per station from its P and S picks. It then turns those curves into
 * a density grid or a misfit grid for the view background. Curves live as PolyModels in each
 * view's PolyModelHolder, keyed by first and second site id; an empty second id marks a
 * single-station circle, and each add first erases the older model with the same key. Positions go
 * from km into a 0..1 view frame through toViewX and toViewY, with y negated. Status bars are
 * recounted from the patch view's models after every update.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.sites.SiteIndex;
import edu.pritadex.hypoline.travel.LocationEngine;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpiMapController {
	public EpiMapView patchView = new EpiMapView(this, false);
	public EpiMapView residualView = new EpiMapView(this, true);
	public EpiMapView2 siteOverlay = new EpiMapView2(this);
	/**
	 * Dashes of 15 units; dashedStroke draws the early onset circle, plainStroke the on-time one,
	 * dashedStrokeAlt the late one, and thickStroke every hyperbola.
	 */
	private  Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0 , new float[]{15}, 0);
	private  Stroke plainStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	private Stroke dashedStrokeAlt = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0 , new float[]{15}, 0);
	private  Stroke thickStroke = new BasicStroke(2);
	/**
	 * When set, curves touching neither of its sites are reset to their default colour whenever a
	 * curve is added; null skips that recolouring.
	 */
	public SiteModel selectedSite = null;
	private SiteModel pendingSite = null;
	public StationsKnowledge stationsKnowledge = SuiteManager.INSTANCE.getKnowledgebase().stations;
	private CampaignKnowledge campaignKnowledge = SuiteManager.INSTANCE.getKnowledgebase().campaign;
	/**
	 * Read once at construction; it sets both the onset-circle time step and the minimum arrow
	 * width.
	 */
	private float samplerate = campaignKnowledge.getGlobalSamplerate();
	/**
	 * Number of points per hyperbola or circle, and the length of every coordinate array handed to
	 * the location engine.
	 */
	private int sampleCount = 400;
	/**
	 * Keyed by station group; drawStations draws no marker for a site whose group has no entry
	 * here, and uses the value for label crowding and arrow length.
	 */
	public Map<SNS,Double> distances = new HashMap<>();
	/**
	 * Written by updateScale and passed to buildRayFan with offset, so updateScale runs before
	 * every batch of hyperbolas.
	 */
	private float scale = 0;
	private float offset = 0;
	/**
	 * Its gridOffsetX serves as the smoothing weight and is also copied into the engine's
	 * searchDepth before each curve is built.
	 */
	public EpicenterSearch residualGrid = new EpicenterSearch();
	private Rectangle2D.Double bounds = null;

	/**
	 * Off, pairMode and singleMode make the update methods delete pair curves or station circles
	 * instead of rebuilding them; beamAllowed gates the beam arrows.
	 */
	boolean pairMode = true;
	boolean singleMode = true;
	boolean beamAllowed = true;

	public EpiMapController(){
        
		this.patchView.companionView = this.residualView;
		if(this.residualView != null) this.patchView.syncOverlayBounds();
		// Bounds span all sites, for example x from -10 to 10 and y from -5 to 5: the larger side
		// 20 plus a tenth on each side gives a 24 km square at (-12, -7).
		double minX =  Double.MAX_VALUE;
		double maxX =  -Double.MAX_VALUE;
		double minY =  Double.MAX_VALUE;
		double maxY =  -Double.MAX_VALUE;

		for (Site site : this.stationsKnowledge.getAllSites()) {
			if(site.getXOffsetKm() > maxX) maxX = site.getXOffsetKm();
			if(site.getXOffsetKm() < minX) minX = site.getXOffsetKm();
			if(site.getYOffsetKm() > maxY) maxY = site.getYOffsetKm();
			if(site.getYOffsetKm() < minY) minY = site.getYOffsetKm();
		}
		double width = (maxX-minX);
		double height = (maxY-minY);
		double dm = width>height?width:height;
		// When all sites coincide the span is 0, so a 1 km side is used and the square becomes 1.2
		// km.
		if(dm <= Double.MIN_VALUE) dm = 1;
		double border = dm/10;
		dm+=border*2;
		// The y corner is negated because station y is drawn upward while the view frame grows
		// downward.
		this.bounds = new Rectangle2D.Double(minX-border,-(maxY+border), dm,dm);
		this.patchView.setVisibleBounds(bounds);
		
		// Every update later casts hypoLayer.model to PolyModelHolder, so both views need their
		// own holder before any curve is added.
		PolyModelHolder patchModel = new PolyModelHolder();
		this.patchView.hypoLayer.setModel(patchModel); 
		PolyModelHolder residualModel = new PolyModelHolder();
		this.residualView.hypoLayer.setModel(residualModel);
		
	}
	
	/**
	 * Redraws markers on all three views and restores each map view's default background.
	 */
	public final void refresh(){
		this.drawStations(this.patchView, false);
		this.drawStations(this.residualView, false);
		this.drawStations(this.siteOverlay, true);
		this.patchView.setBackground(this.patchView.defaultBackground);
		this.residualView.setBackground(this.residualView.defaultBackground);
		
	}
	
	/**
	 * Rebuilds curves only in the residual view; with selected false, sites lacking a pick keep
	 * their old curves.
	 */
	public final void refreshTraces(){
		this.drawStations(this.residualView, false);
		this.drawStations(this.siteOverlay, true);
		for (SiteModel site : HypoLineController.getInstance().sites) {
 			SiteModel childModel = site.getChild();
			updatePickLines(childModel, new EpiMapView[] {this.residualView},false);
			updateSPickLines(childModel, new EpiMapView[] {this.residualView}, false);
			
		}
	}

	/**
	 * selected true forces a rebuild even with a missing pick, so a placeholder curve replaces the
	 * site's old ones.
	 */
	public final void updatePPicks(SiteModel site){
		this.updatePickLines(site, new EpiMapView[] {this.patchView, this.residualView},true);
	}
	public final void updateSPicks(SiteModel site){
		this.updateSPickLines(site, new EpiMapView[] {this.patchView, this.residualView},true);
	
	}

	/**
	 * Rebuilds every pair curve involving site, refreshes the background grid of each view, then
	 * recounts both status bars.
	 */
	private void updatePickLines(SiteModel site, EpiMapView[] views, boolean selected){

		if(!Double.isNaN(site.getpPick()) || selected) {
			updateScale();
			for(EpiMapView view: views){
				if(this.pairMode) {
					for(SiteModel second: HypoLineController.getInstance().sites) {
						second = second.getChild();
						// Self pairs are skipped; since addHyperbola erases the pair in either id
						// order, each pair of sites keeps one curve, from whichever side was
						// updated last.
						if(!second.equals(site)) {
							String s2 = site.getId() + " " +second.getId();
							Log.debug(this.getClass(),s2 + " "+ site.getpPick() + " " + second.getpPick() + " " + (site.isActiveTrace()||second.isActiveTrace()));
							this.addHyperbola(view, site.getId(), second.getId(), site.getpPick(), second.getpPick(),
									site.isActiveTrace()||second.isActiveTrace());
						}
					}
				}
				else {
					// Outside pair mode every two-site curve is dropped while single-station
					// circles stay.
					List<PolyModel> erasable = new ArrayList<>();
					for(PolyModel model: ((PolyModelHolder)view.hypoLayer.model).polyModels) {
						if(model.secondSite.equals("") || model.firstSite.equals("")) continue;
						erasable.add(model);
					}
					((PolyModelHolder)view.hypoLayer.model).polyModels.removeAll(erasable);
				}
				
				// Only patch and residual backgrounds have grids; any other background skips the
				// costly recompute.
				if(view.background.equals(EpiMapView.MAPBG.PATCHMAP)){
					computeDensity(view);
				}
				else if(view.background.equals(EpiMapView.MAPBG.RESIDUALMAP)){
					computeResidual(view);
				}
			
				view.setRenderQuality(SwingUtil.RenderQuality.HIGH);
					}
			updateStationCounts();
			updateCounts();
		}
		

	}
	/**
	 * Counts only two-site curves of the patch view by status and pushes the totals to the pair
	 * status bar and the view's first bar.
	 */
	public final void updateCounts(){
		int valid=0,outside=0,invalid=0;
		for(PolyModel model: ((PolyModelHolder)this.patchView.hypoLayer.model).polyModels) {
			if(model.firstSite.equals("")||model.secondSite.equals("")) continue;
			switch(model.status){
			case Valid:
				valid++;
				break;
			case Outside:
				outside++;
				break;
			case Invalid:
				invalid++;
				break;
			}
		}
		HypoLineController.getInstance().mainWindow.epiMapPanel.pairStatusBar.setCounts(valid,outside,invalid);
		this.patchView.setFirstBar(valid,outside,invalid);
	}
	/**
	 * Same flow as updatePickLines but for the three onset circles of one station; the pair counts
	 * are not refreshed.
	 */
	private void updateSPickLines(SiteModel site, EpiMapView[] views, boolean selected) {

		if(!Double.isNaN(site.getsPick()) || selected) {
			updateScale();
			for(EpiMapView view: views){
				if(singleMode){
					this.addOnsetCurves(view, site.getId(), site.getpPick(), site.getsPick(),site);
				}
				else {
					// Outside single mode every curve with an empty site id, meaning every station
					// circle, is removed.
					List<PolyModel> erasable = new ArrayList<>();
					
					for(PolyModel model: ((PolyModelHolder)view.hypoLayer.model).polyModels) {
						if(model.secondSite.equals("") || model.firstSite.equals("")){
							erasable.add(model);
						}
					}
					((PolyModelHolder)view.hypoLayer.model).polyModels.removeAll(erasable);
				}

				if(view.background.equals(EpiMapView.MAPBG.PATCHMAP)){
					computeDensity(view);
				}
				else if(view.background.equals(EpiMapView.MAPBG.RESIDUALMAP)){
					computeResidual(view);
				}
				view.setRenderQuality(SwingUtil.RenderQuality.HIGH);
			}
			updateStationCounts();
		}
	}
	
	/**
	 * Counts circles only for stations that have both picks, so a station with stale circles but a
	 * missing pick is left out.
	 */
	public final void updateStationCounts(){
		int valid=0,outside=0,invalid=0;
		List<String> siteNames = new ArrayList<>();
		for(SiteModel site: HypoLineController.getInstance().sites) {
			if(!Double.isNaN(site.getChild().getpPick()) && ! Double.isNaN(site.getChild().getsPick())){
				siteNames.add(site.getChild().getId());
			}
		}
		for(PolyModel model: ((PolyModelHolder)this.patchView.hypoLayer.model).polyModels) {
			if(model.firstSite.equals("")) continue;
			if(!model.secondSite.equals("")) continue;
			if(!siteNames.contains(model.firstSite)) continue;
			switch(model.status){
			case Valid:
				valid++;
				break;
			case Outside:
				outside++;
				break;
			case Invalid:
				invalid++;
				break;
			}
		}
		// every station contributes three circles
		HypoLineController.getInstance().mainWindow.epiMapPanel.singleStatusBar.setCounts(valid/3,outside/3,invalid/3);
		this.patchView.setSecondBar(valid/3,outside/3,invalid/3);
	}

	/**
	 * A non-negative weight becomes the new grid offset and every site's curves in both views are
	 * rebuilt with it.
	 */
	public final void setSmoothing(float weight){
		if(weight >= 0) {
			this.residualGrid.setGridOffset(weight);
			for(SiteModel site: HypoLineController.getInstance().sites){
				SiteModel childModel = site.getChild();
				
				updatePickLines(childModel, new EpiMapView[] {this.patchView, this.residualView},false);
				updateSPickLines(childModel, new EpiMapView[] {this.patchView, this.residualView}, false);	
			}
		}
		// Runs even for a negative weight, which only redisplays the current state.
		this.refreshViews();
	}
	public final void resetGrid(){
		this.residualGrid.setEpicenter(Double.NaN, Double.NaN);
		this.refreshViews();
		
	}
	public final void refreshViews(){
		// Re-applying each view's own bounds makes it take the current state without moving the
		// map.
		for(EpiMapBase view: new EpiMapBase[]{this.residualView,this.patchView, this.siteOverlay}) view.setVisibleBounds(view.getVisibleBounds());
		HypoLineController.getInstance().mainWindow.epiMapPanel.setEpicenterSearch(this.residualGrid);
		HypoLineController.getInstance().mainWindow.resultPanel.refresh();
		this.updateStationCounts();
		
	}
	public final void redrawGrid(){
		// Rebuilds every curve with the current offset unchanged.
		this.setSmoothing(this.residualGrid.gridOffsetX);
	}
	public final void updateStationView(){
		this.drawStations(this.siteOverlay, true);
	}
	
	
	
	/**
	 * static2D draws plan position against depth instead of the plan map, with y against depth in
	 * the right plot; beam arrows only appear on plan maps.
	 */
	final void drawStations(EpiMapBase view, boolean static2D){
		MapStationsModel model = new MapStationsModel();
		MapStationsModel depthModel = new MapStationsModel();
		// The dirty flag of the view seeds the new model's initialized flag.
		model.initialized = view.isDirty();
		double layeroffset = HypoLineController.getInstance().layerModel.getLayerOffset();
		for(SiteModel site : HypoLineController.getInstance().sites) {
			double x = toViewX(view.getVisibleBounds(), site.getXOffsetKm());
			double y = toViewY(view.getVisibleBounds(),-site.getYOffsetKm());

			// Depth uses the full bounds rather than the visible ones, measured down from the
			// layer model's offset.
			double yZ = toViewY(view.getFullBounds(), layeroffset-site.getZOffsetKm());

			SiteModel childModel = site.getChild();
			String childId = childModel.getId();
			Double distance = this.distances.get(site.getSns());
			if(distance!= null) {
				// Group spacing in pixels, e.g. 2 km on a 40 km wide map 800 px across gives 40
				// px; under 50 px only the group's centre keeps a label, renamed to the group id.
				double offsetPixels = distance/view.getVisibleBounds().getWidth() *view.getWidth();
				if(offsetPixels < 50) { // stations too close together: only the center is labelled, with the SNS id
					if(childModel.getSns().getCenter().getId().equals(childId)) childId = childModel.getSns().getID();
					else childId="";
				}
					MapStationsModel.StationState stationstate = MapStationsModel.StationState.GREEN;
					// Green marks a lone station, blue one whose group has satellites.
					if(!site.getSns().getAllSatellites().isEmpty()) stationstate = MapStationsModel.StationState.BLUE;
					if(!(Double.isNaN(childModel.getpBeamAngle()) && Double.isNaN(childModel.getsBeamAngle())) && !static2D && this.beamAllowed){
						HypolineArrow arrowP = null;
						HypolineArrow arrowS = null;
						// Arrow length is five times the group spacing, 1 when spacing is 0, then
						// scaled to the view frame.
						double length = 5*distance;
						if(length==0) length = 1;
						length = length/view.getVisibleBounds().width;
						// Width shrinks as the sample rate grows: 100 Hz gives 0.44, while 400 Hz
						// gives 0.11 and is raised to 0.18.
						double width = 44/this.samplerate;
						if(width < 0.18f) width = 0.18f;
						width = width/view.getVisibleBounds().width;
						double axis = length;
						// Head half-angle chosen so the head is as wide as the shaft at the
						// arrow's full length.
						double angle = Math.atan2(width/2,axis);
						if(!Double.isNaN(childModel.getpBeamAngle())){
							// 90 minus the beam angle: a beam angle of 0 gives direction π/2 and
							// 90 gives 0.
							arrowP = new HypolineArrow(new MapPoint(x, y),Math.toRadians(90-childModel.getpBeamAngle()),length ,width ,angle);
							arrowP.forward = true;
							// Arrows of sites in the updatable set are flagged as selected.
							if(HypoLineController.getInstance().updatableSites.contains(childModel)) arrowP.selected = true;
						}
						if(!Double.isNaN(childModel.getsBeamAngle())){
							arrowS = new HypolineArrow(new MapPoint(x, y),Math.toRadians(90-childModel.getsBeamAngle()),length ,width ,angle);
							arrowS.forward = false;
							if(HypoLineController.getInstance().updatableSites.contains(childModel)) arrowS.selected = true;
						}
						model.putStation(childModel.getId(), childId, x, y,arrowP,arrowS,stationstate);
					}
					else{
						if(!static2D) model.putStation(childModel.getId(), childId, x, y,stationstate);
						else {
							model.putStation(childModel.getId(), childId, x, yZ,stationstate);
							depthModel.putStation(childModel.getId(), childId, y, yZ,stationstate);
						}
					}
			}
			
		}
		// Both plots and the refresher get replaced models every call, so stations dropped from
		// the site list disappear.
		view.getLeftPlot().setModel(model);
		view.getRightPlot().setModel(depthModel);
		view.getRefresher().setModel(model);
		view.refresh();
	}
	
	/**
	 * Counts curve vertices near each grid cell of the unit view square; the largest count becomes
	 * the grid maximum for colouring.
	 */
	public static void computeDensity(EpiMapView view){
		PatchMapModel grid = new PatchMapModel();

		double nmax = -Double.MAX_VALUE;
		
		int gridSize = grid.steps;
		double[][] values = new double[gridSize][gridSize];
		Rectangle2D.Double cellBounds = new Rectangle2D.Double(0, 0, 1./gridSize, 1./gridSize);
		List<double[]> points = new ArrayList<>();
		
		for(PolyModel hm : ((PolyModelHolder)view.hypoLayer.model).polyModels){
			// Curves with both ids empty are skipped, but circles, with one empty id, are counted.
			if(hm.firstSite.equals("")&&hm.secondSite.equals("")) continue;
			PathIterator it = hm.path.getPathIterator(null);
			while (!it.isDone()){ // add all points from all curves to list
				double[] coords = new double[2];
				it.currentSegment(coords);
				// A vertex with an exact zero coordinate is skipped, which also drops unfilled
				// placeholder points.
				if(coords[0] == 0 || coords[1] == 0) {
					it.next();continue;
				}
				points.add(coords);
				it.next();
			}
		}
		for(int i = 0; i < gridSize;i++){
			cellBounds.y = 0;
			for(int j = 0; j < gridSize;j++){
				int number=0;
				for(double[] spot: points){
					// Window of four cells per side centred on the cell corner: with 100 steps a
					// cell is 0.01, so points within 0.02 either way count.
					Rectangle2D.Double test = new Rectangle2D.Double(cellBounds.x-2*cellBounds.height,cellBounds.y-2*cellBounds.width, 4*cellBounds.height,4*cellBounds.width);
					if(test.contains(spot[0],spot[1])) number++;
				}
				
				values[i][j] = number;
				if(number >= nmax) nmax = number;
				cellBounds.y += cellBounds.height;
			}
			cellBounds.x += cellBounds.width;
		}
		grid.maxValue = nmax;
		grid.setValues(values);
		view.epiModel.grid = grid;
	
	}
	
	/**
	 * Evaluates the epicentre misfit at every grid node and stores its base-10 log, keeping the
	 * smallest and largest for colouring.
	 */
	public final void computeResidual(EpiMapView view){
		Rectangle2D.Double bounds = view.getVisibleBounds();
		PatchMapModel grid = new PatchMapModel();

		double[] minValues = new double[]{Double.MAX_VALUE,0,0};
		double nmax = -Double.MAX_VALUE;
		int gridSize = grid.steps;
		double[][] values = new double[gridSize][gridSize];
		// A separate search with the same offset, so the shared residualGrid epicentre is left
		// untouched.
		EpicenterSearch search = new EpicenterSearch();
	
		search.setGridOffset(this.residualGrid.gridOffsetX);

		for(int i = 0; i < gridSize;i++){
			Log.info(this.getClass(), "Residual calculation step " + i + " of " + gridSize);
			for(int j = 0; j < gridSize;j++){
				// Grid node back to km, e.g. bounds x -12, width 24, 100 steps, i 50 gives x 0; y
				// is negated back the way the bounds were built.
				double x = bounds.x + bounds.width * ((double)i/gridSize);
				double y = -bounds.y - bounds.height * ((double)j/gridSize);
				
				search.setEpicenter(x, y);
				
				// A zero misfit gives log10 of 0, which is negative infinity and becomes the
				// minimum.
				double misfit = Math.log10(0+search.getMisfit());
				if(misfit < minValues[0]){ 
					minValues[0] = misfit;
					minValues[1] = x;
					minValues[2] = y;
				}
				if(misfit > nmax) nmax = misfit;
				values[i][j] = misfit;
			
			}
		}
		
		grid.maxValue = nmax;
		grid.minValue = minValues[0];
		grid.setValues(values);
		view.epiModel.grid = grid;
	
	}
	/**
	 * Needs at least one layer; an empty list makes layers.get(-1) throw.
	 */
	private void updateScale(){
		List<Layer> layers = HypoLineController.getInstance().layerModel.profile.layers;
		int last = layers.size();
		// Scale is 2.4 times the visible width over the deepest layer's velocity, e.g. a 40 km map
		// and 6 km/s give 16.
		this.scale = 2.4f*(float)this.patchView.getVisibleBounds().width/ (float)layers.get(last-1).velocity;
		this.offset = 0;
		
		float sarray = 0;

		for(int m=0; m<last;m++){

			// Every pass reads the deepest layer; on the first pass sarray is 0, so a non-negative
			// or -1 thickness breaks at once with offset 0.
			if(!(sarray>((float)layers.get(last-1).thickness))||layers.get(last-1).thickness==-1) {
				this.offset +=( sarray/(float)layers.get(last-1).velocity);
				break;
			}
			this.offset += ((float)layers.get(last-1).thickness/(float)layers.get(last-1).velocity);
			sarray-=(float)layers.get(last-1).thickness;
		}
        // Adds 1.5 times the accumulated offset to the scale before it reaches buildRayFan.
        this.scale += this.offset*1.5f;
        Log.debug(this.getClass(), "T: "+ this.scale + " " + this.offset);

	}
	/**
	 * Replaces the curve for one site pair, built from two P times; with a missing time, a
	 * one-point placeholder without status takes its place.
	 */
	private void addHyperbola(EpiMapView view, String siteId, String siteId2, double t1, double t2, boolean selected){

		boolean s1 = true; // checks whether data is available
		if(Double.isNaN(t1) || Double.isNaN(t2)) s1 = false;
		boolean inside = false;
		boolean significant1 = false;

		PolyModel model = new PolyModel(0,0,1,siteId,siteId2,PolyModel.PolyType.PP_HYPERBOLA);
		if(s1) {
			LocationEngine pplayers =  HypoLineController.getInstance().getLocationEngine();
			SiteIndex modelparamspp = HypoLineController.getInstance().getModelParameters();
			int index1 = modelparamspp.indexOfSite(siteId);
			int index2 = modelparamspp.indexOfSite(siteId2);
			float x1 = modelparamspp.siteX[index1];
			// Site y is negated to match the flipped view frame.
			float y1 = -modelparamspp.siteY[index1];
			int cluster1 = modelparamspp.clusterOfSite[index1];
			float x2 = modelparamspp.siteX[index2];
			float y2 = -modelparamspp.siteY[index2];
			int cluster2 = modelparamspp.clusterOfSite[index2];
			float[] xs = new float[this.sampleCount];
			float[] ys =new float[this.sampleCount];
			pplayers.searchDepth = this.residualGrid.gridOffsetX;
			pplayers.buildRayFan(x1, y1, cluster1, x2, y2, cluster2,
					xs, ys, this.sampleCount,t1,t2, this.scale, this.offset);
			boolean loopstart = true;
			int index = 0;
			for(int m = 0; m < xs.length;m++){
				// Points within 1e-3 of the origin count as unfilled slots from the engine and
				// stay unconverted.
				if(!isSignificant(xs[m],ys[m])) continue;
				significant1 = true;
				xs[m] = (float) toViewX(view.getVisibleBounds(), xs[m]);
				ys[m] = (float) toViewY(view.getVisibleBounds(), ys[m]);
				if(loopstart){
					index = m;
					loopstart = false;
				}
				// at least one point has to lie within the visible map
				if(!inside && xs[m] < 1 && ys[m] < 1 && xs[m] > 0 && ys[m] > 0) inside = true;
			}
				
			// The path starts at the first usable point; if none exist index stays 0 and the
			// status below is Invalid.
			model = new PolyModel(xs[index], ys[index],this.sampleCount,siteId,siteId2,PolyModel.PolyType.PP_HYPERBOLA);
			if(selected) model.color = ThemeManager.getInstance().palette.getHighlightColor();
			else model.color = ThemeManager.getInstance().palette.getHyperbolaColor();
			model.stroke = this.thickStroke;
			for(int m = index+1; m < this.sampleCount;m++){
				if(!isSignificant(xs[m],ys[m])) continue;
				model.addPoint(xs[m],ys[m]);
			}
		}
		// Old curves for this pair in either id order are removed before the new one is added.
		List<PolyModel> erasable = new ArrayList<>();
		for(PolyModel modelOther: ((PolyModelHolder)view.hypoLayer.model).polyModels) {
			if(modelOther.firstSite.equals(siteId) && modelOther.secondSite.equals(siteId2)) erasable.add(modelOther);
			else if(modelOther.firstSite.equals(siteId2) && modelOther.secondSite.equals(siteId)) erasable.add(modelOther);
			if(this.selectedSite != null && !(modelOther.firstSite.equals(this.selectedSite.getId()) ||modelOther.secondSite.equals(this.selectedSite.getId())) ){
				modelOther.color = ThemeManager.getInstance().palette.getHyperbolaColor();
			}
		}
		
		((PolyModelHolder)view.hypoLayer.model).polyModels.removeAll(erasable);
		// Valid needs a usable point inside the view, Outside has usable points all outside,
		// Invalid has none.
		if(s1) {
			PolyModel.ValidStatus valid;
			if(significant1){
				if(inside) valid = PolyModel.ValidStatus.Valid;
				else valid = PolyModel.ValidStatus.Outside;
			}
			else valid = PolyModel.ValidStatus.Invalid;
			model.status = valid;
		}
		((PolyModelHolder)view.hypoLayer.model).polyModels.add(model);
		
	}
	
	/**
	 * Replaces one station's three onset circles, built for the S time one step early, on time and
	 * one step late.
	 */
	private void addOnsetCurves(EpiMapView view, String name, double t0, double td, SiteModel site){

			boolean error = false;
			// The step is two samples: 100 Hz gives 0.02 s.
			float samplingRate = (float) (2/samplerate);
			// A non-positive time leaves the circles without a status.
			if(t0  <= 0 || td <= 0) error = true;

			boolean s0 = true;
			boolean s2 = true;
			// S must trail P by more than the step, e.g. P 5.0, S 5.01 at 100 Hz gives 4.99, not
			// above 5.0, so no circles are built.
			if(Double.isNaN(t0) || Double.isNaN(td)|| td-samplingRate <= t0) s0 = false;
			PolyModel model = new PolyModel(0, 0,1,name,"",PolyModel.PolyType.SP_CIRCLE);
			PolyModel model2 = new PolyModel(0, 0,1,name,"",PolyModel.PolyType.SP_CIRCLE);
			PolyModel model3 = new PolyModel(0, 0,1,name,"",PolyModel.PolyType.SP_CIRCLE);

				if(s0) {
					LocationEngine pplayers =  HypoLineController.getInstance().getLocationEngine();
					SiteIndex modelparamspp = HypoLineController.getInstance().getModelParameters();
					int siteIndex = modelparamspp.indexOfSite(name);
					float x0 = modelparamspp.siteX[siteIndex];
					float y0 = -modelparamspp.siteY[siteIndex];
					float[] xs = new float[this.sampleCount];
					float[] ys =new float[this.sampleCount];

					float[] xs2 = new float[this.sampleCount];
					float[] ys2 = new float[this.sampleCount];

					float[] xs3 = new float[this.sampleCount];
					float[] ys3 = new float[this.sampleCount];

					pplayers.searchDepth = this.residualGrid.gridOffsetX;
					// circles for the S onset one sampling interval early, on time and late
					pplayers.computeAngle(siteIndex, t0, td-samplingRate, samplerate);
					LocationEngine.makeCircle(x0, y0, xs, ys, this.sampleCount,pplayers.rayAngleOut);
					// Only the on-time call decides success; a zero return means the angle was
					// found.
					s0 = 0 == pplayers.computeAngle(siteIndex, t0, td, samplerate);
					LocationEngine.makeCircle(x0, y0, xs2, ys2, this.sampleCount,pplayers.rayAngleOut);
					// Read here because the late call next overwrites the engine's output fields.
					site.setOnsetTimeSP(pplayers.roundedRayLength);
					site.setTstpDist(pplayers.rayAngleOut);
					pplayers.computeAngle(siteIndex, t0, td+samplingRate, samplerate);
					LocationEngine.makeCircle(x0, y0, xs3, ys3, this.sampleCount,pplayers.rayAngleOut);

					boolean loopstart = true;
					int firstM = 0;
					boolean loop2start = true;
					int index2 = 0;
					boolean loop3start = true;
					int index3 = 0;
					for(int m2 = 0; m2 < xs.length;m2++){
						if(isSignificant(xs[m2],ys[m2])){
							xs[m2] = (float) toViewX(view.getVisibleBounds(), xs[m2]);
							ys[m2] = (float) toViewY(view.getVisibleBounds(), ys[m2]);
							// Only the early circle is tested: any usable point outside the unit
							// square marks the station Outside.
							if(s2 && (xs[m2] > 1 || ys[m2] > 1 || xs[m2] < 0 || ys[m2] < 0)) s2 = false;
							if(loopstart){
								firstM = m2;
								loopstart = false;
							}
						}
						if(isSignificant(xs2[m2],ys2[m2])){
							xs2[m2] = (float) toViewX(view.getVisibleBounds(), xs2[m2]);
							ys2[m2] = (float) toViewY(view.getVisibleBounds(), ys2[m2]);
							if(loop2start){
								index2 = m2;
								loop2start = false;
							}
						}
						if(isSignificant(xs3[m2],ys3[m2])){
							xs3[m2] = (float) toViewX(view.getVisibleBounds(), xs3[m2]);
							ys3[m2] = (float) toViewY(view.getVisibleBounds(), ys3[m2]);
							if(loop3start){
								index3 = m2;
								loop3start = false;
							}
						}
					}
					// Each circle starts at its own first usable point.
					model = new PolyModel(xs[firstM], ys[firstM],this.sampleCount,name,"",PolyModel.PolyType.SP_CIRCLE);
					model2 = new PolyModel(xs2[index2], ys2[index2],this.sampleCount,name,"",PolyModel.PolyType.SP_CIRCLE);
					model3 = new PolyModel(xs3[index3], ys3[index3],this.sampleCount,name,"",PolyModel.PolyType.SP_CIRCLE);
					if(site.isActiveTrace()) {
						model.color = ThemeManager.getInstance().palette.getHighlightColor();
						model2.color = ThemeManager.getInstance().palette.getHighlightColor();
						model3.color = ThemeManager.getInstance().palette.getHighlightColor();
					}
					else {
						model.color = ThemeManager.getInstance().palette.getCircleColor();
						model2.color = ThemeManager.getInstance().palette.getCircleColor();
						model3.color = ThemeManager.getInstance().palette.getCircleColor();
					}
					model.stroke = this.dashedStroke;
					for(int m2a = firstM+1; m2a < this.sampleCount;m2a++){
						if(!isSignificant(xs[m2a],ys[m2a])) continue;
						model.addPoint(xs[m2a],ys[m2a]);
					}
					// Closing the paths draws the circles as full loops.
					model.path.closePath();

					model2.stroke = this.plainStroke;
					for(int m2a = index2+1; m2a < this.sampleCount;m2a++){
						if(!isSignificant(xs2[m2a],ys2[m2a])) continue;
						model2.addPoint(xs2[m2a],ys2[m2a]);
					}
					model2.path.closePath();

					model3.stroke = this.dashedStrokeAlt;
					for(int m2a = index3+1; m2a < this.sampleCount;m2a++){
						if(!isSignificant(xs3[m2a],ys3[m2a])) continue;
						model3.addPoint(xs3[m2a],ys3[m2a]);
					}
					model3.path.closePath();
			}

			// Old circles for this station, with its id in either slot and the other slot empty,
			// are removed; other curves off the selected site are reset to their default colour by
			// kind.
			List<PolyModel> erasable = new ArrayList<>();
			for(PolyModel modelOther: ((PolyModelHolder)view.hypoLayer.model).polyModels) {
				if((modelOther.firstSite.equals(name) && modelOther.secondSite.equals(""))|| (modelOther.firstSite.equals("") && modelOther.secondSite.equals(name)) ) erasable.add(modelOther);
				if(this.selectedSite != null && !(modelOther.firstSite.equals(this.selectedSite.getId()) ||modelOther.secondSite.equals(this.selectedSite.getId())) ){
					switch(modelOther.type){
					case PP_HYPERBOLA:
						modelOther.color = ThemeManager.getInstance().palette.getHyperbolaColor();
						break;
					case SP_CIRCLE:
						modelOther.color = ThemeManager.getInstance().palette.getCircleColor();
						break;
					default:
						modelOther.color =  Color.PINK;
						break;
					}
				}

			}
			((PolyModelHolder)view.hypoLayer.model).polyModels.removeAll(erasable);

			// All three circles share one status, and all three are added every call, which the
			// count divided by three in updateStationCounts relies on.
			if(!error) {
				PolyModel.ValidStatus status;
				if(s0){
					if(s2) status = PolyModel.ValidStatus.Valid;
					else status = PolyModel.ValidStatus.Outside;
				}
				else status = PolyModel.ValidStatus.Invalid;
				model.status = status;
				model2.status = status;
				model3.status = status;
			}
			((PolyModelHolder)view.hypoLayer.model).polyModels.add(model);
			((PolyModelHolder)view.hypoLayer.model).polyModels.add(model2);
			((PolyModelHolder)view.hypoLayer.model).polyModels.add(model3);
	}

	/**
	 * A point is usable when either coordinate exceeds 1e-3 in magnitude.
	 */
	private static boolean isSignificant(double x, double y){
		if(Math.abs(x) > 1e-3 || Math.abs(y) > 1e-3) return true;
		else return false;

	}
	/**
	 * Maps km to the 0..1 frame: bounds x -12, width 24, x 0 gives 0.5.
	 */
	public static double toViewX(Rectangle2D.Double bounds, double x){
		return (x-bounds.x)/bounds.width;
	}
	/**
	 * Callers pass y already negated so it lines up with the flipped bounds.
	 */
	public static double toViewY(Rectangle2D.Double bounds, double y){
		return (y-bounds.y)/bounds.height;
	}
}
