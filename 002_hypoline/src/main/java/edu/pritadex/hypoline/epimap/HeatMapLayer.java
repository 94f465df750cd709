package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics2D;

// Java2D level heatmap of an in-memory double grid
public final class HeatMapLayer extends AbstractPainter<Integer> {
	PatchMapModel grid;

	public final void doPaint(final Graphics2D g2d, final int width, final int height) {
		if (grid != null) {
			final double xStep = width / (double) (grid.steps);
			final double yStep = height / (double) (grid.steps);

			final double[][] values = grid.values;
			for (int x = 0; x < grid.steps; x++) {
				for (int z = 0; z < grid.steps; z++) {
					double value = values[x][z];
					// Values above maxValue are clamped so that the color index cannot pass the
					// end of SONOGRAM.
					if (value > grid.maxValue)
						value = grid.maxValue;

					int index = (int) MathUtil.convertFromTo(value, grid.minValue, grid.maxValue, 0, Colors.SONOGRAM.length - 1);
					final Color heatColor = Colors.SONOGRAM[index];
					g2d.setColor(heatColor);
					// Cell sizes are rounded up, so neighbouring cells overlap instead of leaving
					// gaps. Width 100 over 30 cells gives 4-pixel cells every 3.33 pixels.
					g2d.fillRect((int) (x * xStep), (int) (z * yStep), (int) Math.ceil(xStep), (int) Math.ceil(yStep));
				}
			}
		}
	}
}
