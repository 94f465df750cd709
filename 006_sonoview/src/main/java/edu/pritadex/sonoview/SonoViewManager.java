package edu.pritadex.sonoview;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.FramePositionHelper;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.sonoview.swing.EventList;
import edu.pritadex.sonoview.swing.JPreferencesPanel;
import edu.pritadex.sonoview.swing.JSonoViewMainFrame;
import edu.pritadex.sonoview.swing.SonoViewHelp;
import edu.pritadex.sonoview.swing.SonoViewHotkeyFactory;
import edu.pritadex.sonoview.swing.largesonogram.DefaultLargeSonogramModel;
import edu.pritadex.sonoview.traceview.TraceView;
import edu.pritadex.sonoview.traceview.swing.TraceViewFrame;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Links the main sonogram frame, the trace view, the event list and the help frame to the suite's
 * shared models, and saves and restores their layout through the user configuration.
 */
public final class SonoViewManager {

    private final JSonoViewMainFrame mainFrame; // MainFrame
    private final TraceView traceView; //Trace Frame handling
    private final SonoViewHelp helpFrame;
    private final EventList eventList;
    private static SonoViewManager instance;
    private boolean running = true;
    private AbstractDetection currentPattern = null;

    public SonoViewManager() {
        // It is assigned first, so getInstance returns this object while the frames below are
        // built. Each new manager replaces the previous one.
        instance = this;
        mainFrame = new JSonoViewMainFrame();
        traceView = new TraceView();
        helpFrame = new SonoViewHelp();
        eventList = new EventList();

        final SonoViewHotkeyFactory hotkeyFactory = new SonoViewHotkeyFactory(mainFrame, traceView, eventList);
        hotkeyFactory.register(mainFrame);
        hotkeyFactory.register(traceView.getFrame());
        hotkeyFactory.register(eventList);

    }

    /**
     * Returns null until a manager has been constructed, and the last one built after that.
     */
    public static final SonoViewManager getInstance() {
        return instance;
    }

    public final SettingsManager getSettingsManager() {
        return SettingsManager.getInstance();
    }

    public final DataManager getDataManager() {
        return DataManager.getInstance();
    }

    final void startup() {
        // some preparation
        final SonoViewConfiguration cfg = getSettingsManager().getUserConfiguration();
        cfg.updateKnowbaseFolder();
        cfg.load();
        // Called after load, so the saved selection start is the one restored.
        this.updateLargeSonogram( true );
        // put the main frame to configured position and size
        mainFrame.setPreferredSize(cfg.getMainFrameSize());
        mainFrame.setSize(cfg.getMainFrameSize());
        mainFrame.setLocation(cfg.getMainFramePosition());
        FramePositionHelper.ensureFrameOnScreen(mainFrame);

        // Put the trace view frame also in last position
        traceView.getFrame().setPreferredSize(cfg.getTraceFrameSize());
        traceView.getFrame().setSize(cfg.getTraceFrameSize());
        traceView.getFrame().setLocation(cfg.getTraceFramePosition());
        FramePositionHelper.ensureFrameOnScreen(traceView.getFrame());

        // Put the event frame also in last position
        eventList.setPreferredSize(cfg.getListFrameSize());
        eventList.setSize(cfg.getListFrameSize());
        eventList.setLocation(cfg.getListFramePosition());
        FramePositionHelper.ensureFrameOnScreen(eventList);

        mainFrame.setVisible(true);
        mainFrame.updateModeButtons();

        eventList.setVisible(cfg.isEventListOpen());
        if (cfg.isTraceViewOpen())
            forceOpenTraceView();

        // Listener to update the model, after new data has been loaded, e.g., on
        // data correction
        SuiteManager.INSTANCE.addDataChangeListener(suiteDataChangeListener);
        SuiteManager.INSTANCE.getGlobalEventWindowModel().addPropertyChangeListener(eventWindowIntercomListener);
    }

