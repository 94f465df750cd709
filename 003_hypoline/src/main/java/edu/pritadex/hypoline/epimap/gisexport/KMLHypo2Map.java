/*
 * Root of the JAXB-bound map model and the top-level KML writer. Its properties hold a zoom map,
 * an optional hypoX, arrays of sites, hyperbolae, circles and triple points, and an optional
 * triple point area. propOrder fixes their element order in the XML. writeKML prints a fixed
 * header of styles, delegates to each part's own writeKML inside three named folders, then closes
 * the document. The parts point at the header's style ids through styleUrl, so a part naming an id
 * not defined here gets no matching style.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import edu.pritadex.commons.util.JAXBSerializable;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;

@XmlRootElement(name="hypo2map")
@XmlType(name="tHypo2Map", 
		propOrder={"zoomMap", "hypoX", "sites", "siteHyperbolae", "siteCircles", "triplePoints", "triplePointArea"})
class KMLHypo2Map implements KMLBase, JAXBSerializable {
	
	/**
	 * Prefix of the KML output. Defines all styles used by the current object.
	 */	
	private final static String headerTemplate = "<?xml version= \"1.0\" encoding=\"UTF-8\"?>" +
		"<kml xmlns=\"http://earth.google.com/kml/2.2\"><Document>" +
		"<name>KMLHypo2Map</name>" +
		"<Style id=\"yellowLineGreenPoly\"><LineStyle><color>7f00ffff</color><width>8</width></LineStyle></Style>" +
		"<Style id=\"redLine\"><LineStyle><color>7f0000ff</color><width>8</width></LineStyle></Style>" +
		"<Style id=\"lightredLine\"><LineStyle><color>7f3333FF</color><width>8</width></LineStyle></Style>" +
		"<Style id=\"greenLine\"><LineStyle><color>7f00ff00</color><width>8</width></LineStyle></Style>" +
		"<Style id=\"blueLine\"><LineStyle><color>7fff0000</color><width>8</width></LineStyle></Style>" + 
		"<Style id=\"triplePoint\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href>"+
			"</Icon></IconStyle></Style>" +
		"<Style id=\"hypoBox\"><LineStyle><color>7f000000</color><width>8</width></LineStyle></Style>" + 
		"<Style id=\"hypoX\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/hospitals.png</href>" + 
			"</Icon></IconStyle></Style>" + 
		"<Style id=\"site\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/triangle.png</href>" + 
			"</Icon></IconStyle></Style>";
	
	/**
	 * Folder prefix
	 */
	private final static String folderStartTemplate = "<Folder><name>%s</name>";
	
	/**
	 * Folder suffix
	 */
	private final static String folderEndTemplate = "</Folder>";
	
	/**
	 * Suffix of the KML output
	 */
	private final static String footerTemplate = "</Document></kml>";
	
	// Array fields start empty rather than null, so a map built without setters still writes its
	// three folders, just with no entries. zoomMap starts as a fresh instance, which lets writeKML
	// call it without a check.
	private KMLZoomMap zoomMap = new KMLZoomMap();
	// hypoX and triplePointArea may stay null; writeKML checks both and skips them when unset.
	private KMLHypoX hypoX = null;
	private KMLSite[] sites = new KMLSite[] {};	
	private KMLHyperbola[] siteHyperbolae = new KMLHyperbola[] {};
	private KMLCircle[] circles = new KMLCircle[] {};
	private KMLTriplePoint[] triplePoints = new KMLTriplePoint[] {};	
	private KMLTriplePointArea triplePointArea = null;
	
	@XmlElement(name="zoommap", required=true, nillable=false)
	public KMLZoomMap getZoomMap() {
		return zoomMap;
	}
	
	public void setZoomMap(KMLZoomMap zoomMap) {
		this.zoomMap = zoomMap;
	}

	@XmlElement(name="hypox", required=false, nillable=false)
	public KMLHypoX getHypoX() {
		return hypoX;
	}
	
	public void setHypoX(final KMLHypoX hypoX) {
		this.hypoX = hypoX;
	}
	
	// In the schema the wrapper element is required while its entries are optional, so zero sites
	// is valid; the same holds for hyperbolae, circles and triple points.
	@XmlElement(name="site", required=false)
	@XmlElementWrapper(name="sites", required=true, nillable=false)
	public KMLSite[] getSites() {
		return sites; 
	}

	public void setSites(final KMLSite[] sites) {
		this.sites = sites;
	}
	
	@XmlElement(name="hyperbola", required=false)
	@XmlElementWrapper(name="hyperbolae", required=true, nillable=false)
	public KMLHyperbola[] getSiteHyperbolae() {
		return siteHyperbolae;
	}
	
	public void setSiteHyperbolae(final KMLHyperbola[] siteHyperbolae) {
		this.siteHyperbolae = siteHyperbolae;
	}
	
	// The getter is named getSiteCircles but the field is circles; the XML names come from the
	// annotations, with circles wrapping circle.
	@XmlElement(name="circle", required=false)
	@XmlElementWrapper(name="circles", required=true, nillable=false)
	public KMLCircle[] getSiteCircles() {
		return circles;
	}
	
	public void setSiteCircles(KMLCircle[] circles) {
		this.circles = circles;
	}
	
	@XmlElement(name="triplepoint", required=false)
	@XmlElementWrapper(name="triplepoints", required=true, nillable=false)
	public KMLTriplePoint[] getTriplePoints() {
		return triplePoints;
	}
	
	public void setTriplePoints(final KMLTriplePoint[] triplePoints) {
		this.triplePoints = triplePoints;
	}	
	
	@XmlElement(name="triplepointarea", required=false, nillable=false)
	public KMLTriplePointArea getTriplePointArea() {
		return triplePointArea;
	}
	
	public void setTriplePointArea(KMLTriplePointArea triplePointArea) {
		this.triplePointArea = triplePointArea;
	}
	
	@Override
	public void writeKML(final PrintWriter writer) throws IOException {
		// The header goes out through print, not printf, so its text is never scanned for format
		// specifiers. Output order is header, zoom map, hypoX if set, then the Sites, Hyperbolae
		// and TriplePoints folders, with the footer last.
		writer.print(headerTemplate);					
		zoomMap.writeKML(writer);
		
		// Optional
		if (hypoX != null) { hypoX.writeKML(writer); }
		
		writer.printf(folderStartTemplate, "Sites");
		for (KMLSite site : sites) { site.writeKML(writer); }
		writer.print(folderEndTemplate);
		
		writer.printf(folderStartTemplate, "Hyperbolae");
		for (KMLHyperbola siteHyperbola : siteHyperbolae) { siteHyperbola.writeKML(writer); }
		// Circles share the Hyperbolae folder and are written after the hyperbolae.
		for (KMLCircle circle : circles) { circle.writeKML(writer); }
		writer.print(folderEndTemplate);
		
		writer.printf(folderStartTemplate, "TriplePoints");		
		
		// Optional
		if (getTriplePointArea() != null) { getTriplePointArea().writeKML(writer); }
		
		// Inside TriplePoints the area outline comes before the points.
		for (KMLTriplePoint triplePoint : triplePoints) { triplePoint.writeKML(writer); }
		writer.print(folderEndTemplate);
		writer.print(footerTemplate);
	}

}
