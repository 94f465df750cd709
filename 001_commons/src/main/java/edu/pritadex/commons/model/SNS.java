/*
 * Holds one station's sites in fixed slots (north, west, east, center and six auxiliary slots),
 * along with an enabled flag, a layer-model id, a station id and a hypoline position that JAXB
 * writes to XML in the propOrder sequence. getSite and setSite map an SNSSiteType constant onto
 * the matching slot accessor. The getAll... methods flatten the non-null slots into ordered lists.
 * The filter values fl/fu and the healthy flag exist only in memory, and clone copies them
 * together with a separate copy of each site.
 */
package edu.pritadex.commons.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The SNS element contains a single-network-station (SNS) description. This also
 * represents the triplets (or multiple) of sites and their settings.
 *
 */
@XmlType(name="tSNS", propOrder = {
		"north",
		"west",
		"east",
		"center",
		"aux1",
		"aux2",
		"aux3",
		"aux4",
		"aux5",
		"aux6",
		"enabled",
		"layermodel",
		"hypolinePositionJAXB"
		})
public class SNS implements Cloneable {

	
	// ======================================================
	// ==== Sites
	// ======================================================
	private Site 	west 	= null;
	// Every site slot starts as null and may stay null; the list builders skip null slots and
	// clone keeps them null, so callers must not assume a role is filled.
	private Site 	center	= null;
	private Site 	north	= null;
	private Site 	east 	= null;
	// The six auxiliary slots are optional in XML, unlike the four compass slots whose getters are
	// marked required.
	private Site	aux1	= null; // auxiliary instruments
	private Site	aux2	= null;
	private Site	aux3	= null;
	private Site	aux4	= null;
	private Site	aux5	= null;
	private Site	aux6	= null;
	// ======================================================
	
	
	private boolean enabled = true;

	// Layer model (id) used by this station.
	private String layermodel 		= "";

	// UNDEFINED is the default position, and toString leaves it out of its text.
	public enum HypolinePosition {UNDEFINED, CENTER, NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST};
	
	// The station id is written as the required XML attribute "id" and defaults to the empty
	// string until set.
	private String id					= "";
	// Stored as an enum but exchanged with XML as its constant name through
	// getHypolinePositionJAXB and setHypolinePositionJAXB.
	private HypolinePosition hypolinePosition	= HypolinePosition.UNDEFINED;


	// ======================================================
	// ==== Live filter values for the traces linked to the sites in this SNS.
	// This information is not stored in the XML-file.
	// ======================================================
	
	private float fl = 0f;
	// Both filter values default to 0 and are excluded from XML through @XmlTransient; clone still
	// carries them over.
	private float fu = 0f;
	
	// ======================================================
	// ==== Health state.
	// This information is not stored in the XML-file.
	// ======================================================
	
	private boolean healthy = true;

	
	/**
	 * Method for streaming purposes to get all sites
	 * @return A list of sites for this SNS. The order is North, West, East, Center, followed by the auxiliary sites.
	 */
	public List<Site> getAllSites()
	{
		// Builds a new list on each call, so adding to or removing from the result leaves the
		// slots unchanged; the Site objects themselves are shared. With only center and north set,
		// the result is [north, center].
		List<Site> l = new ArrayList<Site>();
		Site[] a = new Site[]{getNorth(), getWest(), getEast(), getCenter(),
				getAux1(), getAux2(), getAux3(), getAux4(), getAux5(), getAux6()};
		for( Site s : a )
		{
			if( s != null )
				l.add( s );
		}
		
		return l;
	}
	
	/**
	 * Method for streaming purposes to get all sites with the center first 
	 * @return A list of sites for this SNS. The order is Center, North, West, East, followed by the auxiliary sites.
	 */
	public List<Site> getAllSitesCenterFirst()
	{
		// Same filtering as getAllSites with center moved to the front; with center, north and
		// aux2 set, the result is [center, north, aux2].
		List<Site> l = new ArrayList<Site>();
		Site[] a = new Site[]{getCenter(), getNorth(), getWest(), getEast(),
				getAux1(), getAux2(), getAux3(), getAux4(), getAux5(), getAux6()};
		for( Site s : a )
		{
			if( s != null )
				l.add( s );
		}
		
		return l;
	}
	
