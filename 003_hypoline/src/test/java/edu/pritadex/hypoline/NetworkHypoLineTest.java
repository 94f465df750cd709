/*
 * Drives the whole HypoLine GUI end to end on a synthetic event. Each test writes a fresh dataset
 * into a temporary folder, loads it, initializes the plugin on the event dispatch thread and keeps
 * the main frame and the epicentre database in fields; after each test the plugin is shut down,
 * all windows are disposed and the current data is cleared. The arrivals method computes
 * straight-ray half-space times that both shape the written traces and serve as the expected
 * picks. Interaction goes through helpers that dispatch synthetic mouse and key events inside
 * invokeAndWait and rethrow failures on the test thread; the static ones are reused by the other
 * test classes.
 */
package edu.pritadex.hypoline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.epimap.EpiCenter;
import edu.pritadex.hypoline.epimap.EpiMapDatabase;
import edu.pritadex.hypoline.epimap.EpiMapView;
import edu.pritadex.hypoline.epimap.HypolinesModel;
import edu.pritadex.hypoline.ui.StatusPanel;
import edu.pritadex.hypoline.ui.arrayselection.ArraySelectionButton;
import edu.pritadex.hypoline.ui.filter.FilterView;
import edu.pritadex.hypoline.ui.filter.RangeSelectionBox;
import edu.pritadex.hypoline.ui.singlewindow.SingleWindowFrame;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.trace.StationView;
import edu.pritadex.hypoline.ui.trace.TraceRenderer;
import edu.pritadex.hypoline.ui.vertical.LayerModelEditorFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts HypoLine as SeisServ's Tools > HypoLine does (HypolinePlugin) on a generated copy of the
 * built-in dataset dgmk20161218 holding one synthetic local event, as ../shared/make-dataset lays
 * it out, and works it through its views, mouse clicks and key bindings. Message dialogs of the log
 * are switched off; the dialogs the views open are answered.
 */
class NetworkHypoLineTest {

	/** event: x, y, depth in km, origin in s after the campaign start; half space vP 3 km/s, vP/vS 1.732 */
	static final double EX = 1.5, EY = -2.0, EZ = 2.0, T0 = 1.0, VP = 3.0, VPVS = 1.732, START = 1482018240.0;
	/**
	 * Each row is an array id followed by "station x y" in km. The first station is the centre,
	 * then north, west and east, and writeDataset maps these positions to role names, so the order
	 * matters. Rows of one station have only a centre.
	 */
	static final String[][] SNS = { { "BELL", "BELLC 0 0", "BELLN 0 0.12", "BELLW -0.1 -0.06", "BELLE 0.1 -0.06" },
			{ "KIR", "KIR1C 4 1", "KIR204 4 1.12", "KIR205 3.9 0.94", "KIR203 4.1 0.94" },
			{ "LOEV", "LOEV1C -3 3.5", "LOEV1N -3 3.62", "LOEV1W -3.1 3.44", "LOEV1E -2.9 3.44" },
			{ "WIED", "WIEDC 2.5 -4", "WIEDN 2.5 -3.88", "WIEDW 2.4 -4.06", "WIEDE 2.6 -4.06" },
			{ "BEHN", "BEHNC -4 -2" }, { "HIDD", "HIDDC 6 -1.5" }, { "NBRE", "NBREC -1 -6" } };
	/** data file, station and channel of each trace; a centre station carries SZ, SE and SN */
	static final String FILES = "BELLCS01 BELLC SZ,BELLCS02 BELLC SE,BELLCS03 BELLC SN,BELLNS04 BELLN SZ,BELLWS05 BELLW SZ,"
			+ "BELLES06 BELLE SZ,KIR1CS07 KIR1C SZ,KIR1CS08 KIR1C SE,KIR1CS09 KIR1C SN,KIR20410 KIR204 SZ,KIR20511 KIR205 SZ,"
			+ "KIR20312 KIR203 SZ,LOEV1C13 LOEV1C SZ,LOEV1C14 LOEV1C SE,LOEV1C15 LOEV1C SN,LOEV1N16 LOEV1N SZ,LOEV1W17 LOEV1W SZ,"
			+ "LOEV1E18 LOEV1E SZ,WIEDCS25 WIEDC SZ,WIEDCS26 WIEDC SE,WIEDCS27 WIEDC SN,WIEDNS28 WIEDN SZ,WIEDWS29 WIEDW SZ,"
			+ "WIEDES30 WIEDE SZ,BEHNCS31 BEHNC SZ,BEHNCS32 BEHNC SE,BEHNCS33 BEHNC SN,HIDDCS37 HIDDC SZ,HIDDCS38 HIDDC SE,"
			+ "HIDDCS39 HIDDC SN,NBRECS40 NBREC SZ,NBRECS41 NBREC SE,NBRECS42 NBREC SN";

