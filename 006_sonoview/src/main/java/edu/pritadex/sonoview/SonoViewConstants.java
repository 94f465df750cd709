/*
 * Shared SonoView constants, including black as the default detection color.
 */
package edu.pritadex.sonoview;

import java.awt.Color;

/**
 * global app constants.
 */
public class SonoViewConstants {

	public static final int PICK_START_PARTITION = 5;
	
	public static final Color DEFAULT_DETECTION_COLOR = Color.black;
	
}
