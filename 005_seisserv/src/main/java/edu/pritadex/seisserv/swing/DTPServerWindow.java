/*
 * Builds the main application window. The left column holds the loaded data file, the
 * documentation button and the resampling selector, then a memory gauge, the
 * GoogleEarthServicePanel and, when the config asks for it, an error console. The right column
 * holds the station selector, and a menu bar offers data loading, tools, theme and help. Menu
 * actions, config and exit handling all come from the SeisServApplication passed in. setHeaderFile
 * is the entry point when the loaded file changes: it refreshes the file field, rebuilds the
 * recent and demo menus with the current file disabled, and rewires the documentation button.
 */
package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.FrameIconSetter;
import edu.pritadex.commons.ui.JAboutDialog;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;
import edu.pritadex.commons.util.ProjectDirectories;
import edu.pritadex.seisserv.SeisServApplication;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DTPServerWindow extends JFrame {
	
	/** Vertical gap between the rows of the data panel */
	private static final int PAD = 2;

	/** "Memory Usage" */
	private static final String CAPTION_AREA_STATUS = "Memory Usage";
	
	/** "Data" */
	private static final String CAPTION_AREA_DATA = "Data";
	
	/** "Select Stations" */
	private static final String CAPTION_AREA_SNSLIST = "Select Stations";

	/**
	 * Created at declaration rather than in initialize, so they already exist when initialize
	 * calls setHeaderFile before the File menu is built.
	 */
	private final JMenu recentHeaders = new JMenu("Load recent data ...");
	private final JMenu demoHeaders = new JMenu("Load demo data ...");

	private final SeisServApplication seisServ;

	/**
	 * Kept as fields so updateSnsSelector and updateResamplingMode can make them reload from the
	 * application after outside changes.
	 */
	private StationSelectorPanel activeSelectorPanel;
	ResampleModeSelector modeSelectorMenu;
	
	JButton editUserButton;
	JButton docButton;
	
	/**
	 * Read-only display of the loaded file's absolute path; it is disabled and empty while no file
	 * is loaded.
	 */
	private final JTextField dataFileField = new JTextField();

	public DTPServerWindow(String title, SeisServApplication seisServ) throws HeadlessException {
		super(title);
		this.seisServ = seisServ;
		
		initialize();
	}

	public void updateSnsSelector() {
		activeSelectorPanel.loadSNS();
	}
	
	public void updateResamplingMode() {
		modeSelectorMenu.loadSelection();
	}

	private void initialize() {
		// Closing the window does nothing by itself; leaving the application goes through the Exit
		// item, which calls onExit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		FrameIconSetter.setFrameIcon(this);

		final JPanel dataPanel = new JPanel();
		dataPanel.setBorder(BorderFactory.createTitledBorder(
				CAPTION_AREA_DATA));
		dataFileField.setEditable(false);
		dataFileField.setFocusable(false);
		// Runs before docButton exists, so its updateDocButton step returns early here; the recent
		// and demo menus are filled now and rebuilt again further down.
		setHeaderFile(null);
		dataPanel.add(dataFileField);
		docButton = new JButton("Open dataset documentation");
		docButton.setEnabled(false);
		dataPanel.add(docButton);
		dataPanel.add(new JLabel("Master sample rate:"));
		modeSelectorMenu = new ResampleModeSelector(seisServ);
		dataPanel.add(modeSelectorMenu);
		// Zero rows and one column give each added component its own row, stacked with a PAD pixel
		// gap.
		final GridLayout gl = new GridLayout(0, 1);
		gl.setVgap(PAD);
		dataPanel.setLayout(gl);
		
		final JPanel memoryPanel = new JPanel();
		memoryPanel.setBorder(BorderFactory.createTitledBorder(
				CAPTION_AREA_STATUS));
		memoryPanel.add(new JMemoryStatus(), BorderLayout.CENTER);

		final JPanel leftPanel = new JPanel();
		leftPanel.setLayout(
				new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));

		leftPanel.add(dataPanel);
		leftPanel.add(memoryPanel);
		leftPanel.add(new GoogleEarthServicePanel(SeisServApplication.getJettyPort()));
		
		// The error console panel is added only when the config enables error display.
		if (seisServ.getConfig().isShowErrors()) {
			JPanel errorPanel = new JPanel();
			errorPanel.setBorder(BorderFactory
					.createTitledBorder("Error console"));
			errorPanel.setLayout(new BorderLayout());

			errorPanel.add(SuiteManager.INSTANCE.getErrorConsoleUtil().getPanel(),
					BorderLayout.CENTER);
			
			leftPanel.add(errorPanel);
		}

		// Lays the two columns side by side: the left panel first, then the station panel.
		final BoxLayout layout2 = new BoxLayout(getContentPane(),
				BoxLayout.LINE_AXIS);
		getContentPane().setLayout(layout2);
		getContentPane().add(leftPanel);

		activeSelectorPanel = new StationSelectorPanel(seisServ);
		final JPanel stationPanel = new JPanel(new BorderLayout());
		stationPanel.setLayout(new BorderLayout());
		stationPanel.setBorder(BorderFactory.createTitledBorder(
				CAPTION_AREA_SNSLIST));
		stationPanel.add(activeSelectorPanel);

		getContentPane().add(stationPanel);

		final JMenuBar menuBar = new javax.swing.JMenuBar();
		final JMenu fileMenu = new javax.swing.JMenu();
		final JToolsMenu toolsMenu = new JToolsMenu(seisServ);
		final JMenuItem exitItem = new javax.swing.JMenuItem();
		final JMenu helpMenu = new javax.swing.JMenu();
		final JMenuItem aboutItem = new javax.swing.JMenuItem();

		fileMenu.setMnemonic('F');
		fileMenu.setText("File");

		final JMenuItem loadItem = new JMenuItem();
		loadItem.setAction(getSeisServ().getLoadHeaderAction());
		loadItem.setMnemonic('L');
		loadItem.setText("Load data");

		// Rebuilds both menus with no file marked as loaded. The demo menu joins the File menu
		// only if demo data was found at this point, and later calls do not add it.
		updateRecentHeaders();
		updateDemoHeaders();

		if (demoHeaders.getItemCount() > 0) {
			fileMenu.add(demoHeaders);
		}
		fileMenu.add(loadItem);
		fileMenu.add(recentHeaders);
		fileMenu.add(getSeisServ().getUnloadHeaderAction());

		final JMenuItem setupItem = new JMenuItem();
		setupItem.setAction(getSeisServ().getEditKnowledgeAction());
		setupItem.setMnemonic('C');
		setupItem.setText("Campaign setup");
		fileMenu.add(setupItem);

		// Ctrl+X triggers Exit as well as the menu click.
		exitItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_X, java.awt.Event.CTRL_MASK));
		exitItem.setMnemonic('x');
		exitItem.setText("Exit");
		exitItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(exitItem);

		menuBar.add(fileMenu);

		toolsMenu.setMnemonic('T');
		toolsMenu.setText("Tools");
		toolsMenu.addTool("edu.pritadex.sonoview.SonoViewApplication");
		toolsMenu.addTool("edu.pritadex.hypoline.HypolinePlugin");
		menuBar.add(toolsMenu);

		final JMenu themeMenu = new JMenu("Theme");
        final JRadioButton menuDark = new JRadioButton("Dark");
        final JRadioButton menuLight = new JRadioButton("Light");
        ButtonGroup themeGroup = new ButtonGroup();
        themeGroup.add(menuDark);
        themeGroup.add(menuLight);
        themeMenu.add(menuDark);
        themeMenu.add(menuLight);
        // Each theme choice is written to the config and applied at once through ThemeManager.
        menuDark.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		seisServ.getConfig().setTheme(ThemeManager.ThemeMode.DARK);
        		ThemeManager.getInstance().setMode(ThemeManager.ThemeMode.DARK);
        	}
        });
        menuLight.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		seisServ.getConfig().setTheme(ThemeManager.ThemeMode.LIGHT);
        		ThemeManager.getInstance().setMode(ThemeManager.ThemeMode.LIGHT);
        	}
        });
        // Preselects the button for the configured theme; a value other than DARK or LIGHT leaves
        // both buttons unselected.
        switch (seisServ.getConfig().getTheme()) {
		case DARK:
			menuDark.setSelected(true);
			break;
		case LIGHT:
			menuLight.setSelected(true);
			break;
		}
        menuBar.add(themeMenu);
		
		helpMenu.setMnemonic('H');
		helpMenu.setText("Help");

		aboutItem.setMnemonic('A');
		aboutItem.setText("About");
		aboutItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				aboutDialogMenueItemActionPerformed(evt);
			}
		});
		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		pack();
	}

	/**
	 * Removes every listener before possibly adding one, so repeated calls from setHeaderFile
	 * never stack click handlers. The button stays disabled unless project directories are known
	 * and their documentation file exists; in that case the tooltip shows the file's path. When
	 * the directories are null, the tooltip keeps whatever text it had before.
	 */
	private void updateDocButton() {
		if (docButton == null) {
			return;
		}
		
		for (ActionListener l : docButton.getActionListeners()) {
			docButton.removeActionListener(l);
		}
		
		docButton.setEnabled(false);
		
		ProjectDirectories dirs = SuiteManager.INSTANCE.getProjectDirectories();
		if (dirs != null) {
			final File doc = dirs.getDocumentationFile();
			if (doc != null && doc.exists()) {
				docButton.setToolTipText(doc.getAbsolutePath());
				docButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Any failure to open the file, for example when the desktop is not
						// supported, is logged instead of being thrown into the Swing event
						// handling.
						try {
							Desktop.getDesktop().open(doc);
							LogUtil.info(getClass(), "Opening documentation file: " + doc.getAbsolutePath(), true);
						} catch (Exception ex) {
							LogUtil.error(getClass(), "Could not open documentation file: " + doc.getAbsolutePath(), true);
						}
					}
				});
				docButton.setEnabled(true);
			} else {
				docButton.setToolTipText("No documentation available");
			}
		}
	}
	
	private void updateRecentHeaders() {
		updateRecentHeaders(null);
	}

	/**
	 * Rebuilds the menu from the config's history on each call and skips entries that no longer
	 * exist as regular files. The entry whose absolute path matches selectedFile is disabled, so
	 * the loaded file cannot be chosen again. The menu is greyed out when nothing is left.
	 */
	private void updateRecentHeaders(File selectedFile) {
		String selPath = null;
		if (selectedFile != null) {
			selPath = selectedFile.getAbsolutePath();
		}
		
		if (recentHeaders == null) {
			return;
		}

		final File[] recent = getSeisServ().getConfig().getHeaderHistory();
		recentHeaders.removeAll();

		for (File rec : recent) {
			if (!rec.exists() || !rec.isFile()) {
				continue;
			}
			JMenuItem item = new JMenuItem(rec.toString());
			item.addActionListener(getSeisServ().getLoadHeaderAction(rec));
			if (selPath != null && selPath.equals(rec.getAbsolutePath())) {
				item.setEnabled(false);
			}
			recentHeaders.add(item);
		}

		recentHeaders.setEnabled(recentHeaders.getItemCount() > 0);
	}
	
	private void updateDemoHeaders() {
		updateDemoHeaders(null);
	}

	/**
	 * Follows the same pattern for the files found by PlatformUtil.findDemoData: the map key is
	 * the item label, and the item loads the mapped file.
	 */
	private void updateDemoHeaders(File selectedFile) {
		final Map<String, File> demoFiles = PlatformUtil.findDemoData();
		
		String selPath = null;
		if (selectedFile != null) {
			selPath = selectedFile.getAbsolutePath();
		}
		
		demoHeaders.removeAll();

		for (Map.Entry<String, File> demoFile : demoFiles.entrySet()) {
			JMenuItem item = new JMenuItem(demoFile.getKey());
			if (selPath != null && selPath.equals(demoFile.getValue().getAbsolutePath())) {
				item.setEnabled(false);
			}
			item.addActionListener(getSeisServ().getLoadHeaderAction(demoFile.getValue()));
			demoHeaders.add(item);
		}

		demoHeaders.setEnabled(demoHeaders.getItemCount() > 0);
	}

	private void aboutDialogMenueItemActionPerformed(java.awt.event.ActionEvent evt) {
		JAboutDialog.showDialog(this, true);
	}

	private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
		getSeisServ().onExit();
	}

	/**
	 * A null file means no data is loaded, so the field is cleared and disabled. Both menus and
	 * the documentation button are refreshed in every case.
	 */
	public void setHeaderFile(File headerFile) {
		if (headerFile == null) {
			dataFileField.setEnabled(false);
			dataFileField.setText("");
		} else {
			dataFileField.setText(headerFile.getAbsolutePath());
			dataFileField.setEnabled(true);
		}
		updateRecentHeaders(headerFile);
		updateDemoHeaders(headerFile);
		updateDocButton();
	}

	public SeisServApplication getSeisServ() {
		return seisServ;
	}
}
