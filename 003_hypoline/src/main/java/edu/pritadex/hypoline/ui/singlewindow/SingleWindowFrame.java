package edu.pritadex.hypoline.ui.singlewindow;

import edu.pritadex.commons.range.DefaultRangeMarkerModel;
import edu.pritadex.commons.range.RangeMarkerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.FrameIconSetter;
import edu.pritadex.commons.ui.JAboutDialog;
import edu.pritadex.commons.ui.range.JTimeRangeInteractive;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PrintUtils;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.Legend;
import edu.pritadex.hypoline.ui.StatusPanel;
import edu.pritadex.hypoline.ui.arrayselection.ArraySelectionView;
import edu.pritadex.hypoline.ui.dynamicparts.First;
import edu.pritadex.hypoline.ui.dynamicparts.Second;
import edu.pritadex.hypoline.ui.dynamicparts.Zero;
import edu.pritadex.hypoline.ui.filter.FilterView;
import edu.pritadex.hypoline.ui.trace.StationView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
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
 * Frame that contains all components of the single window HypoLine. Minimum
 * size: 1280x768.
 */
public class SingleWindowFrame extends JFrame {

	/**
	 * generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * menu bar.
	 */
	private JMenuBar jMenuBar;

	/**
	 * array selection parts.
	 */
	private ArraySelectionView arraySelectionView;

	/**
	 * defines the time range between which masterevent times are permitted.
	 */
	private JTimeRangeInteractive timeRangeSelection;

	/**
	 * panel containing buttons that direct to other suite applications as well
	 * as some status information.
	 */
	private StatusPanel statusPanel;

	/**
	 * station view actively configures ranges in its stationzoom view.
	 */
	private StationView stationView;

	/**
	 * station zoom view is driven by ranges defined in the station view.
	 */
	private StationView stationZoomView;

	/**
	 * view of all filter definitions.
	 */
	private FilterView filterView;

	/**
	 * reference to the composing singleWindow frame.
	 */
	private SingleWindowFrame singleWindowFrame;

	/**
	 * splitting pane containing the station- and stationzoom view.
	 */
	private JSplitPane splitPane;

	/**
	 * ZERO definitions for every trace, and an overview.
	 */
	private Zero zero = new Zero();

	/**
	 * FIRST definitions for every trace, and an overview.
	 */
	private First first = new First();

	/**
	 * SECOND definitions for every trace, and an overview.
	 */
	private Second second = new Second();

	/**
	 * constructs a new single window frame.
	 * 
	 * @param title
	 *            application title.
	 */
	public SingleWindowFrame(final String title) {
		super(title);

		// minimum size that is needed to see all window components
		this.setMinimumSize(new Dimension(1280, 768));

		// This is kept as a field so that anonymous listeners, where this is the listener, can
		// pass the frame as dialog parent. It is set before initialize builds them.
		this.singleWindowFrame = this;
		initialize();
	}


	/**
	 * initializes the single window frame.
	 */
	private void initialize() {
		// use the hypoLine icon
		FrameIconSetter.setFrameIcon(this);
		// arrange components in a fixed layout
		this.setLayout(new FixedLayoutManager());

		// The overridden getJMenuBar builds a fresh bar with new listeners and mode buttons on
		// every call; here it is built once and installed.
		this.setJMenuBar(getJMenuBar());

		this.arraySelectionView = new ArraySelectionView();
		this.timeRangeSelection = new JTimeRangeInteractive();
		// F1 shows the time line legend and Shift+F1 the masterevent legend. Both are handled on
		// key release, and other keys are ignored.
		this.timeRangeSelection.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(final KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.VK_F1:
					if (event.isShiftDown()) {
						// show legend for masterevent view inconsistency.
						Legend.legendf1(Legend.WindowName.MASTEREVENT);
					} else {
						// show legend for the timeline to use the time range
						// control.
						Legend.legendf1(Legend.WindowName.TIMELINE);

					}
					break;

				default:
					break;
				}
			}

			@Override
			public void keyTyped(final KeyEvent e) {
				// not needed
			}

