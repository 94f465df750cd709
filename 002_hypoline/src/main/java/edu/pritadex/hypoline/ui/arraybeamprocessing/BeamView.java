/*
 * Plots the slowness vectors of an array beam over a polar background and lets the user steer a
 * cursor vector whose back azimuth and apparent velocity are stored on the array's center site.
 * computeBeam gathers every array site with a correlation onset for the current phase and, with at
 * least three, fills the SlownessEstimator whose vectors paintComponent draws. updateBeam works
 * the other way: it turns the cursor into a slowness, asks a SlownessEstimator for per-site delays
 * and writes simulated onsets back onto every array site. Plot coordinates are slowness times
 * scale.scale, with y growing downward, so north components are negated whenever values cross
 * between the two.
 */
package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.nswing.MouseClickHandler;
import edu.pritadex.commons.resources.Colormap;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.BasePanel;
import edu.pritadex.commons.util.KnowledgebaseLoader;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.plotting.UiFonts;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * This panel contains a simple polar projection background (directional reference)
 * and the slowness vectors of the beam.
 *
 */
public class BeamView extends BasePanel {

	private static final long serialVersionUID = 7862622465076941521L;
	/**
	 * Result of the last computeBeam; null when fewer than three sites have an onset, in which
	 * case no vectors are drawn and the B key does nothing.
	 */
	SlownessEstimator beam;
	private int labelMargin = 3;
	BeamPainter backgroundRenderer;
	private BeamDirectionPainter vectorRenderer;
	/**
	 * User-steered vector in plot units; radius 1 reaches the panel's half width.
	 */
	BeamVector cursor;
	private Color phaseColor;
	private SwingUtil.RenderQuality renderQuality = SwingUtil.RenderQuality.HIGH;
	/**
	 * Active slowness scale; scale.scale converts s/km into plot units, and its entries are
	 * labelled reference slownesses for the background.
	 */
	NamedSeries scale;
	/**
	 * Shown in the lower left corner; only updateBeam changes it, and only when more than two
	 * array sites exist.
	 */
	private String status = "-";
	private final String label;
	private DecimalFormat format = new DecimalFormat("#.##");
	/**
	 * Selects whether the p or the s fields of each site are read and written.
	 */
	final boolean pPhase;
	private List<SiteModel> activeSites = new ArrayList<SiteModel>();
	private SiteModel centerSite;
	/**
	 * Extra onset shifts in samples for the P and S beams, stepped by Ctrl+Left/Right and divided
	 * by the sample rate in updateBeam.
	 */
	int pDelay = 0;
	int sDelay = 0;
	private Stroke dashStroke =
                new BasicStroke(
                1.0f,                      // Width
                BasicStroke.CAP_BUTT,      // End cap
                BasicStroke.JOIN_BEVEL,    // Join style
                0.0f,                      // Miter limit
                new float[]{5.0f},         // Dash pattern
                0.0f                       // Dash phase
        );
	/**
	 * Set by the B key; medianAzimuth ends up as a compass bearing in degrees within [0, 360).
	 */
	double medianSlowness = 0;
	double medianAzimuth = 0;
	private final int colorCount = Colormap.COLORS.length;
	/**
	 * When non-null, an FK power map is computed and drawn, but only for the P beam.
	 */
	FKAnalysis fkAnalysis = null;
	/**
	 * Frequency in Hz for the array response; 0 means the C key has not enabled it.
	 */
	int frequency = 0;
	
