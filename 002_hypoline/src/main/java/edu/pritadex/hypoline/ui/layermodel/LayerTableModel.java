package edu.pritadex.hypoline.ui.layermodel;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModelData;
import edu.pritadex.hypoline.HypoLineController;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

/**
 * The layer model table representation. This table model is bound to the table in the implementation of the
 * layer model panel and lists the layers of the current layer model.
 */
public final class LayerTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Column order must match getValueAt, setValueAt and the column indexes used in LayerModelPanel.
   */
  private static final String[] columnNames = {
    "thickness [km]", "vp [km/s]", "Pg", "Pn", "", ""
  };
  
  private final Class[] columnClasses =
  {
      Double.class
    , Double .class
    , Boolean.class
    , Boolean.class
    , JButton.class
    , JButton.class
  };

  /**
   * Called by class {@code JTable} to get column classes.
   * 
   * @param column the column
   * @return the column class
   * @see         AbstractTableModel
   */
  @Override
  public final Class<?> getColumnClass(int column)
  {
    return this.columnClasses[column];
  }

  /**
   * Called by class {@code JTable} to see if row/cell is editable.
   * 
   * @param  row    the row of the cell to edit
   * @param  column the column of the cell to edit
   * @return true if the cell is editable
   */
  @Override
  public final boolean isCellEditable(int row, int column)
  {
    // Every cell is editable, including columns 4 and 5. setValueAt ignores writes to those two
    // columns.
    return true;
  }

  /**
   * Called by {@code JTable} to get column name for header.
   * 
   * @param column the column index
   * @return the column header name
   * @see         AbstractTableModel#getColumnName(int)
   */
  @Override
  public final String getColumnName(int column)
  {
    return LayerTableModel.columnNames[column];
  }

  /**
   * Returns the number of rows.
   * 
   * @return the number of rows, i.e., number of layers
   */
  @Override
  public final int getRowCount()
  {
    // Rows are read from the controller's current layer list on every call, so no copy can go
    // stale.
    return HypoLineController.getInstance().layerModel.data.layers.size();
  }

  /**
   * Returns the number of columns.
   * 
   * @return the number of columns
   */
  @Override
  public final int getColumnCount()
  {
    return LayerTableModel.columnNames.length;
  }

  /**
   * Supplies a value for each row and column.
   * 
   * @param  row    row index
   * @param  column column index
   * @return the appropriate attribute value
   */
  @Override
  public final Object getValueAt(int row, int column)
  {
    final Layer layer = HypoLineController.getInstance().layerModel.data.layers.get(row);

    switch(column)
    {
      case 0 : return layer.thickness;
      case 1 : return layer.vp;
      // The check box is true only for the layer that holds that wave type.
      case 2 : return layer.waveType == Layer.WaveType.Pg;
      case 3 : return layer.waveType == Layer.WaveType.Pn;
      case 4 : return "+"; // plus button
      case 5 : return "-"; // minus button
      default: return null;
    }
  }

  /**
   * Sets a layer property.
   *  
   * @param value the new layer property value
   */
  @Override
  public final void setValueAt(Object value, int row, int column)
  {
    final LayerModelData model = HypoLineController.getInstance().layerModel.data;
    final Layer layer = model.layers.get(row);

    switch(column)
    {
      case 0 :
        // set thickness
        final double t = ((Double)value).doubleValue();
        if(LayerModel.isEqual(t, layer.thickness))
        {
          return;
        }
        layer.thickness = t;
        break;

      case 1 :
        // set vp
        final double vp = ((Double)value).doubleValue();
        if(LayerModel.isEqual(vp, layer.vp))
        {
          return;
        }
        layer.vp = vp;
        break;

      case 2 :
        // toggle Pg
        if(!model.setWaveType(Layer.WaveType.Pg, row))
        {
          return;
        }
        break;

      case 3 :
        // toggle Pn
        if(!model.setWaveType(Layer.WaveType.Pn, row))
        {
          return;
        }
        break;

      default:;
        return;
    }

    // A single notification is sent after a real change; unchanged values have already returned.
    HypoLineController.getInstance().layerModel.modelChanged();
  }
}
