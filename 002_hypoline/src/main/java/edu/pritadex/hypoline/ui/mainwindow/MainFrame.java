/*
 * Builds the application's main window: a menu bar, a split pane of station traces, side panels
 * and three panels whose contents depend on the current HypoLineMode, all wrapped in a tutorial
 * overlay. The constructor creates the map tile action first, then the menu bar, then the
 * components. It adds them to a HypoLineLayout panel and finally packs, rebuilds the mode panels
 * and sets the split divider. Many views are reached through
 * HypoLineController.getInstance().mainWindow rather than through this instance, so that field
 * must be non-null whenever the constructor or the mode panels run. A listener on the
 * configuration reloads the tutorial when the mode changes, and the menus route snapshot, protocol
 * and settings commands to saveSnapshot or the controller.
 */
package edu.pritadex.hypoline.ui.mainwindow;

import edu.pritadex.commons.maptiles.MapTileConfigPanel;
import edu.pritadex.commons.maptiles.MapTileConfiguration;
import edu.pritadex.commons.markers.DefaultMarkerSet;
import edu.pritadex.commons.markers.MarkerSet;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.swing.WeakAction;
import edu.pritadex.commons.swing.WeakActionFactory;
import edu.pritadex.commons.ui.AboutDialog;
import edu.pritadex.commons.ui.FrameDecorator;
import edu.pritadex.commons.ui.ObservableBean;
import edu.pritadex.commons.ui.tutorial.TutorialGlassPane;
import edu.pritadex.commons.ui.tutorial.TutorialModel;
import edu.pritadex.commons.ui.tutorial.TutorialPanel;
import edu.pritadex.commons.util.DateUtil;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.PdfExport;
import edu.pritadex.hypoline.HypoLineApplication;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineConfiguration.GRID_TYPE;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpiMapView;
import edu.pritadex.hypoline.ui.HypocenterInfoPanel;
import edu.pritadex.hypoline.ui.ManagedWindow;
import edu.pritadex.hypoline.ui.arrayselection.ArraySelectorPanel;
import edu.pritadex.hypoline.ui.filter.FilterPanel;
import edu.pritadex.hypoline.ui.trace.StationView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

/**
 * Main application frame with menu bar and mode dependent panels.
 */
