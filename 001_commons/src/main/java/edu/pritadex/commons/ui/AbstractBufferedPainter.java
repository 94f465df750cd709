package edu.pritadex.commons.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Painter that can paint into a back buffer of the area's size and then draw the buffer.
 */
public abstract class AbstractBufferedPainter<T> extends AbstractPainter<T> {
	private boolean useBackBuffer = false;
	private BufferedImage buffer;

	public void setUseBackBuffer(boolean useBackBuffer) {
		this.useBackBuffer = useBackBuffer;
	}

	@Override
	void paintArea(Graphics2D g, int w, int h) {
		if (!useBackBuffer || w <= 0 || h <= 0) {
			doPaint(g, w, h);
			return;
		}
		// The buffer is made anew only when the area's size changes, and cleared before each paint.
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		final Graphics2D bufferGraphics = buffer.createGraphics();
		bufferGraphics.setComposite(AlphaComposite.Clear);
		bufferGraphics.fillRect(0, 0, w, h);
		bufferGraphics.setComposite(AlphaComposite.SrcOver);
		bufferGraphics.setRenderingHints(g.getRenderingHints());
		doPaint(bufferGraphics, w, h);
		bufferGraphics.dispose();
		g.drawImage(buffer, 0, 0, null);
	}
}
