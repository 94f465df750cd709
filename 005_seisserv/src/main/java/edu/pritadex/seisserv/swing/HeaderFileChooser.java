/*
 * Extends the file chooser with an accessory panel that lists previously used directories from a
 * history of path strings. History entries that are not existing directories become blank rows, so
 * each row index matches the same index in the history list, and long paths are shortened from the
 * left. Picking a row moves the chooser to that directory, and moving the chooser into a directory
 * found in the history selects its row. The constructor builds the panel before filling the list,
 * because the list model is created inside the panel's constructor.
 */
package edu.pritadex.seisserv.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HeaderFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	// the components of the preview panel
	private PreviewAndHistoryPanel previewAndHistoryPanel;
	private JList<String> list;
	private ListSelListener listSelListener;
	
	private DefaultListModel<String> listModel;
	private final ArrayList<String> headerHistory;
	/**
	 * Paths of 27 or more characters are cut to their last 27 characters with ".." in front; a
	 * 40-character path keeps characters 13 to 39.
	 */
	private final int maxLetterNo = 27;
	
	public HeaderFileChooser(File startDir, ArrayList<String> headerHistory) {
		
		super(startDir);
		
		this.headerHistory = headerHistory;
		
		// create the preview panel
		previewAndHistoryPanel = new PreviewAndHistoryPanel();

		// create a wrapper for preview to improve layout
		final JPanel previewEncapsulatePanel = new JPanel(new BorderLayout()); 
		previewEncapsulatePanel.add(previewAndHistoryPanel, BorderLayout.CENTER);
		
		// set preview as accessory
		setAccessory(previewEncapsulatePanel);
		
		// Adds one row at each index, blank for null or non-directory entries, so the model stays
		// aligned with headerHistory; the tooltip and selection code look up paths by that shared
		// index.
		for (int i=0; i<headerHistory.size(); i++) {
			
			if (headerHistory.get(i) != null && new File(headerHistory.get(i)).isDirectory()) {
				if(headerHistory.get(i).length() < maxLetterNo) {
					listModel.add(i, headerHistory.get(i));
				} else {
					final int start = headerHistory.get(i).length() - maxLetterNo;
					listModel.add(i, ".." + headerHistory.get(i).substring(start));
				}
			} else {
				listModel.add(i, "");
			}
		}
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				
				// check type of property change
				if (evt.getPropertyName().equals(JFileChooser.DIRECTORY_CHANGED_PROPERTY)) {
					
					final File directoryPath = (File)evt.getNewValue();
					
					if(directoryPath == null) {
						return;
					}
					
					// A filesystem root such as "/" has an empty name and is ignored.
					if (directoryPath.getName().equals("")) {
						return;
					}
					
					final String fullDName = directoryPath.getAbsolutePath();
					
					boolean isInList = false;
					
					int i;
					for (i=0; i<listModel.getSize(); i++) {
						if (fullDName.equals(headerHistory.get(i))) {
							isInList = true;
							break;
						}
					}
				
					if(isInList) {
						// Selecting from code reports a non-adjusting event, so ListSelListener
						// does not move the chooser again and no loop starts.
						list.setSelectedIndex(i);
					}
				}
			}
		});
		
		// Fires a directory-changed event for the parent of startDir, so the listener above can
		// preselect a matching history row when the dialog opens.
		if(startDir != null) {
			firePropertyChange("directoryChanged", "", startDir.getParentFile());
		}
	}
	
	private final class PreviewAndHistoryPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		
		public PreviewAndHistoryPanel() {
			
			// set preferred size for panel
			setPreferredSize(new Dimension(250, 250));				
			setBorder(BorderFactory.createEtchedBorder());
			
			setLayout(new BorderLayout());
			
			// The tooltip shows the full history path only when it would not fit the list's
			// current width, measured with a throwaway label in the list's font.
			list = new JList<String>() {
				private static final long serialVersionUID = 1L;

				@Override
				public String getToolTipText(MouseEvent e) {
					final int i = locationToIndex(e.getPoint());
					// no entry under the pointer when the list is empty
					if (i < 0) {
						return null;
					}
					final String s = headerHistory.get(i);
					JLabel lDummy = new JLabel(s);
					lDummy.setFont(list.getFont());
					if(lDummy.getPreferredSize().width > list.getSize().width) {
						return s;
					} else {
						return null;
					}
				}
			};
			
			listModel = new DefaultListModel<String>();
			
			list.setModel(listModel);
			
			listSelListener = new ListSelListener();
			
			list.addListSelectionListener(listSelListener);
			
			add(list, BorderLayout.NORTH);
			
		}
	}
	
	/**
	 * Reacts only while the selection is still adjusting, which is how the list reports a
	 * selection made with the mouse; each such event sets the chooser to the full path from
	 * headerHistory, not the shortened row text.
	 */
	private final class ListSelListener implements ListSelectionListener {
		
		String dir;
		
		private void selectNewDirectory() {
			dir = headerHistory.get(list.getSelectedIndex());
			setCurrentDirectory(new File(dir));
		}
		
		public void valueChanged (ListSelectionEvent ev) {
			if (ev.getValueIsAdjusting()) {
				selectNewDirectory();
			}
		}
	}
}
