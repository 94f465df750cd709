/*
 * For each station, renders its left and right arcs through one shared ArrowRenderer. A null arc
 * is skipped. Active arcs use the theme's marker color and inactive arcs use the inactive color.
 * The color is set on the graphics just before each render call.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.Layer;

import java.awt.Graphics2D;

public final class StationLayer extends Layer<MapStationsModel> {

	private final ArrowRenderer stationMarkers = new ArrowRenderer();

	public final void draw(final Graphics2D g, final int width, final int height) {
		final MapStationsModel model = data;
		if (model == null) {
			return;
		}

		for (final MapStationsModel.Station s : model.stations.values()) {
			final MapStationsModel.Station currentStationRef = s;
			if (currentStationRef.leftArc != null) {
				if (currentStationRef.leftArc.active)
					g.setColor((ThemeManager.getInstance().theme.getMarkerColor()));
				else
					g.setColor((ThemeManager.getInstance().theme.getInactiveColor()));

				stationMarkers.render(g, width, height, currentStationRef.leftArc);
			}

			if (currentStationRef.rightArc != null) {
				if (currentStationRef.rightArc.active)
					g.setColor((ThemeManager.getInstance().theme.getMarkerColor()));
				else
					g.setColor((ThemeManager.getInstance().theme.getInactiveColor()));

				stationMarkers.render(g, width, height, currentStationRef.rightArc);
			}
		}
	}
}
