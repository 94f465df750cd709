/*
 * Turns mouse input on an EpiMapView into panning and inset selection. A drag shifts the view's
 * visible rectangle by the pixel movement scaled to that rectangle's size, then calls
 * updateAfterZoom. A press stores 0..1 coordinates in the view's inset rectangle: the left button
 * sets its corner, the right button its side.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.nswing.MouseHandler;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public final class EpiMapMouseHandler extends MouseHandler {

	private EpiMapView view;
	
	public EpiMapMouseHandler(EpiMapView view) {
		this.view=view;
	}
	
	
	public final void mouseDragged(MouseEvent e) {
		Point p1 = lastEvent.getPoint();

		double x1=p1.getX();
		double y1=p1.getY();
		double dx=e.getX()-x1;
		double dy=e.getY()-y1;
		 
		lastEvent=e; //save current event as previous
		//roaming
		Rectangle2D.Double visibleBounds=((EpiMapBase)view).getVisibleBounds();
		// Example: a 50-pixel drag on a 500-pixel-wide view showing width 10 shifts by 1.0; the
		// origin moves against the drag, so the content follows the mouse.
		double shiftX=dx/view.getWidth()*visibleBounds.width;
		double shiftY=dy/view.getHeight()*visibleBounds.height;
		((EpiMapBase)view).setVisibleBounds(new Rectangle2D.Double(visibleBounds.x-shiftX,visibleBounds.y-shiftY,visibleBounds.width,visibleBounds.height));
		view.updateAfterZoom();
 
	 }
	
	public final void mousePressed(MouseEvent e) {
		 int width=view.getWidth();
		 double x=(double)e.getX()/width;
		 int height=view.getHeight();
		 double y=(double)e.getY()/height;
		 
		 Rectangle2D.Double insetRect = view.insetRect;
		 if(e.getButton()==java.awt.event.MouseEvent.BUTTON1) { //start
			 	insetRect.x=x; insetRect.y=y; 
	   	 }  
	   	 else if(e.getButton()==java.awt.event.MouseEvent.BUTTON3) { //end
  			 	// The side is the larger axis distance from the stored corner, so the inset stays
  			 	// square; a right press before any left press measures from whatever corner is
  			 	// already stored.
  			 	insetRect.width=Math.max(Math.abs(x-insetRect.x),Math.abs(y-insetRect.y));
	   	        insetRect.height=insetRect.width;
	   	 }
	     
	   	 view.refresh();
	 }
}
