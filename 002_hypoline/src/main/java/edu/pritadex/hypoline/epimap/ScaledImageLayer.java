/*
 * Stretches the BufferedImage to the full paint area with area-averaging scaling and draws it at
 * the origin. Nothing is painted while image is null.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractPainter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class ScaledImageLayer extends AbstractPainter<Integer> {
	BufferedImage image = null;
	private Image scaledImage = null;

	private int cachedWidth = 0;
	private int cachedHeight = 0;

	public final void doPaint(final Graphics2D g2d, final int width, final int height) {
		if (image != null) {
			if (height != cachedHeight || width != cachedWidth)
				scaledImage = image.getScaledInstance(width, height, Image.SCALE_AREA_AVERAGING);

			g2d.drawImage(scaledImage, 0, 0, null);
		}
	}
}