	/**
	 * Every key press, recognised or not, ends in updateFkAnalysis and repaint after the switch.
	 */
	private final KeyListener keyHandler = new KeyListener(){

		@Override
		public final void keyTyped(final KeyEvent e) {}

		@Override
		public final void keyReleased(final KeyEvent e) {}

		@Override
		public final void keyPressed(final KeyEvent e) {
			switch(e.getKeyCode()) {
			// Alt+F1 shows the master event legend instead of the beam legend.
			case KeyEvent.VK_F1:
				if (e.isAltDown()){
					Legend.showLegend(Legend.WindowName.MASTEREVENT);
					break;
				}
				Legend.showLegend(Legend.WindowName.BEAM);
			break;
			// Arrow keys nudge the cursor by 0.01 plot units; Up lowers y because screen y grows
			// downward.
			case KeyEvent.VK_UP:
				cursor.setComponents(cursor.x, cursor.y - 0.01);
				updateBeam();
			break;
			case KeyEvent.VK_DOWN:
				cursor.setComponents(cursor.x, cursor.y + 0.01);
				updateBeam();
			break;
			case KeyEvent.VK_LEFT:
				// With Ctrl held, the current phase's delay shifts by one sample instead of moving
				// the cursor.
				if (!e.isControlDown()) {
					cursor.setComponents(cursor.x - 0.01, cursor.y);
				} else {
					if (pPhase) {
						pDelay--;
					} else {
						sDelay--;
					}
				}
				updateBeam();
			break;
			case KeyEvent.VK_RIGHT:
				if (!e.isControlDown()) {
					cursor.setComponents(cursor.x + 0.01, cursor.y);
				} else {
					if (pPhase) {pDelay++;} else {sDelay++;};
				}
				updateBeam();
			break;
			case KeyEvent.VK_L: {
				// applyModelBeam re-derives the cursor from the center site's stored beam, so the
				// cursor keeps its physical slowness under the new scale.
				useLocalScale();
				applyModelBeam();
			break;
			}
			// Each scale key follows the same pattern: the second constructor argument is the
			// factor, so with 0.25 a slowness of 4 s/km lands at radius 1; entries are reference
			// slownesses in s/km.
			case KeyEvent.VK_A:
				scale = new NamedSeries("Acoustic", (double) (0.25));
				scale.addEntry("acoustic", (double) (1.0/0.34));
				scale.addEntry("0.5 km/s", (double) 2.0);
				scale.addEntry("1.0 km/s", (double) 1.0);
				scale.addEntry("2 km/s", (double) 0.5);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			case KeyEvent.VK_S:
				scale = new NamedSeries("Shallow", (double) (1.0/8.0));
				scale.addEntry("0.15 km/s", (double) 1.0/0.15);
				scale.addEntry("0.25 km/s", (double) 1.0/0.25);
				scale.addEntry("0.5 km/s", (double) 1.0/0.5);
				scale.addEntry("1 km/s", (double) 1.0/1.0);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			case KeyEvent.VK_N:
				scale = new NamedSeries("Near", (double) (2.0/3.0));
				scale.addEntry("1.0 km/s", (double) 1.0);
				scale.addEntry("Rg", (double) 0.5);
				scale.addEntry("S", (double) 1.0/3.5);
				scale.addEntry("P", (double) 1.0/6.0);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			case KeyEvent.VK_R:
				scale = new NamedSeries("Regional", (double) (2.5));
				scale.addEntry("SnLg", (double) 1.0/3.5);
				scale.addEntry("Pg", (double) 1.0/6.0);
				scale.addEntry("Pn", (double) 1.0/8.0);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			case KeyEvent.VK_T:
				scale = new NamedSeries("Teleseism", (double) (5.0));
				scale.addEntry("20 km/s ~ 80°", (double) 1.0/20.0);
				scale.addEntry("14 km/s ~ 50°", (double) 1.0/14.0);
				scale.addEntry("10 km/s ~ 20°", (double) 1.0/10.0);
				scale.addEntry("7 km/s", (double) 1.0/7.0);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			case KeyEvent.VK_V:
				scale = new NamedSeries("Vertical", (double) (10.0));
				scale.addEntry("50 km/s", (double) 1.0/50.0);
				scale.addEntry("30 km/s", (double) 1.0/30.0);
				scale.addEntry("20 km/s", (double) 1.0/20.0);
				scale.addEntry("13 km/s", (double) 1.0/13.0);
				backgroundRenderer.setScale(scale);
				applyModelBeam();
			break;
			// B sets the cursor to the median of all beam vectors: the median magnitude for length
			// and the direction of the component-wise median vector for angle.
			case KeyEvent.VK_B: {
				if (beam != null) {
					double[] slowness = new double[beam.azimuth.length];
					double[] azimuthsX = new double[beam.azimuth.length];
					double[] azimuthsY = new double[beam.azimuth.length];
	
					for (int i = 0 ; i < beam.azimuth.length ; i++) {
						// Inverse phase coordinate system here
						azimuthsX[i] = beam.slownessX[i] * scale.scale;
						// Negating y turns north-positive slowness into screen orientation; it is
						// negated back inside atan2 below.
						azimuthsY[i] = -beam.slownessY[i] * scale.scale;
						slowness[i] = beam.slownessMagnitude[i];
					}
					final Percentile median = new Percentile();
					median.setQuantile(50.0);
					medianSlowness = median.evaluate(slowness);
					// atan2(north, east) yields a mathematical angle counterclockwise from east,
					// in radians.
					medianAzimuth = Math.atan2(-median.evaluate(azimuthsY), median.evaluate(azimuthsX));
					//Flag slownesses more than a factor of ten away from the median:
					boolean outliers = false;
					for (double s : slowness) {
						// Any magnitude more than ten times or under a tenth of the median counts
						// as an outlier; the direction check below only runs if none is found.
						boolean isOutlier = s / medianSlowness > 10 || s / medianSlowness < 0.1; 
						if (isOutlier) {
							outliers = true;
							break;
						}
					}
					if (!outliers) {
						for (int i = 0 ; i < azimuthsX.length ; i++) {
							double az = Math.atan2(-azimuthsY[i], azimuthsX[i]);
							double inAngle = MathUtil.angleDifference(Math.toDegrees(az), Math.toDegrees(medianAzimuth));
							// A vector pointing more than 90 degrees away from the median
							// direction also counts as an outlier.
							if (Math.abs(inAngle) > 90.0) {
								outliers = true;
								break;
							}
						}
					}
					// Outliers only produce a log warning; the cursor is still set from the
					// medians.
					if (outliers) {
						Log.info(this.getClass(), "Warning: Jack-knifing with back-azimuth and slowness median comparisons resulted in strong outliers.", true);
					}
					// Median slowness in plot units, used as the cursor length.
					double velocityScaled = medianSlowness * scale.scale;
					cursor.setComponents(velocityScaled * Math.cos(medianAzimuth), -velocityScaled * Math.sin(medianAzimuth));
					// Converts the mathematical angle to a compass bearing: east 0 becomes 90,
					// south -90 becomes 180, and 135 becomes -45, wrapped below to 315.
					medianAzimuth = 90.0 - Math.toDegrees(medianAzimuth); 
					if (medianAzimuth < 0.0) medianAzimuth += 360.0; 
				}
				updateBeam();
			break;
				}
			
			// C toggles: a nonzero frequency is reset to 0, otherwise the user is asked; a result
			// of 0 (including Cancel) leaves FK analysis off.
			case KeyEvent.VK_C: {
				if (frequency == 0) {
					frequency = promptFrequency();
				} else {
					frequency = 0;
				}
				if (frequency == 0) {
					fkAnalysis = null; 
				} else {
					fkAnalysis = new FKAnalysis();
				}
			break;
			}
			// F toggles FK analysis without asking, so analysis runs with whatever frequency is
			// current, 0 if C was never used.
			case KeyEvent.VK_F: {
				if (fkAnalysis == null) {
					fkAnalysis = new FKAnalysis();
				} else {
					fkAnalysis = null; 
				}
			break;
			}
				}
			updateFkAnalysis();
			repaint();
		}

	};