	/**
	 * Method for streaming purposes to get all satellite sites
	 * @return A list of sites for this SNS. The order is North, West, East, followed by the auxiliary sites.
	 */
	public List<Site> getAllSatellites()
	{
		// Leaves out the center slot, so an SNS with only a center site yields an empty list.
		List<Site> l = new ArrayList<Site>();
		Site[] a = new Site[]{getNorth(), getWest(), getEast(),
				getAux1(), getAux2(), getAux3(), getAux4(), getAux5(), getAux6()};
		for( Site s : a )
		{
			if( s != null )
				l.add( s );
		}
		
		return l;
	}
	
	// One constant per site slot; getSite and setSite translate it to the matching field accessor.
	public enum SNSSiteType {NORTH, WEST, EAST, CENTER, AUX1, AUX2, AUX3, AUX4, AUX5, AUX6};
	
	// Returns null when the requested slot is unset; a null argument fails in the switch with a
	// NullPointerException before any case is tried.
	public Site getSite( SNSSiteType snsSiteType )
	{
		Site site = null;
		switch( snsSiteType )
		{
		case CENTER:
			site = getCenter();
			break;
		case AUX1:
			site = this.getAux1();
			break;
		case AUX2:
			site = this.getAux2();
			break;
		case AUX3:
			site = this.getAux3();
			break;
		case AUX4:
			site = this.getAux4();
			break;
		case AUX5:
			site = this.getAux5();
			break;
		case AUX6:
			site = this.getAux6();
			break;
		case NORTH:
			site = this.getNorth();
			break;
		case EAST:
			site = this.getEast();
			break;
		case WEST:
			site = this.getWest();
			break;	
		// Reached only by a constant added to SNSSiteType without a matching case here.
		default: throw new NoSuchElementException();
		}
		return site;
	}

	// Passing a null site clears the slot, which removes it from every getAll... list.
	public void setSite( SNSSiteType sns_site, Site site )
	{
		switch( sns_site )
		{
		case CENTER:
			setCenter( site );
			break;
		case AUX1:
			this.setAux1( site );
			break;
		case AUX2:
			this.setAux2( site );
			break;
		case AUX3:
			this.setAux3( site );
			break;
		case AUX4:
			this.setAux4( site );
			break;
		case AUX5:
			this.setAux5( site );
			break;
		case AUX6:
			this.setAux6( site );
			break;
		case NORTH:
			this.setNorth( site );
			break;
		case EAST:
			this.setEast( site );
			break;
		case WEST:
			this.setWest( site );
			break;	
		default: throw new NoSuchElementException();
		}
	}

	@XmlAttribute(name = "id", required=true)
	public final String getID() {
		return id;
	}

	public final void setID(String id) {
		this.id = id;
	}

	// The four compass slots are marked required in XML, while aux1–aux6 are optional.
	@XmlElement(name = "west", required=true, nillable=false)
	public final Site getWest() {
		return west;
	}

	public final void setWest(Site west) {
		this.west = west;
	}

	@XmlElement(name = "north", required=true, nillable=false)
	public final Site getNorth() {
		return north;
	}

	public final void setNorth(Site north) {
		this.north = north;
	}

	@XmlElement(name = "center", required=true, nillable=false)
	public final Site getCenter() {
		return center;
	}

	public final void setCenter(Site center) {
		this.center = center;
	}

	@XmlElement(name = "east", required=true, nillable=false)
	public final Site getEast() {
		return east;
	}

	public final void setEast(Site east) {
		this.east = east;
	}

	@XmlElement(name = "aux1", required=false, nillable=false)
	public Site getAux1() {
		return aux1;
	}

	public void setAux1(Site aux1) {
		this.aux1 = aux1;
	}

	@XmlElement(name = "aux2", required=false, nillable=false)
	public Site getAux2() {
		return aux2;
	}

	public void setAux2(Site aux2) {
		this.aux2 = aux2;
	}

	@XmlElement(name = "aux3", required=false, nillable=false)
	public Site getAux3() {
		return aux3;
	}

	public void setAux3(Site aux3) {
		this.aux3 = aux3;
	}

	@XmlElement(name = "aux4", required=false, nillable=false)
	public Site getAux4() {
		return aux4;
	}

	public void setAux4(Site aux4) {
		this.aux4 = aux4;
	}

	@XmlElement(name = "aux5", required=false, nillable=false)
	public Site getAux5() {
		return aux5;
	}

