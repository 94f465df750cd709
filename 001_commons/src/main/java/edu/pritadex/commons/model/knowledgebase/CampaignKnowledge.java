/*
 * Holds the campaign-wide settings and maps them to and from XML through JAXB annotations on the
 * getters. The settings are the time span, the resampling mode, a reference point, the station map
 * offsets, two F-K parameter sets and the repeating-value flag. The inherited load() reads an
 * object of this class with JAXBUtil.readXML and copies its fields into this instance via
 * setValues. createDefault instead derives the time span from the trace metadata. Times are held
 * internally as epoch milliseconds but written as ISO date strings, so the epoch accessors are
 * transient and the string accessors format and parse. The nested FKMap, MapPoint and
 * StationOffset classes are plain value holders whose copy constructors back setValuesByValue.
 */
package edu.pritadex.commons.model.knowledgebase;

import edu.pritadex.commons.model.TraceMetadata;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.io.File;
import java.text.ParseException;

/**
 * propOrder lists bean property names taken from the annotated getters, not field names, which is
 * why campaignStart appears rather than campaignEpochStart. campaignName is left out because it is
 * mapped as an attribute, and the global sample rate because its getter is transient.
 */
@XmlRootElement(name = "campaign")
@XmlType(name = "tCampaignKnowledge", propOrder={
		"campaignStart", 
		"campaignEnd", 
		"resamplingMode", 
		"referencePoint", 
		"stationMap", 
		"sFKMap",
		"pFKMap",
		"repeatingValuesNan"
})
public final class CampaignKnowledge extends AbstractKnowledge<CampaignKnowledge> {

	private static final long serialVersionUID = 8291123127694049085L;
	
	private static final String CAMPAIGN_RELATIVE_FILENAME = "campaign.xml";
	
	// Epoch milliseconds; 0 remains in place if a date string in the XML fails to parse.
	private long campaignEpochStart = 0L;
	private long campaignEpochEnd = 0L;
	// Written by createDefault and copied by setValues, but getGlobalSamplerate computes its
	// result from resamplingMode and does not read this field.
	private float globalSamplerate = 400F;
	
	// Index passed to DefaultResamplingModes.getModeByIndex.
	private int resamplingMode = 1;

	private String campaignName = "";
	private MapPoint referencePoint = new MapPoint();
	
	// F-K-MAPS
	private FKMap pFKMap = new FKMap();
	private FKMap sFKMap = new FKMap();

	// Internal map.
	private StationOffset stationMap = new StationOffset();

	// If true, values that are detected to be a repeating value will not be 
	// loaded into the traces. Instead the traces will contain NAN. 
	private boolean repeatingValuesNan = false;
	
	
	/**
	 * Constructor called by JAXB.
	 */
	public CampaignKnowledge() {
		// With a null file this instance has nothing to load from or store to; Knowledgebase
		// creates one only to ask for its relative file name.
		super(CampaignKnowledge.class, null);
	}

	public CampaignKnowledge(File knowledgeFile) {
		super(CampaignKnowledge.class, knowledgeFile);
	}


	@Override
	protected String getRelativeFilename() {
		return CAMPAIGN_RELATIVE_FILENAME;
	}
	
	@Override
	public void setValues(CampaignKnowledge other) {
		// Nested objects are shared by reference, so after load() this instance holds the very
		// objects built by the XML reader, and later edits through either reference are seen by
		// both.
		this.campaignEpochStart = other.campaignEpochStart;
		this.campaignEpochEnd = other.campaignEpochEnd;
		this.globalSamplerate = other.globalSamplerate;
		this.resamplingMode = other.resamplingMode;
		this.campaignName = other.campaignName;
		this.referencePoint = other.referencePoint;
		this.stationMap = other.stationMap;
		this.pFKMap = other.pFKMap;
		this.sFKMap = other.sFKMap;
		this.repeatingValuesNan = other.repeatingValuesNan;
	}
	
	@Override
	public void setValuesByValue(CampaignKnowledge other) {
		// Starts with the reference copy, then replaces all four nested objects with fresh copies
		// so this instance no longer shares them with other. campaignName stays shared, which is
		// harmless since strings are immutable.
		setValues(other);
		this.referencePoint = new MapPoint(other.referencePoint);
		this.stationMap = new StationOffset(other.stationMap);
		this.pFKMap = new FKMap(other.pFKMap);
		this.sFKMap = new FKMap(other.sFKMap);
	}

	
	@XmlElement(name = "campaignstart")
	public final String getCampaignStart() {
		// Formats the stored epoch milliseconds as an ISO date-time string for the XML element.
		return DateTimeUtil.formatDateTimeISO(campaignEpochStart);
	}
	public final void setCampaignStart(String campaignStart) {
		try {
			// JAXB calls this setter while reading. On a parse error the error is logged and the
			// previous epoch value is kept, so a malformed date leaves the default of 0.
			setCampaignEpochStart(DateTimeUtil.parseDateTime(campaignStart).getTimeInMillis());
		} catch (ParseException e) {
			LogUtil.error(getClass(), "Bad date format: " + campaignStart, true);
		}
	}
	
