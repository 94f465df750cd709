/*
 * Builds the bottom row of the sonogram list: a date panel on the left and a cursor time axis to
 * its right, placed with a SpringLayout. The axis model given to setAxisModel drives both the axis
 * and the date label, which shows the model's minimum as an ISO date. The row dimension model
 * sizes both children so they line up with the columns above. Each change to the row dimension
 * resizes them and revalidates.
 */
package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.time.JCursorTimeAxis;
import edu.pritadex.commons.ui.time.JTimeAxis;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.sonoview.swing.SonoViewBorderFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The footer of all rows, i.e. the row that contains a date label and the
 * time axis of the rows.
 */
final class JSonogramListFooter extends AbstractLargeSonogram {

    private static final long serialVersionUID = 13319884084483005L;

    protected static final int DEFAULT_CHILD_HEIGHT = 20;
    /**
     * Shown while no axis model is set; it is the formatted date for the value 0.0.
     */
    protected static final String DUMMY_DATE_STRING = DateTimeUtil
	    .formatDateISO(0.0);

    private JCursorTimeAxis axisComponent;
    private JLabel dateLabel;

    private JPanel datePanel;

    public JSonogramListFooter() {
	super();

	setBorder(BorderFactory.createEmptyBorder());
	final Dimension dims = new Dimension(400, 25);
	setMinimumSize(dims);
	setPreferredSize(dims);

	SpringLayout springLayout = new SpringLayout();
	setLayout(springLayout);
	// The date panel is stretched to the full height and pinned to the left edge, so its width
	// comes from its preferred size.
	springLayout.putConstraint(SpringLayout.NORTH, getDatePanel(), 0,
		SpringLayout.NORTH, this);
	springLayout.putConstraint(SpringLayout.SOUTH, getDatePanel(), 0,
		SpringLayout.SOUTH, this);
	springLayout.putConstraint(SpringLayout.WEST, getDatePanel(), 0,
		SpringLayout.WEST, this);
	add(getDatePanel());

	// the axis is placed right of the date panel
	springLayout.putConstraint(SpringLayout.NORTH, getAxisComponent(), 0,
		SpringLayout.NORTH, this);
	springLayout.putConstraint(SpringLayout.SOUTH, getAxisComponent(), 0,
		SpringLayout.SOUTH, this);
	// Tying the axis's west edge to the panel's east edge keeps them side by side: with widths 80
	// and 200 the axis spans x 80 to 280.
	springLayout.putConstraint(SpringLayout.WEST, getAxisComponent(), 0,
		SpringLayout.EAST, getDatePanel());
	add(getAxisComponent());
    }

    /**
     * Only the label follows the background. The getter creates the label on demand, so this works
     * whenever it is called.
     */
    @Override
    public void setBackground(Color bg) {
	super.setBackground(bg);
	getDateLabel().setBackground(bg);
    }

    @Override
    public void setForeground(Color fg) {
	super.setForeground(fg);
	getAxisComponent().setForeground(fg);
	getDateLabel().setForeground(fg);
    }

    /**
     * Created once on the first call, so the NORTH alignment, the cursor-extend flag and the
     * border are set only then.
     */
    protected final JCursorTimeAxis getAxisComponent() {
	if (axisComponent == null) {
	    axisComponent = new JCursorTimeAxis(JTimeAxis.Alignment.NORTH);
	    axisComponent.setIgnoringCursorExtend(false);
	    axisComponent.setBorder(SonoViewBorderFactory.getSonoViewBorder());
	}
	return axisComponent;
    }

    protected final JLabel getDateLabel() {
	if (dateLabel == null) {
	    dateLabel = new JLabel();
	}
	return dateLabel;
    }

    protected final JPanel getDatePanel() {
	if (datePanel == null) {
	    datePanel = new JPanel();
	    datePanel.setLayout(new GridBagLayout());
	    datePanel.setBorder(SonoViewBorderFactory
		    .getSonoViewBorder());
	    datePanel.add(getDateLabel());
	}
	return datePanel;
    }

    /**
     * The label is refreshed right after the axis gets the model, so both show the same range
     * start.
     */
    @Override
    public void setAxisModel(BoundedLongRangeModel model) {
	super.setAxisModel(model);
	getAxisComponent().setModel(model);
	updateDateLableText();
    }

    @Override
    public void setRowDimension(RowDimensonModel rowDimension) {
	super.setRowDimension(rowDimension);
	updateDatePanelSize();
	updateAxisSize();
    }

    @Override
    protected void onModelStateChanged() {
	updateDateLableText();
    }

    @Override
    protected void onAxisModelChanged() {
	updateDateLableText();
    }

    @Override
    protected void onSelectionModelChanged() {
	// not used
    }

    @Override
    protected void onRowDimensionChanged() {
	updateDatePanelSize();
	updateAxisSize();
	revalidate();
    }

    /**
     * Minimum, preferred and maximum are set to the same size so no layout stretches the axis. It
     * reads the field directly, which relies on the constructor having created the axis.
     */
    private void updateAxisSize() {
	final RowDimensonModel dim = getRowDimension();
	final Dimension dims = new Dimension(dim.getSonogramComponentWidth(),
		DEFAULT_CHILD_HEIGHT);
	axisComponent.setMinimumSize(dims);
	axisComponent.setPreferredSize(dims);
	axisComponent.setMaximumSize(dims);
    }

    /**
     * Like updateAxisSize, but the date panel takes the row dimension's axis component width, for
     * example 80 by 20.
     */
    private void updateDatePanelSize() {
	final RowDimensonModel dim = getRowDimension();
	final Dimension dims = new Dimension(dim.getAxisComponentWidth(),
		DEFAULT_CHILD_HEIGHT);
	datePanel.setMinimumSize(dims);
	datePanel.setPreferredSize(dims);
	datePanel.setMaximumSize(dims);
    }

    /**
     * Both model callbacks end here. With a model the label shows its minimum; without one it
     * shows the placeholder.
     */
    private void updateDateLableText() {
	if (getAxisModel() != null) {
	    dateLabel.setText(DateTimeUtil.formatDateISO(getAxisModel()
		    .getMinimum()));
	} else {
	    dateLabel.setText(DUMMY_DATE_STRING);
	}
    }
}
