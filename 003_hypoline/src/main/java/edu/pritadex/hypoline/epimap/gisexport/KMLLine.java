/*
 * Shared KML writer for polylines. Name, color and coordinates are bound to XML here, and each
 * subclass supplies only getDescription. writeKML is final, so every line is written the same way:
 * a placemark opening with name, description and style, one coordinate triple per point, then the
 * closing tags.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

@XmlType(name="tAbstractLine", propOrder={"name", "color", "coordinates"})
abstract class KMLLine implements KMLBase {
	
	// The third argument builds the style id from the color, so color green yields #greenLine.
	final private static String startLineString =
		"<Placemark><name>%s</name>" +
		"<description><![CDATA[<ul>%s</ul>]]></description>" +
		"<styleUrl>#%sLine</styleUrl>" +
		"<LineString><extrude>0</extrude><tessellate>1</tessellate>" +
		"<coordinates>";
	
	// Longitude comes first and altitude is fixed at 0; the trailing space separates consecutive
	// triples.
	final private static String lineCoordinateString =
		"%f,%f,0 ";
		
	final private static String endLineString = 
		"</coordinates>" +
		"</LineString>" +
		"</Placemark>";
	
	private KMLCoordinate[] coordinates = new KMLCoordinate[] {};	
	private String name  = "Not set";
	private String color = "Not set";
	
	@XmlElement(name="name", required=true, nillable=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlElement(name="color", required=true, nillable=false)
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}	
	
	protected abstract String getDescription();
	
	@XmlElementWrapper(name="coordinates", required=true, nillable=false)
	@XmlElement(name="coordinate", nillable=false, required=false)
	public KMLCoordinate[] getCoordinates() {
		return coordinates;
	}
	
	public void setCoordinates(final KMLCoordinate[] coordinates) {
		this.coordinates = coordinates;
	}	
	
	@Override
	public final void writeKML(final PrintWriter writer) throws IOException {
		// No Locale is given here because only strings are formatted; the numeric coordinates
		// below use Locale.ROOT, so decimals print with a dot.
		writer.printf(startLineString, 
		              getName(),
		              getDescription(),
					  getColor());
		
		// An empty coordinates array yields an empty coordinates element.
		for (KMLCoordinate coordinate : coordinates) {
			writer.printf(Locale.ROOT, lineCoordinateString, coordinate.getLongitude(), coordinate.getLatitude());
		}
		writer.println(endLineString);
	}
}
