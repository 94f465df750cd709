/*
 * Paints an optional grid image stretched to the painter's full width and height, and draws
 * nothing until setImage supplies an image.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractPainter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class GridPainter extends AbstractPainter<Integer> {

	private BufferedImage gridImage = null;
	private Image scaledGridImage = null;
	int lastWidth = 0;
	int lastHeight = 0;

	@Override
	protected void doPaint(Graphics2D g, int width, int height) {
		if (gridImage == null) {
			return;
		}

		// A smooth-scaled copy is made whenever the size differs from lastWidth or lastHeight;
		// otherwise the earlier copy is drawn.
		if (height != lastHeight || width != lastWidth) {
			scaledGridImage = gridImage.getScaledInstance(width, height,
					Image.SCALE_SMOOTH);
		}

		g.drawImage(scaledGridImage, 0, 0, null);
	}

	public void setImage(BufferedImage gridImage) {
		this.gridImage = gridImage;
	}

	public BufferedImage getImage() {
		return gridImage;
	}

}
