package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * This is the KML representation of a ZoomMap.
 * It represents a rectangular area, defined by a center Coordinate
 * and a halfAxis, which describes the distance from the center to
 * one of the edges.
 * It is used for creating KMZ exports from HypoLine.
 */
@XmlType(name = "tZoomMap", propOrder = { "halfAxis" })
class KMLZoomMap extends KMLCoordinate implements KMLBase {

	/**
	 * KML template for a zoom map rectangle.
	 */
	private static final String zoomMapTemplate =
			  "<Placemark>"
			+ "<name>KMLZoomMap</name>"
			+ "<description>Hypoline Window on GoogleEarth</description>"
			+ "<styleUrl>#hypoBox</styleUrl>"
			+ "<LineString><tessellate>1</tessellate>"
			+ "<coordinates>%f,%f,0 %f,%f,0 %f,%f,0 %f,%f,0 %f,%f,0</coordinates></LineString>"
			+ "</Placemark>";

	/**
	 * Half the rectangle size. This is the distance from the
	 * center of the ZoomMap to an edge.
	 */
	private double halfAxis = 0;

	/**
	 * Returns the half axis of this rectangle.
	 *
	 * @return the half axis of this rectangle.
	 */
	@XmlElement(name = "halfaxis", required = true, nillable = false)
	public double getHalfAxis() {
		return halfAxis;
	}

	/**
	 * Sets this halfAxis of this rectangle.
	 *
	 * @param halfAxis new half axis
	 */
	public void setHalfAxis(double halfAxis) {
		this.halfAxis = halfAxis;
	}

	/* (non-Javadoc)
	 * @see edu.pritadex.hypoline.epimap.gisexport.KMLBase#writeKML(java.io.PrintWriter)
	 */
	@Override
	public void writeKML(PrintWriter writer) {
		// The same halfAxis is applied to longitude and latitude, so it is in the coordinate's own
		// units. Example: center lon 10, lat 50 and halfAxis 0.5 give longitudes 9.5 and 10.5 and
		// latitudes 49.5 and 50.5.
		double lonLeftTop = getLongitude() - getHalfAxis();
		double lonRightTop = getLongitude() + getHalfAxis();
		double latLowerLeft = getLatitude() - getHalfAxis();
		double latUpperLeft = getLatitude() + getHalfAxis();

		// KML writes longitude before latitude. The five points run top-left, top-right,
		// bottom-right, bottom-left and back to top-left, so the LineString closes the box.
		writer.printf(Locale.ROOT, KMLZoomMap.zoomMapTemplate,
				lonLeftTop, latUpperLeft,
				lonRightTop, latUpperLeft,
				lonRightTop, latLowerLeft,
				lonLeftTop, latLowerLeft,
				lonLeftTop, latUpperLeft);
	}

}
