/*
 * Displays an interactive slowness plane for one array phase, P or S, chosen at construction.
 * update() collects the array sites that carry a pick for that phase and turns their onset
 * corrections into beam solutions through BeamCalc. paintComponent draws those solutions, an
 * optional FK map, the slowness grid of the current coordinate model and the user's selected
 * point. The selection can be moved by mouse, by arrow keys or by the automatic median estimate;
 * updateBeamSelection turns it into a back-azimuth and apparent velocity stored on the array
 * center site, and into simulated onset corrections for every array site. The selection is kept in
 * relative coordinates equal to slowness times the model's maxValue, so each model switch is
 * followed by updateBeamSolutionFromModel to re-place it.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SwingUtil;
import edu.pritadex.commons.util.SwingUtil.RenderQuality;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.Legend.WindowName;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.util.HypoLineFonts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * A custom swing component that serves as a drawing canvas for beam calculations.
 * 
 */
public class BeamView extends ActivateableComponent {

    private static final long  serialVersionUID    = 7862622465076941521L;
    /**
     * Solutions from onset2beam, one entry per solution in the getBazi, getSlow, getSx and getSy
     * arrays; null while fewer than three array sites carry a pick for this phase.
     */
    private BeamCalc           beam;

    /**
     * Pixel inset of the title from the top-left corner and of the caption from the bottom-left
     * corner.
     */
    private int                textPadding         = 3;

    private BeamCoordinateSystemPainter beamCoordinateSystemPainter;

    private BeamLocationPainter beamLocationPainter;
    /**
     * The user's chosen point, held in relative coordinates where slowness times maxValue gives
     * the distance from the center.
     */
    private BeamLocation       beamSelectionLocation;
    private Color              beamColor;

    private RenderQuality      renderingQuality    = RenderQuality.HIGH;

    /**
     * Current scale: relative coordinate equals slowness times maxValue, so the same point means a
     * different velocity under another model.
     */
    private BeamCoordinateSystemModel beamCoordinateSystemModel;

    /**
     * Set by updateBeamSelection only when more than two array sites exist; otherwise it keeps its
     * last text.
     */
    private String             currentBeamCaption  = "-";

    private final String       beamViewCaption;

    private DecimalFormat      df                  = new DecimalFormat("#.##");

    /** P or S beams */
    private final boolean      pOrSBeams;

    /**
     * Subset of array sites with a non-NaN correction for this phase, cleared and refilled by
     * update() in the same order as the arrays passed to onset2beam.
     */
    private List<SiteModel>    sites               = new ArrayList<SiteModel>();

    /**
     * Array center site on which this view stores its phase's beam angle and apparent velocity;
     * null when no center site was found.
     */
    private SiteModel          beamSiteModel;

    /** Used for onset simulation, shift simulated onsets by given units i.e. 1 = 1 sample */
    private int                simulatedPOffset    = 0;
    /**
     * Changed only by Control with left or right; neither reset() nor a right click puts these
     * offsets back to zero.
     */
    private int                simulatedSOffset    = 0;

