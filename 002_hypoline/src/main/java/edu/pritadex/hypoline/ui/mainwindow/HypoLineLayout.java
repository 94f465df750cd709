/*
 * Places each child of a container by its index into a fixed three-column grid sized from the
 * container's inner area. Column one holds child 0 at full height, column two stacks children 1 to
 * 5, and column three stacks two square cells for children 6 and 7. The insets are subtracted
 * first, so every position is offset by the left and top insets.
 */
package edu.pritadex.hypoline.ui.mainwindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * This layout manager arranges the components of the main window
 * at fixed positions.
 *
 */
public final class HypoLineLayout implements LayoutManager {
	/**
	 * Place all components on their places.
	 */
	@Override
	public final void layoutContainer(final Container parent) {
		// cache some variables
		final int components = parent.getComponentCount();
		final Insets i = parent.getInsets();
		final int totalWidth = parent.getSize().width - (i.left + i.right);
		final int totalHeight = parent.getSize().height - (i.top + i.bottom);
		// Example for a 1024x768 inner area: h13=384, h16=256, w46=1024-256-384=384 and
		// h35=768-512-160=96.
		final int h13 = totalHeight / 2;
		final int h16 = totalHeight / 3;
		final int w46 = totalWidth - h16 - h13;
		// h35 takes the height left in the middle column after two 80-pixel rows and two h16
		// squares, so 80+80+96+256+256 adds up to 768.
		final int h35 = totalHeight - 2 * h16 - 160;
		final int rx = i.left;
		final int ry = i.top;

		// arrange components
		for (int index = 0; index < components; index++) {
			final Component component = parent.getComponent(index);

			int x, y, w, h;

			// The slot depends only on the child's index, so the order in which children are added
			// decides where each one goes.
			switch (index) {
			case 0:
				x = rx;
				y = ry;
				w = w46;
				h = totalHeight;
				break;
			case 1:
				x = rx + w46;
				y = ry;
				w = h16;
				h = 80;
				break;
			case 2:
				x = rx + w46;
				y = ry + 80;
				w = h16;
				h = 80;
				break;
			case 3:
				x = rx + w46;
				y = ry + 160;
				w = h16;
				h = h35;
				break;
			case 4:
				x = rx + w46;
				y = ry + 160 + h35;
				w = h16;
				h = h16;
				break;
			case 5:
				x = rx + w46;
				y = ry + 160 + h35 + h16;
				w = h16;
				h = h16;
				break;
			case 6:
				x = rx + w46 + h16;
				y = ry;
				w = h13;
				h = h13;
				break;
			case 7:
				x = rx + w46 + h16;
				y = ry + h13;
				w = h13;
				h = h13;
				break;
			// A ninth child (index 8) makes layout throw, so the container can hold at most eight
			// children.
			default:
				throw new IllegalStateException("layout manager does only handle seven components");
			}

			// Hidden children still use up their index, so the children after them keep their
			// slots.
			if (component.isVisible()) {
				component.setBounds(x, y, w, h);
			}
		}
	}

	@Override
	public final Dimension minimumLayoutSize(final Container parent) {
		final Insets i = parent.getInsets();
		final Dimension d = new Dimension(0, 0);
		// The minimum and preferred sizes are the same fixed 1024x768 less the insets.
		d.width = 1024 - (i.left + i.right);
		d.height = 768 - (i.top + i.bottom);
		return d;
	}

	@Override
	public final Dimension preferredLayoutSize(final Container parent) {
		final Insets i = parent.getInsets();
		final Dimension d = new Dimension(0, 0);
		d.width = 1024 - (i.left + i.right);
		d.height = 768 - (i.top + i.bottom);
		return d;
	}

	@Override
	public final void addLayoutComponent(final String name, final Component comp) {
	}

	@Override
	public final void removeLayoutComponent(final Component comp) {
	}

}
