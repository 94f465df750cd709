/*
 * Lists the SNS of the stations knowledge in a single-selection list and shows an editor for the
 * selected one beside it. setModel refills the list; a selection change rebuilds the editor
 * through updateSNSPanel, and adding or removing an SNS writes a new list back with setAllSNS and
 * then reloads the list. Editor listeners write into the selected SNS and repaint the list so its
 * entries follow the edits. The editing flag is stored and applied again after each rebuild,
 * because updateSNSPanel creates new components every time.
 */
package edu.pritadex.seisserv.swing.knowledgebase;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.suite.SuiteManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stations tab: the SNS list of the model with add and remove, and for the selected SNS its id,
 * active flag, layer model, hypoline position and one JSNSSitePanel per occupied site slot. All
 * edits go straight into the SNS objects of the model.
 */
public class JStationsKnowledgePanel extends JPanel implements KnowledgePanel {

    private static final long serialVersionUID = 1L;

    /**
     * Mirrors getAllSNS; it is cleared and refilled by updateSNSList, never edited entry by entry.
     */
    private final DefaultListModel<SNS> snsListModel = new DefaultListModel<>();
    private final JList<SNS> snsList = new JList<>(snsListModel);
    private final JButton addSNSButton = new JButton("Add SNS");
    private final JButton removeSNSButton = new JButton("Remove SNS");
    /**
     * Right-hand editor, rebuilt with a fresh TableLayout by updateSNSPanel and filled row by row
     * through addRow.
     */
    private final JPanel snsPanel = new JPanel();

    /**
     * Set by setModel; the list, add, remove and site editors all read the stations knowledge
     * through it, so setModel must come first.
     */
    private KnowledgeContainer model;
    private boolean editingEnabled;