	/**
	 * Spinner starts at 20 Hz, is bounded below by 0 with no upper bound and steps by 1; Cancel
	 * yields 0, the same value that disables analysis.
	 */
	protected static int promptFrequency() {
		JSpinner jfreqt = new JSpinner();
		jfreqt.setModel( new SpinnerNumberModel(20, 0, null, 1));
		int ret = JOptionPane.showConfirmDialog(
				HypoLineController.getInstance().app.frame,
			    jfreqt, 
			    "Which frequency [Hz] to use for array response calculation?", 
			    JOptionPane.OK_CANCEL_OPTION, 
			    JOptionPane.QUESTION_MESSAGE, 
			    null);
		if (ret == JOptionPane.CANCEL_OPTION) {
			return 0;
		} else {
			// The spinner model was built from int values, so its value is an Integer.
			return (Integer)jfreqt.getValue();
		}
	}

	/**
	 * Left click places the cursor at the click point; right click resets the beam and clears
	 * simulated corrections on every array site.
	 */
	private final MouseClickHandler mouseHandler = new MouseClickHandler(){


		public final void onClick(MouseEvent eve) {
			if (eve.getButton() == MouseEvent.BUTTON1) {
				//Map the click to [-1, 1] relative to the panel centre
				Point point = eve.getPoint();
				double halfWidth = BeamView.this.getWidth() / 2.0;
				double halfHeight = BeamView.this.getHeight() / 2.0;
				// On a 400 pixel wide panel a click at x = 300 gives (300 - 200) / 200 = 0.5.
				cursor.x = (point.x - halfWidth) / halfWidth;
				cursor.y = (point.y - halfHeight) / halfHeight;
				// The fields were written directly, so the polar form is refreshed before
				// updateBeam reads magnitude and angle.
				cursor.updatePolar();
				updateBeam();
			} else if (eve.getButton() == MouseEvent.BUTTON3) {
				resetBeam();
				for (SiteModel arrSite : getArraySites()) {
					if (pPhase) {
						arrSite.setSimulatedpCorr(Double.NaN);
					} else {
						arrSite.setSimulatedsCorr(Double.NaN);
					}
					arrSite.updateRepaint();
				}
			}
			repaint();
		}
		
	};

