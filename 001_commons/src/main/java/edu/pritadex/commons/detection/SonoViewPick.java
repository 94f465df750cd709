/*
 * Records one onset pick as a millisecond time plus the trace IDs it was made on. In XML both are
 * attributes: the time goes through TimeMsXmlAdapter, and the IDs are joined into one
 * comma-separated string by a private getter and split back by setTraceIDsJAXB. copy() gives a
 * pick with its own array of IDs, which SonoViewDetection.deepclone uses.
 */
package edu.pritadex.commons.detection;

import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.TimeMsXmlAdapter;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType( name = "Pick" )
@XmlAccessorType(XmlAccessType.NONE)
/** Represents a pick made in the SonoView UI */
public class SonoViewPick implements JAXBSerializable {
    
    private long timeMs;
    private String[] traceIDs;
    
    /**
     * Constructor of class.
     */
    public SonoViewPick() {
	super();
    }

    /**
     * Constructor of class.
     */
    public SonoViewPick(long timeMs, String csv) {
	super();
	this.setTimeMs(timeMs);
	this.setTraceIDs(csv);
    }
    
    /**
     * Constructor of class.
     */
    public SonoViewPick(long timeMs, String[] traceIDs) {
	super();
	this.setTimeMs(timeMs);
	this.setTraceIDs(traceIDs);
    }
    
    public SonoViewPick copy() {
    	// Reads traceIDs.length, so the pick must already have its IDs set before it is copied.
    	String[] newTraceIDs = new String[traceIDs.length];
    	for (int i=0; i<newTraceIDs.length;i++) {
    		newTraceIDs[i]=new String(traceIDs[i]);
    	}
    	return new SonoViewPick(timeMs, newTraceIDs);
    }
    
    @XmlAttribute( required = true )
    @XmlJavaTypeAdapter(type=long.class, value=TimeMsXmlAdapter.class)
    public long getTimeMs() {
        return timeMs;
    }
    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }
    
    public String[] getTraceIDs() {
        return traceIDs;
    }
    @XmlTransient
    public void setTraceIDs(String[] traceIDs) {
        this.traceIDs = traceIDs;
    }
    @XmlTransient
    public void setTraceIDs(String csv) {
        // A limit of 0 drops trailing empty entries, so "A,B,," becomes ["A","B"], while an empty
        // entry between commas is kept.
        String[] traceIDs = csv.split(",", 0);
        this.traceIDs = traceIDs;
    }
    
    @XmlAttribute( name = "traceIDs", required = true )
    private String getTraceIDsJAXB() {
	// Joins the IDs with commas and no spaces, so ["A","B"] is written as "A,B", which the setter
	// below splits back into the same two IDs.
	String result="";
	for (String traceID : traceIDs) {
	    if (result.length()>0) {
		result+=",";
	    }
	    result+=traceID;
	}
        return result;
    }
    
    /**
     * Public counterpart of the private getter; JAXB pairs them through the traceIDs attribute and
     * routes the text through the CSV split.
     */
    public void setTraceIDsJAXB(String csv) {
       this.setTraceIDs(csv);
    }

    

}
