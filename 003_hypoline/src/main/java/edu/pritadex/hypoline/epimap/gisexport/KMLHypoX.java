/*
 * A single placemark for the hypoX: a coordinate extended with depth over ground, magnitude and
 * origin time. All three are bound as required XML elements and written into the placemark
 * description.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

@XmlType(name="tHypoX")
class KMLHypoX extends KMLCoordinate implements KMLBase {  
	
	/**
	 * Takes five format arguments in order: depth, magnitude, origin time, then longitude and
	 * latitude for the point.
	 */
	private final static String hypoXTemplate = 
		"<Placemark><name>KMLHypoX</name>" +
		"<description><![CDATA[<ul>" +
		"<li>Depth over ground: %f</li>" +
		"<li>Magnitude: %f</li>" +
		"<li>Origin Time: %s</li>" +
		"</ul>]]></description>" +
		"<styleUrl>#hypoX</styleUrl>" +
		"<Point><coordinates>%f,%f,0</coordinates></Point></Placemark>";
	
	/**
	 * An instance given only setLatitude and setLongitude, as in the example map, prints these
	 * defaults of 0, 0 and Not set.
	 */
	private double depthOverGround = 0;
	private double magnitude       = 0;
	private String originTime      = "Not set";
	
	@XmlElement(name="depthoverground", required=true, nillable=false)
	public double getDepthOverGround() {
		return depthOverGround;
	}
	
	public void setDepthOverGround(double depthOverGround) {
		this.depthOverGround = depthOverGround;
	}
	
	@XmlElement(name="magnitude", required=true, nillable=false)
	public double getMagnitude() {
		return magnitude;
	}
	
	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}
	
	@XmlElement(name="origintime", required=true, nillable=false)
	public String getOriginTime() {
		return originTime;
	}
	
	public void setOriginTime(String originTime) {
		this.originTime = originTime;
	}
	
	@Override
	public void writeKML(final PrintWriter writer) {
		// KML wants longitude first. Longitude 10, latitude 0 prints as 10.000000,0.000000,0 in
		// any default locale, altitude always 0.
		writer.printf(Locale.ROOT, hypoXTemplate, 
				getDepthOverGround(), 
				getMagnitude(),
				getOriginTime(),
				getLongitude(), getLatitude());
	}
}
