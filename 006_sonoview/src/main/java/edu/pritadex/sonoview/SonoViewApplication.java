/*
 * Plugin entry point that builds and starts a SonoViewManager on initialize, requests its shutdown
 * and drops it on shutdown, and reports not running whenever no manager is held.
 */
package edu.pritadex.sonoview;

import edu.pritadex.commons.suite.ApplicationPlugin;

/**
 * This is the Sonoview plugin.
 * 
 */
public final class SonoViewApplication implements ApplicationPlugin {

	private SonoViewManager app = null;

	public String getName() {
		return "SonoView";
	}

	public void initialize() {
		app = new SonoViewManager();
		app.startup();
	}

	public void shutdown() {
		if (app != null)
			app.onShutdownRequest();
		app = null;
	}

	public boolean isRunning() {
		if (app == null)
			return false;
		return app.isRunning();
	}

}
