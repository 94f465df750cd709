/*
 * A Swing panel that lays out one row per site model, each a label beside a trace renderer, and
 * adds a date label and time axis as the last row. Two instances work together: the overview has
 * no parent and owns the CHILDS/CHILDE/MOUSE markers, while the zoom panel has a parent and takes
 * its time window from the parent's "1a"/"1b" marker positions. update() rebuilds all rows from
 * the configuration (mode, selected station, satellites, three-component expansion). updateModel
 * pushes the current start/length to the site models. Configuration changes and marker events call
 * these two methods. The key listener is shared by the panel and every renderer; it moves the time
 * window in the overview and edits picks in the zoom panel.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.range.RangeDataEvent;
import edu.pritadex.commons.range.RangeDataListener;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.range.RangeMarkerModelChild;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.time.JCursorTimeAxis;
import edu.pritadex.commons.ui.time.JTimeAxis;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.DebugClock;
import edu.pritadex.commons.util.FileUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.sonoview.DataManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

/**
 * This component renders all traces together in one panel.
 */
public class StationView extends ActivateableComponent implements RangeDataListener {
    private static final long serialVersionUID = 1L;

    /**
     * switchRenderer toggles only between TRACE and SONOGRAM, so within this class TRACE_SONO is
     * never chosen.
     */
    public enum RenderMode {
        TRACE, SONOGRAM, TRACE_SONO;
    }

    /**
     * Its minimum and maximum are set by updateModel(boolean) to start and start + length, each
     * multiplied by 1000 and truncated to long; the zoom panel's mouse renderer shares this model.
     */
    private BoundedLongRangeModel timeAxisModel;
    private JCursorTimeAxis timeAxis;
    /**
     * Shows start formatted as an ISO date. In the overview only, a left click on it returns the
     * display to the all-stations view.
     */
    private JLabel dateLabel;

    /**
     * Resolves the selected station: the configured activeSNS value is used as an index into
     * getAllActiveSNS().
     */
    private final StationsKnowledge sk = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();
    /**
     * Supplies the global sample rate; 1 / rate is the one-sample step that the arrow keys use to
     * move picks.
     */
    private CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
    private final HypoLineConfiguration config = HypoLineManager.INSTANCE.getConfig();

    /**
     * In the overview this model holds the CHILDS, CHILDE and MOUSE markers set in the
     * constructor, and the key handlers read "1a" and "1b" from it. In the zoom panel it must be a
     * RangeMarkerModelChild, because updateModel(RangeDataEvent) casts it to reach the parent's
     * markers.
     */
    private final RangeMarkerModel<Object> markerModel;

    /**
     * IDs of the start and end markers of the selection; releasing the mouse on the time axis
     * moves them, and every renderer receives them.
     */
    public final String CHILDS, CHILDE;
    /**
     * ID of the cursor marker, initialised to the middle (0.5) in the overview.
     */
    private final String MOUSE = "MOUSE";

    private RenderMode renderMode = RenderMode.TRACE;
    /**
     * Null for the overview. Any non-null value makes this a zoom panel, whose start and length
     * are derived from the parent's start and length.
     */
    private StationView parent;
    private final EventWindowModel ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();

    /**
     * innerCounter counts full site model updates and is written to the debug log by
     * updateModel(boolean).
     */
    private int innerCounter;
    private int mainCounter;

    /**
     * Replaced by a new panel on each update(). In the zoom panel, W without Alt prints it to a
     * PNG file.
     */
    private JPanel container;

    /**
     * The displayed time window. In the zoom panel these are computed from the parent's window and
     * the parent's "1a"/"1b" markers; the time axis multiplies them by 1000.
     */
    private double start, length;
    /**
     * Refilled by the loadSiteModels methods on every update() after clearPlots empties it. In
     * ARRAY mode two beam site models are appended, so updateModel also updates them.
     */
    private List<SiteModel> sitemodels;
    /**
     * The renderers currently in the container, kept so that clearPlots can detach their change
     * listeners before the rows are rebuilt.
     */
    private List<AbstractRenderer> plots = new ArrayList<AbstractRenderer>();

    /**
     * Registered on the time axis. Only the release event acts; the click position is converted to
     * a 0..1 fraction of the axis width.
     */
    protected MouseListener timeAxisMouseAdapter = new MouseListener() {

        @Override
        public void mouseReleased(MouseEvent e) {
            // left button sets the start marker, right button sets the end marker
            double xRel = MathUtil.convertToRelative(e.getX(), 0, timeAxis.getWidth());
            double a = markerModel.getMarker(CHILDS).getPosition();
            double b = markerModel.getMarker(CHILDE).getPosition();
            // For example, with start 0.3 and end 0.7, a left release at 0.8 lies past the end, so
            // both markers are moved by 0.8 - 0.3 = 0.5. The start lands at the click and the
            // selection width is kept, instead of the start passing the end.
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (xRel > b)
                    markerModel.moveMarker(xRel - a, new String[] {CHILDS, CHILDE});
                else
                    markerModel.setMarker(CHILDS, xRel, null);
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                // The mirror case: with end 0.7, a right release at 0.1 lies before the start, so
                // both markers move by 0.1 - 0.7 = -0.6 and the end lands at the click.
                if (xRel < a)
                    markerModel.moveMarker(xRel - b, new String[] {CHILDS, CHILDE});
                else
                    markerModel.setMarker(CHILDE, xRel, null);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }
    };