	/**
	 * Clears the stored beam of the current phase on the center site, zeroes the cursor and
	 * recomputes the beam vectors; without a center site only the recompute happens.
	 */
	public final void resetBeam() {
		if (centerSite != null) {
			if (pPhase) {
				centerSite.setpBeamAngle(Double.NaN);
				centerSite.setpBeamAppVelocity(Double.NaN);
			} else {
				centerSite.setsBeamAngle(Double.NaN);
				centerSite.setsBeamAppVelocity(Double.NaN);
			}
			cursor.setComponents(0, 0);
		}
		computeBeam();
	}

	/**
	 * Returns the first updatable site whose id equals its network's center id, or null, which
	 * stops beam results from being stored.
	 */
	private static SiteModel findCenterSite() {
		for (final SiteModel site : HypoLineController.getInstance().updatableSites) {
			if (site.getSns() != null && site.getId().equals(site.getSns().getCenter().getId())) {
				return site;
			}
		}
		return null;
	}

	/**
	 * Keeps controller order; updateBeam relies on it because estimator delays are indexed by
	 * position in this list.
	 */
	public static List<SiteModel> getArraySites() {
		List<SiteModel> arraySites = new ArrayList<SiteModel>();
		for (final SiteModel site : HypoLineController.getInstance().updatableSites) {
			if (site.getSns() != null) {
				arraySites.add(site);
			}
		}
		return arraySites;
	}

	public final void updateBeam() {
		// Evaluates as scale.scale / magnitude, since magnitude is slowness times scale: with the
		// local scale 1/0.70 and magnitude 0.5 this gives about 2.86 km/s; a zero-length cursor
		// gives infinity.
		final double velocity = 1.0 / cursor.magnitude * scale.scale;
		// Results are stored only when the main window exists and a center site was found.
		if (HypoLineController.getInstance().mainWindow != null && centerSite != null) {
			if (pPhase) {
				centerSite.setpBeamAngle(cursor.angle);
				centerSite.setpBeamAppVelocity(velocity);
			} else {
				centerSite.setsBeamAngle(cursor.angle);
				centerSite.setsBeamAppVelocity(velocity);
			}
		}
		List<SiteModel> sns = getArraySites();
		float[] eastOffset = new float[sns.size()];
		float[] northOffset = new float[sns.size()];
		int counter = 0;
		final float globalSamplerate = SuiteManager.INSTANCE.getKnowledgebase().processingSettings.getGlobalSamplerate();
		for (Site site : sns) {
			eastOffset[counter] = (float) site.getXOffsetKm();
			northOffset[counter] = (float) site.getYOffsetKm();
			counter++;
		}
		// With two or fewer array sites nothing is simulated and status keeps its old text.
		if (sns.size() > 2) {
			SlownessEstimator beamNeu = new SlownessEstimator(sns.size());
			// Inverse phase coordinate system here
			beamNeu.computeSlowness(eastOffset, northOffset, (float)(cursor.x / scale.scale), (float)(-cursor.y / scale.scale));
			//Compute baseline, then compute the baselined correlation events
			double baselevelcorr = 0.0;
			double baselineDelay = 0.0;
			int count = 0;
			// Example: sites A, B, C with only B active make B's correlation and delay the
			// baseline, so B's simulated onset is its own correlation plus the sample shift.
			for (int i = 0 ; i < sns.size() ; i++) {
				//The reference is the last active trace, or the first site if no trace is active
				if (count == 0 || sns.get(i).isActiveTrace()) {
					if (pPhase) {
						baselevelcorr = sns.get(i).getpCorr();
					} else {
						baselevelcorr = sns.get(i).getsCorr();
					}
					baselineDelay = beamNeu.delays[i];
				}
				count++;
			}
			for (int i = 0 ; i < sns.size() ; i++) {
				Log.info(this.getClass(), "Simulated onset " + sns.get(i).getId() + " " + beamNeu.delays[i]);
				if (pPhase) {
					// Example: baseline 1.20 s, pDelay 2 at 100 Hz adds 0.02 s, a site delay of
					// 0.05 s against a baseline delay of 0.01 s adds 0.04 s, giving 1.26 s.
					sns.get(i).setSimulatedpCorr(baselevelcorr + pDelay / globalSamplerate + beamNeu.delays[i] - baselineDelay);
					sns.get(i).updateRepaint();
				} else {
					sns.get(i).setSimulatedsCorr(baselevelcorr + sDelay / globalSamplerate + beamNeu.delays[i] - baselineDelay);
					sns.get(i).updateRepaint();
				}
			}
			status = format.format(velocity) + " km/s " + format.format(cursor.angle) + "° bazi";
			Log.info(this.getClass(), status);
		}
	}

