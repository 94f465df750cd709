/*
 * Marks one map point with a small square or, once a magnitude is set, a circle. The point is held
 * as xrel and yrel. updateValues must be called with the current map rectangle before painting, to
 * turn the point into normalised x and y. doPaint converts those to pixels and draws nothing while
 * they are NaN.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractPainter;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

public class MapCirclePainter extends AbstractPainter<MapCursorModel> {
	private final int minMag = -3;
	private final int maxMag = 4;
	private final int maxMagMultFactor = 5;
	
	private Color innerCrossColor = Color.GREEN;
	private final int baseInnerCrossRadius = 5;
	private int innerCrossRadius = baseInnerCrossRadius;

	private double x = Double.NaN;
	private double y = Double.NaN;
	//center 
	private double xrel = Double.NaN;
	private double yrel = Double.NaN;
	private float mag = Float.NaN;
	
	
	public MapCirclePainter(Color innerCrossColor) {
		this.innerCrossColor = innerCrossColor;
	}
	
	public MapCirclePainter(){}

	/**
	 * For example, xrel 0.5 with map x 0 and width 2 gives x 0.25, and yrel 0.3 with map y -1 and
	 * height 2 gives y (-0.3 + 1) / 2 = 0.35.
	 */
	public void updateValues(Rectangle2D.Double mapModel) {

		// With no centre set, x and y are cleared to NaN.
		if (!Double.isNaN(xrel) && !Double.isNaN(yrel)) {
			// convert from relative to normalised
			x = (xrel - mapModel.x) / mapModel.width;
			// ordinate axis is reversed in between the normalised and relative
			// coordinates
			y = ((-1) * yrel - mapModel.y) / mapModel.height;
			// Each rescale starts from the base of 5, so repeated calls do not compound. While mag
			// is NaN, the radius keeps its last value.
			if(!Float.isNaN(mag)){
				innerCrossRadius = (int) (baseInnerCrossRadius * MathUtil.convertFromTo(mag, minMag, maxMag, 1, maxMagMultFactor));
			}
		} else {
			x = Double.NaN;
			y = Double.NaN;
		}
	}

	@Override
	protected void doPaint(Graphics2D g, int width, int height) {
		
		MapPoint model = new MapPoint(x,y);
		if (model == null || Double.isNaN(model.getX())
				|| Double.isNaN(model.getY())) {
			return;
		}

		Point p = model.getAbsolutePoint(width, height);

			paintInnerCross(g, p);

	}
	
	private void paintInnerCross(Graphics2D g, Point point) {
		g.setColor(innerCrossColor);
		// The size is a side length: with 5 the shape spans 5 pixels, offset by 5 / 2 = 2 from the
		// point.
		if(Float.isNaN(mag)){
			g.drawRect(point.x - innerCrossRadius / 2,
					point.y - innerCrossRadius / 2, innerCrossRadius,
					innerCrossRadius);
		}else{
			g.drawOval(point.x - innerCrossRadius / 2,
					point.y - innerCrossRadius / 2, innerCrossRadius,
					innerCrossRadius);			
		}
	}

	public Color getInnerCrossColor() {
		return innerCrossColor;
	}

	public void setInnerCrossColor(Color innerCrossColor) {
		this.innerCrossColor = innerCrossColor;
	}

	public int getInnerCrossRadius() {
		return innerCrossRadius;
	}

	public void setInnerCrossRadius(int innerCrossRadius) {
		this.innerCrossRadius = innerCrossRadius;
	}

	public float getMag() {
		return mag;
	}

	public void setMag(float mag) {
		this.mag = mag;
	}

	public double getXrel() {
		return xrel;
	}

	public void setXrel(double xrel) {
		this.xrel = xrel;
	}

	public double getYrel() {
		return yrel;
	}

	public void setYrel(double yrel) {
		this.yrel = yrel;
	}

}
