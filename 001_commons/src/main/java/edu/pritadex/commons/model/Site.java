/*
 * Describes one station site: its x/y/z offsets in km, static and clock values in milliseconds,
 * the ids of its Z, EW and NS traces, magnitude and pick corrections, and a trace-activity
 * selector, exposed to JAXB as a bean extending AbstractBean. Several XML element names differ
 * from the property names (x, y, z, static, clock), and some mappings are annotated on setters
 * rather than getters. clone copies every field into a fresh instance through the setters.
 */
package edu.pritadex.commons.model;

import edu.pritadex.commons.ui.AbstractBean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * This data bean stores "general" information about a station site:
 * its offsets, time corrections and the identifiers of its traces.
 *
 */
@XmlType(name = "tThreeComponentSite", propOrder = {
		"XOffsetKm", 
		"YOffsetKm", 
		"ZOffsetKm", 
		"staticMs", 
		"clockMs", 
		"traceZ", 
		"traceEW", 
		"traceNS", 
		"mlCorrection", 
		"pPickCorrection", 
		"sPickCorrection", 
		"traceActive",
		"active"
		})
public class Site extends AbstractBean implements Cloneable {

	public enum SiteRole {CENTER, SATELLITE, OTHER};

	// Held in the traceActive field; YES is the default both for a new object and when XML omits
	// the element.
	public enum TraceActive {
		YES,
		CENTER,
		WEST,
		EAST,
		NORTH,
		AUX1,
		AUX2,
		AUX3,
		AUX4,
		AUX5,
		AUX6,
		EMPTY,
		MEAN
	};
	private static final long serialVersionUID = 1L;
	// The three offsets map to the required XML elements x, y and z.
	private double xOffsetKm;
	private double yOffsetKm;
	private double zOffsetKm;
	// staticMs and clockMs are optional in XML, where they default to 0.
	private long	staticMs;
    private long	clockMs;
	private String	id;
	private String traceZ;
	
	// The EW and NS trace ids stay null unless set, so a site may carry only its required Z trace.
	private String traceEW = null;

	private String traceNS = null;

	// All three corrections default to zero and are optional in XML.
	private float mlCorrection = 0f;
	private double pPickCorrection = 0d;
	private double sPickCorrection = 0d;

	// This deprecated flag is still marshalled as "active"; neither constructor assigns it, so it
	// stays true unless setActive is called.
	private boolean active = true;

	private TraceActive traceActive = TraceActive.YES;
	
	// Used by JAXB unmarshalling. It leaves the trace ids and offsets unset and traceActive at
	// YES, so the XML or the setters must fill them.
	public Site(){} // JAXB

	// Sets the Z trace only; traceEW, traceNS and active keep their defaults of null, null and
	// true. staticCoordVal and clockVal are stored directly as staticMs and clockMs.
	public Site(
			String id,
			String traceZ, 
			double x,
			double y,
			double z,
			long staticCoordVal,
			long clockVal,
			TraceActive traceActive,
			float mlCorrection,
			double pCorrectionSec,
			double sCorrectionSec)
	{
		this.id			= id;
		this.traceZ 	= traceZ;

		this.xOffsetKm	= x;
		this.yOffsetKm 	= y;
		this.zOffsetKm 	= z;
		
		this.staticMs 	= staticCoordVal;
        this.clockMs 	= clockVal;

        this.traceActive= traceActive;
        this.mlCorrection = mlCorrection;
        this.pPickCorrection = pCorrectionSec;
        this.sPickCorrection = sCorrectionSec;
        
	}
	
	@XmlElement( name = "x", required = true, nillable = false )
	public double getXOffsetKm() {
		return xOffsetKm;
	}

	@XmlElement( name = "y", required = true, nillable = false )
	public double getYOffsetKm() {
		return yOffsetKm;
	}

	@XmlElement( name = "z", required = true, nillable = false )
	public double getZOffsetKm() {
		return zOffsetKm;
	}

	@XmlElement( name = "clock", required = false, defaultValue = "0", nillable = false )
	public long getClockMs() {
		return clockMs;
	}

