/*
 * Creates the application on initialize and registers this plugin with the suite manager, then
 * closes and drops it on shutdown.
 */
package edu.pritadex.hypoline;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.SuitePlugin;

/**
 * Suite plugin that starts and stops HypoLine
 */
public class HypolinePlugin implements SuitePlugin	 {
	private HypoLineApplication app = null;

	@Override
	public String getName() {
		return "HypoLine";
	}

	@Override
	public void initialize() {
		app = new HypoLineApplication();
		SuiteManager.INSTANCE.setHypoLineApplication(this);
	}

	@Override
	public void shutdown() {
		if (app != null) {
			app.close();
		}
		// Clearing the reference makes isRunning return false until the next initialize.
		app = null;
	}

	@Override
	public boolean isRunning()	{
		if(app == null)
			return false;
		return app.running;
	}
}