	/**
	 * Installs the mouse and key handlers and picks colour and label by phase; the beam vectors
	 * stay empty until computeBeam or resetBeam runs.
	 */
	public BeamView(boolean pPhase) {
		super(HypoLineController.getInstance().viewSettings);
		this.pPhase = pPhase;
		mouseHandler.install(this, HypoLineController.getInstance());
		addKeyListener(keyHandler);
		if (pPhase) {
			phaseColor = ThemeManager.getInstance().theme.getPColor();
			label = "Pc beam";
		} else {
			phaseColor = ThemeManager.getInstance().theme.getSColor();
			label = "Sc beam";
		}
		setBackground(ThemeManager.getInstance().theme.getBackgroundColor());
		initialize();
	}

	/**
	 * backgroundRenderer must exist before setRenderQuality and useLocalScale call it, and
	 * centerSite must be found before applyModelBeam reads it.
	 */
	public final void initialize() {
		setLayout(null);
		setFocusable(true);
		setOpaque(true);
		backgroundRenderer = new BeamPainter();
		vectorRenderer = new BeamDirectionPainter();
		cursor = new BeamVector();
		centerSite = findCenterSite();
		setRenderQuality(SwingUtil.RenderQuality.HIGH);
		useLocalScale();
		applyModelBeam();
	}

	/**
	 * Turns the compass bearing and velocity stored on the center site into a cursor: bearing 90
	 * with 3.5 km/s under scale 1/0.70 gives about (0.408, 0), pointing right; bearing 180 points
	 * down.
	 */
	public final void applyModelBeam() {
		if (centerSite == null || scale == null) {
			return;
		}
		if (pPhase && !Double.isNaN(centerSite.getpBeamAngle()) && !Double.isNaN(centerSite.getpBeamAppVelocity())) {
			final double beamAngle = centerSite.getpBeamAngle();
			final double velocity = (1.0 / centerSite.getpBeamAppVelocity()) * scale.scale;
			cursor.setComponents(velocity * Math.cos(Math.toRadians(beamAngle - 90.0)), velocity * Math.sin(Math.toRadians(beamAngle - 90.0)));
		} else if (!pPhase && !Double.isNaN(centerSite.getsBeamAngle()) && !Double.isNaN(centerSite.getsBeamAppVelocity())) {
			final double beamAngle = centerSite.getsBeamAngle();
			final double velocity = (1.0 / centerSite.getsBeamAppVelocity()) * scale.scale;
			cursor.setComponents(velocity * Math.cos(Math.toRadians(beamAngle - 90.0)), velocity * Math.sin(Math.toRadians(beamAngle - 90.0)));
		} else {
			// A NaN angle or velocity leaves cursor, status and simulated onsets untouched.
			return;
		}
		updateBeam();
		repaint();
	}

	/**
	 * Slowness 0.7 s/km reaches radius 1; the cursor is not adjusted here, so callers follow with
	 * applyModelBeam.
	 */
	public final void useLocalScale() {
		scale = new NamedSeries("Local", (double) (1.0/0.70));
		scale.addEntry("Rg", (double) 0.5);
		scale.addEntry("S", (double) 1.0/3.5);
		scale.addEntry("P", (double) 1.0/6.0);
		backgroundRenderer.setScale(scale);
	}

