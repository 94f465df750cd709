package edu.pritadex.commons.themes;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Holds the theme in force for the whole suite; switching the mode recolours every open window.
 */
public final class ThemeManager {
	public enum ThemeMode {
		DARK, LIGHT
	}

	private static final ThemeManager INSTANCE = new ThemeManager();
	private final SuiteTheme darkTheme = new SuiteTheme(true);
	private final SuiteTheme lightTheme = new SuiteTheme(false);
	private SuiteTheme theme = darkTheme;

	private ThemeManager() {
	}

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	public SuiteTheme getTheme() {
		return theme;
	}

	public void setMode(ThemeMode mode) {
		theme = mode == ThemeMode.LIGHT ? lightTheme : darkTheme;
		// UIResource colours, so updateComponentTreeUI replaces them again on the next switch.
		final ColorUIResource background = new ColorUIResource(theme.getPlotBackgroundColor());
		final ColorUIResource foreground = new ColorUIResource(theme.getPlotForegroundColor());
		UIManager.put("Panel.background", background);
		UIManager.put("Label.foreground", foreground);
		// A JOptionPane paints its message on Panel.background but in its own foreground.
		UIManager.put("OptionPane.background", background);
		UIManager.put("OptionPane.messageForeground", foreground);
		UIManager.put("TitledBorder.titleColor", foreground);
		for (Window window : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(window);
			window.repaint();
		}
	}
}