			@Override
			public void keyPressed(final KeyEvent e) {
				// not needed
			}
		});
		this.statusPanel = HypoLineManager.INSTANCE.getStatusPanel();

		// initialize station +station zoom view, and link them correctly
		this.stationView = new StationView((RangeMarkerModel) new DefaultRangeMarkerModel(), "1a",
				"1b", null);
		// The zoom view's marker model is a child of the station view's model, created with its
		// ids 1a and 1b. The station view is passed in as the driver, so it must exist first.
		this.stationZoomView = new StationView((RangeMarkerModel) this.stationView.getMarkerModel()
				.createChild("1a", "1b"), "2a", "2b", this.stationView);

		this.filterView = new FilterView();
		// The station view is on top and the zoom view below; continuous layout redraws both while
		// the divider is dragged.
		this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
				this.stationView, this.stationZoomView);
		this.splitPane.setOneTouchExpandable(true);

		// add all components to the frame
		this.add(this.arraySelectionView);
		// Add order is the slot index FixedLayoutManager uses. The array selection view just above
		// is slot 0, the time range slot 1, the status panel slot 2, the split pane slot 3 and the
		// filter view slot 4; reordering these calls moves components into other slots.
		this.add(this.timeRangeSelection);
		this.add(this.statusPanel);
		this.add(this.splitPane);
		this.add(this.filterView);

		// Slots 5 to 7 stack ZERO, FIRST and SECOND as squares in the right column. Adding a ninth
		// component would make every layout pass throw.
		this.add(this.zero);
		this.add(this.first);
		this.add(this.second);

		// pack must come first, because the proportional divider location is computed from the
		// split pane's current size, which is zero before the frame is laid out.
		pack();

		// possible overwrite of the default 0.5 split, as split mode might be
		// an other than the default one.
		resetSplitPane();
	}
	
	
	/**
	 * updates the divider location according to the
	 * {@link HypoLineConfiguration.HypoLineMode} of the current configuration.
	 */
	public void resetSplitPane() {
		// update split pane size
		final HypoLineConfiguration.HypoLineMode hypoLineMode = HypoLineManager.INSTANCE
				.getConfig().getHypoLineMode();
		// A negative active SNS index counts as none active, which gives the top pane more room.
		final boolean noActiveSns = HypoLineManager.INSTANCE.getConfig()
				.getActiveSNS() < 0;
		double splitRatio = 0.5;
		// Ratios are the top pane's share of the split pane height: MAGNITUDE 80/400 = 0.2 or
		// 150/400 = 0.375, NETWORK 100/400 = 0.25 or 0.375, ARRAY 0.25, and any other mode 0.5.
		// ARRAY runs into default, which only breaks.
		switch (hypoLineMode) {
		case MAGNITUDE:
			splitRatio = (noActiveSns ? 150.0 : 80.0) / 400.0;
			break;
		case NETWORK:
			splitRatio = (noActiveSns ? 150.0 : 100.0) / 400.0;
			break;
		case ARRAY:
			splitRatio = 1.0 / 4;
		default:
			break;
		}
		// This is also called from ModeSelectionButton after every mode change.
		this.splitPane.setDividerLocation(splitRatio);
	}

	/**
	 * updates ZERO, FIRST and SECOND views.
	 */
	public void update() {
		this.zero.update();
		this.first.update();
		this.second.update();
	}

	/**
	 * @return the filterView
	 */
	public final FilterView getFilterView() {
		return this.filterView;
	}

	/**
	 * @return the stationView
	 */
	public final StationView getStationView() {
		return this.stationView;
	}

	/**
	 * @return the stationZoomView
	 */
	public final StationView getStationZoomView() {
		return this.stationZoomView;
	}

	/**
	 * @return the timeSelection
	 */
	public final JTimeRangeInteractive getTimeSelection() {
		return this.timeRangeSelection;
	}

	/**
	 * @return the arrayselectionview
	 */
	public ArraySelectionView getArraySelectionView() {
		return arraySelectionView;
	}

	/**
	 * @param arraySelectionView the arraySelectionView to set
	 */
	public void setArraySelectionView(ArraySelectionView arraySelectionView) {
		this.arraySelectionView = arraySelectionView;
	}

	/**
	 * @return the HypoLine JMenuBar
	 */
	@Override
	public JMenuBar getJMenuBar() {
		// Every call replaces jMenuBar with a new bar; the items are rebuilt, not shared.
		this.jMenuBar = new JMenuBar();

		// Menu file
		// ---------
		final JMenu fileMenu = new JMenu("File");

		// menu item printing
		final JMenuItem print = new JMenuItem();
		print.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				java.awt.event.InputEvent.CTRL_MASK));

		print.setMnemonic('p');
		print.setText("Print");
		print.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				printComponents();
			}
		});
		fileMenu.add(print);

		// Menu item Exit
		final JMenuItem exit = new JMenuItem();
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				java.awt.event.InputEvent.CTRL_MASK));

		exit.setMnemonic('x');
		exit.setText("Exit");
		exit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				HypoLineManager.INSTANCE.getHlApp().exit();
			}
		});
		fileMenu.add(exit);

		this.jMenuBar.add(fileMenu);
		// --------------
		// end Menu File

		// Menu Tools
		// ----------
		final JMenu toolsMenu = new JMenu("Tools");

		// grid search parameters
		final JMenuItem auditSettings = new JMenuItem(
				"Grid search configuration");
		auditSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The dialog edits this configuration in place. Each control writes its value back
				// on every change, so there is no separate apply step, and the dialog's result is
				// not read.
				final HypoLineConfiguration config = HypoLineManager.INSTANCE
						.getConfig();

				// -3.0 sizes a row or column to the minimum size of its components; column 1 is a
				// fixed 150 pixels.
				final TableLayout layout = new TableLayout();
				final JPanel panel = new JPanel(layout);
				int row = 0;
				// column 1
				layout.insertColumn(0, -3.0);
				// column 2
				layout.insertColumn(1, 150);
				// combobox: grid type
				final JLabel gridTypeLabel = new JLabel("gridType:");
				final JComboBox grdTypeCombo = new JComboBox();
				grdTypeCombo.setModel(new DefaultComboBoxModel(HypoLineConfiguration.GRID_TYPE
						.values()));
				// Selecting before adding the listener keeps the initial value from being written
				// back; the check box and spinners follow the same order.
				grdTypeCombo.setSelectedItem(config.getGridType());
				grdTypeCombo.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						config.setGridType((HypoLineConfiguration.GRID_TYPE) grdTypeCombo
								.getSelectedItem());
					}
				});
				layout.insertRow(row, -3.0);
				// Constraints read "column, row". The row counter goes up after each pair, so
				// every new row lands below the previous one.
				panel.add(gridTypeLabel, "0, " + row);
				panel.add(grdTypeCombo, "1, " + row);
				row++;

				// checkbox: use beams
				final JLabel useBeamsLabel = new JLabel("useBeamsInGridSearch:");
				final JCheckBox useBeamsText = new JCheckBox();
				useBeamsText.setSelected(config.isUseBeamsInGrid());
				useBeamsText.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(final ItemEvent e) {
						config.setUseBeamsInGrid(useBeamsText.isSelected());
					}
				});
				layout.insertRow(row, -3.0);
				panel.add(useBeamsLabel, "0, " + row);
				panel.add(useBeamsText, "1, " + row);
				row++;

				// spinner: number of grid points in x+y
				final JLabel numGrdPtsLabel = new JLabel("numGridPointsXY:");
				final JSpinner numGrdPtsText = new JSpinner();
				// The model is built from an int, so it yields Integer values and the cast in the
				// listener holds. The range is 1 to Integer.MAX_VALUE with a step of 100.
				numGrdPtsText.setModel(new SpinnerNumberModel(config
						.getNumGrdPoints(), 1, Integer.MAX_VALUE, 100));
				numGrdPtsText.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						config.setNumGrdPoints((Integer) numGrdPtsText
								.getValue());
					}
				});
				layout.insertRow(row, -3.0);
				panel.add(numGrdPtsLabel, "0, " + row);
				panel.add(numGrdPtsText, "1, " + row);
				row++;

				// spinner: number of probabilistic samples
				final JLabel numProbSampLabel = new JLabel(
						"numProbabilisticSamples:");
				final JSpinner numProbSampText = new JSpinner();
				// This follows the same rules as the grid point spinner, with a step of 10.
				numProbSampText.setModel(new SpinnerNumberModel(config
						.getProbabilisticGridSampleNum(), 1, Integer.MAX_VALUE,
						10));
				numProbSampText.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(final ChangeEvent e) {
						config.setProbabilisticGridSampleNum((Integer) numProbSampText
								.getValue());
					}
				});
				layout.insertRow(row, -3.0);
				panel.add(numProbSampLabel, "0, " + row);
				panel.add(numProbSampText, "1, " + row);
				row++;

				// show a dialog for changing the settings
				JOptionPane.showConfirmDialog(singleWindowFrame, panel,
						"Select grid search parameters",
						JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,
						null);
			}
		});
		toolsMenu.add(auditSettings);

		this.jMenuBar.add(toolsMenu);
		// ---------------
		// end Menu Tools

		// Menu Results
		// ------------
		final JMenu resultsMenu = new JMenu("Results");

		// Menu Results Item 1: Save
		final JMenuItem save = new JMenuItem();
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				java.awt.event.InputEvent.CTRL_MASK));

		save.setMnemonic('s');
		save.setText("Save to protocol");
		save.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				HypoLineManager.INSTANCE.getProtFileManager()
						.saveToProtFile();
			}
		});
		resultsMenu.add(save);

		// Menu Results Item 2: Load
		final JMenuItem load = new JMenuItem();
		load.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
				java.awt.event.InputEvent.CTRL_MASK));
		load.setMnemonic('l');
		load.setText("Load from protocol");
		load.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				HypoLineManager.INSTANCE.getProtFileManager()
						.loadFromProtFile();
			}
		});
		resultsMenu.add(load);

		// Menu Results Item 2: Load advanced
		final JMenuItem loadAdvanced = new JMenuItem();
		loadAdvanced.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
				java.awt.event.InputEvent.CTRL_MASK));
		loadAdvanced.setMnemonic('b');
		loadAdvanced.setText("Show protocol bulletin");
		loadAdvanced.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				HypoLineManager.INSTANCE.getProtFileManager()
						.loadFromProtFileAdvanced();
			}
		});
		resultsMenu.add(loadAdvanced);

		// Menu Results Item 3: Reset
		final JMenuItem reset = new JMenuItem();
		reset.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
				java.awt.event.InputEvent.CTRL_MASK));
		reset.setMnemonic('r');
		reset.setText("Reset results");
		reset.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				HypoLineManager.INSTANCE.resetAll();
			}
		});

		resultsMenu.add(reset);

		this.jMenuBar.add(resultsMenu);
		// -------------------
		// end Menu Results

		// Menu About
		// ----------
		final JMenu about = new JMenu("About");

		final JMenuItem aboutMenu = new JMenuItem();
		aboutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
				java.awt.event.InputEvent.CTRL_MASK));

		aboutMenu.setMnemonic('a');
		aboutMenu.setText("About");
		aboutMenu.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				JAboutDialog.showDialog(SingleWindowFrame.this, true);
			}
		});
		about.add(aboutMenu);

		this.jMenuBar.add(about);
		// --------------
		// end Menu About

		// Menu/Button P+S Phases
		// ----------------------
		this.jMenuBar.add(Box.createHorizontalStrut(10));

		// The mode buttons sit directly in the menu bar and act on click. The one for the current
		// mode is painted highlighted.
		final ModeSelectionButton networkMode = new ModeSelectionButton("P+S Phases",
				HypoLineConfiguration.HypoLineMode.NETWORK);
		networkMode.setMnemonic('n');
		this.jMenuBar.add(networkMode);


		// Menu/Button Array Beam
		// ----------------------
		this.jMenuBar.add(Box.createHorizontalStrut(10));

		final ModeSelectionButton arrayMode = new ModeSelectionButton("Array beam",
				HypoLineConfiguration.HypoLineMode.ARRAY);
		arrayMode.setMnemonic('a');

		this.jMenuBar.add(arrayMode);

		// Menu/Button ML Phases
		// ----------------------
		this.jMenuBar.add(Box.createHorizontalStrut(10));

		final ModeSelectionButton magnitudeMode = new ModeSelectionButton("Magnitude",
				HypoLineConfiguration.HypoLineMode.MAGNITUDE);
		magnitudeMode.setMnemonic('m');
		this.jMenuBar.add(magnitudeMode);

		// provide empty space after the selection buttons.
		Component horizontalGlue = Box.createHorizontalGlue();
		// The glue takes the remaining width, so the mode buttons keep their size and stay on the
		// left.
		this.jMenuBar.add(horizontalGlue);

		return this.jMenuBar;
	}

	/**
	 * exports snapshots of the views as png and pdf into the exports directory.
	 */
	protected void printComponents() {
		// Exports go to the project exports directory, which is created when absent. If creating
		// it fails, nothing is exported.
		final File exportsDirectory = SuiteManager.INSTANCE
				.getProjectDirectories().getExportsDirectory();
		final String exportDir = exportsDirectory.toString();
		if (!exportsDirectory.exists()) {
			if (!exportsDirectory.mkdirs()) {
				LogUtil.error(getClass(), "Could not create pattern dir "
						+ exportsDirectory.getAbsolutePath());
				return;
			}
		}
		// Every file shares this timestamped prefix, e.g. hypoLine-<time>-filter.png plus a
		// matching .pdf, so one export run stays apart from the next.
		final String fileTag = exportDir + File.separator + "hypoLine"
				+ "-"
				+ DateTimeUtil.formatDateTimeOnlynumbers((new Date().getTime()));
		// Any IOException ends the run. Files already written stay, the remaining views are
		// skipped, and the success message is not logged.
		try {
			JComponent toSave = this.stationView;
			// The station views are exported only when they have a size, because BufferedImage
			// needs a positive width and height and the one-touch split pane can collapse either
			// view.
			if (toSave.getHeight() > 0 && toSave.getWidth() > 0) {
				// ARGB keeps transparent areas of the view transparent in the PNG.
				BufferedImage image = new BufferedImage(toSave.getWidth(),
						toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics graphics = image.getGraphics();
				// paintAll draws the view and all its children into the image.
				toSave.paintAll(graphics);
				ImageIO.write(image, "png", new File(fileTag + "-stationView"
						+ ".png"));
				PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
						+ "-stationView" + ".pdf"), toSave.getSize());
			}
			toSave = this.stationZoomView;
			if (toSave.getHeight() > 0 && toSave.getWidth() > 0) {
				BufferedImage image = new BufferedImage(toSave.getWidth(),
						toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics graphics = image.getGraphics();
				toSave.paintAll(graphics);
				ImageIO.write(image, "png", new File(fileTag + "-stationViewZoom"
						+ ".png"));
				PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
						+ "-stationViewZoom" + ".pdf"), toSave.getSize());
			}
			toSave = this.filterView;
			BufferedImage image = new BufferedImage(toSave.getWidth(),
					toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.getGraphics();
			toSave.paintAll(graphics);
			ImageIO.write(image, "png", new File(fileTag + "-filter" + ".png"));
			PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
					+ "-filter" + ".pdf"), toSave.getSize());
			toSave = this.zero;
			image = new BufferedImage(toSave.getWidth(),
					toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
			graphics = image.getGraphics();
			toSave.paintAll(graphics);
			ImageIO.write(image, "png", new File(fileTag + "-zero" + ".png"));
			PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
					+ "-zero" + ".pdf"), toSave.getSize());
			toSave = this.first;
			image = new BufferedImage(toSave.getWidth(),
					toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
			graphics = image.getGraphics();
			toSave.paintAll(graphics);
			ImageIO.write(image, "png", new File(fileTag + "-first" + ".png"));
			PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
					+ "-first" + ".pdf"), toSave.getSize());
			toSave = this.second;
			image = new BufferedImage(toSave.getWidth(),
					toSave.getHeight(), BufferedImage.TYPE_INT_ARGB);
			graphics = image.getGraphics();
			toSave.paintAll(graphics);
			ImageIO.write(image, "png", new File(fileTag + "-second" + ".png"));
			PrintUtils.exportJComponentAsPDF(toSave, new File(fileTag
					+ "-second" + ".pdf"), toSave.getSize());
		} catch (final IOException e) {
			LogUtil.error(getClass(), "Could not save trace snapshot "
					+ e.getLocalizedMessage());
			return;
		}
		LogUtil.info(getClass(), "Snapshot saved in " + exportDir, true);
	}


	public Zero getZero() {
		return zero;
	}

	/**
	 * @param zero
	 *            the zero to set
	 */
	public void setZero(Zero zero) {
		this.zero = zero;
	}

	public First getFirst() {
		return first;
	}

	/**
	 * @param first
	 *            the first to set
	 */
	public void setFirst(First first) {
		this.first = first;
	}

	public Second getSecond() {
		return second;
	}

	/**
	 * @param second
	 *            the second to set
	 */
	public void setSecond(Second second) {
		this.second = second;
	}

}
