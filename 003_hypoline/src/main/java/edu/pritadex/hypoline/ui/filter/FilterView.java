/*
 * Builds a panel with one range-selection box per site in the overview, stacked above a shared
 * frequency axis, and lets the user set each site's filter band (fl, fu) by key preset, by dialog
 * or by mouse. Each band change is written to the child of a SiteModel from HypoLineManager: to
 * all sites when the configuration ties filters, and to the overview sites otherwise. update()
 * rebuilds the whole layout, and it runs again whenever the configuration reports an "activeSNS"
 * change. The boxes it creates share one selection model and call back into updateOtherRangeBoxes
 * and isAnyHighlighted. In ARRAY mode a key preset also refreshes both beam views.
 */
package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.range.DefaultRangeMarkerModel;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

/**
 * show selection tool.
 * 
 * 
 */
public class FilterView extends ActivateableComponent {

    private static final long serialVersionUID = 1L;

    /**
     * A single selection model is handed to every box built in update(), so all boxes work against
     * the same marker state.
     */
    private RangeMarkerModel<RangeSelectionBox> model = new DefaultRangeMarkerModel();

    /**
     * Re-entrancy guard for the tied dialog spinners. While one spinner copies its value into the
     * others, their listeners see this flag and skip their own broadcast, which would otherwise
     * recurse.
     */
    private boolean changeInProgress = false;

    /**
     * Layout sizes in pixels. LR_MARGIN is the width of the left and right columns, BORDER is the
     * gap row above and below each box, and SCALE_HEIGHT is the row that holds the frequency axis.
     */
    private static final int LR_MARGIN = 8;
    private static final int BORDER = 2;
    private static final int SCALE_HEIGHT = 20;

    /**
     * Holds the boxes from the last update(). The same list object is passed to each new
     * FrequencyAxisRenderer, which edits the boxes' selections when clicked.
     */
    List<RangeSelectionBox> rangeBoxes = new ArrayList<RangeSelectionBox>();

