// Stand-in for javaxt's Image (not that library): holds a BufferedImage and warps it in
// perspective onto four corners.
package javaxt.io;

import java.awt.image.BufferedImage;

public class Image {

	private BufferedImage image;

	public Image(BufferedImage image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	/**
	 * Maps the image's upper-left, upper-right, lower-right and lower-left corners to (x1, y1)
	 * .. (x4, y4). The new image covers the corners' bounding box; pixels outside the quad are
	 * transparent.
	 */
	public void setCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		// Projective map from the unit square: x = (a s + b t + c) / (g s + h t + 1), y likewise.
		double dx1 = x2 - x3, dx2 = x4 - x3, dx3 = x1 - x2 + x3 - x4;
		double dy1 = y2 - y3, dy2 = y4 - y3, dy3 = y1 - y2 + y3 - y4;
		double den = dx1 * dy2 - dx2 * dy1;
		double g = (dx3 * dy2 - dx2 * dy3) / den, h = (dx1 * dy3 - dx3 * dy1) / den;
		double a = x2 - x1 + g * x2, b = x4 - x1 + h * x4, c = x1;
		double d = y2 - y1 + g * y2, e = y4 - y1 + h * y4, f = y1;
		// Its inverse (adjugate; the common scale cancels in the division).
		double A = e - f * h, B = c * h - b, C = b * f - c * e;
		double D = f * g - d, E = a - c * g, F = c * d - a * f;
		double G = d * h - e * g, H = b * g - a * h, I = a * e - b * d;

		double minX = Math.min(Math.min(x1, x2), Math.min(x3, x4)), maxX = Math.max(Math.max(x1, x2), Math.max(x3, x4));
		double minY = Math.min(Math.min(y1, y2), Math.min(y3, y4)), maxY = Math.max(Math.max(y1, y2), Math.max(y3, y4));
		int w = Math.max(1, (int) Math.ceil(maxX - minX)), hgt = Math.max(1, (int) Math.ceil(maxY - minY));
		int sw = image.getWidth(), sh = image.getHeight();
		BufferedImage warped = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_ARGB);
		for (int py = 0; py < hgt; py++) {
			for (int px = 0; px < w; px++) {
				double x = px + 0.5 + minX, y = py + 0.5 + minY;
				double q = G * x + H * y + I;
				double s = (A * x + B * y + C) / q, t = (D * x + E * y + F) / q;
				if (s >= 0 && s < 1 && t >= 0 && t < 1) {
					warped.setRGB(px, py, image.getRGB((int) (s * sw), (int) (t * sh)));
				}
			}
		}
		image = warped;
	}
}
