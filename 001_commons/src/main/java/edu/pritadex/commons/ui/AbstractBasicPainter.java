package edu.pritadex.commons.ui;

import java.awt.Graphics2D;

/**
 * Paints a model handed in with each call into the area (x, y, w, h): doBasicPaint gets the
 * origin at (x, y) and the area's width and height as the scale of the model's relative
 * coordinates.
 */
public abstract class AbstractBasicPainter<T> {

	public void paint(Graphics2D g, int x, int y, int w, int h, T model) {
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(x, y);
		doBasicPaint(g2, w, h, model);
		g2.dispose();
	}

	protected abstract void doBasicPaint(Graphics2D g, int xScale, int yScale, T model);
}
