/*
 * Paints one marker. updateValues turns the marker's world x and y into fractions of a workspace
 * rectangle and derives a pixel size; doPaint then draws at that position. Painting uses whatever
 * position the last updateValues call left. The shape is a square when no size is set and a circle
 * otherwise.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

public final class MarkerLayer extends AbstractPainter<StationPoint> {
	private final int minExponent = -3;
	private final int maxExponent = 4;

	private final int baseSize = 5;
	private Color color = Color.GREEN;

	private final int sizeCap = baseSize;

	private int markerSize = baseSize;

	// position relative to the workspace
	private double screenX, screenY;

	double x = Double.NaN;
	double y = Double.NaN;
	float size = Float.NaN;

	public MarkerLayer(final Color c) {
		this.color = c;
	}

	public MarkerLayer() {
	}

	/** maps the marker position into the given workspace, which is already projected */
	public final void updateValues(final Rectangle2D.Double workspace) {
		if ((!Double.isNaN(this.x)) && (!Double.isNaN(this.y))) {
			// For example, x = 15 with workspace x = 10 and width = 20 gives 0.25. For y, the
			// value is negated first, so y = 5 with workspace y = -10 and height = 20 gives (-5 +
			// 10) / 20 = 0.25.
			this.screenX = (this.x - workspace.x) / workspace.width;
			this.screenY = ((-this.y - workspace.y) / workspace.height); // negate to invert Y axis

			if (!Float.isNaN(this.size)) {
				// sizeCap equals baseSize, so the target range is 1.0 to 5. The result is
				// multiplied by 5 again before being truncated to an int. markerSize keeps its
				// last value while size is NaN.
				this.markerSize = (int) (baseSize
						* MathUtil.convertFromTo(this.size, minExponent, maxExponent, 1.0, sizeCap));
			}
		}
	}

	public final void doPaint(final Graphics2D g2d, final int width, final int height) {
		final MapPoint thisPoint = new MapPoint(this.screenX, this.screenY);

		if (Double.isNaN(thisPoint.getX()) || Double.isNaN(thisPoint.getY()))
			return;

		final Point drawPoint = thisPoint.getAbsolutePoint(width, height);
		g2d.setColor(this.color);
		// The shape is centred using integer halving, so a markerSize of 5 starts 2 pixels left of
		// and above the point.
		if (Float.isNaN(this.size)) {
			// draw a square
			g2d.drawRect(drawPoint.x - (this.markerSize / 2), drawPoint.y
					- (this.markerSize / 2), this.markerSize, this.markerSize);
		} else {
			// draw a circle
			g2d.drawOval(drawPoint.x - (this.markerSize / 2), drawPoint.y
					- (this.markerSize / 2), this.markerSize, this.markerSize);

		}
	}
}