	/**
	 * Sites whose correlation for the current phase is NaN are skipped; at least three remaining
	 * sites are needed for a beam.
	 */
	public final void computeBeam() {
		beam = null;
		List<SiteModel> sites = getArraySites();
		activeSites.clear();
		for (SiteModel site : sites) {
			if (pPhase) {
				if (!Double.isNaN(site.getpCorr())) {
					activeSites.add(site);
				}
			} else {
				if (!Double.isNaN(site.getsCorr())) {
					activeSites.add(site);
				}
			}
		}
		if (activeSites.size() >= 3) {
			beam = new SlownessEstimator(activeSites.size());
			float[] eastOffset = new float[activeSites.size()];
			float[] northOffset = new float[activeSites.size()];
			double[] onsetTimes = new double[activeSites.size()];
			int counter = 0;
			final float globalSamplerate = SuiteManager.INSTANCE.getKnowledgebase().processingSettings.getGlobalSamplerate();
			for (SiteModel site : activeSites) {
				eastOffset[counter] = (float) site.getXOffsetKm();
				northOffset[counter] = (float) site.getYOffsetKm();
				if (pPhase) {
					onsetTimes[counter] = site.getpCorr();
				} else {
					onsetTimes[counter] = site.getsCorr();
				}
				Log.debug(getClass(), "Offsets: " + site.getXOffsetKm() +" "+ site.getYOffsetKm() + " " + onsetTimes[counter]);
				counter++;
			}
			// Fills the azimuth and slowness arrays that the B key and paintComponent read.
			beam.computeTripleSlowness(onsetTimes, eastOffset, northOffset, globalSamplerate);
			for (int x = 0 ; x < beam.azimuth.length ; x++) {
				Log.info(this.getClass(), "Beam " + MathUtil.round((double) beam.azimuth[x]));
			}
		} else {
			beam = null;
		}
		// The FK map is refreshed on every recompute because it depends on the same picks.
		updateFkAnalysis();
		repaint();
	}

	/**
	 * Re-run after every key press as well, so scale and frequency changes reach the power map.
	 */
	final void updateFkAnalysis() {
		if (pPhase && fkAnalysis != null) {
			fkAnalysis.analyze(scale.scale, frequency);
		}
	}

	/**
	 * Layers are drawn in order (power map, background, ray circle, label, beam vectors, cursor,
	 * status) so each later layer sits on top.
	 */
	@Override
	public void paintComponent(Graphics aG) {
		super.paintComponent(aG);
		Graphics2D g = (Graphics2D)aG;
		if (pPhase && fkAnalysis != null && fkAnalysis.powerMap != null) {
			final double[][] rectanglePowers = fkAnalysis.powerMap;
			// Cells are rounded up so integer truncation leaves no gaps between them.
			final int cellWidth = (int) Math.ceil((double) getWidth() / rectanglePowers.length);
			final int cellHeight = (int) Math.ceil((double) getHeight() / rectanglePowers[0].length);
			for (int i = 0 ; i < rectanglePowers.length ; i++) {
				for (int j = 0 ; j < rectanglePowers[i].length ; j++) {
					//Map the power to a colour index
					final float normColor = (float) MathUtil.map(rectanglePowers[i][rectanglePowers[i].length - j - 1], 0, 1, 0, colorCount - 1);
					g.setColor(Colormap.COLORS[(int) normColor]);
					g.fillRect(
							(int) Math.floor(MathUtil.map(i, 0.0, rectanglePowers.length, 0.0, getWidth())),
							(int) Math.floor(MathUtil.map(j, 0.0, rectanglePowers[i].length, 0.0, getHeight())),
							cellWidth,
							cellHeight);
				}
			}
			g.setColor(Color.BLACK);
			// Crosshair through the panel centre, where zero slowness lies.
			g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
			g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
		}
		backgroundRenderer.paintBackground(g ,0 ,0 , getWidth(), getHeight());
		if (centerSite != null && !Double.isNaN(centerSite.getpRay())) {
			Color rcolor = ThemeManager.getInstance().theme.getAccentColor();
			g.setColor(rcolor);
			Stroke savedStroke = g.getStroke();
			g.setStroke(dashStroke);
			// The circle radius uses the P ray value and the panel width, even on the S beam and
			// on a non-square panel.
			int rad = (int) (Math.abs(centerSite.getpRay()) * scale.scale * getWidth() / 2.0);
			g.drawOval(getWidth() / 2 - rad, getHeight() / 2 - rad, 2 * rad, 2 * rad);
			g.setStroke(savedStroke);
		}
		g.setFont(UiFonts.PLAIN_FONT);
		g.setColor(phaseColor);
		final Rectangle2D renderBox = g.getFontMetrics().getStringBounds(label, g);
		g.drawString(label, labelMargin, (int) (labelMargin + renderBox.getHeight()));
		if (beam != null) {
			for (int x = 0 ; x < beam.azimuth.length ; x++) {
				BeamVector beamVec = new BeamVector();
				//Inverse phase coordinate system here
				double px = beam.slownessX[x] * scale.scale;
				double py = -beam.slownessY[x] * scale.scale;
				final double bvecL = Math.sqrt(px * px + py * py);
				final double normRad = Math.sqrt(2);
				// Vectors longer than sqrt(2), the corner distance in plot units, are shortened to
				// that length so they end at the panel edge while keeping direction.
				if (bvecL > normRad) {
					px = px / bvecL * normRad;
					py = py / bvecL * normRad;
				}
				beamVec.setComponents(px, py);
				g.setColor(phaseColor);
				vectorRenderer.paintVector(g, getWidth(), getHeight(), beamVec);
			}
		}
		// Takes effect for the cursor and status drawn after it.
		SwingUtil.applyRenderQuality(g, renderQuality);
		if (cursor != null) {
			Color vcolor = ThemeManager.getInstance().theme.getAccentColor();
			g.setColor(vcolor);
			vectorRenderer.paintVector(g, getWidth(), getHeight(), cursor);
		}
		final Rectangle2D statusNr = g.getFontMetrics().getStringBounds(status, g);
		g.setColor(Color.WHITE);
		// A white box behind the status text keeps it readable over the power map.
		g.fillRect(labelMargin, (int)(getHeight() - labelMargin - statusNr.getHeight()), (int)statusNr.getWidth(), (int)(statusNr.getHeight() * 1.5));
		g.setColor(Color.BLACK);
		g.drawString(status, labelMargin, getHeight() - labelMargin);
	}

