/*
 * Renders a Swing map panel whose visible area, `visibleBounds`, is a rectangle in local
 * kilometres. Its y axis grows downward, so northing values are negated whenever they enter or
 * leave it. Behind the station, network, hypo polygon, cursor, marker and epicenter layers it
 * paints one of three backgrounds: a heat map, map tiles from a `TileManager`, or a plain km grid.
 * Layers and the inset rectangle hold positions as fractions of the panel, so `setVisibleBounds`
 * has to recompute those fractions each time the area changes. A view that has a `companionView`
 * shows its inset area there through `syncOverlayBounds`. Key and mouse handlers change the cursor
 * marker or the inset and then call `updateOverlays` or `refresh` to push the change to the
 * controller and repaint.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.maptiles.MapTile;
import edu.pritadex.commons.maptiles.MapTileConfiguration;
import edu.pritadex.commons.maptiles.TileImages;
import edu.pritadex.commons.maptiles.TileManager;
import edu.pritadex.commons.maptiles.TileUpdateListener;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.nswing.FlatLafUtil;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.swing.SwingUtil.RenderQuality;
import edu.pritadex.commons.themes.ColorProvider;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.DefaultPolyModelPainter;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.ui.PolyModelPaintStrategy;
import edu.pritadex.commons.ui.PolygonLayer;
import edu.pritadex.commons.ui.overlay.MapOverlay;
import edu.pritadex.commons.util.DateUtil;
import edu.pritadex.commons.util.GeoUtil;
import edu.pritadex.commons.util.ImageExport;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.ScaleUtil;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.plotting.UiFonts;
import edu.pritadex.hypoline.ui.Legend;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

public class EpiMapView extends EpiMapBase implements TileUpdateListener {

   private static final long serialVersionUID = 1L;
   
   /**
    * One-pixel stroke used only for the plain km grid lines drawn when no tile background is
    * active.
    */
   private static final Stroke gridStroke = new BasicStroke(1);

   private final ScaleBarComponent scalebar = new ScaleBarComponent();

   /**
    * Painted as the whole background, instead of tiles or grid, when `background` is PATCHMAP or
    * RESIDUALMAP.
    */
   final HeatMapLayer epiModel = new HeatMapLayer();
   public final PolyModelLayer hypoLayer = new PolyModelLayer();

   /**
    * Protocol-entry markers filled by the A key and cleared when it is pressed again; each holds
    * km coordinates and receives the current bounds from `setVisibleBounds`.
    */
   final List<MarkerLayer> epicenters = new ArrayList<>();
   
   private final CrossLayer epicenterLayer;

   private final RectangleLayer insetLayer = new RectangleLayer();

   /**
    * Tracks whether the A key has loaded the protocol markers, so the next press clears them
    * instead of loading again.
    */
   boolean showProtEntries = false;
   boolean panLocked = false;

   /**
    * Stays null unless set elsewhere; `paintComponent` draws it with a `DefaultPolyModelPainter`
    * only when it is non-null and the hypo layer is shown.
    */
   private PolyModel polyModel = null;
   
   /**
    * Created lazily on the first paint that uses the tile background; the view passes itself as
    * the listener, so `tilesUpdated` repaints when tiles arrive.
    */
   private TileManager tileCache = null;
   
   private String mapTitle = "EpiMap";
   private String zoomTitle = "EpiZoom";
   
   // format of the rectilinearity label
   private String epicenterFormat = "recti %.4f";

   /**
    * View that shows the area under the inset rectangle; while it is null, `refresh` and
    * `setVisibleBounds` skip the inset sync.
    */
   EpiMapView companionView;
   /**
    * Holds `this` so anonymous listeners and `updateAfterZoom` can pass this view to the
    * controller.
    */
   private EpiMapView thisView;
   
   EpiMapController controller;

   private boolean showHypoLayer = true;
   
   private boolean showNetwork = true;
   
   /**
    * Selects the background mode; change it through `setBackground` so the matching density or
    * residual computation runs first.
    */
   public MAPBG background = MAPBG.NONE;

   private MapOverlay tileOverlay = null;
   
   boolean dragging = false;
   private boolean embedded = false;

   public RenderQuality renderQuality = RenderQuality.MEDIUM;

   /**
    * Epicenter position as fractions of the panel; it starts as NaN, which keeps the epicenter
    * cross hidden until `setVisibleBounds` fills it from the controller state.
    */
   private final StationPoint epicenterPoint = new StationPoint(Double.NaN, Double.NaN);

   /**
    * Inset area as fractions of this view (x, y, width, height); the default 0.2 square is centred
    * at 0.5, the middle of the panel.
    */
   final Rectangle2D.Double insetRect = new Rectangle2D.Double(0.4, 0.4, 0.2, 0.2);

   private final EpiMapMouseHandler mouseHandler = new EpiMapMouseHandler(this);

   /**
    * A negative rotation calls `zoomAt(false)`, which halves the visible area, and a positive one
    * doubles it; a rotation of zero does nothing.
    */
   private final MouseWheelListener wheelListener = new MouseWheelListener() {
      @Override
      public final void mouseWheelMoved(MouseWheelEvent event) {
         if(event.getWheelRotation() < 0) {
            zoomAt(false, event.getPoint());
         } else if(event.getWheelRotation() > 0) {
            zoomAt(true, event.getPoint());
         }
      }
   };
   
   private final ClickHandler mouseListener = new ClickHandler() {      
      public final void onClick(MouseEvent event) {
         // The left button moves the cursor marker to the clicked point as a panel fraction, and
         // `updateOverlays` then moves the residual-grid epicenter there; the right button resets
         // the grid.
         if(event.getButton() == MouseEvent.BUTTON1) {
            boolean locked = panLocked;
            final Point point = event.getPoint();
            // Dividing by the width gives a fraction, e.g. a click at x=300 in a 600-pixel panel
            // gives 0.5.
            EpiMapView.this.leftMarker.x = (double) point.x / EpiMapView.this.getWidth();
            EpiMapView.this.leftMarker.setRelativeY(point.y, EpiMapView.this.getHeight());
            EpiMapView.this.updateOverlays();
         } else if(event.getButton() == MouseEvent.BUTTON3) {
            boolean locked = panLocked;
            EpiMapView.this.controller.resetGrid();
         }
      }
   };

   private final KeyListener mainKeyListener = new KeyListener() {
      @Override
      public final void keyTyped(KeyEvent event) {
      }

      @Override
      public final void keyReleased(KeyEvent event) {
      }

      @Override
      public final void keyPressed(KeyEvent event) {
         // Unhandled keys return straight away, so only the keys listed below reach the
         // `updateOverlays` call at the end.
         switch(event.getKeyCode()) {
         case KeyEvent.VK_LEFT:
            // With Ctrl, left and right shift the residual grid's time bias; without it they nudge
            // the cursor by 0.001 of the panel width.
            if(event.isControlDown()) {
               controller.residualGrid.adjustTimeBias(false);
            } else {
               EpiMapView.this.leftMarker.x -= 0.001;
            }
            break;
         case KeyEvent.VK_RIGHT:
            if(event.isControlDown()) {
               controller.residualGrid.adjustTimeBias(true);
            } else {
               EpiMapView.this.leftMarker.x += 0.001;
            }
            break;
         case KeyEvent.VK_UP:
            // The y fraction grows downward, so the Up key subtracts from it.
            EpiMapView.this.leftMarker.y -= 0.001;
            break;
         case KeyEvent.VK_DOWN:
            EpiMapView.this.leftMarker.y += 0.001;
            break;
         case KeyEvent.VK_C:
            controller.singleMode = !controller.singleMode;
            controller.redrawGrid();
            break;
         case KeyEvent.VK_F:
            HypoLineController.getInstance().mainWindow.toggleFullScreen();
            break;
         case KeyEvent.VK_H:
            controller.pairMode = !controller.pairMode;
            controller.redrawGrid();
            break;
         case KeyEvent.VK_I:
            editEpicenter();
            break;
         case KeyEvent.VK_S:
            controller.beamAllowed = !controller.beamAllowed;
            controller.refresh();
            break;
         case KeyEvent.VK_M:
            // Toggles between the tile background and the plain grid in `paintComponent`, keeps
            // the stations model's `initialized` flag equal to it, and re-applies the current
            // bounds so marker fractions are recomputed and the view repaints.
            dirty = !dirty;
            ((MapStationsModel)leftPlot.model).initialized = dirty;
            setVisibleBounds(visibleBounds);
            break;
         case KeyEvent.VK_O:
            // Saves the residual view as a 2048 by 2048 PNG named with the current timestamp and
            // the suffix -epizoom.
            ImageExport.saveImage(controller.residualView, DateUtil.formatFileTimestamp(new Date().getTime()) + "-epizoom.png", 2048, 2048);
            break;
         case KeyEvent.VK_A:
            // On the first press this reloads the protocol file and builds one marker for each
            // entry whose hypocentre converts to km around the campaign reference point; a second
            // press clears the markers.
            if(!showProtEntries) {
               // If selected, plot poi from prot-file
               epicenters.clear();
               HypoLineController.getInstance().protFileManager.load();
               final CampaignKnowledge cmp = SuiteManager.INSTANCE.getKnowledgebase().campaign;
               for(final ProtEntry entry : HypoLineController.getInstance().protFileManager.getProtEntries()) {
                  double latitude = Double.NaN;
                  double longitude = Double.NaN;
                  try {
                     // The km x and y from the conversion are stored in the variables named
                     // latitude and longitude; when the conversion throws, both stay NaN and the
                     // entry is skipped after the error is logged.
                     final GeoUtil.KmPoint ll = GeoUtil.latLonToKm(cmp.getReferencePoint().getLatitude(), cmp.getReferencePoint().getLongitude(), entry.getHypoX().getLat(), entry.getHypoX().getLon());
                     latitude = ll.x;
                     longitude = ll.y;
                  } catch (final Exception e) {
                     Log.error(getClass(),
                           "Could not calculate epicenter for prot entry no. " + entry.getEntry() + " " + DateUtil.formatDateTime(entry.getDate()) + " " + entry.getHypoX().getLat() + " "
                           + entry.getHypoX().getLon());
                  }

                  if(!(Double.isNaN(latitude) || Double.isNaN(longitude))) {
                     final Color c = ThemeManager.getInstance().theme.markerColor();
                     final MarkerLayer mark = new MarkerLayer(c);
                     mark.x = latitude;
                     mark.y = longitude;
                     // The marker size is taken from the entry's magnitude.
                     mark.size = entry.getHypoX().getMagnitude();
                     // Gives the new marker the current view bounds so it can place itself before
                     // the next paint.
                     mark.setViewBounds(visibleBounds);
                     epicenters.add(mark);
                  }
               }
            } else {
               epicenters.clear();
            }
            showProtEntries = !showProtEntries;
            break;
         case KeyEvent.VK_X:
            dragging = !dragging;
            break;
         case KeyEvent.VK_P:
            // P switches only between PATCHMAP and NONE; every other mode also switches to
            // PATCHMAP.
            if(background.equals(MAPBG.PATCHMAP)) {
               setBackground(MAPBG.NONE);
            } else {
               setBackground(MAPBG.PATCHMAP);
            }
            break;
         case KeyEvent.VK_F1:
            Legend.showLegend(Legend.WindowName.EPIZOOM);
            break;
         default:
            return;
         }
         // Reached only for handled keys; it recomputes the epicenter from the cursor and
         // repaints.
         updateOverlays();
      }
   };

   private final KeyListener insetKeyListener = new KeyListener() {
      @Override
      public final void keyTyped(KeyEvent event) {
      }

      @Override
      public final void keyReleased(KeyEvent event) {
      }

      @Override
      public final void keyPressed(KeyEvent event) {
         // Handles keys for the view that draws the inset rectangle: the arrows move the inset by
         // 0.001 of the view, Z and U resize it about its centre, and X centres it on the
         // epicenter.
         switch(event.getKeyCode()) {
         case KeyEvent.VK_LEFT:
            insetRect.x -= 0.001;
            break;
         case KeyEvent.VK_RIGHT:
            insetRect.x += 0.001;
            break;
         case KeyEvent.VK_UP:
            insetRect.y -= 0.001;
            break;
         case KeyEvent.VK_DOWN:
            insetRect.y += 0.001;
            break;
         case KeyEvent.VK_C:
            controller.singleMode = !controller.singleMode;
            controller.redrawGrid();
            break;
         case KeyEvent.VK_H:
            controller.pairMode = !controller.pairMode;
            controller.redrawGrid();
            break;
         case KeyEvent.VK_S:
            controller.beamAllowed = !controller.beamAllowed;
            controller.refresh();
            break;
         case KeyEvent.VK_M:
            dirty = !dirty;
            ((MapStationsModel)leftPlot.model).initialized = dirty;
            setVisibleBounds(visibleBounds);
            break;
         case KeyEvent.VK_Z:
            // Halves the size first and then moves the origin by half the new size, a quarter of
            // the old, so the centre stays put: x 0.4, width 0.2 becomes x 0.45, width 0.1, centre
            // still 0.5.
            insetRect.width /= 2;
            insetRect.height /= 2;
            insetRect.x += insetRect.width / 2;
            insetRect.y += insetRect.height / 2;
            break;
         case KeyEvent.VK_U:
            // Moves the origin back by half the old size before doubling, so the centre stays put:
            // x 0.45, width 0.1 becomes x 0.4, width 0.2.
            insetRect.x = insetRect.x - insetRect.width / 2;
            insetRect.y = insetRect.y - insetRect.height / 2;
            insetRect.width *= 2;
            insetRect.height *= 2;
            break;
         case KeyEvent.VK_X:
            recenterInset();
            break;
         case KeyEvent.VK_F1:
            Legend.showLegend(Legend.WindowName.EPIMAP);
            break;
         default:
            return;
         }
         // `refresh` pushes the moved or resized inset area to the companion view.
         refresh();
      }
   };

   public final void refresh() {
      // Re-applying the stored quality passes it to every layer and repaints this view.
      setRenderQuality(renderQuality);
      if(companionView != null) {
         // With a companion, the inset area is pushed to it and to the site overlay before the
         // controller refreshes traces.
         syncOverlayBounds();
         controller.refreshTraces();
      }
   }

   /**
    * Sets the epicenter of the residual grid from the cursor marker and repaints
    * the affected map layers.
    */
   public final void updateOverlays() {
      /* Mark old and new cursor positions in the map. */
      final Rectangle oldcursorRect = leftCursor.getDirtyBounds(getX(), getY(), getWidth(), getHeight());
      // The cursor marker's fractions become km by scaling with the visible size. The result is
      // negated for y, so with bounds y=-50, height 100 and marker y 0.3 the epicenter northing is
      // 20.
      final double kmWidth = visibleBounds.width;
      final double kmHeight = visibleBounds.height;
      final double signalX = visibleBounds.x + leftMarker.getX() * kmWidth;
      final double signalY = -(visibleBounds.y + leftMarker.getY() * kmHeight);
      Log.debug(getClass(), leftMarker.getX() + " " + leftMarker.getY() + " " + visibleBounds.x + " " + visibleBounds.width + " " + visibleBounds.y + " " + visibleBounds.height);
      // The controller's residual grid receives the new epicenter in km, with northing positive
      // upward.
      controller.residualGrid.setEpicenter(signalX, signalY);
      // Both the old and the new cursor areas are repainted so no stale cursor stays on screen.
      repaint(leftCursor.getDirtyBounds(getX(), getY(), getWidth(), getHeight()));
      repaint(oldcursorRect);
      for(final MarkerLayer marker : epicenters) {
         final Rectangle oldMarkerRect = leftCursor.getDirtyBounds(getX(), getY(), getWidth(), getHeight());
         repaint(marker.getDirtyBounds(getX(), getY(), getWidth(), getHeight()));
         repaint(oldMarkerRect);
      }

      // Switches to HIGH quality, which also repaints the whole view.
      setRenderQuality(RenderQuality.HIGH);

      // Only a view without a companion re-applies the patch view's own bounds to it.
      if(this.companionView == null) {
         controller.patchView.setVisibleBounds(controller.patchView.getVisibleBounds());
      }
      
      // The epicenter panel and status panel in the main window are refreshed from the updated
      // residual grid.
      HypoLineController.getInstance().mainWindow.epicenterPanel.setGrid(controller.residualGrid);
      HypoLineController.getInstance().mainWindow.statusPanel.update();
   }

   /**
    * Creates the map view.
    * 
    * @param embedded
    *           {@code true} for the zoomed view
    */
   public EpiMapView(final EpiMapController controller, final boolean embedded) {
      // The cross colour is read from the current theme on every paint, so a change of theme
      // applies without rebuilding the layer.
      epicenterLayer = new CrossLayer(new ColorProvider() {
         @Override
         public final Color getColor() {
            return ThemeManager.getInstance().theme.epicenterColor();
         }
      });
      this.embedded = embedded;
      this.controller = controller;
      thisView = this;
      final EpiMapView that = this;

      this.setLayout(null);

      this.setFocusable(true);
      this.setOpaque(true);
      FlatLafUtil.setStyleClass(that, "medium");
      boolean embedded2 = that.embedded;

      // Only one of the two mouse handlers stays attached: a view created as embedded keeps the
      // click handler, the other view keeps `EpiMapMouseHandler`. Each is detached before it is
      // attached so it is never registered twice.
      if(!embedded2) {
         that.mouseListener.detach(that);
      } else {
         that.mouseHandler.detach(that);
      }

      if(embedded2) {
         that.mouseListener.attach(that, HypoLineController.getInstance());
      } else {
         that.mouseHandler.attach(that, HypoLineController.getInstance());
      }

      // Only the view that is not embedded zooms with the mouse wheel.
      if(!embedded2) {
         that.removeMouseWheelListener(that.wheelListener);
         that.addMouseWheelListener(that.wheelListener);
      }
      // The view created as embedded receives `mainKeyListener`, which moves the cursor marker;
      // the other view receives `insetKeyListener`, which moves the inset rectangle.
      that.removeKeyListener(embedded2 ? that.insetKeyListener : that.mainKeyListener);
      that.addKeyListener(embedded2 ? that.mainKeyListener : that.insetKeyListener);

      that.repaint();
      that.setRenderQuality(RenderQuality.HIGH);

      // Binds the layers to the mutable points and rectangle held by this view; later writes to
      // those fields move the layers without rebinding.
      that.leftCursor.setModel(that.leftMarker);
      that.epicenterLayer.setModel(that.epicenterPoint);

      that.insetLayer.setModel(that.insetRect);

      that.scalebar.setName("mapScalebar");
      that.scalebar.setFont(that.getFont());
      if(!that.embedded) {
         // In the view that is not embedded, a right click on the scale bar calls `zoom(true)` and
         // a left click calls `zoom(false)`.
         new ClickHandler() {
            public final void onClick(final MouseEvent event) {
               Log.debug(getClass(), "change scale");
               if(event.getButton() == MouseEvent.BUTTON3) {
                  that.zoom(true);
               } else if(event.getButton() == MouseEvent.BUTTON1) {
                  that.zoom(false);
               }
            }
         }.attach(that.scalebar, HypoLineController.getInstance());
      }

      that.add(that.scalebar);
      
      final PolygonLayer hypoSettings = that.hypoLayer;
      hypoSettings.editable = true;
      hypoSettings.visible = true;
      if(!hypoSettings.editable) {
         hypoSettings.selection = null;
      }

   }

   public final void recenterInset() {
      // Puts the residual-grid epicenter at the centre of the inset, with the conversion to view
      // fractions done by the controller; the y value is negated first, as in the rest of the
      // view.
      insetRect.x = controller.toViewX(visibleBounds, controller.residualGrid.epicenterX) - insetRect.width / 2;
      insetRect.y = controller.toViewY(visibleBounds, -controller.residualGrid.epicenterY) - insetRect.height / 2;
   }

   public final void zoom(final boolean in) {
      final double width = visibleBounds.width;
      final double height = visibleBounds.height;

      // Refuses a step that would make the width larger than 2000 km or smaller than 0.01 km, and
      // logs a warning instead.
      if(in && width * 2 > 2000 || !in && width / 2 < 0.01) {
         Log.warn(getClass(), "Zoom limit reached");
         return;
      }

      // Keeps the centre fixed: `in` doubles the area and moves the origin back by half the old
      // size, otherwise the area is halved and the origin moves forward by a quarter. For example,
      // x 0 and width 100 becomes x -50 and width 200, or x 25 and width 50.
      Rectangle2D.Double newArea = in ?
            // origin is also moved when zooming
            new Rectangle2D.Double(visibleBounds.x - width / 2, visibleBounds.y - height / 2, width * 2, height * 2) :
            new Rectangle2D.Double(visibleBounds.x + width / 4, visibleBounds.y + height / 4, width / 2, height / 2);
            setVisibleBounds(newArea);
            updateAfterZoom();
   }

   /** Zooms in or out, keeping the coordinate under the given point in place */
   public final void zoomAt(final boolean in, final Point point) {
      // The visible size is read before the limit check so both the check and the new area use the
      // same values.
      final double width = visibleBounds.width;
      final double height = visibleBounds.height;
      final double x0 = visibleBounds.x;
      final double y0 = visibleBounds.y;

      if(in && width * 2 > 2000 || !in && width / 2 < 0.01) {
         Log.warn(getClass(), "Zoom limit reached");
         return;
      }

      /* Get target coordinate in pseudo KM */
      double targetX = point.getX() * width / getWidth();
      // The target is the km offset of the pointer from the view origin; for a 1000-pixel panel
      // showing 100 km, pixel 250 gives 25 km.
      double targetY = point.getY() * height / getHeight();

      double newWidth = in ? 2*width : width/2;
      double newHeight = in ? 2*height : height/2;

      // Moving the origin by (1 - newWidth/width) times the target keeps that km point under the
      // pointer. With x0=0, target 25 and width 100 to 200, the origin becomes -25, and the
      // fraction 0.25 of 200 lands on 25 again.
      Rectangle2D.Double newArea = new Rectangle2D.Double(x0 + (1 - newWidth/width) * targetX,
            y0 + (1 - newHeight/height) * targetY,
            newWidth, newHeight);

      setVisibleBounds(newArea);
      updateAfterZoom();
   }

   /**
    * Things that need to be updated after zoom
    */
   public final void updateAfterZoom() {
      // Both views are redrawn by the controller, then the station view and smoothing follow.
      // `companionView` is dereferenced directly here, so this method needs a view that has a
      // companion.
      controller.updateMap(thisView, false);
      controller.updateMap(companionView, false);
      controller.updateStationView();
      controller.setSmoothing(controller.residualGrid.gridOffsetX);
      setRenderQuality(renderQuality);
      companionView.setRenderQuality(companionView.renderQuality);
   }

   private int paintCount = 0;

   /**
    * @param g
    *           the graphics context to paint to
    */
   @Override
   public void paintComponent(final Graphics g) {

      // `paintCount` only numbers repaints in the debug log.
      Log.debug(getClass(), "Epimap repaint: " + embedded + " " + (paintCount++));

      EpiMapView that = this;

      final Graphics2D g2d = (Graphics2D) g;

      HypoLineConfiguration cfg = HypoLineController.getInstance().configuration;
      if(cfg != null) {
         // High-visibility mode switches all text in this view, title and labels, to the bold
         // font.
         g2d.setFont(!cfg.isHighVisibility() ? UiFonts.PLAIN_FONT : UiFonts.BOLD_FONT);
      }

      final FontMetrics fontMetrics = g2d.getFontMetrics();
      // Baseline offset for the title, counted from 5 pixels below the top edge.
      final int titleOffset = fontMetrics.getLeading() + fontMetrics.getAscent() - fontMetrics.getDescent();

      // The grid and scale bar share one spacing: the step returned by `ScaleUtil.niceStep` for a
      // fifth of the visible width, converted to pixels. For example, a 5 km step across 50 km in
      // 1000 pixels gives 100 pixels.
      final double kmSpacing = ScaleUtil.niceStep(that.visibleBounds.width / 5);
      final double pixelSpacing = that.getWidth() * kmSpacing / that.visibleBounds.width;

      // Heat-map backgrounds replace the tile and grid path completely.
      if(that.background.equals(MAPBG.PATCHMAP) || that.background.equals(MAPBG.RESIDUALMAP)) {
         that.epiModel.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());
      } else {
         /** Draw background */
         if(that.isOpaque()) {
            g2d.setColor(ThemeManager.getInstance().theme.mapBackground());
            g2d.fill(g2d.getClip());

            /** 
             * Draw either the tiled map or a plain grid
             */
            if(that.dirty) {
               MapTileConfiguration config = HypoLineController.getInstance().mapTileConfig;
               /**
                * Draw background tiled map and grid
                */
               if(that.tileCache == null) {
                  that.tileCache = new TileManager(that, config);
               }

               // The panel's top-left and bottom-right corners are converted to latitude and
               // longitude to tell the tile manager which area to fetch.
               PixelGeoPoint topLeft = that.screenToGeo(0, 0);
               PixelGeoPoint bottomRight = that.screenToGeo(that.getWidth(), that.getHeight());

               Dimension d = that.getSize();
               double scale = d.getHeight() / 256.0;

               /* Get the tile zoom level */
               int zoom = (int)Math.floor(Math.log(360 / (that.visibleBounds.getHeight() / scale / 111.0)) / Math.log(2));
               // Negative zoom levels are clamped to 0 before the offset from the tile
               // configuration is added.
               int z = Math.max(0, zoom) + config.getZoomOffset();
               Log.debug(getClass(), "updateZoomTiles:  Zoom:%d".formatted(z));
               Log.debug(getClass(), "  Screen NW: " + topLeft);
               Log.debug(getClass(), "  Screen SE: " + bottomRight);

               that.tileCache.update(topLeft.latitude, topLeft.longitude, bottomRight.latitude, bottomRight.longitude, z);

               // Tile edges are projected through the centre of the view: north and south along
               // the centre longitude give y, and west and east along the centre latitude give x.
               PixelGeoPoint center = that.screenToGeo(that.getWidth() / 2, that.getHeight() / 2);

               Composite comp = g2d.getComposite();
               boolean grayscale = that.tileCache.config.isGrayscale();
               Composite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, that.tileCache.config.getBrighten());

               TileManager tileCache = that.tileCache;

               // Only tiles that report ready are drawn; the others appear on later paints, which
               // `tilesUpdated` triggers.
               for(MapTile t : ((List<MapTile>) (List) tileCache.tiles).stream().filter(MapTile::isReady).collect(Collectors.toList())) {
                  PixelGeoPoint nw = that.geoToScreen(t.north, center.longitude);
                  PixelGeoPoint se = that.geoToScreen(t.south, center.longitude);
                  PixelGeoPoint nw_x = that.geoToScreen(center.latitude, t.west);
                  PixelGeoPoint se_x = that.geoToScreen(center.latitude, t.east);

                  Log.debug(getClass(), t.toString());

                  int ex = nw_x.pixelX;
                  int ey = nw.pixelY;
                  int ew = se_x.pixelX - ex;
                  int eh = se.pixelY - ey;

                  // Placeholder images are skipped only when the tile configuration is fixed.
                  if(t.image != TileImages.PLACEHOLDER || !that.tileCache.config.isFixed()) {
                     BufferedImage bi = t.image;
                     BufferedImage image;
                     // The grayscale conversion builds a new gray image for each tile on every
                     // paint.
                     if(grayscale) {
                        image = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                        ColorConvertOp op = new ColorConvertOp(null);
                        op.filter(bi, image);
                     } else {
                        image = t.image;
                     }

                     g2d.drawImage(image, ex, ey, ew, eh, this);
                  
                     //Dim the tile
                     g2d.setColor(ThemeManager.getInstance().theme.mapBackground());
                     g2d.setComposite(ac);
                     g2d.fillRect(ex, ey, ew, eh);
                     g2d.setComposite(comp);
                  }

                  /* Mark tiles */
                  if(Log.isDebugEnabled()) {
                     g2d.setColor(t.image != TileImages.PLACEHOLDER ? Color.decode("#6666AA") : Color.RED);

                     String debug = "z%d/x%d/y%d:".formatted(t.zoom, t.x, t.y) + t.status;

                     int x = 0;
                     while(debug.length() > 40) {
                        g2d.drawString(debug.substring(0, 30), ex + 4, ey + 14 + 12 * x++);
                        debug = debug.substring(30);
                     }
                     g2d.drawString(debug, ex + 4, ey + 14 + 12 * x++);
                     g2d.drawRect(ex, ey, ew, eh);
                  }
               }

            } else {
               // draw grid

               g2d.setStroke(gridStroke);
               g2d.setColor(ThemeManager.getInstance().theme.gridColor(g2d.getColor()));

               // `scale` is pixels per km. Java's % keeps the sign of the dividend, so the first
               // line can sit left of the panel edge: with x=12 km, step 5 km and 100 pixels, the
               // start is -40 and a line falls at 60 pixels, which is 15 km.
               final double scale = pixelSpacing / kmSpacing;
               double i = (-that.visibleBounds.x * scale) % pixelSpacing;

               while(i < that.getWidth()) {
                  g2d.drawLine((int) i, 0, (int) i, that.getHeight());
                  i += pixelSpacing;
               }

               i = (-that.visibleBounds.y * scale) % pixelSpacing;
               while(i < that.getHeight()) {
                  g2d.drawLine(0, (int) i, that.getWidth(), (int) i);
                  i += pixelSpacing;
               }

               // reset color
               g2d.setColor(that.getForeground());
            }
         }
      }

      // Layers are painted in order from the station plot up to the markers and epicenter, so
      // later layers cover earlier ones.
      that.leftPlot.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());

      if(that.showNetwork) {
         that.refresher.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());
      }

      if(that.showHypoLayer) {
         that.hypoLayer.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());

         if(that.polyModel != null) {
            final PolyModelPaintStrategy sor = new DefaultPolyModelPainter();
            sor.paint(g2d, that.getWidth(), that.getHeight(), that.polyModel);
         }
      }
      that.leftCursor.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());

      for(final MarkerLayer epicenter : that.epicenters) {
         epicenter.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());
      }

      if(HypoLineController.getInstance().state.showEpicenter) {

         // draw epicenter point
         if(!Double.isNaN(that.epicenterPoint.x) && !Double.isNaN(that.epicenterPoint.y)) {
            that.epicenterLayer.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());

            // Each direction is a km offset from the epicenter, turned into pixels by the visible
            // size; the y offset is subtracted because screen y grows downward.
            for(final double[] p : HypoLineController.getInstance().state.directions) {
               final int x = (int) (that.epicenterPoint.toPixelX(that.getWidth()) + p[0] / that.visibleBounds.width * that.getWidth());
               final int y = (int) (that.epicenterPoint.toPixelY(that.getHeight()) - p[1] / that.visibleBounds.height * that.getHeight());
               g2d.drawLine(that.epicenterPoint.toPixelX(that.getWidth()), that.epicenterPoint.toPixelY(that.getHeight()), x, y);
            }

            if(!that.embedded) {
               final String label = String.format(that.epicenterFormat, HypoLineController.getInstance().state.rectilinearity);
               g2d.setColor(ThemeManager.getInstance().theme.epicenterColor());
               // The label is centred horizontally 5 pixels above the bottom edge.
               g2d.drawString(label, (int) (that.getWidth() / 2.0) - (int) (fontMetrics.getStringBounds(label, g2d).getWidth() / 2.0), that.getHeight() - 5);
            }
         }

      }

      // Only the view that is not embedded draws the inset rectangle.
      if(!that.embedded) {
         that.insetLayer.paintLayer(g2d, 0, 0, that.getWidth(), that.getHeight());
      }

      // The scale bar shows the same step as the grid, so its bar is one grid spacing long.
      that.scalebar.barLength = pixelSpacing;
      that.scalebar.setDistance(kmSpacing);
      Dimension labelSize = new Dimension();
      if(that.scalebar.getFont() != null) {
         Graphics comp = that.scalebar.getGraphics();
         FontMetrics fmetrics = comp.getFontMetrics(that.scalebar.getFont());
         Rectangle2D bounds = fmetrics.getStringBounds(that.scalebar.scaleLabel, comp);
         comp.dispose();
         labelSize.height = that.scalebar.labelOffset + (int) bounds.getHeight();
         // The label width is doubled and 2 pixels are added for padding; the check below raises
         // it to at least the bar length plus 2.
         labelSize.width = 2 + ((int) bounds.getWidth() << 1); /* Left / Right padding */
      }
      if(labelSize.width < that.scalebar.barLength + 2) {
         labelSize.width = (int) that.scalebar.barLength + 2;
      }
      that.scalebar.setPreferredSize(labelSize);

      final Dimension preferredSize = that.scalebar.getPreferredSize();
      // The scale bar is placed 5 pixels from the left and bottom edges at its preferred size.
      that.scalebar.setBounds(5, that.getHeight() - preferredSize.height - 5, preferredSize.width, preferredSize.height);

      if(!that.embedded) {
         final Color colorP = ThemeManager.getInstance().theme.pColor();
         final Color colorS = ThemeManager.getInstance().theme.sColor();
         final Color color = g2d.getColor();
         // Two 50-by-10 bars sit 5 pixels from the right edge, at y 5 and y 20. They are filled
         // from the values given to `setFirstBar` and `setSecondBar`: the first two values are
         // added and the third is kept apart.
         final int barBegin = that.getWidth() - 5 - 50;
         final Rectangle2D.Double b = new Rectangle2D.Double(barBegin, 5, 50, 10);

         that.drawBar(g2d, that.firstBarA + that.firstBarB, that.firstBarC, colorP, b);
         b.setRect(barBegin, 20, 50, 10);
         that.drawBar(g2d, that.secondBarA + that.secondBarB, that.secondBarC, colorS, b);

         g2d.setColor(color);
      }

      /**
       * Draw Title and Optional Render Quality Indicator
       */
      SwingUtil.drawQualityIndicator(g2d, that.renderQuality);
      g2d.setColor(that.getForeground());
      g2d.drawString(that.embedded ? that.zoomTitle : that.mapTitle, 5, titleOffset + 5);
   }

   private void drawBar(final Graphics2D g, final int v1, final int v2, final Color c, final Rectangle2D.Double b) {
      // Nothing is drawn when both values sum to zero or less, which also avoids dividing by zero
      // below.
      if(v1 + v2 <= 0) {
         return;
      }
      final Color polyColor = ThemeManager.getInstance().theme.barBackground();

      final double x = b.x;
      final double y = b.y;
      final double h = b.height;
      double w = b.width;

      final int sum = v1 + v2;
      g.setColor(c);
      // Widths are proportional to each value's share of the sum: v1=3 and v2=1 on 50 pixels give
      // 37.5 and 12.5.
      double width1 = w * (v1 / (double) sum);
      double width2 = w * (v2 / (double) sum);

      g.setColor(c);
      // The caller's rectangle is reused and changed here; it ends at its full size, so the caller
      // must reset it before the next bar.
      b.setRect(x, y, width1, h);
      g.fill(b);

      g.setColor(polyColor);
      b.setRect(x + width1, y, width2, h);
      g.fill(b);

      b.setRect(x, y, w, h);
      g.setColor(this.getForeground());
      g.draw(b);
   }

   /**
    * Converts a pixel position on the screen to a geographic coordinate
    */
   private PixelGeoPoint screenToGeo(final int pixelX, final int pixelY) {
      // The pixel becomes a fraction of the panel, then km inside the visible bounds, with y
      // negated to a northing, and finally latitude and longitude around the campaign reference
      // point.
      double xp = (double) pixelX / getWidth();
      double yp = (double) pixelY / getHeight();

      // km coordinates of the pixel
      final double x = visibleBounds.x + xp * visibleBounds.getWidth();
      final double y = -1 * (visibleBounds.y + yp * visibleBounds.getHeight());

      // pixel position in lat/lon
      CampaignKnowledge.MapPoint referencePoint = SuiteManager.INSTANCE.getKnowledgebase().campaign.getReferencePoint();
      GeoUtil.LatLon geo = GeoUtil.kmToLatLon(referencePoint.getLatitude(), referencePoint.getLongitude(), x, y);

      final double latitude = geo.lat;
      final double longitude = geo.lon;

      return new PixelGeoPoint(pixelX, pixelY, x, y, latitude, longitude);
   }

   /**
    * One point expressed in panel pixels, local km and latitude/longitude; the km values appear
    * only in `toString` for debug logs.
    */
   static final class PixelGeoPoint {
      public final int pixelX;
      public final int pixelY;
      private double kmX;
      private double kmY;
      public final double latitude;
      public final double longitude;

      public PixelGeoPoint(final int pixelX, final int pixelY, final double kmX, final double kmY, final double latitude, final double longitude) {
         this.pixelX = pixelX;
         this.pixelY = pixelY;
         this.kmX = kmX;
         this.kmY = kmY;
         this.latitude = latitude;
         this.longitude = longitude;
      }

      @Override
      public final String toString() {
         return "Px: %d|%d  Km: %.4f|%.4f  LatLon: %.7fN %.7fE ".formatted(pixelX, pixelY, kmX, kmY, latitude, longitude);
      }
   }

   /**
    * Converts a geographic coordinate to a pixel position (within the panel)
    * 
    * @return the position, or {@code null} if the conversion failed
    */
   private PixelGeoPoint geoToScreen(final double latitude, final double longitude) {
      // Returns null when the km conversion throws; otherwise it inverts `screenToGeo`, negating
      // the northing back into the downward y of the visible bounds.
      CampaignKnowledge.MapPoint refPoint = SuiteManager.INSTANCE.getKnowledgebase().campaign.getReferencePoint();

      GeoUtil.KmPoint psm;
      try {
         psm = GeoUtil.toLocalKm(refPoint.getLatitude(), refPoint.getLongitude(), latitude, longitude, true);
      } catch (Exception e) {
         Log.warn(getClass(), e.getMessage());
         return null;
      }

      double x2 = psm.x;
      double y2 = psm.y;

      double xp2 = (x2 - this.visibleBounds.x) / (this.visibleBounds.getWidth());
      double yp2 = (-y2 - this.visibleBounds.y) / (this.visibleBounds.getHeight());

      // Casting to int truncates toward zero, so positions left of or above the panel can map to
      // pixel 0 or to a negative pixel.
      int pixelX = (int) (xp2 * getWidth());
      int pixelY = (int) (yp2 * getHeight());

      return new PixelGeoPoint(pixelX, pixelY, x2, y2, latitude, longitude);
   }

   /**
    * Changes the visibleBounds of the view. The desired area is adapted to the
    * aspect ratio of the panel.
    * 
    * @param areaRect
    *           (the desired visibleBounds which is adapted so that the panel gets
    *           filled)
    */
   @Override
   public final void setVisibleBounds(final Rectangle2D.Double areaRect) {
      // Only the view that is not embedded enforces a width between 0.1 and 10000 km; an area
      // outside that range is ignored.
      if(!this.embedded && (areaRect.getWidth() < 0.1 || areaRect.getWidth() > 10000)) {
         Log.warn(getClass(), "Zoom limit reached");
         return;
      }
      double h = getHeight();
      double w = getWidth();
      // Before layout the panel can have zero size, so 100 pixels is assumed to avoid dividing by
      // zero.
      h = h > 0 ? h : 100;
      w = w > 0 ? w : 100;
      // The requested width is kept and the height comes from the panel's aspect ratio: 200 km on
      // an 800 by 400 panel gives 0.25 km per pixel and a height of 100 km.
      final double scaleFactor = areaRect.getWidth() / w;

      /* Make sure that aspect ratio is preserved */
      final Rectangle2D.Double newRect = new Rectangle2D.Double(areaRect.x, areaRect.y, w * scaleFactor , h * scaleFactor);
      visibleBounds = newRect;
      if(this.companionView != null) {
         syncOverlayBounds();
      }

      /*
       * Set marker position (point). The calculation transforms a marker to relative
       * image coordinates
       */
      this.leftMarker.x = (this.controller.residualGrid.epicenterX - visibleBounds.x) / visibleBounds.width;
      this.leftMarker.y = (-this.controller.residualGrid.epicenterY - visibleBounds.y) / visibleBounds.height;

      for(MarkerLayer m : epicenters) {
         m.setViewBounds(visibleBounds);
      }

      final double epiX = HypoLineController.getInstance().state.epicenterX;
      final double epiY = HypoLineController.getInstance().state.epicenterY;
      // The epicenter cross is placed from the controller state's epicenter, with its northing
      // negated, as a fraction of the new bounds.
      this.epicenterPoint.x = (epiX - visibleBounds.x) / visibleBounds.width;
      this.epicenterPoint.y = (-epiY - visibleBounds.y) / visibleBounds.height;

      setRenderQuality(this.renderQuality);
   }

   /** Sets the render quality of all layers and repaints the view */
   public final void setRenderQuality(final RenderQuality newQuality) {
      // The layer qualities follow the view's quality, but the station plot never drops below
      // MEDIUM and the inset layer is always LOW.
      renderQuality = newQuality;
      switch(renderQuality) {
      case VERY_LOW:
         this.leftPlot.setQuality(RenderQuality.MEDIUM);
         this.refresher.setQuality(RenderQuality.VERY_LOW);
         this.hypoLayer.setQuality(RenderQuality.VERY_LOW);
         this.leftCursor.setQuality(RenderQuality.LOW);
         for(final MarkerLayer epicenter : this.epicenters) {
            epicenter.setQuality(RenderQuality.LOW);
         }
         this.epicenterLayer.setQuality(RenderQuality.LOW);
         this.insetLayer.setQuality(RenderQuality.LOW);
         break;
      case LOW:
         this.leftPlot.setQuality(RenderQuality.MEDIUM);
         this.refresher.setQuality(RenderQuality.LOW);
         this.hypoLayer.setQuality(RenderQuality.LOW);
         this.leftCursor.setQuality(RenderQuality.MEDIUM);
         for(final MarkerLayer epicenter : this.epicenters) {
            epicenter.setQuality(RenderQuality.MEDIUM);
         }
         this.epicenterLayer.setQuality(RenderQuality.MEDIUM);
         this.insetLayer.setQuality(RenderQuality.LOW);
         break;
      case MEDIUM:
         this.leftPlot.setQuality(RenderQuality.HIGH);
         this.refresher.setQuality(RenderQuality.MEDIUM);
         this.hypoLayer.setQuality(RenderQuality.MEDIUM);
         this.leftCursor.setQuality(RenderQuality.HIGH);
         for(final MarkerLayer epicenter : this.epicenters) {
            epicenter.setQuality(RenderQuality.HIGH);
         }
         this.epicenterLayer.setQuality(RenderQuality.HIGH);
         this.insetLayer.setQuality(RenderQuality.LOW);
         break;
      case HIGH:
         this.leftPlot.setQuality(RenderQuality.HIGH);
         this.refresher.setQuality(RenderQuality.HIGH);
         this.hypoLayer.setQuality(RenderQuality.HIGH);
         this.leftCursor.setQuality(RenderQuality.HIGH);
         for(final MarkerLayer epicenter : this.epicenters) {
            epicenter.setQuality(RenderQuality.HIGH);
         }
         this.epicenterLayer.setQuality(RenderQuality.HIGH);
         this.insetLayer.setQuality(RenderQuality.LOW);
         break;
      default:
         break;
      }

      // Each call ends in a full repaint, which is why other methods call this to redraw.
      this.repaint();
   }

   /**
    * Sets the bounds of the companion view and the site overlay to the area of
    * the inset rectangle
    */
   final void syncOverlayBounds() {
      // The inset fractions are scaled by the visible km area: bounds x 0 and width 200 with inset
      // x 0.4 and width 0.2 give the companion x 80 and width 40.
      final Rectangle2D.Double newBounds = new Rectangle2D.Double(
            visibleBounds.x + (insetRect.x * visibleBounds.width),
            visibleBounds.y + (insetRect.y * visibleBounds.height),
            insetRect.width * visibleBounds.width,
            insetRect.height * visibleBounds.height);

      companionView.setVisibleBounds(newBounds);
      controller.siteOverlay.setVisibleBounds(newBounds);
   }

   /**
    * @param background
    *           the map background to show
    * 
    */
   public final void setBackground(final MAPBG background) {
      // Choosing PATCHMAP starts the density computation, RESIDUALMAP starts the residual
      // computation, and NONE clears the depth-axis image; any other mode only sets the field.
      if(background.equals(MAPBG.PATCHMAP)) {
         controller.computeDensity(thisView);
      } else if(background.equals(MAPBG.RESIDUALMAP)) {
         controller.computeResidual(thisView);
      } else if(background.equals(MAPBG.NONE)) {
         controller.siteOverlay.getDepthAxis().image = null;
      }
      // The hypo layer skips annotated polygons only over the patch map.
      if(background.equals(MAPBG.PATCHMAP)) {
         this.hypoLayer.skipAnnotated = true;
      } else {
         this.hypoLayer.skipAnnotated = false;
      }

      this.background = background;
   }

   public enum MAPBG {
      NONE,
      PATCHMAP,
      RESIDUALMAP,
      DETTHRES,
      SHOWGRID_IMG
   }

   /**
    * Dialog to edit the epicenter coordinates. If no epicenter is set, the
    * center of the map is proposed.
    */
   final void editEpicenter() {

      // Two rows, each holding a label and a spinner, with a 10-pixel gap between the columns.
      final JPanel panel = new JPanel(new TableLayout(new double[][] {
            { TableLayout.MINIMUM, 10, TableLayout.FILL },
            { TableLayout.FILL, TableLayout.FILL } }));

      // Take the current epicenter, or the map center if none is set
      double epiLat, epiLon;

      // If either grid point value is NaN, the dialog proposes the map centre: its km position
      // with y negated, converted around the campaign reference point.
      if(Double.isNaN(controller.residualGrid.pointY) || Double.isNaN(controller.residualGrid.pointX)) {
         double centerX = visibleBounds.x + visibleBounds.getWidth() / 2d;
         double centerY = -visibleBounds.y - visibleBounds.getHeight() / 2d;
         GeoUtil.LatLon geo = GeoUtil.kmToLatLon(SuiteManager.INSTANCE.getKnowledgebase().campaign.getReferencePoint().getLatitude(),
               SuiteManager.INSTANCE.getKnowledgebase().campaign.getReferencePoint().getLongitude(), centerX, centerY);
         epiLat = geo.lat;
         epiLon = geo.lon;
      } else {
         // The grid's `pointX` fills the latitude spinner and `pointY` the longitude spinner.
         epiLat = controller.residualGrid.pointX;
         epiLon = controller.residualGrid.pointY;
      }

      panel.add(new JLabel("New epicenter latitude"), "0, 0");
      final JSpinner latitudeSpinner = new JSpinner();
      // The spinner holds latitude between -90 and 90 in steps of 0.1; a double start value makes
      // it return Double, which the cast below relies on.
      latitudeSpinner.setModel(new SpinnerNumberModel(epiLat, -90, 90, 0.1));
      panel.add(latitudeSpinner, "2, 0");

      panel.add(new JLabel("New epicenter longitude"), "0, 1");
      final JSpinner longitudeSpinner = new JSpinner();
      longitudeSpinner.setModel(new SpinnerNumberModel(epiLon, -180, 180, 0.1));
      panel.add(longitudeSpinner, "2, 1");

      final int result = JOptionPane.showConfirmDialog(HypoLineController.getInstance().app.frame, panel, "Choose accurate epidepth", JOptionPane.DEFAULT_OPTION);
      if(result == JOptionPane.OK_OPTION) {
         // The grid location is updated and the views refreshed only when the dialog is confirmed
         // with OK.
         controller.residualGrid.updateLocation((Double) latitudeSpinner.getValue(), (Double) longitudeSpinner.getValue(), true);
         controller.refreshViews();
      }
   }

   public final void tilesUpdated() {
      // Called by the tile manager when tiles change, so newly ready tiles are drawn.
      this.repaint();
   }

   public final void setFirstBar(final int f1, final int f2, final int fm) {
      // Only stores the values; they show on the next paint of the view that is not embedded, and
      // this method does not repaint.
      this.firstBarA = f1;
      this.firstBarB = f2;
      this.firstBarC = fm;
   }

   public final void setSecondBar(final int f1, final int f2, final int fm) {
      this.secondBarA = f1;
      this.secondBarB = f2;
      this.secondBarC = fm;
   }

   /**
    * Bar values stay 0 until set, so `drawBar` skips both bars at first.
    */
   private int firstBarA = 0;
   private int firstBarB = 0;
   private int firstBarC = 0;
   private int secondBarA = 0;
   private int secondBarB = 0;
   private int secondBarC = 0;
}
