/*
 * Draws every trace of one sensor on top of each other in one area, and reports the time and
 * amplitude under the mouse to the frame's status bar. The constructor makes one PlotRenderer per
 * trace that has values and chooses colours from the current theme. It then fixes a single
 * amplitude scale and passes it to every renderer. Painting re-checks the theme, draws the
 * auxiliary and horizontal traces when the model shows them, and always draws the centre vertical
 * trace last. The scale also feeds TraceViewScaleBar and the amplitude readout.
 */
package edu.pritadex.sonoview.traceview.swing;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.trace.PlotRenderer;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.traceview.TraceView;
import edu.pritadex.sonoview.traceview.TraceViewModel;
import edu.pritadex.sonoview.traceview.TraceViewSnsModel;
import edu.pritadex.sonoview.traceview.TraceViewTraceModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JComponent;

public class TraceViewSnsPlot extends JComponent {
    /**
     * The centre renderer is always created, even when its trace has no values, so paintComponent
     * can draw it without a null check.
     */
    private PlotRenderer plotZCenter = null;
    private final ArrayList<PlotRenderer> plotZAux = new ArrayList<PlotRenderer>();
    private final ArrayList<PlotRenderer> plotHCenter = new ArrayList<PlotRenderer>();

    private TraceViewSnsModel snsModel;
    
    // this scale is used to scale up some more
    private float scale;

    /**
     * Caches the theme last applied to the renderers. It starts null, so the first
     * reloadPlotColors call always sets the colours.
     */
    SuiteTheme theme = null;

    public TraceViewSnsPlot(TraceViewSnsModel m) {
        SonoViewManager.getInstance().getSettingsManager()
                .getUserConfiguration();

        this.snsModel = m;
        TraceViewModel traceViewModel = m.getTraceViewModel();

        plotZCenter = new PlotRenderer();
        TraceViewTraceModel centerModel = m.getZCenter();
        if (centerModel.getValues() != null)
            plotZCenter.setValues(centerModel.getValues());

        // Only traces with values get a renderer, so these lists can be shorter than the model's
        // trace lists.
        for (TraceViewTraceModel model : m.getHCenter()) {
            if (model.getValues() != null) {
                PlotRenderer plot = new PlotRenderer();
                plot.setValues(model.getValues());
                plotHCenter.add(plot);
            }
        }

        for (TraceViewTraceModel model : m.getZAux()) {
            if (model.getValues() != null) {
                PlotRenderer plot = new PlotRenderer();
                plot.setValues(model.getValues());
                plotZAux.add(plot);
            }
        }

        reloadPlotColors();

        float border = 0.97f;

        float maxamp;
        // With common scaling, every sensor panel divides by the same maximum across all sensors,
        // so their amplitudes are comparable. Otherwise each panel uses its own traces' maximum.
        if (traceViewModel.isCommonScaling())
            maxamp = traceViewModel.getAbsValueAllSns();
        else
            maxamp = m.getAbsValueAllTraces();
        // Maps the largest absolute amplitude to 97% of the half height. For example, maxamp 1000
        // gives 0.00097, and dividing by a gain of 2 gives 0.000485.
        scale = border / maxamp;
        scale /= traceViewModel.getGain();

        for (PlotRenderer plot : getAllRenderers()) {
            // add the scale to it so it's good
            plot.setExternalScale(scale);
        }

        addMouseMotionListener(mouseAdapter);
        addMouseListener(mouseAdapter);
    }

    private void reloadPlotColors() {
        SuiteTheme currentTheme = ThemeManager.getInstance().getTheme();
        // Compares by reference, so repeated paints with an unchanged theme do no work.
        if (currentTheme == theme)
            return;
        theme = currentTheme;

        snsModel.getZCenter();
        plotZCenter.setForegroundColor(theme.getZCenterColor());

        for (PlotRenderer plot : plotHCenter) {
            plot.setForegroundColor(theme.getHCenterColor());
        }

        for (PlotRenderer plot : plotZAux) {
            plot.setForegroundColor(theme.getZSatteliteColor());
        }
    }

    /**
     * The order of the list does not matter to its one caller, which only sets the same scale on
     * each renderer.
     */
    private ArrayList<PlotRenderer> getAllRenderers() {
        // not the fastest solution, but will never amount to a performance issue
        ArrayList<PlotRenderer> renderers = new ArrayList<PlotRenderer>();
        renderers.add(plotZCenter);
        for (PlotRenderer r : plotZAux) {
            renderers.add(r);
        }
        for (PlotRenderer r : plotHCenter) {
            renderers.add(r);
        }
        return renderers;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Checked on every paint, so a theme switch recolours the traces at the next repaint.
        reloadPlotColors();
        super.paintComponent(g);

        // Draws on a copy of the graphics context and disposes it at the end, so renderer state
        // does not carry over to the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        Rectangle2D.Double border = new Rectangle2D.Double(getInsets().left,
                getInsets().top, getWidth()
                - (getInsets().left + getInsets().right), getHeight()
                - (getInsets().top + getInsets().bottom));

        TraceViewModel traceViewModel = snsModel.getTraceViewModel();
        if (traceViewModel.isShowAuxTraces()) {
            for (PlotRenderer plot : plotZAux) {
                plot.draw(g2d, border);
            }
        }
        if (traceViewModel.isShowHorizontalTraces()) {
            for (PlotRenderer plot : plotHCenter) {
                plot.draw(g2d, border);
            }
        }
        // Drawn after the other traces, so the centre vertical trace stays on top.
        plotZCenter.draw(g2d, border);


        // cleanup
        g2d.dispose();
    }

    private MouseAdapter mouseAdapter = new MouseAdapter() {

        @Override
        public void mouseExited(MouseEvent arg0) {
            // Clears only the time readout when the pointer leaves the plot.
            snsModel.getTraceViewModel().getTraceView().getFrame()
            .getStatusBar().clearTimeLabel();
        }

        @Override
        public void mouseMoved(MouseEvent evt) {
            Point p = evt.getPoint();

            TraceView traceView = snsModel.getTraceViewModel().getTraceView();

            // time label
            BoundedLongRangeModel vMd = traceView.getSelection();
            // Maps x linearly onto the selected time window, multiplying before dividing in long
            // arithmetic. For example, value 1000, extent 600, width 300 and x 150 give 1000 +
            // 600*150/300 = 1300.
            long time = vMd.getValue() + vMd.getExtent() * evt.getX()
                    / getWidth();
            traceView.getFrame().getStatusBar().updateTimeLabel(time);

            // amp label: map y from [0, height] to [1, -1] and undo the plot
            // scale (see TraceViewScaleBar)
            float amp = (1.0f - (float) (2.0 * p.getY() / getHeight())) / scale;
            traceView.getFrame().getStatusBar().updateAmplitudeLabel(amp);
        }
    };
    
    /**
     * Read by the sensor panel and the scale bar to derive the scale bar's length.
     */
    public float getScale() {
    	return this.scale;
    }
}
