/*
 * Exercises SeisServ end to end. Each test starts it through SeisServ.main, drives its menu items,
 * buttons, tables and load action, and then checks the model, the knowledgebase XML files written
 * to disk and the stored configuration. Every Swing step goes through run, which queues the step
 * with invokeLater and polls the open windows from the test thread. That way a modal dialog opened
 * by the step cannot block the test: option panes are answered with YES_OPTION and collected, and
 * other dialogs go to a handler. start writes a dataset into a fresh folder and deletes the stored
 * configuration. stop stops the tools, disposes every window and clears the current data that
 * SuiteManager.INSTANCE keeps across tests.
 */
package edu.pritadex.seisserv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.seisserv.swing.HeaderFileChooser;
import edu.pritadex.seisserv.swing.JMemoryStatus;
import edu.pritadex.seisserv.swing.ResampleModeSelector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives SeisServ as started by its main method, through its menus and actions, on a generated
 * copy of the built-in dataset. Messages and questions are answered with OK/Yes.
 */
class SeisServTest {

	/**
	 * Space-separated names of the data files that start writes under data/, 33 in all, matching
	 * the 33 traces expected after a load. Deleting one of them makes the next load fail with a
	 * not-found message.
	 */
	private static final String DATA_FILES = "BELLCS01 BELLCS02 BELLCS03 BELLNS04 BELLWS05 BELLES06 KIR1CS07 KIR1CS08 "
			+ "KIR1CS09 KIR20410 KIR20511 KIR20312 LOEV1C13 LOEV1C14 LOEV1C15 LOEV1N16 LOEV1W17 LOEV1E18 WIEDCS25 "
			+ "WIEDCS26 WIEDCS27 WIEDNS28 WIEDWS29 WIEDES30 BEHNCS31 BEHNCS32 BEHNCS33 HIDDCS37 HIDDCS38 HIDDCS39 "
			+ "NBRECS40 NBRECS41 NBRECS42";

	/**
	 * A new folder for each test, injected by JUnit; the header and data files are written here,
	 * and the tests read the knowledgebase files from knowbase/ inside it after a load.
	 */
	@TempDir
	File dir;

	/**
	 * Header written in start; its only line names the dataset by its static_header entry, and the
	 * data files must be present beside it.
	 */
	private File header;
	/**
	 * The application started last; tests that restart SeisServ reassign it, so stop and the
	 * assertions always use the newest instance.
	 */
	private SeisServApplication app;

	/**
	 * Runs once, before any SeisServ.main call, so whatever the application keeps under user.home
	 * lands in target/test-home.
	 */
	@BeforeAll
	static void isolateHome() {
		// not a @TempDir: PlatformUtil keeps the first user.home of the JVM, also for the other test classes
		System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
	}

	/** Writes dgmk20161218 as make-dataset lays it out, with ten samples per data file. */
	@BeforeEach
	void start() throws Exception {
		new File(dir, "data").mkdirs();
		// One file per name, each with nine '#' lines ahead of the samples.
		for (String name : DATA_FILES.split(" ")) {
			Files.writeString(new File(dir, "data/" + name + ".DAT").toPath(), "# header line\n".repeat(9) + "0.5\n".repeat(10));
		}
		header = write("header.fhd", "static_header:dgmk20161218\n");
		// Deleting the stored configuration keeps an earlier test's last header, autoload flag or
		// theme from carrying over, so every test begins as a first start.
		new File(SeisServConfiguration.DEFAULT_CONFIGFILE).delete();
		// Started last, so the application sees the dataset on disk and the emptied configuration.
		app = startSeisServ();
	}