    public JStationsKnowledgePanel() {
        super(new BorderLayout(5, 5));
        snsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Intermediate events while the selection is still adjusting are skipped, so the editor is
        // rebuilt once per change.
        snsList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateSNSPanel();
            }
        });
        addSNSButton.addActionListener(e -> addSNS());
        removeSNSButton.addActionListener(e -> removeSNS());

        final JPanel listButtons = new JPanel(new GridLayout(1, 2, 5, 5));
        listButtons.add(addSNSButton);
        listButtons.add(removeSNSButton);
        final JPanel listPanel = new JPanel(new BorderLayout(5, 5));
        listPanel.setBorder(BorderFactory.createTitledBorder("SNS"));
        listPanel.add(new JScrollPane(snsList), BorderLayout.CENTER);
        listPanel.add(listButtons, BorderLayout.SOUTH);
        add(listPanel, BorderLayout.WEST);
        add(snsPanel, BorderLayout.CENTER);
    }

    @Override
    public void setModel(KnowledgeContainer model) {
        this.model = model;
        // With null nothing is selected, so after a model switch the editor stays empty until an
        // SNS is picked.
        updateSNSList(null);
    }

    @Override
    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
        addSNSButton.setEnabled(editingEnabled);
        removeSNSButton.setEnabled(editingEnabled);
        // Goes down into snsPanel, so the nested JSNSSitePanel components follow the mode as well.
        setEnabledDeep(snsPanel, editingEnabled);
    }

    private void updateSNSList(SNS selected) {
        snsListModel.clear();
        for (SNS sns : model.getStationsKnowledge().getAllSNS()) {
            snsListModel.addElement(sns);
        }
        // A null value clears the selection; true scrolls the chosen entry into view. The explicit
        // updateSNSPanel afterwards rebuilds the editor even when no selection event fires.
        snsList.setSelectedValue(selected, true);
        updateSNSPanel();
    }

    /**
     * The new SNS is stored through setAllSNS, which keys by id, so an id already in use replaces
     * that SNS.
     */
    private void addSNS() {
        final String id = JOptionPane.showInputDialog(this, "Id of the new SNS:", "Add SNS", JOptionPane.PLAIN_MESSAGE);
        // Cancel returns null and adds nothing.
        if (id == null) {
            return;
        }
        final SNS sns = new SNS();
        sns.setID(id);
        // Arrays.asList is fixed-size, so the SNS are copied into an ArrayList before adding.
        final List<SNS> all = new ArrayList<>(Arrays.asList(model.getStationsKnowledge().getAllSNS()));
        all.add(sns);
        model.getStationsKnowledge().setAllSNS(all);
        // Selecting the new SNS opens its editor right away.
        updateSNSList(sns);
    }

    private void removeSNS() {
        final SNS sns = snsList.getSelectedValue();
        if (sns == null) {
            return;
        }
        final List<SNS> all = new ArrayList<>(Arrays.asList(model.getStationsKnowledge().getAllSNS()));
        // List.remove drops the first entry equal to the selected SNS before the list is written
        // back.
        all.remove(sns);
        model.getStationsKnowledge().setAllSNS(all);
        updateSNSList(null);
    }

    /**
     * Asks for a new site in a free slot of the SNS. The site is placed at the position chosen in
     * its JSNSSitePanel only when the dialog is confirmed.
     */
    private void addSite(SNS sns) {
        // Collects the site slots of the SNS that hold no site; only these are offered to the
        // dialog.
        final List<SNS.SNSSiteType> freeTypes = new ArrayList<>();
        for (SNS.SNSSiteType type : SNS.SNSSiteType.values()) {
            if (sns.getSite(type) == null) {
                freeTypes.add(type);
            }
        }
        // With every slot occupied no dialog is shown.
        if (freeTypes.isEmpty()) {
            return;
        }
        final Site site = new Site();
        // A null type with the free types as choices lets the user pick the slot; the panel fills
        // the new Site while the dialog is open.
        final JSNSSitePanel sitePanel = new JSNSSitePanel(null, site,
                freeTypes.toArray(new SNS.SNSSiteType[freeTypes.size()]), model, sns);
        if (JOptionPane.showConfirmDialog(this, sitePanel, "Add Site", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // On cancel the new site is dropped and the SNS keeps its slots as they were.
            sns.setSite(sitePanel.getSelectedSiteType(), site);
            updateSNSPanel();
        }
    }

    /**
     * Rebuilds the editors for the selected SNS. Existing sites keep their slot; to move a site,
     * remove it and add it again.
     */
    private void updateSNSPanel() {
        snsPanel.removeAll();
        // With no selection the panel keeps only its empty layout.
        final SNS sns = snsList.getSelectedValue();
        final TableLayout layout = new TableLayout(new double[]{TableLayout.PREFERRED, TableLayout.FILL}, new double[0]);
        layout.setHGap(10);
        layout.setVGap(5);
        snsPanel.setLayout(layout);
        if (sns != null) {
            final JTextField idField = new JTextField(sns.getID());
            idField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    sns.setID(idField.getText());
                    // The list shows the SNS objects themselves, so a repaint is enough to show
                    // the edited id.
                    snsList.repaint();
                }
            });
            final JCheckBox activeCheckBox = new JCheckBox("Active", sns.isEnabled());
            activeCheckBox.addItemListener(e -> {
                sns.setEnabled(activeCheckBox.isSelected());
                snsList.repaint();
            });
            // Editable, so a layer model name that is not (yet) in the knowledgebase is kept.
            final JComboBox<String> layerModelComboBox = new JComboBox<>();
            layerModelComboBox.setEditable(true);
            for (LayerModel layerModel : SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels()) {
                layerModelComboBox.addItem(layerModel.getName());
            }
            // Set before the listener is added, so showing the current value does not write back
            // into the SNS.
            layerModelComboBox.setSelectedItem(sns.getLayermodel());
            // An ItemListener sees both the deselection and the selection event, so the setter may
            // run twice per change, each time with the current selection.
            layerModelComboBox.addItemListener(e -> {
                sns.setLayermodel((String) layerModelComboBox.getSelectedItem());
                snsList.repaint();
            });
            final JComboBox<SNS.HypolinePosition> hypolineComboBox = new JComboBox<>(SNS.HypolinePosition.values());
            hypolineComboBox.setSelectedItem(sns.getHypolinePosition());
            hypolineComboBox.addItemListener(e -> {
                sns.setHypolinePosition((SNS.HypolinePosition) hypolineComboBox.getSelectedItem());
                snsList.repaint();
            });

            addRow(new JLabel("SNS id:"), idField);
            addRow(null, activeCheckBox);
            addRow(new JLabel("Layer model:"), layerModelComboBox);
            addRow(new JLabel("Hypoline position:"), hypolineComboBox);
            // One editor per occupied slot, in enum order; the only type offered is the slot's
            // own, which keeps the site in place.
            for (final SNS.SNSSiteType type : SNS.SNSSiteType.values()) {
                final Site site = sns.getSite(type);
                if (site != null) {
                    final JButton removeSiteButton = new JButton("Remove site");
                    removeSiteButton.addActionListener(e -> {
                        // Empties the slot, then rebuilds so the site editor and its button
                        // disappear.
                        sns.setSite(type, null);
                        updateSNSPanel();
                    });
                    addRow(null, new JSNSSitePanel(type, site, new SNS.SNSSiteType[]{type}, model, sns));
                    addRow(null, removeSiteButton);
                }
            }
            final JButton addSiteButton = new JButton("Add site");
            addSiteButton.addActionListener(e -> addSite(sns));
            addRow(null, addSiteButton);
        }
        // New components start enabled, so the stored mode is applied to them again.
        setEnabledDeep(snsPanel, editingEnabled);
        snsPanel.revalidate();
        snsPanel.repaint();
    }

    /**
     * Appends a row to snsPanel; a null label lets the component span both columns, and a button
     * stays at its preferred width on the right.
     */
    private void addRow(JLabel label, Component component) {
        // The row count before insertion is the index of the new row, so rows appear in call
        // order.
        final int row = ((TableLayout) snsPanel.getLayout()).getNumRow();
        ((TableLayout) snsPanel.getLayout()).insertRow(row, TableLayout.PREFERRED);
        if (label != null) {
            snsPanel.add(label, "0, " + row);
            snsPanel.add(component, "1, " + row);
        } else if (component instanceof JButton) {
            // "r, c" puts the button at the right of column 1, centred vertically.
            snsPanel.add(component, "1, " + row + ", r, c");
        } else {
            snsPanel.add(component, "0, " + row + ", 1, " + row);
        }
    }

    /**
     * Labels stay enabled so the values remain readable in view mode.
     */
    private static void setEnabledDeep(Container container, boolean enabled) {
        // Containers such as JSNSSitePanel are disabled as well as their contents; only JLabels,
        // at any depth, are left as they are.
        for (Component component : container.getComponents()) {
            if (!(component instanceof JLabel)) {
                component.setEnabled(enabled);
            }
            if (component instanceof Container) {
                setEnabledDeep((Container) component, enabled);
            }
        }
    }
}
