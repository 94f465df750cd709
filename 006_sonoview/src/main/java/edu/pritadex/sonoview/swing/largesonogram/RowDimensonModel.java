package edu.pritadex.sonoview.swing.largesonogram;

import edu.pritadex.commons.ui.AbstractChangeReportingModel;

/**
 * This model stores the row layout dimensions, i.e. the sizes of the column
 * components.
 */
public final class RowDimensonModel extends AbstractChangeReportingModel {

    /**
     * Default widths in pixels. No range is enforced, and zero or negative values are stored as
     * given.
     */
    private int axisComponentWidth = 80;
    private int sonogramComponentWidth = 200;

    public RowDimensonModel() {
	super();
    }

    /**
     * @return the axisComponentWidth
     */
    public final int getAxisComponentWidth() {
	return axisComponentWidth;
    }

    /**
     * @param axisComponentWidth
     *            the axisComponentWidth to set
     */
    public final void setAxisComponentWidth(final int axisComponentWidth) {
	// Only a real change fires, so setting the same width does not cause another relayout.
	if (this.axisComponentWidth != axisComponentWidth) {
	    this.axisComponentWidth = axisComponentWidth;
	    fireStateChanged();
	}
    }

    /**
     * @return the sonogramComponentWidth
     */
    public final int getSonogramComponentWidth() {
	return sonogramComponentWidth;
    }

    /**
     * @param sonogramComponentWidth
     *            the sonogramComponentWidth to set
     */
    public final void setSonogramComponentWidth(int sonogramComponentWidth) {
	if (this.sonogramComponentWidth != sonogramComponentWidth) {
	    this.sonogramComponentWidth = sonogramComponentWidth;
	    fireStateChanged();
	}
    }
}
