/*
 * Shows the stored layer models in a single-selection table with a button row above it. Selecting
 * a row makes that model the controller's current one, and updateLayerModel moves the selection
 * back to the current model. The buttons create, duplicate, save or delete models through the
 * knowledge base's layer knowledge, then call updateNewRows on the table model so the rows follow
 * the changed list. Table row i and element i of getLayerModels() are used as the same model
 * throughout.
 */
package edu.pritadex.hypoline.ui.vertical;

import edu.pritadex.commons.model.knowledgebase.LayerKnowledge;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class LayerModelChooser extends JComponent {
    private static final long serialVersionUID = 1L;
    private static final Border ELEMENT_BORDER;

    static {
        ELEMENT_BORDER = BorderFactory.createTitledBorder("Layer Models:");
    }

    /**
     * Created in initComponents; the constructor calls updateLayerModel only after that because
     * updateLayerModel selects rows in it.
     */
    JTable lmTable = null;

    public LayerModelChooser() {
        initComponents();
        updateLayerModel();
    }

    private void initComponents() {
        LayerModelController lmm = HypoLineManager.INSTANCE.getLayerModelController();
        setBorder(ELEMENT_BORDER);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel panelLMButtons = new JPanel();

        lmTable = new JTable(lmm.getLayerModelsTM());
        // Fixed widths of 40 and 35 px for the first two columns, 200 to 400 px for the third, and
        // at least 50 px for the fourth, which takes the remaining space.
        lmTable.getColumnModel().getColumn(0).setMinWidth(40);
        lmTable.getColumnModel().getColumn(0).setMaxWidth(40);
        lmTable.getColumnModel().getColumn(1).setMinWidth(35);
        lmTable.getColumnModel().getColumn(1).setMaxWidth(35);
        lmTable.getColumnModel().getColumn(2).setMinWidth(200);
        lmTable.getColumnModel().getColumn(2).setMaxWidth(400);
        lmTable.getColumnModel().getColumn(3).setMinWidth(50);
        lmTable.setCellSelectionEnabled(false);
        lmTable.setRowSelectionAllowed(true);
        lmTable.setColumnSelectionAllowed(false);
        lmTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lmTable.setFillsViewportHeight(true);
        // Uses the table's preferred size as the viewport size, so the scroll pane is initially
        // sized to the full table.
        lmTable.setPreferredScrollableViewportSize(lmTable.getPreferredSize());

        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment(SwingConstants.CENTER);
        // Centres the contents of the two narrow columns.
        for (int index : new int[]{0, 1}) {
            lmTable.getColumnModel().getColumn(index).setCellRenderer(tcr);
        }
        lmTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent evt) {
                int rowIndex = lmTable.getSelectedRow();
                ArrayList<LayerModel> layerModels = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels();
                // getSelectedRow() returns -1 when the selection is cleared, so such events and
                // rows beyond the model list are ignored.
                if (rowIndex < 0 || rowIndex >= layerModels.size()) {
                    return;
                }
                LayerModel layerModel = layerModels.get(rowIndex);
                LayerModelController lmm = HypoLineManager.INSTANCE.getLayerModelController();
                // Identity check skips re-setting the model that is already current, for example
                // when updateLayerModel selects its row.
                if (layerModel != lmm.getCurrentLayerModel()) {
                    lmm.setCurrentLayerModel(layerModel);
                }

            }
        });
        panelLMButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton btnCreateNewModel = new JButton("New");
        btnCreateNewModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().createNewLayermodel();
                ((LayerModelController.LayerModelsTM) lmTable.getModel()).updateNewRows();
            }
        });
        panelLMButtons.add(btnCreateNewModel);
        JButton btnCloneModel = new JButton("Duplicate");
        // Duplicates the model at the selected row index; that row number is passed unchecked.
        btnCloneModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().cloneLayermodel(lmTable.getSelectedRow());
                ((LayerModelController.LayerModelsTM) lmTable.getModel()).updateNewRows();
            }
        });
        panelLMButtons.add(btnCloneModel);
        // The layer knowledge's store(false) runs, then the rows refresh and the chooser repaints.
        JButton btnStore = new JButton("Save Modified");
        btnStore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().store(false);
                ((LayerModelController.LayerModelsTM) lmTable.getModel()).updateNewRows();
                repaint();
            }
        });
        panelLMButtons.add(btnStore);
        JButton btnDeleteLayerModel = new JButton("Delete");
        btnDeleteLayerModel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                askDeleteLayer();
            }
        });
        panelLMButtons.add(btnDeleteLayerModel);

        add(panelLMButtons);
        JScrollPane lmTableScrollPane = new JScrollPane(lmTable);
        lmTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        lmTableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(lmTableScrollPane);
    }

    /**
     * Repaints the table and selects the first row whose model equals the current layer model; if
     * none matches, the selection stays as it was.
     */
    public void updateLayerModel() {
        LayerModel selectedLayerModel = HypoLineManager.INSTANCE.getLayerModelController()
                .getCurrentLayerModel();
        ArrayList<LayerModel> layerModels = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge().getLayerModels();
        lmTable.repaint();
        for (int i = 0; i < layerModels.size(); i++) {
            if (selectedLayerModel.equals(layerModels.get(i))) {
                lmTable.setRowSelectionInterval(i, i);
                break;
            }
        }
    }

    /**
     * Does nothing when no row is selected. Otherwise asks for confirmation in a dialog centred on
     * the layer model editor frame, naming the model, and deletes that row's model from the layer
     * knowledge.
     */
    private void askDeleteLayer() {
        LayerKnowledge lk = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge();
        int rowNum = lmTable.getSelectedRow();
        if (rowNum < 0) {
            // nothing selected
            return;
        }
        int answer = JOptionPane.showConfirmDialog(HypoLineManager.INSTANCE.getLayerModelEditorFrame(),
                "Really delete model " + lk.getLayerModels().get(rowNum).getName() + "?",
                "Delete Layer Model", JOptionPane.OK_CANCEL_OPTION);
        // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so this test is true exactly
        // when OK was pressed.
        if (answer == JOptionPane.YES_OPTION) {
            lk.deleteModel(rowNum);
            ((LayerModelController.LayerModelsTM) lmTable.getModel()).updateNewRows();
        }
    }

}
