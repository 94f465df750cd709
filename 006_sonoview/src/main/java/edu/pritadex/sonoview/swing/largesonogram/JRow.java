/*
 * One row of the large sonogram: a date/time label pinned to the left and a sonogram component
 * filling the rest, arranged with SpringLayout. A vertical empty border separates the row from its
 * neighbours. The overridden setters pass the row, axis, selection and row-dimension models to the
 * two children, and setting a row model also recomputes the row's minimum and preferred size.
 * While the pointer is over the date/time label, station names are shown on the sonogram.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.sonoview.swing.SonoViewBorderFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.SpringLayout;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class JRow extends AbstractRowComponent {

  private static final long serialVersionUID = 8439747044175636995L;

  private JRowSonogram sonogram;
  private JRowDateTime rowAxis;
	private JSonogramListFooter rowsFooter;

  public static final int DEFAULT_SPACE_BETWEEN_CHILDS = 3;

  public JRow() {
    super();
    final int hgap = 0, vgap = DEFAULT_SPACE_BETWEEN_CHILDS;
    // Each row adds 3 pixels at its top and its bottom, so two adjacent rows are 6 pixels apart.
    this.setBorder(BorderFactory.createEmptyBorder(vgap, hgap, vgap, hgap));
    final SpringLayout rowLayout = new SpringLayout();
    this.setLayout(rowLayout);
    // The label is stretched to the full height at the left edge; with no east constraint, its
    // width comes from its preferred size.
    rowLayout.putConstraint(SpringLayout.NORTH, this.getRowAxisComponent(), 0, SpringLayout.NORTH, this);
    rowLayout.putConstraint(SpringLayout.SOUTH, this.getRowAxisComponent(), 0, SpringLayout.SOUTH, this);
    rowLayout.putConstraint(SpringLayout.WEST, this.getRowAxisComponent(), 0, SpringLayout.WEST, this);
    this.add(this.getRowAxisComponent());
    rowLayout.putConstraint(SpringLayout.NORTH, this.getSonogramComponent(), 0, SpringLayout.NORTH, this);
    rowLayout.putConstraint(SpringLayout.EAST, this.getSonogramComponent(), 0, SpringLayout.EAST, this);
    rowLayout.putConstraint(SpringLayout.SOUTH, this.getSonogramComponent(), 0, SpringLayout.SOUTH, this);
    // The sonogram's west edge is tied to the label's east edge, so it fills the space from the
    // label to the right border.
    rowLayout.putConstraint(SpringLayout.WEST, this.getSonogramComponent(), 0, SpringLayout.EAST, this.getRowAxisComponent());
    this.add(this.getSonogramComponent());
  }


  @Override
  public void setBackground(Color background) {
    super.setBackground(background);
    getSonogramComponent().setBackground(background);
  }
  
  public void setAxisBackground(Color background) {
      getRowAxisComponent().setBackground(background);
  }
  
  @Override
  public void setForeground(Color foreground) {
    super.setForeground(foreground);
    getSonogramComponent().setForeground(foreground);
    getRowAxisComponent().setForeground(foreground);
  }
  
  public final JSonogramListFooter getRowsFooter() {
		if (rowsFooter == null) {
			rowsFooter = new JSonogramListFooter();
		}
		return rowsFooter;
	}
  
  /**
   * Width is the insets plus the minimum widths of the label and the sonogram; height is the
   * insets plus only the sonogram's minimum height. With no model, only the insets count; with the
   * default border that gives 0 wide and 6 tall.
   */
  private void updateMinimumSizeFromState() {
    final Insets insets = this.getInsets();
    Dimension newMinimumSize = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
    Dimension viewComponentMinimumSize = null;
    if (this.getModel() != null) {
      viewComponentMinimumSize = this.getRowAxisComponent().getMinimumSize();
      final Dimension sonogramMinimumSize = this.getSonogramComponent().getMinimumSize();
      newMinimumSize.width += viewComponentMinimumSize.width + sonogramMinimumSize.width;
      newMinimumSize.height += sonogramMinimumSize.height;
    }
    this.setMinimumSize(newMinimumSize);
    // Fixing the preferred size overrides whatever SpringLayout would compute for this row.
    this.setPreferredSize(newMinimumSize);
  }

  public final JRowSonogram getSonogramComponent() {
    if (sonogram == null) {
      sonogram = new JRowSonogram();
      sonogram.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 0, 0), SonoViewBorderFactory.getSonoViewBorder()));
    }
    return sonogram;
  }

  public final JRowDateTime getRowAxisComponent() {
    if (rowAxis == null) {
      rowAxis = new JRowDateTime();
    }
    return rowAxis;
  }


  /**
   * Kept as a field so the same instance can be added back after setModel strips the label's
   * listeners.
   */
  private final MouseAdapter axisMouseEnterAdapter = new MouseAdapter() {
    @Override
    public void mouseEntered(MouseEvent e) {
      getSonogramComponent().setStationNamesVisible(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      getSonogramComponent().setStationNamesVisible(false);
    }
  };

  @Override
  public void setModel(RowSonogramModel newModel) {
    super.setModel(newModel);
    final JRowDateTime rowAxis = this.getRowAxisComponent();
    // Every mouse listener on the label is removed, including any not added here, and the hover
    // adapter is then added back once, so repeated setModel calls do not stack duplicates.
    MouseListener[] mouseListeners = rowAxis.getMouseListeners();
    for (MouseListener ml : mouseListeners) {
      rowAxis.removeMouseListener(ml);
    }
    rowAxis.setModel(newModel);
    this.getSonogramComponent().setModel(newModel);
    rowAxis.addMouseListener(axisMouseEnterAdapter);
    // Runs after both children have the new model, because their minimum sizes are read here.
    this.updateMinimumSizeFromState();
  }

  @Override
  public void setAxisModel(BoundedLongRangeModel newModel) {
    super.setAxisModel(newModel);
    getSonogramComponent().setAxisModel(newModel);
  }

  @Override
  public void setSelectionModel(BoundedLongRangeModel newModel) {
    super.setSelectionModel(newModel);
    // Passes the selection model stored by the superclass rather than the argument.
    getSonogramComponent().setSelectionModel(this.getSelectionModel());
  }

  @Override
  public void setRowDimension(RowDimensonModel newModel) {
    super.setRowDimension(newModel);
    getRowAxisComponent().setRowDimension(newModel);
    getSonogramComponent().setRowDimension(newModel);
  }
  
  @Override
  protected void onAxisModelChanged() {
	// A new axis model only changes what is drawn, so a repaint is enough.
	this.repaint();
  }

	@Override
	protected void onSelectionModelChanged() { }
	
	@Override
	protected void onRowDimensionChanged() { }

}
