package edu.pritadex.sonoview.traceview.swing;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class TraceViewScaleBar extends JComponent {
    private TraceViewSnsPlot snsPlot;

    // in nanometers per second
    private double lenBarNMS = 0.0;

    // in nanometers per second
    private double lenPlotNMS = 1.0;

    private final static int WIDTH = 2;

    private final static Stroke STROKE = new BasicStroke(WIDTH,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

    /**
     * Example: a scale of 0.0008 gives a plot range of 2500 nm/s, power of ten 1000, and a bar of
     * 2000 nm/s. The bar is never longer than the plot range.
     */
    public TraceViewScaleBar(TraceViewSnsPlot snsPlot) {
        this.snsPlot = snsPlot;

        this.setMinimumSize(new Dimension(WIDTH * 2, 1));

        // the plot spans the amplitude range [-1/scale, 1/scale],
        // so its full height corresponds to 2/scale
        lenPlotNMS = 2.0 / snsPlot.getScale();
        // round down to nearest power of ten
        int nearestPow10 = (int) Math.pow(10, (int) (Math.log10(lenPlotNMS)));
        // round down to a multiple of that power of ten
        lenBarNMS = (int) (lenPlotNMS / nearestPow10) * nearestPow10;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Paints on a copy so the stroke change does not carry over into later painting. The copy
        // is disposed at the end.
        g = g.create();
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D.Double border = new Rectangle2D.Double(getInsets().left,
                getInsets().top, getWidth()
                        - (getInsets().left + getInsets().right), getHeight()
                        - (getInsets().top + getInsets().bottom));

        // Keeps the bar height below from dividing by zero.
        if (lenPlotNMS == 0)
            lenPlotNMS = 1.0;
        // The bar takes the same share of the height as lenBarNMS of the plot range. Example: 2000
        // of 2500 nm/s on 100 px gives 80 px, centred between y1 and y2.
        int barHeight = (int) (border.getHeight() * lenBarNMS / lenPlotNMS);
        int height = (int) border.getHeight();

        int x = (int) (border.getWidth() / 2);
        int y1 = (height - barHeight) / 2;
        int y2 = y1 + barHeight;

        // stroke and line width
        g2d.setStroke(STROKE);

        // line itself
        g2d.drawLine(x, y1, x, y2);

        // caps
        g2d.drawLine(x - WIDTH, y1, x + WIDTH, y1);
        g2d.drawLine(x - WIDTH, y2, x + WIDTH, y2);

        // clean up
        g2d.dispose();
    }

    public double getLenBarNMS() {
        return lenBarNMS;
    }
}