	/**
	 * Shared by the whole class as the user home; dir below is fresh for each test.
	 */
	@TempDir
	static File home;

	@TempDir
	File dir;

	/**
	 * JUnit creates a new test instance per test by default, so each test gets its own plugin.
	 */
	private final HypolinePlugin plugin = new HypolinePlugin();
	private SingleWindowFrame frame;
	private EpiMapDatabase db;

	@BeforeAll
	static void isolate() throws Exception {
		// Anything the application writes under the user's home goes to the temporary folder.
		System.setProperty("user.home", home.getAbsolutePath());
		headLess(true);
	}

	@AfterAll
	static void restore() throws Exception {
		// Switches the log's message dialogs back on for later test classes.
		headLess(false);
	}

	@BeforeEach
	void start() throws Exception {
		start(writeDataset(dir));
	}

	/** Loads the dataset as SeisServ does, starts HypoLine and zooms onto the first 7.5 s. */
	private void start(File header) throws Exception {
		// The dataset is loaded before initialize, so HypoLine starts with the dataset in place.
		LoadHeaderUtil.loadHeader(header);
		onEdt(() -> {
			plugin.initialize();
			frame = HypoLineManager.INSTANCE.getHlApp().getMainFrame();
			db = HypoLineManager.INSTANCE.getEpiMapDb();
			// Moving markers 1a and 1b sets the span the zoom view shows, which the zoom renderers
			// used by the tests draw.
			frame.getStationView().getMarkerModel().setMarker("1a", 0, null);
			frame.getStationView().getMarkerModel().setMarker("1b", 0.25, null);
		});
	}

