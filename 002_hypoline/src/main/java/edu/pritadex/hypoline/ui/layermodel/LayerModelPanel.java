/*
 * Builds the editor panel for the controller's current layer model. It holds labelled text fields
 * for name, description, vP/vS ratio and surface elevation, read-only file and modified fields,
 * two buttons, and a table of layers with add and remove buttons in columns 4 and 5. The value
 * handlers, buttons and table actions write straight into the shared LayerModelData. They call
 * modelChanged only when something actually changed. updateFields copies the model back into the
 * widgets, and refresh is its public entry for re-reading the model after it changes.
 */
package edu.pritadex.hypoline.ui.layermodel;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModelData;
import edu.pritadex.commons.swing.ValidatingTextField;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

/**
 * Panel with controls to edit the layer model.
 * 
 */
public final class LayerModelPanel extends JComponent
{
  private static final long serialVersionUID = 1L;

  private static final Border border = BorderFactory.createTitledBorder("Layer Model Editor:");

  private JTable                     table              = null;
  private ValidatingTextField        nameEditor         = new ValidatingTextField();
  private ValidatingTextField        descriptionEditor  = new ValidatingTextField();
  private ValidatingTextField        vpVsEditor         = new ValidatingTextField();
  private ValidatingTextField        elevationEditor    = new ValidatingTextField();
  /**
   * Read-only; shows the model's file path or a placeholder when there is none.
   */
  private JTextField                 fileField          = new JTextField();
  private JTextField                 modifiedField      = new JTextField();
  private JButton                    undoButton         = new JButton("Undo modfication");

  private JButton useHighestElevationButton = new JButton("Use highest station elevation");

  /**
   * Grid row counter advanced once per row; after the five text rows it is 5, so the two buttons
   * land in rows 5 and 6 and the table in row 7.
   */
  private int nextRow = 0;

  /**
   * Removes the layer whose row index arrives as the action command text.
   */
  private Action removeLayerAction = new AbstractAction("-")
  {
    private static final long serialVersionUID = 1L;

    @Override
    public final void actionPerformed(ActionEvent event)
    {
      final LayerModel model = HypoLineController.getInstance().layerModel;
      // The action command must be a decimal row index; Integer.valueOf throws
      // NumberFormatException otherwise.
      final int index = Integer.valueOf(event.getActionCommand());
      final LayerModelData data = model.data;
      final int size = data.layers.size();
      final boolean removed;
      // The only remaining layer is never removed, so the model always keeps at least one layer,
      // which LayerGraph.updateScale relies on.
      if(size > 1 && index < size)
      {
        // mark the new last layer as open-ended
        if(index == size - 1)
        {
          // When the last layer goes, the one above becomes last and gets thickness -1 to mark it
          // open-ended; e.g. with three layers and index 2, layer 1 gets -1 and layer 2 is
          // dropped.
          data.layers.get(index - 1).thickness = -1.0;
        }
        data.layers.remove(index);
        removed = true;
      }
      else
      {
        removed = false;
      }
      if(removed)
      // if layer was removed
      {
        // modelChanged runs only after an actual removal, so a rejected click sends no change
        // notification.
        model.modelChanged();
      }
    }
  };

  /**
   * Inserts a new layer directly above the row named by the action command.
   */
  private Action addLayerAction = new AbstractAction("+")
  {
    private static final long serialVersionUID = 1L;

    @Override
    public final void actionPerformed(ActionEvent event)
    {
      final LayerModel model = HypoLineController.getInstance().layerModel;
      final int index = Integer.valueOf(event.getActionCommand());
      final LayerModelData data = model.data;
      final int size = data.layers.size();
      final boolean inserted;
      if(index >= 0 && index < size)
      {
        // insert a 1 km layer above the selected one
        final Layer layer = data.layers.get(index);
        final Layer newLayer;
        // The top layer has nothing above it, so the new layer gets half its vP, e.g. 6.0 becomes
        // 3.0; otherwise vP is the mean of the selected layer and the one above, e.g. 6.0 and 5.0
        // give 5.5.
        if(index == 0)
        {
          // vS follows the same rule when the selected layer has one; if it has none, its vS value
          // is copied unchanged.
          final double vs = layer.hasVs() ? 0.5 * layer.vs : layer.vs;
          newLayer = new Layer(1.0, 0.5 * layer.vp, vs, Layer.WaveType.Unknown);
        }
        else
        {
          final Layer above = data.layers.get(index - 1);
          final double vs = layer.hasVs() ? 0.5 * (layer.vs + above.vs) : layer.vs;
          newLayer = new Layer(1.0, 0.5 * (layer.vp + above.vp), vs, Layer.WaveType.Unknown);
        }
        // Adding at the selected index shifts that layer and every layer below it down one row.
        data.layers.add(index, newLayer);
        inserted = true;
      }
      else
      {
        inserted = false;
      }
      if(inserted)
      // if layer was inserted
      {
        model.modelChanged();
      }
    }
  };

