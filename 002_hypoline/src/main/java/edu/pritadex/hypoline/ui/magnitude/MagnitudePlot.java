/*
 * Draws a log-log plot of the measured amplitude of each traced site against its hypocentral
 * distance. Reference lines of constant local magnitude and the line of the chosen local magnitude
 * are drawn over it, and the user can set that magnitude. recalculate gathers the sites and their
 * mean amplitude and magnitude into fields that updateInfoText and paintComponent read.
 * setLocalMagnitude clamps the value, gives simulated amplitudes to each site with an epicentral
 * distance, and passes the value on to the map and the magnitude panel. Keys and clicks change the
 * magnitude, the zoom row or whether the info list is shown, then refresh the text and repaint.
 * PlotScale captures the panel size and zoom range for one paint or click, and toScreen and toData
 * convert coordinates through it.
 */
package edu.pritadex.hypoline.ui.magnitude;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ViewPanel;
import edu.pritadex.commons.util.FormatUtil;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.MessageUtil;
import edu.pritadex.commons.util.PrefixedValue;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

/**
 * Plot of peak-to-peak amplitudes over hypocentral distance.
 * 
 * The plot draws reference magnitude lines and the line of the chosen local
 * magnitude.
 */
public class MagnitudePlot extends ViewPanel {
  private static final long serialVersionUID = 1L;
  /**
   * Alias of the panel for the anonymous click adapter, where this names the adapter.
   */
  final MagnitudePlot self = this;
  /** Currently valid Site to show. */
  private List<SiteModel> sites = new ArrayList<>();
  /** Mean amplitude of the shown sites. */
  private float meanAmplitude;
  /**
   * Mean of the valid site magnitudes (not NaN, absolute value below 20), set by recalculate; NaN
   * when no site has one. Key B copies it into the local magnitude.
   */
  float meanMagnitude;
  /** Currently chosen local magnitude, NaN if none. */
  public float localMagnitude = Float.NaN;
  /** Text listing the amplitudes and magnitudes per site. */
  private JTextArea infoText;
  /**
   * Same object as this, set in the constructor; the info text area's mouse handler uses it to
   * report hovering.
   */
  MagnitudePlot panel;
  /**
   * Wraps infoText; key T adds it to, or removes it from, the panel's single layout cell.
   */
  JScrollPane scrollPane;
  /**
   * Axis ranges per zoom level.
   * <ul>
   * <li>minimum and maximum distance in [m].
   * <li>minimum and maximum amplitude in [m].
   * </ul>
   */
  static double[][] scaleRanges = {
    { 1000, 1000000, 0.00000001, 0.01 },
    { 100, 100000, 0.000000001, 0.001 },
    { 10, 30000, 0.000000001, 0.00001 } };
  /**
   * Row of scaleRanges in use; 0 is the widest range and the last row the narrowest. Each new
   * PlotScale reads it.
   */
  int scaleIndex = 0;
  /**
   * Converter between (distance, amplitude) points and magnitudes, used for clicks and for every
   * magnitude line drawn.
   */
  LocalMagnitude magnitudeCalc = new LocalMagnitude();
  /** Label for magnitude axis. */
  private String label = "Amplitude pp";
  /** Optional display traces active for local magnitude calculation. */
  boolean showInfo = false;
  /**
   * Bold font for the magnitude label, small font for axis labels and the info text.
   */
  private static final Font boldFont = new Font("Arial", Font.BOLD, 12);
  private static final Font smallFont = new Font("Arial", Font.PLAIN, 10);
  /**
   * Thick stroke for site crosses and the local magnitude line, thin one for reference lines and
   * axes.
   */
  private static final Stroke thickStroke = new BasicStroke(2,
    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
  private static final Stroke thinStroke = new BasicStroke(1);
  /**
   * Colours taken from the current theme by applyTheme, for active sites, reference lines and
   * inactive sites.
   */
  private Color activeColor;
  private Color gridColor;
  private Color inactiveColor;
  /** Local Magnitude input. */
  private KeyListener keyHandler = new KeyListener() {
    
    @Override
    public final void keyTyped(final KeyEvent ke) {
      // not needed
    }

    // Each handled key changes state and then reaches the text update and repaint at the end. Zoom
    // keys at the end of the range return early, so nothing is redrawn; unhandled keys still
    // refresh.
    @Override
    public final void keyPressed(final KeyEvent ke) {
      switch (ke.getKeyCode()) {
        case KeyEvent.VK_UP:
          // NaN plus 0.1 stays NaN, so the arrows do nothing until a magnitude has been chosen;
          // setLocalMagnitude clamps the result to -4..9.5.
          setLocalMagnitude(localMagnitude + 0.1f);
          break;
        case KeyEvent.VK_DOWN:
          setLocalMagnitude(localMagnitude - 0.1f);
          break;
        case KeyEvent.VK_LEFT:
          // LEFT moves to the next, narrower row (smaller distances and amplitudes), RIGHT moves
          // back toward row 0.
          if (scaleIndex < scaleRanges.length - 1) {
            scaleIndex++;
          } else {
            return;
          }
          break;
        case KeyEvent.VK_RIGHT:
          if (scaleIndex > 0) {
            scaleIndex--;
          } else {
            return;
          }
          break;
        case KeyEvent.VK_B:
          // If recalculate found no valid site magnitude, meanMagnitude is NaN, and
          // setLocalMagnitude passes that NaN unclamped to the sites and panels.
          setLocalMagnitude(meanMagnitude);
          break;
        case KeyEvent.VK_T:
          // The panel is emptied and, when the list is shown, the scroll pane fills cell 0,0;
          // revalidate lays out the change.
          showInfo = !showInfo;
          removeAll();
          if (showInfo) { add(scrollPane, "0, 0"); }
          revalidate();
          repaint();
          break;
        case KeyEvent.VK_F1:
          // Alt+F1 opens one legend window, plain F1 another.
          if (ke.isAltDown()) {
            Legend.showLegend(Legend.WindowName.MASTEREVENT);
          } else {
            Legend.showLegend(Legend.WindowName.MAGMAP2);
          }
          break;
        case KeyEvent.VK_I:
          MagnitudePlot thisPanel = MagnitudePlot.this;
          // Entering a magnitude needs a set epicenter; without one a warning is shown and no
          // dialog opens.
          if (!HypoLineController.getInstance().mainWindow.mapPanel
            .epicenter.isSet()) {
            MessageUtil.showWarning(thisPanel.getClass(), "Epicenter not set", true);
            break;
          }
          // Dialog body in one row: label, a 10-pixel gap, then the spinner.
          JPanel panel = new JPanel(new TableLayout(
            new double[][] { { -3, 10, -1 }, { -1 } }));
          panel.add(new JLabel("New local magnitude"),
            "0, 0");
          JSpinner spMagnitude;
          spMagnitude = new JSpinner();
          // The spinner starts at the current magnitude, has no bounds and steps by 0.1; the
          // limits come later from the clamp in setLocalMagnitude.
          spMagnitude.setModel(new SpinnerNumberModel(
            Double.valueOf(thisPanel.localMagnitude),
            null, null, Double.valueOf(0.1)));
          panel.add(spMagnitude, "2, 0");
          // DEFAULT_OPTION shows only an OK button; closing the dialog returns CLOSED_OPTION, so
          // the value is applied only on OK.
          int dialogState = JOptionPane.showConfirmDialog(
            HypoLineController
              .getInstance().app.frame, panel,
            "Choose accurate epidepth", JOptionPane.DEFAULT_OPTION);
          if (dialogState == JOptionPane.OK_OPTION) {
            thisPanel.setLocalMagnitude(((Double) spMagnitude
              .getValue()).floatValue());
          }
          break;
      }
      updateInfoText();
      repaint();
    }

    @Override
    public final void keyReleased(final KeyEvent ke) {
    }
  };

  /**
   * Wires key and mouse input, builds the info text area and applies the theme. The info list
   * stays out of the layout until key T is pressed.
   */
  public MagnitudePlot() {
    super(HypoLineController.getInstance().viewSettings);
    panel = this;
    addKeyListener(keyHandler);
    (new edu.pritadex.commons.nswing.ClickAdapter() {
      @Override
      public final void onClick(MouseEvent event) {
        // Left click turns the clicked pixel into a (distance, amplitude) point and applies its
        // magnitude. Right click clears the magnitude but tells only the magnitude panel, so the
        // sites' simulated amplitudes and the map keep their last values. Other buttons change
        // nothing.
        if (event.getButton() == MouseEvent.BUTTON1) {
          Point2D.Double clicked =
            toData(event.getPoint(),
              new PlotScale(self));
          // magnitudeAt gives the magnitude whose line passes through the clicked point;
          // setLocalMagnitude then clamps it.
          float magnitude = magnitudeCalc.magnitudeAt(clicked);
          setLocalMagnitude(magnitude);
        } else if (event.getButton() == MouseEvent.BUTTON3) {
          localMagnitude = Float.NaN;
          HypoLineController.getInstance().mainWindow.magnitudePanel
            .setLocalMagnitude(localMagnitude);
        } else {
          return;
        }
        updateInfoText();
        repaint();
      }
    }).install(this, HypoLineController.getInstance());
    infoText = new JTextArea() {
      private static final long serialVersionUID = 1L;

      @Override
      protected final void processMouseEvent(final MouseEvent event) {
        // Tell the enclosing panel whether the mouse is over the text area.
        super.processMouseEvent(event);
        if (event.getID() == MouseEvent.MOUSE_ENTERED) {
          panel.setMouseOverChild(true);
        } else if (event.getID() == MouseEvent.MOUSE_EXITED) {
          panel.setMouseOverChild(false);
        }
      }
    };
    infoText.setEditable(false);
    infoText.setFocusable(false);
    infoText.setFocusable(false);
    infoText.setLineWrap(true);
    infoText.setFont(smallFont);
    scrollPane = new JScrollPane(infoText,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Scrolls 16 pixels per unit step.
    scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    // One cell filling the whole panel; it holds the scroll pane only while the info list is
    // shown.
    setLayout(new TableLayout(new double[][] { { -1 }, { -1 } }));
    // Colours are applied now and again on every theme change.
    applyTheme();
    ThemeManager.getInstance();
    ThemeManager.addThemeListener(this, this::applyTheme);
  }
  
  /** Update the info text displayed on keypress ('T'). */
  final void updateInfoText() {
    String newText = "";
    for (SiteModel siteModel : sites) {
      String ampString = "-";
      String amplitude = "Amp";
      // An amplitude shows as '-' when it is NaN or not positive, and a magnitude when it is NaN
      // or has absolute value 20 or more. These are the same filters recalculate uses for the
      // means.
      if (!Float.isNaN(siteModel.getMagnitudeAmpMy())
        && siteModel.getMagnitudeAmpMy() > 0.0f) {
        ampString = FormatUtil.formatAmplitude(siteModel.getMagnitudeAmpMy());
      }
      String magnitude = "ML";
      String mlString = "-";
      if (!Float.isNaN(siteModel.getMagnitudeMl())
        && Math.abs(siteModel.getMagnitudeMl()) < 20.0f) {
        mlString = FormatUtil.formatMagnitude((double) siteModel.getMagnitudeMl());
      }
      // One line per site: id, the amplitude label with [my], the amplitude, the ML label and the
      // magnitude.
      newText = newText +
        siteModel.getId() +
        " " +
        amplitude +
        "[my] " +
        ampString +
        " " +
        magnitude +
        " " +
        mlString +
        "\n";
    }
    String localMagnitudeIntro = "-";
    // meanAmplitude is NaN when no site had a positive amplitude, and shows as '-'.
    if (!Float.isNaN(meanAmplitude)) {
      localMagnitudeIntro = FormatUtil.formatAmplitude(meanAmplitude);
    }
    newText = newText + 
      "Mean Amp [my] " +
      localMagnitudeIntro +
      "\n";
    // Mean and chosen magnitude are listed only when an epicenter is set; otherwise one notice
    // line replaces them.
    if (HypoLineController.getInstance().mainWindow.mapPanel.epicenter.isSet()) {
      localMagnitudeIntro = "-";
      if (!Float.isNaN(meanMagnitude)) {
        localMagnitudeIntro = FormatUtil.formatMagnitude((double) meanMagnitude);
      }
      newText = newText 
        + "Mean ML " + localMagnitudeIntro + "\n";
      localMagnitudeIntro = "-";
      if (!Float.isNaN(localMagnitude)) {
        localMagnitudeIntro = FormatUtil.formatMagnitude((double) localMagnitude);
      }
      newText = newText 
        + "Local Magnitude " + localMagnitudeIntro + "\n";
    } else {
      newText = newText + "Epicenter not set!" + "\n";
    }
    infoText.setText(newText);
  }
  
  /** Collect the sites with traces and compute mean amplitude and magnitude. */
  public final void recalculate() {
    // Rebuilds the site list from scratch on each call; only children with an EW or NS trace are
    // kept.
    sites.clear();
    int mlCount = 0;
    int ampCount = 0;
    meanAmplitude = 0.0f;
    meanMagnitude = 0.0f;
    SiteModel siteModel;
    for (Iterator<SiteModel> siteIter =
            HypoLineController.getInstance().sites.iterator();
            siteIter.hasNext(); ) {
      siteModel = siteIter.next().getChild();
      if ((siteModel.getTraceEW() != null)
        || (siteModel.getTraceNS() != null)) {
        sites.add(siteModel);
        // Amplitudes count only when positive, magnitudes only when their absolute value is below
        // 20; NaN fails both tests.
        if (!Float.isNaN(siteModel.getMagnitudeAmpMy())
          && siteModel.getMagnitudeAmpMy() > 0.0f) {
          meanAmplitude +=
            siteModel.getMagnitudeAmpMy();
          ampCount++;
        }
        if (!Float.isNaN(siteModel.getMagnitudeMl())
          && Math.abs(siteModel.getMagnitudeMl()) < 20) {
          meanMagnitude +=
            siteModel.getMagnitudeMl();
          mlCount++;
        }
      }
    }
    // Float division: with a count of 0 the sum is 0 too, and 0/0 yields NaN. Example: amplitudes
    // 2.0 and 4.0 plus one NaN give count 2 and mean 3.0.
    meanAmplitude /= ampCount;
    meanMagnitude /= mlCount;
    updateInfoText();
    repaint();
  }

  /** Set Local Magnitude for simulated amplitudes/displacements.
   * 
   * @param newLocalMagnitude
   * local magnitude
   */
  public final void setLocalMagnitude(final float newLocalMagnitude) {
    // Clamp to -4..9.5: 10.2 becomes 9.5 and -5 becomes -4. NaN passes through both Math calls
    // unchanged.
    localMagnitude = Math.max(-4, Math.min(newLocalMagnitude, 9.5f));
    // Simulated amplitudes come from each site's epicentral distance, not the hypocentral distance
    // that is plotted.
    LocalMagnitude localMagnitude2 = new LocalMagnitude();
    // Walks all controller sites, not only the traced ones in sites; sites with a NaN epicentral
    // distance are left untouched.
    for (Iterator<SiteModel> siteIter =
            HypoLineController.getInstance().sites.iterator();
            siteIter.hasNext(); ) {
      SiteModel siteModel = siteIter.next().getChild();
      if (!Double.isNaN(siteModel.getEpiDist())) {
        siteModel.setSimulatedAmplitude(
          localMagnitude2.simulatedAmplitude((float) siteModel.getEpiDist(), localMagnitude));
        siteModel.updateRepaint();
      }
    }
    HypoLineController.getInstance().mainWindow.mapPanel.refresh();
    HypoLineController.getInstance().mainWindow.magnitudePanel
      .setLocalMagnitude(localMagnitude);
  }

  @Override
  public void paintComponent(final Graphics graphics) {
    super.paintComponent(graphics);
    Graphics2D g = (Graphics2D) graphics;
    SwingUtil.setRenderQuality(g, SwingUtil.RenderQuality.HIGH);
    // One scale for the whole paint, so every conversion uses the same size and zoom.
    MagnitudePlot.PlotScale scale = new PlotScale(this);
    // Reference magnitude lines
    g.setFont(smallFont);
    g.setColor(gridColor);
    g.setStroke(thinStroke);
    PlotScale scale1 = scale;
    Graphics2D g2 = g;
    MagnitudePlot thisPanel = this;
    // Magnitude range seen in the panel, from the bottom-left corner (smallest distance and
    // amplitude) to the top-right corner, limited to -4..9.
    double minimum =
      Math.max(thisPanel.magnitudeCalc.magnitudeAt(scale1.minCorner),
        -4);
    double maximum =
      Math.min(thisPanel.magnitudeCalc.magnitudeAt(scale1.maxCorner),
        9);
    float step = 1;
    LocalMagnitude magnitudeCalc = thisPanel.magnitudeCalc;
    // Ends of LocalMagnitude's distance range, times 1000 to match the distance axis in metres.
    double distance = LocalMagnitude.getDistanceRange()[0] * 1000;
    magnitudeCalc = thisPanel.magnitudeCalc;
    double distance2 = LocalMagnitude.getDistanceRange()[1] * 1000;
    // Half-unit lines when at most four magnitude units are visible. Example: a range of 1.3 to
    // 4.2 spans 2.9, so lines run 0, 0.5, ..., 4.0, starting one below the truncated minimum.
    if (maximum - minimum <= 4) {
      step = 0.5f;
    }
    // Data distance at the right end of the x-axis line (pixel width - 26); the reference lines
    // end there and are labelled there.
    double axisEnd =
      thisPanel
        .toData(
          new Point(scale1.width - 30 + 4, 0),
          scale1).x;
    // Each reference line has three straight segments: panel left edge to range start, across the
    // range, then range end to axis end. The outer segments are drawn only when their end lies
    // right of their start.
    for (float increasingM = (int) minimum - 1; increasingM <= maximum;
                    increasingM += step) {
      double minimum2 = scale1.minCorner.x;
      LocalMagnitude magnitudeCalc2 = thisPanel.magnitudeCalc;
      Point currentPoint = thisPanel.toScreen(
        new Point2D.Double(minimum2,
          magnitudeCalc2.amplitudeAt(scale1.minCorner.x, increasingM)),
        scale1);
      LocalMagnitude magnitudeCalc3 = thisPanel.magnitudeCalc;
      Point previousPoint = thisPanel.toScreen(
        new Point2D.Double(distance,
          magnitudeCalc3.amplitudeAt(distance, increasingM)),
        scale1);
      if (currentPoint.x < previousPoint.x) {
        g2.drawLine(currentPoint.x, currentPoint.y,
          previousPoint.x, previousPoint.y);
      }
      currentPoint = previousPoint;
      LocalMagnitude magnitudeCalc4 = thisPanel.magnitudeCalc;
      previousPoint = thisPanel.toScreen(new Point2D.Double(distance2,
        magnitudeCalc4.amplitudeAt(distance2, increasingM)), scale1);
      g2.drawLine(currentPoint.x, currentPoint.y,
        previousPoint.x, previousPoint.y);
      currentPoint = previousPoint;
      LocalMagnitude magnitudeCalc5 = thisPanel.magnitudeCalc;
      previousPoint = thisPanel
        .toScreen(new Point2D.Double(axisEnd,
          magnitudeCalc5.amplitudeAt(axisEnd, increasingM)), scale1);
      if (currentPoint.x < previousPoint.x) {
        g2.drawLine(currentPoint.x, currentPoint.y,
          previousPoint.x, previousPoint.y);
      }
      // Legend
      LocalMagnitude magnitudeCalc6 = thisPanel.magnitudeCalc;
      Point labelPos = thisPanel
        .toScreen(new Point2D.Double(axisEnd,
          magnitudeCalc6.amplitudeAt(axisEnd, increasingM)), scale1);
      // Labels whose position falls below the panel's bottom edge are skipped.
      if (labelPos.y < scale1.height) {
        g2.drawString(String.format("%.1f", increasingM),
          labelPos.x + 4, labelPos.y);
      }
    }
    // Amplitudes Labels
    g.setColor(this.getForeground());
    // Axis title at a fixed position just right of the y-axis.
    g.drawString(label, 42, 10);
    // X axis
    PlotScale scale2 = scale;
    Graphics2D g3 = g;
    MagnitudePlot thisPanel2 = this;
    // horizontal axis line
    g3.drawLine(40, scale2.height - 20, scale2.width - 30 + 4,
      scale2.height - 20);
    // vertical ticks
    double nextPower =
      Math.pow(10, (int) Math.log10(scale2.axisOrigin.x));
    int count = 0;
    for (; nextPower < scale2.maxCorner.x; 
        nextPower =  nextPower * 10) {
      Point screenPos = thisPanel2
        .toScreen(new Point2D.Double(nextPower, 0),
          scale2);
      // PrefixedValue splits the value into a number and a unit prefix, so a label reads as a
      // whole number, the prefix and m.
      PrefixedValue axisVal =
        new PrefixedValue(nextPower);
      String scaleLabel = String.format("%.0f%sm",
        axisVal.value, axisVal.prefix);
      Rectangle2D labelBounds = g3.getFontMetrics()
        .getStringBounds(scaleLabel, g3);
      g3.drawLine(screenPos.x, scale2.height - 20, screenPos.x,
        scale2.height - 20 + 4);
      // A tick is labelled only if it sits at or right of the y-axis and its text fits inside the
      // panel; count tallies the labels drawn.
      if (screenPos.x >= 40
        && (screenPos.x + labelBounds.getWidth() < scale2.width)) {
        g3.drawString(scaleLabel, screenPos.x + 2,
          scale2.height - 20
            + 4 + (int) labelBounds.getHeight());
        count++;
      }
    }
    // ticks at three times the decades in case of too few labels
    if (count < 4) {
      nextPower =
        3 * Math.pow(10, (int) Math.log10(scale2.axisOrigin.x));
      while (nextPower < scale2.maxCorner.x) {
        Point screenPos = thisPanel2
          .toScreen(new Point2D.Double(nextPower, 0),
            scale2);
        PrefixedValue axisVal =
          new PrefixedValue(nextPower);
        String scaleLabel = String.format("%.0f%sm",
          axisVal.value, axisVal.prefix);
        Rectangle2D labelBounds = g3.getFontMetrics()
          .getStringBounds(scaleLabel, g3);
        g3.drawLine(screenPos.x, scale2.height - 20, screenPos.x,
          scale2.height - 20 + 4);
        if (screenPos.x >= 40
          && (screenPos.x + labelBounds.getWidth() < scale2.width)) {
          g3.drawString(scaleLabel, screenPos.x + 2,
            scale2.height - 20
              + 4 + (int) labelBounds.getHeight());
        }
        nextPower = nextPower * 10;
      }
    }
    // Y axis
    PlotScale scale3 = scale;
    Graphics2D g4 = g;
    MagnitudePlot thisPanel3 = this;
    // plotting area vertical axis line
    g4.drawLine(40, 6, 40, scale3.height - 20);
    // decade steps
    nextPower =
      Math.pow(10, (int) Math.log10(scale3.axisOrigin.y));
    count = 0;
    while (nextPower < scale3.maxCorner.y) {
      Point screenPos = thisPanel3
        .toScreen(new Point2D.Double(0, nextPower),
          scale3);
      PrefixedValue axisVal =
        new PrefixedValue(nextPower);
      String scaleLabel =
        String.format("%.0f%sm", axisVal.value, axisVal.prefix);
      Rectangle2D labelBounds = g4.getFontMetrics()
        .getStringBounds(scaleLabel, g4);
      g4.drawLine(40, screenPos.y, 36, screenPos.y);
      if ((screenPos.y - labelBounds.getHeight() > 0)
        && (screenPos.y <= scale3.height - 20)) {
        g4.drawString(scaleLabel,
          40 - 4 - (int) labelBounds.getWidth(),
          screenPos.y - 2);
        count++;
      }
      nextPower = 10 * nextPower;
    }
    // ticks at three times the decades in case of too few labels
    if (count < 5) {
      nextPower =
        3 * Math.pow(10, (int) Math.log10(scale3.axisOrigin.y));
      while (nextPower < scale3.maxCorner.y) {
        Point screenPos = thisPanel3
          .toScreen(new Point2D.Double(0, nextPower),
            scale3);
        PrefixedValue axisVal =
          new PrefixedValue(nextPower);
        String scaleLabel =
          String.format("%.0f%sm", axisVal.value, axisVal.prefix);
        Rectangle2D labelBounds = g4.getFontMetrics()
          .getStringBounds(scaleLabel, g4);
        g4.drawLine(40, screenPos.y, 36, screenPos.y);
        if (screenPos.y - labelBounds.getHeight() > 0
          && (screenPos.y <= scale3.height - 20)) {
          g4.drawString(scaleLabel,
            40 - 4 - (int) labelBounds.getWidth(),
            screenPos.y - 2);
        }
        nextPower = 10 * nextPower;
      }
    }
    // Plot data points
    g.setColor(activeColor);
    g.setStroke(thickStroke);
    PlotScale scale4 = scale;
    Graphics2D g5 = g;
    MagnitudePlot thisPanel4 = this;
    for (SiteModel siteModel : sites) {
      // x is the hypocentral distance times 1000 and y the site amplitude times 2e-06, both into
      // the axis units; sites with NaN in either are skipped.
      double hypoDist = siteModel.getHypoDist() * 1000;
      double amplitude = siteModel.getMagnitudeAmpMy() * 2e-06;
      if (Double.isNaN(hypoDist) || Double.isNaN(amplitude)) {
        continue;
      }
      Point point = thisPanel4.toScreen(
        new Point2D.Double(hypoDist, amplitude), scale4);
      // Each site is a 10-pixel cross, in the primary colour when its trace is active and the
      // secondary colour otherwise.
      g5.setColor(siteModel.isActiveTrace() ? activeColor
        : inactiveColor);
      g5.drawLine(point.x - 5, point.y, point.x + 5, point.y);
      g5.drawLine(point.x, point.y - 5, point.x, point.y + 5);
    }
    // Legend + LocalMagnitude line
    g.setFont(boldFont);
    PlotScale scale5 = scale;
    Graphics2D g6 = g;
    MagnitudePlot thisPanel5 = this;   
    LocalMagnitude magnitudeCalc7 = thisPanel5.magnitudeCalc;
    double distance3 = LocalMagnitude.getDistanceRange()[0] * 1000;
    LocalMagnitude magnitudeCalc8 = thisPanel5.magnitudeCalc;
    double distance4 = LocalMagnitude.getDistanceRange()[1] * 1000;
    float localMagnit;
    // Nothing more is drawn when no local magnitude is chosen.
    if (Float.isNaN(localMagnit = thisPanel5.localMagnitude)) {
      return;
    }
    // Same three-segment construction as the reference lines, except that the last segment runs to
    // the panel's right edge instead of the axis end.
    g6.setColor(ThemeManager.getInstance().theme.getSecondaryColor());
    double minimum3 = scale5.minCorner.x;
    LocalMagnitude magnitudeCalc9 = thisPanel5.magnitudeCalc;
    Point startPoint =
    thisPanel5.toScreen(
      new Point2D.Double(minimum3, magnitudeCalc9
        .amplitudeAt(scale5.minCorner.x, localMagnit)), scale5);
    LocalMagnitude magnitudeCalc10 = thisPanel5.magnitudeCalc;
    Point endPoint = thisPanel5.toScreen(
      new Point2D.Double(distance3, magnitudeCalc10.amplitudeAt(distance3,
      localMagnit)), scale5);
    if (startPoint.x < endPoint.x) {
      g6.drawLine(startPoint.x, startPoint.y,
        endPoint.x, endPoint.y);
    }
    startPoint = endPoint;
    LocalMagnitude magnitudeCalc11 = thisPanel5.magnitudeCalc;
    endPoint =
      thisPanel5
        .toScreen(
          new Point2D.Double(distance4, magnitudeCalc11
            .amplitudeAt(distance4, localMagnit)),
        scale5);
    g6.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    startPoint = endPoint;
    double maximum2 = scale5.maxCorner.x;
    LocalMagnitude magnitudeCalc12 = thisPanel5.magnitudeCalc;
    endPoint =
      thisPanel5
        .toScreen(
          new Point2D.Double(
            maximum2,
            magnitudeCalc12
              .amplitudeAt(scale5.maxCorner.x, localMagnit)),
          scale5);
    if (startPoint.x < endPoint.x) {
      g6.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }
    // label
    double labelXPos = scale5.axisOrigin.x * 10;
    // initial label position
    LocalMagnitude magnitudeCalc13 = thisPanel5.magnitudeCalc;
    // The label search starts one decade right of the axis origin, on the magnitude line.
    Point labPoint = thisPanel5.toScreen(
      new Point2D.Double(labelXPos,
        magnitudeCalc13.amplitudeAt(labelXPos, localMagnit)), scale5);
    // While the point lies below the x-axis, it moves left along the line by 5% of the distance
    // per step. If it is still below when the y-axis is reached, it is pinned to the corner of the
    // axes.
    while ((labPoint.y > scale5.height - 20) && (labPoint.x > 40)) {
      labelXPos = 0.95 * labelXPos;
      LocalMagnitude magnitudeCalc14 = thisPanel5.magnitudeCalc;
      labPoint =
        thisPanel5.toScreen(new Point2D.Double(labelXPos,
          magnitudeCalc14.amplitudeAt(labelXPos, localMagnit)), scale5);
    }
    if (labPoint.y > scale5.height - 20) {
      labPoint.setLocation(40, scale5.height - 20);
    }
    String labelString = String.format("Ml %.1f", localMagnit);
    Rectangle2D bounds = g6.getFontMetrics()
      .getStringBounds(labelString, g6);
    // Then, while the text would reach into the top 10 pixels, the point moves right by the
    // inverse step until the text would pass the right margin. If it is still too high, the label
    // is pinned to the top right of the plot area.
    while ((labPoint.y - bounds.getHeight() < 10)
      && (labPoint.x + bounds.getWidth() < scale5.width - 30)) {
      labelXPos = labelXPos / 0.95;
      LocalMagnitude magnitudeCalc15 = thisPanel5.magnitudeCalc;
      labPoint =
        thisPanel5.toScreen(new Point2D.Double(labelXPos,
          magnitudeCalc15.amplitudeAt(labelXPos, localMagnit)), scale5);
    }
    if (labPoint.y - bounds.getHeight() < 10) {
      labPoint.setLocation(scale5.width - 30 - (int) bounds
        .getWidth(), 10 + (int) bounds.getHeight());
    }
    // A box in the background colour is filled behind the text so that lines underneath do not
    // cross the label; the line colour is then restored.
    Color saveColor = g6.getColor();
    g6.setColor(thisPanel5.getBackground());
    g6.fillRect((int) (bounds.getX() + labPoint.x + 4),
      (int) (bounds.getY() + labPoint.y - 4),
      (int) bounds.getWidth(), (int) bounds.getHeight());
    g6.setColor(saveColor);
    g6.drawString(labelString, labPoint.x + 4, labPoint.y - 4);
  }
  /** Applies theme settings to current panel. */
  public void applyTheme() {
    // The secondary colour serves both inactive sites and, read again in paintComponent, the local
    // magnitude line.
    Theme theme = ThemeManager.getInstance().theme;
    activeColor = theme.getPrimaryColor();
    gridColor = theme.getGridColor();
    inactiveColor = theme.getSecondaryColor();
    setBackground(theme.getBackgroundColor());
  }
  /** Converts logarithmic data coordinates to screen pixels.
   @param dataPoint Data coordinates (distance, amplitude).
   @return Integer screen pixels coordinates. */
  private Point toScreen(final Point2D.Double dataPoint, 
    final PlotScale thisScale) {
    // Y is inverted in screen vs. data coordinates.
    return new Point((int) (
      (Math.log10(dataPoint.getX() / thisScale.minX) * thisScale.xScale)) + 40,
        getHeight() - 20 -
          ((int) (Math.log10(dataPoint.getY()
            / thisScale.minY) * thisScale.yScale)));
  }

  /** Converts screen pixels to logarithmic data coordinates.
   @param pixels Screen pixels coordinates.
   @return Data coordinates (distance, amplitude). */
  public final Point2D.Double toData(final Point pixels, 
    final PlotScale thisScale) {
    // Y is inverted in screen vs. data coordinates.
    return new Point2D.Double(thisScale.minX
      * Math.pow(10, (pixels.x - 40) / thisScale.xScale),
        thisScale.minY * Math.pow(10, (getHeight() - 20
            - pixels.y) / thisScale.yScale));
  }
  
  /**
   * Snapshot of the panel size and zoom range for one use. The plot area has margins of 40 pixels
   * left, 30 right, 10 top and 20 bottom, and both axes are logarithmic with a fixed number of
   * pixels per decade.
   */
  final class PlotScale {
    private final MagnitudePlot owner;
    
    public final int width;
    public final int height;
    /** Panel corners converted to data coordinates.
     <ul>
     <li><strong>x:</strong> Distance in [m].
     <li><strong>y:</strong> Amplitude in [m].
     </ul> */
    public final Point2D.Double minCorner;
    public final Point2D.Double maxCorner;
    /** Origin of the axes in data coordinates.
     <ul>
     <li><strong>x:</strong> Distance in [m].
     <li><strong>y:</strong> Amplitude in [m].
     </ul> */
    public final Point2D.Double axisOrigin;
    /** Minimum distance in [m]. */
    public final double minX;
    /** Maximum distance in [m]. */
    private double maxX;
    /** Minimum amplitude in [m]. */
    public final double minY;
    /** Maximum amplitude in [m]. */
    private double maxY;
    private int plotWidth;
    private int plotHeight;
    /** Pixels per decade on each axis. */
    public final double xScale;
    public final double yScale;
    
    public PlotScale(final MagnitudePlot sourcePanel) {
      owner = sourcePanel;
      width = owner.getWidth();
      height = owner.getHeight();
      // In this inner class scaleIndex is the enclosing panel's field, and the source panel's
      // index is copied into it; every construction in this class passes the enclosing panel
      // itself.
      scaleIndex = owner.scaleIndex;
      minX = scaleRanges[scaleIndex][0];
      maxX = scaleRanges[scaleIndex][1];
      minY = scaleRanges[scaleIndex][2];
      maxY = scaleRanges[scaleIndex][3];
      plotWidth = width - 40 - 30;
      plotHeight = height - 10 - 20;
      // Example: width 470 gives plotWidth 400; row 0 spans log10(1e6/1e3) = 3 decades, so 133.3
      // pixels per decade, and toScreen maps 10 km to pixel 40 + 133 = 173.
      xScale = plotWidth / Math.log10(maxX / minX);
      // Example: height 330 gives plotHeight 300 over 6 decades, 50 pixels each; an amplitude of
      // 1e-6 m lies 2 decades above minY, near y = 330 - 20 - 100 = 210.
      yScale = plotHeight / Math.log10(maxY / minY);
      // The corners must be computed after the scale factors, since toData reads them. They lie
      // beyond the nominal range by the margins: minCorner left of and below the axis origin,
      // maxCorner right of and above the plot area.
      minCorner =
        toData(new Point(0, height), this);
      maxCorner =
        toData(new Point(width, 0), this);
      axisOrigin =
        toData(new Point(40, height - 20), this);
    }
  }
}
