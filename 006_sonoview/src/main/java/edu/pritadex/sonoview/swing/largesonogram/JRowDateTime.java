/*
 * Label for a row that shows the start time of its RowSonogramModel, switching to a centered
 * date-and-time layout when the row spans midnight. Its height is fixed at 20, and its width comes
 * from the row-dimension model.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.sonoview.swing.SonoViewBorderFactory;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

final class JRowDateTime extends AbstractRowComponent {
	
	private static final long serialVersionUID = 6183129560554607122L;

	private JLabel label;
	
	public JRowDateTime() {
		super();
		label = null;
		this.setOpaque(true);
		this.setBorder(SonoViewBorderFactory.getSonoViewBorder());
		this.setLayout(new GridBagLayout());
		this.add(getLabel());
		// updateSize reads getRowDimension, so a row-dimension model must already be available
		// during construction.
		updateSize();
	}
	
	@Override
	public void setModel(RowSonogramModel newModel) {
		super.setModel(newModel);
		updateLabelText();
	}
	
	public JLabel getLabel() {
		if (label == null) {
			label = new JLabel();
		}
		return label;
	}
	
  @Override
  public void setRowDimension(RowDimensonModel newModel) {
		super.setRowDimension(newModel);
		updateSize();
	}

	private void updateSize() {
		Dimension size = new Dimension(getRowDimension().getAxisComponentWidth(), 20);
		this.setMinimumSize(size);
		this.setPreferredSize(size);
	}
	
	private void updateLabelText() {
		final RowSonogramModel model = getModel();
	    // With no model, the label keeps its previous text.
	    if(model != null) {
        long date = model.getStartEpochMs();
        // show the date as well if the row crosses midnight
  	    if( MathUtil.floor(date 
  	    		- (long)((model.getFullLengthMs() - model.getOverlapMs())*0.9),
  	    		86400000L)
  	             	!= MathUtil.floor(date, 86400000L)) {
  	      // When model.size() is 1, the date and time use the small-font variant.
  	      if(model.size() == 1) {
  		    getLabel().setText(
  		    		"<html><center><small>"
  	  	    		+DateTimeUtil.formatDateISO(date)+"<br>"
  	  	    		+DateTimeUtil.formatTime(date)
  	  	    		+"</small></center></html>");
  	      }
  	      else {
  	    	  getLabel().setText(
  	  	    		"<html><center>"
	  	  	    		+DateTimeUtil.formatDateISO(date)+"<br>"
	  	  	    		+DateTimeUtil.formatTime(date)
	  	  	    		+"</center></html>");
    	  }
  	    } else {
  	    	getLabel().setText(DateTimeUtil.formatTime(date));
  	    }
	    }
	}

  /**
   * A new axis model triggers a rebuild of the label text from the current row model.
   */
  @Override
  protected void onAxisModelChanged() { updateLabelText(); }

@Override
protected void onSelectionModelChanged() { }

/**
 * A row-dimension change resets the label to the new axis width at the fixed height of 20.
 */
@Override
protected void onRowDimensionChanged() { updateSize(); }

}
