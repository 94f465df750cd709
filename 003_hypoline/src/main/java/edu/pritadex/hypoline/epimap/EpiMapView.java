/*
 * Draws one epicenter map panel in map coordinates and lets the user steer it, either as the
 * overview map (wheel zoom, a movable zoom frame) or as the zoom map (cursor placement, keyboard
 * commands). The inherited rectangle mapModel holds the visible area in map units, and
 * cursorModel, cursorMeModel and zoomModel hold fractions of that area. updateLocation turns the
 * epicenter and master event into those fractions, and cursorModelChanged turns the cursor
 * fraction back into the epicenter. A parent view passes its zoom frame to its child view and to
 * the depth view through updateChildMapLocation. Every change ends in setRenderingQuality, which
 * pushes per-painter qualities and repaints, and paintComponent layers all painters from
 * background to captions.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ColorProvider;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.ui.PolyPainter;
import edu.pritadex.commons.ui.map.DetectionThresholdCalculation;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.FileUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.ScaleCalc;
import edu.pritadex.commons.util.SwingUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.ui.Legend;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

/**
 * One view type serves both roles; the isZoomMap flag picks the listeners and the overlays that
 * are drawn.
 */
public class EpiMapView extends EpiMapInterface {

    private static final long serialVersionUID = 1L;
    private final JMapScalebar mapScalebar;
    private final PatchmapPainter patchmapPainter;
    private final HypolinesPainter hypolinesPainter;
    /**
     * Filled only by the A key in the zoom map, with one circle per protocol entry, and emptied
     * when A is pressed again.
     */
    private final List<MapCirclePainter> allMapCirclePainters;
    private final MapCursorPainter mapCursorMePainter;
    private final MapZoomFramePainter mapZoomFramePainter;
    /**
     * Tracks whether the A key last filled or emptied allMapCirclePainters, so repeated presses
     * alternate.
     */
    private boolean showAllEpiCenters;
    private final ValidRectanglePainter hlValidRect;
    private final ValidRectanglePainter circleValidRect;
    /**
     * While true, left clicks in the zoom map add vertices to errorPolygon instead of moving the
     * epicenter, and a right click ends the polygon.
     */
    private boolean registerErrorPolygon;
    private PolyModel errorPolygon;
    /**
     * Margin in pixels between the panel edge and the scale bar, the validity boxes and the
     * captions.
     */
    private int innerPadding = 5;
    private Font defaultFont;
    private String captionMapLogoText;
    private String captionZoomLogoText;
    private String captionMeFormat;
    /**
     * The zoom view that shows the area inside this view's zoom frame; it stays null for a view
     * that has no child.
     */
    private EpiMapView childMap;
    private EpiMapView thisMap;
    private EpiMapDatabase epiMapDatabase;
    private boolean drawPoly;
    private boolean drawBeams;
    /**
     * Only stored and handed out through its getter and setter.
     */
    private double[] minResidual;


    public enum MAPBG {NONE, PATCHMAP, RESIDUALMAP, DETTHRES, SHOWGRID_IMG}


    /**
     * Read by doCustomPainting to choose between the patch map and a plain fill; it is changed
     * through setMapBackground, which also updates the painters.
     */
    public MAPBG mapBackground;
    private DetectionThresholdCalculation detthres;
    /**
     * Detection threshold image, rebuilt in updateLocation for the current map area whenever
     * detthres is set, and drawn just above the background.
     */
    private BufferedImage bi;
    private boolean xyOrLatLon;

    private boolean isZoomMap;
    private SwingUtil.RenderQuality renderingQuality;

    private final MapCursorModel cursorMeModel;
    /**
     * Zoom frame as fractions of this map, not as map units; the start value (0.4, 0.4, 0.2, 0.2)
     * gives the middle fifth of the map on each axis.
     */
    private final Rectangle2D.Double zoomModel;
    private final EpiMapMouseAdapter normalMouseListener;
    private final MouseWheelListener mouseWheel;
    private final MouseListener zoomMouseListener;
    private final KeyListener zoomKeyListener;
    private final KeyListener normalKeyListener;

    /**
     * Called after each zoom frame key; it repaints and then moves the child view and the depth
     * view to the new frame.
     */
    public void zoomModelChanged() {
        setRenderingQuality(getRenderingQuality());
        if (childMap != null) {
            updateChildMapLocation();
            epiMapDatabase.updateZoomWindow();
        }
    }

