/*
 * Holds the HypoLine GUI's shared state in one object. Its constructor publishes it through a
 * static field, so other code reaches the same sites, views, event manager and layer model through
 * it. The site lists, beam views, epicentre map database and magnitude panel are created with the
 * manager and can be swapped by setters. The raytracer, site collection model and layer model
 * editor frame are built lazily on first request. resetAll clears results across sites, beam
 * views, magnitude and map, while onUpdateLayerModel rebuilds the raytracer before refreshing
 * depth displays.
 */
package edu.pritadex.hypoline;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.hypoline.ccode.CHypoLineRoutines56;
import edu.pritadex.hypoline.epimap.EpiMapDatabase;
import edu.pritadex.hypoline.legacy.ArrayPositionWrapper;
import edu.pritadex.hypoline.me.MasterEventManager;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;
import edu.pritadex.hypoline.ui.StatusPanel;
import edu.pritadex.hypoline.ui.arraybeamprocessing.BeamView;
import edu.pritadex.hypoline.ui.magnitude.MagnitudePanel;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.vertical.LayerModelController;
import edu.pritadex.hypoline.ui.vertical.LayerModelEditorFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main application state manager that coordinates access to
 * global state of the HypoLineGUI.
 */
public class HypoLineManager
{
    /**
     * Each constructor call overwrites this, so static lookups always see the most recently built
     * manager.
     */
    public static HypoLineManager INSTANCE;

    private HypoLineConfiguration config;

    /**
     * Starts at 4, and within this class only setNumberOfTraces changes it.
     */
    private int numberOfTraces = 4;

    /**
     * The reference to the HypoLineApplication instance
     */
    private HypoLineApplication hlApp;

    private MasterEventManager masterEventManager = new MasterEventManager();

    /**
     * All SiteModels
     */
    private List<SiteModel> sites = new ArrayList<SiteModel>();

    /**
     * The currently active sites in the overview
     */
    private List<SiteModel> currentSitesOverview = new ArrayList<SiteModel>();

    /**
     * The currently active sites in the detail view
     */
    private List<SiteModel> currentSitesDetail = new ArrayList<SiteModel>();

    private ProtFileManager protFileManager = new ProtFileManager();

    /**
     * pBeamView is built with true and sBeamView with false, and resetAll resets both together.
     */
    private BeamView pBeamView = new BeamView(true);

    private BeamView sBeamView = new BeamView(false);

    private EpiMapDatabase epiMapDb = new EpiMapDatabase();

    private MagnitudePanel magnitudePanel = new MagnitudePanel();

    /**
     * Final with no setter, so callers always get the same panel for the manager's lifetime.
     */
    private final StatusPanel statusPanel = new StatusPanel();

    /**
     * Stays null until getLayerModelEditorFrame first builds it, and onUpdateLayerModel skips the
     * frame while it is null, so an update never creates a frame.
     */
    private LayerModelEditorFrame layerModelEditorFrame = null;

    /**
     * Only stored and read here; nothing in this class acts on it.
     */
    private boolean forensicGridRunning = false;

    //holds reference to all neighbour stations
    private List<SNS> allNeighbourSNS = new ArrayList<SNS>();

    //store of array position assignments
    private ArrayPositionWrapper arrayPositionWrapper = new ArrayPositionWrapper();

    ///////////////// MODEL /////////////////

    private CHypoLineRoutines56 raytracer;
    /**
     * Read through getSiteCollectionModel, which creates it on first use; initRaytracer also goes
     * through that getter, so it never sees null.
     */
    private SiteCollectionModel siteCollectionModel = null;
    private LayerModelController layerModelController = new LayerModelController();

    ///////////////// /MODEL ////////////////

    public HypoLineManager()
    {
        INSTANCE = this;
    }

    public boolean isForensicGridRunning()
    {
        return forensicGridRunning;
    }

    public void setForensicGridRunning( boolean forensicGridRunning )
    {
        this.forensicGridRunning = forensicGridRunning;
    }

    public HypoLineConfiguration getConfig()
    {
        return config;
    }

    public void setConfig( HypoLineConfiguration config )
    {
        this.config = config;
    }

    public int getNumberOfTraces()
    {
        return numberOfTraces;
    }

    public void setNumberOfTraces( int numberOfTraces )
    {
        this.numberOfTraces = numberOfTraces;
    }

    public HypoLineApplication getHlApp()
    {
        return hlApp;
    }

    public void setHlApp( HypoLineApplication hlApp )
    {
        this.hlApp = hlApp;
    }

    /**
     * Returns the list itself; there is no setter, so callers change the site set by editing this
     * list in place.
     */
    public List<SiteModel> getSites()
    {
        return sites;
    }

    public ProtFileManager getProtFileManager()
    {
        return protFileManager;
    }

    public void setProtFileManager( ProtFileManager protFileManager )
    {
        this.protFileManager = protFileManager;
    }

    public List<SiteModel> getCurrentSitesOverview()
    {
        return currentSitesOverview;
    }

    /**
     * Replaces the list reference, so later resetAll calls iterate the list set here.
     */
    public void setCurrentSitesOverview( List<SiteModel> currentSitesOverview )
    {
        this.currentSitesOverview = currentSitesOverview;
    }

    public List<SiteModel> getCurrentSitesDetail()
    {
        return currentSitesDetail;
    }

