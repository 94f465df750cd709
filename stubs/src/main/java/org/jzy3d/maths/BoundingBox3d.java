// Stand-in for jzy3d's BoundingBox3d (not that library): an axis-aligned box.
package org.jzy3d.maths;

public class BoundingBox3d {

	public final float xmin, xmax, ymin, ymax, zmin, zmax;

	public BoundingBox3d(float xmin, float xmax, float ymin, float ymax, float zmin, float zmax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
		this.zmin = zmin;
		this.zmax = zmax;
	}
}
