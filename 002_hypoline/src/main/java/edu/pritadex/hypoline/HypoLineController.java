package edu.pritadex.hypoline;

import edu.pritadex.commons.maptiles.MapTileConfiguration;
import edu.pritadex.commons.maptiles.MapTileSource;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.ObservableBean;
import edu.pritadex.commons.ui.OverlayPanel;
import edu.pritadex.commons.ui.ViewSettings;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.epimap.EpiMapController;
import edu.pritadex.hypoline.epimap.PolyModelHolder;
import edu.pritadex.hypoline.b.SnsLayoutOptimizer;
import edu.pritadex.hypoline.travel.LocationEngine;
import edu.pritadex.hypoline.masterevent.MasterEvent;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.sites.SiteIndex;
import edu.pritadex.hypoline.ui.layermodel.LayerModel;
import edu.pritadex.hypoline.ui.layermodel.LayerModelFrame;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressWarnings("serial")
public final class HypoLineController extends ObservableBean {
	
	/** The <code>Controller</code> singleton instance */
	static HypoLineController instance = null;

	/**
	 * SNS sorting modes.
	 */
	public enum SnsSortingMode {
		DEFAULT, NS, WE, EPI, ID
	}
	
	public HypoLineConfiguration configuration;
	private int gridSize = 4;
	public HypoLineApplication app;
	public MasterEvent state = new MasterEvent();
	public List<SiteModel> sites = new ArrayList<SiteModel>();
	public List<SiteModel> pendingSites = new ArrayList<SiteModel>();
	public List<SiteModel> updatableSites = new ArrayList<SiteModel>();
	public ProtFileManager protFileManager = new ProtFileManager();
	public boolean modified = false;
	public SnsLayoutOptimizer beamStore = new SnsLayoutOptimizer();
	private LocationEngine locationEngine;

	private SiteIndex modelParameters = null;
	/** The currently active layer model */
	public LayerModel layerModel = new LayerModel();
	
	public MapTileConfiguration mapTileConfig = null;
	
	private List<SNS> snsList = null;
	private SnsSortingMode sortingMode = SnsSortingMode.DEFAULT;
	private TreeMap<String, SNS> snsById = null;

	public ViewSettings viewSettings = new ViewSettings();
	
	public DisplayManager mainWindow=null;
	
	/**
	 * Returns the controller instance, creating it when necessary.
	 */
	public static HypoLineController getInstance() {
		
		// Created on the first call; later calls return the same instance.
		if(instance == null) {
			instance = new HypoLineController();
		}
		return instance;
	}

	private HypoLineController() {
	}

	/**
	 * Requires mainWindow and app to be set, because both are dereferenced without checks.
	 */
	public final void refreshSites() {

		for(SiteModel th : this.sites) {
			// Each site is reset together with its child.
			th.reset();
			th.getChild().reset();
		}
		for(SiteModel th : this.updatableSites) {
			// Updatable sites are reset first so that update starts from a clean state.
			th.reset();
			th.update();
		}
		// clear the poly models of both map views
		((PolyModelHolder) ((OverlayPanel) mainWindow.epiMapData.patchView.canvas).overlay).polyModels.removeAll(((PolyModelHolder) ((OverlayPanel) mainWindow.epiMapData.patchView.canvas).overlay).polyModels);
		((PolyModelHolder) ((OverlayPanel) mainWindow.epiMapData.residualView.canvas).overlay).polyModels.removeAll(((PolyModelHolder) ((OverlayPanel) mainWindow.epiMapData.residualView.canvas).overlay).polyModels);
		mainWindow.epiMapData.resetGrid();
		mainWindow.epiMapData.residualGrid.clear();
		mainWindow.epiMapData.updateStationCounts();
		mainWindow.epiMapData.updateCounts();
		mainWindow.siteSelection.refresh();
		app.frame.settings.refresh();
	}

	public final void repaintMap() {
		app.frame.panel.repaint();
	}

	
	/**
	 * Returns the only instance of the location engine
	 * @return the instance
	 */
	public final LocationEngine getLocationEngine() {
		// Built on first use from the current layer model and site index.
		if(locationEngine == null)
			rebuildLocationEngine();
		return locationEngine;
	}
	

	/**
	 * Recreates the location engine's instance and refreshes the
	 * layer model and map views.
	 */
	public final void updateViews() {
		System.out.println("Active Layer Model: " + layerModel.name);
		// Rebuilt before the window check, so the engine matches the current layer model even
		// before any window exists.
		rebuildLocationEngine();
		if(mainWindow == null) return;
		EpiMapController epim = mainWindow.epiMapData;
		// update layer model window
		final LayerModelFrame lmf = mainWindow.getToolPanel();
		if(lmf != null){
			lmf.graphPanel.repaint();
			lmf.stationPanel.refresh();
			lmf.editorPanel.refresh();
		}
		// update map view
		if(epim != null){
			epim.siteOverlay.update();
			epim.redrawGrid();
		}
	}
	
	private void rebuildLocationEngine() {
		SiteIndex param = getModelParameters();

		LayerModel source = this.layerModel;
		// Captures the active layer model and the shared site arrays at this moment. A later layer
		// model change takes effect only after updateViews.
		this.locationEngine = new LocationEngine(source.name, source.getDepths(), source.getVelocities(),
			param.siteIds, param.latitudes, param.longitudes, param.elevations);
	}

