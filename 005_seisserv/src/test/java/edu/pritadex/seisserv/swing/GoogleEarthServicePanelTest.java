/*
 * Starts the HTTP service of the panel on a loopback port that was free a moment before, sends GET
 * requests to it and checks status codes and bodies. The tests cover the built-in examples and
 * schema, the KML and XML built from a loaded dataset's epimap.xml, files from one resources
 * folder, and the port being released on stop. Each test gets its own service from start and stops
 * it in stop, which also clears the suite's current data so a dataset loaded by one test does not
 * remain for the next.
 */
package edu.pritadex.seisserv.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.model.headerfiles.HeaderDatabase;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.ProjectDirectories;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the service through its panel on a free port and asks it on 127.0.0.1 only.
 */
class GoogleEarthServicePanelTest {

	/**
	 * Folder of the dataset loaded by one test; the load creates tmp/ in it, where epimap.xml is
	 * then written.
	 */
	@TempDir
	File dataset;

	private int port;
	private GoogleEarthServicePanel panel;

	@BeforeAll
	static void isolateHome() {
		// not a @TempDir: PlatformUtil keeps the first user.home of the JVM for the test classes after this one
		System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
	}

	@BeforeEach
	void start() throws IOException {
		// Binding port 0 lets the system choose a free port; the socket is closed again before the
		// panel binds the same number.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		panel = new GoogleEarthServicePanel(port);
		// The service is started for every test; stop and stopFreesThePort end it.
		panel.setStart();
	}

	@AfterEach
	void stop() {
		panel.setStopping();
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	/** Response code and body of a GET on 127.0.0.1. */
	private Object[] get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		int code = c.getResponseCode();
		// For error codes HttpURLConnection throws from getInputStream, so their body is read from
		// getErrorStream.
		try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
			return new Object[] { code, new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		}
	}

	private String body(String path) throws IOException {
		Object[] r = get(path);
		// The path is the assertion message, so a failure names the request.
		assertEquals(200, r[0], path);
		return (String) r[1];
	}

	@Test
	void servesExamplesAndSchema() throws IOException {
		assertTrue(body("/googleearth?exampleKML").contains("<Placemark><name>KMLSite 3</name>"));
		assertTrue(body("/googleearth?exampleXML").contains("<hypo2map>"));
		assertTrue(body("/googleearth?xsd").contains("<xs:element name=\"hypo2map\" type=\"tHypo2Map\"/>"));
	}

	@Test
	void servesTheLoadedDatasetsEpimap() throws Exception {
		// loads the dataset on another thread, clicking away the "Created default knowledgebase" dialogs
		Thread load = new Thread(() -> SuiteManager.INSTANCE.setCurrentData(
				new ProjectDirectories(new File(dataset, "header.fhd")), new HeaderDatabase()));
		// The load runs off the test thread because it opens modal dialogs; the loop disposes each
		// dialog shown and waits up to 50 ms per round until the thread ends.
		load.start();
		while (load.isAlive()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(w::dispose);
				}
			}
			load.join(50);
		}
		// One site at latitude 52.5 and longitude 13.4, written to the file the service reads for
		// the loaded dataset.
		Files.writeString(new File(dataset, "tmp/epimap.xml").toPath(), "<hypo2map><zoommap><latitude>52.5</latitude>"
				+ "<longitude>13.4</longitude><halfaxis>0.1</halfaxis></zoommap><sites><site><latitude>52.5</latitude>"
				+ "<longitude>13.4</longitude><name>TESTSITE</name></site></sites></hypo2map>");
		String kml = body("/googleearth");
		// KML lists coordinates as longitude,latitude,altitude, here with six decimals.
		assertTrue(kml.contains("<kml ") && kml.contains("<name>TESTSITE</name>") && kml.contains("13.400000,52.500000,0"));
		assertTrue(body("/googleearth?xml").contains("<name>TESTSITE</name>"));
	}

	@Test
	void servesResourcesOnlyFromTheirFolder() throws Exception {
		// the test classes folder is on the class path, so a file written there is a resource
		File folder = new File(new File(getClass().getResource("/").toURI()), "edu/pritadex/hypoline/epimap/gisexport/resources");
		folder.mkdirs();
		Files.writeString(new File(folder, "hello.txt").toPath(), "hello");
		// A file in the folder is served with its content.
		assertEquals("hello", body("/resources/hello.txt"));
		assertEquals(404, get("/resources/missing.txt")[0]);
		// ResourceServlet.class lies beside the resources folder
		assertEquals(404, get("/resources/../ResourceServlet.class")[0]);
		// The folder itself, with no file name, is not served.
		assertEquals(404, get("/resources")[0]);
	}

	@Test
	void stopFreesThePort() throws IOException {
		assertEquals(200, get("/googleearth?xsd")[0]);
		panel.setStopping();
		// Binding the same port right after stop succeeds only if the service let go of it;
		// SO_REUSEADDR lets the bind pass while old connections are still closing.
		try (ServerSocket s = new ServerSocket()) {
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		}
	}
}