    @XmlElement( name = "static", required = false, defaultValue = "0", nillable = false)
	public long getStaticMs() {
		return staticMs;
	}

    @XmlAttribute (name = "id", required = true)
	public String getId() {
	    return id;
	}
 
	@XmlElement( name = "traceZ", required = true, nillable = false )
	public String getTraceZ() {
		return traceZ;
	}

	public void setXOffsetKm(double xOffsetKm) {
		this.xOffsetKm = xOffsetKm;
	}

	public void setYOffsetKm(double yOffsetKm) {
		this.yOffsetKm = yOffsetKm;
	}

	public void setZOffsetKm(double zOffsetKm) {
		this.zOffsetKm = zOffsetKm;
	}

	public void setClockMs(long clockMilliseconds) {
		this.clockMs = clockMilliseconds;
	}

	public void setStaticMs(long staticMilliseconds) {
		this.staticMs = staticMilliseconds;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTraceZ(String traceZ) {
		this.traceZ = traceZ;
	}

	@XmlElement( name = "traceEW", required = false, nillable = false )
    public String getTraceEW() {
		return traceEW;
	}

	public void setTraceEW(String traceEW) {
		this.traceEW = traceEW;
	}

	@XmlElement( name = "traceNS", required = false, nillable = false )
	public String getTraceNS() {
		return traceNS;
	}

	public void setTraceNS(String traceNS) {
		this.traceNS = traceNS;
	}

	
    // Copies every field, including the deprecated active flag and both horizontal trace ids,
    // through the setters; the string ids are shared rather than duplicated. A field added to Site
    // must also be copied here, or clones held by SNS.clone will lose it.
    @Override
    public Site clone()
    {
        Site site_clone = new Site();
        site_clone.setId(this.getId());
        site_clone.setTraceZ(this.getTraceZ());
        
        site_clone.setTraceEW(this.getTraceEW());
        site_clone.setTraceNS(this.getTraceNS());

        site_clone.setXOffsetKm(this.getXOffsetKm());
        site_clone.setYOffsetKm(this.getYOffsetKm());
        site_clone.setZOffsetKm(this.getZOffsetKm());
        
        site_clone.setMlCorrection(this.getMlCorrection());
        site_clone.setpPickCorrection(this.getpPickCorrection());
        site_clone.setsPickCorrection(this.getsPickCorrection());

        
        site_clone.setStaticMs(this.getStaticMs());
        site_clone.setClockMs(this.getClockMs());
    	
        site_clone.setActive(this.isActive());
        site_clone.setTraceActive(this.getTraceActive());
        
        return site_clone;
    }

	public TraceActive getTraceActive() {
		return traceActive;
	}

	// The XML mapping for traceActive is declared on the setter, with YES as the default when the
	// element is absent.
	@XmlElement(name = "traceActive", required = false, defaultValue="YES", nillable = false)
	public void setTraceActive(TraceActive traceActive) {
		this.traceActive = traceActive;
	}

	@Deprecated
	public void setActive(boolean active) {
		this.active = active;
	}

	// Still written to XML despite the deprecation, so removing it changes the marshalled output.
	@Deprecated
	@XmlElement(name = "active", required = false, defaultValue = "true", nillable = false)
	public boolean isActive() {
		return active;
	}

	public float getMlCorrection() {
		return mlCorrection;
	}

	// The mapping for mlCorrection, and for both pick corrections below, is annotated on the
	// setter.
	@XmlElement( name = "mlCorrection", required = false, nillable = false )
	public void setMlCorrection(float mlCorrection) {
		this.mlCorrection = mlCorrection;
	}
	public double getpPickCorrection() {
		return pPickCorrection;
	}
	@XmlElement( name = "pPickCorrection", required = false, nillable = false )
	public void setpPickCorrection(double pCorrectionSeconds) {
		this.pPickCorrection = pCorrectionSeconds;
	}
	public double getsPickCorrection() {
		return sPickCorrection;
	}
	@XmlElement( name = "sPickCorrection", required = false, nillable = false )
	public void setsPickCorrection(double sCorrectionSeconds) {
		this.sPickCorrection = sCorrectionSeconds;
	}
	
	
}
