/*
 * Lays out one sensor row of the trace view. The row has a name label, a vertical scale bar, the
 * trace plot, a time axis under the plot and a text label giving the scale bar's length. The plot
 * is built first, because the scale bar and its text both derive from the plot's amplitude scale.
 * The time axis copies the trace view's current selection, so it covers the same time window that
 * the plot's mouse handling maps to.
 */
package edu.pritadex.sonoview.traceview.swing;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;
import edu.pritadex.commons.ui.time.JCursorTimeAxis;
import edu.pritadex.commons.ui.time.JTimeAxis;
import edu.pritadex.commons.util.SiPrefixedValue;
import edu.pritadex.sonoview.traceview.TraceViewSnsModel;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import info.clearthought.layout.TableLayout;

public class TraceViewSnsPanel extends JPanel {

    private final TraceViewSnsPlot snsPlot;
    private final JLabel scaleLabel;

    private static final int SPACING = 2;
    private static final int LABEL_WIDTH = 70;

    public TraceViewSnsPanel(TraceViewSnsModel sdm) {
        this.setPreferredSize(new Dimension(300,TraceViewConstants.MIN_SNS_HEIGHT));
        this.setMinimumSize(new Dimension(300,TraceViewConstants.MIN_SNS_HEIGHT));

        this.setBorder(new CompoundBorder(new LineBorder(
                ThemeManager.getInstance().getTheme().getUIBorderColor(), 1),
                new EmptyBorder(1, 1, 1, 1)));
        // Columns are label width, gap, scale bar, gap and plot; rows are the plot area, a gap and
        // the axis row. In TableLayout, -1 fills the remaining space and -3 takes the component's
        // minimum size, so the plot and top row grow while the bar and axis stay small.
        double[][] size = { { LABEL_WIDTH, SPACING, -3, SPACING, -1 },
                { -1, SPACING, -3 } };

        this.setLayout(new TableLayout(size));

        this.setOpaque(false);

        // SNS Label
        this.add(new TraceViewSnsLabel(sdm), "0,0");

        this.snsPlot = new TraceViewSnsPlot(sdm);
        this.add(this.snsPlot, "4,0");

        JCursorTimeAxis horizontalTimeAxis = new JCursorTimeAxis(JTimeAxis.Alignment.NORTH);
        // The axis gets its own range model, built from the selection's start and its start plus
        // extent. It is a snapshot, not the selection model itself.
        BoundedLongRangeModel vMd = sdm.getTraceViewModel().getTraceView().getSelection();
        horizontalTimeAxis.setModel(new DefaultBoundedLongRangeModel(vMd
                .getValue(), 0L, vMd.getValue(), vMd.getValue()
                + vMd.getExtent(), 1L));
        horizontalTimeAxis.setOpaque(false);
        horizontalTimeAxis.setPreferredSize(new Dimension(100,20));

        this.add(horizontalTimeAxis, "4,2");

        scaleLabel = new JLabel(String.format("%.2f", 2f/snsPlot.getScale()));

        TraceViewScaleBar scaleBar = new TraceViewScaleBar(snsPlot);
        this.add(scaleBar, "2,0");

        // label first prefix second
        // ATTENTION!: conversion nano => prefix (in order to handle it like
        // nanometers)
        SiPrefixedValue val = new SiPrefixedValue(scaleBar.getLenBarNMS()
                * 1e-9);
        // The int cast drops any fraction of the prefixed value before the prefix and "m/s" are
        // appended.
        String text = String.format("%d", (int) val.getPrefixedValue())
                + val.getPrefix() + "m/s";
        JLabel label = new JLabel(text, JLabel.RIGHT);
        this.add(label, "0,2");
    }
}
