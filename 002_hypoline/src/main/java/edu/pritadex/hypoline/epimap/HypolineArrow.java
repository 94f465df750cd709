/*
 * A plain holder for one arrow's anchor, direction, size and display flags, whose package-private
 * fields ArrowRenderer reads directly.
 */
package edu.pritadex.hypoline.epimap;

public class HypolineArrow {
	public MapPoint point;
	double angle;
	double length;
	double width;
	double spread;

	boolean selected = false;
	boolean forward = true;

	public HypolineArrow(MapPoint point, double angle, double length,
			double width, double spread) {
		super();
		this.point = point;
		this.angle = angle;
		this.length = length;
		this.width = width;
		this.spread = spread;

	}

}
