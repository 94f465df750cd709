package edu.pritadex.commons.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Painter that can paint into a back buffer of the area's size and then draw the buffer.
 */
public abstract class AbstractBufferedPainter<T> extends AbstractPainter<T> {
	private boolean useBackBuffer = false;

	public void setUseBackBuffer(boolean useBackBuffer) {
		this.useBackBuffer = useBackBuffer;
	}

	@Override
	void paintArea(Graphics2D g, int w, int h) {
		if (!useBackBuffer || w <= 0 || h <= 0) {
			doPaint(g, w, h);
			return;
		}
		final BufferedImage buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D bufferGraphics = buffer.createGraphics();
		bufferGraphics.setRenderingHints(g.getRenderingHints());
		doPaint(bufferGraphics, w, h);
		bufferGraphics.dispose();
		g.drawImage(buffer, 0, 0, null);
	}
}
