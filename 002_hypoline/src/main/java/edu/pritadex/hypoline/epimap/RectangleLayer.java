/*
 * Outlines a rectangle given in relative coordinates. The outline is drawn at a fixed color and
 * converted to pixels the same way in draw and getBounds. The stroke is 3 pixels in
 * high-visibility mode and 2 otherwise, and the configuration is read on every draw.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.ui.Layer;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public final class RectangleLayer extends Layer {
	private static final Stroke thickStroke = new BasicStroke(3f);
	private static final Stroke thinStroke = new BasicStroke(2f);
	private static final Color outlineColor = Color.decode("#DD9793");

	public final void draw(final Graphics2D g2d, final int width, final int height) {
		Rectangle2D.Double rect = (Rectangle2D.Double) data;
		if (rect == null)
			return;
		g2d.setStroke(HypoLineController.getInstance().configuration.isHighVisibility() ? thickStroke : thinStroke);
		g2d.setColor(outlineColor);
		g2d.draw(toScreenRect(width, height, rect));
	}

	/**
	 * x and width are scaled against the component width, and y and height against its height,
	 * each by its own SwingUtil.scale call.
	 */
	private static Rectangle toScreenRect(int width, int height, Rectangle2D.Double rect) {
		return new Rectangle(SwingUtil.scale(width, rect.x), SwingUtil.scale(height, rect.y), SwingUtil.scale(width, rect.width), SwingUtil.scale(height, rect.height));
	}

	@Override
	public final Rectangle getBounds(int width, int height, Object data) {
		Rectangle2D.Double r = (Rectangle2D.Double) data;
		if (r == null)
			return null;
		else
			return toScreenRect(width, height, r);
	}

}
