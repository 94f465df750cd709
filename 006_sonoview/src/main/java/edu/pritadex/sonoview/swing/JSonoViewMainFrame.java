/*
 * Builds the main window that holds a time-selection control above the large sonogram view, and
 * turns menu, key and navigation actions into changes of the shared selection and time-axis
 * models. Most state lives outside the frame. The JLargeSonogram holds the selection, row
 * dimension and data model, and this frame's getters and setters only forward to it. User
 * preferences go through the settings manager, and detections go through the suite's event file
 * manager. The constructor must run initComponents before initCustom, because initCustom fills
 * panels that initComponents creates. In dynamic mode a resize listener recomputes the rows per
 * screen and the milliseconds per row and stores them in the user configuration.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.detection.EventClass;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.EventFileManager;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.FrameIconSetter;
import edu.pritadex.commons.ui.JAboutDialog;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;
import edu.pritadex.sonoview.DataManager;
import edu.pritadex.sonoview.PickedLongRangeModel;
import edu.pritadex.sonoview.SettingsManager;
import edu.pritadex.sonoview.SonoViewConfiguration;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.swing.largesonogram.DefaultLargeSonogramModel;
import edu.pritadex.sonoview.swing.largesonogram.JLargeSonogram;
import edu.pritadex.sonoview.swing.largesonogram.RowDimensonModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

/**
 * The Sono View main frame. I basically build upon this class to display the actual
 * sonogram and it's known surrounding.
 * 
 */
public class JSonoViewMainFrame extends javax.swing.JFrame {

	/** generated UID for serialisation. Do not use */
	private static final long serialVersionUID = -3405137601552021550L;
	/** the time control of the view */
	private JSonoviewTimeSelection timeControl;
	/** the large sonogram view */
	private JLargeSonogram largeSonogram;

	/**
	 * Filled by initCustom with the JLargeSonogram; placed in the content pane's center by
	 * initComponents.
	 */
	private JPanel largeSonogramPanel;
	private JMenuBar sonoviewMenuBar;
	private ButtonGroup theFixDynaButtons;
	private JRadioButton setFixedButton;
	private JRadioButton setDynamicButton;
	private JCheckBoxMenuItem showBulletinEventsCheckbox;
	/**
	 * Filled by initCustom with the time selection control; placed at the top of the content pane
	 * by initComponents.
	 */
	private JPanel timeControlPanel;
	/**
	 * Set while componentResized recalculates, so a resize event raised during that work skips the
	 * recalculation; it is cleared at the end of every call.
	 */
	private boolean windowChangeInProgress = false;

