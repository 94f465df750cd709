package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.ui.TimeRange;
import edu.pritadex.commons.util.NumberUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the cursor when drawing data on screen, and repaints all views when the cursor moves.
 */
public class CursorTracker {

	List<AbstractTraceView> traceViews = new ArrayList<AbstractTraceView>();
	int mouseX;

	/** The time range of the view this tracker belongs to. */
	TimeRange t;
	
	MouseMotionListener motionListener = new MouseMotionListener() {
		@Override
		public void mouseMoved(MouseEvent e) {
			mouseX = e.getX();
			final int mouseWidth = ((AbstractTraceView)(e.getSource())).getWidth();
			if (mouseWidth > 0) {
				// Pixel 0 maps to the window start and width-1 to its end, e.g. x 50 of width 101
				// gives the midpoint. Every registered view repaints to draw the cursor.
				final long t2 = (long)NumberUtil.map(mouseX, 0, mouseWidth - 1, t.getStart(),t.getEnd());
				t.setCursorTime(t2);
				for (AbstractTraceView traceView : traceViews) {
					traceView.repaint();
				}
			}
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			// do nothing
		}
	};

	public CursorTracker(TimeRange t) {
		super();
		this.t = t;
	}
}
