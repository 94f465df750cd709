/*
 * A Point2D.Double whose x and y hold relative map coordinates. Its helpers convert to and from
 * pixel positions for a given width and height through SwingUtil. Each setter converts a pixel
 * value back into the relative field, so the point keeps no pixel state.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.util.SwingUtil;

import java.awt.Point;
import java.awt.geom.Point2D;

public class MapPoint extends Point2D.Double{
	
	public MapPoint(){
		
	}

	public MapPoint(double x, double y) {
		super(x, y);
	}
	
	public final int getAbsoluteX(final int width){
		return SwingUtil.relative2Absolute(width, this.x );
	}

	public final int getAbsoluteY(final int height){
		return SwingUtil.relative2Absolute(height, this.y);
	}
	
	public final Point getAbsolutePoint(final int width, final int height){
		return new Point(getAbsoluteX(width), getAbsoluteY(height));
	}
	
	/**
	 * Both overloads convert x and y separately, each against its own dimension.
	 */
	public final void setAbsoluteLocation(final Point p, int width, int height) {
		setAbsoluteX(p.x, width);
		setAbsoluteY(p.y, height);
	}
	public final void setAbsoluteLocation(final int x, final int y, final int width, final int height){
		setAbsoluteX(x, width);
		setAbsoluteY(y, height);
	}
	
	public final void setAbsoluteX(final int x, final int width) {
		this.x = SwingUtil.absolute2Relative(width, x);
	}
	
	public final void setAbsoluteY(int y, final int height) {
		this.y = SwingUtil.absolute2Relative(height, y);
	}
}