	/**
	 * As soon as the window scales up / down, I adapt the dynamic size to cover the new area
	 */
	private final ComponentListener windowSizeListener = new ComponentListener() {

		// Runs only in dynamic mode. It derives how many sonogram rows fit the viewport and how
		// many milliseconds one row spans at the current frame width, then stores both in a copy
		// of the user configuration.
		@Override
		public void componentResized(ComponentEvent e) {

			if (!windowChangeInProgress) {
				windowChangeInProgress = true;
				if (SettingsManager.getInstance().getUserConfiguration().getDynamicSize()) {
					// Changes go into a new configuration built from the current one, which is
					// then set back as a whole.
					SonoViewConfiguration userConfiguration = new SonoViewConfiguration(SettingsManager.getInstance()
							.getUserConfiguration());
					CampaignKnowledge campaignKnowledge = SuiteManager.INSTANCE.getKnowledgebase()
							.getCampaignKnowledge();
					ResamplingMode mode = DefaultResamplingModes.getModeByIndex(campaignKnowledge.getResamplingMode());
					StationsKnowledge stationsKnowledge = SuiteManager.INSTANCE.getKnowledgebase()
							.getStationsKnowledge();
					// Treats a station list with no active entries as one, so the row height below
					// never drops to the fixed margin alone.
					int numEq = stationsKnowledge.getAllActiveSNS().length == 0 ? 1
							: stationsKnowledge.getAllActiveSNS().length;

					double orveralLap = userConfiguration.getOverlapMinFactorDynamic();
					// Overlap factors of 0.0001 or less count as no overlap.
					boolean doOverlap = orveralLap > 0.0001;
					float howManyScreens = userConfiguration.getScreensRenderedDynamic();
					// number of ms to round the time selection to
					int rounds = 1000 * userConfiguration.getRoundSecondsPerRowDynamic();
					// A rounding value of zero or less turns rounding off.
					boolean doRound = userConfiguration.getRoundSecondsPerRowDynamic() > 0;
					// One row stacks (1 + 2 × frequency bins) pixels per active station plus a
					// 10-pixel gap. For example, with 32 bins and 3 stations the row height is 65
					// × 3 + 10 = 205.
					int rowHeight = (1 + mode.getSonogramFrequencyBins() * 2) * numEq + 10;
					int contentHeight = largeSonogram.getScrollPane().getViewport().getHeight();
					int prevScreenWidth = userConfiguration.getDynAwareMilliSecondsPerRow();
					int prevOverlap = userConfiguration.getDynAwareOverlapMilliSeconds();
					int prevDisplayRows = userConfiguration.getDynAwareDisplayedRows();
					// With 2 screens, an 820-pixel viewport and 205-pixel rows, displayRows = 2 ×
					// 820 / 205 = 8. At least one row is always kept.
					int displayRows = Math.max(1, (int) (howManyScreens * ((float) contentHeight) / rowHeight));
					long screenWidth = getScreenWidthMilliseconds();
					// The overlap factor shortens each row's time span. For example, 600000 ms
					// with factor 0.15 gives 510000 ms.
					long screenWidthNew = doOverlap ? (int) (screenWidth * (1.0 - orveralLap)) : screenWidth;
					// Rounding applies only when the span exceeds one rounding step, so a short
					// span is never rounded down to zero.
					if (doRound && screenWidthNew > rounds) {
						// round select windows to rounded seconds
						screenWidthNew = (screenWidthNew / rounds) * rounds;
					}
					// Continuing the example with 60-second rounding: 510000 rounds down to
					// 480000, so the overlap becomes 600000 − 480000 = 120000 ms.
					long overlapNew = doOverlap ? screenWidth - screenWidthNew : 0;
					// The configuration is written only if the row count changed or the span or
					// overlap moved by more than one second from the stored values. Small jitter
					// during a drag resize therefore causes no write.
					if (prevDisplayRows != displayRows || Math.abs(screenWidthNew - prevScreenWidth) > 1000
							|| Math.abs(overlapNew - prevOverlap) > 1000) {
						// prevent config spamming
						userConfiguration.setMilliSecondsPerRowDynamic((int) screenWidthNew);
						userConfiguration.setOverlapMilliSecondsDynamic((int) overlapNew);
						userConfiguration.setMilliSecondsPerRowSamplingRateDynamic(campaignKnowledge
								.getGlobalSamplerate());
						userConfiguration.setDisplayedRowsDynamic(displayRows);
						SettingsManager.getInstance().setUserConfiguration(userConfiguration);
					}
				}
			}
			// Runs even when the guard skipped the block.
			windowChangeInProgress = false;
		}

		@Override
		public void componentShown(ComponentEvent e) {

		}

		@Override
		public void componentMoved(ComponentEvent e) {

		}

		@Override
		public void componentHidden(ComponentEvent e) {

		}

	};

	/**
	 * Sets a 640×480 minimum size. It then builds the menus and panels before adding the custom
	 * sonogram and time control into them.
	 */
	public JSonoViewMainFrame() {

		FrameIconSetter.setFrameIcon(this);
		this.setMinimumSize(new Dimension(640, 480));
		initComponents();
		initCustom();
	}

