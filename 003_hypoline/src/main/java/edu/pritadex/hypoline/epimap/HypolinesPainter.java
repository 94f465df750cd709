/*
 * Draws the lines of a HypolinesModel through one shared PolyPainter. Before drawing, it gives
 * each line a colour from the current theme according to its type, except lines that already hold
 * the theme's red.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.AbstractBufferedPainter;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.ui.PolyPainter;
import edu.pritadex.commons.util.SwingUtil;

import java.awt.Color;
import java.awt.Graphics2D;

public class HypolinesPainter extends AbstractBufferedPainter<HypolinesModel> {
	
	private boolean onlyCircles = false;
	private PolyPainter polyPainter = new PolyPainter();
	
	@Override
	public void setRenderQuality(SwingUtil.RenderQuality renderQuality) {
		super.setRenderQuality(renderQuality);
	}

	@Override
	protected void doPaint(final Graphics2D g, final int width, final int height) {

		HypolinesModel model = getModel();
		if (model == null) {
			return;
		}

		SuiteTheme theme = ThemeManager.getInstance().getTheme();
		
		final Color hypolineRed = ThemeManager.getInstance().getTheme().getHypolineRed();
		
		for (PolyModel polyModel : model.hypolines) {

			// With onlyCircles set, lines that name both stations are skipped, so only lines with
			// an empty first or second station name are drawn.
			if (onlyCircles && !polyModel.getStation1().equals("") && !polyModel.getStation2().equals("")) {
				continue;
			}
			
			// This is a reference comparison with the theme's red Color object. Other lines get
			// blue for PP_HYPERBOLA, green for SP_CIRCLE and pink for any other type, and the
			// colour is stored back into the model.
			if(polyModel.getLineColor()!=hypolineRed){
				switch(polyModel.getType()){
				case PP_HYPERBOLA:
					polyModel.setLineColor(theme.getHypolineBlue());
					break;
				case SP_CIRCLE:
					polyModel.setLineColor(theme.getHypolineGreen());
					break;
				default:
					polyModel.setLineColor(Color.PINK);
					break;
				}
			}
			
			polyPainter.paint(g, 0, 0, width, height, polyModel);

		}

	}

	public boolean isOnlyCircles() {
		return onlyCircles;
	}

	public void setOnlyCircles(boolean onlyCircles) {
		this.onlyCircles = onlyCircles;
	}
}
