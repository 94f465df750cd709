/*
 * Arranges up to four children in a 2×2 grid with a 2 px gap on each side of the split lines. The
 * top row's height is the larger of 200 px and one fifth of the height, and the right column's
 * width is set equal to that same value. The sizes reported to the container are fixed values less
 * the insets.
 */
package edu.pritadex.hypoline.ui.vertical;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalOverviewLayout implements LayoutManager {
	private static final int MIN_WIDTH = 640;
	private static final int MIN_HEIGHT = 480;
	private static final int PREFERED_WIDTH = 1024;
	private static final int PREFERED_HEIGHT = 768;

	private static final int HALF_MARGIN = 2;

	private static final int TABBED_PANE_MIN_HEIGHT = 200;
	private static final int TABBED_PANE_MIN_DIVISOR = 5;

	public VerticalOverviewLayout() {
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// nothing to do
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// nothing to do
	}

	@Override
	public void layoutContainer(Container parent) {
		int count = parent.getComponentCount();
		Insets insets = parent.getInsets();

		int width = parent.getSize().width - (insets.left + insets.right);
		int height = parent.getSize().height - (insets.top + insets.bottom);

		int x = insets.left;
		int y = insets.top;

		// For an 800×600 area with no insets, leftSize = max(200, 120) = 200, rightSize = 400,
		// upperSize = 200 and lowerSize = 600.
		int leftSize = Math.max(TABBED_PANE_MIN_HEIGHT, height
				/ TABBED_PANE_MIN_DIVISOR);
		int rightSize = height - leftSize;
		int upperSize = leftSize;
		int lowerSize = width - upperSize;

		Component component;
		for (int i = 0; i < count; i++) {
			component = parent.getComponent(i);

			int xnew, ynew, wnew, hnew;

			// With the numbers above, index 0 gets (0,0,598,198), 1 gets (602,0,198,198), 2 gets
			// (0,202,598,398) and 3 gets (602,202,198,398).
			switch (i) {
			case 0:
				xnew = x;
				ynew = y;
				wnew = lowerSize - HALF_MARGIN;
				hnew = leftSize - HALF_MARGIN;
				break;
			case 1:
				xnew = x + lowerSize + HALF_MARGIN;
				ynew = y;
				wnew = upperSize - HALF_MARGIN;
				hnew = leftSize - HALF_MARGIN;
				break;
			case 2:
				xnew = x;
				ynew = y + leftSize + HALF_MARGIN;
				wnew = lowerSize - HALF_MARGIN;
				hnew = rightSize - HALF_MARGIN;
				break;
			case 3:
				xnew = x + lowerSize + HALF_MARGIN;
				ynew = y + leftSize + HALF_MARGIN;
				wnew = upperSize - HALF_MARGIN;
				hnew = rightSize - HALF_MARGIN;
				break;
			default:
				// A fifth or later child stops the whole layout with an exception, so containers
				// using this manager must hold four children or fewer.
				throw new IllegalStateException(
						"layout manager does only handle five components");
			}

			// Hidden children keep their slot but are not moved, so the other children never shift
			// into that space.
			if (component.isVisible()) {
				component.setBounds(xnew, ynew, wnew, hnew);
			}
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		Dimension dim = new Dimension(0, 0);
		// The reported minimum and preferred sizes do not depend on the children; the insets are
		// subtracted from fixed totals.
		dim.width = MIN_WIDTH - (insets.left + insets.right);
		dim.height = MIN_HEIGHT - (insets.top + insets.bottom);
		return dim;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		Dimension dim = new Dimension(0, 0);
		dim.width = PREFERED_WIDTH - (insets.left + insets.right);
		dim.height = PREFERED_HEIGHT - (insets.top + insets.bottom);
		return dim;
	}
}
