/*
 * Paints the cursor of a MapCursorModel. It draws a diagonal cross at the cursor's position,
 * optionally with an outer crosshair and end dots, or in depth mode a full-width horizontal line
 * at the cursor's height. Colours come from ColorProvider objects queried at every paint, so theme
 * changes show on the next repaint. Each drawing helper sets its own colour and stroke, so the
 * helpers do not depend on the order of calls.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ColorProvider;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.AbstractPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Painter which represents the cursor of the epicentres.
 *
 */
public class MapCursorPainter extends AbstractPainter<MapCursorModel> {

	private final ColorProvider innerCrossColor;
	private int innerCrossRadius = 5;
	private int innerCrossLineWidth = 3;
	
	private final ColorProvider activeStationLineColor;
	private int activeStationLineWidth = 1;
	
	private final ColorProvider outerCrossColor;
	/**
	 * Half-length of each outer crosshair arm in pixels; the end dots sit just beyond it.
	 */
	private int outerCrossRadius = 59;
	private int outerCrossLineWidth = 1;
	private int outerCrossCircleDiameter = 6;
	
	private boolean paintOuterCross = false;
	
	//paints a depth cursor for the depth plane
	private boolean depthCursor = false;
	
	/**
	 * The inner cross and the station line share the given provider. The outer cross uses the
	 * theme's altered inverse of that colour, recomputed on each call.
	 */
	public MapCursorPainter(final ColorProvider colorProvider){
		innerCrossColor = colorProvider;
		activeStationLineColor = colorProvider;
		outerCrossColor = new ColorProvider() { 			
			public Color get() {
				return ThemeManager.getInstance().getTheme()
					.getAlteredInverse(colorProvider.get());
			}
		};
	}
	
	/**
	 * Default constructor
	 */
	public MapCursorPainter() {
		// Without a provider, every part uses the theme's gold.
		innerCrossColor = new ColorProvider() {
			public Color get(){
				return ThemeManager.getInstance().getTheme().getHypolineGold();
			}
		};
		activeStationLineColor = new ColorProvider() {
			public Color get(){
				return ThemeManager.getInstance().getTheme().getHypolineGold();
			}
		};
		outerCrossColor = new ColorProvider() {
			
			public Color get() {
				return ThemeManager.getInstance().getTheme().getHypolineGold();
			}
		};
	}
	
	public final boolean isPaintOuterCross() {
		return paintOuterCross;
	}

	public final void setPaintOuterCross(boolean paintOuterCross) {
		this.paintOuterCross = paintOuterCross;
	}

	@Override
	protected void doPaint(final Graphics2D g, final int width, final int height) {
		final MapCursorModel model = getModel();
		// Without a model or a y value nothing is drawn. In depth mode a missing x is allowed,
		// because the line needs only the height.
		if(model== null || Double.isNaN(model.getY()) || (!isDepthCursor() && Double.isNaN(model.getX()))){
			return;
		}
		//get the absolute point
		Point p = model.getAbsolutePoint(width, height);	
		
		if (!isDepthCursor()) {
			paintInnerCross(g, p);
			if (paintOuterCross) {
				paintOuterCross(g, p);
			}
		} else {
			// depth cursor option
			if(!Double.isNaN(model.getX())){
				// paint the cross only if the horizontal position is known
				paintInnerCross(g, p);
			}
			
			// horizontal line at the cursor depth
			paintHLine(g, p, width);

		}
	}

	/**
	 * The line is 3 pixels wide with round caps and spans the whole width, drawn in the outer
	 * cross colour.
	 */
	private void paintHLine(final Graphics2D g, final Point p, final int width) {
		g.setColor(outerCrossColor.get());
		g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		g.drawLine(0, p.y, width, p.y);
	}
	
	private void paintLine2Station(final Graphics2D g, final Point p,
			final Point mapStation) {
		g.setColor(activeStationLineColor.get());
		g.setStroke(new BasicStroke(activeStationLineWidth,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1,
				new float[] { 4, 4 }, 2));
		g.drawLine(mapStation.x, mapStation.y, p.x, p.y);
	}

	
	
	/**
	 * The two diagonals run from p minus the radius to p plus the radius, so the default of 5
	 * gives a 10 by 10 pixel X that is 3 pixels thick.
	 */
	private void paintInnerCross(final Graphics2D g, final Point p) {
		g.setColor(innerCrossColor.get());
		g.setStroke(new BasicStroke(innerCrossLineWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		g.drawLine(p.x - innerCrossRadius, p.y - innerCrossRadius,
				p.x + innerCrossRadius, p.y + innerCrossRadius);
		g.drawLine(p.x - innerCrossRadius, p.y + innerCrossRadius,
				p.x + innerCrossRadius, p.y - innerCrossRadius);
	}

	private void paintOuterCross(final Graphics2D g, final Point p) {
		g.setColor(outerCrossColor.get());
		g.setStroke(new BasicStroke(outerCrossLineWidth, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		g.drawLine(p.x - outerCrossRadius, p.y, p.x + outerCrossRadius, p.y);
		g.drawLine(p.x, p.y - outerCrossRadius, p.x, p.y + outerCrossRadius);

		// The four dots sit outside the arm ends: above the top arm, right of the right arm, below
		// the bottom arm and left of the left arm, each centred on its arm's axis.
		g.fillOval(p.x - outerCrossCircleDiameter / 2, p.y - outerCrossRadius
				- outerCrossCircleDiameter, outerCrossCircleDiameter,
				outerCrossCircleDiameter);

		g.fillOval(p.x + outerCrossRadius, p.y - outerCrossCircleDiameter / 2,
				outerCrossCircleDiameter, outerCrossCircleDiameter);

		g.fillOval(p.x - outerCrossCircleDiameter / 2, p.y + outerCrossRadius,
				outerCrossCircleDiameter, outerCrossCircleDiameter);

		g.fillOval(p.x - outerCrossRadius - outerCrossCircleDiameter, p.y
				- outerCrossCircleDiameter / 2, outerCrossCircleDiameter,
				outerCrossCircleDiameter);
	}

	public boolean isDepthCursor() {
		return depthCursor;
	}

	public void setDepthCursor(boolean depthCursor) {
		this.depthCursor = depthCursor;
	}

}
