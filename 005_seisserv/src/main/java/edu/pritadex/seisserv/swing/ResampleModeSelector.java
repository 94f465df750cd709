/*
 * A combo box that lists DefaultResamplingModes.MODES and persists the chosen one as a list index
 * in the campaign knowledge of the suite's knowledgebase. loadSelection syncs the box from the
 * knowledgebase and is also what installs the item listener. Until it runs with a knowledgebase
 * present, user selections are not stored. After that, each selection writes the index, stores the
 * campaign knowledge and calls activeChanged on the application.
 */
package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.model.knowledgebase.Knowledgebase;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.seisserv.SeisServApplication;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class ResampleModeSelector extends JComboBox<ResamplingMode> {
    
    private final SeisServApplication seisServ;

    private ItemListener itemListener;

    public ResampleModeSelector(SeisServApplication seisServ) {

        super();
        setModel(new DefaultComboBoxModel<ResamplingMode>(DefaultResamplingModes.MODES));
        setRenderer(new ResampleModeSelectorRenderer());
        
        this.seisServ = seisServ;
    }

    public class ResampleModeSelectorRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            
            // The list shows the mode's plain toString, while the tooltip uses toString(true).
            if (value instanceof ResamplingMode) {
                value = ((ResamplingMode)value).toString();
            }
            
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Returns this label, which the superclass call has just set up with the text and
            // selection colours.
            return this;
        }
    }
    
    /**
     * The one and only ItemListener.
     */
    private ItemListener createItemListener() {
        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    @SuppressWarnings("unused")
                    ResamplingMode rm = (ResamplingMode)getSelectedItem();
                    
                    updateToolTip();

                    // get knowledge base
                    Knowledgebase knowledgebase = SuiteManager.INSTANCE.getKnowledgebase();
                    
                    if (knowledgebase != null) {
                        // The index into MODES is stored, not the mode itself, so a stored value
                        // only means the same mode while the order of MODES is unchanged.
                        knowledgebase.getCampaignKnowledge().setResamplingMode(getSelectedIndex());
                        knowledgebase.getCampaignKnowledge().store();
                        seisServ.activeChanged();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * First remove our own ItemListener to allow setting the selected index.
     * Then load the selection from the knowledge base, again adding the ItemListener.
     */
    public void loadSelection() {
        // Removing the listener first stops setSelectedIndex below from firing it, which would
        // store the same value back and call activeChanged. On the first call itemListener is
        // still null, which removeItemListener ignores.
        removeItemListener(itemListener);
        
        // get knowledge base
        Knowledgebase knowledgebase = SuiteManager.INSTANCE.getKnowledgebase();
        
        if (knowledgebase != null) {
            try {
                // A stored index outside the list makes setSelectedIndex throw
                // IllegalArgumentException, and the current selection and tooltip then stay as
                // they were.
                setSelectedIndex(knowledgebase.getCampaignKnowledge().getResamplingMode());
                updateToolTip();
            } catch (IllegalArgumentException exc) {
                // Do not set selected index in this case
            }
            // A new listener replaces the removed one, so exactly one is registered after each
            // call with a knowledgebase; without one, none is registered.
            itemListener = createItemListener();
            addItemListener(itemListener);
        }
    }
    
    private void updateToolTip() {
        // With nothing selected, getSelectedItem is null and the call throws, which clears the
        // tooltip to an empty string.
        try {
            // Update the tooltip with the current selected item
            setToolTipText(((ResamplingMode)getSelectedItem()).toString(true));
        } catch (Exception e) {
            setToolTipText("");
        }
    }
}
