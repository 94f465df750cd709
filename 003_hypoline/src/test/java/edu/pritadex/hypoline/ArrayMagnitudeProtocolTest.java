/*
 * Drives HypoLine through its Swing interface in four scenarios: array beams, local magnitude,
 * protocol handling and conversion of an old text protocol. Each test writes the dataset to its
 * own temporary folder, starts a new plugin on it and shuts everything down afterwards; user.home
 * and the time zone are set once for the class. Swing work runs through onEdt. Steps that open
 * modal dialogs go through answer, which runs the step later on the EDT and clicks the dialog from
 * the test thread. settle waits after steps that rebuild views. The checks compare results with
 * values derived from the event position EX, EY and the generated arrivals.
 */
package edu.pritadex.hypoline;

import static edu.pritadex.hypoline.NetworkHypoLineTest.EX;
import static edu.pritadex.hypoline.NetworkHypoLineTest.EY;
import static edu.pritadex.hypoline.NetworkHypoLineTest.START;
import static edu.pritadex.hypoline.NetworkHypoLineTest.VPVS;
import static edu.pritadex.hypoline.NetworkHypoLineTest.arrivals;
import static edu.pritadex.hypoline.NetworkHypoLineTest.button;
import static edu.pritadex.hypoline.NetworkHypoLineTest.click;
import static edu.pritadex.hypoline.NetworkHypoLineTest.find;
import static edu.pritadex.hypoline.NetworkHypoLineTest.key;
import static edu.pritadex.hypoline.NetworkHypoLineTest.mouse;
import static edu.pritadex.hypoline.NetworkHypoLineTest.onEdt;
import static edu.pritadex.hypoline.NetworkHypoLineTest.writeDataset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.protocol.ProtConvert;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.ui.arraybeamprocessing.BeamView;
import edu.pritadex.hypoline.ui.arraybeamprocessing.FKAnalysis;
import edu.pritadex.hypoline.ui.arrayselection.ArraySelectionButton;
import edu.pritadex.hypoline.ui.magnitude.MagnitudePanel;
import edu.pritadex.hypoline.ui.singlewindow.SingleWindowFrame;
import edu.pritadex.hypoline.ui.trace.ArrayModeTraceRenderer;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.trace.StationView;
import edu.pritadex.hypoline.ui.trace.TraceRenderer;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Array mode, magnitude mode and the protocol, each worked by clicks, keys and menus in HypoLine
 * started as Tools > HypoLine starts it, on the dataset NetworkHypoLineTest generates (one
 * synthetic event, 7 SNS). Dialogs the program opens are answered.
 */
class ArrayMagnitudeProtocolTest {

	/** back azimuth and apparent P velocity of the event at BELL: the event lies 1.5 km E, 2 km S, 2 km deep */
	static final double BAZI = Math.toDegrees(Math.atan2(EX, EY)), VAPP = 3.0 * Math.sqrt(2.5 * 2.5 + 4) / 2.5;

	/**
	 * Static, so JUnit creates it once, before the BeforeAll method that points user.home at it.
	 */
	@TempDir
	static File home;

	/** what the step of the last {@link #answer} threw, once it has run to its end */
	private static Throwable[] edtError;

	/**
	 * A new folder for each test, so each test generates and loads its own copy of the dataset.
	 */
	@TempDir
	File dir;

	/**
	 * JUnit creates a new test instance for each test method, so each test gets a fresh plugin.
	 */
	private final HypolinePlugin plugin = new HypolinePlugin();
	private SingleWindowFrame frame;
	private HypoLineManager hl;

	@BeforeAll
	static void isolate() throws Exception {
		isolate(home);
	}

