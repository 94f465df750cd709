/*
 * Turns mouse input on an EpiMapView into panning and zoom-rectangle edits. A left press arms
 * dragging and records the start pixel. Each drag event and the final release shift the view by
 * the pixels moved since the previous event, via updateLocation followed by newLocation. Clicks
 * edit the view's zoom rectangle in relative units and then call zoomModelChanged.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.util.SwingUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

public class EpiMapMouseAdapter implements MouseListener, MouseMotionListener {
	private int startDragX = 0;
	private int startDragY = 0;

	private EpiMapView map;

	public EpiMapMouseAdapter(EpiMapView map) {
		this.map = map;
	}

	/**
	 * Set only by a left press, so drags begun with other buttons do not pan; a plain left click
	 * still pans once on release, by a zero delta.
	 */
	private boolean dragged = false;

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!dragged) {
			return;
		}

		moveMap(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int modelSquareSize = map.getMapSquareSize();
		
		double xrel = SwingUtil.absolute2Relative(modelSquareSize, e.getX());
		double yrel = SwingUtil.absolute2Relative(modelSquareSize, e.getY());

		Rectangle2D.Double zoomModel = map.getZoomModel();
		// A left click moves the zoom origin. A right click sets a square size from the larger
		// offset to that origin: origin (0.2, 0.2) and a click at (0.5, 0.3) give 0.3.
		if (e.getButton() == 1) {
			zoomModel.x = xrel;
			zoomModel.y = yrel;
		} else if (e.getButton() == 3) {
			zoomModel.width = Math.max(Math.abs(xrel - zoomModel.x),
					Math.abs(yrel - zoomModel.y));
			zoomModel.height = zoomModel.width;
		}
		map.zoomModelChanged();

	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != 1) {
			return;
		}
		dragged = true;
		startDragX = e.getX();
		startDragY = e.getY();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!dragged) {
			return;
		}
		dragged = false;
		moveMap(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	private void moveMap(MouseEvent e) {
		double deltaX = e.getX() - startDragX;
		double deltaY = e.getY() - startDragY;

		// Resetting the start makes each call move only by the step since the previous event, so
		// the steps are not counted twice.
		startDragX = e.getX();
		startDragY = e.getY();

		Rectangle2D.Double mapModel = map.getMapModel();

		// calc delta x in unit of the model
		deltaX = (deltaX / map.getMapSquareSize()) * mapModel.width;
		// For example, a 50 px drag with a 500 px square size and a model width of 2 moves the
		// model by 0.2.
		deltaY = (deltaY / map.getMapSquareSize()) * mapModel.height;

		map.updateLocation(new Rectangle2D.Double(mapModel.x - deltaX,
				mapModel.y - deltaY, mapModel.width, mapModel.height));
		map.newLocation();
	}
}
