// Stand-in for jzy3d's CameraMouseController (not that library): mouse listener of a chart.
package org.jzy3d.chart.controllers.mouse.camera;

import java.awt.event.MouseAdapter;

public class CameraMouseController extends MouseAdapter {
}
