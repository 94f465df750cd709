/*
 * A dialog whose single tab holds a HeaderFileChooser for picking a header file. The chooser
 * starts at the last opened header and offers the folders of history entries that still exist. On
 * approve, the dialog stores the absolute file, sets the configuration's data source to HEADER and
 * sets the load flag before closing. On cancel, it closes without touching any of these. Callers
 * read isLoad and getHeaderFile afterwards to decide whether to load.
 */
package edu.pritadex.seisserv.swing;

import edu.pritadex.seisserv.SeisServConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class JTabbedDataLoader extends JDialog {

    private static final long serialVersionUID = 1296620742872509155L;
    
    /**
     * Stays false unless the chooser was approved; a cancelled dialog leaves it false and
     * headerFile null.
     */
    private boolean load = false;
    private File headerFile;
    private int border = 10;
    
    private static final FileNameExtensionFilter[] HEADER_FILE_FILTERS = { 
        new FileNameExtensionFilter("Fixed header files (*.fhd)", "fhd")
    };

    private JTabbedPane jTab;

    private SeisServConfiguration traceConfig;

    public JTabbedDataLoader(JFrame owner, SeisServConfiguration traceConfig) {
        this.traceConfig = traceConfig;
        
        jTab = new JTabbedPane();
        
        jTab.addTab("CSS", null, getHeaderPanel(), "Load css/sht header file");
        
        // The switch has only a default branch, so any data source that was set before selects the
        // CSS tab at index 0.
        if (traceConfig.getDataSource() != null) {
            switch (traceConfig.getDataSource()) {
            default:
                jTab.setSelectedIndex(0);
            }
        }
    
        add(jTab);
    }

    private JPanel getHeaderPanel() {
        
        File[] headerHistory = traceConfig.getHeaderHistory();
        
        ArrayList<String> list = new ArrayList<String>();
        
        // History entries whose file is gone are skipped, and each remaining entry adds its parent
        // folder, so two headers in one folder add that folder twice.
        for (File file : headerHistory) {
            if (file.exists()) {
                list.add(file.getParent());
            }
        }
        
        JPanel headerPanel = new JPanel();
        
        final HeaderFileChooser chooser = new HeaderFileChooser(traceConfig.getLastOpenedHeader(), list);
        
        // setFileFilter makes each filter current in turn, so the last array entry is the one
        // shown first.
        for (FileNameExtensionFilter filter : HEADER_FILE_FILTERS) {
            chooser.setFileFilter(filter);
        }
        
        chooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals(JFileChooser.CANCEL_SELECTION)) {
                    setVisible(false);
                    dispose();
                }
                
                if (e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
                    // The file is stored before load becomes true, so whenever isLoad reports
                    // true, getHeaderFile is already filled.
                    setHeaderFile(chooser.getSelectedFile().getAbsoluteFile());
                    traceConfig.setDataSource(SeisServConfiguration.DATA_SOURCE.HEADER);
                    JTabbedDataLoader.this.setLoad(true);
                    setVisible(false);
                    dispose();
                }
            }
        });
        
        headerPanel.add(chooser);
        
        return headerPanel;
    }

    private void exit() {
        setVisible(false);
        dispose();
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public boolean isLoad() {
        return load;
    }
    
    public void setHeaderFile(File headerFile) {
        this.headerFile = headerFile;
    }
    
    public File getHeaderFile() {
        return headerFile;
    }
}