    /**
     * Inverts the mapping in updateLocation: the epicenter X is cursor x times map width plus map
     * x, and Y is the negated equivalent, because screen y grows downward. With a map at x = -50,
     * width 100 and cursor x 0.7, the epicenter X becomes 20.
     */
    public void cursorModelChanged() {
        int mapSquareSize = getMapSquareSize();
        // Taken before the epicenter moves, so the old cursor area is repainted as well as the new
        // one.
        Rectangle paintingArea = mapCursorPainter.getPaintingArea(getX(), getY(), mapSquareSize, mapSquareSize);
        LogUtil.debug(getClass(), cursorModel.getX() + " " + cursorModel.getY() + " " + mapModel.x + " " + mapModel.width + " " + mapModel.y + " " + mapModel.height);
        // screen y grows downwards, epicenter y grows upwards
        epiMapDatabase.getEpiCenter().setXY(cursorModel.getX() * mapModel.width + mapModel.x, -(cursorModel.getY() * mapModel.height + mapModel.y));
        repaint(mapCursorPainter.getPaintingArea(getX(), getY(), mapSquareSize, mapSquareSize));
        repaint(paintingArea);
        for (MapCirclePainter aMapCirclePainter : allMapCirclePainters) {
            Rectangle painterArea = mapCursorPainter.getPaintingArea(getX(), getY(), mapSquareSize, mapSquareSize);
            repaint(aMapCirclePainter.getPaintingArea(getX(), getY(), mapSquareSize, mapSquareSize));
            repaint(painterArea);
        }
        // Repainting at HIGH draws the cursor at its new place at full quality.
        setRenderingQuality(SwingUtil.RenderQuality.HIGH);
        // the other views move their cursors and the status panel, Google Earth service and GIS
        // export follow the epicenter
        epiMapDatabase.updateEpiCenter();
    }