public class MainFrame extends JFrame implements ManagedWindow
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Replaced on every call of getJMenuBar, which builds a new bar each time instead of returning
	 * a stored one.
	 */
	private JMenuBar menuBar;
	
	public ArraySelectorPanel arraySelection;
	/**
	 * Read through the controller's mainWindow: the constructor takes epiMapView from it, and
	 * firstPanel and secondPanel take its stationView and stationViewZoom.
	 */
	private HypocenterInfoPanel beamPanel;
	
	/**
	 * Station view and its zoomed view.
	 */
	public StationView stationView, stationViewZoom;
	
	/**
	 * Filter panel.
	 */
	public FilterPanel filterPanel;
	
	/**
	 * Also published into the controller's mainWindow by the constructor; updateDividerLocation
	 * moves its divider.
	 */
	private JSplitPane splitPane;
	private EpiMapView epiMapView;
	
	/**
	 * Created with the frame, registered with SuiteManager in the constructor and reloaded with a
	 * mode-specific page by updateTutorial.
	 */
	private TutorialModel tutorialModel = new TutorialModel();
	
	public MainFrame(String argAppTitle)
	{
		super(argAppTitle);
		
		// Must run before setJMenuBar(getJMenuBar()) below, because the Settings menu wraps
		// mapTileAction in a menu item; the static registry it uses already exists at this point.
		// The WeakAction holds this frame only through a weak reference and passes it in as the
		// lambda's first argument, so the lambda itself never captures this.
		mapTileAction = new WeakAction<>(registry, "Map tile configuration",
				new WeakReference<>(this), (frame, aActionEvent) -> {
					final HypoLineController myController = HypoLineController.getInstance();
					/*
					 * Use the current configuration, or a new one if the current one is fixed.
					 */
					MapTileConfiguration myCopy = myController.mapTileConfig;
					// isNew forces the configuration to be installed and stored even if the user
					// changes no field in the dialog.
					boolean isNew = false;
					// A fixed configuration is not edited in place; a fresh MapTileConfiguration
					// is shown instead. Otherwise myCopy is the controller's current configuration
					// object itself.
					if (myCopy.isFixed())
					{
						myCopy = new MapTileConfiguration();
						isNew = true;
					}
					final MapTileConfigPanel myPanel = new MapTileConfigPanel(myCopy);

					/*
					 * Show dialog.
					 */
					if (JOptionPane.showConfirmDialog(frame, myPanel, "Configure map tile source",
							JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
						return;
					// Cancel or closing the dialog has already returned above without touching any
					// configuration. All fields are parsed before any is applied, so a non-numeric
					// zoom or brighten entry makes parseInt or parseFloat throw here, before any
					// setting changes.
					final String myUrlTemplate = myPanel.urlTemplateField.getText();
					final int myMinZoom = Integer.parseInt(myPanel.minZoomField.getText());
					final int myMaxZoom = Integer.parseInt(myPanel.maxZoomField.getText());
					final int myZoomOffset = Integer.parseInt(myPanel.zoomOffsetField.getText());
					// Brighten is clamped to 0.05..0.95: an entry of 1.2 becomes 0.95, 0 becomes
					// 0.05, and 0.4 stays 0.4.
					final float myBrighten = Math.min(Math.max(0.05f, Float.parseFloat(myPanel.brightenField.getText())), 0.95f);
					final String myUserAgent = myPanel.userAgentField.getText();
					final boolean myUseCache = myPanel.useCacheBox.isSelected();
					final boolean myIsGrayscale = myPanel.grayscaleBox.isSelected();

					/*
					 * Apply and store.
					 */
					boolean isDirty = false;
					// Each field is compared with the panel's configuration and written only when
					// it differs. isDirty records whether any write happened, so an unchanged
					// dialog triggers no install, store or repaint.
					if (!myPanel.configuration.getUrlTemplate().equals(myUrlTemplate))
					{
						myPanel.configuration.setUrlTemplate(myUrlTemplate);
						isDirty = true;
					}
					if (myPanel.configuration.getMinZoom() != myMinZoom)
					{
						myPanel.configuration.setMinZoom(myMinZoom);
						isDirty = true;
					}
					if (myPanel.configuration.getMaxZoom() != myMaxZoom)
					{
						myPanel.configuration.setMaxZoom(myMaxZoom);
						isDirty = true;
					}
					if (myPanel.configuration.getZoomOffset() != myZoomOffset)
					{
						myPanel.configuration.setZoomOffset(myZoomOffset);
						isDirty = true;
					}
					if (!myPanel.configuration.getUserAgent().equals(myUserAgent))
					{
						myPanel.configuration.setUserAgent(myUserAgent);
						isDirty = true;
					}
					if (myPanel.configuration.getBrighten() != myBrighten)
					{
						myPanel.configuration.setBrighten(myBrighten);
						isDirty = true;
					}
					if (myPanel.configuration.isUseCache() != myUseCache)
					{
						myPanel.configuration.setUseCache(myUseCache);
						isDirty = true;
					}
					if (myPanel.configuration.isGrayscale() != myIsGrayscale)
					{
						myPanel.configuration.setGrayscale(myIsGrayscale);
						isDirty = true;
					}
					// Installs myCopy in the controller, persists it, pushes its user agent and
					// repaints, in that order; with isNew set, this happens even when every field
					// matched.
					if (isDirty || isNew)
					{
						/*
						 * Set as current config.
						 */
						myController.setMapTileConfig(myCopy);

						/*
						 * Store in configuration file for later use.
						 */
						myCopy.store();

						/*
						 * Apply the new user agent.
						 */
						myCopy.updateUserAgent();
						// Repaints the frame handed in by the WeakAction, so its views are redrawn
						// after the tile settings change.
						frame.repaint();
					}
				});

		// The frame cannot be shrunk below 1280 by 950 pixels.
		setMinimumSize(new Dimension(1280, 950));
		FrameDecorator.decorate(this);
		// getJMenuBar is overridden below to build a fresh bar, so this call both creates and
		// installs the menu; it needs mapTileAction from above.
		setJMenuBar(getJMenuBar());
		SwingUtil.registerWindow(this, ManagedWindow.class);
		
		/*
		 * Tutorial system.
		 */
		final MainFrame frame = this;
		/*
		 * Tutorial glass pane to draw overlays.
		 */
		final TutorialGlassPane tutorialGlass = new TutorialGlassPane();
		// The same glass pane is handed to TutorialPanel below, which uses it for the tutorial
		// overlays.
		frame.setGlassPane(tutorialGlass);

		/*
		 * Register tutorial model.
		 */
		SuiteManager.INSTANCE.registerTutorialModel(frame.tutorialModel);
		
		// Container.add appends, so the add order below fixes the component indexes HypoLineLayout
		// receives. modePanel, secondPanel and firstPanel are field initializers, so Java has
		// created them before this constructor body runs.
		final JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new HypoLineLayout());
		arraySelection = new ArraySelectorPanel();
		beamPanel = HypoLineController.getInstance().mainWindow.menuBar;
		// stationView gets a fresh DefaultMarkerSet. stationViewZoom is built from a set derived
		// from those markers and also receives stationView itself, so stationView has to exist
		// first.
		stationView = new StationView((MarkerSet) new DefaultMarkerSet(), "1a", "1b", null);
		stationViewZoom = new StationView((MarkerSet) stationView.markers.derive("1a", "1b"), "2a", "2b", stationView);
		filterPanel = new FilterPanel();
		
		// Vertical split with continuous layout, stationView on top and stationViewZoom below;
		// one-touch arrows let the user collapse either side.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				true, stationView, stationViewZoom);
		splitPane.setOneTouchExpandable(true);
		
		epiMapView = HypoLineController.getInstance().mainWindow.beamPanel.epiMapView;
		
		HypoLineController.getInstance().mainWindow.splitPane = splitPane;
		mainPanel.add(splitPane);
		mainPanel.add(arraySelection);
		mainPanel.add(filterPanel);
		mainPanel.add(beamPanel);
		mainPanel.add(modePanel);
		mainPanel.add(secondPanel);
		mainPanel.add(epiMapView);
		mainPanel.add(firstPanel);
		
		/*
		 * Tutorial system.
		 */
		frame.add(new TutorialPanel(mainPanel, frame.tutorialModel, tutorialGlass), BorderLayout.CENTER);
		// Loads the tutorial page for the mode active at start; the listener below repeats this on
		// later mode changes.
		frame.updateTutorial();
		
		((ObservableBean) HypoLineController //
				.getInstance().configuration //
		).addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public final void propertyChange(final PropertyChangeEvent event)
			{
				// Events for any other configuration property are ignored, so only a mode switch
				// reloads the tutorial.
				if (!event.getPropertyName().equals("hypoLineMode"))
					return;
				frame.updateTutorial();
			}
		});
		
		pack();
		refreshPanels();
		// Runs after pack so the split pane has a real height.
		// JSplitPane.setDividerLocation(double) works from the current size, so calling it before
		// any layout would put the divider at 0.
		updateDividerLocation();
	}
	
	/**
	 * Picks the tutorial page for the configured mode. NETWORK, ARRAY and MAGNITUDE each load
	 * their own HTML resource located beside HypoLineApplication, and any other mode loads
	 * TutorialModel.DEFAULT_TUTORIAL.
	 */
	final void updateTutorial()
	{
		/*
		 * Load tutorial model.
		 */
		HypoLineMode mode;
		// Any exception while reading the mode is treated as a controller or configuration that is
		// not yet set up. The method then returns and keeps whatever page is already loaded.
		try
		{
			mode = HypoLineController //
					.getInstance() //
					.configuration.getHypoLineMode();
		} catch (final Exception aE)
		{
			/*
			 * Not initialized.
			 */
			return;
		}
		switch (mode)
		{
			case NETWORK:
				tutorialModel.load(HypoLineApplication.class.getResource("tutorial_phases.html"));
				break;
			case ARRAY:
				tutorialModel.load(HypoLineApplication.class.getResource("tutorial_array.html"));
				break;
			case MAGNITUDE:
				tutorialModel.load(HypoLineApplication.class.getResource("tutorial_magnitude.html"));
				break;
			default:
				tutorialModel.load(TutorialModel.DEFAULT_TUTORIAL);
				break;
		}
	}
	
	/**
	 * The divider location is the share of the split pane's height given to stationView on top.
	 * NETWORK gets 0.15 when getActiveSns returns an object and 0.333 when it returns null; ARRAY
	 * and MAGNITUDE get 0.333; any other mode gets 0.5.
	 */
	public final void updateDividerLocation()
	{
		final HypoLineMode mode //
			= HypoLineController //
				.getInstance() //
				.configuration.getHypoLineMode();
		final boolean noActiveSns //
				= HypoLineController //
						.getInstance() //
						.getActiveSns() == null;
		double myDividerLocation;
		switch (mode)
		{
			case NETWORK:
				if (noActiveSns)
					myDividerLocation = 0.333;
				else
					myDividerLocation = 0.15;
				break;
			case ARRAY:
				myDividerLocation = 0.333;
				break;
			case MAGNITUDE:
				myDividerLocation = 0.333;
				break;
			default:
				myDividerLocation = 0.5;
		}
		// Swing converts the proportion to pixels from the height minus the divider size. At 910
		// pixels with a 10-pixel divider, 0.333 puts the divider at 299 pixels and 0.15 at 135.
		splitPane.setDividerLocation(myDividerLocation);
	}
	
	/**
	 * Asks the first, mode and second panels to rebuild, in that order; their createModeView
	 * overrides below decide what each panel shows for a mode.
	 */
	public final void refreshPanels()
	{
		firstPanel.rebuild();
		modePanel.rebuild();
		secondPanel.rebuild();
	}
	
	/**
	 * Overrides JFrame.getJMenuBar to build the whole menu from scratch: File, Settings, Results
	 * and About menus, then three mode items separated by 10-pixel struts, then closing glue. Each
	 * call makes new items and listeners and replaces the menuBar field.
	 */
	@Override
	public JMenuBar getJMenuBar()
	{
		menuBar = new JMenuBar();
		JMenu menu;
		JMenuItem menuItem;
		menu = new JMenu("File");
		menuItem = new JMenuItem();
		// Ctrl+P, labelled Print, writes the panel snapshots through saveSnapshot.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('p');
		menuItem.setText("Print");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				saveSnapshot();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('x');
		menuItem.setText("Exit");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				// Exit goes through the application's close method instead of disposing this frame
				// directly.
				HypoLineController.getInstance().app.close();
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);
		
		menu = new JMenu("Settings");
		// Every menu bar built here wraps the one mapTileAction created in the constructor.
		menu.add(new JMenuItem(mapTileAction));
		menuItem = new JMenuItem("Grid search configuration");
		
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				// Builds a two-column TableLayout form, with labels in a minimum-width column and
				// editors in a 150-pixel column, one row per parameter. Every editor writes into
				// the live configuration as soon as it changes, so the dialog has nothing left to
				// apply and its return value is ignored.
				final HypoLineConfiguration configuration = HypoLineController.getInstance().configuration;
				final TableLayout layout = new TableLayout();
				final JPanel panel = new JPanel(layout);
				layout.insertColumn(0, TableLayout.MINIMUM);
				layout.insertColumn(1, 150.0);
				{
					final JLabel label = new JLabel("gridType:");
					final JComboBox<GRID_TYPE> gridTypeBox = new JComboBox<>();
					gridTypeBox.setModel(new DefaultComboBoxModel<>(GRID_TYPE.values()));
					// The initial selection is set before the listener is attached, so opening the
					// dialog does not write the current grid type back.
					gridTypeBox.setSelectedItem(configuration.getGridType());
					gridTypeBox.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent event)
						{
							configuration.setGridType((GRID_TYPE) gridTypeBox.getSelectedItem());
						}
					});
					int row = 0;
					layout.insertRow(row, TableLayout.MINIMUM);
					panel.add(label, "0, " + row);
					panel.add(gridTypeBox, "1, " + row);
				}
				{
					final JLabel label = new JLabel("useBeamsInGridSearch:");
					final JCheckBox box = new JCheckBox();
					// Same ordering: setSelected runs before the ItemListener exists, so only user
					// clicks reach setUseBeamsInGrid.
					box.setSelected(configuration.isUseBeamsInGrid());
					box.addItemListener(new ItemListener()
					{
						@Override
						public void itemStateChanged(ItemEvent event)
						{
							configuration.setUseBeamsInGrid(box.isSelected());
						}
					});
					int row = 1;
					layout.insertRow(row, TableLayout.MINIMUM);
					panel.add(label, "0, " + row);
					panel.add(box, "1, " + row);
				}
				{
					final JLabel label = new JLabel("numGridPointsXY:");
					final JSpinner spinner = new JSpinner();
					// SpinnerNumberModel requires the start value to lie within
					// 1..Integer.MAX_VALUE and throws IllegalArgumentException otherwise, so a
					// stored count below 1 makes this line throw. The arrows step by 100.
					spinner.setModel(new SpinnerNumberModel(configuration.getNumGrdPoints(), 1, Integer.MAX_VALUE, 100));
					spinner.addChangeListener(new ChangeListener()
					{
						@Override
						public void stateChanged(ChangeEvent event)
						{
							// getValue returns an Integer, because the model was built from int
							// values.
							configuration.setNumGrdPoints((Integer) spinner.getValue());
						}
					});
					int row = 2;
					layout.insertRow(row, TableLayout.MINIMUM);
					panel.add(label, "0, " + row);
					panel.add(spinner, "1, " + row);
				}
				{
					final JLabel label = new JLabel("numProbabilisticSamples:");
					final JSpinner spinner = new JSpinner();
					// Same range rule as the spinner above, stepping by 10 samples.
					spinner
							.setModel(new SpinnerNumberModel(configuration.getProbabilisticGridSampleNum(), 1, Integer.MAX_VALUE, 10));
					spinner.addChangeListener(new ChangeListener()
					{
						@Override
						public void stateChanged(ChangeEvent event)
						{
							configuration.setProbabilisticGridSampleNum((Integer) spinner.getValue());
						}
					});
					int row = 3;
					layout.insertRow(row, TableLayout.MINIMUM);
					panel.add(label, "0, " + row);
					panel.add(spinner, "1, " + row);
				}

				// DEFAULT_OPTION with PLAIN_MESSAGE shows a single OK button and no icon; the
				// result is discarded because the edits are already in the configuration.
				JOptionPane.showConfirmDialog(MainFrame.this, panel, "Select grid search parameters", JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE, null);
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);
		
		menu = new JMenu("Results");
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('s');
		menuItem.setText("Save to protocol");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				// Save, load, bulletin and reset all delegate to the controller, bound to Ctrl+S,
				// Ctrl+L, Ctrl+B and Ctrl+R.
				HypoLineController.getInstance().protFileManager.saveToProtFile();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('l');
		menuItem.setText("Load from protocol");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				HypoLineController.getInstance().protFileManager.loadFromProtFile();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('b');
		menuItem.setText("Show protocol bulletin");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				HypoLineController.getInstance().protFileManager.loadFromProtFileAdvanced();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('r');
		menuItem.setText("Reset results");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				HypoLineController.getInstance().refreshSites();
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);
		
		menu = new JMenu("About");
		menuItem = new JMenuItem();
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		menuItem.setMnemonic('a');
		menuItem.setText("About");
		menuItem.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent event)
			{
				// Opens the About dialog with this frame as its owner.
				AboutDialog.open(MainFrame.this);
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);
		
		menuBar.add(Box.createHorizontalStrut(10));
		// ModeMenuItem entries sit directly in the menu bar, each tied to one HypoLineMode.
		final ModeMenuItem phaseItem //
				= new ModeMenuItem("P+S Phases", HypoLineMode.NETWORK);
		phaseItem.setMnemonic('n');
		menuBar.add(phaseItem);
		
		menuBar.add(Box.createHorizontalStrut(10));
		final ModeMenuItem arrayItem //
				= new ModeMenuItem("Array beam", HypoLineMode.ARRAY);
		arrayItem.setMnemonic('a');
		menuBar.add(arrayItem);
		
		menuBar.add(Box.createHorizontalStrut(10));
		final ModeMenuItem magnitudeItem //
				= new ModeMenuItem("Magnitude", HypoLineMode.MAGNITUDE);
		magnitudeItem.setMnemonic('m');
		menuBar.add(magnitudeItem);

		/*
		 * Add horizontal glue to push items to the left side.
		 */
		menuBar.add(Box.createHorizontalGlue());
		// The glue after the last item takes up the remaining width, so all menus and mode items
		// stay left-aligned.
		return menuBar;
	}
	
	/**
	 * In ARRAY mode this panel shows the array selector and in NETWORK mode the filter panel, both
	 * fetched from the controller's mainWindow. Any other mode gets an empty centered label, a new
	 * one on each call.
	 */
	private final ModePanel modePanel //
			= new ModePanel()
			{
				private static final long serialVersionUID = 1L;
				
				@Override
				final JComponent createModeView(final HypoLineMode aMode)
				{
					switch (aMode)
					{
						case ARRAY:
							return HypoLineController.getInstance().mainWindow.arraySelection;
						case NETWORK:
							return HypoLineController.getInstance().mainWindow.filterPanel;
						default:
							final JLabel myLabel = new JLabel();
							myLabel.setHorizontalAlignment(JLabel.CENTER);
							myLabel.setVerticalAlignment(JLabel.CENTER);
							return myLabel;
					}
				}
			};
	
	/**
	 * Epizoom panel, or a placeholder when the epizoom is shown in its own frame.
	 */
	private final ModePanel firstPanel //
			= new ModePanel()
			{
				private static final long serialVersionUID = 1L;
				
				@Override
				final JComponent createModeView(final HypoLineMode aMode)
				{
					// Ignores the mode: while the epizoom is detached it returns a placeholder
					// label, otherwise the beam panel's station view.
					if (HypoLineController.getInstance().mainWindow.isEpiZoomDetached())
					{
						final JLabel myLabel = new JLabel("Epizoom in separate frame");
						myLabel.setHorizontalAlignment(JLabel.CENTER);
						myLabel.setVerticalAlignment(JLabel.CENTER);
						return myLabel;
					}
					return HypoLineController.getInstance().mainWindow.beamPanel.stationView;
				}
				
			};
	
	/**
	 * Second panel depending on mode.
	 */
	private final ModePanel secondPanel //
			= new ModePanel()
			{
				private static final long serialVersionUID = 1L;
				
				@Override
				final JComponent createModeView(final HypoLineMode aMode)
				{
					/*
					 * 3 Types of views: array, magnitude, phase view.
					 */
					switch (aMode)
					{
						// ARRAY shows the stationView and MAGNITUDE the stationViewZoom of the
						// controller's mainWindow; NETWORK and every other mode fall through to
						// the beam panel's zoomed station view.
						case ARRAY:
							return HypoLineController.getInstance().mainWindow.stationView;
						case MAGNITUDE:
							return HypoLineController.getInstance().mainWindow.stationViewZoom;
						default:
							return HypoLineController.getInstance().mainWindow.beamPanel.stationViewZoom;
					}
				}
			};
	
	/**
	 * Saves PNG and PDF snapshots of the main panels.
	 */
	protected final void saveSnapshot()
	{
		// The target is the suite's pattern directory. If it is missing and mkdirs fails, the
		// error is logged and nothing is written.
		final File myDirFile = SuiteManager.INSTANCE.getProjectDirectories().patternDir;
		final String myDir //
				= myDirFile.toString();
			if (!myDirFile.exists() && !myDirFile.mkdirs())
			{
				Log.error(getClass(), "Could not create pattern dir " + myDirFile.getAbsolutePath());
				return;
			}
		
		// Every file shares one base name: the directory, a separator, then hypoLine- followed by
		// a timestamp of the current time. One call therefore writes a set of files that differ
		// only in suffix, such as the -filter.png and -filter.pdf pair.
		String myName = myDir //
				+ File.separator //
				+ "hypoLine-" + DateUtil.toFileTimestamp(new Date().getTime());
		
		try
		{
			{
				// Each of the six blocks checks width and height first, because BufferedImage
				// throws IllegalArgumentException for a zero dimension; a hidden or collapsed
				// panel is simply skipped. paintAll renders the component and its children into
				// the ARGB image saved as PNG, and PdfExport writes the same component at its
				// current size.
				final JComponent myPanel = stationView;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					ImageIO.write(image, "png", new File(myName + "-stationView.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-stationView.pdf"), myPanel.getSize());
				}
			}
			
			{
				final JComponent myPanel = stationViewZoom;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					ImageIO.write(image, "png", new File(myName + "-stationViewZoom.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-stationViewZoom.pdf"), myPanel.getSize());
				}
			}
			
			{
				final JComponent myPanel = filterPanel;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					ImageIO.write(image, "png", new File(myName + "-filter.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-filter.pdf"), myPanel.getSize());
				}
			}
			{
				final JComponent myPanel = epiMapView;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					// The epiMapView files carry the -zero suffix.
					ImageIO.write(image, "png", new File(myName + "-zero.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-zero.pdf"), myPanel.getSize());
				}
			}
			{
				// firstPanel and secondPanel are captured as whole containers, so their images
				// hold whatever those panels contain at this moment.
				final JComponent myPanel = firstPanel;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					ImageIO.write(image, "png", new File(myName + "-first.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-first.pdf"), myPanel.getSize());
				}
			}
			{
				final JComponent myPanel = secondPanel;
				if (myPanel.getHeight() > 0 && //
						myPanel.getWidth() > 0)
				{
					final BufferedImage image //
							= new BufferedImage(myPanel.getWidth(), //
									myPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
					myPanel.paintAll(image.getGraphics());
					ImageIO.write(image, "png", new File(myName + "-second.png"));
					PdfExport.write(myPanel, new File( //
							myName + "-second.pdf"), myPanel.getSize());
				}
			}
		} catch (IOException myE)
		{
			// An IOException from any block ends the method here. Files already written remain,
			// later panels are not saved, and the success message below is not logged.
			Log.error(getClass(), "Could not save trace snapshot " + myE.getLocalizedMessage());
			return;
		}
		// Reached only when all six blocks finish without an IOException.
		Log.info(getClass(), "Snapshot saved in " + myDir, true);
	}
	
	/**
	 * Static, so one factory serves every MainFrame; the constructor passes it to WeakAction when
	 * creating mapTileAction.
	 */
	private static WeakActionFactory //
			<MainFrame> registry //
			= new WeakActionFactory<MainFrame>();
	/**
	 * Set once in the constructor and reused by every menu bar that getJMenuBar builds.
	 */
	private Action mapTileAction;
}