    /**
     * Only the overview registers this listener.
     */
    private MouseListener dateLabelMouseListener = new MouseListener() {

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Any negative activeSNS makes update() treat the view as the overview, so this
                // clears the station selection before the display and split pane are refreshed.
                HypoLineManager.INSTANCE.getConfig().setActiveSNS(-2);
                HypoLineManager.INSTANCE.updateSelectedStationDisplay();
                HypoLineManager.INSTANCE.getHlApp().getMainFrame().resetSplitPane();
            }
        }

    };

    /**
     * Added to the panel and to every renderer built in update(), so the same bindings work
     * whichever row has focus. Keys fall into overview controls, zoom panel controls, and global
     * controls that both panels share.
     */
    private KeyListener keyListener = new KeyListener() {

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Works in both panels. updateModel(false) re-applies the shared maximum when common
            // scaling is now on.
            if (e.getKeyCode() == KeyEvent.VK_C) {
                HypoLineManager.INSTANCE.getConfig()
                        .setCommonScaling(!HypoLineManager.INSTANCE.getConfig().isCommonScaling());
                updateModel(false);
            }
            // cross view controls
            if (!isZoomPanel()) {
                // Paging step for the event window: one tenth of its length, used when the
                // selection reaches an edge.
                long inc = ewm.getLength() / 10;
                // Width of the "1a".."1b" selection; a plain arrow press moves it by an eighth of
                // its own width.
                double offs = markerModel.getMarker("1b").getPosition() - markerModel.getMarker("1a").getPosition();
                // With Ctrl the step becomes two samples as a fraction of the window, taking the
                // length as milliseconds as the division by 1000 implies. For a 10000 ms window at
                // 100 samples/s there are 1000 samples, offs = 0.002, and the move offs / 8 is a
                // quarter sample.
                if (e.isControlDown())
                    offs = 1d / (ewm.getLength() / 1000d * ck.getGlobalSamplerate()) * 2;
                switch (e.getKeyCode()) {
                    case (KeyEvent.VK_RIGHT):
                        // Shift+Right reloads and sorts the protocol entries, then moves the
                        // window start to the first entry dated strictly after the current window
                        // end. If no entry qualifies, the window stays put and nothing is loaded.
                        if (e.isShiftDown()) {
                            HypoLineManager.INSTANCE.getProtFileManager().load();
                            List<ProtEntry> protEntries = HypoLineManager.INSTANCE.getProtFileManager().getProtEntries();
                            Collections.sort(protEntries);
                            ProtEntry closest = null;
                            for (int i = 0; i < protEntries.size(); i++) {
                                if (protEntries.get(i).getDate() > ewm.getStartEpochTimeMs() + ewm.getLength()) {
                                    ewm.setStartEpochTimeMs(protEntries.get(i).getDate());
                                    closest = protEntries.get(i);
                                    break;
                                }
                            }
                            if (closest != null)
                                HypoLineManager.INSTANCE.getProtFileManager().loadFromProtFile();
                            break;
                        }
                        // When the end marker is already past 0.9, the window pages forward by inc
                        // rather than pushing the markers further right.
                        if (markerModel.getMarker("1b").getPosition() > .9) {
                            ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() + inc);
                        } else {
                            markerModel.moveMarker(offs / 8, new String[] {"1a", "1b"});
                        }
                        break;
                    case (KeyEvent.VK_LEFT):
                        // Shift+Left scans the sorted entries from the newest down, so it picks
                        // the latest entry strictly before the current window start.
                        if (e.isShiftDown()) {
                            HypoLineManager.INSTANCE.getProtFileManager().load();
                            List<ProtEntry> protEntries = HypoLineManager.INSTANCE.getProtFileManager().getProtEntries();
                            Collections.sort(protEntries);
                            ProtEntry closest = null;
                            for (int i = protEntries.size() - 1; i >= 0; i--) {
                                if (protEntries.get(i).getDate() < ewm.getStartEpochTimeMs()) {
                                    ewm.setStartEpochTimeMs(protEntries.get(i).getDate());
                                    closest = protEntries.get(i);
                                    break;
                                }
                            }
                            if (closest != null)
                                HypoLineManager.INSTANCE.getProtFileManager().loadFromProtFile();
                            break;
                        }
                        // Mirror of the right edge: at or below 0.1 the window pages back by inc
                        // instead of moving the markers.
                        if (markerModel.getMarker("1a").getPosition() <= 0.1) {
                            ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() - inc);
                        } else {
                            markerModel.moveMarker(-offs / 8, new String[] {"1a", "1b"});
                        }
                        break;
                    case (KeyEvent.VK_UP):
                        zoomInIncremental(true);
                        break;
                    case (KeyEvent.VK_DOWN):
                        zoomInIncremental(false);
                        break;
                    // The boolean chooses the direction in which DataManager changes the event
                    // window length; PageUp passes true.
                    case (KeyEvent.VK_PAGE_DOWN):
                        DataManager.getInstance().setEventWindowLength(false);
                        break;
                    case (KeyEvent.VK_PAGE_UP):
                        DataManager.getInstance().setEventWindowLength(true);
                        break;
                    case (KeyEvent.VK_F1): // SeismoPlot
                        if (e.isShiftDown())
                            Legend.legendf1(Legend.WindowName.MASTEREVENT);
                        else
                            Legend.legendf1(Legend.WindowName.SEISMOPLOT);
                        break;
                }
            }
            // zoom panel controls
            else {
                // Read once per key press; each branch below applies its edit only in the matching
                // mode.
                HypoLineConfiguration.HypoLineMode mode = HypoLineManager.INSTANCE.getConfig().getHypoLineMode();
                switch (e.getKeyCode()) {
                    case (KeyEvent.VK_RIGHT):
                        // Passed to updateModel as its full-update flag; only the Alt master event
                        // shift sets it.
                        boolean updateOther = false;
                        // Shift widens the active trace's uncertainty by one sample interval.
                        // Starting from zero or below, it jumps straight to one step: at 100
                        // samples/s, -1 becomes 0.01, then 0.02. In ARRAY mode the correction
                        // changes by 1 instead of by a sample interval.
                        if (e.isShiftDown()) {
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
                                        double step = 1 / SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
                                                .getGlobalSamplerate();
                                        if (s.ispOrSActive()) {
                                            if (s.getPUncertainty() <= 0)
                                                s.setPUncertainty(step);
                                            else
                                                s.setPUncertainty(s.getPUncertainty() + step);
                                        } else {
                                            if (s.getSUncertainty() <= 0)
                                                s.setSUncertainty(step);
                                            else
                                                s.setSUncertainty(s.getSUncertainty() + step);
                                        }
                                    } else if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
                                        if (s.ispOrSActive()) {
                                            s.setpCorr(s.getpCorr() + 1);
                                        } else {
                                            s.setsCorr(s.getsCorr() + 1);
                                        }
                                    }
                                }
                            }
                        }
                        else if (e.isAltDown()) {
                            // Alt shifts the master event by one unit, only in NETWORK mode and
                            // only after a master event file was loaded. Right decreases the shift
                            // and Left increases it.
                            if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)
                                    && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
                                HypoLineManager.INSTANCE.getMasterEventManager()
                                        .setMeShift(HypoLineManager.INSTANCE.getMasterEventManager().getMeShift() - 1);
                                updateOther = true;
                            }
                        } else if (e.isControlDown()) {
                            // Starts true so that, with no active trace, every model is set to
                            // false. The loop has no break, so with several active traces the last
                            // one decides. All site models then receive the negated flag, keeping
                            // P/S selection uniform across rows.
                            boolean oldValue = true;
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace())
                                    oldValue = s.ispOrSActive();
                            }
                            for (SiteModel s : sitemodels) {
                                s.setpOrSActive(!oldValue);
                            }
                        } else {
                            // A plain arrow moves the active trace's pick by one sample interval
                            // (1 / global sample rate): P or S in NETWORK mode, the selected
                            // magnitude pick in MAGNITUDE mode, the correction in ARRAY mode.
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
                                        if (s.ispOrSActive()) {
                                            // Only P pick moves are timed and trigger a location
                                            // update; S picks are moved without updateSimulation.
                                            DebugClock dbg = new DebugClock("PPick processing");
                                            s.setpPick(s.getpPick() + 1 / ck.getGlobalSamplerate());
                                            dbg.tick();
                                            HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
                                        } else
                                            s.setsPick(s.getsPick() + 1 / ck.getGlobalSamplerate());
                                        // The remaining branches are else-ifs, so this continue
                                        // only skips to the next site model.
                                        continue;
                                    }
                                    else if (mode.equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
                                        if (s.ispOrSActive()) {
                                            // Both magnitude picks are moved on the trace that
                                            // getMagnitudePickTrace() names, not always the Z
                                            // trace.
                                            s.setMagnitude1Pick(s.getMagnitude1Pick() + 1 / ck.getGlobalSamplerate(),
                                                    s.getMagnitudePickTrace());
                                        } else {
                                            s.setMagnitude2Pick(s.getMagnitude2Pick() + 1 / ck.getGlobalSamplerate(),
                                                    s.getMagnitudePickTrace());
                                        }
                                    }
                                    else if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
                                        if (s.ispOrSActive()) {
                                            s.setpCorr(s.getpCorr() + 1 / ck.getGlobalSamplerate());
                                        } else {
                                            s.setsCorr(s.getsCorr() + 1 / ck.getGlobalSamplerate());
                                        }
                                    }
                                }
                            }
                        }
                        // A full update only after a master event shift; pick edits need only a
                        // repaint of the rows.
                        updateModel(updateOther);
                        break;
                    case (KeyEvent.VK_LEFT):
                        // shift: change uncertainty
                        updateOther = false;
                        // Shift narrows the uncertainty by one sample interval. A value of exactly
                        // 0 is still reduced to -step, and any negative value is reset to 0 on the
                        // next press.
                        if (e.isShiftDown()) {
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
                                        double step = 1 / SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
                                                .getGlobalSamplerate();
                                        if (s.ispOrSActive()) {
                                            if (s.getPUncertainty() < 0)
                                                s.setPUncertainty(0);
                                            else
                                                s.setPUncertainty(s.getPUncertainty() - step);
                                        } else {
                                            if (s.getSUncertainty() < 0)
                                                s.setSUncertainty(0);
                                            else
                                                s.setSUncertainty(s.getSUncertainty() - step);
                                        }
                                    } else if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
                                        if (s.ispOrSActive()) {
                                            s.setpCorr(s.getpCorr() - 1);
                                        } else {
                                            s.setsCorr(s.getsCorr() - 1);
                                        }
                                    }
                                }
                            }
                        }
                        else if (e.isAltDown()) {
                            if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)
                                    && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
                                HypoLineManager.INSTANCE.getMasterEventManager()
                                        .setMeShift(HypoLineManager.INSTANCE.getMasterEventManager().getMeShift() + 1);
                                updateOther = true;
                            }
                        } else if (e.isControlDown()) {
                            boolean oldValue = true;
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace())
                                    oldValue = s.ispOrSActive();
                            }
                            for (SiteModel s : sitemodels) {
                                s.setpOrSActive(!oldValue);
                            }
                        } else {
                            // Mirror of the plain Right branch, moving picks and corrections one
                            // sample earlier.
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)) {
                                        if (s.ispOrSActive()) {
                                            s.setpPick(s.getpPick() - 1 / ck.getGlobalSamplerate());
                                            HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
                                        } else
                                            s.setsPick(s.getsPick() - 1 / ck.getGlobalSamplerate());
                                        continue;
                                    }
                                    else if (mode.equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE)) {
                                        // In MAGNITUDE mode Left only logs this notice and leaves
                                        // the picks unchanged, unlike Right.
                                        LogUtil.info(getClass(),
                                                "Shifting magnitude picks with arrow keys is temporarly disabled.",
                                                true);
                                    }
                                    else if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
                                        if (s.ispOrSActive()) {
                                            s.setpCorr(s.getpCorr() - 1 / ck.getGlobalSamplerate());
                                        } else {
                                            s.setsCorr(s.getsCorr() - 1 / ck.getGlobalSamplerate());
                                        }
                                    }
                                }
                            }
                        }
                        updateModel(updateOther);
                        break;
                    case (KeyEvent.VK_DOWN):
                        // select next trace
                        if (e.isAltDown()) {
                            if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)
                                    && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
                                HypoLineManager.INSTANCE.getMasterEventManager().setMeAmpFactor(
                                        HypoLineManager.INSTANCE.getMasterEventManager().getMeAmpFactor() / 2d);
                                updateModel(false);
                            }
                            break;
                        } else {
                            // Finds the first active trace. The next row becomes active, wrapping
                            // from the last row to the first: with 4 rows and row 3 active, (3 +
                            // 1) % 4 selects row 0. Nothing happens when no trace is active.
                            int curmodelid = 0;
                            int currentactive = -1;
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    currentactive = curmodelid;
                                    break;
                                }
                                curmodelid++;
                            }
                            if (currentactive == -1)
                                break;
                            sitemodels.get(currentactive).setActiveTrace(false);
                            sitemodels.get((currentactive + 1) % sitemodels.size()).setActiveTrace(true);
                            updateModel(false);
                            HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
                        }
                        break;
                    case (KeyEvent.VK_UP):
                        // select previous trace
                        if (e.isAltDown()) {
                            if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK)
                                    && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
                                HypoLineManager.INSTANCE.getMasterEventManager().setMeAmpFactor(
                                        HypoLineManager.INSTANCE.getMasterEventManager().getMeAmpFactor() * 2d);
                                updateModel(false);
                            }
                        } else {
                            // Same search for the previous row; stepping back from row 0 wraps to
                            // the last row (size - 1).
                            int cursitemodel = 0;
                            int idact = -1;
                            for (SiteModel s : sitemodels) {
                                if (s.isActiveTrace()) {
                                    idact = cursitemodel;
                                    break;
                                }
                                // counts the loop's index
                                cursitemodel++;
                            }
                            if (idact == -1)
                                break;
                            sitemodels.get(idact).setActiveTrace(false);
                            idact--;
                            if (idact < 0)
                                idact = sitemodels.size() - 1;
                            sitemodels.get(idact).setActiveTrace(true);
                            updateModel(false);
                            HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
                        }
                        break;
                    case (KeyEvent.VK_B): // trigger automatic calculation
                        // Acts on every site model in the panel, not only the active trace; Alt
                        // selects the second calculation variant.
                        for (SiteModel s : sitemodels) {
                            if (!e.isAltDown())
                                s.triggerAutomaticCalc();
                            else
                                s.triggerAutomaticCalc2();
                        }
                        break;
                    case (KeyEvent.VK_E): // switch satellite display
                        // Changing showSatellite, or expand3Comp below, fires a config property
                        // change; the constructor's listener treats these names as structural and
                        // rebuilds the rows through update().
                        HypoLineManager.INSTANCE.getConfig()
                                .setShowSatellite(!HypoLineManager.INSTANCE.getConfig().isShowSatellite());
                        break;
                    case (KeyEvent.VK_A): // show events
                        HypoLineManager.INSTANCE.getConfig()
                                .setShowEventMarkers(!HypoLineManager.INSTANCE.getConfig().isShowEventMarkers());
                        break;
                    case (KeyEvent.VK_H): // switch between 3comp/ZNE
                        HypoLineManager.INSTANCE.getConfig()
                                .setExpand3Comp(!HypoLineManager.INSTANCE.getConfig().isExpand3Comp());
                        break;
                    case (KeyEvent.VK_I): // interpolation method
                        HypoLineManager.INSTANCE.getConfig().setSplineInterpolation(
                                !HypoLineManager.INSTANCE.getConfig().isSplineInterpolation());
                        break;
                    case (KeyEvent.VK_M): // load sites from masterevent file
                        // Alt+M unloads a loaded master event, or otherwise asks for a file and
                        // initialises it with the detail site models. The full update below also
                        // runs for M without Alt.
                        if (e.isAltDown()) {
                            if (HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
                                HypoLineManager.INSTANCE.getMasterEventManager().setInitialized(false);
                            } else {
                                JFileChooser jfc = new JFileChooser(
                                        SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder());
                                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                                if (jfc.showOpenDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                                    File f = jfc.getSelectedFile();
                                    HypoLineManager.INSTANCE.getMasterEventManager().init(f.getAbsolutePath(),
                                            HypoLineManager.INSTANCE.getCurrentSitesDetail());
                                }
                            }
                        }
                        updateModel(true);
                        break;
                    case (KeyEvent.VK_O): // stack array traces
                        if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                            for (SiteModel s : sitemodels) {
                                // Cycles the stacking display through 0, 1, 2 and back to 0 on
                                // each press, in ARRAY mode only.
                                s.setShowStacked(((s.getShowStacked() + 1) % 3));
                                s.updateRepaint();
                            }
                        break;
                    case (KeyEvent.VK_P):
                        for (SiteModel s : sitemodels) {
                            if (s.isActiveTrace()) {
                                // Only the active trace is flipped and then updated.
                                s.setPolarityFlip(!s.isPolarityFlip());
                                s.update();
                            }
                        }
                        break;
                    case (KeyEvent.VK_U):
                        for (SiteModel s : sitemodels) {
                            if (s.isActiveTrace()) {
                                s.undoPick();
                                s.updateRepaint();
                            }
                        }
                        // the location follows the picks shown, as after a pick with the mouse
                        HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
                        break;
                    case (KeyEvent.VK_W): // alt: save master event, otherwise save current SeismoPlot to png
                        if (e.isAltDown()) {
                            // Searches all sites in HypoLineManager, not only this panel's rows,
                            // for at least one P pick that is not NaN.
                            boolean haspPicks = false;
                            for (SiteModel sitemodel : HypoLineManager.INSTANCE.getSites()) {
                                if (!Double.isNaN((sitemodel.getpPick()))) {
                                    haspPicks = true;
                                    break;
                                }
                            }
                            if (!haspPicks || !HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().isEpiCenterSet()) {
                                LogUtil.info(getClass(),
                                        "To save a master event, at least 1 P-pick and an epicenter must be defined.",
                                        true);
                                break;
                            }
                            JFileChooser chooser = new JFileChooser(
                                    SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder());
                            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            if (chooser.showSaveDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                                File file = chooser.getSelectedFile();
                                // An existing file is never overwritten; the user gets an error
                                // instead.
                                if (!file.exists())
                                    new ProtFileManager(file.getAbsolutePath()).saveToProtFile();
                                else {
                                    LogUtil.error(getClass(), "File exists already.", true);
                                }
                            }
                        }
                        else
                            FileUtil.printComponent(container,
                                    DateTimeUtil.formatDateTimeOnlynumbers(new Date().getTime()) + "-seiszoom.png");
                        break;
                    case (KeyEvent.VK_F1): // SeismoPlot ZOOM
                        if (e.isShiftDown()) {
                            Legend.legendf1(Legend.WindowName.MASTEREVENT);
                        } else if (mode.equals(HypoLineConfiguration.HypoLineMode.NETWORK))
                            Legend.legendf1(Legend.WindowName.SEISMOPLOTZOOM);
                        else if (mode.equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                            Legend.legendf1(Legend.WindowName.ARRAYZOOM);
                        else if (mode.equals(HypoLineConfiguration.HypoLineMode.MAGNITUDE))
                            Legend.legendf1(Legend.WindowName.MAGZOOM);
                        break;
                }
            }
            // global controls
            switch (e.getKeyCode()) {
                // S applies in both panels: the render mode toggles between TRACE and SONOGRAM,
                // and updateModel(false) repaints with the new mode already set on each site
                // model.
                case (KeyEvent.VK_S):
                    switchRenderer();
                    updateModel(false);
                    break;
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }
    };

    /**
     * Orders site models by ascending epicentral distance; a model whose distance is NaN sorts
     * after every model with a real distance.
     */
    final Comparator<SiteModel> siteModelComparator = new Comparator<SiteModel>() {
        @Override
        public int compare(SiteModel o1, SiteModel o2) {
            int signum = 0;
            if (Double.isNaN(o1.getEpiDist()))
                return 1;
            if (Double.isNaN(o2.getEpiDist()))
                return -1;
            // The signum of the difference is cast to int, so results are only -1, 0 or 1 and
            // small distance differences are not truncated to 0.
            signum = (int) Math.signum(o1.getEpiDist() - o2.getEpiDist());
            return signum;
        }
    };

    /**
     * Orders stations by squared distance from the current epicenter, using the center site's km
     * offsets. Skipping the square root keeps the same order.
     */
    final Comparator<SNS> snsEpicenterComparator = new Comparator<SNS>() {
        @Override
        public int compare(SNS o1, SNS o2) {
            double epiX = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().getX();
            double epiY = HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter().getY();
            double o1x = o1.getCenter().getXOffsetKm() - epiX;
            double o1y = o1.getCenter().getYOffsetKm() - epiY;
            double o2x = o2.getCenter().getXOffsetKm() - epiX;
            double o2y = o2.getCenter().getYOffsetKm() - epiY;
            double signum = Math.signum(o1x * o1x + o1y * o1y - (o2x * o2x + o2y * o2y));
            return (int) signum;
        }
    };

    /**
     * Orders stations lexicographically by ID, using String.compareTo.
     */
    final Comparator<SNS> snsAlphabetComparator = new Comparator<SNS>() {
        @Override
        public int compare(SNS o1, SNS o2) {
            int signum = 0;
            signum = o1.getID().compareTo(o2.getID());
            return signum;
        }
    };

    /**
     * One table row: the label goes in column 0 and the renderer in column 1.
     */
    private class SeisRow {
        public LabelPanel label = null;
        public AbstractRenderer renderer = null;

        public SeisRow(LabelPanel label, AbstractRenderer renderer) {
            this.label = label;
            this.renderer = renderer;
        }
    }

    /**
     * Constructor, creates an instance of the StationView class passing parameters necessary to create and update
     * the renderers.
     *
     * @param markerModel the model used for the current renderer
     * @param childS the start of the RangeMarkerModelChild
     * @param childE the end of the RangeMarkerModelChild
     * @param parent detailed seismoplot sets the overview as parent, null if this is the overview seismoplot
     */
    public StationView(RangeMarkerModel<Object> markerModel, String childS, String childE, StationView parent) {
        // The time axis, its model and the date label are created before isZoomPanel() is called
        // or listeners are added, because both depend on these fields.
        timeAxisModel = new DefaultBoundedLongRangeModel();
        timeAxis = new JCursorTimeAxis(JTimeAxis.Alignment.SOUTH);
        dateLabel = new JLabel("date");

        this.parent = parent;
        timeAxis.setModel(timeAxisModel);
        timeAxis.addMouseListener(timeAxisMouseAdapter);
        // Both branches start in TRACE mode; the panels differ only in which list of site models
        // they take from HypoLineManager.
        if (!isZoomPanel()) {
            sitemodels = HypoLineManager.INSTANCE.getCurrentSitesOverview();
            renderMode = RenderMode.TRACE;
        } else {
            sitemodels = HypoLineManager.INSTANCE.getCurrentSitesDetail();
            renderMode = RenderMode.TRACE;
        }
        // Every configuration change reaches this panel. Structural properties rebuild the rows,
        // and all others only refresh the time window and site models.
        config.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                LogUtil.debug(getClass(), "stationview update from config change: " + evt.getPropertyName());
                // Entering ARRAY mode turns common scaling on and leaving it turns it off, so
                // array traces share one amplitude scale.
                if (evt.getPropertyName().equals("hypoLineMode")) {
                    if (evt.getOldValue().equals(HypoLineConfiguration.HypoLineMode.ARRAY)
                            && !evt.getNewValue().equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                        HypoLineManager.INSTANCE.getConfig().setCommonScaling(false);
                    else if (!evt.getOldValue().equals(HypoLineConfiguration.HypoLineMode.ARRAY)
                            && evt.getNewValue().equals(HypoLineConfiguration.HypoLineMode.ARRAY))
                        HypoLineManager.INSTANCE.getConfig().setCommonScaling(true);
                }
                // These properties change which rows exist, so update() must rebuild the rows
                // before updateModel(true) refreshes them.
                if (evt.getPropertyName().equals("activeSNS") || evt.getPropertyName().equals("hypoLineMode")
                        || evt.getPropertyName().equals("expand3Comp") || evt.getPropertyName().equals("showSatellite")
                        || evt.getPropertyName().equals("scrollPane")) {
                    StationView.this.update();
                    StationView.this.updateModel(true);
                } else
                    StationView.this.updateModel(true);
            }
        });
        CHILDS = childS;
        CHILDE = childE;
        this.markerModel = markerModel;

        // The zoom panel listens to the parent's marker model, so moving the overview's "1a"/"1b"
        // markers retimes it. The overview listens to its own model and seeds the selection at
        // 0.3..0.7 with the cursor at 0.5.
        if (isZoomPanel()) {
            parent.getMarkerModel().addMarkerDataListener(this);
        } else {
            this.markerModel.addMarkerDataListener(this);
            this.markerModel.setMarker(CHILDS, 0.3d, null);
            this.markerModel.setMarker(CHILDE, 0.7d, null);
            this.markerModel.setMarker(MOUSE, 0.5d, null);
            dateLabel.addMouseListener(dateLabelMouseListener);
        }
        addKeyListener(keyListener);
        // A single TableLayout cell whose sizes of -1 fill the panel; update() places either the
        // container, a scroll pane or a warning label in it.
        setLayout(new TableLayout(new double[][] {{-1}, {-1}}));
        // Builds the initial rows. start and length are still 0 here until a marker event or
        // updateModel sets them.
        update();
    }

    /**
     * Clears and removes all plots, buffers and traces.
     */
    private void clearPlots() {
        // Change listeners are detached from every renderer, and from each component renderer of a
        // three-component row, before the list is cleared; afterwards nothing would reference
        // them.
        for (AbstractRenderer p : plots) {
            if (p != null) {
                p.removeChangeListener();
                if (p instanceof ThreeCompRenderer) {
                    if (((ThreeCompRenderer) p).getTraceZ() != null)
                        ((ThreeCompRenderer) p).getTraceZ().removeChangeListener();
                    if (((ThreeCompRenderer) p).getTraceEW() != null)
                        ((ThreeCompRenderer) p).getTraceEW().removeChangeListener();
                    if (((ThreeCompRenderer) p).getTraceNS() != null)
                        ((ThreeCompRenderer) p).getTraceNS().removeChangeListener();
                }
            }
        }
        plots.clear();
        removeAll();
        // Empties the site model list so the following load in update() starts from nothing
        // instead of appending duplicates.
        sitemodels.clear();
    }

    /**
     * Creates and returns a new {@code MouseRenderer} instance.
     *
     * @return a new instance of MouseRenderer
     */
    private MouseRenderer createMouseRenderer() {
        MouseRenderer mouseRenderer;
        // The overview's mouse renderer gets its own fresh range model; the zoom panel's shares
        // timeAxisModel, so it follows the zoomed range.
        if (!isZoomPanel())
            mouseRenderer = new MouseRenderer(new DefaultBoundedLongRangeModel());
        else
            mouseRenderer = new MouseRenderer(timeAxisModel);
        return mouseRenderer;
    }

    /**
     * Resets the container, which is displayed in the seismoplots.
     *
     * @return the new TableLayout of the container
     */
    private TableLayout resetContainer() {
        TableLayout layout = new TableLayout();
        // TableLayout size -3 is MINIMUM, so the label column takes its minimum width and the
        // trace column (-1, FILL) takes the rest.
        layout.insertColumn(0, -3.0);
        layout.insertColumn(1, -1.0);
        // A new panel each time; the old one was detached by removeAll() in clearPlots.
        container = new JPanel();
        container.setLayout(layout);
        return layout;
    }

    /**
     * Adds the <code>SiteModels</code> of all station centers to the sitemodels list (their children in the zoom
     * panel).
     */
    public void loadSiteModelsOverview() {
        // Only sites with the CENTER role are added, one row per station; the zoom panel adds each
        // model's child instead of the model itself.
        for (SiteModel sitemodel : HypoLineManager.INSTANCE.getSites()) {
            if (sitemodel.getSiteRole() == Site.SiteRole.CENTER) {
                if (isZoomPanel())
                    sitemodels.add(sitemodel.getChild());
                else
                    sitemodels.add(sitemodel);
            }
        }
    }

    /**
     * Adds the <code>SiteModels</code> of the sites of one station to the sitemodels list (their children in the
     * zoom panel).
     *
     * @param snsStartId the index of the station among all active stations
     * @param loaded whether satellite sites are loaded too; otherwise only the center is loaded
     * @return true if the {@code SNS} has satellites, false otherwise
     */
    public boolean loadSiteModelsStation(int snsStartId, boolean loaded) {
        boolean returnSatellites = false;
        // An index outside getAllActiveSNS() throws ArrayIndexOutOfBoundsException; update() calls
        // this only with a non-negative index.
        SNS station = sk.getAllActiveSNS()[snsStartId];

        for (Site site : (List<Site>) (List) station.getAllSites()) {
            if (site == null)
                continue;
            // Every site model whose ID equals the site's ID is added. With loaded false only the
            // CENTER matches are kept, so satellites are skipped.
            for (SiteModel sitemodel : HypoLineManager.INSTANCE.getSites()) {
                if (sitemodel.getId().equals(site.getId())) {
                    if (loaded || sitemodel.getSiteRole() == Site.SiteRole.CENTER) {
                        if (isZoomPanel())
                            sitemodels.add(sitemodel.getChild());
                        else
                            sitemodels.add(sitemodel);
                    }
                }
            }

        }
        // Reports whether the station has satellites even when they were not loaded.
        if (station.getAllSatellites().size() > 0)
            returnSatellites = true;
        return returnSatellites;
    }

    /**
     * Creates all plots and corresponding components for {@code NETWORK} mode and adds them to the given list.
     *
     * @param plots the list the created rows are added to
     * @param mouseRenderer the mouse renderer shared by the trace renderers
     * @param boolOverview true if no station is selected
     * @param boolHasSatellites whether the selected station has satellites
     * @param boolSatellite whether satellite traces are shown
     * @param bool3CO true if the three components are not expanded
     * @param boolLoaded true if a station is selected in the zoom panel
     */
    private void createPlotsNetworkMode(List<SeisRow> plots, MouseRenderer mouseRenderer, boolean boolOverview,
            boolean boolHasSatellites, boolean boolSatellite, boolean bool3CO, boolean boolLoaded) {
        // Site models without a Z channel get no row.
        for (SiteModel sitemodel : sitemodels) {
            String channel = sitemodel.getTraceZ();
            if (channel == null)
                continue;
            // Satellite rows are dropped in the overview and whenever satellite display is off,
            // even if they were loaded.
            if ((boolOverview || !boolSatellite) && sitemodel.getSiteRole() == Site.SiteRole.SATELLITE)
                continue;
            // Sites lacking EW or NS get a single-trace row. Three-component sites always get a Z
            // row, with EW and NS rows added only when a station is selected in the zoom panel.
            if (!check3c(sitemodel)) {
                TraceRenderer renderer = new TraceRenderer(sitemodel, mouseRenderer, this, markerModel, CHILDS,
                        CHILDE, parent);
                plots.add(new SeisRow(new LabelPanel(channel, sitemodel, this, true), renderer));
            } else {
                ThreeCompRenderer rnd = new ThreeCompRenderer(sitemodel, mouseRenderer, this, markerModel, CHILDS,
                        CHILDE, parent, bool3CO);
                plots.add(new SeisRow(new LabelPanel(rnd.getModel().getTraceZ(), sitemodel, this, !boolLoaded),
                        rnd.getTraceZ()));
                if (boolLoaded) {
                    if (rnd.getTraceEW() != null)
                        plots.add(new SeisRow(new LabelPanel(rnd.getModel().getTraceEW(), sitemodel, this, true),
                                rnd.getTraceEW()));
                    if (rnd.getTraceNS() != null)
                        plots.add(new SeisRow(new LabelPanel(rnd.getModel().getTraceNS(), sitemodel, this, false),
                                rnd.getTraceNS()));
                }
            }
        }
    }

    /**
     * Creates all plots and corresponding components for {@code ARRAY} mode and adds them to the given list.
     *
     * @param plots the list the created rows are added to
     * @param mouseRenderer the mouse renderer shared by the trace renderers
     * @param bool3CO true if the three components are not expanded
     */
    private void createPlotsArrayMode(List<SeisRow> plots, MouseRenderer mouseRenderer, boolean bool3CO) {
        for (SiteModel sitemodel : sitemodels) {
            String channel = sitemodel.getTraceZ();
            if (channel == null)
                continue;
            // Marks the center site as the primary trace, and only while the components are not
            // expanded.
            boolean isPrimaryTrace = bool3CO && (sitemodel.getSiteRole() == Site.SiteRole.CENTER);
            TraceRenderer renderer = new TraceRenderer(sitemodel, mouseRenderer, this, markerModel, CHILDS, CHILDE,
                    parent, TraceRenderer.TraceType.TRACE_Z, isPrimaryTrace);
            plots.add(new SeisRow(new LabelPanel(channel, sitemodel, this, true), renderer));
        }
        if (!config.getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY) || !isZoomPanel())
            return; // only do beamforming in the detail seismoplot of an array station
        HypoLineManager.INSTANCE.getpBeamView().init();
        HypoLineManager.INSTANCE.getsBeamView().init();

        // The beam renderers receive a copy taken before the two beam site models are appended, so
        // they never include themselves.
        List<SiteModel> lastSiteModels = new ArrayList<>();
        lastSiteModels.addAll(sitemodels);
        // Blank site models back the P and S beam rows. Adding them to sitemodels lets updateModel
        // and the P/S key handling reach them like any other row.
        SiteModel sitemodelP = new SiteModel();
        ArrayModeTraceRenderer rendererP =
            new ArrayModeTraceRenderer(sitemodelP, mouseRenderer, this, markerModel, CHILDS, CHILDE, parent,
                lastSiteModels, true);
        sitemodels.add(sitemodelP);
        plots.add(new SeisRow(new LabelPanel("P", sitemodelP, this, true), rendererP));

        SiteModel sitemodelS = new SiteModel();
        ArrayModeTraceRenderer rendererS =
            new ArrayModeTraceRenderer(sitemodelS, mouseRenderer, this, markerModel, CHILDS, CHILDE, parent,
                lastSiteModels, false);
        sitemodels.add(sitemodelS);
        plots.add(new SeisRow(new LabelPanel("S", sitemodelS, this, true), rendererS));
    }

    /**
     * Creates all plots and corresponding components for {@code MAGNITUDE} mode and adds them to the given list.
     *
     * @param plots the list the created rows are added to
     * @param mouseRenderer the mouse renderer shared by the trace renderers
     * @param boolOverview param boolOverview state (true if overview, false otherwise)
     */
    private void createPlotsMagnitudeMode(List<SeisRow> plots, MouseRenderer mouseRenderer, boolean boolOverview) {
        for (SiteModel sitemodel : sitemodels) {
            String channel = sitemodel.getTraceZ();
            // Sites lacking a Z, EW or NS trace are skipped, because the magnitude rows need the
            // horizontal components.
            if (channel == null || !check3c(sitemodel))
                continue;// only do stations with 3 components
            ThreeCompRenderer rnd =
                new ThreeCompRenderer(sitemodel, mouseRenderer, this, markerModel, CHILDS, CHILDE, parent, true);
            // With a station selected, the Z row is labelled with its channel and only the zoom
            // panel adds EW and NS rows. In the overview there is one Z row per site, labelled
            // with the site ID.
            if (!boolOverview) {
                plots.add(new SeisRow(new LabelPanel(channel, sitemodel, this, false), rnd.getTraceZ()));
                if (rnd != null && isZoomPanel())
                    plots.add(new SeisRow(new LabelPanel(sitemodel.getTraceEW(), sitemodel, this,
                        TraceRenderer.TraceType.TRACE_EW, true), rnd.getTraceEW()));
                if (rnd != null && isZoomPanel())
                    plots.add(new SeisRow(new LabelPanel(sitemodel.getTraceNS(), sitemodel, this,
                        TraceRenderer.TraceType.TRACE_NS, false), rnd.getTraceNS()));

            } else
                plots.add(new SeisRow(new LabelPanel(sitemodel.getId(), sitemodel, this, true), rnd.getTraceZ()));
        }
    }

    /**
     * A parent is the only difference between the zoom panel and the overview.
     */
    private boolean isZoomPanel() {
        return parent != null;
    }

    /**
     * Checks if a trace is 3 component.
     *
     * @param sitemodel the corresponding sitemodel of a station
     * @return true is all 3 components of one station are present (not null and not empty), otherwise false
     */
    private boolean check3c(Site sitemodel) {
        // Checks only the horizontal traces; callers test the Z trace separately before calling
        // this.
        return sitemodel.getTraceEW() != null && !sitemodel.getTraceEW().isEmpty()
                && sitemodel.getTraceNS() != null && !sitemodel.getTraceNS().isEmpty();
    }

    /**
     * Updates the {@code StationView}. First all plots get cleared and current configuration is read. All sitemodels
     * get loaded and depending on the {@code HypoLineMode} corresponding comps are created. Then, the layout of all
     * components are set up and finally the {@code StationView} is revalidated (revalidate() method is called at the end).
     */
    public void update() {
        // The order is required: clearing empties sitemodels and the old rows before the loads
        // refill them, and the container must exist before rows are added to it.
        clearPlots();
        MouseRenderer mouseRenderer = createMouseRenderer();
        TableLayout layout = resetContainer();

        boolean boolHasSatellites = false;
        boolean boolSatellite = config.isShowSatellite();
        boolean bool3CO = !config.isExpand3Comp();
        // Any negative value means no station is selected, so the all-stations rows are loaded.
        int snsStartId = config.getActiveSNS();
        boolean boolOverview = snsStartId < 0;
        // True only for the zoom panel with a station selected; it decides whether EW and NS rows
        // are built in NETWORK mode.
        boolean boolLoaded = isZoomPanel() && !boolOverview;

        // ARRAY mode always loads and shows satellites, since the array elements are the
        // satellites.
        if (config.getHypoLineMode() == HypoLineConfiguration.HypoLineMode.ARRAY)
            boolSatellite = true;

        if (boolOverview)
            loadSiteModelsOverview();
        else
            boolHasSatellites = loadSiteModelsStation(snsStartId, boolSatellite);

        // Rows are collected first and added to the layout afterwards, which keeps the
        // mode-specific builders free of layout code.
        List<SeisRow> plots = new LinkedList<StationView.SeisRow>();

        switch (config.getHypoLineMode()) {
            case NETWORK:
                createPlotsNetworkMode(plots, mouseRenderer, boolOverview, boolHasSatellites, boolSatellite, bool3CO, boolLoaded);
                break;
            case ARRAY:
                createPlotsArrayMode(plots, mouseRenderer, bool3CO);
                break;
            case MAGNITUDE:
                createPlotsMagnitudeMode(plots, mouseRenderer, boolOverview);
                break;
            default:
                LogUtil.error(this.getClass(), "HypolineMode " + config.getHypoLineMode().name() + " not implemented.");
        }

        // Each row is inserted below the existing ones. The renderer also gets the shared key
        // listener and is recorded in plots for the next clearPlots.
        if (plots.size() > 0) {
            int row = layout.getNumRow();
            for (SeisRow entry : plots) {
                layout.insertRow(row, -1.0);
                entry.renderer.addKeyListener(keyListener);
                container.add(entry.label, "0," + row);
                container.add(entry.renderer, "1," + row);
                StationView.this.plots.add(entry.renderer);
                row++;
            }
        }

        // insert date and time axis row
        int row = layout.getNumRow();
        // The axis row uses MINIMUM height (-3), while trace rows fill (-1) and share the
        // remaining height equally.
        layout.insertRow(row, -3);
        container.add(dateLabel, "0, " + row);
        container.add(timeAxis, "1, " + row);
        row++;

        if (config.isScrollPane()) {
            JScrollPane scrollpane = new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollpane.setPreferredSize(new Dimension(_width, _height));
            // Sets the pixel step for arrow and wheel scrolling; the default step is much smaller.
            scrollpane.getVerticalScrollBar().setUnitIncrement(16);
            scrollpane.setBorder(BorderFactory.createEmptyBorder());
            scrollpane.setViewportBorder(BorderFactory.createEmptyBorder());
            add(scrollpane, "0, 0");
        } else
            add(container, "0, 0");

        // An ARRAY zoom panel without a station shows the default "no station selected" warning in
        // place of its rows; the empty string selects that default.
        if (isZoomPanel() && snsStartId < 0) {
            switch (config.getHypoLineMode()) {
                case ARRAY:
                    removeAll();
                    add(getWarningLabel(""), "0, 0");
                    break;
                default:
                    break;
            }
        }

        // An ARRAY zoom panel for a station without satellites shows a warning instead of the rows
        // built above.
        if (isZoomPanel() && !boolOverview && config.getHypoLineMode() == HypoLineConfiguration.HypoLineMode.ARRAY
                && sk.getAllActiveSNS()[snsStartId].getAllSatellites().isEmpty()) {
            removeAll();
            add(getWarningLabel(sk.getAllActiveSNS()[snsStartId].getID() + " is not an array"), "0, 0");
        }

        // MAGNITUDE rows need a horizontal component; if the center has neither EW nor NS, a
        // warning replaces the rows.
        if (isZoomPanel() && !boolOverview && config.getHypoLineMode() == HypoLineConfiguration.HypoLineMode.MAGNITUDE) {
            Site center = sk.getAllActiveSNS()[snsStartId].getCenter();
            boolean hasHorizontalComps = (center.getTraceEW() != null || center.getTraceNS() != null);
            if (!hasHorizontalComps) {
                removeAll();
                add(getWarningLabel(sk.getAllActiveSNS()[snsStartId].getID() + " has no horizontal components"), "0, 0");
            }
        }
        // Needed after removing and adding children so Swing lays the panel out again.
        revalidate();
    }

    /**
     * Creates a label showing the given warning, or a default text if the warning is empty.
     *
     * @return the warning label with written warning
     */
    private JLabel getWarningLabel(String warning) {
        // Uses a fixed bold 20-point font and the theme's red colour.
        Font font = new Font("Arial", Font.BOLD, 20);

        // Null and empty both fall back to the default text.
        if (warning == null || warning.isEmpty())
            warning = "no station selected";
        JLabel lbl = new JLabel();
        lbl.setForeground(ThemeManager.getInstance().getTheme().getHypolineRed());
        lbl.setFont(font);
        lbl.setText(warning);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        lbl.setVerticalAlignment(SwingConstants.CENTER);
        return lbl;
    }

    /**
     * Switches the render mode to {@code SONOGRAM} or {@code TRACE}.
     */
    public void switchRenderer() {
        // Each site model receives the new mode; the key handler calls updateModel afterwards to
        // redraw.
        renderMode = (renderMode == RenderMode.TRACE) ? RenderMode.SONOGRAM : RenderMode.TRACE;
        for (SiteModel sitemodel : sitemodels)
            sitemodel.setRenderMode(renderMode);
    }

    /**
     * Sets the activeTrace to given sitemodel and deactivates all other sitemodels.
     *
     * @param sitemodel the corresponding sitemodel of a station
     */
    public void updateActiveTrace(SiteModel sitemodel) {
        for (SiteModel s : sitemodels) {
            // Uses SiteModel.equals, so exactly the matching models become active and all others
            // are deactivated.
            if (!s.equals(sitemodel))
                s.setActiveTrace(false);
            else
                s.setActiveTrace(true);
        }
    }

    /*
     *
     * RangeMarkerModel - ChangeEvent handling
     *
     */

    /**
     * Updates and repaints when a new Marker is added e.g. in the overview.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    @Override
    public void markerAdded(RangeDataEvent e) {
        // All five RangeDataListener callbacks delegate to updateModel(RangeDataEvent), which
        // ignores events in the overview and any event not about the window markers, then repaint.
        updateModel(e);
        repaint();
    }

    /**
     * Updates and repaints when a Marker is removed e.g. in the overview.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    @Override
    public void markerRemoved(RangeDataEvent e) {
        updateModel(e);
        repaint();
    }

    /**
     * Updates and repaints when a new position of a Marker is changed e.g. in the overview.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    @Override
    public void positionChanged(RangeDataEvent e) {
        updateModel(e);
        repaint();
    }

    /**
     * Updates and repaints when a new value of a Marker is changed e.g. in the overview.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    @Override
    public void valueChanged(RangeDataEvent e) {
        updateModel(e);
        repaint();
    }

    /**
     * Updates and repaints when everything is changed e.g. in the overview if markers are changed or predefined
     * Markers are loaded. In that case, allChanged() calls the updateModel method to allow a repaint.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    @Override
    public void allChanged(RangeDataEvent e) {
        updateModel(e);
        repaint();
    }

    /**
     * Updates the zoom panel's time range on an ALL_CHANGED event or when the "1a" or "1b" marker changes.
     *
     * @param e the ChangeEvent causing the responses from the changed RangeMarkerModel
     */
    public void updateModel(RangeDataEvent e) {
        // Only the zoom panel reacts, and only to ALL_CHANGED or to changes of the "1a"/"1b"
        // markers; cursor or selection moves do not retime it.
        if ((e.getType().equals("ALL_CHANGED")
                || (e.getMarker() != null && (e.getMarker().getID().equals("1a") || e.getMarker().getID().equals("1b"))))
                && isZoomPanel()) {
            // The parent's relative marker positions are mapped onto the parent's absolute window.
            // If convertToAbsolute maps 0..1 linearly, then with a parent window starting at 1000
            // with length 100 and markers 0.3 and 0.7, start becomes 1030 and length 1070 - 1030 =
            // 40.
            start = MathUtil.convertToAbsolute(
                    ((RangeMarkerModelChild<Object>) markerModel).getParent().getMarker("1a").getPosition(),
                    parent.getStart(), parent.getStart() + parent.getLength());
            length = MathUtil.convertToAbsolute(
                    ((RangeMarkerModelChild<Object>) markerModel).getParent().getMarker("1b").getPosition(),
                    parent.getStart(), parent.getStart() + parent.getLength()) - start;
            // A full update, because a new time window means the site models must reload data for
            // it.
            updateModel(true);
        }
    }

    /**
     * Zooms the seismoplot by changing the start and end position of the seismoplot-markers.
     *
     * @param zoomIn indicator if the {@code StationView} gets zoomed in (true) or out (false)
     */
    private void zoomInIncremental(boolean zoomIn) {
        double a = markerModel.getMarker("1a").getPosition();
        double b = markerModel.getMarker("1b").getPosition();
        double len = b - a;
        // Zooming in moves each marker inward by a quarter of the width, halving it: 0.3..0.7
        // becomes 0.4..0.6. It stops once half the width would fall below 0.00625, that is, when
        // the width is under 0.0125.
        if (zoomIn) {
            double adjust = .5 * len;
            if (adjust < .00625)
                return;
            markerModel.moveMarker(adjust * .5, new String[] {"1a"});
            markerModel.moveMarker(-adjust * .5, new String[] {"1b"});
        } else {
            // Zooming out doubles the width, capped at 0.95, and does nothing once the width is at
            // least 0.95. For example 0.4..0.6 (width 0.2, xlen 0.4) moves each side by 0.1 to
            // 0.3..0.7.
            double xlen = 0.95d;
            if (len >= xlen)
                return;
            xlen = Math.min(len * 2, xlen);
            double dba = -xlen * .25;
            double dbb = xlen * .25;
            // Near an edge the new window is pinned to the 0.025 or 0.975 margin with width xlen.
            // For example 0.05..0.25 would start below 0.025, so it becomes 0.025..0.425.
            if (a + dba < 0.025) {
                dba = -(a - 0.025);
                dbb = 0.025 + xlen - b;
            } else if (b + dbb > 0.975) {
                dbb = 0.975 - b;
                dba = 0.975 - xlen - a;
            }
            markerModel.moveMarker(dba, new String[] {"1a"});
            markerModel.moveMarker(dbb, new String[] {"1b"});
        }
    }

    /**
     * Updates the time axis and the sitemodels for the current start and length. Sitemodels get a full update if
     * requested or in ARRAY mode, otherwise they are only repainted.
     *
     * @param dK true to fully update each sitemodel
     */
    public void updateModel(boolean dK) {
        // The axis limits are start and start + length multiplied by 1000 and truncated to long.
        timeAxisModel.setMinimum((long) (start * 1e3));
        timeAxisModel.setMaximum((long) ((start + length) * 1e3));
        dateLabel.setText(DateTimeUtil.formatDateISO(start));
        timeAxis.repaint();
        // ARRAY mode forces a full update of every model on each call, because the beam views
        // below depend on it; otherwise a false flag only repaints.
        for (SiteModel sitemodel : sitemodels) {
            if (dK || HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
                sitemodel.update(start, length, renderMode);
                LogUtil.debug(this.getClass(), "inner child update: " + ++innerCounter);
            } else
                sitemodel.updateRepaint();
        }
        // The maximum is taken over the overview's site models, so the zoom panel scales to the
        // same peak as the overview. If that list is empty, -Float.MAX_VALUE is assigned.
        if (HypoLineManager.INSTANCE.getConfig().isCommonScaling()) {
            float curMax = -Float.MAX_VALUE;
            for (SiteModel s : HypoLineManager.INSTANCE.getCurrentSitesOverview())
                if (s.getCurrentMaxValue() > curMax)
                    curMax = s.getCurrentMaxValue();
            for (SiteModel s : sitemodels) {
                s.setCurrentMaxValue(curMax);
                s.updateRepaint();
            }
        }
        // In ARRAY mode the P and S beam views are refreshed after the site models have received
        // the new window.
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
            HypoLineManager.INSTANCE.getpBeamView().update();
            HypoLineManager.INSTANCE.getsBeamView().update();
        }
    }

    /**
     * Returns the RangeMarkerModel.
     *
     * @return the RangeMarkerModel {@code markerModel}
     */
    public RangeMarkerModel<Object> getMarkerModel() {
        return markerModel;
    }

    /**
     * Returns the start value.
     *
     * @return a double value equal to start
     */
    public double getStart() {
        return start;
    }

    /**
     * Sets the start value to the given parameter.
     *
     * @param start sets value to global variable start
     */
    public void setStart(double start) {
        // Only stores the value; the axis and site models use it on the next updateModel call.
        this.start = start;
    }

    /**
     * Returns the length value.
     *
     * @return a double value equal to length
     */
    public double getLength() {
        return length;
    }

    /**
     * Sets the value of length to the given parameter.
     *
     * @param length sets value to global variable length
     */
    public void setLength(double length) {
        // Only stores the value, like setStart; a zoom panel also overwrites it on the next window
        // marker event.
        this.length = length;
    }

    /**
     * Returns the current renderMode.
     *
     * @return the renderMode
     */
    public RenderMode getRenderMode() {
        return renderMode;
    }
}
