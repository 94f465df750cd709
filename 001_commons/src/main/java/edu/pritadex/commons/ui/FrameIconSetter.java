/*
 * Loads the suite's icon images from the classpath and hands them to a frame, so the platform can
 * pick the size it needs.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.util.LogUtil;

import java.awt.Image;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class FrameIconSetter {
	private static final String[] URLSTR = new String[] {
			"/icon_a.png",
			"/icon_b.png",
			"/icon_c.png",
			"/icon_d.png"
	};

	public static void setFrameIcon(JFrame frame) {
		FrameIconSetter iconSetter = new FrameIconSetter();
		List<Image> images = new LinkedList<Image>();

		//loop through all available icon-urls
		for (String string : URLSTR) {
			URL url = iconSetter.getClass().getResource(string);
			// A missing resource yields a null URL, which ImageIO.read rejects with an exception;
			// the exception is logged and that icon is skipped.
			try {
				Image image = ImageIO.read(url);
				images.add(image);
			} catch (Exception e) {
				LogUtil.warn(Object.class, "Resource not found: " + string);
			}
		}
		if (images.size() > 0) {
			frame.setIconImages(images);
		}
	}
}
