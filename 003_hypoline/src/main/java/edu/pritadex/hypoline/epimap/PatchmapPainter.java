/*
 * Fills the whole area with a steps-by-steps grid of cells from the PatchMapModel given to
 * setPatchModel, coloring each cell from the Colors.SONOGRAM palette. values[x][y] gives column x
 * and row y; nothing is drawn while no patch model is set.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.resources.Colors;
import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Graphics2D;

public class PatchmapPainter extends AbstractPainter<Integer> {
    private PatchMapModel patchModel;

    @Override
    protected void doPaint(Graphics2D g, int w, int h) {
        if (this.patchModel != null) {
            double[][] values = this.patchModel.getValues();
            double width = (double) w / this.patchModel.steps;
            double height = (double) h / this.patchModel.steps;

            for (int x = 0; x < this.patchModel.steps; x++) {
                for (int y = 0; y < this.patchModel.steps; y++) {
                    double val = values[x][y];

                    if (val > this.patchModel.getMaxValue()) {
                        val = this.patchModel.getMaxValue();
                    }

                    // Values above the maximum are clamped first, so the top of the range maps to
                    // the last palette entry; the mapped value is then truncated to an index.
                    val = MathUtil.convertFromTo(val, this.patchModel.getMinValue(), this.patchModel.getMaxValue(), 0.0, Colors.SONOGRAM.length - 1);
                    int red = (int) val;
                    g.setColor(Colors.SONOGRAM[red]);
                    // Cell sizes are rounded up so neighbouring cells overlap instead of leaving
                    // gaps: with w 100 and 3 steps, cells start at 0, 33 and 66 and are each 34
                    // wide.
                    g.fillRect((int)(x * width), (int)(y * height), (int)Math.ceil(width), (int)Math.ceil(height));
                }
            }
        }
    }

    public PatchMapModel getPatchModel() {
        return this.patchModel;
    }
    public void setPatchModel(PatchMapModel patchModel) {
        this.patchModel = patchModel;
    }
}
