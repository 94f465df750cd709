/*
 * Draws a StationPoint as an X-shaped cross. In horizontal mode it also draws a line across the
 * full width at the point's screen y. All colors come through ColorSource objects that are queried
 * at draw time, so a theme switch shows on the next paint without rebuilding the layer. Points
 * with no usable coordinates are skipped.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ColorSource;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.Layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public final class CrossLayer extends Layer<StationPoint> {

	private final ColorSource crossColor;

	private int armLength = 5;
	private int strokeWidth = 3;

	private final ColorSource accentColor;
	private int lineWidth = 1;
	private final ColorSource lineColor;
	private int maxLength = 59;
	private int lineStep = 1;
	private int offset = 6;

	private boolean flagged = false;

	/**
	 * The cross uses the given color directly. The line color is derived from it through the
	 * theme's getLineColor on every draw.
	 */
	public CrossLayer(final ColorSource color) {
		crossColor = color;
		accentColor = color;
		lineColor = new ColorSource() {
			@Override
			public Color getColor() {
				return ThemeManager.getInstance().theme.getLineColor(color.getColor());
			}
		};
	}
	/**
	 * With no color given, the cross, accent and line all follow the theme's marker color.
	 */
	public CrossLayer() {
		crossColor = new ColorSource() {
			@Override
			public Color getColor() {
				return ThemeManager.getInstance().theme.getMarkerColor();
			}
		};
		accentColor = new ColorSource() {
			@Override
			public Color getColor() {
				return ThemeManager.getInstance().theme.getMarkerColor();
			}
		};
		lineColor = new ColorSource() {
			@Override
			public Color getColor() {
				return ThemeManager.getInstance().theme.getMarkerColor();
			}
		};
	}

	/**
	 * When true, only y is required: a point whose x is NaN still gets its horizontal line but no
	 * cross.
	 */
	boolean horizontal = false;

	/**
	 * Returns early for a null point or a NaN y. In vertical mode it also returns early for a NaN
	 * x, because the cross needs both coordinates.
	 */
	public final void draw(final Graphics2D g2d, final int width, final int height) {
		final StationPoint p = data;
		if (p == null || Double.isNaN(p.getY()))
			return;

		if (!horizontal && Double.isNaN(p.getX()))
			return;

		Point drawPoint = p.toScreenPoint(width, height);

		if (!horizontal) {
			drawCross(g2d, drawPoint);
			if (flagged) {
			}
			return;
		}

		if (!Double.isNaN(p.getX()))
			drawCross(g2d, drawPoint);

		// horizontal line through the point
		g2d.setColor(lineColor.getColor());
		// The horizontal line's width is fixed at 3 here.
		g2d.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.drawLine(0, drawPoint.y, width, drawPoint.y);
	}

	// draws an X centred on the point
	private void drawCross(Graphics2D g2d, Point drawPoint) {
		g2d.setColor(crossColor.getColor());
		g2d.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Each diagonal extends armLength pixels from the centre in both directions. For example,
		// at (100, 50) with armLength 5, the two lines run from (95, 45) to (105, 55) and from
		// (95, 55) to (105, 45).
		g2d.drawLine(drawPoint.x - armLength, drawPoint.y - armLength, drawPoint.x + armLength, drawPoint.y + armLength);
		g2d.drawLine(drawPoint.x - armLength, drawPoint.y + armLength, drawPoint.x + armLength, drawPoint.y - armLength);
	}
}
