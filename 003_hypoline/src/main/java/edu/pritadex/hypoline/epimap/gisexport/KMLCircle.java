/*
 * A line tied to one site, whose site name becomes its description.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name="tSiteCirlce")
class KMLCircle extends KMLLine implements KMLBase { 
	
	private String site = "Not set";
	
	@XmlElement(name="site", required=true, nillable=false)
	public String getSite() {
		return site;
	}
	
	public void setSite(String site) {
		this.site = site;
	}
	
	/**
	 * Returns a list item because KMLLine places this text inside a ul.
	 */
	protected String getDescription() {
		return String.format("<li>KMLSite: %s</li>", getSite());
	}
}