    private final void shutdown() {
        // A hidden main frame marks shutdown as done or startup as not yet done. Later calls
        // return here, because the main frame is hidden last.
        if (!mainFrame.isVisible()) {
            return;
        }
        running = false;

        SuiteManager.INSTANCE.removeDataChangeListener(suiteDataChangeListener);
        SuiteManager.INSTANCE.getGlobalEventWindowModel().removePropertyChangeListener(eventWindowIntercomListener);

        final SonoViewConfiguration cfg = getSettingsManager().getUserConfiguration();
        cfg.setMainFrameSize(mainFrame.getSize());
        cfg.setMainFramePosition(mainFrame.getLocation());

        final TraceViewFrame tvFrame = getTraceView().getFrame();
        cfg.setTraceFrameSize(tvFrame.getSize());
        cfg.setTraceFramePosition(tvFrame.getLocation());
        cfg.setTraceViewOpen(tvFrame.isVisible());

        cfg.setListFramePosition(eventList.getLocation());
        cfg.setListFrameSize(eventList.getSize());
        cfg.setEventListOpen(eventList.isVisible());

        final BoundedLongRangeModel selectionModel = mainFrame.getSelectionModel();
        cfg.setSelectionStart(selectionModel.getValue());
        cfg.setSelectionLength(selectionModel.getExtent());
        // A pick can be saved only when the selection model carries one.
        if (selectionModel instanceof PickedLongRangeModel) {
            cfg.setSelectionPick(((PickedLongRangeModel) selectionModel).getPick());
        }

        // close the traceViewFrames
        tvFrame.setVisible(false);
        tvFrame.dispose();

        eventList.setVisible(false);
        eventList.dispose();
        helpFrame.dispose();

        // save ConfigFiles
        getSettingsManager().setUserConfiguration(cfg, false);
        getSettingsManager().getUserConfiguration().store();

        mainFrame.setVisible(false);
        mainFrame.dispose();
    }

    public final void onShutdownRequest() {
        shutdown();
    }

    /*
     * Update the model and redraw, e.g., after data has been deleted
     */
    public final void onDataChanged() {
        updateLargeSonogram( false );
        mainFrame.updateModeButtons();
    }

    public final void onWindowSizeChanged() {
        updateLargeSonogram( false );
    }

    public final void pullSelectionBeginFromSuite() {
        mainFrame.getSelectionModel().setValue(SuiteManager.INSTANCE.getGlobalEventWindowModel().getStartEpochTimeMs());
        updateTraceView();
    }

    public final void pullSelectionLengthFromSuite() {
        mainFrame.getSelectionModel().setExtent(SuiteManager.INSTANCE.getGlobalEventWindowModel().getLength());
        updateTraceView();
    }

    public final void pushSelectionBeginToSuite() {
        SuiteManager.INSTANCE.getGlobalEventWindowModel().setStartEpochTimeMs(mainFrame.getSelectionModel().getValue());
    }

    public final void pushSelectionLengthToSuite() {
        SuiteManager.INSTANCE.getGlobalEventWindowModel().setLength(mainFrame.getSelectionModel().getExtent());
    }


    public final void onDisplayPreferences() {
        // The dialog edits a separate configuration that replaces the user one only on OK; a
        // cancel discards it.
        final SonoViewConfiguration temp = new SonoViewConfiguration(SettingsManager.getInstance().getUserConfiguration());
        final int status = JPreferencesPanel.showPreferencesDialog(mainFrame, temp);
        if (status == JOptionPane.OK_OPTION) {
            SettingsManager.getInstance().setUserConfiguration(temp);
            if (traceView.getDataStore() != null)
                for (TraceViewState.FilterType filter : TraceViewState.FilterType.values())
                    traceView.getDataStore().filterData(filter);
            updateTraceView();
        }
    }

