/*
 * Drives SonoView within one JVM on a dataset built once for the class. loadData writes the data
 * files, a knowledgebase with two SNS and two bulletin files, then loads the header into the
 * suite. Each test clears the shared detections and SonoView's stored settings, sets a small row
 * layout and starts SonoView through SonoViewApplication.initialize; stop shuts it down, and tests
 * may restart it in between. Every step runs through run, which queues it on the event thread and
 * polls from the test thread for dialogs: the first dialog a step opens goes to its handler, and
 * later ones are acknowledged with OK. Clicks are dispatched as mouse events, keys fire the bound
 * actions, and waitForRows makes sure the rows are loaded before any click.
 */
package edu.pritadex.sonoview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TraceViewState.FilterType;
import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.suite.EventFileManager;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.range.TimeAxisEventMarkers;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.sonoview.swing.EventList;
import edu.pritadex.sonoview.swing.JSonoViewMainFrame;
import edu.pritadex.sonoview.swing.largesonogram.DefaultLargeSonogramModel;
import edu.pritadex.sonoview.swing.largesonogram.SonoViewStationSonogram;
import edu.pritadex.sonoview.traceview.TraceViewModel;
import edu.pritadex.sonoview.traceview.TraceViewSnsModel;
import edu.pritadex.sonoview.traceview.TraceViewTraceModel;
import edu.pritadex.sonoview.traceview.swing.TraceViewSnsPlot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts SonoView as SeisServ does on a data load (SonoViewApplication.initialize) on a generated
 * copy of dgmk20161218 (make-dataset's layout; D0 files may hold fewer samples than the header
 * names): 20 s of a 40 Hz sine per trace, two SNS (BELL with three satellites, BEHN
 * alone), rows of 20 s, and a timestring and an FDSN bulletin. Dialogs are answered by the tests.
 */
class SonoViewTest {

	/**
	 * Time in ms at which the view starts; row positions, picks and selections are checked as
	 * offsets from it.
	 */
	private static final long T0 = 1482018240000L;
	/**
	 * All 33 data files the dataset expects; only the names starting with BE get the full sine.
	 */
	private static final String FILES = "BELLCS01 BELLCS02 BELLCS03 BELLNS04 BELLWS05 BELLES06 KIR1CS07 KIR1CS08 KIR1CS09 "
			+ "KIR20410 KIR20511 KIR20312 LOEV1C13 LOEV1C14 LOEV1C15 LOEV1N16 LOEV1W17 LOEV1E18 WIEDCS25 WIEDCS26 WIEDCS27 "
			+ "WIEDNS28 WIEDWS29 WIEDES30 BEHNCS31 BEHNCS32 BEHNCS33 HIDDCS37 HIDDCS38 HIDDCS39 NBRECS40 NBRECS41 NBRECS42";

	@TempDir
	static File home;
	/**
	 * Holds the header, data/ and knowbase/ for the whole class.
	 */
	@TempDir
	static File dir;
	/**
	 * The knowbase folder inside dir, where the tests read detection.xml and start deletes
	 * sonoview.xml.
	 */
	private static File kb;

	private SonoViewApplication app;
	private SonoViewManager manager;
	private JSonoViewMainFrame main;

