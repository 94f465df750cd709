package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.SwingUtil;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints its model into the area (x, y, w, h) at its render quality; doPaint gets the origin at
 * (x, y).
 */
public abstract class AbstractPainter<T> {
	private T model;
	private SwingUtil.RenderQuality renderQuality = SwingUtil.RenderQuality.HIGH;

	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		this.model = model;
	}

	public void setRenderQuality(SwingUtil.RenderQuality renderQuality) {
		this.renderQuality = renderQuality;
	}

	public void paint(Graphics2D g, int x, int y, int w, int h) {
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		SwingUtil.setRenderingQuality(g2, renderQuality);
		paintArea(g2, w, h);
		g2.dispose();
	}

	void paintArea(Graphics2D g, int w, int h) {
		doPaint(g, w, h);
	}

	/**
	 * The area that painting the model touches, moved to (x, y); empty when there is none.
	 */
	public Rectangle getPaintingArea(int x, int y, int w, int h) {
		final Rectangle area = calcPaintingArea(w, h, model);
		if (area == null) {
			return new Rectangle(x, y, 0, 0);
		}
		area.translate(x, y);
		return area;
	}

	protected Rectangle calcPaintingArea(int w, int h, T model) {
		return new Rectangle(0, 0, w, h);
	}

	protected abstract void doPaint(Graphics2D g, int w, int h);
}
