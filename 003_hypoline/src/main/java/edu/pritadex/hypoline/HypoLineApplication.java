package edu.pritadex.hypoline;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.range.RangeDataEvent;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.FramePositionHelper;
import edu.pritadex.commons.ui.range.JTimeRangeInteractive;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.legacy.ArrayPositionWrapper;
import edu.pritadex.hypoline.ui.singlewindow.SingleWindowFrame;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * HypoLine application
 *
 */
@SuppressWarnings("unused")
public class HypoLineApplication {

    private SingleWindowFrame mainFrame;
    private EventWindowModel ewm;
    private BoundedLongRangeModel rangeModel;
    private JTimeRangeInteractive timeSelection;
    private HypoLineConfiguration config;
    private final CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
    private final StationsKnowledge sk = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();
    /**
     * 24 h in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. Half of it (43,200,000 ms, 12 h) is
     * the most the range may reach back before the start.
     */
    private final long maxTimeRange = 24L * 60L * 60L * 1000L;
    private boolean isRunning = true;

    public HypoLineApplication() {

        // initialize HypoLineManager
        new HypoLineManager();
        // The application registers itself with the manager before anything else, so the manager
        // can reach it during the rest of construction.
        HypoLineManager.INSTANCE.setHlApp(this);

        // load config
        config = new HypoLineConfiguration();
        // If the file is missing or cannot be read, the defaults stay in place.
        config.load();
        HypoLineManager.INSTANCE.setConfig(config);
        // get the global event window model
        ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();
        // check activeSNS
        if (config.getActiveSNS() >= sk.getAllActiveSNS().length) {
            config.setActiveSNS(-1);
        }
        // get all sites
        double maxZ = -Double.MAX_VALUE;
        for (SNS sns : sk.getAllActiveSNS()) {
            for (Site site : sns.getAllSites()) {
                // Every site of every active SNS gets a model, and each starts with the flag true.
                HypoLineManager.INSTANCE.getSites().add(new SiteModel(site, true, sns));
                if (site.getZOffsetKm() > maxZ) {
                    maxZ = site.getZOffsetKm();
                }
            } // for
        } // for
        // set maxZ
        HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().setMaxZ(maxZ);
        // get layer model
        HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(config.getLayerModelName());
        // register configuration changes
        config.addPropertyChangeListener(configChange);

        // get the start of the view range
        long start = ewm.getStartEpochTimeMs();
        // check range
        if (start < ck.getCampaignEpochStart() || start > ck.getCampaignEpochEnd()) {
            start = ck.getCampaignEpochStart();
        }
        // The range reaches back at most 12 h, but never before the campaign start. With start =
        // campaign start + 2 h this is 2 h, and the minimum becomes the campaign start. With start
        // = campaign start + 20 h it is 12 h, so the range is centred on start.
        long rangeExtent = 0L;
        if (start - ck.getCampaignEpochStart() > (maxTimeRange / 2)) {
            rangeExtent = (maxTimeRange / 2);
        } else {
            rangeExtent = start - ck.getCampaignEpochStart();
        }
        // The range spans 24 h in total, clipped at the campaign end. In the 2 h example, end =
        // start + 22 h = campaign start + 24 h.
        long end = start + maxTimeRange - rangeExtent;
        if (end > ck.getCampaignEpochEnd()) {
            end = ck.getCampaignEpochEnd();
        }
        // register range model
        rangeModel = new DefaultBoundedLongRangeModel(start, // start
                ewm.getLength(), // duration
                start - rangeExtent, // minimum
                end, // end
                1L); // increment
        // Registered before the frame exists, so the frame must be created before the model is
        // changed.
        rangeModel.addChangeListener(rangeModelChange);
        // register for ewm changes
        ewm.addPropertyChangeListener(ewmChange);

        // create the main frame
        mainFrame = new SingleWindowFrame("HypoLine");
        // set close operation handling
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.setSize(config.getHypoLineFrameSize());
        mainFrame.setLocation(config.getHypoLineFramePosition());
        // Runs after the saved position is applied, so a position stored for another screen layout
        // is pulled back onto the screen.
        FramePositionHelper.ensureFrameOnScreen(mainFrame);
        // add close listener that handles cleanup
        mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // set up change support (MODEL) for main frame
        timeSelection = mainFrame.getTimeSelection();
        timeSelection.setModel(rangeModel);
        // show main frame
        mainFrame.setVisible(true);
        // set marker offset
        mainFrame.getStationView().getMarkerModel().setMarker("1a", 0.3, null);
        // update the filter view
        mainFrame.getFilterView().update();
        // update the magnitude panel
        HypoLineManager.INSTANCE.getMagnitudePanel().update();
        // calc all aperture distances
        HypoLineManager.INSTANCE.getEpiMapDb().initApertureDistances();
        // paint all stations
        HypoLineManager.INSTANCE.getEpiMapDb().paintAllStations();
        HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().repaintArea();
        // initially update all role views
        mainFrame.getStationView().setStart(ewm.getStartEpochTimeMs() / 1000.0);
        mainFrame.getStationView().setLength(ewm.getLength() / 1000.0);
        mainFrame.getStationView().updateModel(true);
        mainFrame.getStationZoomView().updateModel(new RangeDataEvent(this, "ALL_CHANGED", null));
        // load prot file
        HypoLineManager.INSTANCE.getProtFileManager().load();

        // adjust time range if necessary
        if (ewm.getStartEpochTimeMs() < ck.getCampaignEpochStart()
                || ewm.getStartEpochTimeMs() + ewm.getLength() > ck.getCampaignEpochEnd()) {
            // A window starting before the campaign, or ending after it, is moved to begin at the
            // campaign start. Its length is kept.
            ewm.setStartEpochTimeMs(ck.getCampaignEpochStart());
        }
        // update sonogram window
        updateSonogramWindow();

        // initial mode setting
        config.firePropertyChange("hypoLineMode", HypoLineConfiguration.HypoLineMode.NETWORK, config.getHypoLineMode());

    }

