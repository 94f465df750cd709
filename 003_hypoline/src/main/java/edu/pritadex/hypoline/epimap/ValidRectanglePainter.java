/*
 * A small Swing bar that splits its width into three side-by-side segments sized by the valid, out
 * and invalid counts. updateValues turns the counts into pixel lengths using the current width.
 * paintComponent fills the segments left to right: valid in the theme's blue or green, depending
 * on the constructor flag, then out in the axis color, then invalid in red.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class ValidRectanglePainter extends JComponent {
    private static final long serialVersionUID = 1L;
    private boolean hlOrCircles;
    private int validLength = 0;
    private int outLength = 0;
    private int invalidLength = 0;
    private SwingUtil.RenderQuality renderQuality = SwingUtil.RenderQuality.VERY_LOW;

    public ValidRectanglePainter(boolean hlOrCircles) {
        this.setOpaque(false);
        this.setBorder(null);
        this.hlOrCircles = hlOrCircles;

        this.setPreferredSize(new Dimension(40, 5));
        this.setMinimumSize(this.getPreferredSize());
        // Setting the size directly gives the component its 40-pixel width before any layout, so
        // updateValues can compute lengths right away.
        this.setSize(this.getPreferredSize());
    }

    public void updateValues(int valid, int out, int invalid) {
        int sum = valid + out + invalid;

        if (sum > 0) {
            // Each length is truncated, so the segments may not fill the bar: counts 1, 1, 1 on a
            // 40-pixel bar give 13 each and leave 1 pixel empty. When the sum is zero, the
            // previous lengths are kept.
            this.validLength = (int) (((double) valid / (double) sum) * this.getWidth());
            this.outLength = (int) (((double) out / (double) sum) * this.getWidth());
            this.invalidLength = (int) (((double) invalid / (double) sum) * this.getWidth());
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.BLACK);
        SwingUtil.setRenderingQuality(g2d, this.renderQuality);
        // The segments are filled with antialiasing off, at the render quality set through
        // setRenderQuality, which is very low by default.
        SwingUtil.setAntialiasing(g2d, false);
        if(this.hlOrCircles) {
            g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineBlue());
        } else {
            g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineGreen());
        }
        g2d.fillRect(0, 0, this.validLength, this.getHeight());
        g2d.setColor(ThemeManager.getInstance().getTheme().getAxisColor());
        g2d.fillRect(this.validLength, 0, this.outLength, this.getHeight());
        g2d.setColor(ThemeManager.getInstance().getTheme().getHypolineRed());
        g2d.fillRect(this.validLength + this.outLength, 0, this.invalidLength, this.getHeight());
    }

    public final SwingUtil.RenderQuality getRenderQuality() {
        return this.renderQuality;
    }

    public void setRenderQuality(SwingUtil.RenderQuality renderQuality) {
        this.renderQuality = renderQuality;
    }
}
