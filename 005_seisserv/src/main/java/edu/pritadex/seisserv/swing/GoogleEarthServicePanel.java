package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.epimap.gisexport.GoogleEarthIntegrationServlet;
import edu.pritadex.hypoline.epimap.gisexport.ResourceServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Starts and stops an embedded Jetty that hands the loaded dataset's epimap to Google Earth
 * ({@link GoogleEarthIntegrationServlet}) and serves the files under {@link ResourceServlet}'s
 * resources path.
 */
public class GoogleEarthServicePanel extends AbstractServerStatusPanel {

	/** Path of the {@link GoogleEarthIntegrationServlet} */
	public static final String SERVLET_PATH = "/googleearth";

	private final int port;
	private Server server;

	public GoogleEarthServicePanel(int port) {
		super("Google Earth Service");
		this.port = port;
	}

	/**
	 * A failed start (e.g. the port is taken) leaves the panel stopped with the reason as message.
	 */
	@Override
	protected void onStart() {
		server = new Server(port);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(GoogleEarthIntegrationServlet.class, SERVLET_PATH);
		// ResourceServlet reads the file name from the path info, so it needs a prefix mapping.
		context.addServlet(ResourceServlet.class, "/" + ResourceServlet.RESOURCE_PATH + "/*");
		server.setHandler(context);
		try {
			server.start();
			setMessage("http://localhost:" + port + SERVLET_PATH);
			setStarted();
		} catch (Exception e) {
			LogUtil.warn(getClass(), "Could not start the service on port " + port + ": " + e.getMessage());
			onStop();
			setMessage("Could not start on port " + port + ": " + e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		try {
			server.stop();
		} catch (Exception e) {
			LogUtil.warn(getClass(), "Could not stop the service: " + e.getMessage());
		}
		setMessage("");
		setStopped();
	}
}
