// Stand-in for jzy3d's Coord3d (not that library): a point in 3-D.
package org.jzy3d.maths;

public class Coord3d {

	public final double x, y, z;

	public Coord3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
