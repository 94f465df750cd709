// Stand-in for jzy3d's Quality (not that library): the rendering quality asked for.
package org.jzy3d.plot3d.rendering.canvas;

public enum Quality {
	Advanced
}
