/*
 * Builds the strip beside a station trace that shows the trace name, a caption with an amplitude
 * or frequency range, and a small bracket on the right edge. A site without a child gets three
 * stacked click areas. The empty top area clears a pick chosen by the current HypoLine mode, the
 * name activates the trace, and the caption rescales the amplitude and passes the new scale to
 * matching sites in the overview and detail lists. A site with a child shows only its name, and
 * clicking it selects that station in the global configuration. The caption text is rebuilt only
 * when the site fires an "update" or "repaint" property change, so the caption stays empty until
 * the first such event.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.trace.StationView.RenderMode;
import edu.pritadex.hypoline.ui.trace.TraceRenderer.TraceType;
import edu.pritadex.sonoview.SonogramRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

/**
 * This panel shows a trace's or trace section's label and its amplitude
 * range
 */
public class LabelPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Text placed in the middle label: the whole name, or only the part after the last hyphen when
     * fullLabel is false. It is also used in the debug messages written when picks are cleared.
     */
    private final String      label;

    /**
     * Site whose scale, picks and activation state the listeners read and change. Whether it has a
     * child decides which layout the constructor builds.
     */
    private final SiteModel   site;
    /**
     * Owning view: it supplies the render mode for the caption and is told to refresh after clicks
     * on the name or the top area.
     */
    private final StationView parent;
    /**
     * When non-null it replaces the computed caption on every update event. Only the constructor
     * that takes a caption sets it, after the other fields are set.
     */
    private String            fixedCaption;
    /**
     * Caption under the name, shown in a font three points smaller and aligned to the bottom
     * right.
     */
    private final JLabel      bottomPanel      = new JLabel("");
    /**
     * Holds the label text; for a site with a child it is the only thing in the left column.
     */
    private final JLabel      middlePanel      = new JLabel("");

    /**
     * Formats amplitudes with up to five decimals and no forced trailing zeros, so 12.3456789
     * becomes "12.34568".
     */
    private DecimalFormat     df               = new DecimalFormat("#.#####");
    /**
     * When false, the computed caption is replaced by an empty string, but a fixed caption and
     * "NaN" are still shown.
     */
    private boolean           fullLabel;

    /**
     * Rebuilds the caption from the site's current scale. It is registered on the site only for
     * sites without a child, and it ignores every other property name.
     */
    PropertyChangeListener    scaleListener    = new PropertyChangeListener() {

                                                   @Override
                                                   public void propertyChange(
                                                           final PropertyChangeEvent evt) {
                                                       if (evt.getPropertyName()
                                                               .equals("update")
                                                               || evt.getPropertyName()
                                                               .equals("repaint")) {
                                                           LogUtil.debug(this
                                                                   .getClass(),
                                                                   "labelpanel update");
                                                           // A fixed caption takes precedence over every mode
                                                           // and scale rule below.
                                                           if (fixedCaption != null) {
                                                               bottomPanel
                                                               .setText(fixedCaption);
                                                           }
                                                           else {
                                                               // The unit shown is nm/s, unless magnitude mode is
                                                               // on and the site has three components, in which
                                                               // case it is nm.
                                                               String nm_s = " [nm/s] ";

                                                               if (HypoLineManager.INSTANCE
                                                                       .getConfig()
                                                                       .getHypoLineMode()
                                                                       .equals(HypoLineMode.MAGNITUDE)
                                                                       && site.getThreeComp() != null) {
                                                                   nm_s = " [nm] ";
                                                               }

                                                               // A flipped polarity replaces the unit's trailing
                                                               // space with an asterisk, so " [nm/s] " becomes "
                                                               // [nm/s]*".
                                                               if (site.isPolarityFlip()) {
                                                                   nm_s = nm_s
                                                                           .substring(
                                                                                   0,
                                                                                   nm_s.length() - 1)
                                                                                   + "*";
                                                               }
                                                               // The value shown is twice the site's current max
                                                               // value, so a max of 0.75 gives a caption of 1.5.
                                                               float maxValue = site
                                                                       .getCurrentMaxValue() * 2;

                                                               String cap = "";
                                                               // Zero, negative and NaN values all fail this test
                                                               // and show "NaN" instead.
                                                               if (maxValue > 0) {

                                                                   // In network mode, with an initialised master event
                                                                   // manager, the caption is a two-line HTML label. The
                                                                   // first line is the plain amplitude; the second is
                                                                   // the amplitude divided by getMeAmpFactor(), drawn
                                                                   // in the theme's getMEColor() colour.
                                                                   if (HypoLineManager.INSTANCE
                                                                           .getMasterEventManager()
                                                                           .isInitialized()
                                                                           && HypoLineManager.INSTANCE
                                                                           .getConfig()
                                                                           .getHypoLineMode()
                                                                           .equals(HypoLineMode.NETWORK)) {

                                                                       cap += "<html>"
                                                                               + df.format(maxValue)
                                                                               + nm_s;

                                                                       // getRGB includes the alpha byte, so an opaque
                                                                       // colour gives eight hex digits. substring(2) drops
                                                                       // the alpha for the HTML colour, turning ffff0000
                                                                       // into ff0000.
                                                                       String color = Integer
                                                                               .toHexString(ThemeManager
                                                                                       .getInstance()
                                                                                       .getTheme()
                                                                                       .getMEColor()
                                                                                       .getRGB());

                                                                       cap += "<br><font color='#"
                                                                               + color
                                                                               .substring(
                                                                                       2,
                                                                                       color.length())
                                                                                       + "'>"

                                                                                       + df

                                                                                       .format(maxValue
                                                                                               / HypoLineManager.INSTANCE
                                                                                               .getMasterEventManager()
                                                                                               .getMeAmpFactor())
                                                                                               + nm_s
                                                                                               + "</font></html>";
                                                                   }
                                                                   else {
                                                                       // In sonogram mode the caption shows the frequency
                                                                       // span from samprate / SonogramRenderer.ifft up to
                                                                       // half the sample rate; a rate of 100 gives an upper
                                                                       // bound of 50.
                                                                       if (parent
                                                                               .getRenderMode()
                                                                               .equals(RenderMode.SONOGRAM)) {
                                                                           float samprate = SuiteManager.INSTANCE
                                                                                   .getKnowledgebase()
                                                                                   .getCampaignKnowledge()
                                                                                   .getGlobalSamplerate();
                                                                           cap += MathUtil
                                                                                   .format2Digits(samprate
                                                                                           / SonogramRenderer.ifft)
                                                                                           + "-"
                                                                                           + MathUtil
                                                                                           .format2Digits(samprate / 2)
                                                                                           + "[Hz]";
                                                                       }
                                                                       else {
                                                                           // Outside network mode and sonogram mode the caption
                                                                           // is the plain amplitude with its unit, such as "1.5
                                                                           // [nm/s] ".
                                                                           cap += df
                                                                                   .format(maxValue)
                                                                                   + nm_s;
                                                                       }
                                                                   }

                                                                   // With fullLabel false the caption is still built
                                                                   // but then shown blank.
                                                                   bottomPanel
                                                                   .setText(fullLabel ? cap
                                                                           : "");
                                                               }
                                                               else {
                                                                   bottomPanel
                                                                   .setText("NaN");
                                                               }
                                                           }
                                                       }
                                                   }
                                               };

    /**
     * Used only for sites with a child. A left click looks up the site's SNS among all active SNS,
     * stores its position as the active SNS index, refreshes the selected-station display and
     * resets the main frame's split pane. If the SNS is not found nothing changes, and other
     * buttons do nothing.
     */
    MouseListener             middleMouseListenerParent = new MouseListener() {
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Positions follow the iteration order of getAllActiveSNS, so the stored index
                // matches that order; the first match ends the loop.
                int i = 0;
                for (SNS sns : SuiteManager.INSTANCE.getKnowledgebase()
                        .getStationsKnowledge().getAllActiveSNS()) {
                    if (sns.equals(site.getSns())) {
                        // Setting the index alone does not update the view, so the display refresh
                        // and split-pane reset follow it.
                        HypoLineManager.INSTANCE.getConfig().setActiveSNS(i);
                        HypoLineManager.INSTANCE.updateSelectedStationDisplay();
                        HypoLineManager.INSTANCE.getHlApp().getMainFrame()
                                .resetSplitPane();
                        return;
                    }
                    i++;
                }
            }
            else if (e.getButton() == MouseEvent.BUTTON3) {
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
        }

        @Override
        public void mouseExited(final MouseEvent e) {
        }

        @Override
        public void mousePressed(final MouseEvent e) {
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
        }
    };

    /**
     * Rescales the amplitude of a site without a child: a right click doubles the current max
     * value and a left click halves it, so 4 becomes 8 or 2. Nothing happens in sonogram mode or
     * for other buttons.
     */
    MouseListener             bottomMouseListener       = new MouseListener() {
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (!site.getRenderMode().equals(RenderMode.SONOGRAM)) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    site.setCurrentMaxValue(site.getCurrentMaxValue() * 2);
                    site.updateRepaint();
                    // Copies the new value to every overview site when common scaling is on,
                    // otherwise only to sites with the same id, and repaints each site it changes.
                    // The same is then done for the detail list.
                    for (SiteModel siteDetailAll : HypoLineManager.INSTANCE
                            .getCurrentSitesOverview()) {
                        if (HypoLineManager.INSTANCE.getConfig()
                                .isCommonScaling()
                                || siteDetailAll.getId() == site.getId()) {
                            siteDetailAll.setCurrentMaxValue(site
                                    .getCurrentMaxValue());
                            siteDetailAll.updateRepaint();
                        }
                    }
                    for (SiteModel siteDetailAll : HypoLineManager.INSTANCE
                            .getCurrentSitesDetail()) {
                        if (HypoLineManager.INSTANCE.getConfig()
                                .isCommonScaling()
                                || siteDetailAll.getId() == site.getId()) {
                            siteDetailAll.setCurrentMaxValue(site
                                    .getCurrentMaxValue());
                            siteDetailAll.updateRepaint();
                        }
                    }
                }
                else if (e.getButton() == MouseEvent.BUTTON1) {
                    // Propagates the halved value in the same way as the right-click branch.
                    site.setCurrentMaxValue(site.getCurrentMaxValue() / 2);
                    site.updateRepaint();
                    for (SiteModel siteDetailAll : HypoLineManager.INSTANCE
                            .getCurrentSitesOverview()) {
                        if (HypoLineManager.INSTANCE.getConfig()
                                .isCommonScaling()
                                || siteDetailAll.getId() == site.getId()) {
                            siteDetailAll.setCurrentMaxValue(site
                                    .getCurrentMaxValue());
                            siteDetailAll.updateRepaint();
                        }
                    }
                    for (SiteModel siteDetailAll : HypoLineManager.INSTANCE
                            .getCurrentSitesDetail()) {
                        if (HypoLineManager.INSTANCE.getConfig()
                                .isCommonScaling()
                                || siteDetailAll.getId() == site.getId()) {
                            siteDetailAll.setCurrentMaxValue(site
                                    .getCurrentMaxValue());
                            siteDetailAll.updateRepaint();
                        }
                    }
                }
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
        }

        @Override
        public void mouseExited(final MouseEvent e) {
        }

        @Override
        public void mousePressed(final MouseEvent e) {
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
        }
    };

    /**
     * Any click on the name marks this site as the active trace and refreshes the parent before
     * the pOrSActive flag is set. A left click sets the flag to true and updates the simulation
     * held by getEpiMapDb(); any other button sets it to false.
     */
    MouseListener             middleMouseListener       = new MouseListener() {
        @Override
        public void mouseClicked(final MouseEvent e) {
            site.setActiveTrace(true);
            parent.updateActiveTrace(site);
            parent.updateModel(false);

            if (e.getButton() == MouseEvent.BUTTON1) {
                site.setpOrSActive(true);
                HypoLineManager.INSTANCE.getEpiMapDb().updateSimulation();
            }
            else {
                site.setpOrSActive(false);
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
        }

        @Override
        public void mouseExited(final MouseEvent e) {
        }

        @Override
        public void mousePressed(final MouseEvent e) {
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
        }
    };

    /**
     * Clicking the empty top area clears a pick by setting it to NaN. The left button clears the P
     * pick, pCorr or magnitude1 pick, depending on the mode; the right button clears the S pick,
     * sCorr or magnitude2 pick. In any other mode nothing is cleared.
     */
    MouseListener             topMouseListener          = new MouseListener() {
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.NETWORK)) {
                    LogUtil.debug(this.getClass(),
                            "Deleting P pick of trace " + label);
                    site.setpPick(Double.NaN);
                }
                else if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.ARRAY)) {
                    site.setpCorr(Double.NaN);
                }
                else if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.MAGNITUDE)) {
                    site.setMagnitude1Pick(Double.NaN);
                }
            }
            else if (e.getButton() == MouseEvent.BUTTON3) {
                if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.NETWORK)) {
                    LogUtil.debug(this.getClass(),
                            "Deleting S pick of trace " + label);
                    site.setsPick(Double.NaN);
                }
                else if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.ARRAY)) {
                    site.setsCorr(Double.NaN);
                }
                else if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode()
                        .equals(HypoLineMode.MAGNITUDE)) {
                    site.setMagnitude2Pick(Double.NaN);
                }
            }
            // Runs after every click, including buttons and modes that clear nothing.
            parent.updateModel(false);
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
        }

        @Override
        public void mouseExited(final MouseEvent e) {
        }

        @Override
        public void mousePressed(final MouseEvent e) {
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
        }
    };

    /**
     * Constructor
     * 
     * @param name
     * @param site
     * @param parent
     * @param standard
     * @param fullLabel
     *            true if full label should be rendered, false if only the last
     *            chars
     */
    public LabelPanel(final String name, final SiteModel site,
            final StationView parent, final TraceType standard,
            final boolean fullLabel) {
        // Delegates to the four-argument constructor with the same name, site, parent and flag.
        this(name, site, parent, fullLabel);
    }

    /**
     * Constructor
     * 
     * @param fixedCaption
     *            the fixed text for the bottom label of this panel
     * @param trace
     * @param fullLabel
     *            true if full label should be rendered, false if only the last
     *            chars
     */
    public LabelPanel(final String name, final SiteModel trace,
            final StationView parent, final String fixedCaption,
            final boolean fullLabel) {
        this(name, trace, parent, fullLabel);
        // Set after the delegated constructor has registered the listener. The listener reads this
        // field only when an event arrives, so the fixed text appears from the first update event
        // on.
        this.fixedCaption = fixedCaption;
    }

    /**
     * @param name
     * @param site
     * @param fullLabel
     *            true if full label should be rendered, false if only the last
     *            chars
     */
    public LabelPanel(final String name, final SiteModel site,
            final StationView parent, final boolean fullLabel) {
        // Short labels keep only the text after the last hyphen, so "AB-CD-EFZ" becomes "EFZ"; a
        // name with no hyphen stays whole.
        this.label = fullLabel ? name : createShortLabel(name);
        this.site = site;
        this.parent = parent;
        this.fullLabel = fullLabel;
        // Keeps the current style and makes the caption font three points smaller.
        bottomPanel.setFont(bottomPanel.getFont().deriveFont(
                bottomPanel.getFont().getStyle() | Font.PLAIN,
                bottomPanel.getFont().getSize() - 3));
        bottomPanel.setVerticalAlignment(SwingConstants.BOTTOM);
        bottomPanel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Two columns: the label stack takes the spare width and the bracket gets only its minimum
        // width.
        this.setLayout(new TableLayout(new double[][] {
                { TableLayout.FILL, TableLayout.MINIMUM },
                { TableLayout.FILL } }));
        JPanel leftPanel;
        // A site without a child gets three rows: the top and bottom rows share the spare height,
        // and the name row takes only its minimum height. A site with a child gets one row that
        // holds the name.
        if(site.getChild()==null){
            leftPanel = new JPanel(new TableLayout(new double[][] {
                    { TableLayout.FILL },
                    { TableLayout.FILL, TableLayout.MINIMUM,
                        TableLayout.FILL } }));
        }else{
            leftPanel = new JPanel(new TableLayout(new double[][] {
                    { TableLayout.FILL },
                    { TableLayout.FILL }}));
        }

        // The top area is an empty panel; its only use is to receive the clicks that clear picks.
        if(site.getChild() == null){
            JPanel topPanel = new JPanel();
            leftPanel.add(topPanel, "0, 0");
            topPanel.addMouseListener(topMouseListener);
        }


        middlePanel.setText(label);
        middlePanel.setHorizontalAlignment(SwingConstants.RIGHT);

        // The mouse handlers and the scale listener are attached only in this branch. A site with
        // a child therefore never shows a caption, and a click on its name selects a station
        // instead of activating the trace.
        if(site.getChild()==null){
            leftPanel.add(middlePanel, "0, 1");
            middlePanel.addMouseListener(middleMouseListener);
            leftPanel.add(bottomPanel, "0, 2");
            bottomPanel.addMouseListener(bottomMouseListener);
            site.addPropertyChangeListener(scaleListener);
        }else{
            leftPanel.add(middlePanel, "0, 0");
            middlePanel.addMouseListener(middleMouseListenerParent);
        }

        this.add(leftPanel, "0, 0");
        // Column 1 holds the bracket drawn by TraceAxis.
        this.add(new TraceAxis(), "1, 0");
    }

    /**
     * Splits on hyphens and returns the last piece; String.split drops trailing empty pieces, so
     * "AB-" gives "AB".
     */
    private String createShortLabel(final String name) {
        String[] split = name.split("-");
        return split[split.length - 1];
    }

    /**
     * Draws a bracket on the right edge: a vertical line three pixels in from the edge, inset two
     * pixels from the top and bottom, with a five-pixel tick pointing left at each end.
     */
    class TraceAxis extends JComponent {

        private static final long serialVersionUID = 1L;

        private final int         xdist            = 3;
        private final int         ydist            = 2;
        private final int         xlength          = 5;

        public TraceAxis() {
            // The minimum width is xdist + xlength, 8 pixels, which is enough for the line and
            // both ticks.
            this.setMinimumSize(new Dimension(xdist + xlength, getHeight()));
        }

        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);

            Graphics2D g2d = (Graphics2D) g;
            // On a component 10 wide and 100 high, the line runs from (7,2) to (7,98) and both
            // ticks reach x = 2.
            g2d.drawLine(getWidth() - xdist, ydist, getWidth() - xdist,
                    getHeight() - ydist);
            g2d.drawLine(getWidth() - xdist, ydist, getWidth() - xdist
                    - xlength, ydist);
            g2d.drawLine(getWidth() - xdist, getHeight() - ydist, getWidth()
                    - xdist - xlength, getHeight() - ydist);
        }
    }

}
