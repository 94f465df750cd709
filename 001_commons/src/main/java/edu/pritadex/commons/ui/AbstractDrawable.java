/*
 * Keeps an integer painting area and an invalid flag, and draws by calling _draw on a copy of the
 * graphics translated to the area's corner. The flag starts true, and only invalidate and
 * revalidate change it.
 */
package edu.pritadex.commons.ui;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawable that paints into its painting area through _draw, with the origin moved to the area's
 * corner.
 */
@Deprecated
public abstract class AbstractDrawable implements Drawable {
	protected int _minX;
	protected int _minY;
	protected int _width;
	protected int _height;
	private boolean _invalid = true;

	protected abstract void _draw(Graphics2D g);

	public boolean isInvalid() {
		return _invalid;
	}

	public void revalidate() {
		_invalid = false;
	}

	public void invalidate() {
		_invalid = true;
	}

	/**
	 * The casts truncate towards zero, so x 2.9 and width 10.6 become 2 and 10.
	 */
	public void setPaintingArea(Rectangle2D area) {
		_minX = (int) area.getX();
		_minY = (int) area.getY();
		_width = (int) area.getWidth();
		_height = (int) area.getHeight();
	}

	public Rectangle2D getPaintingArea() {
		return new Rectangle2D.Double(_minX, _minY, _width, _height);
	}

	public void draw(Graphics2D g) {
		// Translating a copy keeps the caller's graphics unchanged; dispose then frees the copy.
		final Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(_minX, _minY);
		_draw(g2);
		g2.dispose();
	}

	public void draw(Graphics2D g, Rectangle2D clipBounds) {
		// The clip bounds replace the stored area, so later draw(g) calls use them too.
		setPaintingArea(clipBounds);
		draw(g);
	}
}
