package edu.pritadex.hypoline.util;

import java.awt.Font;

public class HypoLineFonts {

	/**
	 * Fixed fonts of size 8 and 10, plus a shared padding value for text.
	 */
	public static final Font smallMapFont = new Font("Arial", 0, 8);
	public static final Font semiSmallMapFont = new Font("Arial", 0, 10);
	
	public static final int textPadding = 3;
	
}