	/**
	 * The background painter keeps its own copy of the quality, so both are updated together.
	 */
	private void setRenderQuality(SwingUtil.RenderQuality aQuality) {
		renderQuality = aQuality;
		backgroundRenderer.setRenderQuality(renderQuality);
		repaint();
	}

	/**
	 * Standalone demo: loads a knowledge base from a fixed path and uses synthetic onsets spaced
	 * one sample apart per site to exercise the estimator.
	 */
	public static void main(String[] args) {
		BeamView everything = new BeamView(true);
		KnowledgebaseLoader.load(new File("/home/analyst/pritadex/knowbases/Heumoeser_Hang/Felssturz/header.sht"));
		List<Site> sns = SuiteManager.INSTANCE.getKnowledgebase().sensorNetworks.getAllActiveSNS()[0].getAllSites();
		everything.beam = new SlownessEstimator(sns.size());
		float[] eastOffset = new float[sns.size()];
		float[] northOffset = new float[sns.size()];
		double[] onsetTimes = new double[sns.size()];
		int counter = 0;
		final float globalSamplerate = SuiteManager.INSTANCE.getKnowledgebase().processingSettings.getGlobalSamplerate();
		for (Site site : sns) {
			eastOffset[counter] = (float) site.getXOffsetKm();
			northOffset[counter] = (float) site.getYOffsetKm();
			onsetTimes[counter] = (double) counter / globalSamplerate;
			counter++;
		}
		everything.beam.computeTripleSlowness(onsetTimes, eastOffset, northOffset, globalSamplerate);
		for (int x = 0 ; x < everything.beam.slownessMagnitude.length ; x++) {
			Log.info(everything.getClass(), "Slowness: " + everything.beam.slownessMagnitude[x] + " 1/: " + (1.0 / everything.beam.slownessMagnitude[x]) + " Angle: " + everything.beam.azimuth[x] + " X: " + everything.beam.slownessX[x] + " Y: " + everything.beam.slownessY[x]);
		}
		everything.beam.computeSlowness(eastOffset, northOffset, everything.beam.slownessX[1], everything.beam.slownessY[1]);
		JFrame testFrame = new JFrame();
		testFrame.setSize(400, 400);
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.add(everything);
		testFrame.setVisible(true);
	}

}