	/**
	 * Returns the current model parameters.
	 * @return the lazily created SiteIndex instance
	 */
	public final SiteIndex getModelParameters() {
		if(this.modelParameters == null) {
			this.modelParameters = new SiteIndex();
		}
		return this.modelParameters;
	}

	public final void setMapTileConfig(MapTileConfiguration mapTileConfig) {
		this.mapTileConfig = mapTileConfig;
		// The given configuration is kept when it is unreachable, unless a default exists and is
		// reachable.
		if(!isUrlReachable(mapTileConfig)) {
			Log.warn(getClass(), "Map Tile URL not reachable.");
			MapTileConfiguration defaultMapTileConfig = getDefaultMapTileConfig();
			if(defaultMapTileConfig != null && isUrlReachable(defaultMapTileConfig)) {
				this.mapTileConfig = defaultMapTileConfig;
			}
		}
	}

	/**
	 * Returns the default map tile configuration with the header
	 * directory placeholder resolved to a file URL.
	 */
	private MapTileConfiguration getDefaultMapTileConfig() {
		// The returned object is changed in place by setUrlTemplate below.
		MapTileConfiguration m = SuiteManager.INSTANCE.getKnowledgebase().mapTileManager.getDefaultMapTileConfig();
		if(m == null)
			return null;
		final String toReplace = "#headerdirectory#";
		String tileurl = m.getUrlTemplate();

		File dir = SuiteManager.INSTANCE.getProjectDirectories().headerDirectory;
		String template = dir.getAbsolutePath();
		try {
			template = new File(template).toURI().toURL().toString();
			// the resolved directory already is a file URL
			if(tileurl.startsWith("file://" + toReplace)) {
				tileurl = tileurl.replace("file://" + toReplace, toReplace);
			}
			m.setUrlTemplate(tileurl.replace(toReplace, template));
		} catch (MalformedURLException ex) {
			Log.warn(getClass(), "Could not determine map tile URL", true);
		}
		return m;
	}

	/**
	 * Verifies that the map tile url is set and reachable.
	 *
	 * @returns true if the url is reachable and false if it is blank or unreachable
	 */
	private static boolean isUrlReachable(MapTileConfiguration m) {
		String urlStr = m.getUrlTemplate();
		// A blank template counts as unreachable, and no probe is made.
		if (urlStr.isBlank()) {
			return false;
		} else {
			return (new MapTileSource(null,m)).isReachable();
		}
	}

	/**
	 * Returns the active sensor with given id, or null if there is none.
	 * @param snsId the SNS ID
	 */
	private SNS findSns(String snsId) {
		// The map is built once from the active SNS list and reused, so SNS activated or removed
		// later are not seen. With duplicate IDs, the last one wins.
		if(snsById == null) {
			snsById = new TreeMap<>();
			for(SNS s: SuiteManager.INSTANCE.getKnowledgebase().snsManager.getAllActiveSNS()) {
				snsById.put(s.getID(), s);
			}
		}
		return snsById.getOrDefault(snsId, null);
	}
	/**
	 * Returns the selected array.
	 * @return the active SNS
	 */
	public final SNS getActiveSns()
	{
		String id = configuration.getActiveSnsId();
		SNS network = findSns(id);
		return network;
	}

	public final void setHypoLineMode(HypoLineMode value) {
		configuration.setHypoLineMode(value);
	}
	/**
	 * Sets the selected array and set the corresponding hypoLineMode.
	 * @param id the SNS ID; an unknown ID selects the network mode
	 */
	public final void setActiveSnsId(String id)	{
		// id must not be null. An unchanged ID leaves both mode and ID untouched and fires
		// nothing.
		if(id.equals(configuration.getActiveSnsId()))
			return;
		HypoLineMode hm = configuration.getHypoLineMode();
		boolean wasNetwork = (getActiveSns() == null);
		SNS nw = findSns(id);
		boolean isNetwork = (nw == null);
		boolean isHaveSats = (nw != null) && (nw.getAllSatellites().size() > 0);

		// An unknown ID gives NETWORK. An SNS with satellites turns NETWORK into ARRAY only when
		// no SNS was active before. An SNS without satellites drops ARRAY back to NETWORK. In
		// every other case, such as MAGNITUDE, the mode is kept.
		HypoLineMode newMode = null;
		if(isNetwork)
			newMode = HypoLineMode.NETWORK;
		else if(isHaveSats) {
			if((hm == HypoLineMode.NETWORK) && wasNetwork)
				newMode = HypoLineMode.ARRAY;
		} else {
			if(hm == HypoLineMode.ARRAY)
				newMode = HypoLineMode.NETWORK;
		}
		// The mode is set before the ID, so hypoLineMode listeners still see the old active SNS
		// ID.
		if(newMode != null)
			configuration.setHypoLineMode(newMode);
		// An unknown ID is stored as the empty string.
		configuration.setActiveSnsId(isNetwork? "" : nw.getID());
	}

	
	
	public static boolean isInstantiated() {
		if(instance != null)
			return true;
		else 
			return false;
	}
}
