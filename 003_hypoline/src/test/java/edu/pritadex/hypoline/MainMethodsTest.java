/*
 * Runs the main methods of three views and checks that each one opens a window with real content:
 * the help dialog, the beam view on a generated dataset and a painted image view. The home folder
 * is isolated once for the class through the shared isolate helper. After the test every window is
 * disposed on the event dispatch thread and the current data is cleared, so the next test starts
 * with no frames open and no dataset loaded.
 */
package edu.pritadex.hypoline;

import static edu.pritadex.hypoline.ArrayMagnitudeProtocolTest.answer;
import static edu.pritadex.hypoline.NetworkHypoLineTest.find;
import static edu.pritadex.hypoline.NetworkHypoLineTest.onEdt;
import static edu.pritadex.hypoline.NetworkHypoLineTest.writeDataset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.JFrameHelper;
import edu.pritadex.hypoline.ui.InitialHelpDialog;
import edu.pritadex.hypoline.ui.arraybeamprocessing.BeamView;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The main methods of HypoLine's views show their windows. */
class MainMethodsTest {

	@TempDir
	static File home;

	@TempDir
	File dir;

	@BeforeAll
	static void isolate() throws Exception {
		ArrayMagnitudeProtocolTest.isolate(home);
	}

	@AfterEach
	void stop() throws Exception {
		// Disposing goes through onEdt, so it runs in order with any Swing work still queued by
		// the views.
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	@Test
	void mainMethodsShowTheirWindows() throws Exception {
		// the help text around the overview image from the classpath, in a message dialog
		JDialog help = answer(() -> InitialHelpDialog.main(new String[0]), null);
		onEdt(() -> {
			String html = find(help, JEditorPane.class).get(0).getText();
			// The greedy leading .* makes the capture the last img src in the text; if there is no
			// img tag the text comes back unchanged and the endsWith check fails.
			String src = html.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
			// Reading the URL shows the image resolves from the classpath; a null result from
			// ImageIO.read would throw here and fail the test.
			assertTrue(src.endsWith("Overview.jpg") && ImageIO.read(new java.net.URL(src)).getWidth() > 0, html);
			assertTrue(html.contains("Welcome and thank you for using JHypoLine"), html);
		});
		// the beams of the first SNS (BELL, 4 sites) of the dataset named as argument
		BeamView.main(new String[] { writeDataset(dir).getPath() });
		onEdt(() -> {
			// The first showing JFrame is taken; get() throws if main opened none.
			JFrame frame = (JFrame) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JFrame).findFirst().get();
			// Four sites give four subarrays of three, so four back azimuths are expected.
			assertEquals(4, find(frame, BeamView.class).get(0).getBeam().getBazi().length);
		});
		// three views of one hodogram image, two of them warped
		Method main = Class.forName("edu.pritadex.hypoline.ui.threecomp.BufferedImage3dView").getMethod("main", String[].class);
		// setAccessible lets the reflective call through even if the declaring class is not
		// public.
		main.setAccessible(true);
		onEdt(() -> main.invoke(null, (Object) new String[0]));
		onEdt(() -> {
			assertTrue(JFrameHelper.jf.isShowing());
			JComponent view = (JComponent) JFrameHelper.panel.getComponent(0);
			// Paints the view into an offscreen image and samples every third pixel; more than
			// three distinct colours means more than a plain background was drawn.
			BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.paint(img.getGraphics());
			Set<Integer> colours = new HashSet<>();
			for (int x = 0; x < img.getWidth(); x += 3) {
				for (int y = 0; y < img.getHeight(); y += 3) {
					colours.add(img.getRGB(x, y));
				}
			}
			assertTrue(colours.size() > 3, "painted: " + colours.size());
		});
	}
}
