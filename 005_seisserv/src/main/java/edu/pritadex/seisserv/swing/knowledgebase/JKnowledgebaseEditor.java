/*
 * Modal dialog that shows the suite's knowledgebase in two tabs and lets the user edit a working
 * copy of it, writing that copy back only on confirmation. The constructor builds the tab panels,
 * wraps each in a scroll pane, loads a fresh copy through revertChanges and starts in view mode.
 * The two buttons switch roles with editingEnabled: Edit/Close in view mode, Apply/Cancel while
 * editing. Apply copies the working copy into the shared SuiteManager knowledgebase, stores it and
 * reloads, and the changed flag records that a commit happened so callers can react once the
 * dialog is gone.
 */
package edu.pritadex.seisserv.swing.knowledgebase;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

public class JKnowledgebaseEditor extends JDialog{
    /**
     * When false the dialog is in view mode; this flag sets the button labels, the panels' editing
     * state and which branch each button handler takes.
     */
    private boolean editingEnabled;
    // Working copy of the knowledgebase data
    private KnowledgeContainer model;

    /**
     * Insertion-ordered so the tabs appear in the order they are put: Campaign first, then
     * Stations; keys double as tab titles.
     */
    private final LinkedHashMap<String, JPanel> tabs;
    
    /**
     * Starts false and is set to true only by commitChanges; nothing in this class resets it
     * except setChanged.
     */
    private boolean changed;

    /**
     * The order matters: tabbedPane and the buttons exist only after initComponents, revertChanges
     * needs tabs filled to hand out the model, and setEditingEnabled needs the buttons to relabel.
     */
    public JKnowledgebaseEditor(final Frame parent, final boolean modal){
        super(parent, modal);
        
        editingEnabled = false;
        model = null;
        
        tabs = new LinkedHashMap<>();
        tabs.put("Campaign", new JCampaignKnowledgePanel());
        tabs.put("Stations", new JStationsKnowledgePanel());
                
        initComponents();
        
        // Add tabs 
        for (Map.Entry<String, JPanel> tabEntry : tabs.entrySet()){
            final JScrollPane tabContainer = new JScrollPane(
                    tabEntry.getValue(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Scrolls 16 pixels per wheel notch or arrow click instead of the default unit
            // increment.
            tabContainer.getVerticalScrollBar().setUnitIncrement(16);
            tabbedPane.addTab(tabEntry.getKey(), tabContainer);
        }
        
        // Initial setup
        revertChanges();
        setEditingEnabled(false);
    }
    
    /**
     * Builds new knowledge containers and fills them from the shared knowledgebase, so panel edits
     * land only in this copy until commit; because the model reference is replaced, the panels
     * must be handed the new one.
     */
    private void revertChanges(){
        model = new KnowledgeContainer(new CampaignKnowledge(), new StationsKnowledge());
        model.getCampaignKnowledge().setValuesByValue(
                SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge());
        model.getStationsKnowledge().setValuesByValue(
                SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge());
        updateChildModels();
    }
    
    /**
     * Campaign data is copied first; station data is checked but only warned about, so an SNS or
     * site failing the checks is still written and stored.
     */
    private void commitChanges(){
        SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().setValuesByValue(
                model.getCampaignKnowledge());
                
        for (SNS sns : model.getStationsKnowledge().getAllSNS()){
            // A missing center only logs a warning; the loop goes on to this SNS's sites.
            if (sns.getCenter() == null){
                LogUtil.warn(getClass(), "Detected invalid SNS " + sns.getID() 
                        + " without mandatory center station.", true);
            }
            for (Site site : sns.getAllSites()){
                // One warning per failing site, e.g. an SNS with three sites lacking traceZ logs
                // three warnings.
                if (site.getId() == null
                        || site.getId().isEmpty()
                        || site.getTraceZ() == null
                        || site.getTraceZ().isEmpty()){
                    LogUtil.warn(getClass(), "Detected invalid Site in SNS " + sns.getID() 
                            + " without mandatory site id or traceZ.", true);
                }
            }
        }         
        
        SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().setValuesByValue(
                model.getStationsKnowledge());
        
        // Persists only after both parts are copied, then revertChanges rebuilds the working copy
        // from the values just stored.
        SuiteManager.INSTANCE.getKnowledgebase().store();
        revertChanges();
        changed = true;
    }
    
    /**
     * Panels that do not implement KnowledgePanel are skipped and never receive the model.
     */
    private void updateChildModels(){
        for(JPanel panel : tabs.values()){
            if (panel instanceof KnowledgePanel){
                ((KnowledgePanel) panel).setModel(model);
            }
        }
    }
    
    /**
     * Hides first, then disposes, releasing the dialog's native window resources.
     */
    private void doClose(){
        setVisible(false);
        dispose();
    }

    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    /**
     * Relabels the buttons (Edit/Close in view mode, Apply/Cancel while editing) and passes the
     * same flag to every KnowledgePanel tab.
     */
    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
        
        if (this.editingEnabled){
            btnEditSave.setText("Apply");
            btnCloseCancel.setText("Cancel");
        }else{
            btnEditSave.setText("Edit");
            btnCloseCancel.setText("Close");
        }
        
        for(JPanel panel : tabs.values()){
            if (panel instanceof KnowledgePanel){
                ((KnowledgePanel) panel).setEditingEnabled(this.editingEnabled);
            }
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPanePanel = new JPanel();
        tabbedPane = new JTabbedPane();
        buttonPanel = new JPanel();
        btnCloseCancel = new JButton();
        btnEditSave = new JButton();

        // Closing the window does nothing by itself; the listener below routes it through
        // formWindowClosing so an edit in progress can ask for confirmation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Knowledgebase Editor");
        setIconImage(null);
        setLocationByPlatform(true);
        // The minimum size is 1200x700 unless the screen is not strictly larger in both
        // directions: 1366x768 gives 1200x700, while 1024x768 fails on width and uses 1024x768.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension minimumSize = new Dimension(1200, 700);
        if (screenSize.height > minimumSize.height && screenSize.width > minimumSize.width){
            setMinimumSize(minimumSize);
        }
        else{
            setMinimumSize(screenSize);
        }
        // Forces modality regardless of the modal argument passed to the constructor.
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        GroupLayout tabbedPanePanelLayout = new GroupLayout(tabbedPanePanel);
        tabbedPanePanel.setLayout(tabbedPanePanelLayout);
        tabbedPanePanelLayout.setHorizontalGroup(
            tabbedPanePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
        );
        tabbedPanePanelLayout.setVerticalGroup(
            tabbedPanePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
        );

        btnCloseCancel.setText("Close");
        btnCloseCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCloseCancelActionPerformed(evt);
            }
        });

