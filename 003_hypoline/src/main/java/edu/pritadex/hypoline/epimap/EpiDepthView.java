/*
 * Draws a depth cross-section of the current layer model, with the epicenter cursor and stations.
 * It can switch to an HTML text summary of the same model instead. A left click or the arrow keys
 * change the epicenter depth, and Shift arrows or Shift PageUp/PageDown edit the first layer's
 * thickness, a layer's vP or the model's vP/vS. Every handled key ends with the same refresh:
 * epiDb.updateDepth(), then repaintArea(), then cursorModelChanged(). repaintArea() rebuilds the
 * text and resizes mapModelZ.height to fit the layers and the current depth. It then calls
 * updateLocation(), which turns the epicenter into 0..1 cursor fractions that paintComponent()
 * draws.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.resources.ColorRamp;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.vertical.LayerModelController;
import edu.pritadex.hypoline.ui.vertical.LayerModelEditorFrame;
import edu.pritadex.hypoline.util.HypoLineUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

public class EpiDepthView extends EpiMapInterface {

    private static final long serialVersionUID = 1L;
    /**
     * Source of the epicenter position and depth, and the target of every depth update made here.
     */
    private EpiMapDatabase epiDb;
    /**
     * Font for the HTML label shown in text mode.
     */
    private static final Font epiDepthFontTextmode = new Font("Arial", Font.PLAIN, 12);
    /**
     * turning layer
     */
    private int turnLayer = 0;
    /**
     * increment for model value changes
     */
    private final double incStep = 0.1;
    private double maxZ;
    /**
     * Holds textArea with a vertical scrollbar only; it is added to the layout only while text
     * mode is on.
     */
    private final JScrollPane scroll;
    private JLabel textArea;
    /**
     * false means the graphic is painted by paintComponent(); true means the scroll pane with the
     * text summary fills the panel.
     */
    private boolean textOrGraph = false;

    private static final int LABEL_PADDING = 2;
    /**
     * Pixel offset of depth zero from the top edge: mouse y is shifted by it, the grid and layers
     * start at it, and the house stands on it.
     */
    private static final int TOP_PX_BORDER = 30;
    private static final int HOUSE_HEIGHT = 20;
    /**
     * Works out to 35 px, so the roof triangle spans x from -17 to 17 around the house origin.
     */
    private static final int HOUSE_WIDTH = HOUSE_HEIGHT + 15;
    /**
     * Built on first use by getHousePolygons() and shared by every instance, since the shapes
     * never change.
     */
    private static Polygon[] HOUSE_POLY_CACHE = null;
    /**
     * Fixed to EW, so paintComponent() draws only the first station and cursor painter pair, and
     * layer depth labels are right-aligned.
     */
    private static final PaintMode PAINTMODE = PaintMode.EW;
    /**
     * Extra kilometres added below the deepest finite layer when repaintArea() sizes the vertical
     * model.
     */
    private final double DEPTH_ADD = 2.5;
    /**
     * Columns are layer number, thickness text, vP with two decimals and wave type name.
     */
    private String TABLE_LAYER_FORMAT = "<tr align=\"CENTER\"><td>%2d</td><td>%s</td><td>%.2f</td><td>%s</td></tr>";

    /**
     * In text mode the scroll pane takes the single table cell. In graph mode the panel is left
     * empty, so paintComponent() shows through; revalidate() is needed for the layout to pick up
     * the change.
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
    /**
     * A left click sets the epicenter depth from the clicked y position; other buttons are
     * ignored.
     */
    private final MouseListener zoomMouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent ev) {

            if (ev.getButton() == MouseEvent.BUTTON1) {
                // Subtracting the border makes y 0 the depth-zero line, matching where the layers
                // start.
                final Point point = new Point(ev.getX(), ev.getY() - TOP_PX_BORDER);
                // Both cursor models get the same y and usable height, so the EW and NS cursors
                // stay at the same depth.
                cursorModel.setAbsoluteY(point.y, getHeight() - TOP_PX_BORDER);
                cursorModel2.setAbsoluteY(point.y, getHeight() - TOP_PX_BORDER);
                // Turns the cursor's depth fraction into kilometres using the span of mapModelZ.
                // Example: fraction 0.5 with mapModelZ.y 0 and height 20 gives 10 km.
                epiDb.updateDepth((float) (cursorModel.getY() * (mapModelZ.height - mapModelZ.y)));
                // cursorModelChanged() runs first, then repaintArea() rescales mapModelZ and
                // recomputes the cursors from the new epicenter depth.
                cursorModelChanged();
                repaintArea();
            }
        }
    };

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
    }

    /**
     * Wires the key and mouse listeners and puts both cursor painters into depth mode. It also
     * shifts the station painters down by the top border, so everything shares the same depth-zero
     * line.
     */
    public EpiDepthView(EpiMapDatabase _epiDb) {
        epiDb = _epiDb;
        addKeyListener(keyListener);

        textArea = new JLabel();
        // The label covers the panel in text mode, so enter and exit events are re-sent with the
        // panel as their source. The panel's own listeners then still see the pointer arriving and
        // leaving.
        textArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                redispatchEvent(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                redispatchEvent(e);
            }

            private void redispatchEvent(MouseEvent e) {
                EpiDepthView.this.dispatchEvent(new MouseEvent(
                        EpiDepthView.this,
                        e.getID(),
                        e.getWhen(),
                        e.getModifiersEx(),
                        e.getX(),
                        e.getY(),
                        e.getClickCount(),
                        e.isPopupTrigger()));
            }
        });
        // The label must not take keyboard focus, or keystrokes would bypass keyListener on the
        // panel.
        textArea.setFocusable(false);
        textArea.setRequestFocusEnabled(true);
        textArea.setFont(epiDepthFontTextmode);

        scroll = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
            private static final long serialVersionUID = 1L;

        };
        scroll.getVerticalScrollBar().setUnitIncrement(16);


        setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
        addMouseListener(zoomMouseListener);
        mapCursorPainter.setModel(cursorModel);
        mapCursorPainter.setDepthCursor(true);
        mapCursorPainter2.setModel(cursorModel2);
        mapCursorPainter2.setDepthCursor(true);
        mapStationsPainter.enableEpiDepthMode(TOP_PX_BORDER);
        mapStationsPainter2.enableEpiDepthMode(TOP_PX_BORDER);
    }

    /**
     * Converts the epicenter into cursor fractions. x comes from the horizontal map rectangle, and
     * y from the depth model. Example: epi_x 15 with mapModel.x 10 and width 20 gives 0.25.
     * Horizontal fractions are clamped to 0..1, depth fractions are not.
     */
    @Override
    public final void updateLocation(Rectangle2D.Double mapModel) {
        this.mapModel = mapModel;
        final double epi_x = epiDb.getEpiCenter().getX();
        final double epi_y = epiDb.getEpiCenter().getY();
        cursorModel.x = (epi_x - mapModel.x) / mapModel.width;
        // When called from repaintArea(), mapModelZ.height is at least 1.1 times the epicenter
        // depth plus 2.5 km, so the depth cursor stays inside the panel.
        cursorModel.y = (epiDb.getEpiCenter().getEpi_z() - mapModelZ.y) / mapModelZ.height;
        if (cursorModel.x < 0.) {
            cursorModel.x = 0.;
        } else if (cursorModel.x > 1.) {
            cursorModel.x = 1.;
        }
        // The second cursor uses the negated y coordinate of the epicenter against the map's y
        // range.
        cursorModel2.x = (-epi_y - mapModel.y) / mapModel.height;
        if (cursorModel2.x < 0.) {
            cursorModel2.x = 0.;
        } else if (cursorModel2.x > 1.) {
            cursorModel2.x = 1.;
        }
        cursorModel2.y = (epiDb.getEpiCenter().getEpi_z() - mapModelZ.y) / mapModelZ.height;
        repaint();
    }

    /**
     * Repaints the cursor's painting area, then hands the epi map its own current map model so
     * that view redraws too.
     */
    public void cursorModelChanged() {
        final int squareSize = getMapSquareSize();
        Rectangle rec = mapCursorPainter.getPaintingArea(getX(), getY(), squareSize, squareSize);
        LogUtil.debug(getClass(), cursorModel.getX() + " " + cursorModel.getY() + " " + mapModel.x + " " + mapModel.width + " " + mapModel.y + " " + mapModel.height);

        repaint(mapCursorPainter.getPaintingArea(getX(), getY(), squareSize, squareSize));
        repaint(rec);
        epiDb.getEpiMap().updateLocation(epiDb.getEpiMap().getMapModel());
    }

    /**
     * Paints only in graph mode, in this order: background, house, model title and vP/vS, grid,
     * dashed depth-zero line, layer bands and interfaces, depth ticks, stations and cursor, then
     * the current-depth label.
     */
    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        if (!textOrGraph) {
            final SuiteTheme theme = ThemeManager.getInstance().getTheme();
            final Graphics2D g2 = (Graphics2D) g;

            g2.setColor(theme.getPlotBackgroundColor());
            g2.fill(g2.getClip());

            drawHouse(g2);

            g2.setColor(theme.getPlotForegroundColor());
            //draw layer title
            final LayerModel currentLayerModel = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel();
            final String title = currentLayerModel.getName();
            // The baseline sits one text height below the padding, so the title is not clipped at
            // the top edge.
            g2.drawString(title, LABEL_PADDING, LABEL_PADDING + (int)g2.getFontMetrics().getStringBounds(title, g2).getHeight());
            //paint vp/vs
            final String vp2vs = "vP/vS=" + MathUtil.format2Digits(currentLayerModel.getVp2vs());
            final Rectangle2D stringBounds = g2.getFontMetrics().getStringBounds(vp2vs, g2);
            g2.drawString(vp2vs, getWidth() - LABEL_PADDING - (int)stringBounds.getWidth(), LABEL_PADDING + (int)stringBounds.getHeight());
            //hide the grid above first layer
            final int y_bottom = getHeight() - TOP_PX_BORDER, y_top = TOP_PX_BORDER;

            gridPainter.paint(g2, 0, TOP_PX_BORDER, getWidth(), y_bottom);

            //depth in model
            double depth = 0;
            {
                //small line on top
                final Stroke current = g2.getStroke();
                // Two-pixel dashed stroke, 10 px on and 10 px off, for the depth-zero line.
                g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{10f}, 0f));
                g2.drawLine(0, y_top, getWidth(), y_top);
                //paint filled polygon that represents layer
                int layerDepth, current_x = TOP_PX_BORDER;
                final int nrLayers = currentLayerModel.getLayers().size();
                int layer_idx = -1;
                //for each layer
                for (Layer layer : currentLayerModel.getLayers()) {

                    layer_idx++;
                    //changing the color of the layer
                    g2.setColor(ColorRamp.getBrightSonogram(layer_idx, 0, nrLayers - 1));

                    //infinite depth
                    if (layer.getD() < 0) {

                        //paint the infinite depth so we dont see the white bacground
                        if (gridPainter.getImage() == null) g2.fillRect(0, current_x, getWidth(), getHeight() - current_x);
                        break;
                    }
                    String depthStr;
                    // Kilometres become pixels by the same scale as the grid. Example: 5 km with
                    // y_bottom 400 and height 20 gives 100 px. Truncation to int lets small
                    // rounding errors add up over many layers.
                    layerDepth = (int) (layer.getD() * y_bottom / mapModelZ.height);
                    //paint layer color
                    if (gridPainter.getImage() == null) g2.fillRect(0, current_x, getWidth(), layerDepth);
                    current_x += layerDepth;
                    //painting line between layers
                    depth += layer.getD();
                    g2.setColor(Color.black);
                    g2.drawLine(0, current_x, getWidth(), current_x);

                    depthStr = String.format("%.2f km", depth);
                    final Rectangle2D depthBounds = g2.getFontMetrics().getStringBounds(depthStr, g2);

                    if (PAINTMODE != PaintMode.BOTH) {
                        g2.drawString(depthStr, getWidth() - (int) depthBounds.getWidth() - LABEL_PADDING, current_x - LABEL_PADDING);
                    } else {
                        g2.drawString(depthStr, (getWidth() - (int) depthBounds.getWidth()) / 4, current_x - LABEL_PADDING);
                    }
                }

                // A start depth of 0 labels every tick below half an increment; the stroke it sets
                // is undone on the next line.
                drawHalfspaceTicks(g2, 0.0);
                g2.setStroke(current);
            }

            // Station painters start at y 0 and cursor painters at the border, each given y_bottom
            // as its height.
            switch (PAINTMODE) {
                case EW:
                    mapStationsPainter.paint(g2, 0, 0, getWidth(), y_bottom);
                    mapCursorPainter.paint(g2, 0, TOP_PX_BORDER, getWidth(), y_bottom);
                    break;
                case NS:
                    mapStationsPainter2.paint(g2, 0, 0, getWidth(), y_bottom);
                    mapCursorPainter2.paint(g2, 0, TOP_PX_BORDER, getWidth(), y_bottom);
                    break;
                case BOTH:
                    //paint east west
                    mapStationsPainter.paint(g2, 0, 0, getWidth() / 2, y_bottom);
                    //paint north south
                    mapStationsPainter2.paint(g2, getWidth() / 2, TOP_PX_BORDER, getWidth() / 2, y_bottom);
                    //cursor
                    mapCursorPainter.paint(g2, 0, 0, getWidth() / 2, y_bottom);
                    mapCursorPainter2.paint(g2, getWidth() / 2, TOP_PX_BORDER, getWidth() / 2, y_bottom);
                    break;
            }
            //paint division between panels
            g2.setColor(Color.black);
            if (PAINTMODE == PaintMode.BOTH) {
                g2.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
            }
            //bottom text
            final String bottomText = "Cur. depth " + MathUtil.format2Digits(epiDb.getEpiCenter().getEpi_z()) + "km";
            final Rectangle2D bottomTextBounds = g2.getFontMetrics().getStringBounds(bottomText, g2);

            // Semi-transparent white box behind the current-depth text keeps it readable over the
            // layer colours.
            g2.setColor(new Color(255, 255, 255, 200));
            g2.fillRect(getWidth() - (int) bottomTextBounds.getWidth(), getHeight() - 22, (int) bottomTextBounds.getWidth(), 14);

            g2.setColor(Color.black);
            g2.drawString(bottomText, getWidth() - (int) bottomTextBounds.getWidth(), getHeight() - 10);
        }

    }

    /**
     * Draw the labels on the south on halfspace layers
     */
    private void drawHalfspaceTicks(final Graphics2D g2, double depth) {

        // Draws a tick and a km label every tickIncKm, from one increment below the border up to,
        // but not including, the model height. Example: height 20 km and usable height 400 px give
        // a 5 km step and 100 px spacing, so ticks fall at 5, 10 and 15 km at y 130, 230 and 330.
        final double maxModelKm = getMapModelZ().getHeight();
        final int tickIncKm = calcDepthTickIncKm();
        final int tickLengthPx = 20;

        //coordinates for drawings
        final int tickIncPx = (int) (tickIncKm * (getHeight() - TOP_PX_BORDER) / mapModelZ.height);

        int currentDepthPx = TOP_PX_BORDER + tickIncPx;
        int currentDepthKm = tickIncKm;
        //draw ticks
        g2.setColor(Color.black);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        // Only ticks deeper than depth plus half a step get drawn, so a label never sits right on
        // the starting depth.
        depth += tickIncKm / 2.0;

        while (currentDepthKm < maxModelKm) {

            //if within halfspace model
            if (currentDepthKm > depth) {
                g2.drawString(currentDepthKm + "km", LABEL_PADDING, currentDepthPx - LABEL_PADDING);
                g2.drawLine(0, currentDepthPx, tickLengthPx, currentDepthPx);
            }
            currentDepthPx += tickIncPx;
            currentDepthKm += tickIncKm;
        }
    }

    /**
     * Computes the amount of km the tick ticks on the y coordinate should be dristanced
     */
    private int calcDepthTickIncKm() {

        //we want approx 4 intervals on the y axe
        int depth4ticks = (int) (0.75 + (mapModelZ.height / 4));

        // Keeps only the leading digit of about a quarter of the model height, times its power of
        // ten. Example: height 150 gives (int) 38.25 = 38, which becomes 30; height 2 gives 1.
        int shifter = 1, resultDepth;

        //reduce to the leading digit, remembering the power of ten
        while (depth4ticks > 9) {
            shifter *= 10;
            depth4ticks /= 10;
        }
        resultDepth = shifter * depth4ticks;
        // A floor of 1 keeps the step positive; a zero step would never advance the tick loop in
        // drawHalfspaceTicks().
        return Math.max(resultDepth, 1);
    }

    /**
     * Places the house at width/1.618 on the border line. The polygons have negative y, so it sits
     * above depth zero. Only the first polygon is filled in the primary shade, and the rest use
     * the secondary shade; translating back restores the caller's origin.
     */
    public void drawHouse(Graphics2D g2) {
        final SuiteTheme theme = ThemeManager.getInstance().getTheme();
        int x = (int) (getWidth() / 1.618);
        int y = TOP_PX_BORDER;
        g2.translate(x, y);
        final Color brightPrim = theme.getAltered(theme.getPlotBackgroundColor());
        final Color brightSec = theme.getAltered(brightPrim);
        g2.setColor(brightPrim);
        for (Polygon poly : getHousePolygons()) {
            g2.fill(poly);
            g2.setColor(brightSec);
        }
        g2.translate(-x, -y);
    }

    /**
     * Coordinates are relative to the house origin, with negative y pointing up. The rectangle
     * must stay first in the array, since drawHouse() fills only the first polygon in the primary
     * shade.
     */
    private Polygon[] getHousePolygons() {
        if (HOUSE_POLY_CACHE != null) {
            return HOUSE_POLY_CACHE;
        }
        // houseWidth evaluates to 4 and is the chimney width.
        final int houseWidth = Math.max(4, 3);
        Polygon trianglePoly = new Polygon();
        trianglePoly.addPoint(HOUSE_WIDTH / 2, -13);
        trianglePoly.addPoint(0, -HOUSE_HEIGHT);
        trianglePoly.addPoint(-HOUSE_WIDTH / 2, -13);
        Polygon rectanglePoly = new Polygon();
        rectanglePoly.addPoint(-10, -13);
        rectanglePoly.addPoint(-10, -1);

        rectanglePoly.addPoint(10, -1);
        rectanglePoly.addPoint(10, -13);

        Polygon doorPoly = new Polygon();
        doorPoly.addPoint(-5, -1);
        doorPoly.addPoint(0, -1);
        doorPoly.addPoint(0, -11);
        doorPoly.addPoint(-5, -11);

        Polygon windowPoly = new Polygon();

        windowPoly.addPoint(8, -6);
        windowPoly.addPoint(3, -6);
        windowPoly.addPoint(3, -11);
        windowPoly.addPoint(8, -11);

        Polygon smokePoly = new Polygon();
        // Chimney running from x 6 to 10 between the roof line at -13 and the top at -20.
        smokePoly.addPoint(10, -HOUSE_HEIGHT);
        smokePoly.addPoint(10 - houseWidth, -HOUSE_HEIGHT);
        smokePoly.addPoint(10 - houseWidth, -13);
        smokePoly.addPoint(10, -13);

        return HOUSE_POLY_CACHE = new Polygon[]{rectanglePoly, trianglePoly, doorPoly, windowPoly, smokePoly};
    }

    /**
     * Rebuilds the HTML summary and resizes the vertical model. It then recomputes the cursors
     * with updateLocation() and asks epiDb to repaint station depths, so it matters in graph mode
     * as well.
     */
    public void repaintArea() {
        String info = "<html>";
        //paint layer name
        LayerModelController layerModelController = HypoLineManager.INSTANCE.getLayerModelController();
        LayerModel currentLayerModel = layerModelController.getCurrentLayerModel();

        info += "<strong>Model " + layerModelController.getCurrentLayerModelHotkey() + ": " + currentLayerModel.getName() + "</strong><br>";

        //paint vp/vs
        info += " v<sub>P</sub>/v<sub>S</sub>: " + MathUtil.format2Digits(currentLayerModel.getVp2vs()) + "<br>";
        //model info table
        final double maxDepth;
        {
            int layerIdx = 0;
            // Starts from DEPTH_ADD and adds only positive thicknesses, so the halfspace adds
            // nothing. Example: layers 5, 10 and halfspace give 17.5 km.
            double depth = DEPTH_ADD;

            info += "<table>";
            info += "<tr align=\"CENTER\"><th>layer</th><th>thickness</th><th>v<sub>P</sub></th><th>type</th></tr>";
            info += "<tr align=\"CENTER\"><th></th><th>[km]</th><th>[km/s]</th><th></th></tr>";
            for (Layer layer : currentLayerModel.getLayers()) {
                // Any non-positive thickness is both skipped here and shown as "inf." in the
                // table.
                if (layer.getD() > 0) {
                    depth += layer.getD();
                }
                //layer info row
                info += String.format(TABLE_LAYER_FORMAT,
                        ++layerIdx,
                        layer.getD() > 0 ? String.format("%.2f", layer.getD()) : "inf.",
                        layer.getVp(),
                        layer.getWavetype() == Layer.WaveType.Unknown ? "" : layer.getWavetype().name());
            }
            info += "</table><br>";
            // Makes room for the epicenter. Example: epi depth 20 km gives 1.1 * 20 + 2.5 = 24.5,
            // which beats 17.5 from the layers.
            maxDepth = Math.max(depth, 1.1 * epiDb.getEpiCenter().getEpi_z() + DEPTH_ADD);
        }
        //epi depth info
        info += "Current depth [km]: " + MathUtil.format2Digits(epiDb.getEpiCenter().getEpi_z()) + "<br>";
        //refraction layer
        info += "Refraction layer: " + turnLayer;

        info += "</html>";
        textArea.setText(info);
        // The new height must be set before updateLocation(), which derives the depth cursor
        // fraction from it.
        mapModelZ.height = maxDepth;
        updateLocation(mapModel);
        epiDb.paintStationsDepth();
    }

    /**
     * Modal dialog with a spinner that starts at the current depth, has a minimum of 0, no maximum
     * and a step of 1. Only OK applies the value; the key handler's common refresh runs afterwards
     * either way.
     */
    private void showEpiDepthInputSelection() {
        JPanel p = new JPanel(new TableLayout(new double[][]{{-3, 10, TableLayout.FILL}, {TableLayout.FILL}}));
        p.add(new JLabel("New epi depth [km]"), "0, 0");

        JSpinner s = new JSpinner();
        final SpinnerNumberModel model = new SpinnerNumberModel(Double.valueOf(epiDb.getEpiCenter().getEpi_z()),
                Double.valueOf(0),
                null,
                Double.valueOf(1));
        s.setModel(model);
        p.add(s, "2, 0");

        if (JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), p, "Choose accurate epidepth", JOptionPane.DEFAULT_OPTION) == JOptionPane.OK_OPTION) {

            // The model was built from Double values, so the spinner returns a Double.
            final float epiDepth = ((Double) s.getValue()).floatValue();

            epiDb.updateDepth(epiDepth);

        }
    }
    /**
     * Arrow keys change the epicenter depth, or edit model values when Shift is held. Digit keys
     * pick model 0 to 9, and the remaining handled keys toggle views or open dialogs. Handled keys
     * fall through to the common refresh at the end; any other key returns early.
     */
    private KeyListener keyListener = new KeyListener() {

        @Override
        public synchronized void keyPressed(KeyEvent ev) {
            final LayerModel currentLayerModel = HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel();
            final float currentEpiDepth = epiDb.getEpiCenter().getEpi_z();

            switch (ev.getKeyCode()) {
                case KeyEvent.VK_UP:
                    if (ev.isShiftDown()) {
                        // Shift-Up thickens the first layer by 0.1 km; onModification() is called
                        // whether or not the value changed.
                        if (currentLayerModel.getLayers().get(0).getD() + incStep >= 0) {
                            currentLayerModel.getLayers().get(0).setD(currentLayerModel.getLayers().get(0).getD() + incStep);
                        }
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    } else {
                        // Moves the depth one step the opposite way from Down and clamps the
                        // result at 0.
                        float new_depth = HypoLineUtils.changeValue(currentEpiDepth, false);
                        if (new_depth < 0) {
                            new_depth = 0;
                        }
                        epiDb.getEpiCenter().setEpi_z(new_depth);
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    if (ev.isShiftDown()) {
                        // Thins the first layer only when it stays non-negative. Example: a 0.05
                        // km layer is left unchanged.
                        if (currentLayerModel.getLayers().get(0).getD() - incStep >= 0) {
                            currentLayerModel.getLayers().get(0).setD(currentLayerModel.getLayers().get(0).getD() - incStep);
                        }
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    } else {
                        epiDb.getEpiCenter().setEpi_z(HypoLineUtils.changeValue(currentEpiDepth, true));
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    int layerIdx = 0;
                    // Ctrl picks the second layer for vP editing, but only when the model has more
                    // than one layer.
                    if (ev.isControlDown() && currentLayerModel.getLayers().size() > 1) {
                        layerIdx = 1;
                    }

                    if (ev.isShiftDown()) {
                        // The guard uses the full 0.1 step, so vP below 0.1 is never lowered.
                        if (currentLayerModel.getLayers().get(layerIdx).getVp() - incStep >= 0) {
                            double increment = incStep;
                            // The step is 0.1, halved to 0.05 when the edited layer's vP is at most
                            // 0.51.
                            if (currentLayerModel.getLayers().get(layerIdx).getVp() <= 0.51) {
                                increment /= 2.;
                            }
                            currentLayerModel.getLayers().get(layerIdx).setVp(currentLayerModel.getLayers().get(layerIdx).getVp() - increment);
                        }
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    } else {
                        // Logarithmic depth step, clamped at 0.
                        float new_depth = HypoLineUtils.changeValueLog(currentEpiDepth, false);
                        if (new_depth < 0) {
                            new_depth = 0;
                        }
                        epiDb.getEpiCenter().setEpi_z(new_depth);
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    layerIdx = 0;
                    if (ev.isControlDown() && currentLayerModel.getLayers().size() > 1) {
                        layerIdx = 1;
                    }
                    // Shift-Right raises the chosen layer's vP by 0.1, or by 0.05 below the
                    // threshold, with no upper limit.
                    if (ev.isShiftDown()) {
                        double increment = incStep;
                        if (currentLayerModel.getLayers().get(0).getVp() < 0.49) {
                            increment /= 2.;
                        }
                        currentLayerModel.getLayers().get(layerIdx).setVp(currentLayerModel.getLayers().get(layerIdx).getVp() + increment);
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    } else {
                        epiDb.getEpiCenter().setEpi_z(HypoLineUtils.changeValueLog(currentEpiDepth, true));
                    }
                    break;
                case KeyEvent.VK_PAGE_UP:
                    System.out.println("0.1 " + currentLayerModel.getVp2vs());
                    // Shift-PageUp raises vP/vS by 0.1, or by 0.05 when it is at most 0.49.
                    if (ev.isShiftDown()) {
                        double increment = incStep;
                        if (currentLayerModel.getVp2vs() <= 0.49) {
                            increment /= 2.;
                        }
                        currentLayerModel.setVp2vs(currentLayerModel.getVp2vs() + increment);
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    }
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    // Shift-PageDown lowers vP/vS only if a full 0.1 step would keep it
                    // non-negative.
                    if (ev.isShiftDown() && currentLayerModel.getVp2vs() - incStep >= 0) {
                        double increment = incStep;
                        if (currentLayerModel.getVp2vs() <= 0.51) {
                            increment /= 2.;
                        }
                        currentLayerModel.setVp2vs(currentLayerModel.getVp2vs() - increment);
                        HypoLineManager.INSTANCE.getLayerModelController().onModification();
                    }
                    break;
                // Keys 0 to 9, on the main row or the keypad, select the layer model with that
                // index.
                case KeyEvent.VK_NUMPAD0:
                case KeyEvent.VK_0:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(0);
                    break;
                case KeyEvent.VK_NUMPAD1:
                case KeyEvent.VK_1:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(1);
                    break;
                case KeyEvent.VK_NUMPAD2:
                case KeyEvent.VK_2:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(2);
                    break;
                case KeyEvent.VK_NUMPAD3:
                case KeyEvent.VK_3:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(3);
                    break;
                case KeyEvent.VK_NUMPAD4:
                case KeyEvent.VK_4:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(4);
                    break;
                case KeyEvent.VK_NUMPAD5:
                case KeyEvent.VK_5:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(5);
                    break;
                case KeyEvent.VK_NUMPAD6:
                case KeyEvent.VK_6:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(6);
                    break;
                case KeyEvent.VK_NUMPAD7:
                case KeyEvent.VK_7:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(7);
                    break;
                case KeyEvent.VK_NUMPAD8:
                case KeyEvent.VK_8:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(8);
                    break;
                case KeyEvent.VK_NUMPAD9:
                case KeyEvent.VK_9:
                    HypoLineManager.INSTANCE.getLayerModelController().setCurrentLayerModel(9);
                    break;
                case KeyEvent.VK_L:
                    // L shows or hides the layer model editor frame.
                    final LayerModelEditorFrame modelgui = HypoLineManager.INSTANCE.getLayerModelEditorFrame();
                    modelgui.setVisible(!modelgui.isVisible());
                    break;
                case KeyEvent.VK_T:
                    switchView();
                    break;
                case KeyEvent.VK_F1:
                    // F1 opens the master-event legend with Alt, otherwise the layers legend.
                    if (ev.isAltDown()) {
                        Legend.legendf1(Legend.WindowName.MASTEREVENT);
                    } else {
                        Legend.legendf1(Legend.WindowName.LAYERS);
                    }
                    break;
                case KeyEvent.VK_F2:
                    Legend.legendf2(Legend.WindowName.LAYERS);
                    break;
                case KeyEvent.VK_I:
                    showEpiDepthInputSelection();
                    break;
                // Unhandled keys return here, so they skip the depth update and repaint below.
                default:
                    return;
            }
            // Order matters: the depth is pushed first, then repaintArea() rescales with it, then
            // cursorModelChanged() repaints the cursor and the epi map.
            epiDb.updateDepth();
            repaintArea();
            cursorModelChanged();
        }

        @Override
        public synchronized void keyReleased(KeyEvent ke) {
        }

        @Override
        public void keyTyped(KeyEvent ke) {
        }
    };

    public int getTurnLayer() {
        return turnLayer;
    }

    /**
     * The text summary lists the refraction layer, so it is rebuilt on every change.
     */
    public void setTurnLayer(int turnLayer) {
        this.turnLayer = turnLayer;
        repaintArea();
    }

    public double getMaxZ() {
        return maxZ;
    }

    public void setMaxZ(double maxZ) {
        this.maxZ = maxZ;
    }

    /**
     * EW draws the first painter pair, whose x comes from the epicenter x. NS draws the second
     * pair, whose x comes from the negated y. BOTH splits the width between the two and adds a
     * divider line.
     */
    private static enum PaintMode {

        EW, NS, BOTH;
    }
}
