/*
 * Returns Swing's etched border, which the time-selection strip puts around its date panel and
 * slider.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.themes.SuiteTheme;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class SonoViewBorderFactory {
	
	private static SuiteTheme theme = null;
	
	public static Border getSonoViewBorder(){
		return BorderFactory.createEtchedBorder();
	}
	
}
