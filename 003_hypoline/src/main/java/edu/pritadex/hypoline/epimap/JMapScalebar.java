/*
 * Transparent component that draws a horizontal scale bar with a caption giving the length the bar
 * stands for. setBarLengthAndCaption stores the bar's pixel length, rebuilds the caption from a
 * length in kilometres and recomputes the preferred size, so it has to be called whenever the
 * scale changes.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.util.SwingUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

class JMapScalebar extends JComponent {

	private static final long serialVersionUID = 5202753567336290599L;
	private static final String UNIT_KILOMETRE = "km";
	private static final String UNIT_METRE = "m";
	private static final String UNIT_CENTIMETRE = "cm";
	
	private String text = "";
	private double barLength;
	private SwingUtil.RenderQuality renderQuality = SwingUtil.RenderQuality.VERY_LOW;

	public JMapScalebar() {
		setOpaque(false);
		setBorder(null);
	}
	
	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;

		// The caption is centred horizontally with its baseline 2 pixels above the bottom edge.
		// The bar is then drawn centred on the bottom pixel row with antialiasing off.
		g.setColor(getForeground());
		//set low quality
		SwingUtil.setRenderingQuality(g, renderQuality);
		
		// draw caption text
		g.drawString(text, (getWidth() - (int) g.getFontMetrics()
				.getStringBounds(text, null).getWidth()) / 2, getHeight() - 2);

		//disable antialiasing
		SwingUtil.setAntialiasing(g, false);
		
		// draw bar line
		g.drawLine((int) (getWidth() / 2.0 - barLength / 2), getHeight() - 1,
				(int) (getWidth() / 2.0 + barLength / 2), getHeight() - 1);
	}
	
	
	public final void setBarLengthAndCaption(double barLength, double lengthModel ){
		this.barLength = barLength;
		doUpdateText(lengthModel);
		doAdjustPreferredSize();
	}
	
	public final SwingUtil.RenderQuality getRenderQuality() {
		return renderQuality;
	}

	public void setRenderQuality(SwingUtil.RenderQuality renderQuality) {
		this.renderQuality = renderQuality;
	}

	private void doUpdateText(double lengthModel) {
		// Chooses the unit by size: 2.5 gives "2.5 km", 0.25 gives "250 m" and 0.0005 gives "50
		// cm". Values at or below -1 leave the caption empty.
		if(lengthModel >= 1){
			// in Km
			text = convertLenth(lengthModel) + UNIT_KILOMETRE;
		}else if ( lengthModel >= 0.001 ){	
			// m
			text = convertLenth(lengthModel*1000.0) + UNIT_METRE;
		}else if ( lengthModel > -1){
			// cm
			text = convertLenth(lengthModel*100000.0) + UNIT_CENTIMETRE;			
		}else{
			text = "";
		}
		

	}

	// if value is integer -> no fraction, else one decimal place
	private static final String convertLenth(double val) {
		// The fraction test turns 3.0 into "3" and 2.5 into "2.5"; the trailing space separates
		// the number from the unit.
		return (val - Math.floor(val)) < 0.001 ? String.format("%.0f ", val)
				: String.format("%.1f ", val);
	}
	
	private void doAdjustPreferredSize() {
		Dimension preferredSize = new Dimension();
		if (getFont() != null) {
			Graphics g = getGraphics();
			Rectangle2D stringBounds = getFontMetrics(getFont())
					.getStringBounds(text, g);
			if (g != null) {
				g.dispose();
			}
			preferredSize.height = 2 + (int) stringBounds.getHeight();
			preferredSize.width = 2 + 2 * (int) stringBounds.getWidth();
		}
		// The width is at least twice the caption width plus 2 and never narrower than the bar
		// plus 2, so neither the caption nor the bar is cut off.
		if (preferredSize.width < barLength + 2) {
			preferredSize.width = (int) barLength + 2;
		}
		setPreferredSize(preferredSize);
	}
}
