package edu.pritadex.commons.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * A path plus its drawing attributes and two station names. Status defaults to NonExistant and
 * type to OTHER.
 */
public class PolyModel {
	/**
	 * The stroke used to paint this poly.
	 */
	private Stroke stroke = new BasicStroke(1.0f);

	/**
	 * The color of the lines of this poly.
	 */
	private Color lineColor = Color.BLACK;

	/**
	 * The fill color of this poly.
	 */
	private Color fillColor = Color.WHITE;

	/**
	 * A flag telling wether this poly is to be drawn as a polyline or not. The only difference is that if polyline is true, the last point is not connected to the
	 * first.
	 */
	private boolean polyline = true;
	/**
	 * A flag telling wether this poly is to be drawn as a polygon or not. The only difference is that if polygon is true, the last point is connected to the first.
	 */
	private boolean polygon = false;

	/**
	 * Even-odd winding: where parts of a closed path overlap, fill alternates between inside and
	 * outside.
	 */
	private GeneralPath polyPath;
	private String station1;
	private String station2;
	private ValidStatus valid = ValidStatus.NonExistant;
	private PolyType type = PolyType.OTHER;

	public static enum ValidStatus {
		NonExistant,
		Valid,
		Outside,
		Invalid
	}

	public static enum PolyType {
		PP_HYPERBOLA, SP_CIRCLE, OTHER
	}

	/**
	 * smallestSerieSize is only the path's initial point capacity, not a limit. The path starts
	 * with a moveTo, so lineTo calls may follow at once.
	 */
	public PolyModel(float startX, float startY, int smallestSerieSize, String station1, String station2, PolyType type) {
		this(smallestSerieSize);
		polyPath.moveTo(startX, startY);
		this.station1 = station1;
		this.station2 = station2;
		this.type = type;
	}

	private PolyModel() {
		this(new GeneralPath(GeneralPath.WIND_EVEN_ODD));
	}

	private PolyModel(int smallestSerieSize) {
		this(new GeneralPath(GeneralPath.WIND_EVEN_ODD, smallestSerieSize));
	}

	private PolyModel(float startX, float startY) {
		this(1);
		polyPath.moveTo(startX, startY);
	}

	private PolyModel(GeneralPath polygon) {
		this.polyPath = polygon;
	}

	/**
	 * @return the outline
	 */
	public final Color getLineColor() {
		return lineColor;
	}

	/**
	 * @param lineColor
	 *            the outline to set
	 */
	public final void setLineColor(final Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * @return the fillColor
	 */
	public final Color getFillColor() {
		return fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public final void setFillColor(final Color fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * @return the polygon
	 */
	public final boolean isPolygon() {
		return polygon;
	}

	/**
	 * @param polyline
	 *            the polyline to set
	 */
	public final void setPolyline(final boolean polyline) {
		// Independent of polygon: setting one flag never clears the other.
		this.polyline = polyline;
	}

	/**
	 * @return the polyline
	 */
	public final boolean isPolyline() {
		return polyline;
	}

	/**
	 * @param polygon
	 *            the polygon to set
	 */
	public final void setPolygon(final boolean polygon) {
		this.polygon = polygon;
	}

	/**
	 * Returns the live path, so changes made through it alter this model.
	 */
	public GeneralPath getPath() {
		return polyPath;
	}

	public final void moveTo(final float x, final float y) {
		polyPath.moveTo(x, y);
	}

	public final void lineTo(final float x, final float y) {
		polyPath.lineTo(x, y);
	}

	/**
	 * Also drops the starting point, so the next segment must begin with moveTo or GeneralPath
	 * throws IllegalPathStateException.
	 */
	public final void reset() {
		polyPath.reset();
	}

	public final void closePath() {
		// Joins the current point back to the most recent moveTo point.
		polyPath.closePath();
	}

	/**
	 * Leaves this path unchanged. transform below modifies it in place.
	 */
	public final Shape createTransformedShape(final AffineTransform at) {
		return polyPath.createTransformedShape(at);
	}

	public final void transform(final AffineTransform at) {
		polyPath.transform(at);
	}

	public String getStation1() {
		return station1;
	}

	public void setStation1(String stationID1) {
		this.station1 = stationID1;
	}

	public String getStation2() {
		return station2;
	}

	public void setStation2(String stationID2) {
		this.station2 = stationID2;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public ValidStatus getValid() {
		return valid;
	}

	public void setValid(ValidStatus valid) {
		this.valid = valid;
	}

	public PolyType getType() {
		return type;
	}

	public void setType(PolyType type) {
		this.type = type;
	}

}
