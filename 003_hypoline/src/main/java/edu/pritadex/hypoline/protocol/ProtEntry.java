/*
 * Holds the results of one event in a tree of nested value classes: picks, amplitudes, views,
 * array beams, hypocenter, model, circles, and the map, setup and time records of the text
 * protocol. JAXB reads and writes all of it field by field. Every float and double field in the
 * nested classes starts at NaN, while their long, int and boolean fields start at 0 or false. The
 * five lists are created empty and have no setters, so callers change them in place. compareTo
 * orders entries by date alone.
 */
package edu.pritadex.hypoline.protocol;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * One saved event state, written as a "ProtEntry" element under ProtFileManager's root
 * "ProtEntries". JAXB maps the fields, so accessor names need not form pairs. NaN marks an unset
 * number; the lists, the HypoX and the Model are never null. Entries sort by date.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProtEntry implements Comparable<ProtEntry> {

	/**
	 * The entry number carried over from the text protocol; the conversion test expects 368 from
	 * an ENTRY 368 line.
	 */
	private int entry;
	/** epoch ms */
	private long date;
	private String comment;
	/**
	 * Created here, so a new entry, or one read from XML without a HypoX element, still returns
	 * NaN values through getHypoX; JAXB replaces the object when the element is present.
	 */
	private HypoX hypoX = new HypoX();
	private Model model = new Model();
	/**
	 * These three records have no getters and start null; they are only written, and JAXB leaves
	 * out the element of a null field.
	 */
	private Setup setup;
	private Time time;
	private Map map;
	/**
	 * Each list item becomes its own Pick element directly under ProtEntry, with no wrapping list
	 * element; the other four lists follow the same rule under their own names.
	 */
	@XmlElement(name = "Pick")
	private List<Pick> picks = new ArrayList<Pick>();
	@XmlElement(name = "Ampl")
	private List<Ampl> ampls = new ArrayList<Ampl>();
	@XmlElement(name = "View")
	private List<View> views = new ArrayList<View>();
	@XmlElement(name = "Array")
	private List<Array> arrays = new ArrayList<Array>();
	@XmlElement(name = "Circle")
	private List<Circle> circles = new ArrayList<Circle>();

	/**
	 * Long.compare avoids the overflow that casting a difference of two epoch millisecond values
	 * to int could cause. Entries with the same date compare as 0, so a stable sort such as
	 * List.sort keeps their order.
	 */
	public int compareTo(ProtEntry o) {
		return Long.compare(date, o.date);
	}

	public int getEntry() {
		return entry;
	}

	public void setEntry(int entry) {
		this.entry = entry;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public HypoX getHypoX() {
		return hypoX;
	}

	public void setHypoX(HypoX hypoX) {
		this.hypoX = hypoX;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public void setSetup(Setup setup) {
		this.setup = setup;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public List<Pick> getPicks() {
		return picks;
	}

	public List<Ampl> getAmpls() {
		return ampls;
	}

	public List<View> getViews() {
		return views;
	}

	public List<Array> getArrays() {
		return arrays;
	}

	/**
	 * Returns the live list, as the other list getters do, so additions and removals change this
	 * entry.
	 */
	public List<Circle> getCirlces() {
		return circles;
	}

	/**
	 * Onset times of one site, in epoch seconds.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Pick {
		/**
		 * Its one constant, loc, is written as that text when dist is set; a null dist is left out
		 * of the XML.
		 */
		public enum distType { loc }

		private String siteId;
		/**
		 * NaN, not 0, marks a missing value, because 0 is itself a valid epoch second. Test with
		 * Double.isNaN, since any comparison with NaN is false.
		 */
		private double p = Double.NaN, puncert = Double.NaN, s = Double.NaN, suncert = Double.NaN;
		private double pCorr = Double.NaN, sCorr = Double.NaN, pg = Double.NaN, lg = Double.NaN;
		private distType dist;

		/**
		 * JAXB needs this constructor to create instances while reading; the String constructor
		 * builds a pick for one site.
		 */
		public Pick() {
		}

		public Pick(String siteId) {
			this.siteId = siteId;
		}

		public String getSiteId() {
			return siteId;
		}

		/**
		 * Spelled setSiteid, unlike getSiteId; JAXB works on the field, so the spelling does not
		 * change the XML.
		 */
		public void setSiteid(String siteId) {
			this.siteId = siteId;
		}

		public double getP() {
			return p;
		}

		public void setP(double p) {
			this.p = p;
		}

		public double getPuncert() {
			return puncert;
		}

		public void setPuncert(double puncert) {
			this.puncert = puncert;
		}

		public double getS() {
			return s;
		}

		public void setS(double s) {
			this.s = s;
		}

		public double getSuncert() {
			return suncert;
		}

		public void setSuncert(double suncert) {
			this.suncert = suncert;
		}

		public double getpCorr() {
			return pCorr;
		}

		public void setpCorr(double pCorr) {
			this.pCorr = pCorr;
		}

		public double getsCorr() {
			return sCorr;
		}

		public void setsCorr(double sCorr) {
			this.sCorr = sCorr;
		}

		public void setPg(double pg) {
			this.pg = pg;
		}

		public void setLg(double lg) {
			this.lg = lg;
		}

		public void setDist(distType dist) {
			this.dist = dist;
		}
	}

	/**
	 * Amplitude reading of one trace: start and end in epoch seconds, displacement in mm.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Ampl {
		private String trace;
		private double start = Double.NaN, end = Double.NaN, period = Double.NaN;
		/**
		 * With field access the XML element names are these field names, diplacement included, so
		 * renaming a field changes the file format and files written earlier no longer fill it.
		 */
		private float diplacement = Float.NaN, fl = Float.NaN, fu = Float.NaN;
		private float extrem1 = Float.NaN, extrem2 = Float.NaN;

		public Ampl() {
		}

		public Ampl(String trace) {
			this.trace = trace;
		}

		public String getTrace() {
			return trace;
		}

		public void setTrace(String trace) {
			this.trace = trace;
		}

		public double getStart() {
			return start;
		}

		public void setStart(double start) {
			this.start = start;
		}

		public double getEnd() {
			return end;
		}

		public void setEnd(double end) {
			this.end = end;
		}

		public double getPeriod() {
			return period;
		}

		public void setPeriod(double period) {
			this.period = period;
		}

		public float getDiplacement() {
			return diplacement;
		}

		public void setDiplacement(float diplacement) {
			this.diplacement = diplacement;
		}

		public void setFl(float fl) {
			this.fl = fl;
		}

		public void setFu(float fu) {
			this.fu = fu;
		}

		public void setExtrem1(float extrem1) {
			this.extrem1 = extrem1;
		}

		public void setExtrem2(float extrem2) {
			this.extrem2 = extrem2;
		}
	}

	/**
	 * Filter band and display values of one trace.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class View {
		private String trace;
		/**
		 * calib_bar and maxAmp have setters only; they are written to the XML but cannot be read
		 * back through this class.
		 */
		private float fl = Float.NaN, fu = Float.NaN, calib_bar = Float.NaN, maxAmp = Float.NaN;

		public View() {
		}

		public View(String trace) {
			this.trace = trace;
		}

		public String getTrace() {
			return trace;
		}

		public void setTrace(String trace) {
			this.trace = trace;
		}

		public float getFl() {
			return fl;
		}

		public void setFl(float fl) {
			this.fl = fl;
		}

		public float getFu() {
			return fu;
		}

		public void setFu(float fu) {
			this.fu = fu;
		}

		public void setCalib_bar(float calib_bar) {
			this.calib_bar = calib_bar;
		}

		public void setMaxAmp(float maxAmp) {
			this.maxAmp = maxAmp;
		}
	}

	/**
	 * Beam results of one array, stored under its center site's id.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Array {
		private String id;
		/**
		 * The conversion test reads the pair 3.670 / 143.3 of an ARRAY line as pBeamAppVelocity
		 * 3.67 and pBeamDegree 143.3, velocity first.
		 */
		private double pBeamDegree = Double.NaN, pBeamAppVelocity = Double.NaN, pBeamCertainty = Double.NaN;
		private double sBeamDegree = Double.NaN, sBeamAppVelocity = Double.NaN, sBeamCertainty = Double.NaN;
		private double pBeamSimulDegree = Double.NaN, pBeamSimulAppVelocity = Double.NaN;
		private double sBeamSimulDegree = Double.NaN, sBeamSimulAppVelocity = Double.NaN;
		/**
		 * These are ints, so an unset value reads 0 rather than NaN.
		 */
		private int hypo71, hypoX;

		public Array() {
		}

		public Array(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public double getpBeamDegree() {
			return pBeamDegree;
		}

		public void setpBeamDegree(double pBeamDegree) {
			this.pBeamDegree = pBeamDegree;
		}

		public double getpBeamAppVelocity() {
			return pBeamAppVelocity;
		}

		public void setpBeamAppVelocity(double pBeamAppVelocity) {
			this.pBeamAppVelocity = pBeamAppVelocity;
		}

		public double getpBeamCertainty() {
			return pBeamCertainty;
		}

		public void setpBeamCertainty(double pBeamCertainty) {
			this.pBeamCertainty = pBeamCertainty;
		}

		public double getsBeamDegree() {
			return sBeamDegree;
		}

		public void setsBeamDegree(double sBeamDegree) {
			this.sBeamDegree = sBeamDegree;
		}

		public double getsBeamAppVelocity() {
			return sBeamAppVelocity;
		}

		public void setsBeamAppVelocity(double sBeamAppVelocity) {
			this.sBeamAppVelocity = sBeamAppVelocity;
		}

		public double getsBeamCertainty() {
			return sBeamCertainty;
		}

		public void setsBeamCertainty(double sBeamCertainty) {
			this.sBeamCertainty = sBeamCertainty;
		}

		public void setpBeamSimulDegree(double pBeamSimulDegree) {
			this.pBeamSimulDegree = pBeamSimulDegree;
		}

		public void setpBeamSimulAppVelocity(double pBeamSimulAppVelocity) {
			this.pBeamSimulAppVelocity = pBeamSimulAppVelocity;
		}

		public void setsBeamSimulDegree(double sBeamSimulDegree) {
			this.sBeamSimulDegree = sBeamSimulDegree;
		}

		public void setsBeamSimulAppVelocity(double sBeamSimulAppVelocity) {
			this.sBeamSimulAppVelocity = sBeamSimulAppVelocity;
		}

		public void setHypo71(int hypo71) {
			this.hypo71 = hypo71;
		}

		public void setHypoX(int hypoX) {
			this.hypoX = hypoX;
		}
	}

	/**
	 * Hypocenter: lat/lon in degrees, x/y in km relative to the reference point, depth in km,
	 * source time in epoch seconds.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class HypoX {
		private double lat = Double.NaN, lon = Double.NaN, x = Double.NaN, y = Double.NaN;
		/**
		 * tSource is in epoch seconds; the tests compare it with the located origin time and with
		 * START + 1.5 from a HYPO_X line.
		 */
		private double latc = Double.NaN, lonc = Double.NaN, tSource = Double.NaN;
		private float depth = Float.NaN, magnitude = Float.NaN;

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public void setX(double x) {
			this.x = x;
		}

		public void setY(double y) {
			this.y = y;
		}

		public void setLatc(double latc) {
			this.latc = latc;
		}

		public void setLonc(double lonc) {
			this.lonc = lonc;
		}

		public float getDepth() {
			return depth;
		}

		public void setDepth(float depth) {
			this.depth = depth;
		}

		public float getMagnitude() {
			return magnitude;
		}

		public void setMagnitude(float magnitude) {
			this.magnitude = magnitude;
		}

		public double gettSource() {
			return tSource;
		}

		public void settSource(double tSource) {
			this.tSource = tSource;
		}
	}

	/**
	 * Velocity model by name, with the first layer velocities.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Model {
		public enum MagModelType { def }

		/**
		 * The model name, halfspace for the MODEL line in the conversion test.
		 */
		private String layerModel;
		private MagModelType magModel;
		private float depth = Float.NaN, vp1 = Float.NaN, vp2 = Float.NaN, z1 = Float.NaN;

		public String getLayerModel() {
			return layerModel;
		}

		public void setLayerModel(String layerModel) {
			this.layerModel = layerModel;
		}

		public void setMagModel(MagModelType magModel) {
			this.magModel = magModel;
		}

		public void setDepth(float depth) {
			this.depth = depth;
		}

		public void setVp1(float vp1) {
			this.vp1 = vp1;
		}

		public void setVp2(float vp2) {
			this.vp2 = vp2;
		}

		public void setZ1(float z1) {
			this.z1 = z1;
		}
	}

	/**
	 * Distance circle of one site; source time in epoch ms.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Circle {
		private String site;
		/**
		 * Epoch milliseconds as a long, unlike HypoX.tSource in epoch seconds as a double; copying
		 * between them needs a factor of 1000, so 2.5 s becomes 2500 ms.
		 */
		private long tSource;
		private float depth = Float.NaN, tStoP = Float.NaN, dist1 = Float.NaN;

		public void setSite(String site) {
			this.site = site;
		}

		public void settSource(long tSource) {
			this.tSource = tSource;
		}

		public void setDepth(float depth) {
			this.depth = depth;
		}

		public void settStoP(float tStoP) {
			this.tStoP = tStoP;
		}

		public void setDist1(float dist1) {
			this.dist1 = dist1;
		}
	}

	/**
	 * Map view of the text protocol.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Map {
		/**
		 * All eight values start at NaN, so a Map saved with a setter left uncalled carries NaN
		 * for that field.
		 */
		private float x0 = Float.NaN, y0 = Float.NaN, size = Float.NaN, zoomX0 = Float.NaN, zoomY0 = Float.NaN;
		private float zoomSite = Float.NaN, zMax = Float.NaN, mapXY = Float.NaN;

		public void setX0(float x0) {
			this.x0 = x0;
		}

		public void setY0(float y0) {
			this.y0 = y0;
		}

		public void setSize(float size) {
			this.size = size;
		}

		public void setZoomX0(float zoomX0) {
			this.zoomX0 = zoomX0;
		}

		public void setZoomY0(float zoomY0) {
			this.zoomY0 = zoomY0;
		}

		public void setZoomSite(float zoomSite) {
			this.zoomSite = zoomSite;
		}

		public void setzMax(float zMax) {
			this.zMax = zMax;
		}

		public void setMapXY(float mapXY) {
			this.mapXY = mapXY;
		}
	}

	/**
	 * Setup record of the text protocol.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Setup {
		/**
		 * An int or boolean has no NaN, so unset values read 0 and false and look like set ones.
		 */
		private int subnet, resamp;
		private boolean sono;

		public void setSubnet(int subnet) {
			this.subnet = subnet;
		}

		public void setResamp(int resamp) {
			this.resamp = resamp;
		}

		public void setSono(boolean sono) {
			this.sono = sono;
		}
	}

	/**
	 * Time window of the text protocol.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Time {
		/**
		 * start reads 0 when unset, while the three doubles start at NaN.
		 */
		private long start;
		private double length = Double.NaN, zoomLeft = Double.NaN, zoomRight = Double.NaN;

		public void setStart(long start) {
			this.start = start;
		}

		public void setLength(double length) {
			this.length = length;
		}

		public void setZoomLeft(double zoomLeft) {
			this.zoomLeft = zoomLeft;
		}

		public void setZoomRight(double zoomRight) {
			this.zoomRight = zoomRight;
		}
	}
}
