// Stand-in for jzy3d's AbstractDrawable (not that library): something a chart paints.
package org.jzy3d.plot3d.primitives;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.function.Function;

import org.jzy3d.maths.Coord3d;

public abstract class AbstractDrawable {

	/** Paints this item; project maps a coordinate onto the screen. */
	public abstract void draw(Graphics2D g, Function<Coord3d, Point2D> project);
}
