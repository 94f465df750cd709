/*
 * Abstract base for map components that owns the painters, cursor models and map rectangles a
 * concrete view draws with. Its getters return the live objects, so callers such as
 * EpiMapMouseAdapter change this shared state directly. Subclasses implement updateLocation to
 * accept a new visible rectangle. getMapSquareSize gives the pixel edge used to convert between
 * pixels and model units.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.map.mapimageloader.MapImage;

import java.awt.geom.Rectangle2D;

public abstract class EpiMapInterface extends ActivateableComponent {

	private static final long serialVersionUID = 1L;
	protected final MapStationsPainter mapStationsPainter = new MapStationsPainter();
	protected final MapStationsPainter mapStationsPainter2 = new MapStationsPainter();
	protected final MapBeamPainter mapBeamPainter = new MapBeamPainter();
	/**
	 * Both cursors start at NaN, NaN, which MapCursorPainter treats as having no position, so it
	 * draws nothing for them.
	 */
	protected final MapCursorModel cursorModel = new MapCursorModel(
			Double.NaN, Double.NaN);
	protected final MapCursorModel cursorModel2 = new MapCursorModel(
			Double.NaN, Double.NaN);
	protected final MapCursorPainter mapCursorPainter = new MapCursorPainter();
	protected final MapCursorPainter mapCursorPainter2 = new MapCursorPainter();

	protected final GridPainter gridPainter = new GridPainter();

	protected Rectangle2D.Double mapModel = new Rectangle2D.Double(0, 0, 1, 1);

	protected Rectangle2D.Double mapModelZ = new Rectangle2D.Double(0, 0, 0, 1);
	protected MapImage mapImage = null;

	public Rectangle2D.Double getMapModel() {
		return mapModel;
	}

	public Rectangle2D.Double getMapModelZ() {
		return mapModelZ;
	}

	/**
	 * The larger side is used so the map is scaled as a square; an 800 by 600 component gives 800.
	 */
	protected int getMapSquareSize() {
		return Math.max(getWidth(), getHeight());
	}
	
	public abstract void updateLocation(Rectangle2D.Double locationModel);
	
	public MapStationsPainter getMapStationsPainter() {
		return mapStationsPainter;
	}

	public MapStationsPainter getMapStationsPainter2() {
		return mapStationsPainter2;
	}

	public MapBeamPainter getMapBeamPainter() {
		return mapBeamPainter;
	}

	public MapCursorModel getCursorModel() {
		return cursorModel;
	}

	public GridPainter getGridPainter() {
		return gridPainter;
	}

	public MapCursorModel getCursorModel2() {
		return cursorModel2;
	}

	public MapImage getMapImage() {
		return mapImage;
	}

	public void setMapImage(MapImage mapImage) {
		this.mapImage = mapImage;
	}
}
