/*
 * Top-level window that puts LayerModelChooser and LayerModelEditor on the left, one above the
 * other, and a VelocitySection on the right. A custom layout manager places the three panels by
 * the order they were added, and updateLayerModel forwards refreshes to all three.
 */
package edu.pritadex.hypoline.ui.vertical;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LayerModelEditorFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private final LayerModelChooser lmc;

	private final LayerModelEditor lme;

	private final VelocitySection vs;

	public LayerModelEditorFrame() {
		super("Layer Model Editor");
		// Closing only hides the window, so the same instance and its child views can be shown
		// again.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setMinimumSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));
		this.lmc = new LayerModelChooser();
		this.lme = new LayerModelEditor();
		this.vs = new VelocitySection();
		this.initComponents();
		this.pack();
	}

	public void updateLayerModel() {
		this.vs.repaint();
		this.lmc.updateLayerModel();
		this.lme.updateLayerModel();
	}
	
	/**
	 * Ignores constraints and places children purely by index: 0 at top-left, 1 at bottom-left, 2
	 * on the right at full height; a fourth child throws. Both size queries report 600x300 minus
	 * insets.
	 */
	private class LMELayout implements LayoutManager {

		private static final int HALF_MARGIN = 3;
		
		private static final int MIN_WIDTH = 600;
		private static final int MIN_HEIGHT = 300;

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension ps = new Dimension(0, 0);
			ps.width = MIN_WIDTH - (insets.left + insets.right);
			ps.height = MIN_HEIGHT - (insets.top + insets.bottom);
			return ps;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension ps = new Dimension(0, 0);
			ps.width = MIN_WIDTH - (insets.left + insets.right);
			ps.height = MIN_HEIGHT - (insets.top + insets.bottom);
			return ps;
		}

		@Override
		public void layoutContainer(Container parent) {
			
			int n = parent.getComponentCount();
			Insets ins = parent.getInsets();
			int cw = parent.getSize().width - (ins.left + ins.right);
			int ch = parent.getSize().height - (ins.top + ins.bottom);

			int ay = ins.top;
			int ax = ins.left;
			
			// For a 790x560 content area, fh = 280 sets the right column's width and the left
			// column gets 510; the top-left slot gets 224 of the height and the bottom-left 336.
			// Each is reduced by HALF_MARGIN, leaving 6-pixel gaps between the columns and between
			// the rows.
			int fh = ch / 2; // width of the right column
			int ah0 = 2 * ch / 5; //Adjusted Height
			int ah1 = ch - ah0;
			
			int afh = cw - fh;
			int rx = 0;
			int ry = 0;
			int ww = 0;
			int wh = 0;

			for (int i = 0; i < n; i++) {
				Component c = parent.getComponent(i);
				switch (i) {
				case 0:
					ww = afh - HALF_MARGIN;
					rx = ax;
					wh = ah0 - HALF_MARGIN;
					ry = ay;
					break;
				case 1:
					ww = afh - HALF_MARGIN;
					rx = ax;
					wh = ah1 - HALF_MARGIN;
					ry = ay + ah0 + HALF_MARGIN;
					break;
				case 2:
					ww = fh - HALF_MARGIN;
					rx = ax + afh + HALF_MARGIN;
					wh = ch;
					ry = ay;
					break;
				default:
					throw new IllegalStateException("layout manager does only handle 3 components");
				}
				// A hidden child keeps its slot, and the other children do not move into it.
				if (c.isVisible()) {
					c.setBounds(rx, ry, ww, wh);
				}
			}
		}
		
	}

	private void initComponents() {
		JPanel mainPanel = new JPanel();
		JPanel velocitySectionPanel;

		this.getContentPane();

		this.getContentPane().add(mainPanel);

		// The add order below must match LMELayout's index cases: chooser, editor, then the
		// velocity section inside an etched-border panel.
		mainPanel.setLayout(new LMELayout());
		mainPanel.add(this.lmc);
		mainPanel.add(this.lme);
		velocitySectionPanel = new JPanel();

		velocitySectionPanel.setBorder(BorderFactory.createEtchedBorder());
		velocitySectionPanel.setLayout(new BoxLayout(velocitySectionPanel, BoxLayout.LINE_AXIS));
		velocitySectionPanel.add(this.vs);

		mainPanel.add(velocitySectionPanel);
	}


}
