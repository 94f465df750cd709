package edu.pritadex.commons.util;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import info.clearthought.layout.TableLayout;

public class JFrameHelper {
	
	/**
	 * Hold the most recent frame and panel. Each call replaces them.
	 */
	public static JPanel panel;
	public static JFrame jf;
	
	/**
	 * show the given components in a JFrame
	 * 
	 * @param components
	 */
	public static void showInFrame(JComponent... components) {
		showInFrame(false, components);
	}

	/**
	 * show the given components in a JFrame aligned in one column, either
	 * one row per component or all in a single cell
	 * 
	 * @param singleRow if true, all components are placed in the same cell
	 * @param components
	 */
	public static void showInFrame(boolean singleRow, JComponent... components) {
		jf = new JFrame("TestFrame");
		jf.setPreferredSize(new Dimension(1024, 768));
		TableLayout chartPseudoTableLayout = new TableLayout();
		chartPseudoTableLayout.insertColumn(0, TableLayout.FILL);
		panel = new JPanel();
		panel.setLayout(chartPseudoTableLayout);
		// One fill row: all components share cell "0, 0" and overlap.
		if (singleRow) {
			chartPseudoTableLayout.insertRow(0, TableLayout.FILL);
		}
		for (int counter=0;counter < components.length;counter++) {
			String cellId; 
			if (singleRow) {
				cellId= "0, 0";
				panel.add(components[counter], cellId);
			} else {
				cellId = "0, " + counter;
				// One fill row per component, so the rows split the height evenly.
				chartPseudoTableLayout.insertRow(counter, TableLayout.FILL);
				panel.add(components[counter], cellId);
			}
			
		}
		JScrollPane scrollPanel = new JScrollPane(panel);
		// Scrolls 16 pixels per unit step.
		scrollPanel.getVerticalScrollBar().setUnitIncrement(16);
		jf.add(scrollPanel);
		
		// Closing the frame disposes only this frame and does not exit the JVM.
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jf.setLocation(40,40);
		jf.pack();
		jf.setVisible(true);
	}

}
