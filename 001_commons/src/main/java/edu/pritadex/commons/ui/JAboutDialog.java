/*
 * About dialog laid out with TableLayout: a heading, an HTML body listing licence, developer and
 * build information, and a Close button that hides and disposes it. showDialog builds and shows
 * one in a single call.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.suite.SuiteManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import info.clearthought.layout.TableLayout;

public class JAboutDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates and shows the dialog.
	 *
	 * @param parent
	 *            the parent frame - if you are in a singe frame application, use: (JFrame)
	 *            SwingUtilities.getWindowAncestor(jSender)
	 * @param modal
	 *            true for modal, false else
	 * @return the shown about-dialog without holding the instance
	 */
	public static final JAboutDialog showDialog(Frame parent, boolean modal) {
		// initComponents forces the dialog modal whatever modal says, so setVisible blocks until
		// the dialog is closed and the returned instance is already hidden.
		JAboutDialog ab = new JAboutDialog(parent, modal);
		ab.setVisible(true);
		return ab;
	}

	public JAboutDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		closeButtonPanel = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();
		headPanel = new javax.swing.JPanel();
		headLabel = new javax.swing.JLabel();
		bodyPanel = new javax.swing.JPanel();
		bodyLabel = new javax.swing.JLabel();

		int p = 10;

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("About");
		setModal(true);
		setResizable(false);

		// Columns and rows of width p are 10-pixel margins. The heading sits in a minimum-height
		// row, the body in the filling row and the button in the last minimum row; the add calls
		// below address these cells as column, row.
		double[][] size = { { p, TableLayout.FILL, p }, { p, TableLayout.MINIMUM, TableLayout.FILL, p, TableLayout.MINIMUM, p } };
		TableLayout layout = new TableLayout(size);
		setLayout(layout);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});
		closeButtonPanel.add(closeButton, new GridBagConstraints());

		headLabel.setFont(headLabel.getFont().deriveFont(headLabel.getFont().getStyle(), 18));
		headLabel.setText("<html>Nanoseismic Suite Demo 1.26<br></html>");
		// Derived from the heading's font, which is already 18 points, then set to 12.
		bodyLabel.setFont(headLabel.getFont().deriveFont(headLabel.getFont().getStyle(), 12));
		// The build line is read from SuiteManager at runtime.
		bodyLabel.setText("<html>"
				+ "<br>Licensed for:"
				+ "<br>"
				+ "SeisServ, SonoView "
				+ "<br>"
				+ "<br>Licensed for:"
				+ "<br>" + TAB + "This is the demo Version."
				+ "<br>Developed by:"
				+ "<br>" + TAB + "Example Devs GbR"
				+ "<br>" + TAB + "Samplestr. 1"
				+ "<br>" + TAB + "00000 Exampletown"
				+ "<br>" + TAB + "Germany"
				+ "<br>"
				+ "<br>Build:"
				+ "<br>" + SuiteManager.INSTANCE.SUITE_GIT_INFO + "</html>");

		headPanel.add(headLabel);
		bodyPanel.add(bodyLabel);

		add(headPanel, "1, 1");
		add(bodyPanel, "1, 2");
		add(closeButtonPanel, "1, 4");

		setSize(getPreferredSize());
		pack();
	}

	private javax.swing.JButton closeButton;
	private javax.swing.JPanel closeButtonPanel;
	private javax.swing.JLabel headLabel;
	private javax.swing.JPanel headPanel;
	private javax.swing.JLabel bodyLabel;
	private javax.swing.JPanel bodyPanel;
	/**
	 * Indent prefix placed before body lines in the HTML text.
	 */
	final static String TAB = "&#160&#160&#160 ";
}