    /**
     * Builds all listeners and painters before init, because init and setZoomMap register the
     * listeners and attach the painters to the cursor and zoom models.
     */
    public EpiMapView(EpiMapDatabase epiMapDatabase, boolean isZoomMap) {
        super();
        normalMouseListener = new EpiMapMouseAdapter(this);
        mouseWheel = new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Rolling the wheel toward negative rotation halves the visible extent around the
                // mouse, positive rotation doubles it; zero rotation does nothing.
                if (e.getWheelRotation() < 0) {
                    zoom(false, e.getPoint());
                } else if (e.getWheelRotation() > 0) {
                    zoom(true, e.getPoint());
                }
            }
        };
        zoomModel = new Rectangle2D.Double(0.4, 0.4, 0.2, 0.2);
        zoomMouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    if (!registerErrorPolygon) {
                        // The click in pixels is stored as a fraction of the square map area, and
                        // cursorModelChanged then converts it into the new epicenter.
                        int mapSquareSize = getMapSquareSize();
                        cursorModel.setAbsoluteLocation(e.getPoint(), mapSquareSize, mapSquareSize);
                        cursorModelChanged();
                    } else {
                        MapPoint cm = new MapPoint();
                        cm.setAbsoluteLocation(e.getPoint(), getMapSquareSize(), getMapSquareSize());
                        if (errorPolygon == null) {
                            // The first click starts the polygon at that point, and each later
                            // click adds a line to it.
                            errorPolygon = new PolyModel((float) cm.getX(), (float) cm.getY(), 400,
                                    "ErrorPolygon", "", PolyModel.PolyType.OTHER);
                        } else {
                            errorPolygon.lineTo((float) cm.getX(), (float) cm.getY());
                        }
                        setRenderingQuality(SwingUtil.RenderQuality.HIGH);
                    }

                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    if (!registerErrorPolygon) {
                        // Outside polygon mode a right click resets the epicenter through the
                        // database.
                        epiMapDatabase.resetEpiCenter();
                    } else {
                        registerErrorPolygon = false;
                        // A right click closes the polygon back to its first vertex and leaves
                        // polygon mode, so the next left click moves the epicenter again.
                        errorPolygon.closePath();
                        setRenderingQuality(SwingUtil.RenderQuality.HIGH);
                    }
                }
            }
        };

        zoomKeyListener = new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {

                // Each handled key falls through to cursorModelChanged after the switch, so even
                // toggles such as P or H rewrite the epicenter from the cursor; unhandled keys
                // return at default and change nothing.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                        // Ctrl with left or right shifts the onset time offset instead of the
                        // cursor; plain arrows move the cursor by 0.001 of the map, which is 0.1
                        // units on a map 100 units wide.
                        if (e.isControlDown()) {
                            epiMapDatabase.getEpiCenter().updateOnsetTimeOffset(false);
                        } else {
                            cursorModel.x -= 0.001;
                        }
                        break;
                    case KeyEvent.VK_RIGHT:
                        if (e.isControlDown()) {
                            epiMapDatabase.getEpiCenter().updateOnsetTimeOffset(true);
                        } else {
                            cursorModel.x += 0.001;
                        }
                        break;
                    case KeyEvent.VK_DOWN:
                        // Down increases the cursor y fraction because screen y grows downward.
                        cursorModel.y += 0.001;
                        break;
                    case KeyEvent.VK_UP:
                        cursorModel.y -= 0.001;
                        break;

                    case KeyEvent.VK_I:
                        showEpiCenterInputSelection();
                        break;

                    case KeyEvent.VK_P:
                        // P switches between the patch map background and no background.
                        if (getMapBackground().equals(MAPBG.PATCHMAP)) {
                            setMapBackground(MAPBG.NONE);
                        } else {
                            setMapBackground(MAPBG.PATCHMAP);
                        }

                        break;

                    case KeyEvent.VK_H:
                        epiMapDatabase.setShowHypoLines(!epiMapDatabase.isShowHypoLines());
                        epiMapDatabase.updateDepth();
                        break;

                    case KeyEvent.VK_A:
                        if (!showAllEpiCenters) {
                            allMapCirclePainters.clear();
                            // The protocol entries are loaded again on every press that shows the
                            // epicenters, so newly written entries are included.
                            HypoLineManager.INSTANCE.getProtFileManager().load();
                            CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
                            for (ProtEntry ph : HypoLineManager.INSTANCE.getProtFileManager().getProtEntries()) {
                                double relx = Double.NaN, rely = Double.NaN;
                                // Each entry's hypocenter latitude and longitude is converted into
                                // offsets from the campaign reference point; if the conversion
                                // throws, the entry is logged, both offsets stay NaN and no circle
                                // is made for it.
                                try {
                                    CoordinateUtil.RelativeResult
                                            result = CoordinateUtil.convertAbsoluteToRelative(
                                            ck.getReferencePoint().getLatitude(), ck.getReferencePoint().getLongitude(), ph.getHypoX().getLat(),
                                            ph.getHypoX().getLon());
                                    relx = result.xOffset;
                                    rely = result.yOffset;

                                } catch (Exception ex) {
                                    LogUtil.error(getClass(), "Could not calculate epicenter for prot entry no. " + ph.getEntry() + " " + DateTimeUtil.formatDateTimeISO(ph.getDate()) +
                                            " " + ph.getHypoX().getLat() + " " + ph.getHypoX().getLon());
                                }

                                if (!Double.isNaN(relx) && !Double.isNaN(rely)) {
                                    Color minRmsTraceColor = ThemeManager.getInstance().getTheme().getPlotForegroundColor();
                                    MapCirclePainter mcp = new MapCirclePainter(minRmsTraceColor);
                                    mcp.setXrel(relx);
                                    mcp.setYrel(rely);
                                    mcp.setMag(ph.getHypoX().getMagnitude());
                                    // Positions the new circle for the current map area right
                                    // away, since updateLocation only repositions circles that are
                                    // already in the list.
                                    mcp.updateValues(mapModel);
                                    allMapCirclePainters.add(mcp);
                                }
                            }
                        } else {
                            allMapCirclePainters.clear();

                        }
                        showAllEpiCenters = !showAllEpiCenters;
                        break;

                    case KeyEvent.VK_S:
                        epiMapDatabase.setShowBeams(!epiMapDatabase.isShowBeams());
                        epiMapDatabase.paintAllStations();
                        break;

                    case KeyEvent.VK_C:
                        epiMapDatabase.setShowCircles(!epiMapDatabase.isShowCircles());
                        epiMapDatabase.updateDepth();
                        break;

                    case KeyEvent.VK_F:
                        HypoLineManager.INSTANCE.getHlApp().getMainFrame().getFirst().switchPopoutStatus();
                        break;

                    case KeyEvent.VK_O:
                        // Saves the zoom view as a 2048 by 2048 image named after the current time
                        // as digits.
                        FileUtil.printComponent(epiMapDatabase.getEpiZoom(), DateTimeUtil.formatDateTimeOnlynumbers(new Date().getTime()) + "-epizoom.png", true, 2048, 2048);
                        break;

                    case KeyEvent.VK_X:
                        // Only flips the flag here.
                        xyOrLatLon = !xyOrLatLon;
                        break;

                    case KeyEvent.VK_F1:
                        Legend.legendf1(Legend.WindowName.EPIZOOM);
                        break;

                    default:
                        return;
                }

                cursorModelChanged();
            }
        };

        normalKeyListener = new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // dx and dy are used only by the U key, to keep the frame centered while it grows.
                double dx, dy;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                        // Arrows move the zoom frame by 0.001 of this map; the child view follows
                        // in zoomModelChanged.
                        zoomModel.x -= 0.001;
                        break;
                    case KeyEvent.VK_RIGHT:
                        zoomModel.x += 0.001;
                        break;
                    case KeyEvent.VK_DOWN:
                        zoomModel.y += 0.001;
                        break;
                    case KeyEvent.VK_UP:
                        zoomModel.y -= 0.001;
                        break;
                    case KeyEvent.VK_X:
                        centerZoomModel();
                        break;
                    case KeyEvent.VK_S:
                        epiMapDatabase.setShowBeams(!epiMapDatabase.isShowBeams());
                        epiMapDatabase.paintAllStations();
                        break;
                    case KeyEvent.VK_C:
                        epiMapDatabase.setShowCircles(!epiMapDatabase.isShowCircles());
                        epiMapDatabase.updateDepth();
                        break;
                    case KeyEvent.VK_H:
                        epiMapDatabase.setShowHypoLines(!epiMapDatabase.isShowHypoLines());
                        epiMapDatabase.updateDepth();
                        break;

                    case KeyEvent.VK_U:
                        // U doubles the frame around its center: x 0.4 and width 0.2 become x 0.3
                        // and width 0.4, and the center stays at 0.5.
                        dx = zoomModel.width / 2;
                        dy = zoomModel.height / 2;
                        zoomModel.x -= dx;
                        zoomModel.y -= dy;
                        zoomModel.width *= 2;
                        zoomModel.height *= 2;
                        break;

                    case KeyEvent.VK_Z:
                        // Z halves the frame and then shifts it by half the new width: x 0.4 and
                        // width 0.2 become x 0.45 and width 0.1, and the center stays at 0.5.
                        zoomModel.width /= 2;
                        zoomModel.height /= 2;
                        zoomModel.x += zoomModel.width / 2;
                        zoomModel.y += zoomModel.height / 2;
                        break;

                    case KeyEvent.VK_F1:
                        Legend.legendf1(Legend.WindowName.EPIMAP);
                        break;
                    default:
                        return;
                }
                // All handled keys end here so that the child view and the zoom window follow the
                // frame.
                zoomModelChanged();
            }
        };

        repaintCount = 0;

        mapCursorMePainter = new MapCursorPainter(new ColorProvider() {
            @Override
            public Color get() {
                return ThemeManager.getInstance().getTheme().getMEColor();
            }
        });
        // Caption format for the master event value, printed with four decimals at the bottom
        // center of the overview map.
        captionMeFormat = "recti %.4f";

        showAllEpiCenters = false;
        errorPolygon = null;
        registerErrorPolygon = false;
        // The two validity boxes are child components; doCustomPainting places them in the top
        // right corner on every paint.
        hlValidRect = new ValidRectanglePainter(true);
        circleValidRect = new ValidRectanglePainter(false);
        mapZoomFramePainter = new MapZoomFramePainter();

        captionZoomLogoText = "EpiZoom";
        captionMapLogoText = "EpiMap";

        drawPoly = true;
        drawBeams = true;
        mapBackground = MAPBG.NONE;
        detthres = null;
        bi = null;
        xyOrLatLon = false;
        // Overwritten to HIGH by init, which runs at the end of this constructor.
        renderingQuality = SwingUtil.RenderQuality.MEDIUM;
        patchmapPainter = new PatchmapPainter();
        hypolinesPainter = new HypolinesPainter();
        allMapCirclePainters = new ArrayList<>();
        defaultFont = new Font("Lucida", Font.PLAIN, 11);
        mapScalebar = new JMapScalebar();
        // NaN coordinates keep the master event cursor hidden until updateLocation sets it from an
        // initialized master event manager.
        cursorMeModel = new MapCursorModel(Double.NaN, Double.NaN);

        this.isZoomMap = isZoomMap;
        this.epiMapDatabase = epiMapDatabase;
        // Gives the database and the helper methods a reference to this view.
        thisMap = this;
        init();
    }

    /**
     * Places the zoom frame so that its center lies on the value that transformPointX and
     * transformPointY give for the epicenter, with Y negated as in updateLocation.
     */
    public void centerZoomModel() {
        zoomModel.x = epiMapDatabase.transformPointX(mapModel, epiMapDatabase.getEpiCenter().getX()) - zoomModel.width / 2;
        zoomModel.y = epiMapDatabase.transformPointY(mapModel, -epiMapDatabase.getEpiCenter().getY()) - zoomModel.height / 2;
    }

    /**
     * Changes the extent around the current center. true doubles width and height, false halves
     * them: a map at x 0 and width 100 becomes x -50 and width 200, or x 25 and width 50, and the
     * center stays at 50 in both cases.
     */
    public void zoom(boolean zoomIn) {
        double zx = mapModel.width;
        double zy = mapModel.height;

        if (zoomIn) {
            updateLocation(new Rectangle2D.Double(mapModel.x - zx / 2, mapModel.y - zy / 2, zx * 2, zy * 2));
        } else {
            updateLocation(new Rectangle2D.Double(mapModel.x + zx / 4, mapModel.y + zy / 4, zx / 2, zy / 2));
        }
        newLocation();
    }


    /**
     * Keeps the map point under the mouse at the same pixel. zoomCenterX is the mouse offset in
     * map units, and the new x is x + (1 - newZx / zx) * zoomCenterX.
     */
    public void zoom(boolean zoomIn, Point mousePos) {
        double zx = mapModel.width;
        double zy = mapModel.height;
        double x = mapModel.x;
        double y = mapModel.y;


        // Both axes use the map square size, the scale the map is painted with.
        double zoomCenterX = mousePos.getX() * zx / getMapSquareSize();
        double zoomCenterY = mousePos.getY() * zy / getMapSquareSize();

        // With 500 pixels, width 50 at x 0 and the mouse at 100 pixels, zoomCenterX is 10;
        // doubling gives width 100 at x -10, and point 10 lies again at fraction 0.2, which is 100
        // pixels.
        double newZx = zoomIn ? zx * 2 : zx / 2;
        double newZy = zoomIn ? zy * 2 : zy / 2;

        updateLocation(new Rectangle2D.Double(x + (1 - newZx / zx) * zoomCenterX, y + (1 - newZy / zy) * zoomCenterY, newZx, newZy));
        newLocation();
    }


    /**
     * Repaints the stations on this view and on the child, repaints the depth stations, and
     * refreshes the depth at the current epicenter depth after a zoom. It dereferences childMap,
     * so a view without a child must not reach it.
     */
    public void newLocation() {
        epiMapDatabase.paintStationsMap(thisMap);
        epiMapDatabase.paintStationsMap(childMap);
        epiMapDatabase.paintStationsDepth();
        epiMapDatabase.updateDepth(epiMapDatabase.getEpiCenter().getEpi_z());
        setRenderingQuality(getRenderingQuality());
        childMap.setRenderingQuality(childMap.getRenderingQuality());
    }

    /**
     * Sets up the component, turns on HIGH quality and links the painters to their models;
     * paintComponent relies on setFont for the font metrics of the captions.
     */
    private void init() {
        setLayout(null);
        setFocusable(true);
        setOpaque(true);
        setFont(defaultFont);
        // Registers the listeners that match the role given to the constructor.
        setZoomMap(isZoomMap);

        setRenderingQuality(SwingUtil.RenderQuality.HIGH);
        mapCursorPainter.setModel(cursorModel);
        mapCursorMePainter.setModel(cursorMeModel);
        mapZoomFramePainter.setModel(zoomModel);

        add(hlValidRect);
        add(circleValidRect);

        mapScalebar.setName("mapScalebar");
        mapScalebar.setFont(getFont());

        // Only the overview map's scale bar reacts to clicks: right doubles the extent, left
        // halves it.
        if (!isZoomMap) {
            mapScalebar.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    LogUtil.info(getClass(), "change scale");
                    if (e.getButton() == MouseEvent.BUTTON3) {
                        zoom(true);
                    } else if (e.getButton() == MouseEvent.BUTTON1) {
                        zoom(false);
                    }
                }
            });
        }

        add(mapScalebar);
        // The hypolines painter works from a back buffer here.
        hypolinesPainter.setUseBackBuffer(true);
    }

    public final boolean isZoomMap() {
        return isZoomMap;
    }

    public final void setZoomMap(boolean isZoomMap) {
        this.isZoomMap = isZoomMap;
        // Removes the other mode's listener before adding this mode's, so that switching modes
        // leaves one active mouse and key handler.
        removeMouseListener(!isZoomMap ? zoomMouseListener : normalMouseListener);
        addMouseListener(isZoomMap ? zoomMouseListener : normalMouseListener);
        if (!isZoomMap) {
            // Removing before adding keeps the overview map from ending up with the motion and
            // wheel listeners registered twice.
            removeMouseMotionListener(normalMouseListener);
            removeMouseWheelListener(mouseWheel);
            addMouseMotionListener(normalMouseListener);
            addMouseWheelListener(mouseWheel);
        }

        removeKeyListener(!isZoomMap ? zoomKeyListener : normalKeyListener);
        addKeyListener(isZoomMap ? zoomKeyListener : normalKeyListener);
        repaint();
    }

    public final SwingUtil.RenderQuality getRenderingQuality() {
        return renderingQuality;
    }

    @Override
    public final void updateLocation(Rectangle2D.Double mapModel) {
        // Only the overview map has limits: widths below 0.1 or above 10000 are rejected with a
        // warning, and the map area and cursor stay as they were; the zoom map accepts any width.
        if (!isZoomMap && ((mapModel.getWidth() < 0.1) || (mapModel.getWidth() > 10000))) {
            LogUtil.warn(getClass(), "Zoom limit reached");
            return;
        }
        this.mapModel = mapModel;

        // The child view is moved first, so it follows this view's new area through the same zoom
        // frame fractions.
        if (childMap != null) {
            updateChildMapLocation();
        }

        // Turns the epicenter into map fractions: with map x -50 and width 100, epicenter X 0
        // gives 0.5. Y is negated, so epicenter Y 20 with map y -50 gives 0.3, above the middle.
        cursorModel.x = (epiMapDatabase.getEpiCenter().getX() - mapModel.x) / mapModel.width;
        cursorModel.y = (-epiMapDatabase.getEpiCenter().getY() - mapModel.y) / mapModel.height;

        for (MapCirclePainter aMapCirclePainter : allMapCirclePainters) {
            aMapCirclePainter.updateValues(mapModel);
        }

        // The master event cursor uses the same mapping, but only once the manager exists and is
        // initialized; otherwise it keeps its old value, NaN at the start.
        if (HypoLineManager.INSTANCE != null && HypoLineManager.INSTANCE.getMasterEventManager().isInitialized()) {
            double epixme = HypoLineManager.INSTANCE.getMasterEventManager().getEpixme();
            double epiyme = HypoLineManager.INSTANCE.getMasterEventManager().getEpiyme();

            cursorMeModel.x = (epixme - mapModel.x) / mapModel.width;
            cursorMeModel.y = (-epiyme - mapModel.y) / mapModel.height;
        }

        if (mapImage != null && mapImage.getImage() != null) {
            // The scale is pixels per map unit and the offsets place map origin in pixels; the y
            // offset adds the square size because the image is anchored from the bottom. The
            // detection threshold image below is built with the same numbers.
            mapImage.update(getMapSquareSize() / mapModel.width, (-mapModel.x * getMapSquareSize() / mapModel.width), (mapModel.y * getMapSquareSize() / mapModel.height + getMapSquareSize()), getMapSquareSize());
        }

        if (detthres != null) {
            bi = detthres.calcDetectionThresholdImage(getMapSquareSize(), getMapSquareSize(),
                    getMapSquareSize() / mapModel.width, (-mapModel.x * getMapSquareSize() / mapModel.width),
                    (mapModel.y * getMapSquareSize() / mapModel.height + getMapSquareSize()));
        } else {
            bi = null;
        }

        // Reapplies the current quality to every painter, including circles added since, and
        // repaints.
        setRenderingQuality(getRenderingQuality());

    }

    /**
     * Maps one overall quality onto each painter: stations never fall below MEDIUM, the zoom frame
     * is always LOW, and the cursor and circles get a level at least as high as the beams and
     * hypolines.
     */
    public final void setRenderingQuality(SwingUtil.RenderQuality renderingQuality) {
        this.renderingQuality = renderingQuality;
        switch (renderingQuality) {
            case VERY_LOW:
                mapStationsPainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                mapBeamPainter.setRenderQuality(SwingUtil.RenderQuality.VERY_LOW);
                hypolinesPainter.setRenderQuality(SwingUtil.RenderQuality.VERY_LOW);
                mapCursorPainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                for (MapCirclePainter allMapCirclePainter : allMapCirclePainters) {
                    allMapCirclePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                }
                mapCursorMePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                mapZoomFramePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                break;
            case LOW:
                mapStationsPainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                mapBeamPainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                hypolinesPainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                mapCursorPainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                for (MapCirclePainter allMapCirclePainter : allMapCirclePainters) {
                    allMapCirclePainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                }
                mapCursorMePainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                mapZoomFramePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                break;
            case MEDIUM:
                mapStationsPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                mapBeamPainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                hypolinesPainter.setRenderQuality(SwingUtil.RenderQuality.MEDIUM);
                mapCursorPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                for (MapCirclePainter allMapCirclePainter : allMapCirclePainters) {
                    allMapCirclePainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                }
                mapCursorMePainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                mapZoomFramePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                break;
            case HIGH:
                mapStationsPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                mapBeamPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                hypolinesPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                mapCursorPainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                for (MapCirclePainter allMapCirclePainter : allMapCirclePainters) {
                    allMapCirclePainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                }
                mapCursorMePainter.setRenderQuality(SwingUtil.RenderQuality.HIGH);
                mapZoomFramePainter.setRenderQuality(SwingUtil.RenderQuality.LOW);
                break;
        }
        // Every quality change, including those that only reapply the current value, repaints the
        // whole view.
        repaint();
    }

    /**
     * Counts paints for the debug log in paintComponent.
     */
    int repaintCount;

    public HypolinesPainter getHypolinesPainter() {
        return hypolinesPainter;
    }

    public EpiMapView getChildMap() {
        return childMap;
    }

    /**
     * Moves the new child to the current zoom frame as soon as it is attached; null detaches it.
     */
    public void setChildMap(EpiMapView childMap) {
        this.childMap = childMap;
        if (childMap != null) {
            updateChildMapLocation();
        }

    }

    /**
     * Converts the zoom frame fractions into map units of this view: map (-50, -50, 100, 100) and
     * frame (0.4, 0.4, 0.2, 0.2) give (-10, -10, 20, 20). The depth view receives the same area.
     */
    private void updateChildMapLocation() {
        Rectangle2D.Double childrect = new Rectangle2D.Double(mapModel.x + zoomModel.x * mapModel.width,
                mapModel.y + zoomModel.y * mapModel.height, zoomModel.width * mapModel.width,
                zoomModel.height * mapModel.height);
        childMap.updateLocation(childrect);
        epiMapDatabase.getEpiDepth().updateLocation(childrect);
    }

    public void automaticCalc() {
        // Only logs that no grid is loaded, passing true as the third argument.
        LogUtil.error(getClass(), "No grid loaded", true);
    }


    public Rectangle2D.Double getZoomModel() {
        return zoomModel;
    }

    public ValidRectanglePainter getHlValidRect() {
        return hlValidRect;
    }

    public ValidRectanglePainter getCircleValidRect() {
        return circleValidRect;
    }

    public MapCursorModel getCursorMeModel() {
        return cursorMeModel;
    }

    public PatchmapPainter getPatchmapPainter() {
        return patchmapPainter;
    }

    public MAPBG getMapBackground() {
        return mapBackground;
    }

    /**
     * PATCHMAP and RESIDUALMAP let the database fill the background for this view, and NONE clears
     * the grid image in the depth view. Only PATCHMAP makes the hypolines painter draw circles
     * alone; the field is set last.
     */
    public void setMapBackground(MAPBG mapBackground) {
        if (mapBackground.equals(MAPBG.PATCHMAP)) {
            epiMapDatabase.updatePatchMap(thisMap);
        } else if (mapBackground.equals(MAPBG.RESIDUALMAP)) {
            epiMapDatabase.updateResidualMap(thisMap);
        } else if (mapBackground.equals(MAPBG.NONE)) {
            epiMapDatabase.getEpiDepth().getGridPainter().setImage(null);
        }

        if (mapBackground.equals(MAPBG.PATCHMAP)) {
            hypolinesPainter.setOnlyCircles(true);
        } else {
            hypolinesPainter.setOnlyCircles(false);
        }
        this.mapBackground = mapBackground;
    }

    /**
     * Opens a dialog with latitude and longitude spinners and applies the values to the epicenter.
     */
    private void showEpiCenterInputSelection() {
        JPanel panel = new JPanel(new TableLayout(new double[][]{{-3, 10, -1}, {-1, -1}}));

        double lat = epiMapDatabase.getEpiCenter().getLat();
        double lon = epiMapDatabase.getEpiCenter().getLon();
        // Without an epicenter, the spinners start at the map center: the center offset from the
        // reference point, with Y negated back to north-up, converted to latitude and longitude.
        if (Double.isNaN(lon) || Double.isNaN(lat)) {
            CoordinateUtil.AbsoluteResult result = CoordinateUtil.convertRelativeToAbsolute(SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
                    .getReferencePoint().getLatitude(), SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getReferencePoint().getLongitude(),
                    mapModel.x + (mapModel.getWidth() / 2), -mapModel.y - (mapModel.getHeight() / 2));
            lat = result.latitude;
            lon = result.longitude;
        }

        panel.add(new JLabel("New epicenter latitude"), "0, 0");
        JSpinner edit = new JSpinner();
        // The spinners are limited to ±90 and ±180 degrees with steps of 0.1 degree.
        edit.setModel(new SpinnerNumberModel(lat, -90d, 90d, 0.1));
        panel.add(edit, "2, 0");

        panel.add(new JLabel("New epicenter longitude"), "0, 1");
        JSpinner edit2 = new JSpinner();
        edit2.setModel(new SpinnerNumberModel(lon, -180d, 180d, 0.1));
        panel.add(edit2, "2, 1");

        // JOptionPane.OK_OPTION has the same value as YES_OPTION, so confirming the dialog applies
        // the values; closing it changes nothing.
        if (JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getHlApp().getMainFrame(), panel, "Choose accurate epidepth", JOptionPane.DEFAULT_OPTION) == JOptionPane.YES_OPTION) {
            // The values are set and the change is published with updateEpiCenter.
            epiMapDatabase.getEpiCenter().setLatLon((Double) edit.getValue(), (Double) edit2.getValue(), true);
            epiMapDatabase.updateEpiCenter();
        }
    }

    public double[] getMinResidual() {
        return minResidual;
    }

    public void setMinResidual(double[] minResidual) {
        this.minResidual = minResidual;
    }

    public PolyModel getErrorPolygon() {
        return errorPolygon;
    }

    public void setErrorPolygon(PolyModel errorPolygon) {
        this.errorPolygon = errorPolygon;
    }

    /**
     * Paints back to front: background, threshold image, map image, stations, beams, hypolines and
     * error polygon, cursors and circles, master event, zoom frame and captions, so each layer
     * covers the ones before it. It also places the child components on every paint.
     */
    private void doCustomPainting(Graphics2D g2) {
        int mapSquareSize = getMapSquareSize();
        FontMetrics fontMetrics = g2.getFontMetrics();
        // Text height from leading plus ascent minus descent; used as the baseline offset of the
        // logo caption.
        int fontHeight = fontMetrics.getLeading() + fontMetrics.getAscent() - fontMetrics.getDescent();
        // Both the patch map and the residual map backgrounds are drawn by the patch map painter;
        // otherwise an opaque view fills its clip with the theme color, because paintComponent
        // does not call super.
        if (getMapBackground().equals(MAPBG.PATCHMAP) || getMapBackground().equals(MAPBG.RESIDUALMAP)) {
            patchmapPainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
        } else if (isOpaque()) {
            g2.setColor(ThemeManager.getInstance().getTheme().getMapBackgroundColor());
            g2.fill(g2.getClip());
            g2.setColor(getForeground());
        }

        if (bi != null) {
            g2.drawImage(bi, null, 0, 0);
        }

        if (mapImage != null && mapImage.getImage() != null) {
            g2.drawImage(mapImage.getImage(), mapImage.getxImgOffset(), mapImage.getyImgOffset(), mapImage.getNewWidth(), mapImage.getNewHeight(), this);

            // Lighten the map image with a translucent white overlay
            Composite tempComposite = g2.getComposite();
            g2.setColor(Color.WHITE);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Restoring the composite keeps the later layers opaque.
            g2.setComposite(tempComposite);
        }

        mapStationsPainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);

        if (drawBeams) {
            mapBeamPainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
        }

        // The error polygon is drawn with the hypolines, so drawPoly hides both.
        if (drawPoly) {
            hypolinesPainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
            if (errorPolygon != null) {
                PolyPainter pp = new PolyPainter();
                pp.paint(g2, 0, 0, mapSquareSize, mapSquareSize, errorPolygon);
            }

        }

        mapCursorPainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
        for (MapCirclePainter allMapCirclePainter : allMapCirclePainters) {
            allMapCirclePainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
        }

        // The master event cursor is drawn only when the manager is initialized and both fractions
        // are numbers.
        if (HypoLineManager.INSTANCE.getMasterEventManager().isInitialized() && !Double.isNaN(cursorMeModel.x) && !Double.isNaN(cursorMeModel.y)) {
            mapCursorMePainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);

            for (double[] vector : HypoLineManager.INSTANCE.getMasterEventManager().getMasterEventVectors()) {
                // Each vector is in map units and is scaled by pixels per map unit. Its y part is
                // subtracted because screen y grows downward: vector (10, 5) on a 100 unit map at
                // 500 pixels ends 50 pixels right and 25 pixels up.
                g2.drawLine(cursorMeModel.getAbsoluteX(mapSquareSize), cursorMeModel.getAbsoluteY(mapSquareSize),
                        ((int) (cursorMeModel.getAbsoluteX(mapSquareSize) + (vector[0] / mapModel.width) * mapSquareSize)),
                        ((int) (cursorMeModel.getAbsoluteY(mapSquareSize) - (vector[1] / mapModel.height) * mapSquareSize)));
            }

            if (!isZoomMap) {
                String mestr = String.format(captionMeFormat, HypoLineManager.INSTANCE.getMasterEventManager().getRecti());
                g2.setColor(ThemeManager.getInstance().getTheme().getMEColor());
                g2.drawString(mestr, (int) (getWidth() / (double) 2) - (int) (fontMetrics.getStringBounds(mestr, g2).getWidth() / (double) 2), getHeight() - innerPadding);
            }
        }
        // The zoom frame is drawn only on the overview map, since it marks what the zoom map
        // shows.
        if (!isZoomMap) {
            mapZoomFramePainter.paint(g2, 0, 0, mapSquareSize, mapSquareSize);
        }
        // The scale is picked from a fifth of the visible width, and its pixel length is scale /
        // width * square size: 20 units on a 100 unit map at 500 pixels gives a 100 pixel bar.
        double scaleLength = ScaleCalc.mapScale(mapModel.width / 5);
        mapScalebar.setBarLengthAndCaption(scaleLength / mapModel.width * mapSquareSize, scaleLength);

        Dimension mapScalebarPreferredSize = mapScalebar.getPreferredSize();
        // Scale bar in the bottom left corner, set to its preferred size.
        mapScalebar.setBounds(innerPadding, getHeight() - mapScalebarPreferredSize.height - innerPadding, mapScalebarPreferredSize.width, mapScalebarPreferredSize.height);

        Dimension hlValidRectPreferredSize = hlValidRect.getPreferredSize();
        hlValidRect.setBounds(getWidth() - innerPadding - hlValidRectPreferredSize.width, innerPadding, hlValidRectPreferredSize.width, hlValidRectPreferredSize.height);

        Dimension circleValidRectPreferredSize = circleValidRect.getPreferredSize();
        // The circle box sits under the hypoline box, with a gap as tall as the hypoline box.
        circleValidRect.setBounds(getWidth() - innerPadding - circleValidRectPreferredSize.width,
                innerPadding + hlValidRectPreferredSize.height * 2, circleValidRectPreferredSize.width, circleValidRectPreferredSize.height);
        // The render hints set here apply to the logo caption drawn next.
        SwingUtil.setRenderingQuality(g2, renderingQuality);

        g2.setColor(getForeground());
        g2.drawString(isZoomMap ? captionZoomLogoText : captionMapLogoText, innerPadding, innerPadding + fontHeight);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Each paint is logged with the view role and a running count.
        LogUtil.debug(getClass(), "Epimap repaint: " + isZoomMap() + " " + repaintCount++);
        doCustomPainting((Graphics2D) graphics);
    }

}
