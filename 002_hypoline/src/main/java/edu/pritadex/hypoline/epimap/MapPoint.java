/*
 * A point in relative map coordinates that can be turned into a pixel position for a given
 * component size through SwingUtil.scale.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.swing.SwingUtil;

import java.awt.Point;
import java.awt.geom.Point2D;

public class MapPoint extends Point2D.Double {
	public MapPoint() {
	}

	public MapPoint(final double x, final double y) {
		super(x, y);
	}

	/** converts x to a pixel position for the given width */
	public final int toScreenX(final int width) {
		return SwingUtil.scale(width, x);
	}

	public final int toScreenY(final int height) {
		return SwingUtil.scale(height, y);

	}

	public final Point toScreenPoint(final int width, final int height) {
		return new Point(toScreenX(width), toScreenY(height));
	}

	/**
	 * The cast happens before the division, so setYRatio(1, 4) gives 0.25 instead of 0. A zero
	 * denominator yields infinity or NaN rather than an exception.
	 */
	public final void setYRatio(int numerator, int denominator) {
		y = (double) numerator / denominator;
	}
}
