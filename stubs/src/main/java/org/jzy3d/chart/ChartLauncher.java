// Stand-in for jzy3d's ChartLauncher (not that library): shows a chart in its own window.
package org.jzy3d.chart;

import javax.swing.JFrame;

public final class ChartLauncher {

	private ChartLauncher() {
	}

	public static void openChart(Chart chart) {
		JFrame frame = new JFrame("3D");
		frame.add(chart.getCanvas());
		frame.setSize(600, 600);
		frame.setVisible(true);
	}
}
