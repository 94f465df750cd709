/*
 * Draws the layer model as a velocity-versus-elevation plot over the frame and depth axis that
 * ScaledPlot paints. paintPlot works in order. It first draws a triangular marker with the deepest
 * site's label at the maximum cluster median. It then draws a dashed vertical grid with km/s
 * labels. Last come two stepped profiles for vP and vS, built from the controller's current layer
 * list. updateScale sets xScale, its inverse and the horizontal bounds from the panel width. Both
 * methods read shared state from the HypoLineController singleton.
 */
package edu.pritadex.hypoline.ui.layermodel;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModelData;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.sites.SiteIndex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

/**
 * The layer model graph panel.
 */
public final class LayerGraph extends ScaledPlot
{
  private static final long serialVersionUID = 1L;

  /**
   * Three pixels wide, used for the marker and for both velocity profiles.
   */
  private static final Stroke thickStroke  = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

  /**
   * One pixel wide with a 1-on, 2-off dash pattern, used only for the vertical grid lines.
   */
  private static final Stroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f, new float[] {1f, 2f}, 0f);

  /**
   * Holds coordinates around (0,0) rather than screen positions, because it is drawn after
   * translating the origin to the marker position.
   */
  private final GeneralPath markerShape  = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);

  /**
   * Constructor.
   */
  public LayerGraph()
  {
    // The path is a triangle with an 8 px base centred on the origin and an apex 8 px above it,
    // since screen y grows downward.
    this.markerShape.reset();
    this.markerShape.moveTo(-4,   0);
    this.markerShape.lineTo( 4,   0);
    this.markerShape.lineTo( 0,  -8);
    this.markerShape.closePath();
  }

  /**
   * Invoked when this panel needs repainting.
   */
  @Override
  public final void paintPlot(Graphics2D g)
  {
    // The frame is painted first so every later element is drawn over it.
    super.paintFrame(g, false);

    final Graphics2D  g2   = (Graphics2D)g;
    final LayerGraph  self = this;
    
    g2.setColor(Color.BLACK);
    g2.setStroke(LayerGraph.thickStroke);

    // paint the marker
    final SiteIndex params  = HypoLineController.getInstance().getModelParameters();
    final double  maxMedian = params.maxClusterMedian;
    final String  deepestSns = params.deepestSns;
    
    // place the marker at about 62 percent of the width,
    // 1.5 pixels above the max. cluster median
    final int x = (int)(0.61804697157 * self.getWidth());
    final int y = (int)((self.toScreenY(maxMedian) - 1.5));
    // Translating lets the marker and its label, offset 4 px right and 4 px up, be drawn in
    // marker-local coordinates; the matching negative translation afterwards restores the origin
    // for the axis and profiles.
    g2.translate(x, y);
    g2.draw(self.markerShape);
    g2.drawString(deepestSns, 4, -4);

    g2.translate(-x, -y);
    
    super.paintDepthAxis(g);

    final Graphics2D g3 = (Graphics2D)g;

    // paint the velocity axis (label and grid lines)

		final String  units = "km/s";
    final double H = 4;
    final FontMetrics fm = g3.getFontMetrics();
    // k is the label width plus a 4 px gap in the current font, e.g. a 26 px wide "km/s" gives k =
    // 30.
    final double k = H + fm.getStringBounds(units, g3).getWidth();

    final double w = self.getWidth();
    final int    h = self.getHeight();
    g3.drawString(units, 2, h - 2);

    // no labels closer than 1.5 label widths to the right edge
    final double D = w - k * 1.5;
    double d;

    int block = 1;
    d = self.toScreenX(1.00);

    // block grows one km/s at a time until w / d no longer exceeds k, that is until one block
    // spans at least w / k pixels; with w = 400 and k = 30 that is about 13.3 px.
    while(w / d > k) // calculate optimum number of km/s per block
    {
      d = self.toScreenX(++block);
    }

    // The first grid line lies one block from the left edge; the pixel position and the labelled
    // value then both advance by one block per step, so labels read block, twice block and so on.
    double xPos = d;
    int xVal = block;

    g3.setStroke(LayerGraph.dashedStroke);
        
    // draw a grid line and a label for each block
    for(; xPos < w; xPos += d, xVal += block)
    {
      g3.setColor(Color.GRAY);
      g3.drawLine((int)xPos, h, (int)xPos, 0);
      if(xPos < D)
      {
        g3.setColor(Color.BLACK);
        g3.drawString("" + xVal, (int)xPos + 2, h - 2);
      }
    }

    // paint the vP and vS profiles
    final Graphics2D  g4     = (Graphics2D)g;
    final HypoLineController controller = HypoLineController.getInstance();
    final LayerModelData data = controller.layerModel.data;
    Path2D.Double cartesianCorticalPg = new Path2D.Double();
    Path2D.Double cartesianSubCorticalPg = new Path2D.Double();

    {
      // Elevations are measured upward, so each layer's bottom is its top minus its thickness; a
      // NaN top elevation for layer 0 is replaced by an estimate based on the maximum cluster
      // median.
      double surface = data.getTopElevation(0);
      double maxClusterMedian = controller.getModelParameters().maxClusterMedian;

      if(Double.isNaN(surface))
        surface = data.estimateTopElevation(0, maxClusterMedian);

      double vp, vs;
      int index = 0;
      double bottom = surface;
      double y1  = bottom;
      double y2;
      double vpX = 0;
      double vsX = 0;
      double currentY = 0;
    
      for(Layer layer : data.layers)
      {
          y1 = bottom;
          y2 = bottom - layer.thickness;
          bottom = y2;
        
          vp = layer.vp ;
          // A layer without its own vS gets vP divided by the model's vP/vS ratio, e.g. vP 6.0
          // with ratio 1.5 gives 4.0 km/s.
          vs = layer.hasVs() ? layer.vs : layer.vp / data.vpVsRatio;

          vpX = self.toScreenX(vp);
          vsX = self.toScreenX(vs);
        
          // start the curves at the top, else continue from the last point
          if (index == 0)
          {
            // The curves start at the higher of the surface elevation and the maximum cluster
            // median.
            currentY = self.toScreenY(Math.max(y1, maxClusterMedian)) ;
            cartesianCorticalPg.moveTo(vpX, currentY);
            cartesianSubCorticalPg.moveTo(vsX, currentY);
          } 
          else
          {
            // Later layers start at the Y where the previous vP segment ended; the horizontal step
            // to the new velocity is offset half a pixel up for vP and half a pixel down for vS,
            // keeping the two lines apart.
            currentY = cartesianCorticalPg.getCurrentPoint().getY();
            cartesianCorticalPg.lineTo(vpX, currentY - 0.5);
            cartesianSubCorticalPg.lineTo(vsX, currentY  + 0.5);
          }

          // a layer without positive thickness extends to the bottom of the panel
          y2 = layer.thickness > 0.0 ? (int)self.toScreenY(y2) : this.getHeight() + 1.0;
            
          cartesianCorticalPg.lineTo(vpX, y2 - 0.5);
          cartesianSubCorticalPg.lineTo(vsX,  y2 +0.5);

          if (index == 0)
          {
            g4.setColor(ThemeManager.getInstance().theme.getPrimaryColor());
            // Labels are drawn only beside the first layer, 15 px below its top or at its bottom
            // if that is closer.
            g4.drawString("vP", (int)vpX + 2, (int)(currentY + Math.min(y2 - currentY, 15.0)));
            g4.setColor(ThemeManager.getInstance().theme.getSecondaryColor());
            g4.drawString("vS", (int)vsX + 2, (int)(currentY + Math.min(y2 - currentY, 15.0)));
          }

          index++;
      }
    }
    
    // Both paths are stroked only after the loop, so each profile is drawn as one connected line.
    g4.setStroke(LayerGraph.thickStroke);
    g4.setColor(ThemeManager.getInstance().theme.getPrimaryColor());
    g4.draw(cartesianCorticalPg);

    g4.setColor(ThemeManager.getInstance().theme.getSecondaryColor());
    g4.draw(cartesianSubCorticalPg);
  }
  
  /**
   * Computes the horizontal (velocity) scale of the plot.
   */
  @Override
  protected final void updateScale()
  {
    // The axis spans at least 10 km/s and only the last layer's vP can widen it, to that vP plus
    // 0.5; e.g. 12.0 gives 12.5, and at 500 px width xScale becomes 40 px per km/s.
    double X = 10;
    double imax;

    // Returns without touching the scale when the controller singleton is not available.
    if(HypoLineController.getInstance() == null)
    {
      // not fully initialised yet
      return;
    }
    // widen the axis if the last layer's vp exceeds it
    LayerModelData data = HypoLineController.getInstance().layerModel.data;
    // Expects the model to hold at least one layer; the panel's remove action never removes the
    // only layer.
    Layer lastLayer = data.layers.get(data.layers.size() - 1);

    if((imax = lastLayer .vp) > X)
    {
        X = imax + 0.5;
    }

    this .xScale = (this.getWidth()) / X;
    this .xScaleInverse = 1 / this .xScale;
    this.bounds.x = 0;
    this.bounds.width = X;
  }
}
