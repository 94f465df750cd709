/*
 * Groups the state of the HypoLine application in one class: the main window frame, the current
 * event window model and a range view model. The event window and range fields have package
 * access, so only classes in this package can reach them, while the frame is public.
 */
package edu.pritadex.hypoline;

import edu.pritadex.commons.event.ViewEvent;
import edu.pritadex.commons.maptiles.MapTileConfiguration;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.DefaultTimeRangeModel;
import edu.pritadex.commons.ui.TimeRangeModel;
import edu.pritadex.commons.ui.ViewControl;
import edu.pritadex.commons.ui.ViewSettings;
import edu.pritadex.commons.ui.WindowUtil;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.RangeFormat;
import edu.pritadex.hypoline.epimap.EpiMapBase;
import edu.pritadex.hypoline.epimap.EpiMapController;
import edu.pritadex.hypoline.ui.mainwindow.MainFrame;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates the HypoLine frame and keeps its range model in sync with the global event window.
 */
public class HypoLineApplication {

    /**
     * The frame is public and not final, so code outside this class can read or replace it. Until
     * something assigns it, the field holds null, as Java leaves unset object fields.
     */
    public MainFrame frame;
    /** The current timewindow */
    EventWindowModel timeWindow;
    /** View model for the range. Length 24h maximum. */
    i rangeModelPlaceholder;
}
