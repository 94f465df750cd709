/*
 * Holds the state shared by the map panels: two label layers, a station layer, two marker points
 * that each get a cross-hair layer, a depth-axis image layer, and two rectangles for the visible
 * and the full extent. Subclasses decide how a new visible rectangle moves the markers by
 * implementing setVisibleBounds. A dirty flag is read with isDirty and reset with clearDirty;
 * nothing in this class sets it true.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.PlotPanel;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.geom.Rectangle2D;

public abstract class EpiMapBase extends  PlotPanel{

	private static final long serialVersionUID = 1L;

	protected final StationLabelLayer leftPlot=new StationLabelLayer();
	protected final StationLabelLayer rightPlot=new StationLabelLayer();
	protected final StationLayer refresher=new StationLayer();
	

	/**
	 * Markers start at NaN and get real fractions only when a subclass's setVisibleBounds computes
	 * them.
	 */
	protected final StationPoint leftMarker=new StationPoint(Double.NaN,Double.NaN);
	protected final StationPoint rightMarker=new StationPoint(Double.NaN,Double.NaN);
	protected final CrossLayer leftCursor=new CrossLayer();
	protected final CrossLayer rightCursor=new CrossLayer();

	protected final ScaledImageLayer depthAxis = new ScaledImageLayer();

	protected Rectangle2D.Double visibleBounds;
	protected Rectangle2D.Double fullBounds;

    protected boolean dirty=false;
	 
	
    public EpiMapBase() {
    	 
		super(HypoLineController.getInstance().viewSettings);
		visibleBounds=new Rectangle2D.Double(0,0,1,1);
		// The full extent starts with zero width and height 1; EpiMapView2.updateInfo later
		// replaces the height with a fitted depth.
		fullBounds=new Rectangle2D.Double(0,0,0,1);
    }
    
    public final Rectangle2D.Double getVisibleBounds() {
    	return visibleBounds;
    }
    public final Rectangle2D.Double getFullBounds() {
    	return fullBounds;
    }
    public abstract void setVisibleBounds(Rectangle2D.Double visibleBounds);
      
    public final StationLabelLayer getLeftPlot() {
    	return leftPlot;
    }
    
    public final StationLabelLayer getRightPlot() {
    	return rightPlot;
    }
    public final StationLayer getRefresher() {
    	return refresher;
    }
    public final StationPoint getLeftMarker() {
    	return leftMarker;
    }
    public final ScaledImageLayer getDepthAxis() {
    	return depthAxis;
    }    
    
    
    public final boolean isDirty() {
        return dirty;
    }
    
    public final void clearDirty() {
        dirty=false;
    }
}
