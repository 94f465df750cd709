/*
 * Shows a hypocenter as caption and value labels: origin time, latitude and longitude or easting
 * and northing, depth, local magnitude and two counts. The setters format numbers, put the text on
 * the value labels and keep a plain copy in the *Text fields. The C key joins those copies into
 * one line on the clipboard. The M key flips coordinateSystem, after which rebuildLayout re-adds
 * every component, as one row per quantity or, in compact mode, as one centred line.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.commons.nswing.FlatLafUtil;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.ui.BasePanel;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.CountLabel;
import edu.pritadex.hypoline.epimap.EpicenterSearch;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class HypocenterInfoPanel extends BasePanel {

    private static final long serialVersionUID = 1L;
    /**
     * compactInsets and defaultInsets leave 3 pixels on the left. spacingInsets leaves 9 pixels on
     * the right and separates one pair from the next in compact mode.
     */
    private static final Insets compactInsets = new Insets(0, 3, 0, 0);
    private static final Insets spacingInsets = new Insets(0, 0, 0, 9);
    private static final Insets defaultInsets = new Insets(0, 3, 0, 0);

    enum CoordinateSystem {
        CARTESIAN, DEGREES
    }

    /**
     * Selects the coordinate pair that rebuildLayout adds and that the C key copies. It starts as
     * DEGREES and only the M key flips it.
     */
    CoordinateSystem coordinateSystem = CoordinateSystem.DEGREES;

    /**
     * Field initializers run before the constructor assigns compact, so createLabel sees false
     * here and aligns these labels left. The constructor re-centres them in compact mode.
     */
    private final JLabel originTimeLabel = createLabel("", false);
    private final JLabel latitudeLabel = createLabel("", false), longitudeLabel = createLabel("", false),
            eastingLabel = createLabel("", false), northingLabel = createLabel("", false),
            depthLabel = createLabel("", false), magnitudeLabel = createLabel("", false);
    public final CountLabel hypoLines = new CountLabel(true, createLabel("HypoLines: ", true));
    public final CountLabel circles = new CountLabel(false, createLabel("Circles: ", true));
    /**
     * The copies never hold the dash placeholder, so an unset value becomes an empty field in the
     * copied line.
     */
    String dateText = "";
    String timeText = "";
    String latitudeText = "";
    String longitudeText = "";
    String eastingText = "";
    String northingText = "";
    String depthText = "";
    String magnitudeText = "";

    private final JLabel latitudeCaption, longitudeCaption, northingCaption, eastingCaption;

    private Theme lastTheme = null;
    private final boolean compact;
    public HypocenterInfoPanel(boolean compact) {
        super(HypoLineController.getInstance().viewSettings);
        this.compact = compact;
        latitudeCaption = createLabel(compact ? "lat.: " : "latitude: ", false);
        longitudeCaption = createLabel(compact ? "lon.: " : "longitude: ", false);
        northingCaption = createLabel(compact ? "Y: " : "Y (northing): ", false);
        eastingCaption = createLabel(compact ? "X: " : "X (easting): ", false);
        FlatLafUtil.applyStyle(originTimeLabel, "semibold");
        FlatLafUtil.applyStyle(latitudeLabel, "semibold");
        FlatLafUtil.applyStyle(longitudeLabel, "semibold");
        FlatLafUtil.applyStyle(eastingLabel, "semibold");
        FlatLafUtil.applyStyle(northingLabel, "semibold");
        FlatLafUtil.applyStyle(depthLabel, "semibold");
        FlatLafUtil.applyStyle(magnitudeLabel, "semibold");
        FlatLafUtil.applyStyle(hypoLines, "semibold");
        FlatLafUtil.applyStyle(circles, "semibold");
        if (compact) {
            for (JLabel label : new JLabel[] { originTimeLabel, latitudeLabel, longitudeLabel, eastingLabel,
                    northingLabel, depthLabel, magnitudeLabel, hypoLines.wrappedLabel, hypoLines,
                    circles.wrappedLabel, circles }) {
                label.setHorizontalAlignment(JLabel.CENTER);
            }
        }

        setLayout(new GridBagLayout());
        rebuildLayout();
        // C copies the values, M toggles the coordinate system, F1 shows the legend
        addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                // Copies date, time, the two active coordinates, depth and magnitude joined by
                // commas. With nothing set, six empty strings give a line of five commas.
                case KeyEvent.VK_C:
                    String[] data = null;
                    switch (coordinateSystem) {
                    case CARTESIAN:
                        data = new String[] { dateText, timeText, eastingText, northingText, depthText,
                                magnitudeText };
                        break;
                    case DEGREES:
                        data = new String[] { dateText, timeText, latitudeText, longitudeText, depthText,
                                magnitudeText };
                        break;
                    }
                    if (data != null) {
                        StringSelection stringSelection = new StringSelection(String.join(",", data));
                        Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                        clpbrd.setContents(stringSelection, null);
                    }
                    break;
                case KeyEvent.VK_F1:
                    Legend.showLegend(Legend.WindowName.STATUS);
                    break;
                case KeyEvent.VK_M:
                    switch (coordinateSystem) {
                    case CARTESIAN:
                        coordinateSystem = CoordinateSystem.DEGREES;
                        break;
                    case DEGREES:
                        coordinateSystem = CoordinateSystem.CARTESIAN;
                        break;
                    }
                    rebuildLayout();
                    repaint();
                    revalidate();
                    break;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyTyped(KeyEvent e) {
            }
        });
        ThemeManager.getInstance().addThemeListener(this, this::applyTheme);
        applyTheme();
    }

    /**
     * Moves from a caption cell to its value cell. Stacked, the value always goes to column 1, and
     * since 1 % 2 == 1 it gets weightx 1. In compact mode it is simply the next column, with the
     * 9-pixel right gap.
     */
    private void advanceColumn(GridBagConstraints c) {
        c.gridx = compact ? c.gridx + 1 : 1;
        if (!compact)
            c.weightx = c.gridx % 2 == 1 ? 1 : 0;
        c.insets = compact ? spacingInsets : defaultInsets;
    }

    /**
     * Stacked, the next caption starts a new row at column 0. In compact mode it only moves one
     * column right, which keeps every pair on row 1.
     */
    private void advanceRow(GridBagConstraints c) {
        if (compact) {
            c.gridx++;
            c.insets = compactInsets;
        } else {
            c.gridx = 0;
            c.gridy++;
            c.insets = defaultInsets;
        }
    }

    /**
     * Clears the panel and adds everything again, so it can run repeatedly. Stacked rows: origin
     * time 0, coordinates 1 and 2, depth 3, magnitude 4, spacer 5, counts 6 and 7, plus a spacer
     * at column 2 of row 0. Compact: a spacer at row 0, then every pair along row 1 from column 0
     * to 14, spacers at columns 10 and 15.
     */
    final void rebuildLayout() {
        removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.insets = compact ? compactInsets : defaultInsets;
        c.weightx = 0;
        c.weighty = 0;
        c.gridy = 0;
        c.gridx = 0;
        if (compact) {
            c.weighty = 1;
            add(new JPanel(), c);
            c.gridy++;
            c.weighty = 0;
        }
        add(createLabel("origin time: ", false), c);
        advanceColumn(c);
        add(originTimeLabel, c);
        advanceRow(c);
        switch (coordinateSystem) {
        case CARTESIAN:
            add(eastingCaption, c);
            advanceColumn(c);
            add(eastingLabel, c);
            advanceRow(c);
            add(northingCaption, c);
            advanceColumn(c);
            add(northingLabel, c);
            advanceRow(c);
            break;
        default:
            add(latitudeCaption, c);
            advanceColumn(c);
            add(latitudeLabel, c);
            advanceRow(c);
            add(longitudeCaption, c);
            advanceColumn(c);
            add(longitudeLabel, c);
            advanceRow(c);
            break;
        }
        add(createLabel("depth: ", false), c);
        advanceColumn(c);
        add(depthLabel, c);
        advanceRow(c);
        add(createLabel("<html>M<sub>L</sub>:</html> ", false), c);
        advanceColumn(c);
        add(magnitudeLabel, c);
        advanceRow(c);
        // This spacer takes both weights, so extra height or width collects before the counts. The
        // weights are reset straight after so later cells stay compact.
        c.weightx = 1;
        c.weighty = 1;
        add(new JPanel(), c);
        c.weightx = 0;
        c.weighty = 0;
        advanceRow(c);

        add(hypoLines.wrappedLabel, c);
        advanceColumn(c);
        add(hypoLines, c);
        advanceRow(c);
        add(circles.wrappedLabel, c);
        advanceColumn(c);
        add(circles, c);
        advanceRow(c);

        if (compact) {
            c.weighty = 1;
            add(new JPanel(), c);
            c.gridy++;
            c.weighty = 0;
        } else {
            c.weightx = 1;
            c.gridx = 2;
            c.gridy = 0;
            add(new JPanel(), c);
        }
        revalidate();
    }

    /**
     * Only the value labels get the accent colour. Captions and both count labels keep theirs.
     */
    private void applyTheme() {
        if (ThemeManager.getInstance().currentTheme == lastTheme)
            return;
        Color c = ThemeManager.getInstance().currentTheme.getAccentColor();
        originTimeLabel.setForeground(c);
        latitudeLabel.setForeground(c);
        longitudeLabel.setForeground(c);
        eastingLabel.setForeground(c);
        northingLabel.setForeground(c);
        depthLabel.setForeground(c);
        magnitudeLabel.setForeground(c);
        repaint();
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * With hideEmpty false, empty text shows " - " so an unset value stays visible. Count captions
     * pass true and can really be blank.
     */
    private JLabel createLabel(String caption, boolean hideEmpty) {
        JLabel label = new JLabel(caption) {
            private static final long serialVersionUID = 1L;

            @Override
            public void setText(String text) {
                if (!hideEmpty && text.isEmpty()) {
                    text = " - ";
                }
                super.setText(text);
            }
        };
        label.setHorizontalAlignment(compact ? JLabel.CENTER : JLabel.LEFT);
        label.setVerticalAlignment(JLabel.TOP);
        return label;
    }

    /**
     * NaN marks a missing origin time: the label shows the dash and both copy fields become empty.
     * Otherwise date and time are stored separately for the C key.
     */
    private void setOriginTime(double shift) {
        originTimeLabel.setText(edu.pritadex.commons.util.TimeFormat.formatDateTime(shift));
        if (Double.isNaN(shift)) {
            originTimeLabel.setText("");
            dateText = "";
            timeText = "";
        } else {

            originTimeLabel.setText(edu.pritadex.commons.util.TimeFormat.formatDateTime(shift));
            dateText = edu.pritadex.commons.util.TimeFormat.formatDate(shift);
            timeText = edu.pritadex.commons.util.TimeFormat.formatTime(shift);
        }
    }

    /**
     * NaN gives empty text. Under a locale using a decimal point, 46.5 and 12.3 become "46.50000N"
     * and "12.30 km"; longitude and easting follow the same pattern with "E".
     */
    private void setLatitudeAndNorthing(double latitude, double northing) {
        String latString = Double.isNaN(latitude) ? "" : String.format("%.5f", latitude) + "N";
        latitudeLabel.setText(latString);
        latitudeText = latString;
        String northString = Double.isNaN(northing) ? "" : String.format("%.2f", northing) + " km";

        northingLabel.setText(northString);
        northingText = northString;
    }

    private void setLongitudeAndEasting(double longitude, double easting) {
        String lonString = Double.isNaN(longitude) ? "" : String.format("%.5f", longitude) + "E";
        longitudeLabel.setText(lonString);
        longitudeText = lonString;
        String eastingString = Double.isNaN(easting) ? "" : String.format("%.2f", easting) + " km";
        eastingLabel.setText(eastingString);
        eastingText = eastingString;
    }

    /**
     * One decimal plus " km", so 8.0f gives "8.0 km".
     */
    private void setDepth(float hypoDepth) {
        String depthString = Float.isNaN(hypoDepth) ? "" : String.format("%.1f", hypoDepth) + " km";
        depthLabel.setText(depthString);
        depthText = depthString;
    }

    /**
     * Not called from setHypocenter, so the magnitude changes only through this public setter;
     * 2.34f shows as "2.3".
     */
    public void setMagnitude(float magnitude) {
        String string = Float.isNaN(magnitude) ? "" : String.format("%.1f", magnitude);
        magnitudeLabel.setText(string);
        magnitudeText = string;
    }

    /**
     * pointX and epicenterY fill latitude and northing, pointY and epicenterX fill longitude and
     * easting. Depth shows gridOffsetY, but is blanked whenever pointY is NaN.
     */
    public void setHypocenter(EpicenterSearch search) {
        setOriginTime(search.getOriginShift());
        setLatitudeAndNorthing(search.pointX, search.epicenterY);
        setLongitudeAndEasting(search.pointY, search.epicenterX);
        if (Double.isNaN(search.pointY))
            setDepth(Float.NaN);
        else
            setDepth(search.gridOffsetY);
        revalidate();
    }
}