    // Rebuilds the sonogram model and the selection model from the current configuration.
    private void updateLargeSonogram( boolean fromUserConfiguration )
    {
        final SonoViewConfiguration cfg     = getSettingsManager().getUserConfiguration();
        final CampaignKnowledge     cp      = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
        final StationsKnowledge     st      = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();

        // clear old model, if needed
        final DefaultLargeSonogramModel oldModel = mainFrame.getModel();
        // The old model's workers are stopped before any new model is built, including when no
        // model replaces it.
        if (oldModel != null) {
            oldModel.destroyWorkers();
        }

        // Safety: Check for the precondition: at least one station ...
        if (st.getAllActiveSNS().length <= 0) {
            LogUtil.debug(this.getClass(), "No SNS stations found. Either no or a corrupt config file was provided.");
            // clear the model
            mainFrame.setModel(null);
            return;
        }

        // Resampling mode of the campaign
        final ResamplingMode campaignMode = DefaultResamplingModes.getModeByIndex(SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getResamplingMode());

        // time (ms) per row in planned sonogram
        long msPerPx;
        long overlapMs;

        // Differentiate between dynamic and fixed sized sonograms
        if (cfg.getDynamicSize()) {
            // Dynamic size: Use the configured length and the desired overlap
            msPerPx = cfg.getMilliSecondsPerRowDynamic();
            overlapMs = cfg.getOverlapMilliSecondsDynamic();
        } else {
            // Find the resampling mode matching the configured sampling rate
            final ResamplingMode cfgMode = DefaultResamplingModes.getModeByFrequency(cfg.getMilliSecondsPerRowSamplingRate());
            // Retrieve the factor for cfgMode to campaignMode
            final double pxFactor = campaignMode.getSonoPxFactor(cfgMode);

            // recalculate from the configured values
            msPerPx = (long) (pxFactor * cfg.getMilliSecondsPerRow());
            overlapMs = (long) (pxFactor * cfg.getOverlapMilliSeconds());
        }

        // Create time scale: snap the campaign start to the row grid
        final long rangeMin = MathUtil.floor(cp.getCampaignEpochStart(), msPerPx);
        // The user config may provide a visible range larger than
        // the whole campaign, so check:
        final long dynAwareRangeLen = msPerPx * cfg.getDynAwareDisplayedRows();
        // This makes the range at least one full displayed window, even for a short campaign. With
        // rangeMin 0, 1000 ms per row and 600 rows, the window is 600000; a campaign ending at
        // 300000 still gets maxCpTime 600000.
        final long maxCpTime = Math.max(rangeMin + dynAwareRangeLen, cp.getCampaignEpochEnd());

        // default: start of the campaign...
        long value = rangeMin;

        // ... or the saved or global selection start, if it lies inside the range.
        long preloadStart;
        if (fromUserConfiguration) {
            preloadStart = getSettingsManager().getUserConfiguration().getSelectionStart();
        } else {
            preloadStart = SuiteManager.INSTANCE.getGlobalEventWindowModel().getStartEpochTimeMs();
        }
        // Both bounds are strict: a start equal to maxCpTime, or at or before rangeMin, falls back
        // to rangeMin.
        if (preloadStart > rangeMin && preloadStart < maxCpTime) {
            value = preloadStart;
        }

        // adjust value to conform to GRID
        final long gridValue = MathUtil.floor(value, msPerPx);

        // The extent is one displayed window, the range spans rangeMin to maxCpTime, and the step
        // is one row.
        DefaultBoundedLongRangeModel timeModel
                = new DefaultBoundedLongRangeModel(gridValue, dynAwareRangeLen, rangeMin, maxCpTime, msPerPx);

        // Create model and set to mainFrame
        final DefaultLargeSonogramModel sonogramModel
                = new DefaultLargeSonogramModel(st.getAllActiveSNS(),
                        timeModel, DataManager.createSonogramProvider(), cfg.getDynAwarePrefetchedRows(), overlapMs);
        // On a reload keep the previous time position.
        if (oldModel != null && !fromUserConfiguration) {
            sonogramModel.getTimeRangeModel().setValue(oldModel.getTimeRangeModel().getValue());
        }
        // Every change of the sonogram model hands its time model to the suite.
        sonogramModel.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                SuiteManager.INSTANCE.setSonoViewTimeModel(sonogramModel.getTimeRangeModel());
            }
        });
        mainFrame.setModel(sonogramModel); // Listener updates value in global model

        // Create selection model.
        final PickedLongRangeModel selectionModel
                = new PickedLongRangeModel(
                        value,
                        SuiteManager.INSTANCE.getGlobalEventWindowModel().getLength(),
                        0,
                        Long.MAX_VALUE,
                        1);
        // A reload keeps the current selection and pick rather than the ones saved at shutdown.
        final BoundedLongRangeModel current = mainFrame.getSelectionModel();
        if (!fromUserConfiguration && current instanceof PickedLongRangeModel) {
            cfg.setSelectionStart(current.getValue());
            cfg.setSelectionLength(current.getExtent());
            cfg.setSelectionPick(((PickedLongRangeModel) current).getPick());
        }
        // Previous selection and pick position as well.
        final long      savedSelectionStart   = cfg.getSelectionStart();
        final SonoViewPick savedSelectionPick = cfg.getSelectionPick();
        final long      savedSelectionLen     = cfg.getSelectionLength();
        final int       savedSelectionModeIdx = cfg.getSelectionLengthIndex();

        // Without a saved pick or length, restore the start directly: value holds the saved or
        // global start when it lies in the range, else the range start (never 1970 on a first start).
        if (savedSelectionPick == null || savedSelectionLen == 0) {
            selectionModel.setValue(value);
            selectionModel.setPick(savedSelectionPick);
            // The extent always comes from the mode's length for the saved index, never from the
            // saved length.
            selectionModel.setExtent(campaignMode.getSelectionLengthMs(savedSelectionModeIdx));
        } else {
            // In this case, however, we try to adjust the window as good as possible: keep the position
            // of the pick, and adjust the starting point, regarding the new selection length and mode.
            double lengthFrac = (double) (savedSelectionPick.getTimeMs() - savedSelectionStart) / (double) savedSelectionLen;
            long realSelectionLen = campaignMode.getSelectionLengthMs(savedSelectionModeIdx);
            selectionModel.setValue(savedSelectionPick.getTimeMs() - (long) (lengthFrac * realSelectionLen));
            selectionModel.setPick(savedSelectionPick);
            selectionModel.setExtent(campaignMode.getSelectionLengthMs(savedSelectionModeIdx));
        }

        mainFrame.setSelectionModel(selectionModel);
        // The listener is added after the restore above, so those setValue and setExtent calls
        // push nothing to the suite.
        selectionModel.addChangeListener(new javax.swing.event.ChangeListener() {
            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                pushSelectionBeginToSuite();
            }
        });
        // Listener updates value in global model.
        pushSelectionBeginToSuite(); // Fire one change here too

        // Set sonoImage and axis to current size
        mainFrame.getWindowSizeListener().componentResized(null); // trigger the listener manually
    }
    private final ChangeListener suiteDataChangeListener = new ChangeListener() {

        // The flag drops nested calls made while onDataChanged runs; they are not queued. It is a
        // plain field, so it guards only calls on the same thread.
        private boolean lock = false;

        @Override
        public void stateChanged(ChangeEvent e) {
            if (!lock) {
                lock = true;
                onDataChanged();
                lock = false;
            }
        }
    };
    private final PropertyChangeListener eventWindowIntercomListener = new PropertyChangeListener() {

        // Pulling the start sets the selection model, whose listener pushes the start back to the
        // global model, which fires this listener again; the flag ends that loop.
        private boolean lock = false;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (!lock) {
                lock = true;
                pullSelectionBeginFromSuite();
                lock = false;
            }
        }
    };

    public JSonoViewMainFrame getMainFrame() {
        return mainFrame;
    }

    public TraceView getTraceView() {
        return traceView;
    }

    public void updateTraceView() {
        BoundedLongRangeModel selectionModel = mainFrame.getSelectionModel();
        getTraceView().setSelection(selectionModel);
        getTraceView().update();
    }

    public boolean isUseTraceViewFrame() {
        return traceView.getFrame().isVisible();
    }

    public void setUseTraceViewFrame(boolean useTraceView) {
        traceView.getFrame().setVisible(useTraceView);
        getMainFrame().repaint();
    }

    public AbstractDetection getCurrentPattern() {
        return currentPattern;
    }

    public void setCurrentPattern(AbstractDetection pattern) {
        this.currentPattern = pattern;
    }

    public void addTraceViewStateToCurrentPattern() {
        // Null and other detection types are ignored, and no event file is written for them.
        if (currentPattern instanceof SonoViewDetection) {
            // attach the state of now
            ((SonoViewDetection) currentPattern).setTraceViewState(
                    traceView.getTraceViewModel().getState().clone());
            // save event file
            SuiteManager.INSTANCE.getEventFileManager().writeDetectionXml();
        }
    }

    public void forceOpenTraceView() {
        if (!isUseTraceViewFrame()) {
            setUseTraceViewFrame(true);
        }
        // Also when the selection did not change: a frame shown for the first time holds nothing yet.
        updateTraceView();
        // Deferred to the event queue so the frame comes to the front after its visibility change
        // has been handled.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // bring to front
                TraceViewFrame traceViewFrame = traceView.getFrame();
                if (traceViewFrame != null) {
                    traceViewFrame.toFront();
                    traceViewFrame.repaint();
                }
            }
        });
    }

    public void forceOpenEventList() {
        if (!eventList.isVisible()) {
            eventList.setVisible(true);
        }
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // bring to front
                EventList eL = eventList;
                if (eL != null) {
                    eL.toFront();
                    eL.repaint();
                }
            }
        });
    }
    
    public void forceOpenHelpFrame() {
        if (!helpFrame.isVisible()) {
            helpFrame.setVisible(true);
        } else {
            // An already open help frame is not shown again; it blinks instead.
            helpFrame.blink();
        }
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // bring to front
                if (helpFrame != null) {
                    helpFrame.toFront();
                    helpFrame.repaint();
                }
            }
        });
    }


    public void updateEventList() {
        eventList.updateModel();
    }

    public boolean isRunning() {
        return running;
    }
}