    /**
     * Determine how many SNS are not null
     *
     * @return number of SNS which are not null
     */
    private int checkSNSNotNullNo() {
        // Counts the non-null entries among the six role positions, so the result is between 0 and
        // 6.
        int cnt = 0;
        ArrayPositionWrapper apWrapper = HypoLineManager.INSTANCE.getArrayPositionWrapper();
        SNS[] snss = new SNS[6];
        // assign an SNS[] with all six roles
        snss[0] = apWrapper.getNorthWestArray();
        snss[1] = apWrapper.getNorthEastArray();
        snss[2] = apWrapper.getCenterArray();
        snss[3] = apWrapper.getSouthWestArray();
        snss[4] = apWrapper.getSouthArray();
        snss[5] = apWrapper.getSouthEastArray();
        // walk through all
        for (SNS sns : snss) {
            if (sns != null) {
                cnt++;
            }
        }
        return cnt;
    }

    private void updateSonogramWindow() {
        // One window length before the current start and three lengths in total. For example,
        // start 10,000 ms and length 2,000 ms give 8,000 ms and 6,000 ms.
        long start = ewm.getStartEpochTimeMs() - ewm.getLength();
        long length = ewm.getLength() * 3L;
        ArrayPositionWrapper apwrapper = HypoLineManager.INSTANCE.getArrayPositionWrapper();
    }

    public void exit() {
        // The order matters: the flag and the manager instance are cleared first, and after this
        // line code that reads HypoLineManager.INSTANCE gets null. The frame geometry is read
        // before dispose().
        isRunning = false;
        HypoLineManager.INSTANCE = null;
        // deregister from changes
        rangeModel.removeChangeListener(rangeModelChange);
        ewm.removePropertyChangeListener(ewmChange);
        // store config
        config.setHypoLineFramePosition(mainFrame.getLocation());
        config.setHypoLineFrameSize(mainFrame.getSize());
        config.store();
        // deregister from changes
        config.removePropertyChangeListener(configChange);
        // close main frame
        mainFrame.setVisible(false);
        mainFrame.dispose();
    }


    /**
     * Called when the EventWindowModel has changed.
     */
    private PropertyChangeListener ewmChange = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // update range model only if automaticSync is true
            if (config.isAutomaticSync()) {
                long start = ewm.getStartEpochTimeMs();
                // check range
                if (start < ck.getCampaignEpochStart() || start > ck.getCampaignEpochEnd()) {
                    start = ck.getCampaignEpochStart();
                }
                long rangeExtent = 0L;
                // Same 12 h / 24 h rule as in the constructor, applied again on every event window
                // change.
                if (start - ck.getCampaignEpochStart() > (maxTimeRange / 2)) {
                    rangeExtent = (maxTimeRange / 2);
                } else {
                    rangeExtent = start - ck.getCampaignEpochStart();
                }
                long end = start + maxTimeRange - rangeExtent;
                if (end > ck.getCampaignEpochEnd()) {
                    end = ck.getCampaignEpochEnd();
                }
                // set new properties for rangeModel
                rangeModel.setRangeProperties(start, // startepoch
                        ewm.getLength(), // duration
                        start - rangeExtent, // eptime min
                        end, // eptime max
                        rangeModel.getIncrement(), // increment
                        true);
                // now update array position selection view
                mainFrame.getArraySelectionView().updateView();
            }
        }
    };

    /**
     * ChangeListener for rangeModel
     */
    private ChangeListener rangeModelChange = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            // only write back if automaticSync is true
            if (config.isAutomaticSync()) {
                // write back changes to EventWindowModel if automaticSync is true
                if (Math.abs(rangeModel.getValue() - ewm.getStartEpochTimeMs()) > 1) {
                    ewm.setStartEpochTimeMs(rangeModel.getValue());
                }
                ewm.setLength(rangeModel.getExtent());
            }

            // update SonogramWindow
            updateSonogramWindow();
            // set start and length
            mainFrame.getStationView().setStart(rangeModel.getValue() / 1000.0);
            // Milliseconds from the range model are converted to seconds for the station view.
            mainFrame.getStationView().setLength(rangeModel.getExtent() / 1000.0);
            // update station view
            mainFrame.getStationView().updateModel(true);
            // update station zoom view
            mainFrame.getStationZoomView().updateModel(new RangeDataEvent(this, "ALL_CHANGED", null));
        }
    };

    /**
     * Listen to configuration changes
     */
    private PropertyChangeListener configChange = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // update main frame on mode change
            if (evt.getPropertyName().equals("hypoLineMode")) {
                LogUtil.debug(getClass(), "hypoLineMode");
                mainFrame.update();
            }
        }
    };

    public SingleWindowFrame getMainFrame() {
        return mainFrame;
    }

    public void setMainFrame(SingleWindowFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public boolean isRunning() {
        return isRunning;
    }

}