	@BeforeAll
	static void loadData() throws Exception {
		// Set before anything loads, so every setting lands in the temporary home.
		System.setProperty("user.home", home.getPath());
		kb = new File(dir, "knowbase");
		new File(kb, "bulletins").mkdirs();
		new File(dir, "data").mkdirs();
		StringBuilder samples = new StringBuilder("# header line\n".repeat(9));
		// 10,000 samples at 500 per second give 20 s; the sine has a frequency of 40 Hz and an
		// amplitude of 1000.
		for (int i = 0; i < 10000; i++) {
			samples.append((float) (1000 * Math.sin(2 * Math.PI * 40 * i / 500.0))).append('\n');
		}
		// only BELL and BEHN are stations in the knowledgebase; the other files hold one sample
		for (String name : FILES.split(" ")) {
			Files.writeString(new File(dir, "data/" + name + ".DAT").toPath(), name.startsWith("BE") ? samples
					: "# header line\n".repeat(9) + "0\n");
		}
		write("header.fhd", "static_header:dgmk20161218\n");
		write("knowbase/campaign.xml", "<campaign name=\"\"><campaignstart>2016-12-17 23:44:00</campaignstart>"
				+ "<campaignend>2016-12-17 23:46:29</campaignend><resamplingmode>1</resamplingmode></campaign>");
		// sns builds each station element from its pairs of tag and site id.
		write("knowbase/stations.xml", "<stations>" + sns("BELL", "center BELLC north BELLN west BELLW east BELLE")
				+ sns("BEHN", "center BEHNC") + "</stations>");
		// One line with a time and a text; it appears in the event list as the 'hand pick' row.
		write("knowbase/bulletins/notes.txt", "2016-12-17 23:44:30,hand pick\n");
		// A text bulletin with one event, whose region TEST REGION shows up in the event list.
		write("knowbase/bulletins/events.fdsn", "#EventID|Time|Latitude|Longitude|Depth/km|Author|Catalog|Contributor|"
				+ "ContributorID|MagType|Magnitude|MagAuthor|EventLocationName\n1|2016-12-17T23:44:40|0.1|0.1|5|A|C|C|1|ML|2.0|A|TEST REGION\n");
		// Loads the header into the suite, which SonoView reads again on every start.
		LoadHeaderUtil.loadHeader(new File(dir, "header.fhd"));
	}

	@BeforeEach
	void start() throws Exception {
		// Detections added by an earlier test are cleared from the shared event file manager.
		SuiteManager.INSTANCE.getEventFileManager().getSonoViewDetections().clear();
		// Removes the stored settings, so the configuration set below is the one in effect.
		new File(kb, "sonoview.xml").delete();
		SonoViewConfiguration cfg = new SonoViewConfiguration();
		// Rows of 20 s with 2 s of overlap, three shown and none prefetched; the paging steps
		// checked later rely on these numbers.
		cfg.setMilliSecondsPerRow(20000);
		cfg.setMilliSecondsPerRowSamplingRate(500);
		cfg.setOverlapMilliSeconds(2000);
		cfg.setDisplayedRows(3);
		cfg.setPrefetchedRows(0);
		SettingsManager.getInstance().setUserConfiguration(cfg, false);
		startSonoView();
	}

	@AfterEach
	void stop() throws Exception {
		// Shutdown runs on the event thread, with any dialog it opens acknowledged.
		run(app::shutdown);
	}