	@XmlElement(name = "campaignend")
	public final String getCampaignEnd() {
		return DateTimeUtil.formatDateTimeISO(campaignEpochEnd);
	}
	public final void setCampaignEnd(String campaignEnd) {
		try {
			setCampaignEpochEnd(DateTimeUtil.parseDateTime(campaignEnd).getTimeInMillis());
		} catch (ParseException e) {
			LogUtil.error(getClass(), "Bad date format: " + campaignEnd,true);
		}
		
	}
	
	/**
	 * Does not get stored in campaign.xml as we only save the human readable date.
	 */
	@XmlTransient
	public final long getCampaignEpochStart() {
		return campaignEpochStart;
	}
	public final void setCampaignEpochStart(long campaignStart) {
		this.campaignEpochStart = campaignStart;
	}
	
	/**
	 * Does not get stored in campaign.xml as we only save the human readable date.
	 */
	@XmlTransient
	public final long getCampaignEpochEnd() {
		return campaignEpochEnd;
	}
	public final void setCampaignEpochEnd(long campaignEnd) {
		this.campaignEpochEnd = campaignEnd;
	}

	/**
	 * Does not get stored in campaign.xml as we calculate this based on the resamplingMode,
	 * see DefaultResamplingModes
	 */
	@XmlTransient
	public final float getGlobalSamplerate() {
		// Derived on every call from the current resampling mode, so changing the mode index
		// changes the reported rate at once.
		return DefaultResamplingModes.getModeByIndex(this.resamplingMode).getMasterSamplingRate();
	}

	@XmlElement(name = "resamplingmode")
	public final int getResamplingMode() {
		return resamplingMode;
	}
	public final void setResamplingMode(int index) {
		this.resamplingMode = index;
	}
	
	/**
	 * @return the referencePoint
	 */
	@XmlElement(name = "referencepoint", required = true)
	public MapPoint getReferencePoint() {
		return referencePoint;
	}
	/**
	 * @param referencePoint the referencePoint to set
	 */
	public void setReferencePoint(MapPoint referencePoint) {
		this.referencePoint = referencePoint;
	}

	/**
	 * @return the stationMap
	 */
	@XmlElement(name = "stationmap", required = true)
	public StationOffset getStationMap() {
		return stationMap;
	}

	/**
	 * @param stationMap the stationMap to set
	 */
	public void setStationMap(StationOffset stationMap) {
		this.stationMap = stationMap;
	}

