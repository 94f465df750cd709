/*
 * Draws a velocity-versus-elevation panel: the inherited layer background and vertical ticks, a
 * triangle marking the highest station, vertical grid lines labelled in km/s, and step profiles of
 * P and S velocity for each layer. resetBoundsHorizontal sets the km/s scale that horizontalToPx
 * uses when painting. It reads the layer model and the station elevation from the
 * HypoLineManager.INSTANCE singleton. The triangle path is built once and moved into place with
 * translate on each paint.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.List;

public class VelocitySection extends DepthSection {
	private static final long serialVersionUID = 1L;

	private static final int LINEWIDTH = 3;
	private static final double H_OFFSET = 0.5;
	private static final Stroke PLOT_STROKE = new BasicStroke(LINEWIDTH,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
	private static final Stroke GRID_STROKE = new BasicStroke(1,
			BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f,
			new float[] { 1.0f, 2.0f }, 0.0f);

	private static final int TRIANGLE_SIZE = 8;
	/**
	 * Marker outline reused on every paint; it is built once by updateTriangle in the constructor
	 * and positioned with translate, not rebuilt.
	 */
	private final GeneralPath triangle = new GeneralPath(
			GeneralPath.WIND_EVEN_ODD, 3);

	public VelocitySection() {
		updateTriangle();
	}

	@Override
	public void paintPlot(Graphics2D g2) {
		// The layer background is painted first so that the marker, grid and velocity lines drawn
		// afterwards appear on top of it.
		super.paintLayerModel(g2, false);
		paintHighestStation(g2);

		super.paintVerticalTicks(g2);
		paintHorizontalTicks(g2);
		paintVpVs(g2);
	}

	private void paintHighestStation(Graphics2D g2) {
		g2.setColor(Color.BLACK);
		g2.setStroke(PLOT_STROKE);

		HypoLineManager manager = HypoLineManager.INSTANCE;
		SiteCollectionModel siteModel = manager.getSiteCollectionModel();

		double highestElevationKm = siteModel.getHighestZClassElevationKm();
		String highestElevationSnsId = siteModel.getHighestElevationSnsId();
		int x = (int) (.61804697157 * getWidth());
		// Half the stroke width is subtracted so that the thick outline's base sits on the station
		// elevation instead of straddling it.
		int y = (int) (elevationKmToPx(highestElevationKm) - LINEWIDTH
				/ 2.0);
		// Moving the origin lets the fixed triangle and the label offset be given relative to the
		// station; the reverse translate below must follow, or later painting would be shifted.
		g2.translate(x, y);
		g2.draw(triangle);
		g2.drawString(highestElevationSnsId, TRIANGLE_SIZE / 2, -TRIANGLE_SIZE
				/ 2);
		g2.translate(-x, -y);
	}

	private void paintHorizontalTicks(Graphics2D g2) {
		String sticker = "km/s";
		double stickerWidth = g2.getFontMetrics()
				.getStringBounds(sticker, g2).getWidth() + 2 * 2;

		double maxWidth = getWidth();
		int height = getHeight();
		g2.drawString(sticker, 2, height - 2);

		double max = maxWidth - 1.5 * stickerWidth; // no tick labels beyond this
		double lineHorizontalSpacing;
		int UNITS_BETWEEN_LINES = 1;

		lineHorizontalSpacing = horizontalToPx(UNITS_BETWEEN_LINES);

		// Raises the grid step in whole km/s until the width divided by the step's pixel spacing
		// no longer exceeds the label width, which thins the lines on narrow panels.
		while (maxWidth / lineHorizontalSpacing > stickerWidth) {
			UNITS_BETWEEN_LINES++;
			lineHorizontalSpacing = horizontalToPx(UNITS_BETWEEN_LINES);
		}

		double offset = lineHorizontalSpacing;
		int locVal = UNITS_BETWEEN_LINES;

		g2.setStroke(GRID_STROKE);
		while (offset < maxWidth) {
			g2.setColor(Color.GRAY);
			g2.drawLine((int) offset, height, (int) offset, 0);
			if (offset < max) {
				g2.setColor(Color.BLACK);
				g2.drawString("" + locVal, 2 + (int) offset, height
						- 2);
			}
			offset += lineHorizontalSpacing;
			locVal += UNITS_BETWEEN_LINES;
		}
	}

	@Override
	protected void resetBoundsHorizontal() {
		// The scale always starts at 0 and covers at least 10 km/s; for example, a deepest layer
		// with Vp 12 gives right = 12.5, and a 500 px width then gives 40 px per km/s.
		double left = 0.0;
		double right = 10.0;

		// While the manager singleton is null, the scale fields keep their previous values.
		if (HypoLineManager.INSTANCE == null) {
			return;
		}

		double lastVp = HypoLineManager.INSTANCE.getLayerModelController()
				.getCurrentLayerModel().getLastLayer().getVp();
		if (lastVp > right) {
			right = lastVp + H_OFFSET;
		}

		int width = getWidth();
		horizontalPxPerVal = width / right;
		horizontalValPerPx = 1.0 / horizontalPxPerVal;
		geographicBoundsKm.x = left;
		geographicBoundsKm.width = right;
	}

	private void paintVpVs(Graphics2D g2) {
		Path2D vpPath = new Path2D.Double();
		Path2D vsPath = new Path2D.Double();

		HypoLineManager manager = HypoLineManager.INSTANCE;

		LayerModel model = manager.getLayerModelController()
				.getCurrentLayerModel();
		double lowerBound = model.getUpperBound(0);

		double highestElevationKm = manager.getSiteCollectionModel()
				.getHighestZClassElevationKm();
		// When the model's own top bound is NaN, the bound is taken relative to the highest
		// station elevation.
		if (Double.isNaN(lowerBound)) {
			lowerBound = model.getUpperBound(0, highestElevationKm);
		}

		boolean first = true;
		for (Layer layer : (List<Layer>) (List) model.getLayers()) {
			double thickness = layer.getD();
			// Elevation falls with depth, so each layer's top-to-bottom step subtracts its
			// thickness, and that result becomes the next layer's starting bound.
			double upperBound = lowerBound - thickness;
			double vp = layer.getVp();
			// Without an explicit Vs, the model ratio is used; for example, Vp 6.0 with a ratio of
			// 1.73 gives Vs of about 3.47.
			double vs = layer.hasVs() ? layer.getVs() : vp
					/ model.getVp2vs();
			double px1 = horizontalToPx(vp);
			double px2 = horizontalToPx(vs);

			double py1, py2;
			if (first) {
				// The profile begins at whichever is higher, the top bound or the highest station,
				// so it reaches up to the station marker.
				py1 = elevationKmToPx(Math.max(lowerBound, highestElevationKm));
				vpPath.moveTo(px1, py1);
				vsPath.moveTo(px2, py1);
			} else {
				// Later layers continue from the previous layer's end, which adds a horizontal
				// step to the new velocity; vP is nudged up and vS down by H_OFFSET so the two
				// lines stay apart where they overlap.
				py1 = vpPath.getCurrentPoint().getY();
				vpPath.lineTo(px1, py1 - H_OFFSET);
				vsPath.lineTo(px2, py1 + H_OFFSET);
			}
			// A layer with no positive thickness is treated as extending below the panel, so its
			// line runs one pixel past the bottom edge.
			py2 = thickness > 0.0 ? (int) elevationKmToPx(upperBound)
					: getHeight() + 1;

			vpPath.lineTo(px1, py2 - H_OFFSET);
			vsPath.lineTo(px2, py2 + H_OFFSET);

			lowerBound = upperBound;
			if (first) {
				g2.setColor(ThemeManager.getInstance().getTheme()
						.getHypolineBlue());
				// The labels go beside the first layer, at most 15 px below its top, so that a
				// thin first layer still gets readable text.
				g2.drawString("vP", (int) px1 + 2,
						(int) (py1 + Math.min(py2 - py1, 15)));

				g2.setColor(ThemeManager.getInstance().getTheme()
						.getHypolineGreen());
				g2.drawString("vS", (int) px2 + 2,
						(int) (py1 + Math.min(py2 - py1, 15)));

				first = false;
			}
		}

		g2.setStroke(PLOT_STROKE);
		g2.setColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
		g2.draw(vpPath);
		g2.setColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
		g2.draw(vsPath);
	}

	private void updateTriangle() {
		triangle.reset();

		// The base lies on y = 0 from -4 to 4 and the apex is at (0, -8), so the triangle points
		// upward from the translated station point.
		triangle.moveTo(-TRIANGLE_SIZE / 2.0, 0);
		triangle.lineTo(TRIANGLE_SIZE / 2.0, 0);
		triangle.lineTo(0, (float) -TRIANGLE_SIZE);
		triangle.closePath();
	}
}
