/*
 * Shrinks a frame to fit the default screen's display mode and moves it so it lies within that
 * screen, touching the frame only when needed.
 */
package edu.pritadex.commons.ui;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JFrame;

public class FramePositionHelper {

	public static void ensureFrameOnScreen(JFrame frame) {
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int screenX = gd.getDisplayMode().getWidth();
		int screenY = gd.getDisplayMode().getHeight();
		Point p = frame.getLocation();
		Dimension d = frame.getSize();
		if (d.width > screenX || d.height > screenY) {
			frame.setSize(new Dimension(Math.min(d.width, screenX), Math.min(d.height, screenY)));
		}
		// d still holds the size from before shrinking; a 2000-pixel-wide frame on a 1920 screen
		// gives p.x = -80, which the clamp below sets to 0.
		boolean dirty = false;
		if (p.x + d.width > screenX) {
			p.x = screenX - d.width;
			dirty = true;
		}
		if (p.y + d.height > screenY) {
			p.y = screenY - d.height;
			dirty = true;
		}
		if (p.x < 0) {
			p.x = 0;
			dirty = true;
		}
		if (p.y < 0) {
			p.y = 0;
			dirty = true;
		}
		if (dirty) {
			frame.setLocation(p);
		}
	}

}
