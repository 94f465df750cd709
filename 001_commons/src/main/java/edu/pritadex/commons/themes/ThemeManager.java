package edu.pritadex.commons.themes;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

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
		UIManager.put("Panel.background", theme.getPlotBackgroundColor());
		UIManager.put("Label.foreground", theme.getPlotForegroundColor());
		for (Window window : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(window);
			window.repaint();
		}
	}
}
