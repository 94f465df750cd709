// Stand-in for jzy3d's LineStrip (not that library): a polyline through points.
package org.jzy3d.plot3d.primitives;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jzy3d.colors.Color;
import org.jzy3d.maths.Coord3d;

/**
 * Strokes the points as one Java2D path in one colour, where jzy3d renders through OpenGL.
 */
public class LineStrip extends AbstractDrawable {

	private final List<Point> points = new ArrayList<>();
	private Color wireframeColor = Color.BLACK;

	public void setWireframeColor(Color color) {
		wireframeColor = color;
	}

	public void add(Point point) {
		points.add(point);
	}

	@Override
	public void draw(Graphics2D g, Function<Coord3d, Point2D> project) {
		Path2D path = new Path2D.Double();
		for (Point p : points) {
			Point2D s = project.apply(p.xyz);
			if (path.getCurrentPoint() == null) {
				path.moveTo(s.getX(), s.getY());
			} else {
				path.lineTo(s.getX(), s.getY());
			}
		}
		g.setColor(wireframeColor.awt);
		g.draw(path);
	}
}