	/** user.home in a temporary folder, SeisServ's time zone, no message dialogs from LogUtil */
	static void isolate(File home) throws Exception {
		// Set before any test starts the plugin, so every path the program builds from user.home
		// lies in the temporary folder.
		System.setProperty("user.home", home.getAbsolutePath());
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // as SeisServ sets it
		// headLess is private and static, so it is reached by reflection and set with a null
		// instance. A modal message dialog would block the EDT with no step waiting to answer it.
		Field f = LogUtil.class.getDeclaredField("headLess");
		f.setAccessible(true);
		f.setBoolean(null, true);
	}

	@BeforeEach
	void start() throws Exception {
		// The header is loaded on the test thread first; initialize then runs on the EDT, as a
		// menu action would run it.
		LoadHeaderUtil.loadHeader(writeDataset(dir));
		onEdt(() -> {
			plugin.initialize();
			// Read only after initialize has run.
			hl = HypoLineManager.INSTANCE;
			frame = hl.getHlApp().getMainFrame();
		});
	}

	@AfterEach
	void stop() throws Exception {
		onEdt(() -> {
			// All windows are disposed, because answer takes any showing JDialog and must not find
			// one left by an earlier test.
			plugin.shutdown();
			Arrays.stream(Window.getWindows()).forEach(Window::dispose);
		});
		// Clears the current data, so the next test's loadHeader starts without the previous
		// dataset.
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	/** P and S corrections clicked on BELL give both beams; B the median beam; F the f-k map; C the array response. */
	@Test
	void arrayModeBeamsFkAndArrayResponse() throws Exception {
		BeamView p = hl.getpBeamView(), s = hl.getsBeamView();
		onEdt(() -> {
			// The mode is set before the array is selected, so the zoom view is built with the
			// array-mode renderers.
			hl.getConfig().setHypoLineMode(HypoLineMode.ARRAY);
			select("BELL");
			zoom(1.5, 3.5);
		});
		settle();
		onEdt(() -> {
			// A left click at the P arrival and a right click at the S arrival on each site trace
			// set the corrections. The beam traces are ArrayModeTraceRenderer instances and are
			// skipped.
			for (TraceRenderer r : renderers()) {
				if (!(r instanceof ArrayModeTraceRenderer)) {
					click(r, arrivals(r.getModel().getId())[0], MouseEvent.BUTTON1);
					click(r, arrivals(r.getModel().getId())[1], MouseEvent.BUTTON3);
				}
			}
			assertEquals(2, find(frame.getStationZoomView(), ArrayModeTraceRenderer.class).size(), "P and S beam traces");
			// Four sites taken three at a time give four combinations, hence four solutions.
			assertEquals(4, p.getBeam().getBazi().length, "one solution per 3 of the 4 sites");
			assertEquals(4, s.getBeam().getBazi().length);
			for (float b : p.getBeam().getBazi()) {
				// BAZI comes from atan2(EX, EY); with the event 1.5 km E and 2 km S, atan2(1.5,
				// -2) is about 143.1 degrees.
				assertEquals(BAZI, b, 10);
			}
			// B replaces the single solutions with the median beam, which the tighter 3 degree
			// tolerances then check.
			key(p, KeyEvent.VK_B, 0);
			key(s, KeyEvent.VK_B, 0);
			assertEquals(BAZI, p.getMeanBazi(), 3);
			assertEquals(BAZI, s.getMeanBazi(), 3);
			// The apparent velocity is 1 over the slowness. VAPP = 3.0 * sqrt(6.25 + 4) / 2.5,
			// about 3.84 km/s; the S beam should be slower by the factor VPVS.
			assertEquals(VAPP, 1 / p.getMeanSlow(), 0.3);
			assertEquals(VAPP / VPVS, 1 / s.getMeanSlow(), 0.2);
			assertEquals(p.getMeanBazi(), site("BELLC").getpBeamAngle(), 1, "the median beam is the array's result");
			// the reference site, the last one, keeps its corrections as simulated ones, for S as for P
			SiteModel ref = p.getCurrentSitesDetail().get(p.getCurrentSitesDetail().size() - 1);
			assertEquals(ref.getpCorr(), ref.getSimulatedpCorr(), 1e-6);
			assertEquals(ref.getsCorr(), ref.getSimulatedsCorr(), 1e-6, "S onsets are simulated relative to the reference too");
			// F toggles the f-k map: the first press builds it, and the second press at 1125
			// removes it, so fkMap then returns null.
			key(p, KeyEvent.VK_F, 0);
			int[] max = argMax(fkMap(p));
			int c = (fkMap(p).length - 1) / 2;
			// The first map index is used as the x slowness and the second as y, both relative to
			// the centre index c. The math angle of the peak is turned into an azimuth and
			// compared with BAZI.
			assertEquals(BAZI, MathUtil.convertMathAngleToAzimuth(Math.toDegrees(Math.atan2(max[1] - c, max[0] - c))), 10);
			key(p, KeyEvent.VK_F, 0);
			assertNull(fkMap(p));
		});
		// C opens a modal dialog asking for the frequency, so the key press goes through answer,
		// which presses OK and keeps the default.
		answer(() -> key(p, KeyEvent.VK_C, 0), "OK"); // asks the frequency, 20 Hz
		onEdt(() -> {
			int c = (fkMap(p).length - 1) / 2;
			assertTrue(Arrays.equals(new int[] { c, c }, argMax(fkMap(p))), "the response peaks at zero slowness");
		});
	}

	/** Amplitudes picked by hand on BELLC-SE and with B on every station give ML per site, their mean and the panel's ML. */
	@Test
	void magnitudeModeMlPerSiteAndMean() throws Exception {
		onEdt(() -> {
			// The epicenter is set first, because ML needs the distance from each site.
			hl.getEpiMapDb().getEpiCenter().setXY(EX, EY);
			hl.getEpiMapDb().updateEpiCenter();
			hl.getConfig().setHypoLineMode(HypoLineMode.MAGNITUDE);
			select("BELL");
			zoom(1.5, 6);
		});
		settle();
		onEdt(() -> {
			// The second trace in the zoom view, the SE component of BELLC.
			TraceRenderer se = renderers().get(1);
			float[] v = se.getDeftrace().getSamples();
			// Indices of the largest and smallest sample; on ties the first one is kept.
			int hi = 0, lo = 0;
			for (int i = 0; i < v.length; i++) {
				hi = v[i] > v[hi] ? i : hi;
				lo = v[i] < v[lo] ? i : lo;
			}
			double t0 = se.getModel().getStart() - START;
			// The sample index is turned into seconds at 500 samples per second and added to the
			// trace start t0 relative to START.
			click(se, t0 + hi / 500.0, MouseEvent.BUTTON1);
			click(se, t0 + lo / 500.0, MouseEvent.BUTTON3);
			SiteModel bell = site("BELLC");
			// Half the peak-to-peak, divided by 1000: a maximum of 1200 and a minimum of -800 give
			// 2000 / 2000 = 1.0. The tolerance is 2%.
			assertEquals((v[hi] - v[lo]) / 2000, bell.getMagnitudeAmpMy(), 0.02 * bell.getMagnitudeAmpMy());
			// The distance is hypot(1.5, 2) = 2.5 km, and ML must match LocalMagnitude to within
			// 0.05.
			assertEquals(new LocalMagnitude().calcMl((float) Math.hypot(EX, EY), bell.getMagnitudeAmpMy()), bell.getMagnitudeMl(), 0.05);
		});
		// For each other SNS, the views rebuilt by the selection must settle before B picks the
		// amplitude on the first trace.
		for (String sns : List.of("KIR", "LOEV", "WIED", "BEHN", "HIDD", "NBRE")) {
			onEdt(() -> select(sns));
			settle();
			onEdt(() -> key(renderers().get(0), KeyEvent.VK_B, 0));
		}
		onEdt(() -> {
			SiteModel bell = site("BELLC");
			MagnitudePanel panel = hl.getMagnitudePanel();
			double mean = 0;
			for (String id : List.of("BELLC", "KIR1C", "LOEV1C", "WIEDC", "BEHNC", "HIDDC", "NBREC")) {
				assertTrue(site(id).getMagnitudeAmpMy() > 0.1 && site(id).getMagnitudeMl() > 0, id);
				// The expected mean is the plain average of the seven site magnitudes.
				mean += site(id).getMagnitudeMl() / 7;
			}
			assertTrue(site("LOEV1C").getMagnitudeMl() > site("WIEDC").getMagnitudeMl(), "same amplitudes, farther away");
			// B makes the panel compute the mean ML, and T writes the text protocol into its text
			// area.
			key(panel, KeyEvent.VK_B, 0);
			assertEquals(mean, panel.getMl(), 1e-4);
			key(panel, KeyEvent.VK_T, 0);
			String text = find(panel, JTextArea.class).get(0).getText();
			assertTrue(text.contains("BELLC Amp[my] " + MathUtil.format3Digits(bell.getMagnitudeAmpMy()) + " ML "
					+ MathUtil.format2Digits(bell.getMagnitudeMl())) && text.contains("Mean ML " + MathUtil.format2Digits((float) mean)), text);
		});
	}

	/**
	 * Results menu: save new and update, reset, load, bulletin with delete; Shift+Left/Right step
	 * through the entries; File > Print; Alt+M loads the saved entry as master event.
	 */
	@Test
	void protocolSaveResetLoadBulletinStepPrintAndMasterEvent() throws Exception {
		EventWindowModel ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();
		// A one-element array, because a lambda can only write to an effectively final local
		// through an object it holds.
		double[] origin = { 0 };
		onEdt(() -> zoom(0.5, 6));
		settle();
		onEdt(() -> {
			for (TraceRenderer r : renderers()) {
				// S onsets are picked first. P onsets follow in reverse order, so the last P
				// click, on BELLC, leaves that site active.
				click(r, arrivals(r.getModel().getId())[1], MouseEvent.BUTTON3);
			}
			for (int i = renderers().size() - 1; i >= 0; i--) { // BELLC, the first, ends active
				click(renderers().get(i), arrivals(renderers().get(i).getModel().getId())[0], MouseEvent.BUTTON1);
			}
			hl.getEpiMapDb().getEpiCenter().setXY(EX, EY);
			hl.getEpiMapDb().updateEpiCenter();
			// An ML of 1.2 is set so that saving and loading it can be checked.
			hl.getMagnitudePanel().setMl(1.2f);
			// Read after the epicenter update, which sets the onset time.
			origin[0] = hl.getEpiMapDb().getEpiCenter().getOnsetTime();
		});
		File xml = hl.getProtFileManager().getProtFile();
		// Saving asks whether to create a new event or update one. The second save moves the BELLC
		// S pick by 0.1 s and updates, so the file still holds one entry with the moved pick.
		answer(() -> item("Results", "Save to protocol").doClick(), "Create new event");
		onEdt(() -> click(renderer("BELLC"), arrivals("BELLC")[1] + 0.1, MouseEvent.BUTTON3));
		answer(() -> item("Results", "Save to protocol").doClick(), "Update existing event");
		List<ProtEntry> saved = entries(xml);
		assertEquals(1, saved.size());
		ProtEntry.Pick bellPick = saved.get(0).getPicks().stream().filter(k -> k.getSiteId().equals("BELLC")).findFirst().get();
		assertEquals(START + arrivals("BELLC")[1] + 0.1, bellPick.getS(), 0.01);
		// The origin time must lie within 0.5 s of START + 1 and must be saved unchanged as
		// tSource.
		assertEquals(START + 1.0, origin[0], 0.5);
		assertEquals(origin[0], saved.get(0).getHypoX().gettSource(), 1e-6, "the origin time");
		onEdt(() -> {
			// Reset must set the picks and ML to NaN and unset the epicenter before the load
			// restores them.
			item("Results", "Reset results").doClick();
			assertTrue(Double.isNaN(site("BELLC").getpPick()) && Float.isNaN(hl.getMagnitudePanel().getMl()));
			assertFalse(hl.getEpiMapDb().getEpiCenter().isEpiCenterSet());
			item("Results", "Load from protocol").doClick(); // the one entry of this window loads without asking
			assertEquals(bellPick.getP(), site("BELLC").getpPick(), 1e-9);
			assertEquals(bellPick.getS(), site("BELLC").getsPick(), 1e-9);
			assertEquals(1.2f, hl.getMagnitudePanel().getMl());
			assertEquals(EX, hl.getEpiMapDb().getEpiCenter().getX(), 0.01);
		});
		// a second entry 3 s later, a 2 s window, then step back and forth
		long first = saved.get(0).getDate();
		onEdt(() -> {
			// A 2000 ms window 3 s after the first entry, so the next save creates a second entry.
			ewm.setLength(2000);
			ewm.setStartEpochTimeMs(first + 3000);
		});
		answer(() -> item("Results", "Save to protocol").doClick(), "Create new event");
		assertEquals(2, entries(xml).size());
		StationView overview = frame.getStationView();
		// Shift+Left moves to the previous entry and Shift+Right to the next one; each step opens
		// a dialog that is answered with OK.
		answer(() -> key(overview, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), "OK");
		assertEquals(first, ewm.getStartEpochTimeMs());
		answer(() -> key(overview, KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), "OK");
		assertEquals(first + 3000, ewm.getStartEpochTimeMs());
		// bulletin: delete the second entry, then OK without a selected row
		JDialog bulletin = answer(() -> item("Results", "Show protocol bulletin").doClick(), null);
		// Row 1 is the second entry, three seconds later; deleting it leaves one row.
		onEdt(() -> {
			JTable table = find(bulletin, JTable.class).get(0);
			assertEquals(2, table.getRowCount());
			table.setRowSelectionInterval(1, 1);
			button(bulletin, "Delete entry from database").doClick();
			assertEquals(1, table.getRowCount());
		});
		// OK is pressed in a separate EDT task. The item click that opened the modal bulletin
		// returns, inside answer, only after the dialog closes, so the next task sees anything the
		// step threw.
		onEdt(() -> button(bulletin, "OK").doClick());
		onEdt(() -> assertNull(edtError[0], "OK without a selected row"));
		// With no row selected, OK must leave the window where it is.
		assertEquals(first + 3000, ewm.getStartEpochTimeMs());
		assertEquals(List.of(first), entries(xml).stream().map(ProtEntry::getDate).collect(Collectors.toList()));
		// print
		onEdt(() -> item("File", "Print").doClick());
		File[] exports = SuiteManager.INSTANCE.getProjectDirectories().getExportsDirectory().listFiles();
		assertEquals(12, exports.length);
		for (File f : exports) {
			// PDFs are read as ISO-8859-1 so that any byte decodes to one character; the other
			// files must load as images with a positive width.
			assertTrue(f.getName().endsWith(".pdf") ? Files.readString(f.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF")
					: ImageIO.read(f).getWidth() > 0, f.getName());
		}
		// Alt+M: the saved entry as master event
		TraceRenderer bellc = renderer("BELLC");
		// The P click on BELLC comes first, then Alt+M opens a file chooser; answer returns it
		// without pressing a button.
		onEdt(() -> click(bellc, arrivals("BELLC")[0], MouseEvent.BUTTON1));
		JDialog chooser = answer(() -> key(bellc, KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK), null);
		onEdt(() -> {
			JFileChooser jfc = find(chooser, JFileChooser.class).get(0);
			// Choosing the protocol file and approving it loads its entry as the master event,
			// which starts at the saved origin time.
			jfc.setSelectedFile(xml);
			jfc.approveSelection();
		});
		onEdt(() -> {
			assertNull(edtError[0]);
			assertTrue(hl.getMasterEventManager().isInitialized());
			assertEquals(origin[0], hl.getMasterEventManager().getStartme(), 1e-6);
			assertNotNull(hl.getMasterEventManager().getMeTrace(bellc.getModel(), TraceRenderer.TraceType.TRACE_Z));
		});
	}

	/** An old text protocol in the tmp folder is converted to the XML protocol. */
	@Test
	void protConvertConvertsAnOldTextProtocol() throws Exception {
		// Fixed-width fields place each value at the column position the old format uses.
		String pick = String.format("%-16s%-35s%-38s%-16s%s", "PICK BELLC", "23:44:02.0670z", "23:44:02.8480z", "23:44:02.0655d", "23:44:02.8510d ");
		String array = String.format("%-67s%-17s%-16s%-10s%s", "ARRAY   BELL1-BELL4", "3.670 / 143.3", "2.260 / 140.1", "1", "2");
		// The text protocol is written to the tmp folder under the file name hypoprot.txt, where
		// convertAll reads it.
		Files.writeString(new File(SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder(), "hypoprot.txt").toPath(), String.join("\n",
				"ENTRY   368   lat:nn", "DATE 17.12.2016 23:44:01.0000  >ID:   1375", pick, "AMPL BELLC-z 23:44:02.8367 0.07 1.0679 mm 5.0 20.0 1.0yw -1.0fk",
				"SETUP 1 2 0", "TIME 1482018241z 30.0z 0.1z 0.3z", "VIEW BELLC 1.0 20.0 1.5 x 500.0", "MAP 45.0 12.0 0.5 0 0 0.5 250.0 1.0",
				"MODEL halfspace def 2.0k ( 3.0 1.0 5.0)", array, "CIRCLE BELLC       23:44:01.5000 2.0k 0.78 2.50",
				"HYPO_X 17.12.2016 23:44:01.5000 -0.01774 0.01326 2.0 1.1 time 1.5 -2.0 47.0 7.0", ""));
		onEdt(() -> new ProtConvert().convertAll());
		ProtEntry e = entries(hl.getProtFileManager().getProtFile()).get(0);
		assertEquals(368, e.getEntry());
		// The DATE line's 23:44:01 must equal START + 1 s; this holds because isolate made UTC the
		// default zone.
		assertEquals((long) (START + 1) * 1000, e.getDate());
		assertEquals(START + 1.5, e.getHypoX().gettSource(), 1e-6);
		assertEquals(-0.01774, e.getHypoX().getLat(), 1e-9);
		assertEquals("halfspace", e.getModel().getLayerModel());
		ProtEntry.Pick p = e.getPicks().get(0);
		// Rounded to 0.1 ms, since the parsed seconds plus START are not exact in binary doubles.
		assertEquals(List.of("BELLC", START + 2.067, START + 2.848, START + 2.0655, START + 2.851),
				List.of(p.getSiteId(), round(p.getP()), round(p.getS()), round(p.getpCorr()), round(p.getsCorr())));
		assertEquals(START + 2.8367, e.getAmpls().get(0).getStart(), 1e-6);
		// The ARRAY line for BELL1-BELL4 is stored under BELLC, and its first pair gives the
		// velocity 3.67 and the angle 143.3.
		assertEquals(List.of("BELLC", 143.3, 3.67), List.of(e.getArrays().get(0).getId(), e.getArrays().get(0).getpBeamDegree(),
				e.getArrays().get(0).getpBeamAppVelocity()));
		assertEquals(List.of("BELLC", 20f), List.of(e.getViews().get(0).getTrace(), e.getViews().get(0).getFu()));
	}

	/** lets the views rebuilt by a step be laid out and painted: clicks are mapped with the painted sizes */
	private static void settle() throws Exception {
		// After the sleep, the empty EDT task returns only once the events queued before it,
		// layout and painting included, have run.
		Thread.sleep(300);
		onEdt(() -> {
		});
	}

	private static double round(double t) {
		return Math.round(t * 1e4) / 1e4;
	}

	private static List<ProtEntry> entries(File xml) {
		// A separate ProtFileManager reads the file directly, independent of the running program's
		// manager; load must succeed.
		ProtFileManager pfm = new ProtFileManager(xml.getAbsolutePath());
		assertTrue(pfm.load());
		return pfm.getProtEntries();
	}

	private void select(String sns) {
		ArraySelectionButton b = find(frame.getArraySelectionView(), ArraySelectionButton.class).stream()
				.filter(x -> x.getText().equals(sns)).findFirst().get();
		// A left click just inside the button selects the array.
		mouse(b, 2, 2, MouseEvent.BUTTON1);
	}

	/** Sets the zoom view to t1..t2 s after the campaign start. */
	private void zoom(double t1, double t2) {
		StationView v = frame.getStationView();
		// Markers are fractions of the overview window: START + 1.5 in a window starting at START
		// and 10 s long gives 0.15.
		v.getMarkerModel().setMarker("1a", (START + t1 - v.getStart()) / v.getLength(), null);
		v.getMarkerModel().setMarker("1b", (START + t2 - v.getStart()) / v.getLength(), null);
	}

	private TraceRenderer renderer(String id) {
		return renderers().stream().filter(r -> r.getModel().getId().equals(id)).findFirst().get();
	}

	private List<TraceRenderer> renderers() {
		return find(frame.getStationZoomView(), TraceRenderer.class);
	}

	private static SiteModel site(String id) {
		return HypoLineManager.INSTANCE.getSites().stream().filter(s -> s.getId().equals(id)).findFirst().get().getChild();
	}

	private static double[][] fkMap(BeamView view) throws Exception {
		// fkAnalysis is a private field; null means no map is shown.
		Field f = BeamView.class.getDeclaredField("fkAnalysis");
		f.setAccessible(true);
		return f.get(view) == null ? null : ((FKAnalysis) f.get(view)).getNormalizedMap();
	}

	private static int[] argMax(double[][] map) {
		int[] max = { 0, 0 };
		for (int i = 0; i < map.length; i++) {
			for (int j = 0; j < map[i].length; j++) {
				// Only a strictly larger value moves the maximum, so ties keep the first cell and
				// a flat map gives 0, 0.
				max = map[i][j] > map[max[0]][max[1]] ? new int[] { i, j } : max;
			}
		}
		return max;
	}

	private AbstractButton item(String menu, String text) {
		JMenu m = (JMenu) Arrays.stream(frame.getRootPane().getJMenuBar().getComponents())
				.filter(c -> c instanceof JMenu && ((JMenu) c).getText().equals(menu)).findFirst().get();
		return (AbstractButton) Arrays.stream(m.getMenuComponents()).filter(c -> ((AbstractButton) c).getText().equals(text)).findFirst().get();
	}

	/**
	 * Runs the step later on the EDT, waits for the modal dialog it opens and presses the button, if
	 * any; fails if the step throws.
	 */
	static JDialog answer(NetworkHypoLineTest.Step step, String buttonText) throws Exception {
		// The error slot is kept both locally and in edtError, so checks made after answer returns
		// can still read what the step threw.
		Throwable[] thrown = edtError = new Throwable[1];
		// invokeLater rather than invokeAndWait, because a modal dialog keeps the step from
		// returning until the dialog is closed.
		SwingUtilities.invokeLater(() -> {
			try {
				step.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		// Polls every 50 ms for up to 20 s and takes the first showing JDialog.
		for (int i = 0; i < 400; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (buttonText != null) {
						// The button is pressed on the EDT. The check of thrown runs in a later
						// EDT task, after the closed dialog has let the step finish.
						onEdt(() -> button((Container) w, buttonText).doClick());
						onEdt(() -> assertNull(thrown[0]));
					}
					return (JDialog) w;
				}
			}
		}
		// No dialog appeared; anything the step threw becomes the cause.
		throw new AssertionError("no dialog", thrown[0]);
	}
}
