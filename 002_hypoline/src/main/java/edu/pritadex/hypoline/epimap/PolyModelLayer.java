/*
 * Each model in the holder is sent to one shared PolyRenderer. Before rendering, the layer
 * overwrites the model's stroke and, unless its color is the theme default, its color by type.
 * These changes are written into the models themselves, so they remain after painting.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.Layer;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.ui.PolyRenderer;
import edu.pritadex.commons.ui.QualityLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/* reads a list of PolyModels and draws them. */
public final class PolyModelLayer extends QualityLayer<PolyModelHolder> {

	/**
	 * When true, models whose primary and secondary labels are both non-empty are not drawn.
	 */
	boolean skipAnnotated = false;
	private PolyRenderer renderer = new PolyRenderer();

	private static final Stroke thinStroke = new BasicStroke(1f);
	private static final Stroke thickStroke = new BasicStroke(2f);

	@Override
	public final void setRenderQuality(final SwingUtil.RenderQuality quality) {
		super.setRenderQuality(quality);
	}

	public final void draw(final Graphics2D g2d, final int width, final int height) {
		final PolyModelHolder m = (PolyModelHolder) ((Layer<?>) this).data;
		if (m == null)
			return;

		final Theme th = ThemeManager.getInstance().theme;
		final Color defaultColor = ThemeManager.getInstance().theme.getDefaultColor();

		for (final PolyModel p : m.polyModels) {
			if (skipAnnotated)
				if (!p.primaryLabel.equals("") && !p.secondaryLabel.equals(""))
					continue;

			// Every model gets the 1-pixel stroke here, whatever stroke it had before.
			p.stroke = thinStroke;
			// This is a reference comparison, so only the exact default Color instance keeps its
			// color. Hyperbolas take the primary color, circles the secondary color, and all other
			// types pink.
			if (p.color != defaultColor) {
				switch (p.type) {
				case PP_HYPERBOLA:
					p.color = th.getPrimaryColor();
					break;
				case SP_CIRCLE:
					p.color = th.getSecondaryColor();
					break;
				default:
					p.color = Color.PINK;
				}
			}

			renderer.render(g2d, width, height, p);
		}
	}
}
