/*
 * Paints a row of arrows, one for each azimuth value, spread across the component's width on its
 * vertical center line. setValues replaces the array and asks for a repaint. paintComponent builds
 * each arrow with createArrowForLine and draws it in black.
 */
package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.ui.AbstractPaint;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Paints azimuth values as a row of arrows.
 */
public class AzimuthTraceComponent extends AbstractPaint {
	private static final long serialVersionUID = 1L;
	
	// render buffer
	protected BufferedImage buffer;
	private float[] values;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		//  draw a 45 degree wide arrow pointing to angle x
		g2.setColor(Color.BLACK);
		int centerY = this.getHeight() / 2;
		if (values != null && values.length > 0) {
			// This is integer division before widening, so a width of 100 with 3 values gives 33.
			double arrowLength = this.getWidth() / values.length;
			for (int i = 0; i < values.length; i++) {
				int centerX = (int) MathUtil.convertFromTo(i, 0, values.length, 0, this.getWidth());
				// The 90 degree offset, with screen y growing downward, makes a value of 0 give an
				// arrow pointing up.
				Path2D arrow = createArrowForLine(new Point(centerX, centerY), values[i] + 90, arrowLength, 45);
				g2.draw(arrow);				
			}
		}
		
		
		g2.dispose();
	}

	public void setValues(float[] values) {
		this.values = values;
		this.repaint();
	}

	/**
	 * Builds an arrow whose head is at center. The shaft runs length pixels toward theta, and the
	 * two barbs run half that length at theta plus and minus arrowWide degrees.
	 */
	public static Path2D createArrowForLine(Point2D center, double theta, double length, double arrowWide) {
		double x = center.getX();
		double y = center.getY();
		
		double theta0 = Math.toRadians(theta );
		double theta1 = Math.toRadians(theta + arrowWide);
		double theta2 = Math.toRadians(theta - arrowWide);

		Path2D p = new Path2D.Double();
		p.moveTo(length * Math.cos(theta0) + x, length * Math.sin(theta0) + y);
		p.lineTo(x, y);
		// moveTo starts a new subpath, so the barbs are not joined to the far end of the shaft.
		p.moveTo(length / 2 * Math.cos(theta1) + x, length / 2 * Math.sin(theta1) + y);
		p.lineTo(x, y);
		p.lineTo(length / 2 * Math.cos(theta2) + x, length / 2 * Math.sin(theta2) + y);
		return p;
	}
}