  /**
   * Constructor.
   */
  public LayerModelPanel()
  {
    this.fileField    .setEditable(false);
    this.modifiedField.setEditable(false);
    this.nameEditor       .autoCommit = false;
    this.descriptionEditor.autoCommit = false;
    this.vpVsEditor       .autoCommit = false;
    this.elevationEditor  .autoCommit = false;

    final LayerModel layerModel = HypoLineController.getInstance().layerModel;

    setBorder(LayerModelPanel.border);
    setLayout(new GridBagLayout());
    addRow("Name:"       , nameEditor     ,  "");
    addRow("Description:", descriptionEditor, "");
    addRow("File:"       , fileField      ,  "");
    addRow("vP/vS Ratio:", vpVsEditor     ,  "");
    addRow("Surface Elevation:", elevationEditor, "km");

    // The two buttons go in column 1 under the text fields and share its spare width.
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx      = 1;
    constraints.gridy      = this.nextRow;
    constraints.gridwidth  = 1;
    constraints.gridheight = 1;
    constraints.weighty    = 0.0;
    constraints.weightx    = 1.0;
    constraints.fill       = GridBagConstraints.HORIZONTAL;
    ++this.nextRow;
    add(this.useHighestElevationButton, constraints);
    
    constraints.gridy = this.nextRow;
    ++this.nextRow;
    add(this.undoButton, constraints);

    // The table shows layerModel.tableModel, so its rows are the model's layers.
    this.table = new JTable(layerModel.tableModel);
    // Only single cells can be selected, never whole rows or columns.
    this.table.setCellSelectionEnabled(true);
    this.table.setRowSelectionAllowed(false);
    this.table.setColumnSelectionAllowed(false);
    this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.table.setFillsViewportHeight(true);
    // Columns 2 to 5 are pinned to fixed widths: 30 px for the two check-box columns and 25 px for
    // the two button columns.
    this.table.getColumnModel().getColumn(2).setMinWidth(30);
    this.table.getColumnModel().getColumn(2).setMaxWidth(30);
    this.table.getColumnModel().getColumn(3).setMinWidth(30);
    this.table.getColumnModel().getColumn(3).setMaxWidth(30);
    this.table.getColumnModel().getColumn(4).setMinWidth(25);
    this.table.getColumnModel().getColumn(4).setMaxWidth(25);
    this.table.getColumnModel().getColumn(5).setMinWidth(25);
    this.table.getColumnModel().getColumn(5).setMaxWidth(25);
    // The viewport takes the table's preferred size as it is at construction time.
    this.table.setPreferredScrollableViewportSize(this.table.getPreferredSize());
    constraints.gridx      = 0;
    constraints.gridy      = this.nextRow;
    constraints.gridwidth  = GridBagConstraints.REMAINDER;
    // REMAINDER in both directions lets the scroll pane fill the rest of the grid, and weighty 1.0
    // gives it all spare height.
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weighty    = 1.0;
    constraints.weightx    = 1.0;
    constraints.fill       = GridBagConstraints.BOTH;
    constraints.insets     = new Insets(5, 2, 2, 2);
    ++this.nextRow;
    add(new JScrollPane(this.table), constraints);

    final LayerModelPanel self = this;
    final LayerModel       model = HypoLineController.getInstance().layerModel;
    // Each handler compares the input with the stored value first and returns without calling
    // modelChanged when nothing changed.
    self.nameEditor.valueHandler = newString ->
    {
      if(newString.equals(model.data.name))
      {
        return;
      }
      model.data.name = newString;
      model.modelChanged();
    };
    self.descriptionEditor.valueHandler = newString ->
    {
      if(newString.equals(model.data.description))
      {
        return;
      }
      model.data.description = newString;
      model.modelChanged();
    };
    self.vpVsEditor.valueHandler = newString ->
    {
      double newValue = 0.0;
      try
      {
        newValue = Double.parseDouble(newString);
        // The equality check comes before the range check, so re-entering the current ratio is
        // accepted; a new value must exceed 1.0, e.g. 1.0 is rejected and 1.73 is stored.
        if(LayerModel.isEqual(newValue, model.data.vpVsRatio))
        {
          return;
        }
        if(newValue <= 1.0)
        {
          throw new ValidatingTextField.ValidationException("vP/vS Ratio must be > 1.0");
        }
        model.data.vpVsRatio = newValue;
        model.modelChanged();
      }
      catch(NumberFormatException exception)
      {
        // Unparsable text is reported as a validation error that quotes the input.
        throw new ValidatingTextField.ValidationException("'" + newString + "' is not a valid number!");
      }
    };
    self.elevationEditor.valueHandler = newString ->
    {
      // Text matching the placeholder that updateFields shows for a NaN elevation, ignoring case
      // and surrounding whitespace, is not parsed; it clears the elevation to NaN, the same reset
      // the button performs.
      if(newString.strip().equalsIgnoreCase("Use highest station elevation"))
      {
        if(model.data.hasSurfaceElevation())
        {
          model.data.surfaceElevation = Double.NaN;
          model.modelChanged();
        }
        return;
      }
      double newValue = 0.0;
      try
      {
        newValue = Double.parseDouble(newString);
        if(LayerModel.isEqual(newValue, model.data.surfaceElevation))
        {
          return;
        }
        model.data.surfaceElevation = newValue;
        model.modelChanged();
      }
      catch(NumberFormatException exception)
      {
        throw new ValidatingTextField.ValidationException("'" + newString + "' is not a valid number!");
      }
    };
    // Clears a stored surface elevation to NaN and does nothing if none is set; updateFields
    // disables the button in that case.
    self.useHighestElevationButton.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent event)
      {
        if(model.data.hasSurfaceElevation())
        {
          model.data.surfaceElevation = Double.NaN;
          model.modelChanged();
        }
      }
    });
    self.undoButton.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent event)
      {
        final LayerModelData data = model.data;
        final boolean restored;
        // Restores only when the model is marked modified and has an original to copy from; in
        // every other case an error is logged.
        if(!data.modified)
        {
          restored = false;
        }
        else if(data.original == null)
        {
          restored = false;
        }
        else
        {
          data.copyFrom(data.original, true);
          restored = true;
        }
        if(restored)
        {
          // After copying, the modified flag is reset through the LayerModel rather than on the
          // data object.
          model.setModified(false);
        }
        else
          Log.error(getClass(),
              "Layer model could not be restored to original state",
              true);
      }
    });

    updateFields();
  }
  
  /**
   * Updates all fields in the panel according to the layer model.
   */
  private void updateFields()
  {
    final LayerModelData model = HypoLineController.getInstance().layerModel.data;

    this.table             .repaint();
    this.nameEditor        .setValue(model.name);
    this.descriptionEditor .setValue(model.description);
    this.vpVsEditor        .setValue(model.vpVsRatio + "");
    // A NaN elevation is shown as the placeholder text that the elevation handler recognises, so
    // the field round-trips.
    this.elevationEditor   .setValue(Double.isNaN(model.surfaceElevation) ? "Use highest station elevation" : (model.surfaceElevation + ""));
    this.modifiedField     .setText(model.modified ? "Yes": "No");
    // A model without a file shows a placeholder instead of a path.
    if(model.file == null)
    {
      this.fileField.setText("<undefined>");
    }
    else
    {
      this.fileField.setText(model.file.getPath());
    }
    // Both buttons are enabled only when their action would have an effect.
    this.useHighestElevationButton.setEnabled(model.hasSurfaceElevation());
    this.undoButton       .setEnabled(model.modified);

    // A new ButtonColumn is built for columns 4 and 5 on every call, including each refresh.
    new ButtonColumn(this.table, this.addLayerAction,    4);
    new ButtonColumn(this.table, this.removeLayerAction, 5);
  }
  
  /**
   * Adds a row (containing label and container) to the panel.
   * 
   * @param labelString label
   * @param textField   text field to add
   * @param postfix     text after the editor
   */
  private final void addRow(String labelString, JTextField textField, String postfix)
  {
    // Column 0 holds the label with no extra width, and column 1 holds the editor with weightx 1.0
    // so it takes all spare width. Column 2 holds the unit text, and its REMAINDER width ends the
    // row.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx       = 0;
    constraints.weightx     = 0.0;
    constraints.gridwidth   = 1;
    constraints.weighty     = 0;
    constraints.fill        = GridBagConstraints.HORIZONTAL;
    add(new JLabel(labelString), constraints);

    constraints.gridx       = 1;
    constraints.weightx     = 1.0;
    add(textField, constraints);

    constraints.gridx     = 2;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx   = 0.0;
    add(new JLabel(postfix), constraints);
    
    // Advances the counter that the constructor later uses as gridy for the buttons and the table.
    ++this.nextRow;
  }

  /**
   * Refreshes the panel from the current layer model.
   */
  public final void refresh()
  {
    // Public entry that re-reads every field from the current layer model.
    updateFields();
  }
}
