/*
 * Builds an 800×600 panel holding four views in a fixed order: a tab pane with a layer editor and
 * a topography placeholder, a placeholder button, a depth section and a velocity section.
 * VerticalOverviewLayout places its children by index, so the order of the components array
 * decides which slot each view takes. asFrame wraps the panel in a frame that is created on the
 * first call.
 */
package edu.pritadex.hypoline.ui.vertical;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class VerticalOverview extends JPanel {
	private static final long serialVersionUID = 1L;
	private JFrame frame = null;

	private final JComponent[] components = new JComponent[4];

	public VerticalOverview() {
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(new Dimension(800, 600));
		setLayout(new VerticalOverviewLayout());

		JButton mapPlaceHolder = new JButton("Map Placeholder");
		// Clicking the placeholder only repaints the whole panel, which redraws both sections.
		mapPlaceHolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				VerticalOverview.this.repaint();
			}
		});

		components[0] = loadTabbedPane();
		components[1] = mapPlaceHolder;
		components[2] = new DepthSection();
		components[3] = new VelocitySection();

		// Adding in array order matters because the layout uses child index 0 to 3 to choose the
		// quadrant.
		for (JComponent component : components)
			add(component);
	}

	public JComponent loadTabbedPane() {
		JTabbedPane topPane = new JTabbedPane();
		topPane.add("Layers", new LayerModelEditor());
		topPane.add("Topography", new JLabel("Geotiff loader placeholder"));
		return topPane;
	}

	public JFrame asFrame() {
		// The frame is cached, so repeated calls return the same window and the panel is added to
		// a content pane only once.
		if (frame != null)
			return frame;

		frame = new JFrame("TopographyOverview");
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setMinimumSize(new Dimension(800, 600));
		frame.setPreferredSize(new Dimension(800, 600));
		frame.setLayout(new BoxLayout(frame.getContentPane(),
				BoxLayout.X_AXIS));
		frame.getContentPane().add(this);
		frame.pack();
		return frame;
	}

}
