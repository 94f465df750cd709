/*
 * Draws the one or two beams of each station in a MapStationsModel with a shared BeamPainter.
 * Active beams are coloured in the theme's gold and the others in its UI border colour.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.AbstractPainter;

import java.awt.Graphics2D;

public class MapBeamPainter extends AbstractPainter<MapStationsModel>{
	
	private final BeamPainter  beamPainter = new BeamPainter();
	
	
	@Override
	protected void doPaint(Graphics2D g, int width, int height) {
		if (getModel() == null) {
			return;
		}

		for (MapStationsModel.Station station : getModel().values()) {
			
			// The colour is set on the Graphics before each beam is painted; a null beam is
			// skipped.
			if (station.getBeam1() != null) {
				if(station.getBeam1().isActiveBeam()){
					g.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
				}else{
					g.setColor(ThemeManager.getInstance().getTheme().getUIBorderColor());
				}
				beamPainter.paint(g, 0, 0, width, height, station.getBeam1());
			}
			if (station.getBeam2() != null) {
				if(station.getBeam2().isActiveBeam()){
					g.setColor(ThemeManager.getInstance().getTheme().getHypolineGold());
				}else{
					g.setColor(ThemeManager.getInstance().getTheme().getUIBorderColor());
				}
				beamPainter.paint(g, 0, 0, width, height, station.getBeam2());
			}

		}

	}


}