        btnEditSave.setText("Edit");
        btnEditSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnEditSaveActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(422, Short.MAX_VALUE)
                .addComponent(btnEditSave, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCloseCancel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCloseCancel)
                    .addComponent(btnEditSave))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tabbedPanePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(tabbedPanePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * While editing, answering anything but Yes keeps the dialog open in edit mode; on Yes it
     * closes without committing, so the shared knowledgebase keeps its stored values.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if (isEditingEnabled()){
            if (JOptionPane.showConfirmDialog(this, 
                    "Do you really want to revert your changes?",
                    "Revert Modifications",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
                return;
            }
        }
        doClose();
    }//GEN-LAST:event_formWindowClosing

    /**
     * While editing, Cancel discards the working copy and returns to view mode but leaves the
     * dialog open; in view mode the same button closes it.
     */
    private void btnCloseCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseCancelActionPerformed
        if (isEditingEnabled()){
            if (JOptionPane.showConfirmDialog(this, 
                    "Do you really want to revert your changes?",
                    "Revert Modifications",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
                return;
            }
            revertChanges();
            setEditingEnabled(false);
        }
        else{
            doClose();
        }
    }//GEN-LAST:event_btnCloseCancelActionPerformed

    /**
     * Entering edit mode needs no confirmation; leaving it through Apply commits only after the
     * user answers Yes, otherwise editing continues unchanged.
     */
    private void btnEditSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnEditSaveActionPerformed
        if (isEditingEnabled()){
            if (JOptionPane.showConfirmDialog(this, 
                    "Do you really want to make your modifications permanent?",
                    "Commit Modifications",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
                return;
            }
            commitChanges();
            setEditingEnabled(false);
        }
        else{
            setEditingEnabled(true);
        }
    }//GEN-LAST:event_btnEditSaveActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCloseCancel;
    private javax.swing.JButton btnEditSave;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JPanel tabbedPanePanel;
    // End of variables declaration//GEN-END:variables

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