	/**
	 * Adds the time control and sonogram to their panels. It routes the sonogram's own selection
	 * and row-dimension models back through this frame's setters, so the time control receives the
	 * same row-dimension model. The resize listener is registered last, so earlier layout passes
	 * do not trigger it.
	 */
	private void initCustom() {

		timeControl = new JSonoviewTimeSelection();
		largeSonogram = new JLargeSonogram(this);
		timeControlPanel.add(timeControl, BorderLayout.CENTER);
		largeSonogramPanel.add(largeSonogram, BorderLayout.CENTER);
		setSelectionModel(getSelectionModel());
		setRowDimension(getRowDimension());
		addComponentListener(windowSizeListener);
	}

	public DefaultLargeSonogramModel getModel() {

		return largeSonogram.getModel();
	}

	public JLargeSonogram getJLargeSonogram() {

		return largeSonogram;
	}

	/**
	 * The sonogram always receives the model. The time control's axis is rebound only for a
	 * non-null model, so a null keeps the previous axis model.
	 */
	public void setModel(DefaultLargeSonogramModel model) {

		largeSonogram.setModel(model);
		if (model != null)
			timeControl.setAxisModel(model.getTimeRangeModel());
	}

	public BoundedLongRangeModel getSelectionModel() {

		return largeSonogram.getSelectionModel();
	}

	public void setSelectionModel(BoundedLongRangeModel selectionModel) {

		largeSonogram.setSelectionModel(selectionModel);
	}

	public RowDimensonModel getRowDimension() {

		return largeSonogram.getRowDimension();
	}

	/**
	 * The sonogram and the time control get the same row-dimension model so their row layouts
	 * match.
	 */
	public void setRowDimension(RowDimensonModel rowDimensonModel) {

		largeSonogram.setRowDimension(rowDimensonModel);
		timeControl.setRowDimension(rowDimensonModel);
	}

	public JScrollPane getScrollpane() {

		return largeSonogram.getScrollPane();
	}

	/**
	 * Returns the same listener instance that initCustom registers on this frame.
	 */
	public ComponentListener getWindowSizeListener() {
		
		return windowSizeListener;
	}

	/**
	 * Converts the frame width minus 110 pixels, but at least 10 pixels, into milliseconds using
	 * the resampling mode's seconds per sonogram pixel. For example, a 1310-pixel frame at 0.5 s
	 * per pixel gives 1200 × 0.5 × 1000 = 600000 ms. The result is truncated to an int before
	 * widening.
	 */
	public long getScreenWidthMilliseconds() {

		CampaignKnowledge campaignKnowledge = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
		int n = (int) (Math.max(10, getWidth() - 110)
				* DefaultResamplingModes.getModeByIndex(campaignKnowledge.getResamplingMode()).getSecPerSonoPixel() * 1000f);
		return n;
	}