	@AfterEach
	void stop() throws Exception {
		// Stopping the tools and disposing the windows run on the event thread, and any message
		// they raise is answered by run.
		run(() -> {
			app.getTools().stopTools();
			Arrays.stream(Window.getWindows()).forEach(Window::dispose);
		});
		// The suite manager is static and outlives the test; clearing its data keeps the next test
		// from seeing this dataset or knowledgebase.
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	@Test
	void mainWindowShowsMemoryStatusErrorConsoleAndAbout() throws Exception {
		JFrame frame = app.getMainFrame();
		assertTrue(frame.isShowing());
		// The memory status is checked through the text of its labels.
		assertTrue(text(find(frame, JMemoryStatus.class).get(0)).contains("MByte"));
		// The error console's panel must be placed inside the main frame.
		assertTrue(SwingUtilities.isDescendingFrom(SuiteManager.INSTANCE.getErrorConsoleUtil().getPanel(), frame));
		// past its 10,000 characters the console drops old text and still shows the newest message
		for (int i = 1; i <= 200; i++) {
			// 200 lines of about 80 characters each add up to roughly 16,000 characters, well past
			// the console's limit.
			LogUtil.warn(getClass(), "warning " + i + " of 200 " + "-".repeat(60));
		}
		// An empty step only returns once the event thread has handled what the warnings queued
		// before it.
		run(() -> {
		});
		// endsWith checks that the newest line is the last text and is complete, so the dropping
		// cuts only old text.
		assertTrue(SuiteManager.INSTANCE.getErrorConsoleUtil().getTextArea().getText().endsWith("warning 200 of 200 "
				+ "-".repeat(60) + "\n"));
		List<String> about = new ArrayList<>();
		// The About dialog is not a plain option pane, so run hands it to this handler, which
		// records title and label texts and disposes the dialog so the click returns.
		run(() -> item("Help", "About").doClick(), d -> run(() -> {
			about.add(d.getTitle() + text(d));
			d.dispose();
		}));
		assertTrue(about.get(0).startsWith("About") && about.get(0).contains("This is the demo Version."));
	}

	@Test
	void loadDataListsTracesAndCreatesTheKnowledgebaseInReadableDialogs() throws Exception {
		// The file chooser dialog goes to the handler; approving the header starts the load, and
		// every message shown during it is returned here.
		List<JOptionPane> messages = run(() -> item("File", "Load data").doClick(), d -> run(() -> {
			HeaderFileChooser chooser = find(d, HeaderFileChooser.class).get(0);
			chooser.setSelectedFile(header);
			chooser.approveSelection();
		}));
		// 33 traces, one per data file written in start.
		assertEquals(33, app.getModel().listTraces().length);
		// A first load creates both knowledgebase files in knowbase/, beside the header.
		assertTrue(new File(dir, "knowbase/campaign.xml").isFile() && new File(dir, "knowbase/stations.xml").isFile());
		// The station table in the main frame has one row per SNS of the new knowledgebase.
		assertEquals(SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllSNS().length,
				find(app.getMainFrame(), JTable.class).get(0).getRowCount());
		// the first start is dark: the message is drawn in the theme's colours
		JLabel message = messages.stream().flatMap(p -> find(p, JLabel.class).stream())
				.filter(l -> String.valueOf(l.getText()).contains("Created default knowledgebase")).findFirst().get();
		// Foreground and the parent's background must come from the active theme, not from the
		// look and feel defaults.
		SuiteTheme theme = ThemeManager.getInstance().getTheme();
		assertEquals(theme.getPlotForegroundColor(), message.getForeground());
		assertEquals(theme.getPlotBackgroundColor(), message.getParent().getBackground());
	}

	@Test
	void missingTracesAreReported() throws Exception {
		// The first load creates the knowledgebase; its first SNS then gets a centre Z trace id
		// the header lacks, and store writes that to disk, so the next load reads it.
		load(header);
		SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllSNS()[0].getCenter().setTraceZ("GONE-SZ");
		SuiteManager.INSTANCE.getKnowledgebase().store();
		// The message is HTML, and each trace id that is not found is followed by a <br>.
		assertTrue(messages(load(header)).contains("not in the header:<br>GONE-SZ<br>"));
		// Removing one data file turns the load into a failure, after which no header stays
		// loaded.
		new File(dir, "data/BELLNS04.DAT").delete();
		assertTrue(messages(load(header)).contains("Files referenced by dataset <dgmk20161218> not found on System."));
		assertEquals(0, app.getModel().sizeHeaders());
	}

	@Test
	void refusedHeadersShowTheDemoError() throws Exception {
		// A header that names another static dataset is refused.
		assertTrue(messages(load(write("other.fhd", "static_header:other\n")))
				.contains("Static dataset <other> is unknown to this version of SeisServ."));
		// A header in another format, here a .css file with one text line, is refused with the
		// demo-only message.
		assertTrue(messages(load(write("header.css", "BELLC SZ 1482018240.0\n")))
				.contains("This demo version only works with the demo datasets provided on demo-data.example"));
		assertEquals(0, app.getModel().sizeHeaders());
		// The refusal is also written to the error console.
		assertTrue(SuiteManager.INSTANCE.getErrorConsoleUtil().getTextArea().getText().contains("This demo version"));
	}

	@Test
	void unloadEmptiesAndRecentDataReopens() throws Exception {
		load(header);
		// listed at once, disabled while it is the loaded one
		assertFalse(item("File", "Load recent data ...", header.getAbsolutePath()).isEnabled());
		// Unloading drops the header and the knowledgebase; the station table then shows a single
		// placeholder row.
		run(() -> item("File", "Unload Header").doClick());
		assertEquals(0, app.getModel().sizeHeaders());
		assertNull(SuiteManager.INSTANCE.getKnowledgebase());
		assertEquals("no stations loaded", find(app.getMainFrame(), JTable.class).get(0).getValueAt(0, 1));
		// With nothing loaded, the recent data menu is enabled again.
		assertTrue(item("File", "Load recent data ...").isEnabled());
		// Clicking the recent entry loads the same header once more.
		run(() -> item("File", "Load recent data ...", header.getAbsolutePath()).doClick());
		assertEquals(1, app.getModel().sizeHeaders());
	}

	@Test
	void autoloadOpensTheLastHeaderAtTheNextStart() throws Exception {
		// After a successful load, the stored configuration has autoload switched on.
		load(header);
		assertTrue(app.getConfig().isLastHeaderAutoload());
		// A second start in the same JVM, without unloading, loads the last header on its own and
		// shows its path in the first text field.
		app = startSeisServ();
		assertEquals(1, app.getModel().sizeHeaders());
		assertEquals(header.getAbsolutePath(), find(app.getMainFrame(), JTextField.class).get(0).getText());
	}

	@Test
	void campaignSetupAppliesOrCancels() throws Exception {
		load(header);
		File campaign = new File(dir, "knowbase/campaign.xml");
		File stations = new File(dir, "knowbase/stations.xml");
		// The campaign setup dialog is handled here on the test thread; each change is wrapped in
		// run so it happens on the event thread.
		run(() -> item("File", "Campaign setup").doClick(), d -> {
			run(() -> {
				// Edit enables the fields; the first text field holds the campaign name, and
				// fields are picked by their order in the component tree.
				button(d, "Edit").doClick();
				find(d, JTextField.class).get(0).setText("Tested");
				// a reference latitude typed as 5x.7 shows red and is not stored as the 5 it began with
				JTextField latitude = find(d, JTextField.class).get(3);
				// setText followed by insertString gives '5' and then '5x.7' as two separate
				// document edits, the second of them invalid.
				latitude.setText("5");
				latitude.getDocument().insertString(1, "x.7", null);
				assertEquals(Color.RED, latitude.getForeground());
				// Selects the first list entry before its trace combo box is changed.
				find(d, JList.class).get(0).setSelectedIndex(0);
			});
			// The combo box is found by its first item being a Site.TraceActive rather than by
			// position; the change runs in a step of its own, after the selection.
			run(() -> find(d, JComboBox.class).stream().filter(c -> c.getItemAt(0) instanceof Site.TraceActive).findFirst()
					.get().setSelectedItem(Site.TraceActive.EMPTY));
			// Apply writes both campaign.xml and stations.xml.
			run(() -> button(d, "Apply").doClick());
			// Snapshot of both files right after Apply, compared with their contents after Cancel.
			String stored = read(campaign) + read(stations);
			run(() -> {
				button(d, "Edit").doClick();
				// A change that Cancel must throw away.
				find(d, JTextField.class).get(0).setText("Dropped");
			});
			run(() -> button(d, "Cancel").doClick());
			// Cancel leaves both files exactly as Apply wrote them.
			assertEquals(stored, read(campaign) + read(stations));
			// Close ends the modal dialog, so the outer run can return.
			run(() -> button(d, "Close").doClick());
		});
		// The name from the first edit is kept, and the invalid latitude ends up stored as 0.0.
		assertTrue(read(campaign).contains("<campaign name=\"Tested\">") && read(campaign).contains("<latitude>0.0</latitude>"));
		assertTrue(read(stations).contains("<traceActive>EMPTY</traceActive>"));
	}

	@Test
	void selectStationsAndMasterSampleRateAreStored() throws Exception {
		load(header);
		JTable table = find(app.getMainFrame(), JTable.class).get(0);
		// A separate StationsKnowledge on the same file; each load call reads what is currently on
		// disk.
		StationsKnowledge stored = new StationsKnowledge(new File(dir, "knowbase/stations.xml"));
		run(() -> {
			// Unchecks the active column of the first row; Apply then stores the change.
			table.setValueAt(false, 0, 0);
			button(app.getMainFrame(), "Apply").doClick();
		});
		// Every row except the unchecked one stays active.
		int active = table.getRowCount() - 1;
		assertTrue(stored.load());
		assertEquals(active, stored.getAllActiveSNS().length);
		// Unchecking every row and applying is refused with a warning.
		List<JOptionPane> warning = run(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				table.setValueAt(false, row, 0);
			}
			button(app.getMainFrame(), "Apply").doClick();
		});
		assertTrue(messages(warning).contains("No active stations selected"));
		assertTrue(stored.load());
		// After the refusal, neither the file nor the loaded knowledgebase has lost its active
		// stations.
		assertEquals(active, stored.getAllActiveSNS().length);
		assertEquals(active, SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS().length);
		ResampleModeSelector mode = find(app.getMainFrame(), ResampleModeSelector.class).get(0);
		// Choosing index 2 of the resampling mode is written to campaign.xml without any Apply.
		run(() -> mode.setSelectedIndex(2));
		assertTrue(read(new File(dir, "knowbase/campaign.xml")).contains("<resamplingmode>2</resamplingmode>"));
		// the drop-down list follows the selection
		assertEquals(2, ((ComboPopup) mode.getUI().getAccessibleChild(mode, 0)).getList().getSelectedIndex());
	}

	@Test
	void themeIsKeptAndExitStoresTheFrame() throws Exception {
		// The theme choice is stored in the configuration and repaints the content pane white.
		run(() -> item("Theme", "Light").doClick());
		assertEquals(ThemeManager.ThemeMode.LIGHT, app.getConfig().getTheme());
		assertEquals(Color.WHITE, app.getMainFrame().getContentPane().getComponent(0).getBackground());
		// Switching back to Dark here means the Light seen after the restart can only come from
		// what the child JVM stored.
		run(() -> item("Theme", "Dark").doClick());
		// File > Exit ends the JVM, so a JVM of its own takes that way
		Process exiting = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + System.getProperty("user.home"), Exiting.class.getName()).inheritIO().start();
		// The child runs with the same class path and user.home, so it writes the configuration
		// this test then reads; exit code 0 means it ended through Exit within 60 s.
		assertTrue(exiting.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, exiting.exitValue());
		// A fresh configuration read from disk holds the bounds the child set before Exit.
		SeisServConfiguration stored = new SeisServConfiguration();
		stored.load();
		assertEquals(Exiting.BOUNDS, new Rectangle(stored.getSeisServFramePosition(), stored.getSeisServFrameSize()));
		// A restart here picks up the Light theme the child stored.
		app = startSeisServ();
		assertEquals(Color.WHITE, app.getMainFrame().getContentPane().getComponent(0).getBackground());
	}

	/** Switches to Light, moves the window and leaves through File > Exit. */
	static final class Exiting {
		/**
		 * Bounds set in the child JVM and compared by the parent after reading the stored position
		 * and size.
		 */
		static final Rectangle BOUNDS = new Rectangle(20, 30, 660, 410);

		/**
		 * Entry point of the child JVM; invokeAndWait runs the frame changes on the event thread,
		 * and the Exit click ends the process from there.
		 */
		public static void main(String[] args) throws Exception {
			SeisServ.main(args);
			SwingUtilities.invokeAndWait(() -> {
				JFrame frame = SeisServ.getApplication().getMainFrame();
				frame.setBounds(BOUNDS);
				item(frame, "Theme", "Light").doClick();
				item(frame, "File", "Exit").doClick();
			});
		}
	}

	/** Starts SeisServ as its main method does and waits until its window is built. */
	private static SeisServApplication startSeisServ() throws Exception {
		// main builds the window on the event thread; the empty step queued after it runs only
		// once that work is done.
		SeisServ.main(new String[0]);
		run(() -> {
		});
		return SeisServ.getApplication();
	}

	/** Loads the header as File > Load demo data and Load recent data do. */
	private List<JOptionPane> load(File file) throws Exception {
		// Calls the load action directly, with a null event, so no file chooser opens.
		return run(() -> app.getLoadHeaderAction(file).actionPerformed(null));
	}

	private File write(String name, String text) throws IOException {
		return Files.writeString(new File(dir, name).toPath(), text).toFile();
	}

	private static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	private static String messages(List<JOptionPane> panes) {
		// String.valueOf, because a pane's message can be any object.
		return panes.stream().map(p -> String.valueOf(p.getMessage())).collect(Collectors.joining("\n"));
	}

	private static String text(Container container) {
		// Joins the texts of all labels in the container, one per line.
		return find(container, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("\n"));
	}

	/**
	 * Depth-first search of the component tree; matches come in tree order, so callers pick fields
	 * by index, as with get(3) for the latitude.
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

	private static AbstractButton button(Container container, String text) {
		// The first button with exactly this text; findFirst().get() throws NoSuchElementException
		// if there is none.
		return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private AbstractButton item(String... path) {
		return item(app.getMainFrame(), path);
	}

	/** The item reached through the window's menu bar by these texts. */
	private static AbstractButton item(JFrame frame, String... path) {
		// Starts at the menu bar and goes down one level for each text; only a JMenu opens a new
		// level, so the last text names the item returned.
		Component[] items = frame.getJMenuBar().getComponents();
		AbstractButton item = null;
		for (String text : path) {
			// Each text must match at its level, or get() throws.
			item = Arrays.stream(items).filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					.map(AbstractButton.class::cast).findFirst().get();
			if (item instanceof JMenu) {
				items = ((JMenu) item).getMenuComponents();
			}
		}
		return item;
	}

	/**
	 * Like Runnable, but allowed to throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Receives dialogs that are not option panes, on the test thread.
	 */
	private interface Handler {
		void accept(JDialog dialog) throws Exception;
	}

	/**
	 * Option panes are still answered; any other dialog is ignored and stays open.
	 */
	private static List<JOptionPane> run(Step step) throws Exception {
		return run(step, d -> {
		});
	}

	/**
	 * Runs the step on the event thread as a click would. Every message or question it shows is
	 * answered with OK/Yes and returned; any other dialog it opens is handed to the handler.
	 */
	private static List<JOptionPane> run(Step step, Handler handler) throws Exception {
		// Holds what the step threw, so it can be rethrown on the test thread.
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// Counted down in finally, so the wait also ends when the step throws.
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater, because the step may block in a modal dialog, and the test thread must keep
		// polling to answer it.
		SwingUtilities.invokeLater(() -> {
			try {
				step.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.countDown();
			}
		});
		List<JOptionPane> panes = new ArrayList<>();
		// Each dialog is handled only once, even if it is still showing on the next poll.
		Set<Window> seen = new HashSet<>();
		// The whole step, with its dialogs, must finish within 60 s.
		long end = System.currentTimeMillis() + 60000;
		// Polls every 20 ms; a modal dialog keeps pumping events, so invokeAndWait from here still
		// runs while the step waits inside it.
		while (!done.await(20, TimeUnit.MILLISECONDS)) {
			assertTrue(System.currentTimeMillis() < end, "the step still runs");
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
					// In an option pane's dialog, the JOptionPane is the content pane's first
					// child.
					Component content = ((JDialog) w).getContentPane().getComponent(0);
					if (content instanceof JOptionPane) {
						panes.add((JOptionPane) content);
						// Setting the value closes the pane's dialog and returns YES_OPTION to the
						// step; OK_OPTION is the same value, 0, so OK questions are answered too.
						SwingUtilities.invokeAndWait(() -> ((JOptionPane) content).setValue(JOptionPane.YES_OPTION));
					} else {
						// Called on the test thread; handlers wrap their own Swing changes in run.
						handler.accept((JDialog) w);
					}
				}
			}
		}
		// lets the event thread finish what the step queued, e.g. the error console's text
		SwingUtilities.invokeAndWait(() -> {
		});
		if (failure.get() != null) {
			// Rethrown as AssertionError so the step's exception fails the test with its cause.
			throw new AssertionError(failure.get());
		}
		return panes;
	}
}
