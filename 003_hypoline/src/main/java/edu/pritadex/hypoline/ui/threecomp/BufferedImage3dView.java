/*
 * Shows three images as the faces of a pseudo-3D box in a Swing panel. update stores the images
 * and requests a repaint, and paintComponent draws nothing until all three are set. The first
 * image is skewed with javaxt's corner mapping into a slanted floor in the bottom half. The second
 * is drawn unchanged in the top-right quadrant, and the third is skewed into a side face drawn
 * last. main paints a HodoPanel painter into an ARGB image and shows it on all three faces in a
 * frame.
 */
package edu.pritadex.hypoline.ui.threecomp;

import edu.pritadex.commons.util.JFrameHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import javaxt.io.Image;

class BufferedImage3dView extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage bik2k1;
	private BufferedImage bik2k3;
	private BufferedImage bik3k1;

	/**
	 * Argument order differs from the field order: the first argument is the floor, the second the
	 * upright face and the third the side face.
	 */
	public void update(BufferedImage bik2k3, BufferedImage bik2k1,
			BufferedImage bik3k1) {

		this.bik2k1 = bik2k1;
		this.bik2k3 = bik2k3;
		this.bik3k1 = bik3k1;
		super.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (bik2k1 == null || bik2k3 == null || bik3k1 == null) {
			return;
		}

		Graphics2D g2 = (Graphics2D) g;
		int w = this.getWidth();
		int h = this.getHeight();
		int w2 = w / 2;
		int h2 = h / 2;

		double ratio = Math.sqrt(2d);

		Image image = new Image(bik2k3);
		int width = image.getWidth();
		// For a 100x100 floor image, y2 = 70 and x = 30, so the corners become (30,0), (100,0),
		// (70,70) and (0,70), a parallelogram leaning right.
		int y2 = (int) ((double) width / ratio);
		int x = width - y2;
		image.setCorners(x, 0f, width, 0f, y2, (int) ((double) image
				.getHeight() / ratio), 0, (int) ((double) image.getHeight() / ratio));
		// The floor is widened by sqrt(2) and right-aligned, so its left edge may start left of
		// the panel.
		g2.drawImage(image.getBufferedImage(), w - (int) (w2 * ratio), h2,
				(int) (w2 * ratio), h2, null);

		g2.drawImage(bik2k1, w2, 0, w2, h2, null);

		double ratio3d = 1.9;
		image = new Image(bik3k1);
		int w3d = image.getWidth();
		// With 1.9 and a 100x100 image, x = 48 and y2 = 52, giving a face sheared vertically with
		// its right edge raised.
		x = w3d - (int) ((double) w3d / ratio3d);
		int h3d = image.getHeight();
		y2 = (int) ((double) h3d / ratio3d);
		image.setCorners(x, h3d - y2, w3d, 0, w3d, y2, x, h3d);
		g2.drawImage(image.getBufferedImage(), w2 - (int) (w2 / ratio3d), 0,
				w2, (int) (h2 * ratio3d), null);
	}

	// Shifts and scales each row of src into dst so the image becomes a trapezium.
	@SuppressWarnings("unused")
	private void createTrapezium(BufferedImage src, BufferedImage dst, float xRatio) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (xRatio < 0) {
			xRatio = 0f;
		}
		if (xRatio >= 1) {
			xRatio = 1f;
		}

		float xa = width * xRatio;
		float xb = width * (1 - xRatio);

		int[] srcData = ((DataBufferInt) src.getRaster().getDataBuffer()).getData();
		int[] dstData = ((DataBufferInt) dst.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < dstData.length; i++) {
			dstData[i] = 0;
		}

		for (int y = 0; y < height; y++) {
			int rowOffset = y * width;
			float yRatio = (float) y / (float) height;
			float x = xa * (1 - yRatio);
			float ratio = (-x + xb + (width - xb) * yRatio) / width;
			for (int i = 0; i < width; i++) {
				int index = rowOffset + i;
				int destOffset = rowOffset + (int) (x + i * ratio);

				dstData[destOffset] = srcData[index];
			}
		}
	}

	public static void main(String[] args) throws IOException {

		BufferedImage3dView bv = new BufferedImage3dView();
		// HodoPanelPainter is an inner class, so it needs an enclosing HodoPanel instance.
		HodoPanel.HodoPanelPainter hp = new HodoPanel().new HodoPanelPainter("a", "b");
		hp.update(new float[10], new float[10], 1f);
		hp.setSize(50, 50);

		BufferedImage bi2 = new BufferedImage(hp.getWidth(), hp.getHeight(),
				BufferedImage.TYPE_INT_ARGB);

		hp.paint(bi2.getGraphics());
		bv.update(bi2, bi2, bi2);
		JFrameHelper.showInFrame(new JComponent[] { bv });
	}

}