	public void setAux5(Site aux5) {
		this.aux5 = aux5;
	}

	@XmlElement(name = "aux6", required=false, nillable=false)
	public Site getAux6() {
		return aux6;
	}

	public void setAux6(Site aux6) {
		this.aux6 = aux6;
	}

	// Health is runtime state only and is not marshalled.
	@XmlTransient
	public boolean isHealthy() {
		return healthy;
	}


	public void setHealthy(boolean healthy) {
		this.healthy = healthy;
	}
	
	// Builds "id layermodel (enabled|disabled)" and appends the hypoline position when it is not
	// UNDEFINED; for example id "ST1", layer model "LM", enabled, NORTH gives "ST1 LM (enabled)
	// NORTH".
	@Override
	public String toString()
	{
		String result = id + " " + layermodel;
		if( enabled )
			result += " (enabled)";
		else
			result += " (disabled)";
		if( hypolinePosition != HypolinePosition.UNDEFINED )
		{
			result += " " + hypolinePosition;
		}
		
		return result;
	}
	
	// Builds a new SNS through setters and clones each non-null site, so editing a site of the
	// copy leaves the original's sites untouched. Strings and enum values are shared. A new field
	// added to the class must also be copied here, or clones will fall back to its default.
	@Override
	public SNS clone()
	{
		SNS sns_clone = new SNS();
		sns_clone.setHealthy(this.isHealthy());
		sns_clone.setFl(this.getFl());
		sns_clone.setFu(this.getFu());
		
		sns_clone.setEnabled(this.isEnabled());
		sns_clone.setLayermodel(this.getLayermodel());
		sns_clone.setID(this.getID());

		sns_clone.setCenter((this.getCenter()!=null ? this.getCenter().clone() : null));
		sns_clone.setEast((this.getEast()!=null ? this.getEast().clone() : null));
		sns_clone.setNorth((this.getNorth()!=null ? this.getNorth().clone() : null));
		sns_clone.setWest((this.getWest()!=null ? this.getWest().clone() : null));

		sns_clone.setAux1((this.getAux1()!=null ? this.getAux1().clone() : null));
		sns_clone.setAux2((this.getAux2()!=null ? this.getAux2().clone() : null));
		sns_clone.setAux3((this.getAux3()!=null ? this.getAux3().clone() : null));
		sns_clone.setAux4((this.getAux4()!=null ? this.getAux4().clone() : null));
		sns_clone.setAux5((this.getAux5()!=null ? this.getAux5().clone() : null));
		sns_clone.setAux6((this.getAux6()!=null ? this.getAux6().clone() : null));

		sns_clone.setHypolinePosition(this.getHypolinePosition());

		return sns_clone;
		
	}
    
	// The enabled flag appears in XML under the element name "active" and defaults to true when
	// the element is absent.
	@XmlElement(name = "active", required=false, defaultValue = "true", nillable=false)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@XmlTransient
	public float getFl() {
		return fl;
	}

	public void setFl(float fl) {
		this.fl = fl;
	}

	@XmlTransient
	public float getFu() {
		return fu;
	}

	public void setFu(float fu) {
		this.fu = fu;
	}

	// The layer-model id is optional in XML and defaults to the empty string.
	@XmlElement(name = "layermodel", required=false, defaultValue = "", nillable=false)
	public String getLayermodel() {
		return layermodel;
	}

	public void setLayermodel(String layermodel) {
		this.layermodel = layermodel;
	}
	

	@XmlElement(name="hypolinePosition", required=false, defaultValue="UNDEFINED", nillable=false)
	public String getHypolinePositionJAXB() {
		return hypolinePosition.name();
	}
	// HypolinePosition.valueOf needs an exact, case-sensitive constant name: "north" or an unknown
	// string throws IllegalArgumentException during unmarshalling.
	public void setHypolinePositionJAXB(String hypolinePosition) {
		this.hypolinePosition = HypolinePosition.valueOf(hypolinePosition);
	}
	// Marked transient so that JAXB binds the position only once, through the string accessor
	// pair.
	@XmlTransient
	public HypolinePosition getHypolinePosition() {
		return hypolinePosition;
	}
	public void setHypolinePosition(HypolinePosition hypolinePosition) {
		this.hypolinePosition = hypolinePosition;
	}

}