	@Test
	void rowsShowEveryActiveSnsAndPageByKeysButtonsAndOverviewBar() throws Exception {
		// Each of the three rows holds one sonogram per active SNS, BELL first.
		waitForRows();
		DefaultLargeSonogramModel model = main.getModel();
		assertEquals(3, model.size());
		for (int r = 0; r < 3; r++) {
			List<String> ids = new ArrayList<>();
			sonograms(r).forEach(s -> ids.add(s.getModel().getArray().getID()));
			assertEquals(List.of("BELL", "BEHN"), ids);
		}
		BoundedLongRangeModel time = model.getTimeRangeModel();
		assertEquals(T0, time.getValue());
		// DOWN pages by the three displayed rows, 3 × 20 s = 60 s; UP goes back, and ctrl DOWN
		// moves by one row of 20 s.
		run(() -> key(main, "DOWN"));
		assertEquals(T0 + 60000, time.getValue());
		run(() -> key(main, "UP"));
		run(() -> key(main, "ctrl DOWN"));
		assertEquals(T0 + 20000, time.getValue());
		// '<' goes back one row, from T0 + 20 s to T0; '>>' goes forward one page of 60 s.
		run(() -> button(main, "<").doClick());
		assertEquals(T0, time.getValue());
		run(() -> button(main, ">>").doClick());
		assertEquals(T0 + 60000, time.getValue());
		// a click near the left end of the overview bar pages back to the campaign start
		Component bar = find(main, TimeAxisEventMarkers.class).get(0);
		Point p = bar.getLocationOnScreen();
		// Robot sends a real click on screen, 5 px from the bar's left edge and halfway down, so
		// the test needs a display.
		Robot robot = new Robot();
		robot.mouseMove(p.x + 5, p.y + bar.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// waitForIdle lets the click reach the event queue; the empty step then waits until it has
		// been handled.
		robot.waitForIdle();
		run(() -> {
		});
		assertEquals(T0, time.getValue());
	}

	@Test
	void viewMenuSwitchesFixedAndDynamicKeepingThePickAndJumpsToDate() throws Exception {
		// the first start selects the campaign start, not 1970
		assertEquals(T0, main.getSelectionModel().getValue());
		// Picks the BELL sonogram of the first row at half its width.
		click(0, 0, 0.5);
		SonoViewPick pick = selection().getPick();
		// Dynamic view is stored in the user configuration and switches the rows to their dynamic
		// length.
		run(() -> item("View", "Dynamic view").doClick());
		SonoViewConfiguration cfg = SettingsManager.getInstance().getUserConfiguration();
		assertTrue(cfg.getDynamicSize());
		assertEquals(cfg.getMilliSecondsPerRowDynamic(), main.getModel().getTimeRangeModel().getIncrement());
		// Back to fixed rows of 20 s, and the pick is still the same object.
		run(() -> item("View", "Fixed view").doClick());
		assertEquals(20000, main.getModel().getTimeRangeModel().getIncrement());
		assertSame(pick, selection().getPick());
		// The jump dialog's spinner gets T0 + 75 s, a time on the second page.
		run(() -> item("View", "Jump to date").doClick(), d -> {
			find(d, JSpinner.class).get(0).setValue(new Date(T0 + 75000));
			pane(d).setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(T0 + 75000, main.getSelectionModel().getValue());
		BoundedLongRangeModel time = main.getModel().getTimeRangeModel();
		// The shown range moves so that it contains the selected time.
		assertTrue(time.getValue() <= T0 + 75000 && T0 + 75000 < time.getValue() + time.getExtent());
	}

	@Test
	void clickPicksAndTraceViewFiltersScalesAndShowsHorizontalAndAuxTraces() throws Exception {
		// A click at 0.3 of the first row's width; a row spans 20 s plus 2 s of overlap, hence the
		// 22 s bound below.
		click(0, 0, 0.3);
		SonoViewPick pick = selection().getPick();
		assertEquals("BELL", pick.getTraceIDs()[0]);
		assertTrue(pick.getTimeMs() > T0 && pick.getTimeMs() < T0 + 22000);
		// A pick opens the trace view, with one plot per active SNS.
		JFrame tv = manager.getTraceView().getFrame();
		assertTrue(tv.isVisible());
		assertEquals(2, find(tv, TraceViewSnsPlot.class).size());
		TraceViewModel model = manager.getTraceView().getTraceViewModel();
		TraceViewSnsModel bell = model.getActiveSns().get(0);
		List<String> ids = new ArrayList<>();
		bell.getAllTraces().forEach(t -> ids.add(t.getTraceId()));
		// The centre's three components come first, then the Z traces of the satellites.
		assertEquals(List.of("BELLC-SZ", "BELLC-SN", "BELLC-SE", "BELLN-SZ", "BELLW-SZ", "BELLE-SZ"), ids);
		// Unfiltered absolute value of the centre Z trace, the reference for the filter checks.
		float none = bell.getZCenter().getAbsValue();
		float[] abs = new float[6];
		// Keys 1 to 5 select FilterType.values()[1] to [5]; the value is recorded for each band.
		for (int band = 1; band <= 5; band++) {
			final String k = "" + band;
			run(() -> key(tv, k));
			assertEquals(FilterType.values()[band], model.getFilter());
			abs[band] = bell.getZCenter().getAbsValue();
		}
		// 40 Hz: the 1 Hz low pass removes it, the 10 Hz high pass keeps it
		assertTrue(abs[1] < none / 20 && abs[5] > none / 2, Arrays.toString(abs) + " " + none);
		run(() -> key(tv, "0"));
		// Key 0 returns to no filter and gives the unfiltered value again, within 1e-3.
		assertEquals(none, bell.getZCenter().getAbsValue(), 1e-3);
		// G doubles the gain; shift G halves it twice, 2 → 1 → 0.5; ctrl G resets it to 1.
		run(() -> key(tv, "G"));
		assertEquals(2f, model.getGain());
		run(() -> key(tv, "shift G"));
		run(() -> key(tv, "shift G"));
		assertEquals(0.5f, model.getGain());
		run(() -> key(tv, "ctrl G"));
		assertEquals(1f, model.getGain());
		// C, H and A each toggle one display flag, checked against the values read before.
		boolean common = model.isCommonScaling(), horizontal = model.isShowHorizontalTraces(), aux = model.isShowAuxTraces();
		run(() -> key(tv, "C"));
		run(() -> key(tv, "H"));
		run(() -> key(tv, "A"));
		assertEquals(List.of(!common, !horizontal, !aux),
				List.of(model.isCommonScaling(), model.isShowHorizontalTraces(), model.isShowAuxTraces()));
	}

	@Test
	void detectionIsWrittenEditedSelectedResizedAndDeleted() throws Exception {
		// A pick, needed before a detection can be written.
		click(0, 0, 0.5);
		// Listener count before any marker redraw, compared below.
		int listeners = sonograms(0).get(0).getMouseMotionListeners().length;
		// W writes a detection once its dialog is confirmed, and it is saved to detection.xml.
		run(() -> key(main, "W"), d -> pane(d).setValue(JOptionPane.OK_OPTION));
		EventFileManager efm = SuiteManager.INSTANCE.getEventFileManager();
		SonoViewDetection saved = efm.getSonoViewDetections().get(0);
		// The file holds the pick time in the high-precision ISO form.
		assertTrue(read("detection.xml").contains(DateTimeUtil.formatDateTimeISOHighPrecision(saved.getPick().getTimeMs())));
		// E opens the edit dialog; its text area holds the comment.
		run(() -> key(main, "E"), d -> {
			find(d, JTextArea.class).get(0).setText("checked");
			pane(d).setValue(JOptionPane.OK_OPTION);
		});
		SonoViewDetection edited = efm.getSonoViewDetections().get(0);
		assertTrue(read("detection.xml").contains("<comment>checked</comment>"));
		// redrawing the markers after a save or an edit adds no more mouse listeners to the sonograms
		assertEquals(listeners, sonograms(0).get(0).getMouseMotionListeners().length);
		// A click on BEHN in the last row, away from the detection, clears the current pattern;
		// clicking the first spot again selects the edited detection.
		click(2, 1, 0.5);
		assertNull(manager.getCurrentPattern());
		click(0, 0, 0.5);
		assertSame(edited, manager.getCurrentPattern());
		long length = edited.getDurationMs();
		// PAGE_UP lengthens the current detection and saves the new duration; PAGE_DOWN brings it
		// back to the old length.
		run(() -> key(main, "PAGE_UP"));
		assertTrue(edited.getDurationMs() > length);
		assertTrue(read("detection.xml").contains("<durationMs>" + edited.getDurationMs() + "</durationMs>"));
		run(() -> key(main, "PAGE_DOWN"));
		assertEquals(length, edited.getDurationMs());
		// D asks for confirmation, answered with the option whose value is the string Delete; the
		// detection then leaves both the list and the file.
		run(() -> key(main, "D"), d -> pane(d).setValue("Delete"));
		assertTrue(efm.getSonoViewDetections().isEmpty());
		assertFalse(read("detection.xml").contains("<detection>"));
	}

	@Test
	void eventListListsBulletinsShortAndFullJumpsAndExports() throws Exception {
		// the detection covers the start selection: jumping to it opens a trace view that shows it
		SonoViewDetection det = new SonoViewDetection(T0, 15000, new SonoViewPick(T0 + 3000, "BEHN"), "me", 0,
				edu.pritadex.commons.detection.EventClass.get(""), null);
		// Added straight to the event file manager; updateEventList lets the list pick it up
		// before L opens it.
		SuiteManager.INSTANCE.getEventFileManager().getSonoViewDetections().add(det);
		run(() -> {
			manager.updateEventList();
			key(main, "L");
		});
		// The event list is a window of its own, found among all visible windows.
		EventList list = (EventList) Arrays.stream(Window.getWindows()).filter(w -> w instanceof EventList && w.isVisible())
				.findFirst().get();
		JTable table = find(list, JTable.class).get(0);
		// Short list: three rows and five columns, with the notes text and the bulletin region in
		// column 4.
		assertEquals(List.of(3, 5, "hand pick", "TEST REGION"),
				List.of(table.getRowCount(), table.getColumnCount(), table.getValueAt(1, 4), table.getValueAt(2, 4)));
		// Full list shows eleven columns.
		run(() -> button(list, "Full list").doClick());
		assertEquals(11, table.getColumnCount());
		// With no row selected, Jump to event leaves the current pattern unset.
		run(() -> button(list, "Jump to event").doClick());
		assertNull(manager.getCurrentPattern());
		// Selecting the detection's row and jumping makes it current, selects its 15 s from T0 and
		// opens the trace view.
		run(() -> {
			table.setRowSelectionInterval(0, 0);
			button(list, "Jump to event").doClick();
		});
		assertSame(det, manager.getCurrentPattern());
		assertEquals(List.of(T0, 15000L), List.of(main.getSelectionModel().getValue(), main.getSelectionModel().getExtent()));
		assertEquals(2, find(manager.getTraceView().getFrame(), TraceViewSnsPlot.class).size());
		File csv = new File(dir, "events.csv");
		// Export asks for the target through a file chooser dialog, handled here.
		run(() -> button(list, "Export as csv ...").doClick(), d -> {
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(csv);
			chooser.approveSelection();
		});
		List<String> lines = Files.readAllLines(csv.toPath());
		// Header line, then the detection: onset T0 + 3 s, station BEHN, user me, class shown as
		// undefined, and empty source fields.
		assertEquals("#Onset,@Station,user,Class,SourceTime,Lat.,Lon.,Depth [km],Mag.,Comment", lines.get(0));
		assertEquals("2016-12-17 23:44:03,BEHN,me,undefined,,,,,,", lines.get(1));
		// Header plus one line for each of the three events.
		assertEquals(4, lines.size());
	}

	@Test
	void preferencesApplyOnOkOnlyAndSettingsHelpAboutSurviveARestart() throws Exception {
		// A pick at 0.52 of the row's width, which falls between whole seconds, so the restart can
		// show that milliseconds are kept.
		click(0, 0, 0.52);
		SonoViewPick pick = selection().getPick();
		JFrame tv = manager.getTraceView().getFrame();
		// Band 1 is switched on before the preferences change its limit.
		run(() -> key(tv, "1"));
		TraceViewTraceModel bell = manager.getTraceView().getTraceViewModel().getActiveSns().get(0).getZCenter();
		float lowPassed = bell.getAbsValue();
		SonoViewConfiguration before = SettingsManager.getInstance().getUserConfiguration();
		// The same edits twice: Cancel must leave the configuration object untouched, OK applies
		// them.
		for (int answer : new int[] { JOptionPane.CANCEL_OPTION, JOptionPane.OK_OPTION }) {
			run(() -> item("View", "Preferences").doClick(), d -> {
				List<JSpinner> spinners = find(d, JSpinner.class);
				// Spinners are picked by their index in the dialog; after OK the rows, overlap and
				// first band read back as checked below.
				spinners.get(1).setValue(4);
				spinners.get(2).setValue(2);
				spinners.get(12).setValue(100.0);
				pane(d).setValue(answer);
			});
			if (answer == JOptionPane.CANCEL_OPTION) {
				// assertSame: Cancel keeps the very same configuration object, still with 3 rows
				// and a first band of 1.
				assertSame(before, SettingsManager.getInstance().getUserConfiguration());
				assertEquals(List.of(3, 1f), List.of(before.getDisplayedRows(), before.getFilterBands()[1][0]));
			}
		}
		// After OK the model shows 2 rows with 4000 ms of overlap, without a restart.
		assertEquals(List.of(2, 4000L), List.of(main.getModel().size(), main.getModel().getOverlapMilliSeconds()));
		// the first band is now a 100 Hz low pass, also for the traces already loaded
		assertTrue(bell.getAbsValue() > 20 * lowPassed);
		assertSame(pick, selection().getPick());
		// F1 opens the help frame, found by its title.
		run(() -> key(main, "F1"));
		Window help = Arrays.stream(Window.getWindows()).filter(w -> w.isVisible() && w instanceof JFrame
				&& ((JFrame) w).getTitle().contains("Help")).findFirst().get();
		assertTrue(find(help, JLabel.class).get(0).getText().contains("jump to date"));
		AtomicReference<String> about = new AtomicReference<>("");
		// The About dialog is read and disposed by its handler.
		run(() -> item("Help", "About").doClick(), d -> {
			find(d, JLabel.class).forEach(l -> about.set(about.get() + l.getText()));
			d.dispose();
		});
		assertTrue(about.get().contains("This is the demo Version."));
		// Shutdown also closes the help frame.
		run(app::shutdown);
		assertFalse(help.isVisible());
		// The restart reads the settings and the open trace view that were stored during the run.
		startSonoView();
		SonoViewConfiguration cfg = SettingsManager.getInstance().getUserConfiguration();
		assertEquals(List.of(2, 4000, 100f), List.of(cfg.getDisplayedRows(), cfg.getOverlapMilliSeconds(), cfg.getFilterBands()[1][0]));
		assertEquals(2, main.getModel().size());
		// the pick comes back to the millisecond, and so does the open trace view
		assertTrue(pick.getTimeMs() % 1000 != 0);
		assertEquals(pick.getTimeMs(), selection().getPick().getTimeMs());
		assertTrue(manager.getTraceView().getFrame().isVisible());
	}

	@Test
	void rowsHoldTheSitesByRuleAndThePickKeepsItsPlaceWhileTheWindowStepsWithinTheMode() throws Exception {
		// The active SNS, in knowledgebase order: BELL, then BEHN.
		SNS[] sns = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS();
		// slots north, west, east, centre; a lone three component centre fills them with Z, Z, NS, EW
		assertEquals(List.of("BELLN-SZ", "BELLW-SZ", "BELLE-SZ", "BELLC-SZ"), ids(DataManager.getSuSoTraces(T0 / 1000.0,
				T0 / 1000.0 + 5, sns[0], 1)));
		assertEquals(List.of("BEHNC-SZ", "BEHNC-SZ", "BEHNC-SN", "BEHNC-SE"), ids(DataManager.getSuSoTraces(T0 / 1000.0,
				T0 / 1000.0 + 5, sns[1], 1)));
		// The pick at 0.52 of the first row's width.
		click(0, 0, 0.52);
		BoundedLongRangeModel sel = main.getSelectionModel();
		long pick = selection().getPick().getTimeMs();
		List<Long> lengths = new ArrayList<>();
		// Four steps up and seven down; the extents below show one size per key, with the ends at
		// 45 s and 5 s repeating.
		for (String k : "PAGE_UP PAGE_UP PAGE_UP PAGE_UP PAGE_DOWN PAGE_DOWN PAGE_DOWN PAGE_DOWN PAGE_DOWN PAGE_DOWN PAGE_DOWN"
				.split(" ")) {
			run(() -> key(main, k));
			lengths.add(sel.getExtent());
			// The pick stays at 20 % of the selection, counted from its start, after every step.
			assertEquals(0.2, (pick - sel.getValue()) / (double) sel.getExtent(), 0.01);
		}
		// Sizes of 22.5, 30 and 45 s, then back down through 30, 22.5, 15, 10 and 7.5 s to 5 s.
		assertEquals(List.of(22500L, 30000L, 45000L, 45000L, 30000L, 22500L, 15000L, 10000L, 7500L, 5000L, 5000L), lengths);
	}

	@Test
	void gapsStayGapsInTheTraceViewAndRefusedActionsSayWhy() throws Exception {
		List<Object> messages = new ArrayList<>();
		// W without a pick is refused with a message, which the handler records.
		run(() -> key(main, "W"), d -> {
			messages.add(pane(d).getMessage());
			pane(d).setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(List.of("Place a pick on an active trace before writing a new event."), messages);
		// a pick just after the data start: the selection begins before the data
		click(0, 0, 0.02);
		TraceViewTraceModel bell = manager.getTraceView().getTraceViewModel().getActiveSns().get(0).getZCenter();
		float[] v = bell.getValues();
		// Before the data start the trace holds NaN, not zero, while its end has data with the
		// sine's magnitude.
		assertTrue(Float.isNaN(v[0]) && !Float.isNaN(v[v.length - 1]) && bell.getAbsValue() > 500);
		// Filtering with band 5 leaves no NaN at the start.
		run(() -> key(manager.getTraceView().getFrame(), "5"));
		assertFalse(Float.isNaN(bell.getValues()[0]));
		// The first detection entry, here a bulletin entry, is made current before E is pressed.
		run(() -> {
			manager.setCurrentPattern(SuiteManager.INSTANCE.getEventFileManager().getAllDetectionEntries().get(0));
			key(main, "E");
		});
		// D on a bulletin entry is refused with a message.
		run(() -> key(main, "D"), d -> {
			messages.add(pane(d).getMessage());
			pane(d).setValue(JOptionPane.OK_OPTION);
		});
		assertEquals("Can't delete events from bulletin files", messages.get(1));
		// Both bulletin entries, the notes line and the text bulletin event, are still there.
		assertEquals(2, SuiteManager.INSTANCE.getEventFileManager().getAllDetectionEntries().size());
	}

	private void startSonoView() throws Exception {
		// A new application for each start; the manager and its main frame are read after
		// initialize.
		app = new SonoViewApplication();
		run(app::initialize);
		manager = SonoViewManager.getInstance();
		main = manager.getMainFrame();
	}

	private void waitForRows() throws Exception {
		// Polls every 50 ms, for up to 60 s, on the event thread until the last row has data and
		// at least one sonogram.
		long end = System.currentTimeMillis() + 60000;
		AtomicReference<Boolean> loaded = new AtomicReference<>(false);
		while (!loaded.get()) {
			assertTrue(System.currentTimeMillis() < end, "rows still loading");
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				DefaultLargeSonogramModel model = main.getModel();
				loaded.set(model.get(model.size() - 1) != null && sonograms(model.size() - 1).size() > 0);
			});
		}
	}

	private List<SonoViewStationSonogram> sonograms(int row) {
		// The sonograms of one row, in SNS order.
		return main.getJLargeSonogram().getRowsList().getChildComponents().get(row).getSonogramComponent().getChildComponents();
	}

	private static List<String> ids(DefaultTrace[] traces) {
		List<String> ids = new ArrayList<>();
		Arrays.stream(traces).forEach(t -> ids.add(t.getStationID()));
		return ids;
	}

	private PickedLongRangeModel selection() {
		// The selection model is a PickedLongRangeModel, which carries the pick.
		return (PickedLongRangeModel) main.getSelectionModel();
	}

	/** Clicks the sonogram of an SNS in a row at the given fraction of its width. */
	private void click(int row, int sns, double at) throws Exception {
		// Waits for the rows, so the sonogram exists and has its size.
		waitForRows();
		run(() -> {
			SonoViewStationSonogram s = sonograms(row).get(sns);
			// Paints the sonogram synchronously before the click is dispatched.
			s.paintImmediately(0, 0, s.getWidth(), s.getHeight());
			// x is the given fraction of the width and y the middle height, for one button-1
			// click.
			s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_CLICKED, 0, 0, (int) (s.getWidth() * at), s.getHeight() / 2, 1,
					false, MouseEvent.BUTTON1));
		});
	}

	/** Fires the action bound to the key stroke in the frame, as the key would. */
	private static void key(JFrame frame, String stroke) {
		// The action is looked up under WHEN_IN_FOCUSED_WINDOW, so no focus is needed; an unbound
		// stroke ends in a NullPointerException.
		Object name = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(stroke));
		frame.getRootPane().getActionMap().get(name).actionPerformed(new ActionEvent(frame, 0, stroke));
	}

