// Stand-in for jzy3d's Chart (not that library): a plain Swing canvas showing the scene's
// items and the three labelled axes in an oblique parallel projection.
package org.jzy3d.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jzy3d.chart.controllers.mouse.camera.CameraMouseController;
import org.jzy3d.maths.BoundingBox3d;
import org.jzy3d.maths.Coord3d;
import org.jzy3d.plot3d.primitives.AbstractDrawable;
import org.jzy3d.plot3d.rendering.canvas.Quality;

public class Chart {

	private final List<AbstractDrawable> drawables = new ArrayList<>();
	private final String[] labels = { "X", "Y", "Z" };
	private BoundingBox3d bounds;
	private final JComponent canvas = new JComponent() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			paintChart((Graphics2D) g, getWidth(), getHeight());
		}
	};

	/**
	 * The quality is ignored; this stub always paints with plain Java2D and antialiasing.
	 */
	public Chart(Quality quality) {
	}

	public class AxeLayout {
		public void setXAxeLabel(String label) {
			labels[0] = label;
		}

		public void setYAxeLabel(String label) {
			labels[1] = label;
		}

		public void setZAxeLabel(String label) {
			labels[2] = label;
		}
	}

	public class View {
		/** Fixes the shown range to the box instead of the scene's extent. */
		public void setBoundManual(BoundingBox3d box) {
			bounds = box;
			canvas.repaint();
		}
	}

	public class Scene {
		public void add(List<? extends AbstractDrawable> items) {
			drawables.addAll(items);
			canvas.repaint();
		}
	}

	public AxeLayout getAxeLayout() {
		return new AxeLayout();
	}

	public View getView() {
		return new View();
	}

	public Scene getScene() {
		return new Scene();
	}

	/**
	 * This only registers the listener; the projection here is fixed, so dragging never turns the
	 * view as it does in jzy3d.
	 */
	public void addController(CameraMouseController controller) {
		canvas.addMouseListener(controller);
	}

	public JComponent getCanvas() {
		return canvas;
	}

	public void render() {
		canvas.repaint();
	}

	private void paintChart(Graphics2D g, int w, int h) {
		// The largest absolute coordinate, taken from the manual bounds or by a dry run of the scene.
		double[] extent = { 1e-12 };
		if (bounds != null) {
			for (float v : new float[] { bounds.xmin, bounds.xmax, bounds.ymin, bounds.ymax, bounds.zmin, bounds.zmax }) {
				extent[0] = Math.max(extent[0], Math.abs(v));
			}
		} else {
			Graphics2D dry = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			for (AbstractDrawable d : drawables) {
				d.draw(dry, c -> {
					extent[0] = Math.max(extent[0], Math.max(Math.abs(c.x), Math.max(Math.abs(c.y), Math.abs(c.z))));
					return new Point2D.Double();
				});
			}
		}
		// The range shown is symmetric about the origin and set by the largest absolute
		// coordinate, not fitted to the scene's own minimum and maximum as jzy3d does.
		double scale = Math.min(w, h) / (3.2 * extent[0]);
		// x to the right, z up, y receding up and to the right.
		Function<Coord3d, Point2D> project = c -> new Point2D.Double(w / 2.0 + scale * (c.x + 0.4 * c.y),
				h / 2.0 - scale * (c.z + 0.4 * c.y));
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		double e = extent[0];
		Coord3d[] ends = { new Coord3d(e, 0, 0), new Coord3d(0, e, 0), new Coord3d(0, 0, e) };
		Point2D o = project.apply(new Coord3d(0, 0, 0));
		for (int i = 0; i < 3; i++) {
			Point2D p = project.apply(ends[i]);
			g.setColor(java.awt.Color.LIGHT_GRAY);
			g.drawLine((int) o.getX(), (int) o.getY(), (int) p.getX(), (int) p.getY());
			g.setColor(java.awt.Color.BLACK);
			g.drawString(labels[i], (int) p.getX() + 3, (int) p.getY() - 3);
		}
		for (AbstractDrawable d : drawables) {
			d.draw(g, project);
		}
	}
}