    private KeyListener keyListener = new KeyListener() {

        @Override
        public void keyPressed(KeyEvent e) {

            switch (e.getKeyCode()) {
                case KeyEvent.VK_I:
                    showInputWindow();
                    break;
                // Flips tying, then reapplies the first detail site's band. With tying now on,
                // every site takes that band; with it off, only the overview sites do. The step is
                // skipped when no detail site is current.
                case KeyEvent.VK_T:
                    HypoLineManager.INSTANCE.getConfig().setTieFilters(
                        !HypoLineManager.INSTANCE.getConfig().isTieFilters());
                    if (HypoLineManager.INSTANCE.getCurrentSitesDetail().size() > 0) {
                        updateSiteModels(HypoLineManager.INSTANCE.getCurrentSitesDetail().get(0).getFl(),
                            HypoLineManager.INSTANCE.getCurrentSitesDetail().get(0).getFu());
                    }
                    break;
                case KeyEvent.VK_1:
                    updateSiteModels(1, 2);
                    break;
                case KeyEvent.VK_2:
                    updateSiteModels(2, 4);
                    break;
                case KeyEvent.VK_4:
                    updateSiteModels(4, 6);
                    break;
                case KeyEvent.VK_6:
                    updateSiteModels(6, 8);
                    break;
                case KeyEvent.VK_8:
                    updateSiteModels(8, 10);
                    break;
                // Q and W pass 0 as fu, and that value is stored as given.
                case KeyEvent.VK_Q:
                    updateSiteModels(1, 0);
                    break;
                case KeyEvent.VK_W:
                    updateSiteModels(2, 0);
                    break;
                case KeyEvent.VK_A:
                    updateSiteModels(10, 12);
                    break;
                case KeyEvent.VK_B:
                    updateSiteModels(12, 16);
                    break;
                case KeyEvent.VK_C:
                    updateSiteModels(16, 20);
                    break;
                case KeyEvent.VK_D:
                    updateSiteModels(20, 24);
                    break;
                case KeyEvent.VK_E:
                    updateSiteModels(24, 28);
                    break;
                case KeyEvent.VK_F:
                    updateSiteModels(28, 32);
                    break;
                case KeyEvent.VK_H:
                    updateSiteModels(1, 10);
                    break;
                case KeyEvent.VK_J:
                    updateSiteModels(1, 20);
                    break;
                case KeyEvent.VK_K:
                    updateSiteModels(1, 60);
                    break;
                case KeyEvent.VK_L:
                    updateSiteModels(1, 80);
                    break;
                case KeyEvent.VK_X:
                    updateSiteModels(5, 20);
                    break;
                case KeyEvent.VK_Y:
                    updateSiteModels(5, 40);
                    break;
                // Alt+F1 opens the master-event legend; plain F1 opens the filter legend.
                case KeyEvent.VK_F1:
                	if(e.isAltDown())
                		Legend.legendf1(Legend.WindowName.MASTEREVENT);
                	else
                		Legend.legendf1(Legend.WindowName.FILTER);
                	break;
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }
    };

    /**
     * Writes f as fl and g as fu through setFlFu on each site's child: on every site when filters
     * are tied, and only on the overview sites otherwise. For example, key 2 with tying on sets
     * (2, 4) on all sites.
     */
    private void updateSiteModels(float f, float g) {

        if (HypoLineManager.INSTANCE.getConfig().isTieFilters()) {
            for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
                siteModel.getChild().setFlFu(f, g);
            }
        } else {
            for (SiteModel siteModel : HypoLineManager.INSTANCE.getCurrentSitesOverview()) {
                siteModel.getChild().setFlFu(f, g);
            }
        }

        // Beam views are refreshed only in ARRAY mode, after every targeted site already holds the
        // new band.
        if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode().equals(HypoLineConfiguration.HypoLineMode.ARRAY)) {
            HypoLineManager.INSTANCE.getpBeamView().update();
            HypoLineManager.INSTANCE.getsBeamView().update();
        }
    }

    /**
     * A click handled by this panel sets fl and fu to 0 on every site, whether or not filters are
     * tied.
     */
    private MouseAdapter mouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
                siteModel.getChild().setFlFu(0, 0);
            }
        }
    };

    /**
     * Minimum and preferred sizes are both 200 by 100 pixels. No boxes exist until update() runs
     * for the first time.
     */
    public FilterView() {

        setMinimumSize(new Dimension(200, 100));
        setPreferredSize(new Dimension(200, 100));

        HypoLineManager.INSTANCE.getConfig().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the "activeSNS" property triggers a rebuild; other configuration changes
                // are ignored here.
                if (evt.getPropertyName().equals("activeSNS")) {
                    update();
                }
            }
        });

        addKeyListener(keyListener);
        addMouseListener(mouseListener);
    }

    /**
     * Discards all child components. It also calls removeSiteListener on each old box before the
     * list is cleared, so no stale box stays attached to its site.
     */
    public void update() {
        removeAll();

        // Each insert at index 0 pushes earlier columns right, giving margin, FILL, margin. Column
        // 1 is the stretching one, and every component goes there.
        TableLayout layout = new TableLayout();
        layout.insertColumn(0, LR_MARGIN);
        layout.insertColumn(0, TableLayout.FILL);
        layout.insertColumn(0, LR_MARGIN);
        setLayout(layout);

        int row = 0;
        layout.insertRow(row, BORDER);
        row++;

        for (RangeSelectionBox box : rangeBoxes) {
            box.removeSiteListener();
        }
        rangeBoxes.clear();

        int size = HypoLineManager.INSTANCE.getCurrentSitesOverview().size();
        // Splits the height left after the top and bottom borders and the axis row among the
        // sites, minus one border per box. For example, height 100 with 2 sites gives (100 - 4 -
        // 20) / 2 - 2 = 36 pixels each. With no sites the value is 0, and only the axis row
        // follows.
        int perBoxHeight = size == 0 ? 0 : (int) ((getHeight() - BORDER * 2 - SCALE_HEIGHT) / size) - BORDER;

        int i = 0;
        for (SiteModel siteModel : HypoLineManager.INSTANCE.getCurrentSitesOverview()) {
            // The box is built on the child model, which is the one all the filter setters here
            // write to.
            siteModel = siteModel.getChild();
            RangeSelectionBox box = new RangeSelectionBox(siteModel, this);

            SuiteTheme theme = ThemeManager.getInstance().getTheme();

            // Every box gets the shared model, the current theme's colours and a horizontal-resize
            // cursor. A highlighted selection is drawn with the theme's getHypolineRed border.
            box.setForceSelectionBounds(true);
            box.setSelectionModel(model);
            box.setSelectionBorder(theme.getUIBorderColor());
            box.setSelectionFill(theme.getPlotForegroundColor());
            box.setSelectionBorderHighlighted(theme.getHypolineRed());
            box.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));

            box.setSelectionFillHighlighted(theme.getPlotForegroundColor());
            box.setBorder(BorderFactory.createLineBorder(theme.getUIBorderColor()));

            // Each site takes two rows, the box row followed by a BORDER gap row, so the row index
            // rises by two per site.
            layout.insertRow(row, perBoxHeight);
            add(box, "1, " + row);
            row++;
            layout.insertRow(row, BORDER);

            row++;

            rangeBoxes.add(box);
            i++;
        }

        // The axis spans 0 up to half the global sample rate, truncated to an int; a rate of 100
        // gives an end of 50.
        layout.insertRow(row, SCALE_HEIGHT);
        add(new FrequencyAxisRenderer(rangeBoxes, 0, (int) (SuiteManager.INSTANCE.getKnowledgebase()
            .getCampaignKnowledge().getGlobalSamplerate() / 2.0F)), "1, " + row);

        revalidate();
    }

    /**
     * Opens a modal dialog with one row per overview site, holding fl and fu spinners. Their
     * listeners apply each change to the models at once, so the dialog's return value is not used.
     */
    protected void showInputWindow() {

        // Variables
        TableLayout layout = new TableLayout();
        JPanel panel = new JPanel(layout);

        // Each insert shifts later columns right, so the final order is -3, 150, -3, 150. Labels
        // go in columns 0 and 2, spinners in columns 1 and 3.
        layout.insertColumn(0, -3);
        layout.insertColumn(1, 150);
        layout.insertColumn(0, -3);
        layout.insertColumn(1, 150);
        int row = 0;
        // Read once when the dialog opens, so toggling tying while the dialog is up does not
        // change how these spinners behave.
        final boolean tie = HypoLineManager.INSTANCE.getConfig().isTieFilters();

        // Creates spinners
        List<SiteModel> sites = HypoLineManager.INSTANCE.getCurrentSitesOverview();
        // All spinners exist before any listener is attached, so a tied listener can reach every
        // spinner in the array.
        final JSpinner[] flTexts = new JSpinner[sites.size()];
        final JSpinner[] fuTexts = new JSpinner[sites.size()];
        for (int j = 0; j < flTexts.length; j++) {
            flTexts[j] = new JSpinner();
            fuTexts[j] = new JSpinner();
        }

        for (final SiteModel sm : sites) {
            layout.insertRow(row, -3);
            // row starts at 0 and grows by one per site, so it doubles as this site's index into
            // the spinner arrays.
            final int counter = row;

            // add the fl spiner
            JLabel flLabel = new JLabel(sm.getId() + " fl [Hz]:");
            // The start value is read from the overview site model itself. The spinner has a
            // minimum of 0, no upper bound and a step of 1.
            flTexts[counter].setModel(new SpinnerNumberModel(Float.valueOf(sm.getFl()), Float.valueOf(0),
                null, Float.valueOf(1)));
            flTexts[counter].addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    float fl = ((Float) flTexts[counter].getValue()).floatValue();
                    // Untied, only this site's child changes. Tied, the value goes to every site
                    // and is copied into the other fl spinners; those copies fire their own
                    // listeners, which the changeInProgress flag turns into no-ops.
                    if (!tie) {
                        sm.getChild().setFl(fl);
                    } else if (!changeInProgress) {
                        changeInProgress = true;
                        for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
                            siteModel.getChild().setFl(fl);
                        }
                        for (JSpinner d : flTexts) {
                            if (d != flTexts[counter]) {
                                d.setValue(fl);
                            }
                        }
                        changeInProgress = false;
                    }
                }
            });
            panel.add(flLabel, "0, " + row);
            panel.add(flTexts[counter], "1, " + row);

            // add the fu spiner
            JLabel fuLabel = new JLabel("fu [Hz]:");
            fuTexts[counter].setModel(new SpinnerNumberModel(Float.valueOf(sm.getFu()), Float.valueOf(0), null,
                Float.valueOf(1)));
            // Mirrors the fl listener for fu and uses the same guard flag.
            fuTexts[counter].addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent evt) {
                    float fu = ((Float) fuTexts[counter].getValue()).floatValue();
                    if (!tie) {
                        sm.getChild().setFu(fu);
                    } else if (!changeInProgress) {
                        changeInProgress = true;
                        for (SiteModel siteModel : HypoLineManager.INSTANCE.getSites()) {
                            siteModel.getChild().setFu(fu);
                        }
                        for (JSpinner d : fuTexts) {
                            if (d != fuTexts[counter]) {
                                d.setValue(fu);
                            }
                        }
                        changeInProgress = false;
                    }
                }
            });
            panel.add(fuLabel, "2, " + row);
            panel.add(fuTexts[counter], "3, " + row);

            row++;
        }

        // Show the window
        JOptionPane.showOptionDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), panel,
            "Select filter parameters", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, null,
            null);
    }

    /**
     * Returns true as soon as one box reports a highlight, and false when the list is empty.
     */
    public boolean isAnyHighlighted() {

        for (RangeSelectionBox b : rangeBoxes) {
            if (b.isHighlighted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repaints every box except the one passed in, compared by reference, so the others redraw
     * while that box is being adjusted.
     */
    public void updateOtherRangeBoxes(RangeSelectionBox adjustingBox) {

        for (RangeSelectionBox box2 : rangeBoxes) {
            if (box2 != adjustingBox) {
                box2.repaint();
            }
        }
    }
}