	@AfterEach
	void stop() throws Exception {
		onEdt(() -> {
			// The plugin is shut down before the windows are disposed; the current data is cleared
			// afterwards, off the EDT.
			plugin.shutdown();
			Arrays.stream(Window.getWindows()).forEach(Window::dispose);
		});
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	@Test
	void toolsHypoLineStartsWithTheDatasetLoaded() throws Exception {
		assertTrue(plugin.isRunning() && frame.isShowing());
		assertEquals("HypoLine", frame.getTitle());
		// Four arrays of four stations plus three single stations: 4 × 4 + 3 = 19 sites.
		assertEquals(19, HypoLineManager.INSTANCE.getSites().size());
		// start() moved 1a and 1b: each marker is still listed once in position order
		assertEquals(frame.getStationView().getMarkerModel().getMarkerCount(),
				frame.getStationView().getMarkerModel().getSortedIds().length);
		// The zoom view holds one centre station per array, in the order of SNS.
		assertEquals(List.of("BELLC", "KIR1C", "LOEV1C", "WIEDC", "BEHNC", "HIDDC", "NBREC"), ids(zoomModels()));
		assertEquals("halfspace", HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel().getName());
		onEdt(plugin::shutdown);
		assertFalse(plugin.isRunning() || frame.isShowing());
	}

	/**
	 * P and S picks clicked in the zoom view draw hyperbolas and S-P circles; the depth view's keys
	 * set the depth and switch layer models; a click in EpiZoom on the event sets the epicentre and
	 * the status panel shows the synthetic origin time, position and a small residual.
	 */
	@Test
	void networkPicksLocateTheSyntheticEvent() throws Exception {
		// Left click sets P and right click sets S at the computed arrivals. The checks run in a
		// second onEdt block, which is queued after any work the clicks posted.
		onEdt(() -> {
			for (TraceRenderer r : zoomRenderers()) {
				double[] ps = arrivals(r.getModel().getId());
				click(r, ps[0], MouseEvent.BUTTON1);
				click(r, ps[1], MouseEvent.BUTTON3);
			}
		});
		onEdt(() -> {
			for (SiteModel m : zoomModels()) {
				double[] ps = arrivals(m.getId());
				// A tolerance of 0.01 s is five samples at 500 Hz, room for the pixel rounding of
				// a click.
				assertEquals(START + ps[0], m.getpPick(), 0.01);
				assertEquals(START + ps[1], m.getsPick(), 0.01);
			}
			// Each line is keyed by its two station names in sorted order, so a pair counts once
			// whichever way round it is stored; lines with an empty path are left out.
			Set<String> lines = new TreeSet<>();
			((HypolinesModel) db.getEpiMap().getHypolinesPainter().getModel()).hypolines.stream()
					.filter(l -> l.getPath().getBounds2D().getWidth() > 0).forEach(l -> lines.add(l.getStation1().compareTo(l.getStation2()) < 0 ? l.getStation1() + l.getStation2() : l.getStation2() + l.getStation1()));
			// Seven P picks give 7 × 6 / 2 = 21 hyperbolas, plus 7 S-P circles, 28 in all.
			assertEquals(7 * 6 / 2 + 7, lines.size(), "hyperbolas for each pair of P picks, a circle for each S-P: " + lines);
			// After twenty Down presses, switching to model 2 and back to model 1, the depth must
			// equal EZ, 2 km.
			for (int i = 0; i < 20; i++) {
				key(db.getEpiDepth(), KeyEvent.VK_DOWN, 0);
			}
			key(db.getEpiDepth(), KeyEvent.VK_2, 0);
			assertEquals("1-layer", HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel().getName());
			key(db.getEpiDepth(), KeyEvent.VK_1, 0);
			assertEquals(EZ, db.getEpiCenter().getEpi_z(), 0.01);
			// EpiMap: left click sets the zoom frame's corner, right click its size; EpiZoom: a click sets the epicentre
			EpiMapView map = db.getEpiMap();
			// Map fractions: x from the left edge, y with EY negated because screen y grows
			// downward while north is up. Multiplying by sq gives pixels, as the map draws into a
			// square of its larger side.
			double x = (EX - map.getMapModel().x) / map.getMapModel().width, y = (-EY - map.getMapModel().y) / map.getMapModel().height;
			// A box of ±0.05 of the map around the event makes the zoom frame hold the epicentre.
			mouse(map, (x - 0.05) * sq(map), (y - 0.05) * sq(map), MouseEvent.BUTTON1);
			mouse(map, (x + 0.05) * sq(map), (y + 0.05) * sq(map), MouseEvent.BUTTON3);
			EpiMapView zoom = db.getEpiZoom();
			mouse(zoom, (EX - zoom.getMapModel().x) / zoom.getMapModel().width * sq(zoom),
					(-EY - zoom.getMapModel().y) / zoom.getMapModel().height * sq(zoom), MouseEvent.BUTTON1);
			EpiCenter epi = db.getEpiCenter();
			assertEquals(EX, epi.getX(), 0.02);
			assertEquals(EY, epi.getY(), 0.02);
			// Expected origin is START + T0 = 1482018241.0 s.
			assertEquals(START + T0, epi.getOnsetTime(), 0.02);
			// The arrivals fit the model exactly, so the residual should be near zero.
			assertTrue(epi.getRsdp() >= 0 && epi.getRsdp() < 0.01, "residual " + epi.getRsdp());
			String status = text(HypoLineManager.INSTANCE.getStatusPanel());
			// The status must show the origin in ISO form, the 2.0 km depth, the latitude to five
			// decimals and a 0.00 residual.
			assertTrue(status.contains(DateTimeUtil.formatDateTimeISO(epi.getOnsetTime())) && status.contains("2.0 km")
					&& status.contains(String.format("%.5fN", epi.getLat())) && status.contains("0.00"), status);
			// the Google Earth service's epimap.xml and the GIS export follow the epicentre, also when it is removed
			File tmp = SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder();
			// All whitespace is stripped so tag sequences match however the file is indented;
			// spaces inside values go too.
			String epimap = Files.readString(new File(tmp, "epimap.xml").toPath()).replaceAll("\\s", "");
			assertTrue(epimap.contains("<hypox><latitude>" + epi.getLat() + "</latitude><longitude>" + epi.getLon() + "<"), epimap);
			// 21 is again the 7 × 6 / 2 array pairs.
			assertEquals(21, Pattern.compile("<hyperbola><name>[^<]*</name><color>blue</color><coordinates>").matcher(epimap).results().count(),
					"a hyperbola in EpiZoom for each pair of arrays");
			// Extracts the zoom map's latitude and half axis; the half axis is then the allowed
			// distance from the epicentre's latitude.
			String[] zoomMap = epimap.replaceFirst(".*<zoommap><latitude>([^<]*)</latitude>.*<halfaxis>([^<]*)<.*", "$1 $2").split(" ");
			assertEquals(epi.getLat(), Double.parseDouble(zoomMap[0]), Double.parseDouble(zoomMap[1]), "the zoom window holds the epicentre");
			assertTrue(Files.readString(new File(tmp, "epizoom.kml").toPath()).contains("<ns2:coordinates>" + epi.getLon() + "," + epi.getLat() + "<"));
			assertTrue(new File(tmp, "epizoom_points.shp").length() > 100 && new File(tmp, "epizoom_lines.shp").length() > 100);
			// A right click in EpiZoom removes the epicentre, and both exported files must drop
			// it.
			mouse(zoom, 5, 5, MouseEvent.BUTTON3);
			assertFalse(Files.readString(new File(tmp, "epimap.xml").toPath()).contains("<hypox>"));
			assertFalse(Files.readString(new File(tmp, "epizoom.kml").toPath()).contains("EpiCenter"));
		});
	}

	/** B picks P and S automatically, Alt+B sets the Baer pick as S, U undoes the last pick. */
	@Test
	void automaticPicksAndUndo() throws Exception {
		// One B press in the first zoom renderer is expected to pick every zoom station, as the
		// loop checks.
		onEdt(() -> key(zoomRenderers().get(0), KeyEvent.VK_B, 0));
		onEdt(() -> {
			for (SiteModel m : zoomModels()) {
				double[] ps = arrivals(m.getId());
				// the synthetic wavelets are centred on the arrival, so their onsets come a little earlier
				assertTrue(m.getpPick() > START + ps[0] - 0.3 && m.getpPick() < START + ps[0], m.getId() + " P");
				assertTrue(m.getsPick() > START + ps[1] - 0.5 && m.getsPick() < START + ps[1], m.getId() + " S");
			}
			TraceRenderer bell = zoomRenderers().get(0);
			SiteModel m = bell.getModel();
			double auto = m.getsPick();
			key(bell, KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK);
			// The Alt+B pick must differ from the automatic S and lie between origin and true S.
			assertTrue(m.getsPick() != auto && m.getsPick() > START + T0 && m.getsPick() < START + arrivals("BELLC")[1]);
			// Two S picks, at 1.9 s and 2.5 s; U undoes the second and leaves 1.9 s.
			click(bell, 1.9, MouseEvent.BUTTON3);
			click(bell, 2.5, MouseEvent.BUTTON3);
			key(bell, KeyEvent.VK_U, 0);
			assertEquals(START + 1.9, m.getsPick(), 0.01);
			// U relocates as a pick does: the origin time follows the picks shown
			db.getEpiCenter().setXY(EX, EY);
			click(bell, arrivals("BELLC")[0], MouseEvent.BUTTON1);
			double origin = db.getEpiCenter().getOnsetTime();
			// A P pick at 0.5 s, far from the true one, must move the origin; U must restore it
			// almost exactly.
			click(bell, 0.5, MouseEvent.BUTTON1);
			assertTrue(Math.abs(db.getEpiCenter().getOnsetTime() - origin) > 0.01);
			key(bell, KeyEvent.VK_U, 0);
			assertEquals(origin, db.getEpiCenter().getOnsetTime(), 1e-6);
		});
	}

	/** B also picks a centre whose stations knowledge names a north component the dataset lacks. */
	@Test
	void automaticPickWithoutANorthComponent() throws Exception {
		// Stopped by hand to restart on the edited knowledge; the later @AfterEach calls stop
		// again.
		stop();
		File stations = new File(dir, "knowbase/stations.xml");
		// Renaming BELLC-SN to BELLC-SX makes the knowledge name a north channel with no trace.
		Files.writeString(stations.toPath(), Files.readString(stations.toPath()).replace("BELLC-SN", "BELLC-SX"));
		start(new File(dir, "header.fhd"));
		onEdt(() -> key(zoomRenderers().get(0), KeyEvent.VK_B, 0));
		onEdt(() -> {
			double p = site("BELLC").getpPick(), arrival = START + arrivals("BELLC")[0];
			assertTrue(p > arrival - 0.3 && p < arrival, "P " + p);
		});
	}

	/** New, Duplicate, rows edited, added and removed with the + and - buttons, Save Modified, Delete; an invalid thickness. */
	@Test
	void layerModelEditor() throws Exception {
		// L in the depth view opens the layer model editor.
		onEdt(() -> key(db.getEpiDepth(), KeyEvent.VK_L, 0));
		LayerModelEditorFrame editor = HypoLineManager.INSTANCE.getLayerModelEditorFrame();
		List<LayerModel> models = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels();
		File folder = new File(SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder(), "layer");
		onEdt(() -> {
			assertTrue(editor.isShowing());
			JTable chooser = find(editor, JTable.class).get(0), layers = find(editor, JTable.class).get(1);
			// New adds a model that row 4 then selects, making it the current model.
			button(editor, "New").doClick();
			chooser.setRowSelectionInterval(4, 4);
			assertEquals(models.get(4), HypoLineManager.INSTANCE.getLayerModelController().getCurrentLayerModel());
			Component plus = layers.getCellRenderer(0, 4).getTableCellRendererComponent(layers, "+", false, false, 0, 4);
			assertTrue(plus.getPreferredSize().width <= layers.getColumnModel().getColumn(4).getWidth(), "+ fits its column");
			// Two + presses on row 0 and a press in column 5 of row 1 must leave two layers,
			// checked below.
			press(layers, 0, 4);
			press(layers, 0, 4);
			press(layers, 1, 5);
			// These values show up in the saved file as "2.50, 3.50".
			layers.setValueAt(2.5, 0, 0);
			layers.setValueAt(3.5, 0, 1);
			assertEquals(2, models.get(4).getLayers().size());
			button(editor, "Duplicate").doClick();
			button(editor, "Save Modified").doClick();
			chooser.setRowSelectionInterval(5, 5);
		});
		// New and Duplicate each add a model, giving 6 models and 6 files; Delete drops back to 5
		// and removes the copy's file.
		assertEquals(6, models.size());
		File copy = models.get(5).getFile();
		assertTrue(Files.readString(copy.toPath()).contains("2.50, 3.50"), Files.readString(copy.toPath()));
		assertEquals(6, folder.list().length);
		// Delete asks for confirmation in a modal dialog, so answer runs it with invokeLater and
		// presses OK.
		answer(() -> button(editor, "Delete").doClick(), "OK");
		assertEquals(5, models.size());
		assertFalse(copy.exists());
		// a thickness below zero is reported and hangs no view; the valid one typed next mends the model
		JTable layers = find(editor, JTable.class).get(1);
		onEdt(() -> {
			find(editor, JTable.class).get(0).setRowSelectionInterval(1, 1);
			// A negative thickness for model 1's first layer.
			layers.setValueAt(-2.0, 0, 0);
		});
		// An empty EDT step finishing within 20 s shows the event thread is not left blocked after
		// the bad value.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> onEdt(() -> {
		}));
		assertEquals(List.of("layer 1: layer is below halfspace"), models.get(1).getProblems());
		// Typing a valid thickness makes the model valid again.
		onEdt(() -> layers.setValueAt(2.0, 0, 0));
		assertTrue(models.get(1).isValid());
	}

	/**
	 * Filter view: presets by key and bands by clicks; array selection view; status panel's M and C;
	 * Tools > Grid search configuration; About.
	 */
	@Test
	void filterArraySelectionStatusGridSearchAndAbout() throws Exception {
		onEdt(() -> {
			FilterView filter = frame.getFilterView();
			// The X preset sets 5–20 Hz on every site's child model.
			key(filter, KeyEvent.VK_X, 0);
			for (SiteModel s : HypoLineManager.INSTANCE.getSites()) {
				assertEquals(List.of(5f, 20f), List.of(s.getChild().getFl(), s.getChild().getFu()));
			}
			RangeSelectionBox box = find(filter, RangeSelectionBox.class).get(0);
			// Clicks at 20% and 80% of the box width set a band wider than the preset, as the
			// NBREC check shows.
			mouse(box, box.getWidth() * 0.2, 2, MouseEvent.BUTTON1);
			mouse(box, box.getWidth() * 0.8, 2, MouseEvent.BUTTON3);
			SiteModel last = site("NBREC");
			assertTrue(last.getFl() < 5 && last.getFu() > 20, last.getFl() + " " + last.getFu());
			key(filter, KeyEvent.VK_T, 0);
			key(filter, KeyEvent.VK_H, 0);
			assertEquals(10f, HypoLineManager.INSTANCE.getCurrentSitesOverview().get(0).getChild().getFu());
			// With the band untied, a satellite keeps the wide band while the first overview site
			// drops to 10 Hz.
			assertTrue(site("BELLN").getFu() > 20, "untied: satellites keep their band");

			// a new event window rebuilds the array selection with one button per array
			SuiteManager.INSTANCE.getGlobalEventWindowModel().setStartEpochTimeMs((long) (START + 10) * 1000);
			assertEquals(7, find(frame.getArraySelectionView(), ArraySelectionButton.class).size());
			ArraySelectionButton bell = find(frame.getArraySelectionView(), ArraySelectionButton.class).stream()
					.filter(b -> b.getText().equals("BELL")).findFirst().get();
			// Left click selects BELL and the overview lists its satellites first and its centre
			// last; right click brings back all 7.
			mouse(bell, 2, 2, MouseEvent.BUTTON1);
			assertTrue(bell.isSelected());
			assertEquals(List.of("BELLN", "BELLW", "BELLE", "BELLC"), ids(HypoLineManager.INSTANCE.getCurrentSitesOverview()));
			mouse(bell, 2, 2, MouseEvent.BUTTON3);
			assertEquals(7, HypoLineManager.INSTANCE.getCurrentSitesOverview().size());

			db.getEpiCenter().setXY(EX, EY);
			db.updateEpiCenter();
			StatusPanel status = HypoLineManager.INSTANCE.getStatusPanel();
			key(status, KeyEvent.VK_M, 0);
			// M shows the epicentre in km, 1.50 and -2.00 from EX and EY.
			assertTrue(text(status).contains("1.50 km") && text(status).contains("-2.00 km"), text(status));
			key(status, KeyEvent.VK_C, 0);
			String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			assertTrue(copied.contains(",1.50 km,-2.00 km,"), copied);
		});
		// Passing null returns the open dialog without pressing anything, so its controls can be
		// set before OK.
		JDialog grid = answer(() -> item("Tools", "Grid search configuration").doClick(), null);
		onEdt(() -> {
			find(grid, JComboBox.class).get(0).setSelectedItem(HypoLineConfiguration.GRID_TYPE.PROBABILISTIC);
			find(grid, JCheckBox.class).get(0).doClick();
			find(grid, JSpinner.class).get(0).setValue(250);
			button(grid, "OK").doClick();
		});
		HypoLineConfiguration config = HypoLineManager.INSTANCE.getConfig();
		assertEquals(HypoLineConfiguration.GRID_TYPE.PROBABILISTIC, config.getGridType());
		assertTrue(config.isUseBeamsInGrid());
		assertEquals(250, config.getNumGrdPoints());
		// common scaling, switched on by C in the zoom view, is kept through store and load
		onEdt(() -> key(frame.getStationZoomView(), KeyEvent.VK_C, 0));
		config.store();
		HypoLineConfiguration stored = new HypoLineConfiguration();
		stored.load();
		assertTrue(config.isCommonScaling());
		assertTrue(stored.isCommonScaling(), "the stored setting is loaded");
		JDialog about = answer(() -> item("About", "About").doClick(), null);
		onEdt(() -> {
			assertTrue(text(about).contains("This is the demo Version."), text(about));
			about.dispose();
		});
	}

	/** Writes header.fhd, data/*.DAT (8 s at 500 Hz: noise and the event) and knowbase/stations.xml. */
	static File writeDataset(File dir) throws Exception {
		// Seed 7 gives the same noise each run; each trace gets nine header lines and 4000
		// samples, 8 s at 500 Hz.
		new File(dir, "data").mkdirs();
		new File(dir, "knowbase").mkdirs();
		Random rnd = new Random(7);
		for (String file : FILES.split(",")) {
			String[] f = file.split(" ");
			boolean z = f[2].equals("SZ");
			double[] ps = arrivals(f[1]);
			StringBuilder sb = new StringBuilder("# header line\n".repeat(9));
			for (int i = 0; i < 4000; i++) {
				double t = i / 500.0;
				// Gaussian noise of deviation 200 plus a 12 Hz P and a 7 Hz S wavelet; vertical
				// traces carry the stronger P (20000 vs 6000), horizontal ones the stronger S
				// (25000 vs 8000).
				sb.append((float) (rnd.nextGaussian() * 200 + (z ? 20000 : 6000) * wavelet(t - ps[0], 12)
						+ (z ? 8000 : 25000) * wavelet(t - ps[1], 7))).append('\n');
			}
			Files.writeString(new File(dir, "data/" + f[0] + ".DAT").toPath(), sb);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<stations>\n");
		for (String[] sns : SNS) {
			xml.append("<sns id=\"").append(sns[0]).append("\">");
			// Counts down, so east, west and north are written before the centre; only the centre
			// (i == 1) gets horizontal traces.
			for (int i = sns.length - 1; i > 0; i--) {
				String[] s = sns[i].split(" ");
				String role = new String[] { "", "center", "north", "west", "east" }[i];
				String traces = "<traceZ>" + s[0] + "-SZ</traceZ>" + (i == 1 ? "<traceEW>" + s[0] + "-SE</traceEW><traceNS>" + s[0] + "-SN</traceNS>" : "");
				xml.append("<").append(role).append(" id=\"").append(s[0]).append("\"><x>").append(s[1]).append("</x><y>").append(s[2])
						.append("</y><z>0.0</z><static>0</static><clock>0</clock>").append(traces)
						.append("<mlCorrection>0.0</mlCorrection><pPickCorrection>0.0</pPickCorrection><sPickCorrection>0.0</sPickCorrection>")
						.append("<traceActive>YES</traceActive><active>true</active></").append(role).append(">");
			}
			xml.append("<active>true</active><layermodel></layermodel><hypolinePosition>UNDEFINED</hypolinePosition></sns>\n");
		}
		Files.writeString(new File(dir, "knowbase/stations.xml").toPath(), xml + "</stations>\n");
		// The header only names the built-in dataset; the file is returned for
		// LoadHeaderUtil.loadHeader.
		return Files.writeString(new File(dir, "header.fhd").toPath(), "static_header:dgmk20161218\n").toFile();
	}

	/** P and S arrival of the synthetic event at a station, in s after the campaign start. */
	static double[] arrivals(String station) {
		for (String[] sns : SNS) {
			for (int i = 1; i < sns.length; i++) {
				String[] s = sns[i].split(" ");
				if (s[0].equals(station)) {
					// Straight-ray hypocentral distance. For BELLC at (0, 0): d = √(2.25 + 4 + 4)
					// ≈ 3.2016 km, P = 1 + 3.2016 / 3 ≈ 2.067 s, S = 1 + 3.2016 / 1.7321 ≈ 2.848
					// s.
					double d = Math.sqrt(Math.pow(Double.parseDouble(s[1]) - EX, 2) + Math.pow(Double.parseDouble(s[2]) - EY, 2) + EZ * EZ);
					return new double[] { T0 + d / VP, T0 + d / (VP / VPVS) };
				}
			}
		}
		// Unknown station names fail loudly rather than returning a default time.
		throw new IllegalArgumentException(station);
	}

	static double wavelet(double t, double f) {
		// Gaussian-windowed sine centred on t = 0, zero at and before t = -1; for f = 12 the
		// envelope is 1/e at t = ±0.125 s.
		return t > -1 ? Math.exp(-Math.pow(t * f / 1.5, 2)) * Math.sin(2 * Math.PI * f * t) : 0;
	}

	private List<TraceRenderer> zoomRenderers() {
		return find(frame.getStationZoomView(), TraceRenderer.class);
	}

	private List<SiteModel> zoomModels() {
		return zoomRenderers().stream().map(TraceRenderer::getModel).collect(Collectors.toList());
	}

	/** the side of the square the map draws into */
	private static int sq(EpiMapView map) {
		return Math.max(map.getWidth(), map.getHeight());
	}

	private static SiteModel site(String id) {
		return HypoLineManager.INSTANCE.getSites().stream().filter(s -> s.getId().equals(id)).findFirst().get().getChild();
	}

	private static List<String> ids(List<SiteModel> models) {
		return models.stream().map(SiteModel::getId).collect(Collectors.toList());
	}

	/** Clicks the renderer where it shows the time t (s after the campaign start). */
	static void click(TraceRenderer r, double t, int button) {
		SiteModel m = r.getModel();
		int left = r.getInsets().left, width = r.getWidth() - left - r.getInsets().right - 1;
		// Maps the time to the fraction of the trace length across the inner width, then shifts
		// left by half a sample's width in pixels (width / (length × 500)).
		mouse(r, left + (START + t - m.getStart()) / m.getLength() * width - 0.5 * width / (m.getLength() * 500), 5, button);
	}

	static void mouse(Component c, double x, double y, int button) {
		// Press, release and click, each with click count 1 and the rounded position, the order a
		// real click produces.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, (int) Math.round(x), (int) Math.round(y), 1, false, button));
		}
	}

	static void key(Component c, int code, int modifiers) {
		// Only KEY_PRESSED is sent, with no character, which is what the key bindings in these
		// tests respond to.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Presses the button in a ButtonColumn cell as a click on it does. */
	private static void press(JTable table, int row, int column) {
		// editCellAt installs the cell's editor component, a button, which doClick then fires.
		table.editCellAt(row, column);
		((AbstractButton) table.getEditorComponent()).doClick();
	}

	private AbstractButton item(String menu, String text) {
		JMenu m = (JMenu) Arrays.stream(frame.getRootPane().getJMenuBar().getComponents())
				.filter(c -> c instanceof JMenu && ((JMenu) c).getText().equals(menu)).findFirst().get();
		return (AbstractButton) Arrays.stream(m.getMenuComponents()).filter(c -> ((AbstractButton) c).getText().equals(text)).findFirst().get();
	}

	/** Runs the step later on the EDT, waits for the modal dialog it opens and presses the button, if any. */
	private static JDialog answer(Runnable step, String buttonText) throws Exception {
		// invokeLater, not invokeAndWait: a modal dialog would block the call until closed.
		SwingUtilities.invokeLater(step);
		// Polls every 50 ms, up to 100 times, so about 5 s before giving up.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (buttonText != null) {
						onEdt(() -> button((Container) w, buttonText).doClick());
						// After the press, a pause and an empty EDT step let the dialog close and
						// its follow-up work run.
						Thread.sleep(200);
						onEdt(() -> {
						});
					}
					return (JDialog) w;
				}
			}
		}
		throw new AssertionError("no dialog");
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static String text(Container c) {
		return find(c, JLabel.class).stream().filter(Component::isVisible).map(JLabel::getText).collect(Collectors.joining(" "));
	}

	/**
	 * Depth-first in component order, nested containers included; callers rely on this order for
	 * get(0) and get(1).
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Unlike Runnable, lets steps throw checked exceptions.
	 */
	interface Step {
		void run() throws Exception;
	}

	static void onEdt(Step step) throws Exception {
		Exception[] thrown = { null };
		Error[] failed = { null };
		// The failure is captured inside invokeAndWait and rethrown on the test thread with its
		// own type, exceptions before errors, so assertion failures reach JUnit.
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				thrown[0] = e;
			} catch (Error e) {
				failed[0] = e;
			}
		});
		if (thrown[0] != null) {
			throw thrown[0];
		}
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	/** LogUtil shows its messages in dialogs unless it runs headless. */
	private static void headLess(boolean on) throws Exception {
		// Sets the private static flag by reflection; with it on, LogUtil shows no message
		// dialogs.
		Field f = LogUtil.class.getDeclaredField("headLess");
		f.setAccessible(true);
		f.setBoolean(null, on);
	}
}
