/*
 * Paints a HypolineArrow as a dashed shaft from its anchor point to a tip, where a bracket across
 * the shaft carries two short sides filled with dashed hatch lines. Every point is first built in
 * map coordinates and is converted with the view offsets only when it is added to the path or
 * drawn as a line.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.AbstractBasicPainter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

final class ArrowRenderer extends AbstractBasicPainter<HypolineArrow> {

	@Override
	public final void doBasicPaint(final Graphics2D g, final int offsetX,
			final int offsetY, final HypolineArrow arrowHandle) {

		final HypolineArrow arrow = (HypolineArrow) arrowHandle;

		final int   viewX    = offsetX;
		final int   viewY    = offsetY;
		final Graphics2D gc  = g;
		
		// The stored angle is negated before use, so every direction below turns the opposite way
		// round from it.
		final double theta   = - arrow.angle;
		final double spread  = arrow.spread;
		final double halfWid = arrow.width / 2.0;

		// These two directions are perpendicular to the shaft and place the bracket ends half the
		// arrow width to either side of the tip.
		final double angle1  = theta + Math.PI / 2.0;
		final double angle2  = theta - Math.PI / 2.0;
		
		final MapPoint sta   = arrow.point;
		final MapPoint vrt   = new MapPoint(
				sta.getX() + arrow.length * Math.cos(theta),
				sta.getY() + arrow.length * Math.sin(theta));
		
		final MapPoint bl    = new MapPoint(
				vrt.getX() + halfWid * Math.cos(angle2), 
				vrt.getY() + halfWid * Math.sin(angle2));
		// Each bracket side is 2 units long and is tilted away from the shaft direction by spread,
		// one side each way.
		final MapPoint vl    = new MapPoint(
				bl.getX() + 2.0 * Math.cos(theta - spread),
				bl.getY() + 2.0 * Math.sin(theta - spread));
			
		final MapPoint br    = new MapPoint(
				vrt.getX() + halfWid * Math.cos(angle1), 
				vrt.getY() + halfWid * Math.sin(angle1));
		final MapPoint vr    = new MapPoint(
				br.getX() + 2.0 * Math.cos(theta + spread),
				br.getY() + 2.0 * Math.sin(theta + spread));
			
		//////////////////// Draw Frame ///////////////////////////

		final GeneralPath frame = new GeneralPath();
		frame.moveTo(vl.getAbsoluteX(viewX), vl.getAbsoluteY(viewY));
		frame.lineTo(bl.getAbsoluteX(viewX), bl.getAbsoluteY(viewY));
		frame.lineTo(br.getAbsoluteX(viewX), br.getAbsoluteY(viewY));		
		frame.lineTo(vr.getAbsoluteX(viewX), vr.getAbsoluteY(viewY));
				
		gc.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		gc.draw(frame);
		
		// The shaft uses a dash of 20 on and 8 off, and the hatch lines below use a finer dash of
		// 4 and 4.
		gc.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, new float[] {20, 8}, 0));
		gc.drawLine(vrt.getAbsoluteX(viewX), vrt.getAbsoluteY(viewY), sta.getAbsoluteX(viewX), sta.getAbsoluteY(viewY));
		
		gc.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, new float[] {4, 4}, 0));
		
		// p runs from 0 to 2 in steps of 0.1, matching the 2-unit side length, which gives about
		// 20 hatch lines. Each line joins a point on the left side to a point on the right side
		// that is 0.1 further along when forward, or 0.1 behind otherwise, so the slant of the
		// hatching flips with direction.
		for(double p = 0.0; p < 2.0; p += 0.1) {
			double t1, t2;
			if(arrow.forward) {
				t1 = p;
				t2 = p + 0.1;
			}
			else {
				t1 = p + 0.1;
				t2 = p;
			}
			final MapPoint nil   = new MapPoint(
					bl.getX() + t1 * Math.cos(theta - spread), 
					bl.getY() + t1 * Math.sin(theta - spread));
			final MapPoint nir   = new MapPoint(
					br.getX() + t2 * Math.cos(theta + spread), 
					br.getY() + t2 * Math.sin(theta + spread));
			
			gc.drawLine(nil.getAbsoluteX(viewX), nil.getAbsoluteY(viewY), nir.getAbsoluteX(viewX), nir.getAbsoluteY(viewY));
		}
		
	}

}
