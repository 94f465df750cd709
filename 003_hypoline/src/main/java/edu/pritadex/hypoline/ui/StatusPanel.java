/*
 * Shows the located event's origin time, position, depth, local magnitude and P residual as one
 * row of bold gold values with captions, laid out in a TableLayout grid. setEpicenter and
 * setMagnitude write both the visible labels and plain-text copies of each value, and the key
 * listener reads those copies when it copies to the clipboard. The mode field decides whether
 * latitude/longitude or X/Y is visible and copied, and pressing M toggles it. The theme colours
 * are re-applied lazily from paintComponent whenever the ThemeManager's current theme object
 * changes.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.hypoline.epimap.EpiCenter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

/**
 * StatusPanel is used to display epicentral information.
 *
 */
public class StatusPanel extends ActivateableComponent {

	private static final long serialVersionUID = 1L;

	private static final int MARGIN = 10;

	/**
	 * Placeholder that the labels from createLabel show instead of empty text, so an unset value
	 * reads as a dash.
	 */
	private static final String EMPTY = " - ";

	/**
	 * Latitude and longitude get five decimals, X/Y two; String.format uses the default locale, so
	 * the decimal separator follows it.
	 */
	private static final String LATLON_FMT = "%.5f";

	private static final String NE_FMT = "%.2f";

	/* lat, lon vs. northing, easting */

	enum Mode {
		CARTESIAN, DEGREES
	}

	/**
	 * Selects which position pair is visible and which pair copyToClipboard writes; it starts in
	 * DEGREES.
	 */
	private Mode mode = Mode.DEGREES;

	private final JLabel originTime = createLabel("");

	private final JLabel latitude = createLabel("");

	private final JLabel longitude = createLabel("");

	private final JLabel easting = createLabel("");

	private final JLabel northing = createLabel("");

	private final JLabel depth = createLabel("");

	private final JLabel magnitude = createLabel("");

	private final JLabel resid = createLabel("");

	/**
	 * Plain-text copies used by copyToClipboard; unlike the labels they stay "" for a missing
	 * value, so the clipboard gets an empty field between commas.
	 */
	private String dateStr = "";

	private String timeStr = "";

	private String latitudeStr = "";

	private String longitudeStr = "";

	private String eastingStr = "";

	private String northingStr = "";

	private String depthStr = "";

	private String magnitudeStr = "";

	/**
	 * Caption labels for the position pair are kept as fields, unlike the other captions, because
	 * updatePositionLabels toggles their visibility.
	 */
	private final JLabel latitudeLabel = createLabel("lat.: ");

	private final JLabel longitudeLabel = createLabel("lon.: ");

	private final JLabel northingLabel = createLabel("Y: ");

	private final JLabel eastingLabel = createLabel("X: ");

	/**
	 * Theme last applied by updatePanelTheme; starting as null makes the first call apply the
	 * colours.
	 */
	private SuiteTheme theme = null;

