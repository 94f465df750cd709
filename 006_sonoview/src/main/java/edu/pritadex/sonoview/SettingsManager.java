/*
 * Keeps one shared SonoViewConfiguration behind a static singleton: callers read it with
 * getUserConfiguration and replace it with setUserConfiguration, which by default calls
 * onDataChanged on SonoViewManager's singleton so dependents can react.
 */
package edu.pritadex.sonoview;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class encapsulates the user configuration object.
 * 
 */
public final class SettingsManager {

	private static final SettingsManager instance = new SettingsManager();

	private SonoViewConfiguration sonoViewConfiguration = new SonoViewConfiguration();

	public static final FileNameExtensionFilter[] RUNTIME_CONFIGURATION_FILE_FILTERS = new FileNameExtensionFilter[] { new FileNameExtensionFilter(
			"Sonoview configuration files (*.sonoview, *.xml)", "sonoview", "xml") };

	public static final SettingsManager getInstance() {
		return instance;
	}

	public final SonoViewConfiguration getUserConfiguration() {
		return sonoViewConfiguration;
	}

	public final void setUserConfiguration(SonoViewConfiguration config) {
		setUserConfiguration(config, true);
	}

	public final void setUserConfiguration(SonoViewConfiguration config,
			boolean inform) {
		// Stores the given reference itself, not a copy; with inform false the swap happens
		// without any notification.
		sonoViewConfiguration = config;
		if (inform)
			SonoViewManager.getInstance().onDataChanged();
	}

}
