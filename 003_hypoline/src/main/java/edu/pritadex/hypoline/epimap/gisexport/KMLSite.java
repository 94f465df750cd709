/*
 * A named site written as one placemark with the site icon style. Its description holds the depth
 * over ground, and its point is the inherited coordinate.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

@XmlType(name="tSite")
class KMLSite extends KMLCoordinate implements KMLBase {
	
	private static final String siteTemplate =
		"<Placemark>" +
		"<name>%s</name>" +
		"<description><![CDATA[<ul><li>Depth over ground: %f</li></ul>]]></description>" +
		"<styleUrl>#site</styleUrl>" +		
		"<Point><coordinates>%f,%f,0</coordinates></Point>" +
		"</Placemark>";
	
	private double depthOverGround;
	private String name;	
	
	@XmlElement(name="depthoverground", required=true, nillable=false)
	public double getDepthOverGround() {
		return depthOverGround;
	}
	
	public void setDepthOverGround(double depthOverGround) {
		this.depthOverGround = depthOverGround;
	}
	
	@XmlElement(name="name", required=true, nillable=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void writeKML(final PrintWriter writer) {
		// Locale.ROOT keeps a dot as the decimal separator; a site at latitude 3, longitude 3
		// prints 3.000000,3.000000,0, longitude first.
		writer.printf(Locale.ROOT, siteTemplate, getName(), getDepthOverGround(), getLongitude(), getLatitude());		
	}
}
