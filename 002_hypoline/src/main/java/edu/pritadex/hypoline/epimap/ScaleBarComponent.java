/*
 * A transparent component that draws a horizontal scale bar with end ticks near its bottom edge,
 * with a distance label centred below it. setDistance picks the unit and text of the label, and
 * barLength gives the bar's pixel length. High-visibility mode switches to a bold font and a
 * thicker stroke, and raises the label's baseline from 3 to 5 pixels above the bottom.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.plotting.UiFonts;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.JComponent;

final class ScaleBarComponent extends JComponent {
	private static final long serialVersionUID = 5202753567336290599L;

	private static final Stroke thinStroke = new BasicStroke(1f);
	private static final Stroke thickStroke = new BasicStroke(2f);

	String scaleLabel = "";
	double barLength;

	int labelOffset = 3;

	private SwingUtil.RenderQuality quality = (SwingUtil.RenderQuality.VERY_LOW);

	public ScaleBarComponent() {
		this.setOpaque(false);
		this.setBorder(null);
	}

	@Override
	protected final void paintComponent(final Graphics g) {
		final Graphics2D g2d = (Graphics2D) g;

		if (!HypoLineController.getInstance().configuration.isHighVisibility()) {
			g2d.setFont(UiFonts.PLAIN_FONT);
			g2d.setStroke(thinStroke);
			labelOffset = 3;
		} else {
			g2d.setFont(UiFonts.BOLD_FONT);
			g2d.setStroke(thickStroke);
			labelOffset = 5;
		}

		g2d.setColor(getForeground());
		SwingUtil.applyRenderQuality(g2d, quality);
		// The label is centred by its measured width in the current font. For example, a 40-pixel
		// label in a 200-pixel component starts at x = 80.
		final int length = (int) g2d.getFontMetrics().getStringBounds(scaleLabel, g2d).getWidth();
		g2d.drawString(scaleLabel, (int) ((getWidth() - length) / 2), getHeight() - labelOffset);
		// Antialiasing is turned off before the bar and ticks are drawn.
		SwingUtil.setAntialiasing(g2d, false);

		// The bar sits 2 pixels above the bottom edge, and each tick reaches one pixel above and
		// below it.
		final int height = getHeight() - 2;
		// For example, a component width of 200 and a barLength of 100 give a bar from x = 50 to x
		// = 150.
		final int xStart = (int) ((getWidth() / 2.0) - (barLength / 2.0));
		final int xEnd = (int) ((getWidth() / 2.0) + (barLength / 2.0));
		g2d.drawLine(xStart, height, xEnd, height);
		g2d.drawLine(xStart, height - 1, xStart, height + 1);
		g2d.drawLine(xEnd, height - 1, xEnd, height + 1);
	}

	/**
	 * dst is taken as kilometres. 2.5 gives "2.5 km", 0.25 gives "250 m", and 0.0005 gives "50
	 * cm". Values down to just above -1 also fall into the cm branch, and anything at -1 or below
	 * clears the label.
	 */
	final void setDistance(final double dst) {
		if (dst >= 1)
			scaleLabel = formatDistance(dst) + "km";
		else if (dst >= 0.001)
			scaleLabel = formatDistance(dst * 1000) + "m";
		else if (dst > -1.0)
			scaleLabel = formatDistance(dst * 100000) + "cm";
		else
			scaleLabel = "";
	}

	private static final String formatDistance(final double dst) {
		// A fractional part under 0.001 prints no decimals, so 3.0004 gives "3 " and 2.5 gives
		// "2.5 ". String.format uses the default locale, so the decimal separator can vary.
		if (dst - Math.floor(dst) < 0.001)
			return String.format("%.0f ", dst);
		else
			return String.format("%.1f ", dst);
	}
}