    public void setCurrentSitesDetail( List<SiteModel> currentSitesDetail )
    {
        this.currentSitesDetail = currentSitesDetail;
    }

    public BeamView getpBeamView()
    {
        return pBeamView;
    }

    public void setpBeamView( BeamView pBeamView )
    {
        this.pBeamView = pBeamView;
    }

    public BeamView getsBeamView()
    {
        return sBeamView;
    }

    public void setsBeamView( BeamView sBeamView )
    {
        this.sBeamView = sBeamView;
    }

    public EpiMapDatabase getEpiMapDb()
    {
        return epiMapDb;
    }

    public void setEpiMapDb( EpiMapDatabase epiMapDb )
    {
        this.epiMapDb = epiMapDb;
    }

    public MagnitudePanel getMagnitudePanel()
    {
        return magnitudePanel;
    }

    public void setMagnitudePanel( MagnitudePanel magnitudePanel )
    {
        this.magnitudePanel = magnitudePanel;
    }

    /**
     * Needs hlApp to be set, because it ends by asking the application's main frame for its filter
     * view.
     */
    public void resetAll()
    {
        // the child models of the sites are reset as well
        for( SiteModel model : sites )
        {
            model.reset();
            // Each site's child model is reset as well as the site.
            model.getChild().reset();
        }

        for( SiteModel model : currentSitesDetail )
        {
            // Sites in the detail view are reset again and also get update, which the loop over
            // all sites does not call.
            model.reset();
            model.update();
        }
        
        pBeamView.reset();
        sBeamView.reset();
        // the local magnitude is a result too; without this the status panel and the next save
        // keep the old one
        magnitudePanel.deleteMl();
        magnitudePanel.update();
        epiMapDb.reset();
        epiMapDb.paintAllStations();
        // The map's depth is set back to 0.0 after the stations are repainted.
        epiMapDb.updateDepth( 0.0F );
        
        // Refreshes the filter view last, after all models it may display have been reset.
        hlApp.getMainFrame().getFilterView().update();
    }

    public MasterEventManager getMasterEventManager()
    {
        return masterEventManager;
    }

    public void setMasterEventManager( MasterEventManager masterEventManager )
    {
        this.masterEventManager = masterEventManager;
    }

    public List<SNS> getAllNeighbourSNS()
    {
        return allNeighbourSNS;
    }

    public void setAllNeighbourSNS( List<SNS> allNeighbourSNS )
    {
        this.allNeighbourSNS = allNeighbourSNS;
    }

    public ArrayPositionWrapper getArrayPositionWrapper()
    {
        return arrayPositionWrapper;
    }

    public StatusPanel getStatusPanel()
    {
        return statusPanel;
    }

    public void updateSelectedStationDisplay()
    {
        // Depends on hlApp being set, like resetAll.
        getHlApp().getMainFrame().getArraySelectionView().repaint();
    }

    public CHypoLineRoutines56 getRaytracer()
    {
        // The first call builds the raytracer from the current layer model and sites, and later
        // calls return that same instance until initRaytracer runs again.
        if( raytracer == null )
        {
            initRaytracer();
        }
        return raytracer;
    }

    public LayerModelController getLayerModelController()
    {
        return layerModelController;
    }

    /**
     * Called when data in the layer model is changed.
     * Reinitializes the raytracer, refreshes depth data and sends 
     * updates to other views as needed.
     */
    public void onUpdateLayerModel()
    {
        // These three steps go through INSTANCE, the most recently built manager, while the later
        // steps use this object's fields.
        System.out.println( "Active Layer Model: " + INSTANCE.getLayerModelController().getCurrentLayerModel() );
        // The raytracer is rebuilt first, before the editor frame and the depth display are
        // refreshed.
        INSTANCE.initRaytracer();
        INSTANCE.getEpiMapDb().getEpiDepth().repaintArea();

        if( layerModelEditorFrame != null )
        {
            layerModelEditorFrame.updateLayerModel();
        }
        epiMapDb.updateDepth();
    }

    public LayerModelEditorFrame getLayerModelEditorFrame()
    {
        if( layerModelEditorFrame == null )
        {
            // Created on first request and then reused, so every caller gets the same editor
            // frame.
            layerModelEditorFrame = new LayerModelEditorFrame();
        }
        return layerModelEditorFrame;
    }

    /**
     * Initializes the raytracer with the currently active layermodel and site definition.
     */
    public void initRaytracer()
    {
        // These locals shadow the fields: sites here is the site collection model, not the list of
        // SiteModel.
        SiteCollectionModel sites = getSiteCollectionModel();
        LayerModelController layerModelController = getLayerModelController();

        // Takes a snapshot of the current layer model, its corrected zero elevation and first
        // layer thickness, and the site coordinates and z classes.
        raytracer = new CHypoLineRoutines56(
            layerModelController.getCurrentLayerModel(),
            layerModelController.getCorrectedZeroElevation(),
            layerModelController.getCorrectedFirstLayerThickness(),
            sites.getSiteEastingsKm(),
            sites.getSiteNorthingsKm(),
            sites.getSiteZClassByIndex(),
            sites.getZClasses()
        );
    }

    public SiteCollectionModel getSiteCollectionModel()
    {
        if( siteCollectionModel == null )
        {
            // Built on first request, so the raytracer and other callers share one site
            // collection.
            siteCollectionModel = new SiteCollectionModel();
        }
        return siteCollectionModel;
    }
}
