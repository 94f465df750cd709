package edu.pritadex.commons.themes;

import java.awt.Color;

/**
 * Gives a colour when it is asked, so that a painter follows the theme in force.
 */
public interface ColorProvider {
	Color get();
}