	public StatusPanel() {
		// There are 20 columns: caption/value pairs of MINIMUM width separated by MARGIN gaps, and
		// a FILL column at index 16 that pushes the residual to the right edge; everything sits in
		// row 1 below a top margin.
		double[][] sizes = new double[][] { { MARGIN, TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN,
				TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN, TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN,
				TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN, TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN,
				TableLayout.FILL, TableLayout.MINIMUM, TableLayout.MINIMUM, MARGIN }, /* cols */
				new double[] { MARGIN, TableLayout.FILL } /* rows */
		};

		this.updatePanelTheme();

		// Create the bold font used for the value labels
		Font f = this.getFont();
		// The bold font is derived from the panel's own font, so the value labels keep its face
		// and size.
		Font fb = new Font(f.getFontName(), Font.BOLD, f.getSize());
		// Apply it to the labels showing the hypocenter information
		this.originTime.setFont(fb);
		this.latitude.setFont(fb);
		this.longitude.setFont(fb);
		this.easting.setFont(fb);
		this.northing.setFont(fb);
		this.depth.setFont(fb);
		this.magnitude.setFont(fb);

		this.setLayout(new TableLayout(sizes));

		// Line 1
		this.add(this.createLabel("origin time: "), "1,1");
		this.add(this.originTime, "2,1");
		// Latitude/longitude and X/Y are added to the same cells (4,1 5,1 7,1 8,1); only their
		// visibility decides which pair is seen.
		this.add(this.latitudeLabel, "4,1");
		this.add(this.latitude, "5,1");
		this.add(this.longitudeLabel, "7,1");
		this.add(this.longitude, "8,1");
		this.add(this.eastingLabel, "4,1");
		this.add(this.easting, "5,1");
		this.add(this.northingLabel, "7,1");
		this.add(this.northing, "8,1");
		this.add(this.createLabel("depth: "), "10,1");
		this.add(this.depth, "11,1");
		this.add(this.createLabel("<html>M<sub>L</sub></html>: "), "13,1");
		this.add(this.magnitude, "14,1");
		this.add(this.createLabel("<html>P<sub>resid.</sub></html>:"), "17,1");
		this.add(this.resid, "18,1");

		// Hides the pair that does not match the starting mode; without it both pairs would be
		// drawn over each other.
		this.updatePositionLabels();

		// Swing delivers these events only while the panel has keyboard focus: C copies values, M
		// switches the position mode, F1 opens the status legend.
		this.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_C:
					copyToClipboard();
					break;
				case KeyEvent.VK_M:
					flipMode();
					break;
				case KeyEvent.VK_F1:
					Legend.legendf1(Legend.WindowName.STATUS);
					break;
				default:
					break;
				}
			}

			// After the toggle, the next C press copies the pair of the new mode.
			private void flipMode() {
				switch (mode) {
				case CARTESIAN:
					mode = Mode.DEGREES;
					break;
				case DEGREES:
					mode = Mode.CARTESIAN;
					break;
				default:
					break;

				}
				updatePositionLabels();
			}

			@Override
			public void keyTyped(KeyEvent e) {
				// Nothing to do here
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Nothing to do here
			}

		});

	}

	/**
	 * Compares by identity with the cached theme, so calling this on every paint costs only one
	 * lookup while the theme is unchanged.
	 */
	private void updatePanelTheme() {
		if (ThemeManager.getInstance().getTheme() == this.theme)
			return; // No Theme changes since last update

		this.theme = ThemeManager.getInstance().getTheme();
		Color hypolineGold = ThemeManager.getInstance().getTheme().getHypolineGold();
		this.originTime.setForeground(hypolineGold);
		this.latitude.setForeground(hypolineGold);
		this.longitude.setForeground(hypolineGold);
		this.easting.setForeground(hypolineGold);
		this.northing.setForeground(hypolineGold);
		this.depth.setForeground(hypolineGold);
		this.magnitude.setForeground(hypolineGold);

		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Checking the theme before painting makes a theme switch show up on the next repaint; the
		// repaint inside updatePanelTheme causes one extra paint, which then finds the theme
		// unchanged.
		this.updatePanelTheme();
		super.paintComponent(g);
	}

	private void updatePositionLabels() {
		switch (mode) {
		case CARTESIAN:
			this.latitudeLabel.setVisible(false);
			this.latitude.setVisible(false);
			this.longitudeLabel.setVisible(false);
			this.longitude.setVisible(false);

			this.eastingLabel.setVisible(true);
			this.easting.setVisible(true);
			this.northingLabel.setVisible(true);
			this.northing.setVisible(true);
			break;
		case DEGREES:
			this.latitudeLabel.setVisible(true);
			this.latitude.setVisible(true);
			this.longitudeLabel.setVisible(true);
			this.longitude.setVisible(true);

			this.eastingLabel.setVisible(false);
			this.easting.setVisible(false);
			this.northingLabel.setVisible(false);
			this.northing.setVisible(false);
			break;
		}

		// Revalidation is needed because hiding or showing labels changes the sizes that
		// TableLayout computes for the shared columns.
		this.revalidate();
	}

	/** Creates a JLabel with preferred settings */
	private static JLabel createLabel(String text) {
		// createLabel is static so that field initializers can call it; the subclass maps empty
		// text to EMPTY, so setText("") shows " - ".
		JLabel label = new JLabel(text) {

			/** serial unique id */
			private static final long serialVersionUID = 1L;

			@Override
			public void setText(String text) {
				if (text.isEmpty()) {
					text = EMPTY;
				}
				super.setText(text);
			}

		};
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.TOP);

		return label;
	}

	private void setOriginTime(double orgTime) {
		// Origintime
		this.originTime.setText(DateTimeUtil.formatDateTimeISO(orgTime));
		// A NaN time blanks the label and both copies; otherwise the label gets the full ISO
		// date-time and the copies keep the date and a high-precision time separately.
		if (Double.isNaN(orgTime)) {
			this.originTime.setText("");
			this.dateStr = "";
			this.timeStr = "";
		} else {
			this.originTime.setText(DateTimeUtil.formatDateTimeISO(orgTime));
			this.dateStr = DateTimeUtil.formatDateISO(orgTime);
			this.timeStr = DateTimeUtil.formatTimeHighPrecision(orgTime);
		}
	}

	/**
	 * The suffix is always "N", whatever the sign: 47.123456 becomes "47.12346N" and -12.5 becomes
	 * "-12.50000N"; Y = 3.456 becomes "3.46 km". The label and its stored copy are set together so
	 * that display and clipboard agree.
	 */
	private void setLatitudeNorthing(double lat, double Y) {
		// lat
		String str = null;
		if (Double.isNaN(lat)) {
			str = "";
		} else {
			str = String.format(LATLON_FMT, lat) + "N";
		}
		this.latitude.setText(str);
		this.latitudeStr = str;
		// Y
		if (Double.isNaN(Y)) {
			str = "";
		} else {
			str = String.format(NE_FMT, Y) + " km";
		}
		this.northing.setText(str);
		this.northingStr = str;

	}

	/**
	 * This mirrors setLatitudeNorthing, with an "E" suffix for longitude and X in km.
	 */
	private void setLongitudeEasting(double lon, double X) {
		// lon
		String str = null;
		if (Double.isNaN(lon)) {
			str = "";
		} else {
			str = String.format(LATLON_FMT, lon) + "E";
		}
		this.longitude.setText(str);
		this.longitudeStr = str;
		// X
		if (Double.isNaN(X)) {
			str = "";
		} else {
			str = String.format(NE_FMT, X) + " km";
		}
		this.easting.setText(str);
		this.eastingStr = str;
	}

	private void setDepth(float depth) {
		// Level depth
		String str = null;
		if (Float.isNaN(depth)) {
			str = "";
		} else {
			// The depth has one decimal and is in km, so 8.0 becomes "8.0 km".
			str = String.format("%.1f", depth) + " km";
		}
		this.depth.setText(str);
		this.depthStr = str;
	}

	/**
	 * setEpicenter does not call this, so the magnitude must be set separately; NaN blanks it.
	 */
	public void setMagnitude(float magnitude) {
		String str = null;
		if (Float.isNaN(magnitude)) {
			str = "";
		} else {
			str = String.format("%.1f", magnitude);
		}
		this.magnitude.setText(str);
		this.magnitudeStr = str;
	}

	private void setResid(double resid) {
		// A negative residual means no value and shows EMPTY; the residual has no stored copy and
		// is not copied to the clipboard.
		if (resid < 0) {
			this.resid.setText("");
		} else {
			this.resid.setText(String.format("%.4f s", resid));
		}
	}

	/**
	 * Sets the position, origin time, depth and residual based on the values
	 * contained in the specified epicenter. Labels whose value is NaN show the
	 * EMPTY String.
	 *
	 * @param epiCenter
	 *            The epicenter the parameters are taken from
	 */
	public void setEpicenter(EpiCenter epiCenter) {
		this.setOriginTime(epiCenter.getOnsetTime());
		this.setLatitudeNorthing(epiCenter.getLat(), epiCenter.getY());
		this.setLongitudeEasting(epiCenter.getLon(), epiCenter.getX());
		// The depth is blanked whenever the longitude is NaN, even if the epicenter has a depth
		// value.
		if (Double.isNaN(epiCenter.getLon())) {
			this.setDepth(Float.NaN);
		} else {
			this.setDepth(epiCenter.getSimul_depth());
		}
		this.setResid(epiCenter.getRsdp());
	}

	/**
	 * Copies date, time, the two position values of the current mode, depth and
	 * magnitude to the clipboard, comma-separated in that order.
	 */
	private void copyToClipboard() {
		String[] entries = null;

		// The fields are date, time, the two position values, depth and magnitude; with nothing
		// set, the clipboard receives ",,,,," (five commas).
		switch (mode) {
		case CARTESIAN:
			entries = new String[] { this.dateStr, this.timeStr, this.eastingStr, this.northingStr, this.depthStr,
					this.magnitudeStr };
			break;
		case DEGREES:
			entries = new String[] { this.dateStr, this.timeStr, this.latitudeStr, this.longitudeStr, this.depthStr,
					this.magnitudeStr };
			break;
		default:
			break;

		}

		// entries stays null only if the mode matched neither case.
		if (entries == null) {
			return;
		}

		StringSelection ss = new StringSelection(String.join(",", entries));
		// With a null owner, no callback runs when another program replaces the clipboard
		// contents.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

	}

}
