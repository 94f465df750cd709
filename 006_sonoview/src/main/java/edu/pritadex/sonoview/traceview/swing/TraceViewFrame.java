/*
 * Builds the trace view window, with a vertically scrolling column of sensor panels in the centre
 * and a status bar at the bottom. The constructor sets up the empty column and the status bar.
 * Each update() call then rebuilds the column from the model's active sensor list and refreshes
 * the status bar. The status bar is created from the same TraceViewModel, and sensor plots reach
 * it through getStatusBar() to show the time and amplitude under the mouse.
 */
package edu.pritadex.sonoview.traceview.swing;

import edu.pritadex.commons.ui.FrameIconSetter;
import edu.pritadex.sonoview.traceview.TraceView;
import edu.pritadex.sonoview.traceview.TraceViewSnsModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A TraceViewFrame holds a ScrollPane, which again contains a Box layout. This
 * Boxlayout is then filled with SNS panels.
 */
public class TraceViewFrame extends JFrame {

    private final JPanel seismogramPanel = new JPanel();
    private final TraceView traceView;
    private final TraceViewStatusbar statusBar;

    public TraceViewFrame(TraceView traceView) {
        super(TraceViewConstants.TITLE);
        FrameIconSetter.setFrameIcon(this);

        this.traceView = traceView;

        // Showing the window does not pull keyboard focus away from the window the user is working
        // in.
        setAutoRequestFocus(false);

        // Closing only hides the frame, so the same instance can be shown again later.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        setMinimumSize(new Dimension(400, 400));

        setLayout(new BorderLayout());
        JScrollPane scroller = new JScrollPane(seismogramPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        seismogramPanel.setLayout(new BoxLayout(seismogramPanel,
                BoxLayout.PAGE_AXIS));
        // Each arrow or wheel step scrolls 20 pixels instead of Swing's default of a single pixel.
        scroller.getVerticalScrollBar().setUnitIncrement(TraceViewConstants.SCROLLSPEED);
        add(scroller, BorderLayout.CENTER);

        statusBar = new TraceViewStatusbar(traceView.getTraceViewModel());
        add(statusBar, BorderLayout.SOUTH);
        statusBar.update();

        pack();

    }

    public void update() {
        statusBar.update();
        // Clears the old panels first, because each call adds a fresh panel for every active
        // sensor and would otherwise stack duplicates.
        seismogramPanel.removeAll();

        for (TraceViewSnsModel sns : traceView.getTraceViewModel()
                .getActiveSns()) {
            seismogramPanel.add(new TraceViewSnsPanel(sns));
            // Adds a 2-pixel gap between stacked sensor panels.
            seismogramPanel.add(Box.createRigidArea(new Dimension(2, 2)));
        }
    }

    public TraceViewStatusbar getStatusBar() {
        return statusBar;
    }
}
