/*
 * Builds a four-tab preferences panel (fixed view, dynamic view, trace view, advanced) that edits
 * a SonoViewConfiguration in place, and shows it in a modal OK/Cancel dialog. Each tab-building
 * method reads the current values once to set up its spinners, check box or radio buttons. It then
 * attaches listeners that write every change straight back to the configuration. So values are
 * stored as each control changes, not when the dialog closes. The fixed-view tab also reads the
 * campaign resampling mode and the main frame's screen width, so it needs the suite and sonoview
 * managers to be ready.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.sonoview.SonoViewConfiguration;
import edu.pritadex.sonoview.SonoViewManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

public class JPreferencesPanel extends JPanel {

	private static final long serialVersionUID = -1800372772804023390L;
	
	private final SonoViewConfiguration userConfig;
	
	/**
	 * Returns the JOptionPane result (OK_OPTION, CANCEL_OPTION or CLOSED_OPTION). Settings are
	 * already written while the dialog is open, so the result does not decide whether they apply.
	 * Any exception while the panel is built is reported and turns into -1. For example, a
	 * SpinnerNumberModel rejects a stored value outside its min/max, such as a stored overlap
	 * composite of 1.5 against the range 0..1.
	 */
	public static final int showPreferencesDialog(Frame frame, SonoViewConfiguration configuration){
		try{
			return JOptionPane.showOptionDialog(
				frame, new JPreferencesPanel(configuration), "Configuration", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
		}catch(final Exception e){
			LogUtil.fatal(frame.getClass(), "Illegal values in sonoview.xml. Delete to switch to default value.", true);
		}
		return -1;
	}
	
	public JPreferencesPanel(final SonoViewConfiguration userConfig) {
		this.userConfig = userConfig;
		initComponents();
	}
	
	private void initComponents(){
		final JTabbedPane pane = new JTabbedPane();
		pane.addTab("Fixed View", null, getFixedViewConfig(), "Set parameters for fixed view");
		pane.addTab("Dynamic View", null, getDynamicViewConfig(), "Set parameters for dynamic view");
		pane.addTab("Trace View", null, getTraceViewConfig(), "Set parameters for TraceView");
		pane.addTab("Advanced configuration", null, getAdvancedConfig(), "Set advanced configuration parameters");
		add(pane);
	}
	
	private JPanel getFixedViewConfig(){
		final JPanel panel = new JPanel();
		
		// controls
		final JSpinner secSpinner = new JSpinner();
		final JSpinner overlapSecSpinner = new JSpinner();
		final JSpinner displayedRowsSpinner = new JSpinner();
		final JSpinner prefetchedRowsSpinner = new JSpinner();
		
		final ResamplingMode modeByFrequency = DefaultResamplingModes.getModeByFrequency(userConfig.getMilliSecondsPerRowSamplingRate());
		final ResamplingMode currentMode = DefaultResamplingModes.getModeByIndex(
			SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getResamplingMode());
		// Converts row and overlap lengths that were stored under the mode matching their recorded
		// sampling rate into the campaign's current mode. The spinners below show the scaled
		// value, while the two labels show the raw stored seconds.
		final double sonoPxFactor = currentMode.getSonoPxFactor(modeByFrequency);
		
		final long screenWidthSeconds = SonoViewManager.getInstance().getMainFrame().getScreenWidthMilliseconds() / 1000;
		// Integer division drops milliseconds: 1500 ms becomes 1 s. With a factor of 0.5, a stored
		// 60 s row opens as (int)(60 * 0.5) = 30 in the spinner.
		final int rowSeconds = userConfig.getMilliSecondsPerRow() / 1000;
		final int overlapSeconds = userConfig.getOverlapMilliSeconds() / 1000;
		
		final JLabel rowLengthLabel = new JLabel(rowSeconds + "s in " + modeByFrequency.getMasterSamplingRate() + 
			"Hz Mode");
		final JLabel overlapLabel = new JLabel(overlapSeconds + "s in " + modeByFrequency.getMasterSamplingRate() + 
			"Hz Mode");
		
		
		
		
		// row time
		secSpinner.setModel(new SpinnerNumberModel((int) (rowSeconds * sonoPxFactor), 1, null, 1));
		// Both this listener and the overlap one store row length and overlap together and stamp
		// the current mode's sampling rate. Only one rate is recorded for the pair, so both
		// numbers must be re-based to it whichever spinner changed.
		secSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Integer value = (Integer)secSpinner.getValue();
				userConfig.setMilliSecondsPerRow(value * 1000);
				final Integer overlapValue = (Integer)overlapSecSpinner.getValue();
				userConfig.setOverlapMilliSeconds(overlapValue * 1000);
				userConfig.setMilliSecondsPerRowSamplingRate(currentMode.getMasterSamplingRate());
			}
		});
		
		// overlap
		overlapSecSpinner.setModel(new SpinnerNumberModel((int) (overlapSeconds * sonoPxFactor), 0, null, 1));
		overlapSecSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Integer value = (Integer)secSpinner.getValue();
				userConfig.setMilliSecondsPerRow(value * 1000);
				final Integer overlapValue = (Integer)overlapSecSpinner.getValue();
				userConfig.setOverlapMilliSeconds(overlapValue * 1000);
				userConfig.setMilliSecondsPerRowSamplingRate(currentMode.getMasterSamplingRate());
			}
		});
				
		// displayed Rows
		displayedRowsSpinner.setModel(new SpinnerNumberModel(userConfig.getDisplayedRows(), 1, null, 1));
		displayedRowsSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Integer value = (Integer)displayedRowsSpinner.getValue();
				userConfig.setDisplayedRows(value);
			}
		
		});
		
		// prefetched Rows
		prefetchedRowsSpinner.setModel(new SpinnerNumberModel(userConfig.getPrefetchedRows(), 0, null, 1));
		prefetchedRowsSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Integer value = (Integer)prefetchedRowsSpinner.getValue();
				userConfig.setPrefetchedRows(value);
			}
		
		});
		
		// Layout
		final int margin = 5;
		final int largeGap = 30;
		// Odd indices hold components and even indices are gaps, so the "col, row" strings below
		// only use 1, 3, 5 and 1..13.
		panel.setLayout(new TableLayout(new double[][]{
			// Columns
			{margin, TableLayout.FILL, margin, TableLayout.FILL, margin, TableLayout.MINIMUM, margin},
			// Rows
			{
				margin,
				TableLayout.MINIMUM, margin,  // sonogram row length at given sampling rate
				TableLayout.MINIMUM, largeGap, // previous rows factor
				TableLayout.MINIMUM, margin,  // overlap over nextrow at given sampling rate
				TableLayout.MINIMUM, largeGap, // previous overlap factor
				TableLayout.MINIMUM, largeGap,// screenwidth at given sampling rate
				TableLayout.MINIMUM, margin,	// number of rendered rows
				TableLayout.MINIMUM, margin,  // number of prefetched
				TableLayout.MINIMUM, margin}
		}));
		
		panel.add(new JLabel("Sonogram row length at current sampling rate"), "1, 1");
		panel.add(secSpinner, "3, 1");
		panel.add(new JLabel("s in " + currentMode.getMasterSamplingRate() + "Hz Mode"), "5, 1");
		// Shows the stored seconds and the sampling rate they were recorded at, unscaled, next to
		// the spinner that shows them in the current mode.
		panel.add(rowLengthLabel, "3, 3");
		panel.add(new JLabel("Previously set sonogram row length"), "1, 3");

		panel.add(new JLabel("Overlap to nextrow at current sampling rate"), "1, 5");
		panel.add(overlapSecSpinner, "3, 5");
		panel.add(new JLabel("s in " + currentMode.getMasterSamplingRate() + "Hz Mode"), "5, 5");
		panel.add(new JLabel("Previously set overlap"), "1, 7");
		panel.add(overlapLabel, "3, 7");
		
		panel.add(new JLabel("Screen width at current sampling rate"), "1, 9");
		// Read-only, with the screen width truncated to whole seconds; nothing on this tab changes
		// it.
		panel.add(new JLabel(screenWidthSeconds + "s in "+ currentMode.getMasterSamplingRate() + "Hz Mode"), "3, 9");
					
		panel.add(new JLabel("Number of rows rendered"), "1, 11");
		panel.add(displayedRowsSpinner, "3, 11");
		
		panel.add(new JLabel("Preloaded rows"), "1, 13");
		panel.add(prefetchedRowsSpinner, "3, 13");
		
		return panel;
	}
	
	private JPanel getDynamicViewConfig() {
		final JPanel panel = new JPanel();
		
		// controls
		final JSpinner overlapMinFactorDynamicSpinner = new JSpinner();
		// The factor is stored as a fraction but edited as a percentage limited to 0..50: 0.25
		// shows as 25.0, and 30 is written back as 0.3.
		overlapMinFactorDynamicSpinner.setModel(
				new SpinnerNumberModel(userConfig.getOverlapMinFactorDynamic() * 100d, 0d, 50d, 1d));
		overlapMinFactorDynamicSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Double value = (Double) overlapMinFactorDynamicSpinner.getValue();
				userConfig.setOverlapMinFactorDynamic(value.floatValue() / 100d);
			}
			
		});
		
		final JSpinner screensRenderedDynamicSpinner = new JSpinner();
		// The null maximum selects the Number/Comparable constructor, so the value stays a Float,
		// which the listener's cast relies on. There is at least 1 screen per page.
		screensRenderedDynamicSpinner.setModel(
			new SpinnerNumberModel(userConfig.getScreensRenderedDynamic(), 1f, null, 1));
		screensRenderedDynamicSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Float value = (Float) screensRenderedDynamicSpinner.getValue();
				userConfig.setScreensRenderedDynamic(value);
			}
		});
		
		final JSpinner roundSecondsPerRowDynamicSpinner = new JSpinner();
		// A stored value of 0 is accepted; there is no upper bound.
		roundSecondsPerRowDynamicSpinner.setModel(
				new SpinnerNumberModel(userConfig.getRoundSecondsPerRowDynamic(), 0, null, 1));
		roundSecondsPerRowDynamicSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Integer value = (Integer) roundSecondsPerRowDynamicSpinner.getValue();
				userConfig.setRoundSecondsPerRowDynamic(value);
			}
			
		});
		
		final JCheckBox dynamicSize = new JCheckBox();
		dynamicSize.setSelected(userConfig.getDynamicSize());
		dynamicSize.setText("Use dynamic view");
		dynamicSize.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				userConfig.setDynamicSize(dynamicSize.isSelected());
			}
			
		});
		
		// Layout
		final int margin = 5;
		panel.setLayout(new TableLayout(new double[][]{
			// columns
			{margin, TableLayout.FILL, margin, TableLayout.FILL, margin, TableLayout.MINIMUM, margin},
			// rows
			{margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin}
		}));
		
		panel.add(new JLabel("Relative length of next row overlap"), "1, 1");
		panel.add(overlapMinFactorDynamicSpinner, "3, 1");
		panel.add(new JLabel("%"), "5, 1");
		
		panel.add(new JLabel("Round row length to multiples of"), "1, 3");
		panel.add(roundSecondsPerRowDynamicSpinner, "3, 3");
		panel.add(new JLabel("s"), "5, 3");
		
		panel.add(new JLabel("Number of rendered screens per page"), "1,5");
		panel.add(screensRenderedDynamicSpinner, "3, 5");
		panel.add(dynamicSize, "1, 7");
		
		return panel;
	}

	private JPanel getTraceViewConfig() {
		final JPanel panel = new JPanel();
		
		// controls
		final JLabel label = new JLabel();
		label.setText("<html><large>Filter bands:</large><br><small>first value 0 -> lowpass<br>second value 0 -> highpass</small></html>");
		
		// filter bands table
		final int margin = 5;
		
		final JPanel filterPanel = new JPanel(new TableLayout(
			new double[][]{	
				{margin, TableLayout.FILL, margin, TableLayout.FILL, margin}, 
				{margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, 
					TableLayout.MINIMUM,  margin, TableLayout.MINIMUM, margin, 
					TableLayout.MINIMUM, margin}
			}
		));
		
		// The listeners change a copy in place, so a cancelled dialog leaves the bands it was given
		// alone, and hand the whole copy to setFilterBands on every edit.
		final float[][] filterValues = { userConfig.getFilterBands()[0].clone(), userConfig.getFilterBands()[1].clone() };
		
		// build spinners
		final JSpinner[] filterTexts = new JSpinner[10];
		for(int i = 0; i < filterValues.length; i++)
			for(int j = 0; j < filterValues[i].length; j++){
				// Final copies of the loop indices, so each listener updates only its own cell in
				// filterValues.
				final int rowCopy = i; final int columnCopy = j;
				filterTexts[i * 5 + j] = new JSpinner();
				final double d = filterValues[i][j];
				filterTexts[i * 5 + j].setModel(new SpinnerNumberModel(d, 0d, null, 1d));
				filterTexts[i * 5 + j].addChangeListener(new ChangeListener() {

					@Override
					public void stateChanged(final ChangeEvent event) {
						final Double value = (Double) filterTexts[rowCopy * 5 + columnCopy].getValue();
						filterValues[rowCopy][columnCopy] = value.floatValue();
						// Passes the whole two-band array after every single edit, not just the
						// changed value.
						userConfig.setFilterBands(filterValues);
					}
				});
				filterPanel.add(filterTexts[i * 5 + j], (i * 2 + 1) + ", " + (j * 2 +1));
			}
		
		
		// Layout
		
		panel.setLayout(new TableLayout(new double[][]{
			// column
			{margin, TableLayout.FILL, margin, TableLayout.FILL, margin},
			// rows
			{margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin}
		}));
		
		panel.add(label, "1, 1");
		panel.add(filterPanel, "3, 1");

		return panel;
	}
	
	private JPanel getAdvancedConfig() {
		final JPanel panel = new JPanel();
		
		// controls
		final JSpinner overlapGrayLevelSpinner = new JSpinner();
		// Limited to 0..1 in steps of 0.1. A stored value outside that range makes the constructor
		// throw.
		overlapGrayLevelSpinner.setModel(new SpinnerNumberModel(userConfig.getOverlapComposite(), 0d, 1d, .1d));
		overlapGrayLevelSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent event) {
				final Double value = (Double) overlapGrayLevelSpinner.getValue();
				userConfig.setOverlapComposite(value.floatValue());
			}
			
		});
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		
		final ButtonGroup group = new ButtonGroup();
		// The stored value is the button index, not the label. Choosing "8" stores 2, and "2
		// (default)" stores 0.
		final JRadioButton buttons[] = {new JRadioButton("<html>2 <small>(default)</small></html> "), new JRadioButton("4"), new JRadioButton("8")};
		
		for(final JRadioButton button: buttons){
			buttonPanel.add(button);
			group.add(button);
		}	
		
		final int jbases = userConfig.getJbases();
		
		for(int i = 0; i < buttons.length; i++){
			final int base = i;
			// If the stored index is outside 0..2, no button starts selected.
			if(i == jbases)
				buttons[i].setSelected(true);
			buttons[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent event) {
					userConfig.setJbases(base);
				}
			});
		}
		
		
		
		// Layout
		final int margin = 5;
		panel.setLayout(new TableLayout(new double[][]{
			// Columns
			{margin, TableLayout.FILL, margin, TableLayout.FILL, margin},
			// Rows
			{margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin, TableLayout.MINIMUM, margin}
		}));
		
		panel.add(new JLabel("Overlap gray level:"), "1, 1");
		panel.add(overlapGrayLevelSpinner, "3, 1");
		
		panel.add(new JLabel("Quantization step of log (PSD energy)"), "1, 3");
		panel.add(buttonPanel, "3, 3");
		
		return panel;
	}
}
