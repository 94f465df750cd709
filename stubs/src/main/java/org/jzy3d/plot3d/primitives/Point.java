// Stand-in for jzy3d's Point (not that library): a coloured dot.
package org.jzy3d.plot3d.primitives;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.function.Function;

import org.jzy3d.colors.Color;
import org.jzy3d.maths.Coord3d;

public class Point extends AbstractDrawable {

	final Coord3d xyz;
	private final Color rgb;
	private float width = 1;

	public Point(Coord3d xyz) {
		this(xyz, Color.BLACK);
	}

	public Point(Coord3d xyz, Color rgb) {
		this.xyz = xyz;
		this.rgb = rgb;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Paints with Java2D here, unlike jzy3d, which draws points through its OpenGL painter.
	 */
	@Override
	public void draw(Graphics2D g, Function<Coord3d, Point2D> project) {
		Point2D p = project.apply(xyz);
		g.setColor(rgb.awt);
		g.fill(new Ellipse2D.Double(p.getX() - width / 2, p.getY() - width / 2, width, width));
	}
}
