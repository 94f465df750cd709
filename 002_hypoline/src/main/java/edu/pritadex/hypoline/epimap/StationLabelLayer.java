/*
 * Draws each station as a small triangle at its screen position, with its label to the right. In
 * normal mode, an initialized model also gets a background box behind each non-empty label. After
 * highlight, only labelled stations are drawn, shifted 30 pixels down and then 5 up, as a triangle
 * with a background-colored halo and no text. Every translate on the shared graphics is undone, so
 * its transform is unchanged afterwards.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.Layer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.LinkedList;

public final class StationLabelLayer extends Layer<MapStationsModel> {
	private int yOffset = 0;
	private boolean highlighted = false;

	/**
	 * The triangle is built lazily on first use and is shared by every instance.
	 */
	private static GeneralPath triangleShape = null;
	private static GeneralPath triangle() {
		// built once and cached
		if (triangleShape != null)
			return triangleShape;

		final GeneralPath triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
		// The base runs from -4 to +4 at y = 4, and the apex sits at (0, -4). This gives an 8 by 8
		// shape centred on the origin, which the translate moves onto the station.
		triangle.moveTo(-4, 4);
		triangle.lineTo(+4, 4);
		triangle.lineTo(+0, -4);
		triangle.closePath();
		triangleShape = triangle;
		return triangle;
	}

	private static final BasicStroke thinStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
	private static final BasicStroke thickStroke = new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

	public final void draw(final Graphics2D g2d, final int width, final int height) {
		final MapStationsModel model = data;
		if (model == null) {
			return;
		}

		final FontMetrics fontMetrics = g2d.getFontMetrics();
		// This is the baseline offset that vertically centres text on the point. For example,
		// leading 0, ascent 12 and descent 3 give 4.
		final int verticalCenter = (fontMetrics.getLeading() + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2;

		g2d.translate(0, yOffset);

		final LinkedList<MapStationsModel.Station> sorted = new LinkedList<MapStationsModel.Station>(model.stations.values());
		// Stations are copied so the model's map is not reordered. Longest ids come first, so
		// shorter ids are drawn later, on top. Ties keep the map's iteration order because
		// List.sort is stable.
		sorted.sort(Comparator.comparingInt((MapStationsModel.Station s) -> s.id.length()).reversed());

		for (final MapStationsModel.Station s : sorted) {
			if (highlighted && s.label.isEmpty())
				continue;

			// The whole layer is already shifted down by yOffset, so stations are mapped into the
			// reduced height. For example, with height 400 and yOffset 30, they are mapped into
			// 370 pixels.
			Point point = s.location.toScreenPoint(width, height - yOffset);

			if (highlighted)
				point.y -= 5;

			g2d.translate(point.x, point.y);

			if (!highlighted && model.initialized && !s.label.isEmpty()) {
				final Rectangle2D bounds = fontMetrics.getStringBounds(s.label, g2d);

				// The box is at least 16 pixels tall and centred on the point. It starts 8 pixels
				// left of the point and ends 9 pixels past the label.
				int h = (int) Math.max(16, bounds.getHeight());

				g2d.setColor(ThemeManager.getInstance().theme.getBackground());
				g2d.fillRect(-8, -h / 2, (int) (8 + bounds.getWidth() + 8 + 1), h); // 1 extra
			}

			final Color color;
			switch (s.state) {
			case BLUE:
				color = ThemeManager.getInstance().theme.getBlue();
				break;
			case GREEN:
				color = ThemeManager.getInstance().theme.getGreen();
				break;
			default:
				color = ThemeManager.getInstance().theme.getStationColor();
				break;
			}

			// The wide background-colored stroke is drawn first and the thin colored stroke on top
			// of it, which leaves a halo around the triangle.
			if (highlighted) {
				g2d.setStroke(thickStroke);

				g2d.setColor(ThemeManager.getInstance().theme.getBackground());
				g2d.draw(triangle());

				g2d.setStroke(thinStroke);

				// draw border
				g2d.setColor(color);
				g2d.draw(triangle());
			} else {
				g2d.setStroke(thinStroke);
				// draw border
				g2d.setColor(color);

				g2d.draw(triangle());

				// draw trailing label
				g2d.drawString(s.label, 8, verticalCenter);
			}
			// Undoing the per-station translate keeps the next station's offset relative to the
			// layer origin.
			g2d.translate(-point.x, -point.y);

		}

		g2d.translate(0, -yOffset);
	}

	/**
	 * There is no method that reverses this, so highlighting stays on for the life of the layer.
	 */
	public final void highlight() {
		yOffset = 30;
		highlighted = true;
	}
}
