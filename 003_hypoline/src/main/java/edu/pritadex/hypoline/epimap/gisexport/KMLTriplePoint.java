/*
 * A named point tied to three sites, written as one placemark with the triplePoint style. Its
 * description lists the three site names, and its position is the inherited coordinate.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * propOrder fixes the element order as name, then site1 to site3; the site getters carry no
 * XmlElement, so their element names come from the property names.
 */
@XmlType(name="tTriplePoint", propOrder={"name", "site1", "site2", "site3"})
class KMLTriplePoint extends KMLCoordinate implements KMLBase {
	
	private static final String triplePointTemplate = 
		"<Placemark><name>%s</name>" +
		"<description><![CDATA[<ul>" +
		"<li>KMLSite 1: %s</li>" +
		"<li>KMLSite 2: %s</li>" +
		"<li>KMLSite 3: %s</li>" +
		"</ul>]]></description>" +
		"<styleUrl>#triplePoint</styleUrl>" +
		"<Point><coordinates>%f,%f,0</coordinates></Point></Placemark>";
	
	private String name  = "Not set";
	private String site1 = "Not set";
	private String site2 = "Not set";
	private String site3 = "Not set";
	
	@XmlElement(name="name", required=true, nillable=false)
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getSite1() { return site1; }
	public void setSite1(String site1) { this.site1 = site1; }
	
	public String getSite2() { return site2; }
	public void setSite2(String site2) { this.site2 = site2; }	

	public String getSite3() { return site3; }
	public void setSite3(String site3) { this.site3 = site3; }
	
	@Override
	public void writeKML(final PrintWriter writer) throws IOException {
		// Argument order must follow the template: name, the three sites, then longitude and
		// latitude.
		writer.printf(Locale.ROOT, triplePointTemplate, getName(), getSite1(), getSite2(), getSite3(), 
						  getLongitude(), getLatitude());
	}
}
