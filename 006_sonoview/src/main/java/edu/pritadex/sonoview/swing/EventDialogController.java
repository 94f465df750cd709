/*
 * Shows modal JOptionPane dialogs to save, edit or delete one held detection and returns the
 * dialog result to the caller. The save dialog contains only the event-class radio buttons; the
 * edit dialog adds spinners, a station combo box, a comment area and a live validity label. Every
 * control writes straight into the detection as soon as it changes, whichever button is pressed
 * afterwards. After each write the validity label re-reads the detection.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.detection.EventClass;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.DateTimeUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class EventDialogController {
	private final SonoViewDetection event;

	public EventDialogController(SonoViewDetection detection) {
		this.event = detection;
	}

	/**
	 * Reads the pick and its first trace ID without a null check, so a pick with at least one
	 * trace ID must exist.
	 */
	public final int showWriteEventDialog(Frame owner) {
		String title = "Save event: "
				+ DateTimeUtil.formatDateTimeISOHighPrecision(event.getPick().getTimeMs())
				+ " on station " + event.getPick().getTraceIDs()[0];

		// With null options JOptionPane shows its standard buttons, so the result is OK_OPTION,
		// CANCEL_OPTION or CLOSED_OPTION.
		return JOptionPane.showOptionDialog(owner, getClassButtonPanel(), //content
				title, // title
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
	}

	public final int showEditEventDialog(Frame owner) {
		String title = "Edit event ";
		if (event.getPick() != null) {
			title += DateTimeUtil.formatDateTimeISOHighPrecision(event.getPick().getTimeMs())
					+ " on station " + event.getPick().getTraceIDs()[0];
		}
		return JOptionPane.showOptionDialog(owner, getEditPanel(), //content
				title, // title
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
	}
	
	public final int showDeleteEventDialog(Frame owner) {
		String text = event.getEventClass().NAME + " event";
		if (event.getPick() != null) {
			text += " at " 
					+ DateTimeUtil.formatDateTimeISOHighPrecision(event.getPick().getTimeMs())
					+ " on station "
					+ event.getPick().getTraceIDs()[0];
		}
		// With custom options the result is the array index: 0 for Delete, 1 for Cancel, or
		// CLOSED_OPTION (-1) if the window is closed.
		return JOptionPane.showOptionDialog(owner, 
				new JLabel(text), 
				"Delete event?", // title
				JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, 
				null,new Object[]{"Delete", "Cancel"}, null);
	}

	private JPanel getClassButtonPanel() {
		final JPanel p = new JPanel();
		p.setLayout(new GridLayout(0, 3));
		p.setBorder(BorderFactory.createTitledBorder("Event class"));

		ButtonGroup group = new ButtonGroup();
		// The ButtonGroup keeps at most one class selected, and the detection's current class is
		// preselected by identity comparison.
		for (final EventClass eventClass : (List<EventClass>) (List) EventClass.getEventClassesSorted()) {
			JRadioButton button = makeClassButton(eventClass);

			if (eventClass == event.getEventClass()) {
				button.setSelected(true);
			}
			group.add(button);
			p.add(button);
		}
		return p;
	}

	private JRadioButton makeClassButton(final EventClass eventClass) {
		JRadioButton button = new JRadioButton("<HTML><U>" + eventClass.NUMBER
				+ "</U>: " + eventClass.NAME + "</HTML>");

		// The action both sets the class and selects the button, so a keyboard shortcut also
		// updates the radio button visually.
		AbstractAction action = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				event.setEventClass(eventClass);
				button.setSelected(true);
			};
		};

		// Only classes numbered 0 to 9 get shortcuts, since digit key codes are consecutive. For
		// example, NUMBER 3 binds VK_0+3 (the "3" key) and VK_NUMPAD0+3 (numpad 3) to the action
		// key "button3". WHEN_IN_FOCUSED_WINDOW makes them work wherever focus is in the dialog.
		if (eventClass.NUMBER >= 0 && eventClass.NUMBER <= 9) {

			button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_0 + eventClass.NUMBER, 0),
					"button" + eventClass.NUMBER);
			button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + eventClass.NUMBER, 0),
					"button" + eventClass.NUMBER);
			button.getActionMap().put("button" + eventClass.NUMBER, action);
		}

		button.addActionListener(action);
		return button;
	}

	@SuppressWarnings("serial")
	private JPanel getEditPanel() {
		// Validity 0 means valid: the label goes blank and transparent. Any other code shows its
		// message and turns opaque, because the red background is painted only on an opaque label.
		class ValLabel extends JLabel{
			public ValLabel() {
				super(" ", JLabel.CENTER);
				this.setBackground(ThemeManager.getInstance().getTheme().getHypolineRed());
				this.setBorder(new EmptyBorder(5, 5, 5, 5));
			}
			public void setVal(SonoViewDetection event){
				int validity = event.isValid();
				if(validity == 0){
					setText(" ");
					setOpaque(false);
				}else{
					setText((String) SonoViewDetection.VALIDITY_MESSAGES.get(validity));
					setOpaque(true);
				}
			}
		}
		final ValLabel validityLabel = new ValLabel();
		validityLabel.setVal(event);
		
		// PICK TIME
		Calendar pickCalendar = DateTimeUtil.epochLongToCalendar(event.getPick() != null
				? event.getPick().getTimeMs() : event.getStartTimeMs());
		// Starts at the pick time, or at the window start when there is no pick. It is disabled in
		// that case, so its listener, which dereferences the pick, is not reached by user input.
		final SpinnerDateModel pickModel = new SpinnerDateModel();
		// Arrow steps change the value by one second, while the pattern still displays
		// milliseconds.
		pickModel.setCalendarField(Calendar.SECOND);
		final JSpinner pickSpinner = new JSpinner(pickModel);
		((JSpinner.DateEditor) pickSpinner.getEditor()).getFormat().applyPattern(
				"yyyy-MM-dd HH:mm:ss.SSS");
		pickModel.setValue(pickCalendar.getTime());
		pickSpinner.setEnabled(event.getPick() != null);
		pickSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				long newTime = ((Date) pickSpinner.getValue()).getTime();
				getEvent().getPick().setTimeMs(newTime);
				validityLabel.setVal(getEvent());
			}
		});
		
		//PICK STATION
		SNS[] allSNS = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllSNS();
		final JComboBox stationBox = new JComboBox(allSNS);
		// Selects the station whose ID matches the pick's first trace ID; if none matches, the
		// combo keeps its default first entry.
		for (SNS sns : allSNS) {
			if(event.getPick() != null && sns.getID().equals(event.getPick().getTraceIDs()[0])){
				stationBox.setSelectedItem(sns);
			}
		}

		stationBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A selection change also fires DESELECTED for the old item; filtering on SELECTED
				// writes the new station only once.
				if(e.getStateChange() == ItemEvent.SELECTED){
					SNS sns = (SNS)e.getItem();
					getEvent().getPick().setTraceIDs(sns.getID());
					validityLabel.setVal(getEvent());
	                
				}
            }
		});
		((JLabel)stationBox.getRenderer()).setHorizontalAlignment(JLabel.RIGHT);
		stationBox.setEnabled(event.getPick() != null);
		// START TIME
		Calendar startCalendar = DateTimeUtil.epochLongToCalendar(event.getStartTimeMs());
		final SpinnerDateModel startModel = new SpinnerDateModel();
		startModel.setCalendarField(Calendar.SECOND);
		final JSpinner startSpinner = new JSpinner(startModel);
		((JSpinner.DateEditor) startSpinner.getEditor()).getFormat().applyPattern(
				"yyyy-MM-dd HH:mm:ss.SSS");
		startModel.setValue(startCalendar.getTime());
		
		startSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				long newTime = ((Date) startSpinner.getValue()).getTime();;
				getEvent().setStartTimeMs(newTime);
				validityLabel.setVal(getEvent());
			}
		});
		// DURATION
		final SpinnerNumberModel durationSpinnerModel = new SpinnerNumberModel();
		// The duration is shown in whole seconds, truncated. For example, 2500 ms displays as 2,
		// and any edit writes seconds*1000 back, so the value becomes 2000 ms. The minimum is 0
		// and there is no upper limit.
		durationSpinnerModel.setValue((int)(event.getDurationMs()/1000));
		durationSpinnerModel.setMinimum(0);
		final JSpinner durationSpinner = new JSpinner(durationSpinnerModel);
		durationSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				getEvent().setDurationMs(durationSpinnerModel.getNumber().intValue()*1000);
				validityLabel.setVal(getEvent());
			}
		});

		// COMMENT
		final JTextArea commentTA = new JTextArea(event.getComment());
		// Insertions and removals both rewrite the whole text as the comment; attribute-only
		// changes are ignored.
		commentTA.getDocument().addDocumentListener(new DocumentListener() {
			private void writeEvent(DocumentEvent e) {
				Document doc = e.getDocument();
				try {
					String val = doc.getText(0, doc.getLength());
					getEvent().setComment(val);
					validityLabel.setVal(getEvent());
				} catch (BadLocationException exc) {
				}
			}

			public void insertUpdate(DocumentEvent e) {
				writeEvent(e);	
			}

			public void removeUpdate(DocumentEvent e) {
				writeEvent(e);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});

		// Two-column grid with one row per field. c is reused, so gridwidth, weighty and insets
		// carry over between rows unless reset.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridy = 0;
		c.weighty = 0d;
		int padd = 5;
		c.insets = new Insets(padd, padd, padd, padd);
		c.gridx = 0;
		panel.add(new JLabel("Pick time:"), c);
		c.gridx = 1;
		panel.add(pickSpinner, c);

		//PICK STATION
		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Pick station:"), c);
		c.gridx = 1;
		panel.add(stationBox, c);

		// EVENT CLASS
		c.gridy++;
		c.gridwidth = 2;
		c.gridx = 0;
		// Builds a second, independent class panel with its own ButtonGroup, spanning both
		// columns; gridwidth is reset right after.
		panel.add(getClassButtonPanel(), c);
		c.gridwidth = 1;
		// START DATE
		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Event window start:"), c);
		c.gridx = 1;
		panel.add(startSpinner, c);
		// DURATION
		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Event window length:"), c);
		c.gridx = 1;
		panel.add(durationSpinner, c);
		// A third column holds only the unit label beside the duration spinner.
		c.gridx = 2;
		panel.add(new JLabel("[s]"), c);

		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Last modified on:"), c);
		c.gridx = 1;
		// The modification time and user are shown read-only; edits in this dialog do not update
		// them.
		JTextField dateEdit = new JTextField(DateTimeUtil.formatDateTimeISO(event
				.getTimeModifiedMs())
				+ " UTC");
		dateEdit.setEditable(false);
		panel.add(dateEdit, c);

		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("By user:"), c);
		c.gridx = 1;
		JTextField editUser = new JTextField(event.getUserID());
		editUser.setEditable(false);
		panel.add(editUser, c);

		// COMMENT
		c.gridy++;
		c.gridx = 0;
		panel.add(new JLabel("Comments:"), c);
		c.gridx = 1;
		
		JScrollPane commentSP = new JScrollPane(commentTA);
		// The comment row gets weighty 1 so it absorbs extra height. c is not reset afterwards, so
		// the validity row also keeps weighty 1.
		c.weighty = 1d;
		commentSP.setPreferredSize(new Dimension(40, 100));
		commentSP.setMinimumSize(new Dimension(40, 100));
		panel.add(commentSP, c);

		// The validity label sits in column 1 below the comment, and setVal refreshes its text
		// after each field edit.
		c.gridy++;
		c.gridx = 1;
		panel.add(validityLabel, c);
		return panel;
	}


	/**
	 * Returns the same instance every listener mutates, so callers see the edits without any copy
	 * step.
	 */
	public SonoViewDetection getEvent() {
		return event;
	}

}