    /**
     * Dashed stroke with equal 5-pixel dashes and gaps, used only for the pRay circle.
     */
    private Stroke             simulPrayStroke     = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] { 5f }, 0f);

    /**
     * Median slowness written by automaticCalc; stays 0 until that runs.
     */
    private double             meanSlow            = 0;
    /**
     * Holds radians inside automaticCalc and is rewritten as a 0 to 360 degree azimuth at its end.
     */
    private double             meanBazi            = 0;

    /**
     * Estimates one beam from all current solutions by medians, then places the selection there.
     * Slowness is the median of getSlow, and the direction is atan2 of the medians of the scaled
     * components, an angle in radians counted counterclockwise from the x axis. The two outlier
     * tests only log a warning and never change the result. Returns with no change when no beam
     * has been computed.
     */
    public void automaticCalc() {
        if (beam == null) {
            return;
        }

        double d[] = new double[beam.getBazi().length];
        double sx[] = new double[beam.getBazi().length];
        double sy[] = new double[beam.getBazi().length];

        for (int i = 0; i < beam.getBazi().length; i++) {
            sx[i] = (beam.getSx()[i]) * beamCoordinateSystemModel.maxValue;
            // sy is negated for screen orientation. The median of negated values is the negated
            // median, so negating again below takes the angle from the unnegated y components.
            sy[i] = -(beam.getSy()[i]) * beamCoordinateSystemModel.maxValue;
            d[i] = (beam.getSlow()[i]);
        }
        Percentile p = new Percentile(50);
        meanSlow = p.evaluate(d);
        meanBazi = Math.atan2(-p.evaluate(sy), p.evaluate(sx));

        // Jackknife mit mean slow
        boolean badDataflag = false;
        for (double x : d) {
            double r = x / meanSlow;
            // A solution whose slowness is over ten times or under a tenth of the median sets the
            // flag; with a median of 0.2, values above 2 or below 0.02 count.
            if (r > 10 || r < 0.1) {
                badDataflag = true;
                break;
            }
        }
        // Jackknife mit Angle mean der Winkel
        if (badDataflag == false) {
            // Runs only when the slowness test passed; any solution whose MathUtil.compareAngles
            // result against the median direction exceeds 90 in absolute value sets the flag.
            for (int i = 0; i < sx.length; i++) {
                double bazi = Math.atan2(-sy[i], sx[i]);
                if (Math.abs(MathUtil.compareAngles((Math.toDegrees(bazi)), Math.toDegrees(meanBazi))) > 90) {
                    badDataflag = true;
                    break;
                }
            }
        }

        if (badDataflag == true) {
            LogUtil.warn(getClass(), "Warning: Jack-knifing with back-azimuth and slowness median comparisons resulted in strong outliers.", true);
        }

        // The selected point lies at radius median slowness times maxValue in the median
        // direction; y is negated because screen y grows downward.
        double dx = meanSlow * beamCoordinateSystemModel.maxValue;
        double dy = meanSlow * beamCoordinateSystemModel.maxValue;
        beamSelectionLocation.setRelativePoint(dx * Math.cos(meanBazi), -dy * Math.sin(meanBazi));

        // Converts the counterclockwise-from-x angle into one measured clockwise from the y axis
        // and wraps negatives into 0 to 360: a median direction of 90 degrees gives 0, and one of
        // 180 gives -90 and then 270.
        double angleInDegree = 90.0 - Math.toDegrees(meanBazi);
        if (angleInDegree < 0) {
            angleInDegree += 360.0;
        }
        meanBazi = angleInDegree;
    }

    /**
     * Asks for the array-response frequency in whole hertz, starting at 20, with a floor of 0 and
     * no upper bound. Only a Cancel answer returns 0; any other answer returns the spinner value.
     * A chosen value of 0 means the same to the caller as cancelling: the array response stays
     * off.
     */
    protected int getFreqFromDialog() {
        JSpinner spinner = new JSpinner();
        spinner.setModel(new SpinnerNumberModel(20, 0, null, 1));

        if (JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), spinner,
                "Which frequency [Hz] to use for array response calculation?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.CANCEL_OPTION) {
            return 0;
        }
        return (Integer) spinner.getValue();
    }

    /**
     * Sets the stored angle and velocity for this phase on the center site to NaN, which makes
     * updateBeamSolutionFromModel skip them later, and moves the selection back to the origin.
     * update() runs in every case, so the solutions are recomputed even when there is no center
     * site.
     */
    public void reset() {
        if (beamSiteModel != null) {
            if (pOrSBeams) {
                beamSiteModel.setpBeamAngle(Double.NaN);
                beamSiteModel.setpBeamAppVelocity(Double.NaN);
            } else {
                beamSiteModel.setsBeamAngle(Double.NaN);
                beamSiteModel.setsBeamAppVelocity(Double.NaN);
            }
            beamSelectionLocation.setRelativePoint(0, 0);

        }
        update();
    }

    /**
     * Returns the first array site whose id equals the id of its array's center, or null when none
     * matches; init stores the result as beamSiteModel.
     */
    public SiteModel getCurrentSiteCenterDetail() {
        // find the array center site
        for (SiteModel sm : HypoLineManager.INSTANCE.getCurrentSitesDetail()) {
            if (sm.getSns() == null || !sm.getId().equals(sm.getSns().getCenter().getId()))
                continue;

            return sm;
        }

        return null;
    }

    /**
     * Builds a fresh list, in the manager's order, of the sites that belong to an array. Both the
     * beam computation and the onset simulation index their arrays in this order.
     */
    public List<SiteModel> getCurrentSitesDetail() {
        List<SiteModel> siteModels = new ArrayList<SiteModel>();
        for (SiteModel sm : HypoLineManager.INSTANCE.getCurrentSitesDetail()) {
            // only sites that belong to an array
            if (sm.getSns() == null)
                continue;

            siteModels.add(sm);

        }

        return siteModels;
    }

    /**
     * Turns the selected point into a back-azimuth and apparent velocity, then pushes them and the
     * simulated onsets to the sites. The velocity is maxValue divided by the relative distance:
     * with the local model's maxValue of about 1.4286 and a distance of 0.2 it is about 7.14. At
     * the origin the division by zero gives Infinity. The simulation and the caption update need
     * more than two array sites; with fewer, only the stored values change.
     */
    public void updateBeamSelection() {
        double angle = beamSelectionLocation.getAngle();
        double velocity = 1.0 / beamSelectionLocation.getRelativeDistance() * beamCoordinateSystemModel.maxValue;

        // save to siteModel
        if (HypoLineManager.INSTANCE != null && beamSiteModel != null) {
            if (pOrSBeams) {
                beamSiteModel.setpBeamAngle(angle);
                beamSiteModel.setpBeamAppVelocity(velocity);
            } else {
                beamSiteModel.setsBeamAngle(angle);
                beamSiteModel.setsBeamAppVelocity(velocity);
            }

        }

        List<SiteModel> dataSites = getCurrentSitesDetail();
        float[] xOffset = new float[dataSites.size()];
        float[] yOffset = new float[dataSites.size()];
        // Converts the integer sample offset into seconds below.
        float samplerate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

        int i = 0;
        for (SiteModel sm : dataSites) {
            xOffset[i] = (float) sm.getXOffsetKm();
            yOffset[i] = (float) sm.getYOffsetKm();
            i++;
        }

        if (dataSites.size() > 2) {
            // Simulation

            BeamCalc b = new BeamCalc(dataSites.size());
            // Dividing by maxValue turns the relative point back into slowness components, and y
            // is negated out of screen orientation; BeamCalc then predicts an onset per site for
            // that slowness vector.
            b.beam2onset(xOffset, yOffset, (float) (beamSelectionLocation.getRelativeX() / beamCoordinateSystemModel.maxValue),
                    (float) (-beamSelectionLocation.getRelativeY() / beamCoordinateSystemModel.maxValue));

            // Picks a reference site. Because nnc grows on every pass, the test holds for the
            // first site and for every active site, and the last site that passes wins. So the
            // reference is the last active site, or the first site when none is active.
            int nnc = 0;
            double soff = 0;
            double simultoff = 0;
            for (int j = 0; j < dataSites.size(); j++) {
                if (nnc == 0 || dataSites.get(j).isActiveTrace()) {
                    if (pOrSBeams) {
                        soff = dataSites.get(j).getpCorr();
                    } else {
                        soff = dataSites.get(j).getsCorr();
                    }
                    simultoff = b.getSimult()[j];
                }
                nnc++;
            }

            for (int j = 0; j < dataSites.size(); j++) {
                LogUtil.info(this.getClass(), "Simulated onset " + dataSites.get(j).getId() + " " + b.getSimult()[j]);

                // Each simulated correction is the reference's measured correction, plus the
                // user's sample shift in seconds, plus this site's predicted onset relative to the
                // reference's. At a sample rate of 100, an offset of 3 moves every site by 0.03.
                // If the reference has no pick for this phase, its correction is NaN and so is
                // every simulated value.
                if (pOrSBeams) {
                    dataSites.get(j).setSimulatedpCorr(soff + simulatedPOffset / samplerate + b.getSimult()[j] - simultoff);
                    dataSites.get(j).updateRepaint();
                } else {
                    dataSites.get(j).setSimulatedsCorr(soff + simulatedSOffset / samplerate + b.getSimult()[j] - simultoff);
                    dataSites.get(j).updateRepaint();
                }

            }
            // df keeps at most two decimals, so a velocity of 7.142857 shows as 7.14.
            currentBeamCaption = df.format(velocity) + " km/s " + df.format(beamSelectionLocation.getAngle()) + "° bazi";
            LogUtil.info(getClass(), currentBeamCaption);
        }
    }

    /**
     * Keyboard control. Plain left and right move the selection by 0.01 relative units; with
     * Control held, they shift this phase's simulated onsets by one sample instead. Up lowers
     * relative y because screen y grows downward. Letter keys swap the coordinate model, toggle
     * the FK map or run the automatic estimate.
     */
    private final KeyListener keyListener  = new KeyListener() {

                                               @Override
                                               public void keyTyped(KeyEvent e) {
                                               }

                                               @Override
                                               public void keyReleased(KeyEvent e) {
                                               }

                                               @Override
                                               public void keyPressed(KeyEvent e) {
                                                   double step = 0.01d;
                                                   switch (e.getKeyCode()) {
                                                   case KeyEvent.VK_RIGHT:
                                                       if (!e.isControlDown())
                                                           beamSelectionLocation.setRelativePoint(beamSelectionLocation.getRelativeX() + step,
                                                                   beamSelectionLocation.getRelativeY());
                                                       else {
                                                           if (pOrSBeams)
                                                               simulatedPOffset++;
                                                           else
                                                               simulatedSOffset++;
                                                       }
                                                       // Runs after both branches, so a Control press also
                                                       // re-simulates the onsets with the new offset.
                                                       updateBeamSelection();
                                                       break;
                                                   case KeyEvent.VK_LEFT:
                                                       if (!e.isControlDown())
                                                           beamSelectionLocation.setRelativePoint(beamSelectionLocation.getRelativeX() - step,
                                                                   beamSelectionLocation.getRelativeY());
                                                       else {
                                                           if (pOrSBeams)
                                                               simulatedPOffset--;
                                                           else
                                                               simulatedSOffset--;
                                                       }
                                                       updateBeamSelection();
                                                       break;
                                                   case KeyEvent.VK_UP:
                                                       beamSelectionLocation.setRelativePoint(beamSelectionLocation.getRelativeX(),
                                                               beamSelectionLocation.getRelativeY() - step);
                                                       updateBeamSelection();
                                                       break;
                                                   case KeyEvent.VK_DOWN:
                                                       beamSelectionLocation.setRelativePoint(beamSelectionLocation.getRelativeX(),
                                                               beamSelectionLocation.getRelativeY() + step);
                                                       updateBeamSelection();
                                                       break;
                                                   // Each model switch is paired with
                                                   // updateBeamSolutionFromModel, because the point is
                                                   // stored scaled by maxValue and would otherwise
                                                   // imply a different velocity under the new model.
                                                   case KeyEvent.VK_N:
                                                       nearModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_V:
                                                       verticalModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_S:
                                                       shallowModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_L:
                                                       localModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_R:
                                                       regionalModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_T:
                                                       teleseismModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   case KeyEvent.VK_A:
                                                       acousticModel();
                                                       updateBeamSolutionFromModel();
                                                       break;
                                                   // The automatic pick then goes through
                                                   // updateBeamSelection, which stores it and simulates
                                                   // onsets. When beam is null, automaticCalc changes
                                                   // nothing and the current selection is stored again.
                                                   case KeyEvent.VK_B:
                                                       automaticCalc();
                                                       updateBeamSelection();
                                                       break;
                                                   // Toggles the array response: when off it asks for a
                                                   // frequency, when on it sets the frequency back to
                                                   // 0. A new FKAnalysis is made whenever the frequency
                                                   // is non-zero and dropped when it is 0, so
                                                   // cancelling the dialog leaves the FK plot off.
                                                   case KeyEvent.VK_C: {
                                                       if (arrayResponseFreq == 0) {
                                                           arrayResponseFreq = getFreqFromDialog();
                                                       } else
                                                           arrayResponseFreq = 0;
                                                       if (arrayResponseFreq == 0)
                                                           fkAnalysis = null;
                                                       else
                                                           fkAnalysis = new FKAnalysis();
                                                   }
                                                       break;
                                                   // Toggles the FK map alone and leaves
                                                   // arrayResponseFreq as it is, so updateFK may pass a
                                                   // frequency of 0.
                                                   case KeyEvent.VK_F: {
                                                       if (fkAnalysis == null)
                                                           fkAnalysis = new FKAnalysis();
                                                       else
                                                           fkAnalysis = null;

                                                   }
                                                       break;
                                                   // Alt+F1 shows the master-event legend instead of
                                                   // the beam legend.
                                                   case KeyEvent.VK_F1:
                                                       if (e.isAltDown())
                                                           Legend.legendf1(WindowName.MASTEREVENT);
                                                       else
                                                           Legend.legendf1(WindowName.BEAM);
                                                       break;
                                                   }
                                                   // Runs after every key, handled or not.
                                                   updateFK();
                                                   repaint();
                                               }
                                           };

    /**
     * Size of the sonogram palette; normalized FK values from 0 to 1 are spread over indices 0
     * through colorNo - 1.
     */
    private final int          colorNo             = Colors.SONOGRAM.length;

    /**
     * Non-null while the FK map is on; a new instance replaces it on each switch-on, and only P
     * views update or draw it.
     */
    private FKAnalysis         fkAnalysis          = null;

    /**
     * Array-response frequency in hertz from the dialog; 0 means the response is off.
     */
    private int                arrayResponseFreq   = 0;

    /**
     * A left click places the selection at the clicked pixel, converted through the component
     * size, then stores it and simulates onsets. A right click clears the stored solution and sets
     * every array site's simulated correction for this phase to NaN. Any other button only
     * repaints.
     */
    private final MouseListener mouseListener      = new MouseAdapter() {
                                                       @Override
                                                       public void mouseClicked(MouseEvent e) {
                                                           if (e.getButton() == MouseEvent.BUTTON1) {
                                                               beamSelectionLocation.setAbsolutePoint(e.getPoint(), getWidth(), getHeight());
                                                               updateBeamSelection();
                                                           } else if (e.getButton() == MouseEvent.BUTTON3) {
                                                               reset();
                                                               for (SiteModel sm : getCurrentSitesDetail()) {
                                                                   if (pOrSBeams)
                                                                       sm.setSimulatedpCorr(Double.NaN);
                                                                   else
                                                                       sm.setSimulatedsCorr(Double.NaN);
                                                                   sm.updateRepaint();
                                                               }
                                                           }

                                                           repaint();
                                                       }
                                                   };

    /**
     * pOrSBeams is assigned first because the colour, the title and init depend on it: true gives
     * the P view titled Pc beam, false the S view titled Sc beam. init() runs last, after the
     * listeners and background are in place.
     */
    public BeamView(boolean pOrSBeams) {
        this.pOrSBeams = pOrSBeams;

        addMouseListener(mouseListener);
        addKeyListener(keyListener);
        if (pOrSBeams) {
            beamColor = ThemeManager.getInstance().getTheme().getHypolineBlue();
            beamViewCaption = "Pc beam";
        } else {
            beamColor = ThemeManager.getInstance().getTheme().getHypolineGreen();
            beamViewCaption = "Sc beam";
        }
        setBackground(ThemeManager.getInstance().getTheme().getMapBackgroundColor());

        init();
    }

    /**
     * Order matters: the painters and the selection must exist before setRenderingQuality and
     * localModel, which both call into beamCoordinateSystemPainter. The center site is looked up
     * only when the manager instance exists. The local model is the starting scale, and a solution
     * already stored on the center site is then restored.
     */
    public void init() {
        setLayout(null);
        // accept keyboard focus
        setFocusable(true);
        // every pixel is opaque
        setOpaque(true);

        beamCoordinateSystemPainter = new BeamCoordinateSystemPainter();
        beamLocationPainter = new BeamLocationPainter();
        beamSelectionLocation = new BeamLocation();

        if (HypoLineManager.INSTANCE != null)
            beamSiteModel = getCurrentSiteCenterDetail();

        setRenderingQuality(RenderQuality.HIGH);

        localModel();

        updateBeamSolutionFromModel();
    }

    /**
     * Reverses updateBeamSelection: reads the stored azimuth and velocity for this phase and
     * places the selection at radius slowness times maxValue. Subtracting 90 degrees measures the
     * angle clockwise from screen up, so azimuth 0 lands at (0, -r) and 90 at (r, 0). Velocity 5
     * under the local model gives a radius of about 0.2857. Returns without repainting when there
     * is no center site, no model, or a NaN value.
     */
    public void updateBeamSolutionFromModel() {
        if (beamSiteModel == null || beamCoordinateSystemModel == null)
            return;
        if (pOrSBeams) {
            if (Double.isNaN(beamSiteModel.getpBeamAngle()) || Double.isNaN(beamSiteModel.getpBeamAppVelocity()))
                return;

            double angle = beamSiteModel.getpBeamAngle();

            double slowness = 1.0 / beamSiteModel.getpBeamAppVelocity();

            double dx = slowness * beamCoordinateSystemModel.maxValue;
            double dy = slowness * beamCoordinateSystemModel.maxValue;
            beamSelectionLocation.setRelativePoint(dx * Math.cos(Math.toRadians(angle - 90.0)), dy * Math.sin(Math.toRadians(angle - 90.0)));

            // Recomputes the angle and velocity from the placed point, writes them back and
            // refreshes the simulated onsets.
            updateBeamSelection();
        }

        else {
            if (Double.isNaN(beamSiteModel.getsBeamAngle()) || Double.isNaN(beamSiteModel.getsBeamAppVelocity()))
                return;

            double angle = beamSiteModel.getsBeamAngle();

            double slowness = 1.0 / beamSiteModel.getsBeamAppVelocity();

            double dx = slowness * beamCoordinateSystemModel.maxValue;
            double dy = slowness * beamCoordinateSystemModel.maxValue;
            beamSelectionLocation.setRelativePoint(dx * Math.cos(Math.toRadians(angle - 90.0)), dy * Math.sin(Math.toRadians(angle - 90.0)));

            updateBeamSelection();
        }
        repaint();
    }

    /**
     * Add models relating to earth models
     */
    public void verticalModel() {
        // Each model method builds a new model with a name and maxValue and adds labelled circles;
        // where a label is a velocity, the radius is its reciprocal, as 1/50 = 0.02 here. Handing
        // the model to the painter is what changes the drawn grid.
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Vertical", 10d);
        beamCoordinateSystemModel.addCircle("50 km/s", 0.02d);
        beamCoordinateSystemModel.addCircle("30 km/s", 0.03333333333333333d);
        beamCoordinateSystemModel.addCircle("20 km/s", 0.05d);
        beamCoordinateSystemModel.addCircle("13 km/s", 0.07692307692307693d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void teleseismModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Teleseism", 5d);
        beamCoordinateSystemModel.addCircle("20 km/s ~ 80°", 0.05d);
        beamCoordinateSystemModel.addCircle("14 km/s ~ 50°", 0.07142857142857142d);
        beamCoordinateSystemModel.addCircle("10 km/s ~ 20°", 0.1d);
        beamCoordinateSystemModel.addCircle("7 km/s", 0.14285714285714285d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void regionalModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Regional", 2.5d);
        beamCoordinateSystemModel.addCircle("SnLg", 0.2857142857142857d);
        beamCoordinateSystemModel.addCircle("Pg", 0.16666666666666666d);
        beamCoordinateSystemModel.addCircle("Pn", 0.125d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void localModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Local", 1.4285714285714286d);
        beamCoordinateSystemModel.addCircle("Rg", 0.5d);
        beamCoordinateSystemModel.addCircle("S", 0.2857142857142857d);
        beamCoordinateSystemModel.addCircle("P", 0.16666666666666666d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void nearModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Near", 2d / 3d);
        beamCoordinateSystemModel.addCircle("1.0 km/s", 1d);
        beamCoordinateSystemModel.addCircle("Rg", 0.5d);
        beamCoordinateSystemModel.addCircle("S", 0.2857142857142857d);
        beamCoordinateSystemModel.addCircle("P", 0.16666666666666666d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void acousticModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Acoustic", 0.25d);
        beamCoordinateSystemModel.addCircle("acoustic", 2.941176470588235d);
        beamCoordinateSystemModel.addCircle("0.5 km/s", 2);
        beamCoordinateSystemModel.addCircle("1.0 km/s", 1d);
        beamCoordinateSystemModel.addCircle("2 km/s", 0.5d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    public void shallowModel() {
        beamCoordinateSystemModel = new BeamCoordinateSystemModel("Shallow", 0.125d);
        beamCoordinateSystemModel.addCircle("0.15 km/s", 6.666666666666667d);
        beamCoordinateSystemModel.addCircle("0.25 km/s", 4d);
        beamCoordinateSystemModel.addCircle("0.5 km/s", 2d);
        beamCoordinateSystemModel.addCircle("1 km/s", 1d);

        beamCoordinateSystemPainter.setModel(beamCoordinateSystemModel);
    }

    /**
     * Rebuilds the beam solutions from scratch. Only array sites with a non-NaN correction for
     * this phase take part, and at least three are needed; with fewer, beam stays null and no
     * solutions are drawn.
     */
    public void update() {
        this.beam = null;

        List<SiteModel> dataSites = getCurrentSitesDetail();

        sites.clear();
        for (SiteModel s : dataSites) {
            if (pOrSBeams) {
                if (!Double.isNaN(s.getpCorr()))
                    sites.add(s);
            } else {
                if (!Double.isNaN(s.getsCorr()))
                    sites.add(s);
            }
        }

        if (sites.size() >= 3) {
            this.beam = new BeamCalc(sites.size());

            float[] xOffset = new float[sites.size()];
            float[] yOffset = new float[sites.size()];
            double[] corr = new double[sites.size()];
            float samplerate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

            int i = 0;
            for (SiteModel sm : sites) {
                xOffset[i] = (float) sm.getXOffsetKm();
                yOffset[i] = (float) sm.getYOffsetKm();

                if (pOrSBeams)
                    corr[i] = sm.getpCorr();
                else
                    corr[i] = sm.getsCorr();

                LogUtil.debug(getClass(), "Offsets: " + sm.getXOffsetKm() + " " + sm.getYOffsetKm() + " " + corr[i]);
                i++;
            }
            // Fills the per-solution arrays that the log loop, automaticCalc and paintComponent
            // read.
            beam.onset2beam(corr, xOffset, yOffset, samplerate);

            for (int j = 0; j < beam.getBazi().length; j++) {
                LogUtil.info(getClass(), "Beam " + MathUtil.format2Digits(beam.getBazi()[j]));
            }

        } else
            this.beam = null;

        // Runs whether or not a beam could be computed.
        updateFK();
        repaint();
    }

    /**
     * Recomputes the FK map only for the P view while it is switched on. It passes the current
     * maxValue and the array-response frequency, which is 0 when the map was turned on with F
     * alone.
     */
    private void updateFK() {
        if (pOrSBeams)
            if (fkAnalysis != null)
                fkAnalysis.update(beamCoordinateSystemModel.maxValue, arrayResponseFreq);

    }

    /**
     * Draws in layers, each over the last: the FK map with its axes, the slowness grid, the dashed
     * pRay circle, the title, every beam solution, the user selection, and the caption at bottom
     * left.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        // FK-Plot

        if (pOrSBeams && fkAnalysis != null) {
            double map[][] = fkAnalysis.getNormalizedMap();

            if (map != null) {
                final int fkM = map.length;
                // Reading map[0] needs a non-empty map; the first index runs across the width and
                // the second down the height.
                final int fkN = map[0].length;

                // Cell sizes are rounded up so neighbouring cells overlap instead of leaving gaps:
                // a 400-pixel width over 101 columns gives cells 4 pixels wide.
                int boxheight = (int) Math.ceil((double) getHeight() / (double) fkN);
                int boxwidth = (int) Math.ceil((double) getWidth() / (double) fkM);

                for (int i = 0; i < map.length; i++)
                    for (int j = 0; j < map[i].length; j++) {
                        // The second index is read reversed, so its index 0 is drawn at the
                        // bottom. A value of 1 maps to the last palette entry and 0 to the first;
                        // the float is truncated to an int index.
                        float color = (float) (MathUtil.convertFromTo(map[i][map[i].length-j-1], 0d, 1d, 0, colorNo - 1));
                        g2.setColor(Colors.SONOGRAM[(int)color]);
                        g2.fillRect((int) Math.floor(MathUtil.convertFromTo(i, 0, map.length, 0, getWidth())),
                                (int) Math.floor(MathUtil.convertFromTo(j, 0, map[i].length, 0, getHeight())), boxwidth, boxheight);

                    }

                // Drawing coordinate axes
                g2.setColor(Color.BLACK);
                g2.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
                g2.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
            }
        }

		beamCoordinateSystemPainter.paint(g2, 0, 0, getWidth(), getHeight());

		if (beamSiteModel != null && !Double.isNaN(beamSiteModel.getpRay())) {
			g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());

			Stroke prevStroke = g2.getStroke();

			g2.setStroke(simulPrayStroke);

			// The radius in pixels is |pRay| × maxValue × half the width, as for the painter's
			// circles. The dashed stroke is restored afterwards so later outlines stay solid.
			int ellipseSize = (int) (Math.abs(beamSiteModel.getpRay()) * beamCoordinateSystemModel.maxValue * getWidth() / 2.0);
			g2.drawOval(getWidth() / 2 - ellipseSize, getHeight() / 2 - ellipseSize, 2 * ellipseSize, 2 * ellipseSize);

			g2.setStroke(prevStroke);
		}

		// draw the view title
		g2.setFont(HypoLineFonts.semiSmallMapFont);
		g2.setColor(beamColor);

		Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(beamViewCaption, g2);

		// The baseline sits one text height below the padding, so the title starts about padding
		// pixels from the top edge.
		g2.drawString(beamViewCaption, textPadding, (int) (textPadding + stringBounds.getHeight()));

        if (beam != null) {
            for (int i = 0; i < beam.getBazi().length; i++) {
                // Draw each beam solution, clamped to a relative length of sqrt(2)
                BeamLocation test = new BeamLocation();
                // Scaled by maxValue like the selection, with sy negated into screen orientation.
                double sx = (beam.getSx()[i]) * beamCoordinateSystemModel.maxValue;
                double sy = -(beam.getSy()[i]) * beamCoordinateSystemModel.maxValue;
                double len = Math.sqrt(sx * sx + sy * sy);
                double tlen = Math.sqrt(2);

                // A solution at (3, 4) has length 5 and becomes about (0.849, 1.131), keeping its
                // direction.
                if (len > tlen) {
                    sx = (sx / len) * tlen;
                    sy = (sy / len) * tlen;
                }
                test.setRelativePoint(sx, sy);
                g2.setColor(beamColor);
                beamLocationPainter.paint(g2, 0, 0, getWidth(), getHeight(), test);
            }
        }

        // The quality is applied to g2 only here, after the beam solutions are drawn, so it
        // governs the selection and caption below.
        SwingUtil.setRenderingQuality(g2, renderingQuality);

        // draw the user selected beam location (if available)
        if (beamSelectionLocation != null) {
            g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
            beamLocationPainter.paint(g2, 0, 0, getWidth(), getHeight(), beamSelectionLocation);
        }
        // draw caption

        Rectangle2D textBounds = g2.getFontMetrics().getStringBounds(currentBeamCaption, g2);

        g2.setColor(Color.WHITE);
        // The white box starts one text height above the bottom inset and is 1.5 times that height
        // tall, reaching below the baseline so descenders sit on white.
        g2.fillRect(textPadding, (int) (getHeight() - textPadding - textBounds.getHeight()), (int) textBounds.getWidth(),
                (int) (textBounds.getHeight() * 1.5f));
        g2.setColor(Color.BLACK);

        g2.drawString(currentBeamCaption, textPadding, getHeight() - textPadding);

    }

    public final RenderQuality getRenderingQuality() {
        return renderingQuality;
    }

    /**
     * Needs beamCoordinateSystemPainter to exist already, which is why init creates the painters
     * before calling this.
     */
    public final void setRenderingQuality(RenderQuality renderingQuality) {
        this.renderingQuality = renderingQuality;

        beamCoordinateSystemPainter.setRenderQuality(this.renderingQuality);

        repaint();
    }

    /**
     * Runs the view on its own with a header file given as the first argument, or a built-in path
     * otherwise.
     */
    public static void main(String[] args) {
        new BeamView(true).debug(args.length > 0 ? args[0] : "/home/jdoe/pritadex/knowbases/Heumoeser_Hang/Felssturz/header.sht");
    }

    /**
     * Loads a header, takes the sites of the first active array and feeds BeamCalc synthetic
     * corrections in which site i lags by i samples: at a sample rate of 200 these are 0, 0.005,
     * 0.01 seconds and so on. It logs every solution, simulates onsets for the second solution,
     * which needs at least two solutions, and shows this view in a 400 by 400 frame that ends the
     * program when closed.
     */
    private void debug(String header) {
        LoadHeaderUtil.loadHeader(new File(header));
        List<Site> sites = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS()[0].getAllSites();

        float samplerate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

        beam = new BeamCalc(sites.size());

        float[] xOffset = new float[sites.size()];
        float[] yOffset = new float[sites.size()];
        double[] corr = new double[sites.size()];
        int i = 0;
        for (Site s : sites) {
            xOffset[i] = (float) s.getXOffsetKm();
            yOffset[i] = (float) s.getYOffsetKm();
            corr[i] = (double) i / samplerate;
            i++;
        }

        beam.onset2beam(corr, xOffset, yOffset, samplerate);
        for (i = 0; i < beam.getSlow().length; i++) {
            LogUtil.info(getClass(), "Slowness: " + beam.getSlow()[i] + " 1/: " + 1.0 / beam.getSlow()[i] + " Angle: " + beam.getBazi()[i] + " X: " + beam.getSx()[i]
                    + " Y: " + beam.getSy()[i]);
        }

        beam.beam2onset(xOffset, yOffset, beam.getSx()[1], beam.getSy()[1]);

        // Create a new Frame
        JFrame frame = new JFrame();
        // Set the size of the window
        frame.setSize(400, 400);

        // Set what happens when the close button is pushed
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        // Add the panel to the frame
        frame.add(this);

        // Show the frame
        frame.setVisible(true);
    }

    public BeamCalc getBeam() {
        return beam;
    }

    /**
     * Replaces the solutions without repainting or touching the FK map; the next update()
     * overwrites them.
     */
    public void setBeam(BeamCalc beam) {
        this.beam = beam;
    }

    public double getMeanSlow() {
        return meanSlow;
    }

    public void setMeanSlow(double meanSlow) {
        this.meanSlow = meanSlow;
    }

    /**
     * After automaticCalc this is an azimuth in degrees from 0 to 360, not radians.
     */
    public double getMeanBazi() {
        return meanBazi;
    }

    public void setMeanBazi(double meanBazi) {
        this.meanBazi = meanBazi;
    }

    public BeamCoordinateSystemModel getBeamCoordinateSystemModel() {
        return beamCoordinateSystemModel;
    }

    /**
     * Only the field changes: the painter keeps the model it was given last, and nothing is
     * repainted.
     */
    public void setBeamCoordinateSystemModel(BeamCoordinateSystemModel beamCoordinateSystemModel) {
        this.beamCoordinateSystemModel = beamCoordinateSystemModel;
    }

}
