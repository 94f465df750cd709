/*
 * Provides a titled panel with a start/stop toggle button, a status label and a message line for
 * one service, and leaves the real start and stop work to subclasses through onStart and onStop. A
 * four-value state field drives the labels. The button, or the public setStart and setStopping
 * calls, move it into STARTING or STOPPING, which runs the matching hook. The subclass then
 * reports that the work is finished with setStarted or setStopped, which change only the labels.
 * The message line is set separately through setMessage.
 */
package edu.pritadex.seisserv.swing;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Generic GUI status panel. Provides basic functionality for derived classes
 * to implements start/stop toggle operations.
 * 
 */
public abstract class AbstractServerStatusPanel extends JPanel {
	
	/**
	 * The two in-between states let the label show progress while the subclass does its work; only
	 * STARTING and STOPPING run a hook.
	 */
	private enum StateEnum {STOPPED, STARTING, STARTED, STOPPING}
	
	/**
	 * Starts as STOPPED, which matches the "Stopped" label and "Start Service" button text that
	 * initComponents sets.
	 */
	private StateEnum state = StateEnum.STOPPED;
	
	private final String serviceName;
	
	private String message = "";
	
	
	private JButton button;
	private JLabel messageLabel;
	private JLabel stateLabel;
	
	public AbstractServerStatusPanel(String serviceName) {
		this.serviceName = serviceName;
		
		initComponents();
	}
	
	/**
	 * Stores the new state before updating the labels and calling the hook, so onStart or onStop
	 * already sees STARTING or STOPPING. The button reads "Stop Service" from STARTING onward, so
	 * a click during startup asks for a stop. Entering STOPPING again runs onStop again.
	 */
	private void setState(StateEnum state) {
		this.state = state;
		
		switch(this.state) {
		case STARTING:
			stateLabel.setText("Starting...");
			button.setText("Stop Service");
			onStart();
			break;
		case STOPPING:
			stateLabel.setText("Stopping...");
			button.setText("Stop Service");
			onStop();
			break;
		case STARTED:
			stateLabel.setText("Started");
			button.setText("Stop Service");
			break;
		case STOPPED:
			stateLabel.setText("Stopped");
			button.setText("Start Service");
			break;
		}
	}
	
	/**
	 * Call this method before the service is about to start
	 * <p>Invokes the abstract #onStart method.</p>
	 */
	public final void setStart() {
		setState(StateEnum.STARTING);
	}
	
	/**
	 * Call this method before the service is about to stop
	 * <p>Invokes the abstract #onStop method.</p>
	 */
	public final void setStopping() {
		setState(StateEnum.STOPPING);
	}
	
	/**
	 * The subclass calls this once the service is actually running; it changes only the texts and
	 * runs no hook.
	 */
	public final void setStarted() {
		setState(StateEnum.STARTED);
	}
	
	/**
	 * The subclass calls this once the service has actually stopped, which lets the next click
	 * start it again.
	 */
	public final void setStopped() {
		setState(StateEnum.STOPPED);
	}
	
	public final void setMessage(final String message) {
		this.message = message;
		messageLabel.setText(this.message);
	}
	
	protected abstract void onStart();
	protected abstract void onStop();

	/**
	 * Runs from the constructor before any state change, because setState writes to stateLabel and
	 * button without checking them. The layout puts the button, "Status:" and the state text on
	 * one row, with the message label below stretching to the full width.
	 */
	private void initComponents() {
		JLabel statusTitleLabel = new JLabel();
		stateLabel = new JLabel();
		button = new JButton();
		messageLabel = new JLabel();

		setBorder(javax.swing.BorderFactory.createTitledBorder(serviceName));

		statusTitleLabel.setText("Status:");

		stateLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		stateLabel.setText("Stopped");

		button.setText("Start Service");
		button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonActionPerformed(evt);
			}
		});

		messageLabel.setText(message);
		
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(button, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(statusTitleLabel)
										.addGap(18, 18, 18)
										.addComponent(stateLabel))
										.addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(statusTitleLabel)
								.addComponent(stateLabel)
								.addComponent(button))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
								.addGap(12, 12, 12))
				);
	}

	/**
	 * Any state other than STOPPED counts as running, so a click during STARTING, STARTED or even
	 * STOPPING asks for a stop; only STOPPED leads to a start.
	 */
	private void buttonActionPerformed(java.awt.event.ActionEvent evt) {
		
		if(state != StateEnum.STOPPED) {
			setState(StateEnum.STOPPING);
		}else {
			setState(StateEnum.STARTING);
		}
	}
	
}
