/*
 * Draws a log-log chart of peak-to-peak amplitude against hypocentral distance for every site that
 * has a trace, or a text summary in its place. The chart holds bands of constant local magnitude,
 * a cross per site and a line for the chosen magnitude. update() collects the sites and their
 * means, and setMl() pushes a chosen magnitude to all sites, the epicenter map and the status
 * panel. Mouse clicks and keys call these and change zoom or view. Each paint or click builds a
 * fresh PlotMetrics from the current size and zoom, which valueToPx and pxToValue use to map
 * values to pixels inside the margins.
 */
package edu.pritadex.hypoline.ui.magnitude;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.commons.util.SiPrefixedValue;
import edu.pritadex.commons.util.SwingUtil;
import edu.pritadex.hypoline.HypoLineManager;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

public class MagnitudePanel extends ActivateableComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * Lets the anonymous listeners reach the panel, since inside them `this` is the listener
	 * itself.
	 */
	private final MagnitudePanel self = this;
	private List<SiteModel> siteModels = new ArrayList<SiteModel>();
	/**
	 * Means over the sites kept by update(); they become NaN when no site passes the filter (0/0),
	 * which repaintArea shows as "-".
	 */
	private float meanAmpMy, meanMl;
	/**
	 * NaN means no magnitude is chosen; paintCurrentMagnitude then draws nothing and the text
	 * shows "-".
	 */
	private float ml = Float.NaN;
	private JTextArea textArea;
	/**
	 * Used by the text area so that pointer enter and exit over it still switch this panel's
	 * active state.
	 */
	private MagnitudePanel owner;
	private JScrollPane scroll;
	/**
	 * One row per zoom level, each {xMin, xMax, yMin, yMax}; x is distance in metres and y is
	 * amplitude. LEFT raises zoomLvl toward the narrower ranges at the end, RIGHT lowers it toward
	 * row 0.
	 */
	private static double[][] ZOOM_LIMITS = { { 1e3, 1e6, 10e-9, 1e-2 },
			{ 1e2, 1e5, 1e-9, 1e-3 }, { 10, 3e4, 1e-9, 1e-5 } };
	private int zoomLvl = 0;
	LocalMagnitude calcMagnitude = new LocalMagnitude();

	private static final int MARGIN_W = 40;
	private static final int MARGIN_S = 20;
	private static final int MARGIN_N = 10;
	private static final int MARGIN_E = 30;
	private static final int TICK_LEN = 4;
	private static final int LABEL_OFFSET = 2;
	private static final int CROSS_SIZE = 10;
	private static final boolean DEBUG_TITLE = false;
	private static final String DEFAULT_TITLE = "Amplitude pp";
	private String title = DEFAULT_TITLE;
	/**
	 * Limits for setMl: 12 becomes 9.5 and -5 becomes -4. The bands stop at 9.0.
	 */
	private static final float MINIMUM_MAGNITUDE = -4;
	private static final float MAXIMUM_MAGNITUDE = 9.5f;

	/**
	 * false shows the painted chart; true lays the scrolled text area over the whole panel.
	 */
	private boolean textOrGraph = false;

	private static final Font LARGE_FONT = new Font("Arial", Font.BOLD, 12);
	private static final Font LABEL_FONT = new Font("Arial", Font.PLAIN, 10);
	private static final Stroke CROSS_STROKE = new BasicStroke(2,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static final Stroke DEFAULT_STROKE = new BasicStroke(1);

	/**
	 * Starts in chart view because the scroll pane is added only by switchView().
	 */
	public MagnitudePanel() {
		owner = this;

		addKeyListener(keyListener);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// Turns the clicked pixel into a distance and amplitude, and calcMlPPSI gives
					// the magnitude for that point; setMl then clips it.
					Point2D.Double pt = pxToValue(e.getPoint(),
							new PlotMetrics(self));

					float ml = calcMagnitude.calcMlPPSI(pt);
					setMl(ml);
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					deleteMl();
				} else {
					// Middle and other buttons leave the state and the display unchanged.
					return;
				}
				repaintArea();
				self.repaint();
			}
		});

		textArea = new JTextArea() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void processMouseEvent(MouseEvent mE) {
				super.processMouseEvent(mE);

				if (mE.getID() == MouseEvent.MOUSE_ENTERED) {
					owner.setActive(true);
				} else if (mE.getID() == MouseEvent.MOUSE_EXITED) {
					owner.setActive(false);
				}
			}
		};
		textArea.setEditable(false);
		textArea.setFocusable(false);
		textArea.setFocusable(false);
		textArea.setLineWrap(true);
		textArea.setFont(LABEL_FONT);

		scroll = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.getVerticalScrollBar().setUnitIncrement(16);

		this.setLayout(new TableLayout(new double[][] { { TableLayout.FILL },
				{ TableLayout.FILL } }));

		this.setBackground(ThemeManager.getInstance().getTheme()
				.getMapBackgroundColor());
	}

	/**
	 * Rebuilds the whole text view. It uses the same filters as update(): an amplitude only when
	 * positive, and a site ML only when its absolute value is below 20. Mean ML and the chosen
	 * magnitude are listed only once an epicenter is set.
	 */
	private void repaintArea() {
		String mags = "";

		for (SiteModel comp : siteModels) {
			String magAmp = "-";
			if (!Float.isNaN(comp.getMagnitudeAmpMy())
					&& comp.getMagnitudeAmpMy() > 0)
				magAmp = MathUtil.format3Digits(comp.getMagnitudeAmpMy());

			String magMl = "-";
			if (!Float.isNaN(comp.getMagnitudeMl())
					&& Math.abs(comp.getMagnitudeMl()) < 20)
				magMl = MathUtil.format2Digits(comp.getMagnitudeMl());

			mags += comp.getId() + " Amp[my] " + magAmp + " ML " + magMl + "\n";
		}

		String meanmagAmp = "-";
		if (!Float.isNaN(meanAmpMy))
			meanmagAmp = MathUtil.format3Digits(meanAmpMy);
		mags += "Mean Amp [my] " + meanmagAmp + "\n";

		if (HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter()
				.isEpiCenterSet()) {
			String meanmagML = "-";
			if (!Float.isNaN(meanMl))
				meanmagML = MathUtil.format2Digits(meanMl);

			mags += "Mean ML " + meanmagML + "\n";

			String epimagML = "-";
			if (!Float.isNaN(ml))
				epimagML = MathUtil.format2Digits(ml);

			mags += "Local Magnitude " + epimagML + "\n";
		} else {
			mags += "Epicenter not set!\n";
		}

		textArea.setText(mags);

	}

	/**
	 * Refills siteModels from each site's child. A child with neither an EW nor an NS trace is
	 * left out of both the list and the means. The sums restart at zero on each call.
	 */
	public void update() {
		siteModels.clear();

		int meanMlCount = 0, meanAmpCount = 0;
		meanAmpMy = 0;
		meanMl = 0;
		for (SiteModel site : HypoLineManager.INSTANCE.getSites()) {
			SiteModel compTmp = site.getChild();

			if (compTmp.getTraceEW() == null && compTmp.getTraceNS() == null) {
				continue;
			}

			siteModels.add(compTmp);
			if (!Float.isNaN(compTmp.getMagnitudeAmpMy())
					&& compTmp.getMagnitudeAmpMy() > 0) {
				float magAmp = compTmp.getMagnitudeAmpMy();
				meanAmpMy += magAmp;
				meanAmpCount++;
			}

			if (!Float.isNaN(compTmp.getMagnitudeMl())
					&& Math.abs(compTmp.getMagnitudeMl()) < 20) {
				float magMl = compTmp.getMagnitudeMl();
				meanMl += magMl;
				meanMlCount++;
			}
		}

		// If no site passed a filter, the count is 0 and float 0/0 gives NaN rather than an
		// exception.
		meanAmpMy /= meanAmpCount;
		meanMl /= meanMlCount;

		repaintArea();
		this.repaint();
	}

	public float getMl() {
		return ml;
	}

	/**
	 * Besides storing ml, gives each site with a known epicentral distance a simulated amplitude
	 * for this magnitude and asks it to repaint. Sites with NaN distance keep their old value. A
	 * NaN argument stays NaN because Math.max and Math.min pass NaN through.
	 */
	public void setMl(float ml) {
		// clip ml
		ml = Math.max(MINIMUM_MAGNITUDE, Math.min(ml, MAXIMUM_MAGNITUDE));

		this.ml = ml;
		LocalMagnitude calc = new LocalMagnitude();
		for (SiteModel site : HypoLineManager.INSTANCE.getSites()) {
			SiteModel compTmp = site.getChild();
			if (!Double.isNaN(compTmp.getEpiDist())) {
				compTmp.setSimulatedAmplitude(calc.calcAmplitude(
						(float) compTmp.getEpiDist(), ml));
				compTmp.updateRepaint();
			}
		}
		HypoLineManager.INSTANCE.getEpiMapDb().updateEpiCenter();
		HypoLineManager.INSTANCE.getStatusPanel().setMagnitude(ml);
	}

	/**
	 * Only clears ml and the status display; the sites' simulated amplitudes from the last setMl
	 * stay as they were.
	 */
	public void deleteMl() {
		ml = Float.NaN;
		HypoLineManager.INSTANCE.getStatusPanel().setMagnitude(ml);
	}

	/**
	 * Asks for a new magnitude with a spinner that starts at the current ml, has no bounds and
	 * steps by 0.1. Only OK applies the value, through setMl, so it is still clipped.
	 */
	private void showEpiDepthInputSelection() {
		JSpinner spinner;

		if (HypoLineManager.INSTANCE.getEpiMapDb().getEpiCenter()
				.isEpiCenterSet()) {
			JPanel content = new JPanel(new TableLayout(new double[][] {
					{
							TableLayout.MINIMUM,
							10,
							TableLayout.FILL },
					{ TableLayout.FILL } }));

			content.add(new JLabel("New local magnitude"), "0, 0");

			spinner = new JSpinner();
			spinner.setModel(new SpinnerNumberModel(Double.valueOf(ml), null,
					null, Double.valueOf(0.1d)));
			content.add(spinner, "2, 0");

			int res = JOptionPane
					.showConfirmDialog(
							HypoLineManager.INSTANCE.getHlApp()
									.getMainFrame(), content,
							"Choose accurate epidepth",
							JOptionPane.DEFAULT_OPTION);
			switch (res) {
			case JOptionPane.OK_OPTION:
				setMl(((Double) spinner.getValue()).floatValue());
				break;
			}
		} else {
			LogUtil.error(getClass(), "Epicenter not set", true);
		}
	}

	/**
	 * removeAll() clears the old child, so in chart view the panel is empty and paintComponent
	 * shows; revalidate() is needed so the layout places or drops the scroll pane.
	 */
	private void switchView() {
		textOrGraph = !textOrGraph;

		removeAll();
		if (textOrGraph) {
			add(scroll, "0, 0");
		}

		revalidate();
		repaint();
	}

	/*
	 * Keyboard control: LEFT/RIGHT zoom out/in, UP/DOWN increment/decrement
	 * ml, B sets ml to the mean ML, I opens the ml input dialog, T toggles
	 * between text and graph view, F1 shows the legend.
	 */
	private KeyListener keyListener = new KeyListener() {

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				setMl(ml + 0.1f);
				break;
			case KeyEvent.VK_DOWN:
				setMl(ml - 0.1f);
				break;
			case KeyEvent.VK_LEFT:
				if (zoomLvl < ZOOM_LIMITS.length - 1) {
					zoomLvl++;
				} else {
					return;
				}
				break;
			case KeyEvent.VK_RIGHT:
				if (zoomLvl > 0) {
					zoomLvl--;
				} else {
					return;
				}
				break;
			case KeyEvent.VK_B:
				setMl(meanMl);
				break;
			case KeyEvent.VK_T:
				switchView();
				break;
			case KeyEvent.VK_I:
				showEpiDepthInputSelection();
				break;
			case KeyEvent.VK_F1:
				// With Alt held, F1 shows the other legend window.
				if (e.isAltDown()) {
					Legend.legendf1(Legend.WindowName.MASTEREVENT);
					break;
				} else {
					Legend.legendf1(Legend.WindowName.MAGMAP2);
				}
				break;
			default:
				break;
			}

			repaintArea();
			repaint();
		}
	};

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = ((Graphics2D) g);

		SwingUtil.setRenderingQuality(g2d, SwingUtil.RenderQuality.HIGH);
		PlotMetrics p = new PlotMetrics(this);

		// set label style
		g2d.setFont(LABEL_FONT);
		g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
		g2d.setStroke(DEFAULT_STROKE);

		paintMagnitudeBands(g2d, p);

		g2d.setColor(this.getForeground());
		paintTitle(g2d, p);
		paintXAxis(g2d, p);
		paintYAxis(g2d, p);

		g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineRed());
		g2d.setStroke(CROSS_STROKE);

		paintEventAmplitudes(g2d, p);

		g2d.setFont(LARGE_FONT);
		paintCurrentMagnitude(g2d, p);
	}

	private void paintTitle(Graphics2D g2d, PlotMetrics p) {
		g2d.drawString(title, MARGIN_W + 2, MARGIN_N);
	}

	/**
	 * Draws the chosen magnitude as three straight pieces: from the left edge of the panel to
	 * r_min, from r_min to r_max, and from r_max to the right edge. The range limits are in km and
	 * are scaled to metres. An outer piece is skipped when its ends come out right to left, as
	 * when r_min lies left of the panel edge.
	 */
	private void paintCurrentMagnitude(Graphics2D g2d, PlotMetrics p) {
		final double r_min = LocalMagnitude.getRangeLimitsKm()[0] * 1000;
		final double r_max = LocalMagnitude.getRangeLimitsKm()[1] * 1000;
		final float ml = getMl();

		if (Float.isNaN(ml)) {
			return;
		}

		g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());

		// from the left edge over r_min and r_max to the right edge
		Point px_p0 = valueToPx(
				new Point2D.Double(p.valsMin.x, calcMagnitude.calcAmplitudePPSI(p.valsMin.x,
						ml)), p);
		Point px_p1 = valueToPx(new Point2D.Double(r_min, calcMagnitude
				.calcAmplitudePPSI(r_min, ml)), p);

		// only draw when the segment runs left to right
		if (px_p0.x < px_p1.x) {
			g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);
		}
		px_p0 = px_p1;

		px_p1 = valueToPx(
				new Point2D.Double(r_max, calcMagnitude.calcAmplitudePPSI(r_max,
						ml)), p);
		g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);
		px_p0 = px_p1;

		px_p1 = valueToPx(
				new Point2D.Double(p.valsMax.x, calcMagnitude.calcAmplitudePPSI(p.valsMax.x,
						ml)), p);

		// only draw when the segment runs left to right
		if (px_p0.x < px_p1.x) {
			g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);
		}

		// place the label on the magnitude line
		double draw_label_at_x = 10 * p.valsZeroZero.x;
		Point px_label = valueToPx(new Point2D.Double(draw_label_at_x,
				calcMagnitude.calcAmplitudePPSI(draw_label_at_x, ml)), p);

		// modify if off axis
		double alter_x_fac = 0.95;
		// While the label point lies below the x axis, x shrinks by 5 % per step until it fits or
		// reaches the left margin. After that the label is pinned to the bottom-left corner.
		while (px_label.y > p.h - MARGIN_S && px_label.x > MARGIN_W) {
			draw_label_at_x *= alter_x_fac;
			px_label = valueToPx(new Point2D.Double(draw_label_at_x,
					calcMagnitude.calcAmplitudePPSI(draw_label_at_x, ml)), p);
		}
		// off bottom?
		if (px_label.y > p.h - MARGIN_S) {
			px_label = new Point(MARGIN_W, (int) (p.h - MARGIN_S));
		}

		// cast actual ml level into string, and measure drawn string bounds
		String strMl = String.format("Ml %.1f", ml);
		Rectangle2D str_bound = g2d.getFontMetrics().getStringBounds(strMl,
				g2d);

		// off top?
		while (px_label.y - str_bound.getHeight() < MARGIN_N
				&& px_label.x + str_bound.getWidth() < p.w - MARGIN_E) {
			draw_label_at_x /= alter_x_fac;
			px_label = valueToPx(new Point2D.Double(draw_label_at_x,
					calcMagnitude.calcAmplitudePPSI(draw_label_at_x, ml)), p);
		}
		// off top?
		if (px_label.y - str_bound.getHeight() < MARGIN_N) {
			px_label = new Point(p.w - MARGIN_E - (int) str_bound.getWidth(),
					MARGIN_N + (int) str_bound.getHeight());
		}

		Color tmp = g2d.getColor();
		g2d.setColor(getBackground());
		// The string bounds have a negative y (the ascent), so with the same offsets as drawString
		// this box covers the glyphs exactly.
		g2d.fillRect(
				(int) (str_bound.getX() + px_label.x + LABEL_OFFSET + 2),
				(int) (str_bound.getY() + px_label.y - LABEL_OFFSET - 2),
				(int) str_bound.getWidth(),
				(int) str_bound.getHeight());
		g2d.setColor(tmp);

		// actual drawing
		g2d.drawString(strMl, px_label.x + LABEL_OFFSET + 2, px_label.y
				- LABEL_OFFSET - 2);
	}

	/**
	 * Picks magnitudes between those at the panel's bottom-left and top-right corners, clipped to
	 * [-4, 9.0]. The step is 1, or 0.5 when that span is 4 or less.
	 */
	private void paintMagnitudeBands(Graphics2D g2d, PlotMetrics p) {
		double ml_start = Math.max(calcMagnitude.calcMlPPSI(p.valsMin),
				MINIMUM_MAGNITUDE);

		double ml_end = Math.min(calcMagnitude.calcMlPPSI(p.valsMax),
				MAXIMUM_MAGNITUDE - 0.5);

		double dml = 1;

		double r_min = LocalMagnitude.getRangeLimitsKm()[0] * 1000;
		double r_max = LocalMagnitude.getRangeLimitsKm()[1] * 1000;

		if (ml_end - ml_start <= 4) {
			dml = 0.5;
		}

		// Value at the pixel where the x axis ends; the bands stop there and carry their labels.
		Point2D.Double pDR = pxToValue(new Point(p.w - MARGIN_E + TICK_LEN, 0),
				p);

		// The cast truncates toward zero, so 2.7 starts at 1 and -1.3 starts at -2; bands that
		// fall outside the panel are still drawn but clip off.
		for (float ml = (int) ml_start - 1; ml <= ml_end; ml += dml) {
			Point px_p0 = valueToPx(new Point2D.Double(p.valsMin.x,
					calcMagnitude.calcAmplitudePPSI(p.valsMin.x, ml)), p);
			Point px_p1 = valueToPx(new Point2D.Double(r_min, calcMagnitude
					.calcAmplitudePPSI(r_min, ml)), p);

			if (px_p0.x < px_p1.x) {
				g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);
			}
			px_p0 = px_p1;

			px_p1 = valueToPx(
					new Point2D.Double(r_max, calcMagnitude.calcAmplitudePPSI(r_max,
							ml)), p);
			g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);

			px_p0 = px_p1;
			px_p1 = valueToPx(new Point2D.Double(pDR.x, calcMagnitude
					.calcAmplitudePPSI(pDR.x, ml)), p);

			if (px_p0.x < px_p1.x) {
				g2d.drawLine(px_p0.x, px_p0.y, px_p1.x, px_p1.y);
			}

			Point px_label = valueToPx(new Point2D.Double(pDR.x, calcMagnitude
					.calcAmplitudePPSI(pDR.x, ml)), p);
			// A label is drawn only if its point lies above the panel's bottom edge.
			if (px_label.y < p.h) {
				g2d.drawString(String.format("%.1f", ml), px_label.x
						+ LABEL_OFFSET + 2, px_label.y);
			}
		}
	}

	/**
	 * Draws ticks at each power of ten, starting from the decade of the axis origin and going up
	 * to the panel's right edge. A label counts only if it starts at or right of the y axis and
	 * fits within the width. With fewer than 4 counted labels it adds ticks at 3× each decade; at
	 * level 0 that gives 1, 10 and 100 km, then 3, 30 and 300 km.
	 */
	private void paintXAxis(Graphics2D g2d, PlotMetrics p) {
		// horizontal line
		g2d.drawLine(MARGIN_W, p.h - MARGIN_S, p.w - MARGIN_E + TICK_LEN, p.h
				- MARGIN_S);

		final double lMin = Math.log10(p.valsZeroZero.x);
		final double base = 10;

		int ticks = 0;

		// decades from the axis origin, and 3 times those if fewer than 4 labels fit
		double i = Math.pow(base, (int) lMin);
		double j = 3 * Math.pow(base, (int) lMin);

		for (; i < p.valsMax.x;) {
			// calc point
			Point px_i = valueToPx(new Point2D.Double(i, 0), p);

			SiPrefixedValue tick = new SiPrefixedValue(i);
			String dist = String.format("%.0f%sm", tick.getPrefixedValue(),
					tick.getPrefix());

			// measure label
			Rectangle2D strB = g2d.getFontMetrics().getStringBounds(dist, g2d);

			// draw ticks
			g2d.drawLine(px_i.x, p.h - MARGIN_S, px_i.x, p.h - MARGIN_S
					+ TICK_LEN);

			// draw labels if in the visible range
			if (px_i.x >= MARGIN_W && px_i.x + strB.getWidth() < p.w) {
				g2d.drawString(dist, px_i.x + LABEL_OFFSET, p.h - MARGIN_S
						+ TICK_LEN + (int) strB.getHeight());
				ticks++;
			}

			i *= base;
		}

		if (ticks < 4) {
			for (; j < p.valsMax.x;) {
				Point px_j = valueToPx(new Point2D.Double(j, 0), p);

				SiPrefixedValue tick = new SiPrefixedValue(j);
				String dist = String.format("%.0f%sm", tick.getPrefixedValue(),
						tick.getPrefix());

				Rectangle2D strB = g2d.getFontMetrics().getStringBounds(dist,
						g2d);

				g2d.drawLine(px_j.x, p.h - MARGIN_S, px_j.x, p.h - MARGIN_S
						+ TICK_LEN);
				if (px_j.x >= MARGIN_W && px_j.x + strB.getWidth() < p.w) {
					g2d.drawString(dist, px_j.x + LABEL_OFFSET, p.h - MARGIN_S
							+ TICK_LEN + (int) strB.getHeight());
					ticks++;
				}

				j *= base;
			}
		}

	}

	/**
	 * Same scheme as the x axis, with labels right-aligned to the ticks. A label counts only if
	 * its top lies below the panel top and it sits no lower than the x axis; the 3× ticks are
	 * added below 5 labels.
	 */
	private void paintYAxis(Graphics2D g2d, PlotMetrics p) {
		// vertical line
		g2d.drawLine(MARGIN_W, MARGIN_N - TICK_LEN, MARGIN_W, p.h - MARGIN_S);

		final double lMin = Math.log10(p.valsZeroZero.y);
		final double base = 10;

		int ticks = 0;
		double i = Math.pow(base, (int) lMin);
		double j = 3 * Math.pow(base, (int) lMin);

		for (; i < p.valsMax.y;) {
			Point px_i = valueToPx(new Point2D.Double(0, i), p);
			SiPrefixedValue tick = new SiPrefixedValue(i);
			String dist = String.format("%.0f%sm", tick.getPrefixedValue(),
					tick.getPrefix());

			Rectangle2D strB = g2d.getFontMetrics().getStringBounds(dist, g2d);

			g2d.drawLine(MARGIN_W, px_i.y, MARGIN_W - TICK_LEN, px_i.y);
			if (px_i.y - strB.getHeight() > 0 && px_i.y <= p.h - MARGIN_S) {
				g2d.drawString(dist, MARGIN_W - TICK_LEN - (int) strB.getWidth(),
						px_i.y - LABEL_OFFSET);
				ticks++;
			}

			i *= base;
		}

		if (ticks < 5) {
			for (; j < p.valsMax.y;) {
				Point px_j = valueToPx(new Point2D.Double(0, j), p);
				SiPrefixedValue tick = new SiPrefixedValue(j);
				String dist = String.format("%.0f%sm", tick.getPrefixedValue(),
						tick.getPrefix());

				Rectangle2D strB = g2d.getFontMetrics().getStringBounds(dist,
						g2d);

				g2d.drawLine(MARGIN_W, px_j.y, MARGIN_W - TICK_LEN, px_j.y);
				if (px_j.y - strB.getHeight() > 0
						&& px_j.y <= p.h - MARGIN_S) {
					g2d.drawString(dist, MARGIN_W - TICK_LEN
							- (int) strB.getWidth(), px_j.y - LABEL_OFFSET);
					ticks++;
				}

				j *= base;
			}
		}
	}

	/**
	 * Places each kept site at its hypocentral distance (km to m) and at its amplitude times 2e-6.
	 * The cross is red for the active trace and gold otherwise, which overrides the colour set by
	 * paintComponent.
	 */
	private void paintEventAmplitudes(Graphics2D g2d, PlotMetrics p) {
		final SuiteTheme theme = ThemeManager.getInstance().getTheme();

		for (SiteModel cp : siteModels) {
			double ampl = cp.getHypoDist() * 1000d;
			double mag = cp.getMagnitudeAmpMy() * 2e-6;

			/*
			 * FIXME: handle negative and zero values ...
			 */
			if (Double.isNaN(ampl) || Double.isNaN(mag))
				continue;

			Point px = valueToPx(new Point2D.Double(ampl, mag), p);

			g2d.setColor(cp.isActiveTrace() ? theme.getHypolineRed() : theme
					.getHypolineGold());

			g2d.drawLine(px.x - CROSS_SIZE / 2, px.y, px.x + CROSS_SIZE / 2,
					px.y);
			g2d.drawLine(px.x, px.y - CROSS_SIZE / 2, px.x, px.y + CROSS_SIZE
					/ 2);

		}
	}

	/**
	 * x = log10(x/xMin)·wfac + MARGIN_W, so xMin maps to the left margin and xMax to w − MARGIN_E;
	 * y is the same from the bottom margin upward. The int casts truncate, so a round trip through
	 * pxToValue can move by up to a pixel.
	 */
	public Point valueToPx(Point2D.Double pt, PlotMetrics p) {
		return new Point((int) (Math.log10(pt.getX() / p.xMin)
				* p.wfac) + MARGIN_W, this.getHeight()
				- (int) (Math.log10(pt.getY() / p.yMin) * p.hfac) - MARGIN_S);
	}

	/**
	 * Inverse of valueToPx. Pixels outside the margins give values beyond the zoom limits, as for
	 * valsMin and valsMax.
	 */
	public Point2D.Double pxToValue(Point pt, PlotMetrics p) {
		return new Point2D.Double(p.xMin
				* Math.pow(10, (pt.x - MARGIN_W) / p.wfac), p.yMin
				* Math.pow(10, (this.getHeight() - pt.y - MARGIN_S) / p.hfac));
	}

	public int getZoomLvl() {
		return zoomLvl;
	}

	/**
	 * Snapshot of size and zoom for one paint or click, so a mapping stays the same even if the
	 * panel is resized partway through.
	 */
	class PlotMetrics {

		private final MagnitudePanel p;
		public final int w, h;
		public final Point2D.Double valsMin, valsMax, valsZeroZero;
		public final double xMin, xMax, yMin, yMax;
		public final int w_margin, h_margin;
		public final double wfac, hfac;

		public PlotMetrics(MagnitudePanel p) {
			this.p = p;

			this.w = this.p.getWidth();
			this.h = this.p.getHeight();

			zoomLvl = this.p.getZoomLvl();

			// plotting metrics
			this.xMin = ZOOM_LIMITS[zoomLvl][0];
			this.xMax = ZOOM_LIMITS[zoomLvl][1];
			this.yMin = ZOOM_LIMITS[zoomLvl][2];
			this.yMax = ZOOM_LIMITS[zoomLvl][3];

			this.w_margin = w - MARGIN_W - MARGIN_E;
			this.h_margin = h - MARGIN_N - MARGIN_S;
			// Pixels per decade: at width 470, w_margin is 400, and level 0 spans 3 decades,
			// giving about 133 px per decade. wfac and hfac must be set before the pxToValue calls
			// below, which read them.
			this.wfac = w_margin / (Math.log10(xMax / xMin));
			this.hfac = h_margin / (Math.log10(yMax / yMin));

			// get real values by plot metrics
			valsMin = pxToValue(new Point(0, h), this);
			valsMax = pxToValue(new Point(w, 0), this);
			valsZeroZero = pxToValue(new Point(MARGIN_W, h - MARGIN_S), this);
		}
	}
}
