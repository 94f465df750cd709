/*
 * A line between two named sites, both bound as required XML elements in site1, site2 order.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name="tSiteHyperbola", propOrder={"site1", "site2"})
class KMLHyperbola extends KMLLine implements KMLBase {   
	
	private String site1 = "Not set";
	private String site2 = "Not set";

	@XmlElement(name="site1", required=true, nillable=false)
	public String getSite1() {
		return site1;
	}
	
	public void setSite1(String site1) {
		this.site1 = site1;
	}
	
	@XmlElement(name="site2", required=true, nillable=false)
	public String getSite2() {
		return site2;
	}
	
	public void setSite2(String site2) {
		this.site2 = site2;
	}
	
	@Override
	protected String getDescription() {
		// Two list items fill the ul in the line's description, one per site name.
		return String.format("<li>KMLSite 1: %s</li><li>KMLSite 2: %s</li>", getSite1(), getSite2());
	}
}
