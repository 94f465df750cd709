/*
 * Draws a vertical elevation section: translucent coloured bands for each layer of the current
 * velocity model, station markers and km tick labels on the right edge. Each paint first
 * recomputes the elevation-to-pixel scale from the component height, the site elevation classes
 * and the layer model. All drawing then goes through elevationKmToPx, so the vertical reset must
 * run before any plotting. The horizontal axis has no km meaning: values 0 to 1 span the component
 * width.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class DepthSection extends ActivateableComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Pixels kept free above the highest elevation and below the lowest; resetBoundsVertical turns
     * them into km margins.
     */
    protected static final int SKY_PIXELS = 50;
    protected static final int BASELINE_PIXELS = 50;
    protected static final Stroke FAT_STROKE = new BasicStroke(2.0f);
    protected static final Stroke THIN_STROKE = new BasicStroke(1.0f);
    protected static final int LABEL_PADDING = 2;
    // dimensions for geographic model
    protected Rectangle2D.Double geographicBoundsKm;
    /**
     * Scale factors stay NaN until the first paint, so the conversion methods return NaN before
     * then.
     */
    protected double verticalPxPerKm;
    protected double horizontalPxPerVal;

    protected double verticalKmPerPx;
    protected double horizontalValPerPx;

    public DepthSection() {
        super();
        this.geographicBoundsKm = new Rectangle2D.Double(0, 0, 1, 1);
        this.verticalPxPerKm = Double.NaN;
        this.horizontalPxPerVal = Double.NaN;

        this.verticalKmPerPx = Double.NaN;
        this.horizontalValPerPx = Double.NaN;

        setLayout(null);
        setFocusable(true);
        setOpaque(true);
        // A 5000 px minimum height keeps the section tall inside a scroll pane.
        setMinimumSize(new Dimension(50, 5000));
    }

    /**
     * Paints on a copy of the Graphics that is then disposed, so colour and stroke changes do not
     * leak to the caller; the scale is reset before plotting because it depends on the current
     * size and models.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.WHITE);
        g2.fill(g2.getClip());
        resetBoundsVertical();
        resetBoundsHorizontal();
        paintPlot(g2);
        g2.dispose();
    }

    /**
     * Order matters: layer fills go first so the station lines and ticks are drawn over them.
     */
    public void paintPlot(Graphics2D g2) {
        paintLayerModel(g2, true);
        paintStationsSimple(g2);
        paintVerticalTicks(g2);
    }

    /**
     * Calculates a y tick increment that is a round number in km. The number of ticks is smaller than the maximum.
     *
     * @param maxNumTicks The maximum number of ticks that is allowed.
     * @return The y tick increment in km.
     */
    private int calcDepthTickIncKm(int maxNumTicks) {
        // Trace: height 200 km with maxNumTicks 8 gives (int)(0.75 + 25) = 25, halved to 12 then 6
        // with factor 4, returning 24; height 20 km gives (int)(0.75 + 2.5) = 3, returned
        // unchanged.
        int incKm = (int) (0.75 + geographicBoundsKm.height / maxNumTicks);
        int POTfactor = 1;
        // Integer halving floors, so the product can undershoot the first estimate (25 becomes 24
        // above); the max with 1 keeps a zero increment out of the tick loops.
        while (incKm > maxNumTicks) {
            incKm /= 2;
            POTfactor *= 2;
        }
        incKm = POTfactor * incKm;
        incKm = Math.max(incKm, 1);
        return incKm;
    }

    public void paintVerticalTicks(Graphics2D g2) {
        g2.setColor(Color.BLACK);
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        int width = getWidth();

        // Allows one tick per 50 px, but at least 8; a 600 px component gives 12.
        int depthTickIncKm = calcDepthTickIncKm(Math.max(8, getHeight() / 50));

        double topValKm = this.geographicBoundsKm.y;
        // Labels 0, -inc, -2inc and so on while they stay above geographicBoundsKm.y, the lowest
        // elevation in view; each label is right-aligned against the edge next to a 20 px tick.
        for (int i = 0; i > topValKm; i -= depthTickIncKm) {
            String depth = i + "km";
            int yPx = (int) (elevationKmToPx(i));
            g2.drawString(depth, width - LABEL_PADDING - (int) (g2.getFontMetrics()
                    .getStringBounds(depth, g2).getWidth()), yPx - LABEL_PADDING);
            g2.drawLine(width, yPx, width - 20, yPx);
        }

        // also paint ticks above 0 elevation
        double bottomValKm = this.geographicBoundsKm.y + this.geographicBoundsKm.height;
        // Continues upward from +inc up to y + height, the top of the view including the sky
        // margin.
        for (int i = depthTickIncKm; i < bottomValKm; i += depthTickIncKm) {
            String depth = i + "km";
            int yPx = (int) (elevationKmToPx(i));
            g2.drawString(depth, width - LABEL_PADDING - (int) (g2.getFontMetrics()
                    .getStringBounds(depth, g2).getWidth()), yPx - LABEL_PADDING);
            g2.drawLine(width, yPx, width - 20, yPx);
        }
    }

    /**
     * Each site is drawn at its elevation class horizon with a vertical line to its own elevation.
     * The three site arrays and getSiteByIndex() are indexed in parallel by site index.
     */
    protected void paintStationsSimple(Graphics2D g2) {
        g2.setStroke(FAT_STROKE);
        g2.setColor(Color.RED);
        SiteCollectionModel siteCollectionModel = HypoLineManager.INSTANCE.getSiteCollectionModel();
        double maxX = getWidth();

        float[] zClassElevation = siteCollectionModel.getZClasses();
        int[] siteClassIndexes = siteCollectionModel.getSiteZClassByIndex();
        float[] siteElevations = siteCollectionModel.getSiteElevationsKm();

        int numSites = siteClassIndexes.length;

        for (int i = 0; i < numSites; i++) {
            // drawn evenly spaced to avoid overlapping
            int x = (int) (maxX * (0.10 + (0.80 * i / numSites)));
            // siteClassIndexes holds, for each site, an index into zClassElevation.
            int yClassPx = (int) (elevationKmToPx(zClassElevation[siteClassIndexes[i]]));
            int ySitePx = (int) (elevationKmToPx(siteElevations[i]));

            // draw piece of class horizon
            g2.drawLine(x - 4, yClassPx, x + 4, yClassPx);
            // draw vertical line from class horizon to site elevation
            g2.drawLine(x, yClassPx, x, ySitePx);
            // draw station label
            g2.drawString(siteCollectionModel.getSiteByIndex()[i].getId(), x + 4, yClassPx - 2);
        }
    }

    /**
     * Fills each layer from the model zero elevation downward, stacking by thickness d. If the
     * corrected zero elevation differs from the raw one, it first hatches the gap between them.
     * writeZ adds the km value of each upper boundary at the left edge.
     */
    protected void paintLayerModel(Graphics2D g2, boolean writeZ) {
        LayerModelController lmc = HypoLineManager.INSTANCE.getLayerModelController();
        LayerModel lm = lmc.getCurrentLayerModel();
        int width = getWidth();
        double upperZeroElevationKm = lmc.getCorrectedZeroElevation();
        double modelZeroElevationKm = lmc.getRawZeroElevation();
        if (!LayerModelController.doubleEqual(upperZeroElevationKm, modelZeroElevationKm)) {
            // special treatment for space above model zero elevation
            double corrYpx = elevationKmToPx(upperZeroElevationKm);
            double modelYpx = elevationKmToPx(modelZeroElevationKm);
            Color baseColor = getLayerColor(lm.getLayers().get(0));
            Color halfAltColor = baseColor.darker();
            // Colour stops at 0.5 and 0.50001 with REPEAT give hard-edged diagonal stripes of the
            // first layer's colour and its darker shade, with a 20 px period.
            g2.setPaint(new LinearGradientPaint(0, 0, 20, 20, new float[]{0.5f, 0.50001f}, new Color[]{baseColor, halfAltColor}, MultipleGradientPaint.CycleMethod.REPEAT));
            g2.fillRect(0, (int) corrYpx, width, (int) (modelYpx - corrYpx));

            g2.setColor(Color.GRAY);
            g2.drawLine(0, (int) corrYpx, width, (int) corrYpx);
        }
        // Layers stack downward from the raw model zero, not from the corrected one.
        double upperBoundKm = modelZeroElevationKm;

        g2.setColor(Color.BLACK);
        g2.setStroke(THIN_STROKE);
        // draw km value of upper boundary above the line
        if (writeZ) {
            g2.drawString(String.format("%.2f km", upperBoundKm), LABEL_PADDING, (int) (elevationKmToPx(upperBoundKm)) - LABEL_PADDING);
        }
        for (Layer l : lm.getLayers()) {
            double d = l.getD();
            double lowerBoundKm = upperBoundKm - d;

            // calc pixel positions for boundary lines
            int pxyUpperBound = (int) (elevationKmToPx(upperBoundKm));
            int pxyLowerBound = (int) (elevationKmToPx(lowerBoundKm));

            g2.setColor(Color.BLACK);
            // draw km value of upper boundary above the line
            if (writeZ) {
                g2.drawString(String.format("%.2f km", upperBoundKm), LABEL_PADDING, (int) (elevationKmToPx(upperBoundKm)) - LABEL_PADDING);
            }
            // draw color representing vp
            g2.setColor(getLayerColor(l));
            // A negative thickness marks the half-space: it fills to the component bottom and ends
            // the loop, so any later layers are not drawn.
            if (d < 0) {
                // special treatment for infinite d
                g2.fillRect(0, pxyUpperBound, width, getHeight());

                // special treatment for lastline to completely cover the background
                g2.setColor(Color.BLACK);
                g2.drawLine(0, pxyUpperBound, width, pxyUpperBound);

                // do not draw further lines
                break;
            } else {
                g2.fillRect(0, pxyUpperBound, width, pxyLowerBound - pxyUpperBound);

                // draw boundary line
                g2.setColor(Color.BLACK);
                g2.drawLine(0, pxyUpperBound, width, pxyUpperBound);
            }
            upperBoundKm = lowerBoundKm;
        }
    }

    /**
     * Clamps vp at 10 and scales 0..10 onto the SONOGRAM palette index range, so vp 10 or higher
     * takes the last colour. Alpha 50 keeps the bands translucent over the white background.
     */
    protected Color getLayerColor(Layer l) {
        double maxVs = 10;
        double vp = l.getVp();
        if (vp > maxVs) {
            vp = maxVs;
        }
        int colorStep = (int) MathUtil.convertFromTo(vp, 0, maxVs, 0, Colors.SONOGRAM.length - 1);
        Color colorVs = Colors.SONOGRAM[colorStep];
        return new Color(colorVs.getRed(), colorVs.getGreen(), colorVs.getBlue(), 50);
    }

    /**
     * horizontalPxPerVal equals the width, so horizontal values 0..1 span the whole component; at
     * 400 px, horizontalToPx(0.5) is 200.
     */
    protected void resetBoundsHorizontal() {
        horizontalPxPerVal = getWidth();
        horizontalValPerPx = 1.0 / horizontalPxPerVal;

        geographicBoundsKm.x = 0;
        geographicBoundsKm.width = horizontalPxPerVal;
    }

    /**
     * Sets the km range to cover both the site elevation classes and the layer model from top to
     * deepest layer, then fits it between the sky and baseline margins. Trace at 600 px height,
     * maxKm 1 and minKm -30: pxPerKm = 500 / 31 ≈ 16.13, y ≈ -33.1, and maxKm maps to y pixel 50
     * and minKm to 550.
     */
    protected void resetBoundsVertical() {
        HypoLineManager mgr = HypoLineManager.INSTANCE;
        // Without a manager instance the previous scale, NaN on first use, is kept.
        if (mgr == null) {
            return;
        }
        SiteCollectionModel siteCollectionModel = mgr.getSiteCollectionModel();
        LayerModelController lmm = mgr.getLayerModelController();
        LayerModel layerModel = lmm.getCurrentLayerModel();
        double maxKm, minKm;
        // Without its own zero elevation the model top is taken as 0 km, and the deepest boundary
        // is computed from the highest site class elevation.
        if (layerModel.hasZeroElevation()) {
            // range is layer model elevation range
            maxKm = Math.max(siteCollectionModel.getHighestZClassElevationKm(), layerModel.getZeroElevation());
            minKm = Math.min(siteCollectionModel.getLowestZClassElevationKm(), layerModel.getUpperBound(layerModel.getLayers().size() - 1));
        } else {
            // range is layer model elevation range
            maxKm = Math.max(siteCollectionModel.getHighestZClassElevationKm(), 0);
            minKm = Math.min(siteCollectionModel.getLowestZClassElevationKm(),
                    layerModel.getUpperBound(layerModel.getLayers().size() - 1, siteCollectionModel.getHighestZClassElevationKm()));
        }
        // Keeps at least 0.5 km in view; equal limits would otherwise divide by zero below. A layer
        // below the halfspace (an invalid model) has an infinite bound, which leaves no scale.
        if (maxKm - minKm < 0.5 || Double.isInfinite(minKm)) {
            // simple special case
            // bottom limit range
            minKm = maxKm - 0.5;
        }

        verticalPxPerKm = (getHeight() - SKY_PIXELS - BASELINE_PIXELS) / (maxKm - minKm);
        verticalKmPerPx = 1.0 / verticalPxPerKm;

        // Extends the stored bounds by the margins converted to km, so elevationKmToPx maps y to
        // the bottom pixel row and y + height to pixel 0.
        geographicBoundsKm.y = minKm - BASELINE_PIXELS / verticalPxPerKm;
        geographicBoundsKm.height = maxKm + SKY_PIXELS / verticalPxPerKm - geographicBoundsKm.y;
    }

    /**
     * Inverse of elevationKmToPx: pixel rows count downward, so the row offset is measured from
     * the bottom edge.
     */
    public double pxToElevationKm(double px) {
        double pxRelativeToZero = getHeight() - px;
        return geographicBoundsKm.y + pxRelativeToZero * verticalKmPerPx;
    }

    public double elevationKmToPx(double elevKm) {
        double kmRelativeToZero = elevKm - geographicBoundsKm.y;
        return getHeight() - verticalPxPerKm * kmRelativeToZero;
    }

    public double pxToHorizontal(double px) {
        return geographicBoundsKm.x + px * horizontalValPerPx;
    }

    /**
     * Inverse of pxToHorizontal.
     */
    public double horizontalToPx(double horizontal) {
        double valRelativeToZero = horizontal - geographicBoundsKm.x;
        return horizontalPxPerVal * valRelativeToZero;
    }
}
