/*
 * Stacks a clickable event-marker strip above a time axis and keeps both on one range model. The
 * model is read from the time axis and handed to both children. Colors set on the panel are
 * forwarded to both children, while the selection colors and marker visibility live on the marker
 * strip. Both children are created lazily by their getters, so whichever method runs first, every
 * caller gets the same instances.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.time.JTimeAxis;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class JTimeRangeSelection extends JPanel {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	
	private JTimeAxis timeAxis;
	private TimeAxisEventMarkers timeAxisEventMarkers;
	
    private double minThreshold = 0.1;
    private double maxThreshold = 0.9;
	
    /**
     * inittializes a {@code JTimeRangeSelection}
     */
	public JTimeRangeSelection() {
		super();
		initialize();
	}

	/**
	 * lays out the event markers above the time axis
	 */
	private void initialize() {
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(new GridBagLayout());
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The marker strip takes all spare height and stretches both ways. The axis below gets
		// weighty 0, keeps its preferred height and fills only horizontally.
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		add(getTimeAxisEventMarkers(), gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		add(getTimeAxis(), gbc);
		
		setOpaque(true);
		// Pushes the time axis's own model onto the marker strip as well, so the strip draws and
		// changes the same selection as the axis from the start.
		setModel(getModel());
	}
	
	/**
	 * returns the model
     * @return the model
     */
    public BoundedLongRangeModel getModel() {
		return getTimeAxis().getModel();
	}

	/**
	 * sets the model
     * @param model the model to set
     */
    public void setModel(final BoundedLongRangeModel model) {
        // The axis is set first and the strip second. A null model makes the strip substitute its
        // own fresh default model.
        getTimeAxis().setModel(model);
        getTimeAxisEventMarkers().setModel(model);
    }

    @Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		getTimeAxisEventMarkers().setBackground(bg);
		getTimeAxis().setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		getTimeAxisEventMarkers().setForeground(fg);
		getTimeAxis().setForeground(fg);
	}
	
	public final Color getSelectionBackground() {
		return getTimeAxisEventMarkers().getSelectionBackground();
	}

	public final Color getSelectionForeground() {
		return getTimeAxisEventMarkers().getSelectionForeground();
	}

	/**
	 * sets the selectionBackground
     * @param color the selectionBackground to set
     */
    public final void setSelectionBackground(Color color) {
		// Delegates to the strip, which throws IllegalArgumentException for null and repaints.
		getTimeAxisEventMarkers().setSelectionBackground(color);
	}

    /**
     * sets the selectionForeground
     * @param color the selectionForeground to set
     */
    public final void setSelectionForeground(Color color) {
    	getTimeAxisEventMarkers().setSelectionForeground(color);
    }
	
    public final void setShowEventMarkers(boolean show) {
        // The strip only stores the flag, so markers appear or vanish on its next repaint.
        getTimeAxisEventMarkers().setShowEventMarkers(show);
    }
	
	/**
	 * This method initializes timeAxisEventMarkers	
     * @return the timeAxisEventMarkers
     */
    protected final TimeAxisEventMarkers getTimeAxisEventMarkers() {
    	if (timeAxisEventMarkers == null) {
    		timeAxisEventMarkers = new TimeAxisEventMarkers();
    		
    	}
    	return timeAxisEventMarkers;
    }

	/**
	 * This method initializes timeAxis	
     * @return the timeAxis
     */
    protected final JTimeAxis getTimeAxis() {
    	if (timeAxis == null) {
    		timeAxis = new JTimeAxis();
    	}
    	return timeAxis;
    }
	
	public final double getMinThreshold() {
        return minThreshold;
    }

    /**
     * Stored without a range check or repaint.
     */
    public final void setMinThreshold(double minThreshold) {
        this.minThreshold = minThreshold;
    }

    public final double getMaxThreshold() {
        return maxThreshold;
    }

    public final void setMaxThreshold(double maxThreshold) {
        this.maxThreshold = maxThreshold;
    }
}