	/**
	 * This method is called from within the constructor to initialize the form. 
	 */
	private void initComponents() {
		timeControlPanel = new JPanel();
		largeSonogramPanel = new JPanel();
		sonoviewMenuBar = new JMenuBar();
		JMenu menuFile = new JMenu();
		JMenuItem preferencesItem = new JMenuItem();
		JMenuItem menuItemExit = new JMenuItem();
		JMenu menuView = new JMenu();
		JMenuItem menuItemListView = new JMenuItem();
		JMenuItem menuItemShowAtDate = new JMenuItem();
		JMenu helpMenue = new JMenu();
		JMenuItem helpItem = new JMenuItem();
		JMenuItem aboutItem = new JMenuItem();

		// Closing the window does nothing by itself, so the close button goes only through the
		// window listener to the manager's shutdown request, just like File → Exit.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("SonoView ");
		setLocationByPlatform(true);
		setName("SonoViewMainFrame");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		timeControlPanel.setLayout(new BorderLayout());
		// "First" and "Center" are BorderLayout constraint strings: the time control sits on top
		// and the sonogram takes the remaining space.
		getContentPane().add(timeControlPanel, "First");

		largeSonogramPanel.setLayout(new BorderLayout());
		getContentPane().add(largeSonogramPanel, "Center");

		menuFile.setMnemonic('F');
		menuFile.setText("File");
		JSeparator jSeparator1 = new JSeparator();
		menuFile.add(jSeparator1);

		menuItemExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_X, java.awt.Event.CTRL_MASK));
		menuItemExit.setMnemonic('x');
		menuItemExit.setText("Exit");
		menuItemExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});
		menuFile.add(menuItemExit);

		sonoviewMenuBar.add(menuFile);

		menuView.setMnemonic('V');
		menuView.setText("View");

		// The preferences item is declared with the File items but is added to the View menu.
		preferencesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		preferencesItem.setMnemonic('P');
		preferencesItem.setText("Preferences");
		preferencesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				preferencesMenuItemActionPerformed(evt);
			}
		});
		menuView.add(preferencesItem);
		menuView.addSeparator();
		ButtonGroup bg = new ButtonGroup();
		setFixedButton = new JRadioButton("Fixed view");
		setDynamicButton = new JRadioButton("Dynamic view");

		// The two radio buttons are grouped so that selecting one deselects the other.
		theFixDynaButtons = new ButtonGroup();
		theFixDynaButtons.add(setDynamicButton);
		theFixDynaButtons.add(setFixedButton);

		// Only user clicks fire these action listeners. Calls to setSelected from
		// updateModeButtons do not, so syncing the buttons does not write the configuration back.
		setDynamicButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				eventSetDynamicActionPerformed(e, true);

			}
		});
		setFixedButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				eventSetDynamicActionPerformed(e, false);

			}
		});
		bg.add(setFixedButton);
		bg.add(setDynamicButton);
		menuView.add(setFixedButton);
		menuView.add(setDynamicButton);
		menuView.addSeparator();

		showBulletinEventsCheckbox = new JCheckBoxMenuItem("Show bulletin events");
		// Also fires when updateModeButtons changes the state in code, which then writes the same
		// value back to the configuration.
		showBulletinEventsCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				SonoViewConfiguration config = SonoViewManager.getInstance().getSettingsManager()
						.getUserConfiguration();
				config.setShowMarkers(showBulletinEventsCheckbox.getState());
				SonoViewManager.getInstance().getSettingsManager().setUserConfiguration(config, false);
			}
		});
		menuView.add(showBulletinEventsCheckbox);
		menuView.addSeparator();

		// A modifier of 0 makes the plain L key open the event list. Jump to date (J) and Help
		// (F1) are bound the same way.
		menuItemListView.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
		menuItemListView.setMnemonic('L');
		menuItemListView.setText("Event List");
		menuItemListView.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SonoViewManager.getInstance().forceOpenEventList();
			}
		});
		menuView.add(menuItemListView);

		menuItemShowAtDate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, 0));
		menuItemShowAtDate.setMnemonic('J');
		menuItemShowAtDate.setText("Jump to date");
		menuItemShowAtDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eventJumpToDateActionPerformed(evt);
			}
		});
		menuView.add(menuItemShowAtDate);

		sonoviewMenuBar.add(menuView);

		helpMenue.setMnemonic('H');
		helpMenue.setText("Help");

		helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		helpItem.setMnemonic('H');
		helpItem.setText("Help");
		helpItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				helpDialogMenueItemActionPerformed(e);

			}
		});
		helpMenue.add(helpItem);

		aboutItem.setMnemonic('A');
		aboutItem.setText("About");
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				aboutDialogMenueItemActionPerformed(evt);

			}
		});
		helpMenue.add(aboutItem);

		sonoviewMenuBar.add(helpMenue);

		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		sonoviewMenuBar.add(separator);

		setJMenuBar(sonoviewMenuBar);
		
		pack();

	}

	/**
	 * Offers a date spinner preset to the selection start. Only OK moves the selection start to
	 * the chosen time, and the extent stays the same. Cancel or closing the dialog leaves the view
	 * unchanged.
	 */
	private void eventJumpToDateActionPerformed(ActionEvent e) {

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(getSelectionModel().getValue());
		JPanel p = new JPanel();
		// In TableLayout, -3 is minimum size and -1 is fill, so the label stays narrow and the
		// spinner takes the remaining width.
		p.setLayout(new TableLayout(new double[][] { { -3, -1 }, { -1 } }));
		JLabel label = new JLabel("Date: ");
		SpinnerDateModel model = new SpinnerDateModel();
		JSpinner spinner = new JSpinner(model);
		((JSpinner.DateEditor) spinner.getEditor()).getFormat().applyPattern("yyyy-MM-dd HH:mm:ss");
		spinner.setValue(mCalendar.getTime());

		p.add(label, "0, 0");
		p.add(spinner, "1, 0");

		int answer = JOptionPane.showOptionDialog(this, p, "Select date to show",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
		if (answer == JOptionPane.OK_OPTION) {

			mCalendar.setTime((Date) spinner.getValue());
			getSelectionModel().setValue(mCalendar.getTimeInMillis());
		}
	}

	/**
	 * @param next
	 *            true if next -- otherwise previous event will be chosen.
	 */
	private AbstractDetection getNextEvent(boolean next) {

		List<? extends AbstractDetection> list = SuiteManager.INSTANCE.getEventFileManager()
				.getAllDetectionEntries();
		AbstractDetection current = SonoViewManager.getInstance().getCurrentPattern();
		long currentTime;
		if (current != null) currentTime = current.getIndexTimeMs();
		else
			currentTime = getSelectionModel().getValue();
		AbstractDetection result = null;

		for (AbstractDetection entry : list) {

			if (next) {
				// Strict comparisons exclude entries at exactly the reference time. Among equal
				// candidates the first one in the list is kept.
				if (entry.getIndexTimeMs() > currentTime) {
					if (result == null)
						result = entry;
					else if (entry.getIndexTimeMs() < result.getIndexTimeMs()) result = entry;
				}
			} else {
				if (entry.getIndexTimeMs() < currentTime) {
					if (result == null)
						result = entry;
					else if (entry.getIndexTimeMs() > result.getIndexTimeMs()) result = entry;
				}
			}
		}
		return result;
	}

	private void aboutDialogMenueItemActionPerformed(ActionEvent evt) {

		new JAboutDialog(this, true).setVisible(true);

	}

	void helpDialogMenueItemActionPerformed(ActionEvent e) {

		SonoViewManager.getInstance().forceOpenHelpFrame();

	}

	/**
	 * If no event is selected and a pick is placed, show modal dialog to input all relevant data for a new event.
	 * Warn the user if no pick is placed.
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	public void quickSaveEventAction(ActionEvent evt) {

		AbstractDetection current = SonoViewManager.getInstance().getCurrentPattern();
		BoundedLongRangeModel slm = getSelectionModel();
		SonoViewPick pick = null;
		if (slm instanceof PickedLongRangeModel) {
			pick = ((PickedLongRangeModel) slm).getPick();
		}
		if (current == null && pick != null) {
			// The state is cloned so the detection gets its own snapshot; the trace view is then
			// given that clone.
			TraceViewState state = SonoViewManager.getInstance().getTraceView().getTraceViewModel().getState().clone();
			SonoViewDetection event = new SonoViewDetection(slm.getValue(), slm.getExtent(), pick.copy(),
					PlatformUtil.getUserName(), DateTimeUtil.nowMs(), EventClass.get(""), state);
			SonoViewManager.getInstance().getTraceView().getTraceViewModel().setState(state);
			EventFileManager efm = SuiteManager.INSTANCE.getEventFileManager();
			EventDialogController ec = new EventDialogController(event);
			if (ec.showWriteEventDialog(this) == JOptionPane.OK_OPTION) {
				efm.getSonoViewDetections().add(ec.getEvent());
				SonoViewManager.getInstance().setCurrentPattern(ec.getEvent());
				// Passing old value true and new value false makes the two values differ, so the
				// "eventMarkers" change is announced to listeners.
				SuiteManager.INSTANCE.getGlobalEventWindowModel().firePropertyChange(
						"eventMarkers", true, false);
				efm.writeDetectionXml();
			}
			SonoViewManager.getInstance().updateEventList();
		} else if (pick == null) {
			LogUtil.warn(getClass(), "Place a pick on an active trace before writing a new event.", true);
		}
	}

	/**
	 * If an editable event is selected, show the user a dialog to change its details.
	 */
	public void editEventAction() {

		AbstractDetection current = SonoViewManager.getInstance().getCurrentPattern();
		if (current != null) {
			SonoViewDetection event = null;
			if (current instanceof SonoViewDetection && !current.isBulletinEntry())
				event = ((SonoViewDetection) current).deepclone();
			if (event == null) return;
			EventDialogController ec = new EventDialogController(event);
			if (ec.showEditEventDialog(this) == JOptionPane.OK_OPTION) {
				// A validity code of 0 means valid. Any other code selects an explanatory message
				// from VALIDITY_MESSAGES.
				if (event.isValid() == 0) {
					event.setTimeModifiedMs(DateTimeUtil.nowMs());
					event.setUserID(PlatformUtil.getUserName());
					EventFileManager efm = SuiteManager.INSTANCE.getEventFileManager();
					// The old entry is removed before the edited one is added, so the list never
					// holds both.
					efm.removeDetection(current);
					efm.getSonoViewDetections().add(event);
					efm.writeDetectionXml();
					SonoViewManager.getInstance().setCurrentPattern(event);
					SonoViewManager.getInstance().updateEventList();
				} else {
					String msg = SonoViewDetection.VALIDITY_MESSAGES.get(event.isValid());
					msg += "\nCan't write changes to event.";
					LogUtil.error(EventDialogController.class, msg, true);
				}
			}
		}
	}

	/**
	 * If an event is present in view, delete this event after asking the user to do so. If it's a bulletin event,
	 * report an error instead.
	 */
	public void deleteEventAction() {

		AbstractDetection current = SonoViewManager.getInstance().getCurrentPattern();
		if (current != null) {
			if (current instanceof SonoViewDetection && !current.isBulletinEntry()) {
				SonoViewDetection event = (SonoViewDetection) current;
				EventDialogController ec = new EventDialogController(event);
				if (ec.showDeleteEventDialog(this) == JOptionPane.OK_OPTION) {
					EventFileManager efm = SuiteManager.INSTANCE.getEventFileManager();
					efm.removeDetection(event);
					efm.writeDetectionXml();
					SonoViewManager.getInstance().setCurrentPattern(null);
					SonoViewManager.getInstance().updateEventList();
				}
			} else if (current.isBulletinEntry()) {
				LogUtil.error(SonoViewDetection.class, "Can't delete events from bulletin files", true);
			}
		}
	}

	private void exitMenuItemActionPerformed(ActionEvent evt) {

		SonoViewManager.getInstance().onShutdownRequest();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {

		SonoViewManager.getInstance().onShutdownRequest();
	}

	private void preferencesMenuItemActionPerformed(ActionEvent evt) {

		SonoViewManager.getInstance().onDisplayPreferences();
	}

	/**
	 * Moves the selection forward by its full extent. The move is refused if the new start would
	 * pass the campaign end.
	 */
	public void largeShiftRightButtonActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() + getSelectionModel().getExtent();
		if (l <= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getCampaignEpochEnd()) getSelectionModel()
				.setValue(l);
	}

	/**
	 * Moves back by a full extent. The move is accepted while the new window's end, start plus
	 * extent, still reaches the campaign start, so the window may partly precede the campaign.
	 */
	public void largeShiftLeftButtonActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() - getSelectionModel().getExtent();
		if (l + getSelectionModel().getExtent() >= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
				.getCampaignEpochStart())
			getSelectionModel().setValue(l);
	}

	/**
	 * Moves by a tenth of the extent. For example, with a 600000 ms extent and a start of 1000000,
	 * the new start is 1060000.
	 */
	public void smallShiftRightButtonActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() + getSelectionModel().getExtent() / 10L;
		if (l <= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getCampaignEpochEnd()) getSelectionModel()
				.setValue(l);
	}

	public void smallShiftLeftButtonActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() - getSelectionModel().getExtent() / 10L;
		if (l + getSelectionModel().getExtent() >= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
				.getCampaignEpochStart())
			getSelectionModel().setValue(l);
	}

	/**
	 * Steps by the increment of the sonogram's time-range model instead of the selection extent,
	 * using the same campaign bounds rules as the other shifts.
	 */
	public void sonogramLengthShiftLeftActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() - getModel().getTimeRangeModel().getIncrement();
		if (l + getSelectionModel().getExtent() >= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge()
				.getCampaignEpochStart())
			getSelectionModel().setValue(l);
	}

	public void sonogramLengthShiftRightActionPerformed(java.awt.event.ActionEvent evt) {

		long l = getSelectionModel().getValue() + getModel().getTimeRangeModel().getIncrement();
		if (l <= SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getCampaignEpochEnd()) getSelectionModel()
				.setValue(l);
	}

	/**
	 * Sets the rendering mode of the viewer to (un-)dynamic.
	 * 
	 * @param doIt
	 *            true, if you want to set it to be dynamic, otherwise false for enforcing fixed view.
	 */
	protected void eventSetDynamicActionPerformed(ActionEvent evt, boolean doIt) {

		SonoViewConfiguration config = SonoViewManager.getInstance().getSettingsManager().getUserConfiguration();
		config.setDynamicSize(doIt);
		SonoViewManager.getInstance().getSettingsManager().setUserConfiguration(config);
	}

	/**
	 * Syncs the radio buttons and the bulletin checkbox with the stored configuration.
	 */
	public void updateModeButtons() {

		SonoViewConfiguration config = SonoViewManager.getInstance().getSettingsManager().getUserConfiguration();
		setDynamicButton.setSelected(config.getDynamicSize());
		setFixedButton.setSelected(!config.getDynamicSize());
		showBulletinEventsCheckbox.setState(config.getShowMarkers());
	}

	/**
	 * Moves the time axis forward by one increment per displayed row. When more than 5 rows are
	 * shown, it moves one row less so the last row of the old page stays visible. For example, 8
	 * rows at 60000 ms per increment advance 7 × 60000 = 420000 ms. The view then scrolls to its
	 * top.
	 */
	public void onePageDownActionPerformed() {

		BoundedLongRangeModel model = timeControl.getAxisModel();
		int displayRows = SettingsManager.getInstance().getUserConfiguration().getDynAwareDisplayedRows();
		if (displayRows > 5) displayRows--; // show to-be-step right away
		model.setValue(model.getValue() + model.getIncrement() * displayRows);
		largeSonogram.scrollTop();
		SuiteManager.INSTANCE.getGlobalEventWindowModel().setUpdating(false);
	}

	/**
	 * Mirrors the page-down step backwards and scrolls to the bottom, so the rows just left are
	 * shown nearest.
	 */
	public void onePageUpActionPerformed() {

		BoundedLongRangeModel model = timeControl.getAxisModel();
		int displayRows = SettingsManager.getInstance().getUserConfiguration().getDynAwareDisplayedRows();
		if (displayRows > 5) displayRows--; // show to-be-step right away
		model.setValue(model.getValue() - model.getIncrement() * displayRows);
		largeSonogram.scrollBottom();
		SuiteManager.INSTANCE.getGlobalEventWindowModel().setUpdating(false);
	}

	/**
	 * Moves the time axis by exactly one increment.
	 */
	public void oneLineDownActionPerformed() {

		BoundedLongRangeModel model = timeControl.getAxisModel();
		model.setValue(model.getValue() + model.getIncrement());
		SuiteManager.INSTANCE.getGlobalEventWindowModel().setUpdating(false);
	}

	public void oneLineUpActionPerformed() {

		BoundedLongRangeModel model = timeControl.getAxisModel();
		model.setValue(model.getValue() - model.getIncrement());
		SuiteManager.INSTANCE.getGlobalEventWindowModel().setUpdating(false);
	}

	/**
	 * Resize the window of the currently active Event, if one is present.
	 */
	public void resizeSelectionActionPerformed(boolean currentViewInitiated) {

		BoundedLongRangeModel model = getSelectionModel();
		DataManager.getInstance().setEventWindowLength(currentViewInitiated);
		AbstractDetection event = SonoViewManager.getInstance().getCurrentPattern();
		if (event != null && event instanceof SonoViewDetection) {
			SonoViewDetection sevent = (SonoViewDetection) event;
			sevent.setStartTimeMs(model.getValue());
			sevent.setDurationMs((int) model.getExtent());
			sevent.setTimeModifiedMs(DateTimeUtil.nowMs());
			sevent.setUserID(PlatformUtil.getUserName());
			SuiteManager.INSTANCE.getEventFileManager().writeDetectionXml();
		}
	}

	public void nextEventActionPerformed(ActionEvent e) {

		jumpToEvent(getNextEvent(true));
	}

	public void prevEventActionPerformed(ActionEvent e) {

		jumpToEvent(getNextEvent(false));
	}

	/**
	 * Does nothing for null. A SonoViewDetection restores its exact window, pick and saved trace
	 * view state. Any other detection gets the resampling mode's default selection length,
	 * starting one fifth of that length before its start, with the pick cleared and a null state.
	 * For example, a 100000 ms length starts 20000 ms early, so the event starts one fifth into
	 * the window.
	 */
	public void jumpToEvent(AbstractDetection nextEvent) {

		if (nextEvent != null) {

			SonoViewManager viewManager = SonoViewManager.getInstance();
			BoundedLongRangeModel model = getSelectionModel();
			TraceViewState state = null;
			if (nextEvent instanceof SonoViewDetection) {
				model.setValue(nextEvent.getStartTimeMs());
				model.setExtent(nextEvent.getDurationMs());
				if (model instanceof PickedLongRangeModel) {
					((PickedLongRangeModel) model).setPick(nextEvent.getPick());
				}
				state = ((SonoViewDetection) nextEvent).getTraceViewState();
			} else {
				// use the default selection length for other detections
				long winLength = DefaultResamplingModes
						.getModeByIndex(
								SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getResamplingMode())
						.getSelectionLengthMs();
				int margin = (int) (winLength / 5);
				model.setValue(nextEvent.getStartTimeMs() - margin);
				model.setExtent(winLength);
				if (model instanceof PickedLongRangeModel) {
					((PickedLongRangeModel) model).setPick(null);
				}
			}
			// Runs after the selection is set so the trace view gets the state that matches the
			// new window.
			viewManager.getTraceView().getTraceViewModel().setState(state);
			viewManager.setCurrentPattern(nextEvent);
			viewManager.forceOpenTraceView();
			viewManager.updateEventList();
		}
	}

	/**
	 * The first-start flag is read through SettingsManager but cleared in the configuration from
	 * SonoViewManager's settings manager. It is cleared and saved before the notice is logged, so
	 * the notice appears only once.
	 */
	public void showFirstStartMessage() {

		SonoViewConfiguration config = SonoViewManager.getInstance().getSettingsManager().getUserConfiguration();
		if (SettingsManager.getInstance().getUserConfiguration().isSonoviewFirstStart()) {
			String message = "<html><center>Loaded data segment exceeds window size.<br>" + 
					"Use scroll bar to view lower part of sonograms.<br>or<br>" + 
					"Exclude scrolling by selecting View->dynamic view.</center></html>";
			config.setSonoviewFirstStart(false);
			SonoViewManager.getInstance().getSettingsManager().setUserConfiguration(config);
			LogUtil.info(getClass(), message, true);
		}
	}

}
