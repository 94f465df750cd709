/*
 * Holds the fixed colours of one dark or light theme; the constructor picks each colour once from
 * its dark flag, and since every field is final a theme never changes after it is built. Getters
 * hand out these colour objects, and two of them share fields: getHCenterColor returns the
 * hypoline blue and getZCenterColor returns the foreground. Palette colours repeat by index, and
 * the two altering methods use the same flag to move a colour away from the background or towards
 * it.
 */
package edu.pritadex.commons.themes;

import java.awt.Color;

/**
 * The colours of one theme of the suite. ThemeManager holds one for each ThemeMode.
 */
public class SuiteTheme {
	private final boolean dark;
	private final Color background;
	private final Color foreground;
	private final Color[] palette;
	private final Color hypolineRed;
	private final Color hypolineBlue;
	private final Color hypolineGreen;
	private final Color hypolineGold;
	private final Color axisColor;
	private final Color zSatteliteColor;
	private final Color mEColor;
	private final Color mapBackgroundColor;
	private final Color uIBorderColor;
	private final Color secondaryUIBorderColor;

	/**
	 * Package-private, so only code in this package builds themes; in each pair of colours the
	 * first one is for the dark theme.
	 */
	SuiteTheme(boolean dark) {
		this.dark = dark;
		background = dark ? new Color(0x2b2b2b) : Color.WHITE;
		foreground = dark ? new Color(0xdddddd) : Color.BLACK;
		hypolineRed = dark ? new Color(0xe06666) : new Color(0xcc0000);
		hypolineBlue = dark ? new Color(0x6fa8dc) : new Color(0x0b5394);
		hypolineGreen = dark ? new Color(0x93c47d) : new Color(0x38761d);
		hypolineGold = dark ? new Color(0xffd966) : new Color(0xbf9000);
		axisColor = dark ? Color.LIGHT_GRAY : Color.DARK_GRAY;
		// The satellite colour is gray in both themes.
		zSatteliteColor = Color.GRAY;
		mEColor = dark ? new Color(0xc27ba0) : new Color(0x741b47);
		mapBackgroundColor = dark ? new Color(0x3c3f41) : new Color(0xf3f3f3);
		uIBorderColor = dark ? new Color(0x555555) : Color.GRAY;
		secondaryUIBorderColor = dark ? new Color(0x3c3f41) : Color.LIGHT_GRAY;
		// Both palettes hold six colours, so getPaletteColor repeats every six indexes.
		palette = dark
				? new Color[] { new Color(0x6fa8dc), new Color(0x93c47d), new Color(0xf6b26b), new Color(0xc27ba0), new Color(0x76a5af), new Color(0xffd966) }
				: new Color[] { new Color(0x1f4e99), new Color(0x38761d), new Color(0xb45f06), new Color(0x741b47), new Color(0x134f5c), new Color(0x7f6000) };
	}

	public Color getHypolineRed() {
		return hypolineRed;
	}

	public Color getHypolineBlue() {
		return hypolineBlue;
	}

	public Color getHypolineGreen() {
		return hypolineGreen;
	}

	public Color getHypolineGold() {
		return hypolineGold;
	}

	public Color getAxisColor() {
		return axisColor;
	}

	/**
	 * Reuses the hypoline blue field instead of keeping a colour of its own.
	 */
	public Color getHCenterColor() {
		return hypolineBlue;
	}

	/**
	 * The same colour as getPlotForegroundColor.
	 */
	public Color getZCenterColor() {
		return foreground;
	}

	public Color getZSatteliteColor() {
		return zSatteliteColor;
	}

	public Color getMEColor() {
		return mEColor;
	}

	public Color getMapBackgroundColor() {
		return mapBackgroundColor;
	}

	public Color getPlotBackgroundColor() {
		return background;
	}

	public Color getPlotForegroundColor() {
		return foreground;
	}

	public Color getUIBorderColor() {
		return uIBorderColor;
	}

	public Color getSecondaryUIBorderColor() {
		return secondaryUIBorderColor;
	}

	/** Colour number index of the palette, repeating after its end. */
	public Color getPaletteColor(int index) {
		// floorMod keeps negative indexes in range: index 7 gives colour 1 and index -1 gives
		// colour 5, where % would give -1 and throw.
		return palette[Math.floorMod(index, palette.length)];
	}

	/** The colour moved a step away from the background: brighter on a dark theme, darker on a light one. */
	public Color getAltered(Color color) {
		// Color.brighter and darker return a new colour and leave the argument unchanged.
		return dark ? color.brighter() : color.darker();
	}

	/** The colour moved a step towards the background. */
	public Color getAlteredInverse(Color color) {
		return dark ? color.darker() : color.brighter();
	}
}
