/*
 * Contract for something painted into an assigned area of a Graphics2D, with an invalid flag
 * marking when it needs redrawing.
 */
package edu.pritadex.commons.ui;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

@Deprecated
public interface Drawable {
	public boolean isInvalid();

	public void revalidate();

	public void invalidate();

	public void setPaintingArea(Rectangle2D area);

	public Rectangle2D getPaintingArea();

	public void draw(Graphics2D g);

	public void draw(Graphics2D g, Rectangle2D clipBounds);
}