	private AbstractButton item(String menu, String text) {
		// First the menu by its text, then the item by its text; each get() throws if nothing
		// matches.
		JMenu m = (JMenu) Arrays.stream(main.getJMenuBar().getComponents()).filter(c -> c instanceof JMenu
				&& ((JMenu) c).getText().equals(menu)).findFirst().get();
		return Arrays.stream(m.getMenuComponents()).filter(c -> c instanceof AbstractButton
				&& ((AbstractButton) c).getText().equals(text)).map(c -> (AbstractButton) c).findFirst().get();
	}

	private static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static JOptionPane pane(JDialog d) {
		return find(d, JOptionPane.class).get(0);
	}

	/**
	 * Depth-first search of the component tree; matches come in tree order, which index-based
	 * picks rely on.
	 */
	private static <T> List<T> find(Container container, Class<T> type) {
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

	private static String read(String name) throws Exception {
		return Files.readString(new File(kb, name).toPath());
	}

	private static void write(String name, String text) throws Exception {
		Files.writeString(new File(dir, name).toPath(), text);
	}

	private static String sns(String id, String sites) {
		// Pairs of tag and site id; the first pair, the centre, gets Z, EW and NS traces, and the
		// others only a Z trace.
		String[] s = sites.split(" ");
		StringBuilder b = new StringBuilder("<sns id=\"" + id + "\">");
		for (int i = 0; i < s.length; i += 2) {
			// Trace ids are the site id followed by -SZ, -SE or -SN.
			String traces = "<traceZ>" + s[i + 1] + "-SZ</traceZ>"
					+ (i == 0 ? "<traceEW>" + s[i + 1] + "-SE</traceEW><traceNS>" + s[i + 1] + "-SN</traceNS>" : "");
			b.append("<" + s[i] + " id=\"" + s[i + 1] + "\"><x>0</x><y>0</y><z>0</z>" + traces
					+ "<traceActive>YES</traceActive><active>true</active></" + s[i] + ">");
		}
		return b + "<active>true</active></sns>";
	}

	interface Step {
		void run() throws Exception;
	}

	private static void run(Step step) throws Exception {
		// Without a handler, the first dialog is acknowledged with OK as well.
		run(step, d -> pane(d).setValue(JOptionPane.OK_OPTION));
	}

	/**
	 * Runs the step on the event thread; every dialog it opens goes to the handler, and a message
	 * opened while the handler's answer is shown is acknowledged.
	 */
	private static void run(Step step, Consumer<JDialog> handler) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// A plain flag, read after each 20 ms sleep.
		AtomicReference<Boolean> done = new AtomicReference<>(false);
		SwingUtilities.invokeLater(() -> {
			try {
				step.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.set(true);
			}
		});
		Set<Window> seen = new HashSet<>();
		long end = System.currentTimeMillis() + 60000;
		while (!done.get()) {
			assertTrue(System.currentTimeMillis() < end, "the step still runs");
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
					// Only the first dialog of the step goes to the handler; later ones, such as a
					// message raised by the handler's answer, get OK.
					boolean first = seen.size() == 1;
					// Handler and OK both run on the event thread through invokeAndWait, which
					// still works while a modal dialog waits.
					SwingUtilities.invokeAndWait(() -> (first ? handler : (Consumer<JDialog>) d -> pane(d)
							.setValue(JOptionPane.OK_OPTION)).accept((JDialog) w));
				}
			}
		}
		// Lets what the step queued finish before its failure is checked.
		SwingUtilities.invokeAndWait(() -> {
		});
		if (failure.get() != null) {
			// Rethrown as AssertionError so the step's exception fails the test with its cause.
			throw new AssertionError(failure.get());
		}
	}
}