	// Written as the name attribute of the campaign root element; required = false lets files
	// without it load with the empty-string default.
	@XmlAttribute(name = "name", required = false)
	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String name) {
		this.campaignName = name;
	}
	
	@Override
	public void createDefault() {
		// The sentinels make the first trace replace all three values. If the trace provider lists
		// no traces, the sentinels remain as the defaults.
		campaignEpochStart = Long.MAX_VALUE;
		campaignEpochEnd = Long.MIN_VALUE;
		globalSamplerate = Float.MAX_VALUE;
		
		// Depends on SuiteManager.INSTANCE already having a trace provider, because every listed
		// trace's metadata is requested from it.
		for (TraceMetadata metadata : SuiteManager.INSTANCE.getTraceProvider().requestMetadata(SuiteManager.INSTANCE.getTraceProvider().listTraces())) {

			// Keeps the lowest original sample rate seen; traces at 200 and 100 leave 100.
			if (metadata.getOriginalSamplerate() < globalSamplerate) {
				globalSamplerate = metadata.getOriginalSamplerate();
			}
			// Metadata times are in seconds. They are converted to milliseconds before the cast,
			// so fractional seconds are kept: 12.7 s is stored as 12700 ms.
			if (metadata.getStartEpochTime() * 1000.0 < campaignEpochStart) {
				campaignEpochStart = (long)(metadata.getStartEpochTime() * 1000.0);
			}
			if (metadata.getEndEpochTime() * 1000.0 > campaignEpochEnd) {
				// Tracks the latest end; ends of 50.0 s and 80.25 s leave 80250 ms.
				campaignEpochEnd = (long)(metadata.getEndEpochTime() * 1000.0);
			}
		}
	}
	
	/**
	 * @return the pFKMap
	 */
	@XmlElement(name = "pfkmap", required = true)
	public FKMap getpFKMap() {
		return pFKMap;
	}

	/**
	 * @param pFKMap the pFKMap to set
	 */
	public void setpFKMap(FKMap pFKMap) {
		this.pFKMap = pFKMap;
	}
	
	/**
	 * @return the sFKMap
	 */
	@XmlElement(name = "sfkmap", required = true)
	public FKMap getsFKMap() {
		return sFKMap;
	}

	/**
	 * @param sFKMap the sFKMap to set
	 */
	public void setsFKMap(FKMap sFKMap) {
		this.sFKMap = sFKMap;
	}	
	
	
	@XmlElement(name = "repeatingValuesNan")
	public boolean getRepeatingValuesNan() {
		return repeatingValuesNan;
	}

	public void setRepeatingValuesNan(boolean repeatingValuesNan) {
		this.repeatingValuesNan = repeatingValuesNan;
	}
	
	/**
	 * Helper object that contains the F-K map parameters.
	 */
	@XmlType(name = "FKMap", propOrder={"length", "shift", "flow", "fup"})
	public static class FKMap {

		// Defaults used when a new campaign is created or when an F-K map element lacks a value.
		private double length = 1.0;
		private double shift = 3.0;
		private double flow = 2.0;
		private double fup = 4.0;
		
		public FKMap() {
		}

		
		public FKMap(FKMap other) {
			this();
			setValues(other);
		}
		
		// Copies all four doubles, so an FKMap built by the copy constructor is independent of its
		// source.
		public void setValues(FKMap other) {
			this.length = other.length;
			this.shift = other.shift;
			this.flow = other.flow;
			this.fup = other.fup;
		}
		

		public double getLength() {
			return length;
		}
		public void setLength(double length) {
			this.length = length;
		}
		
		public double getShift() {
			return shift;
		}
		public void setShift(double shift) {
			this.shift = shift;
		}
		
		public double getFlow() {
			return flow;
		}
		public void setFlow(double flow) {
			this.flow = flow;
		}

		public double getFup() {
			return fup;
		}
		public void setFup(double fup) {
			this.fup = fup;
		}
		
	}	
	
	/**
	 * Helper object that contains reference points to project UTM matrix.
	 */
	@XmlType(name = "MapPoint", propOrder={"latitude", "longitude", "height"})
	public static class MapPoint {

		// Reference points.
		private double latitude = 0;
		private double longitude = 0;
		private double height = 0;
		
		public MapPoint() {
		}

		
		public MapPoint(MapPoint other) {
			this();
			setValues(other);
		}
		
		// Copies through the getters; the three values are primitives, so no state is shared
		// afterwards.
		public void setValues(MapPoint other) {
			this.height = other.getHeight();
			this.latitude = other.getLatitude();
			this.longitude = other.getLongitude();
		}
		

		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		
		public double getHeight() {
			return height;
		}
		public void setHeight(double height) {
			this.height = height;
		}
		
	}	
	
	/**
	 * Helper object that contains the station offsets and size on the map.
	 */
	@XmlType(name = "StationOffset", propOrder={"halfsize", "XOffset","YOffset"})
	public static class StationOffset {

		private double xOffset = 0;
		private double yOffset = 0;
		// Default half size is 2, while both offsets start at 0.
		private double halfsize = 2;
		
		public StationOffset() {
		}

		public StationOffset(StationOffset other) {
			this();
			setValues(other);
		}
		
		// The element is named x-offset, but propOrder refers to it by the property name XOffset,
		// which keeps its capitals because the getter name begins with two capital letters.
		@XmlElement(name = "x-offset")
		public double getXOffset() {
			return xOffset;
		}
		public void setXOffset(double xOffset) {
			this.xOffset = xOffset;
		}
		
		@XmlElement(name = "y-offset")
		public double getYOffset() {
			return yOffset;
		}
		public void setYOffset(double yOffset) {
			this.yOffset = yOffset;
		}
		
		public double getHalfsize() {
			return halfsize;
		}
		public void setHalfsize(double halfsize) {
			this.halfsize = halfsize;
		}
		
		// Copies all three values through the getters, giving the copy constructor an independent
		// StationOffset.
		public void setValues(StationOffset other) {
			this.xOffset = other.getXOffset();
			this.yOffset = other.getYOffset();
			this.halfsize = other.getHalfsize();
		}
	}
	
}
