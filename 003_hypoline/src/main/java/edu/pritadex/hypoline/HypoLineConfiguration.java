/*
 * Holds the HypoLine settings that are saved to and restored from an XML file in the knowledgebase
 * folder through JAXB. load() reads a saved instance and copies its fields onto this one, and
 * store() writes this whole object back. Some setters announce their change through the inherited
 * firePropertyChange so that listeners can react, while others only assign the field. The frame
 * size and position are stored as FrameSize and FramePosition wrappers for JAXB, and callers see
 * them as AWT Dimension and Point.
 */
package edu.pritadex.hypoline;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.AbstractConfiguration;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "HypoLine")
public class HypoLineConfiguration extends AbstractConfiguration implements
		JAXBSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked XmlTransient so it is not written to the file. It is computed when the object is
	 * built, so the SuiteManager knowledgebase must already be available before any configuration
	 * is constructed.
	 */
	@XmlTransient
	public final String DEFAULT_CONFIGFILE = SuiteManager.INSTANCE
			.getKnowledgebase().getKnowledgeFolder().getAbsolutePath()
			+ File.separator + "hypoline.xml";

	private FrameSize hypoLineFrameSize = new FrameSize(1280, 768);

	private FramePosition hypoLineFramePosition = new FramePosition(0, 0);

	/**
	 * Each trace array defaults to six zero entries. After a load, shallowCopyFrom puts the loaded
	 * instance's array itself in the field.
	 */
	private int[] traceFl = { 0, 0, 0, 0, 0, 0 };

	private int[] traceFu = { 0, 0, 0, 0, 0, 0 };
	
	private List<String> customSites = new ArrayList<String>();

	/**
	 * int value for storing which roleSNS is selected
	 */
	private int activeSNS = -2; 

	public static enum HypoLineMode {
		NETWORK, ARRAY, MAGNITUDE
	};

	private HypoLineMode hypoLineMode = HypoLineMode.NETWORK;

	private boolean expand3Comp = false;

	/**
	 * show satellite image as background
	 */
	private boolean showSatellite = true;

	private boolean scrollPane = false;
    public static enum GRID_TYPE {PATCHMAP, RESIDUAL, PROBABILISTIC};
    
    /**
     * number of grid points in each dimension (that is, if numgrdpoints:=100, a dimension of 100x100x100 is calculated)
     */
    private int numGrdPoints = 100;
    /**
     * do we want to calculate beams and take them into account in the grid search?
     */
    private boolean useBeamsInGrid = false;
    /**
     * which grid type to use
     */
    private GRID_TYPE gridType = GRID_TYPE.RESIDUAL;
    /**
     * number of points in the probabilistic grid
     */
    private int probabilisticGridSampleNum = 100;
    
    /**
     * the directory where the nlloc binaries can be found
     */
    private String nllocBinaryDir = "";
    
    private String srtmDir = "";
	
	private String layerModelName = "";
	
	/**
	 * Tasten Filter miteinander verknüpfen
	 */
	private boolean tieFilters = true;
	
	/**
	 * Common scaling of all displayed traces
	 */
	private boolean commonScaling = false;
	
	/**
	 * Spline Interpolation
	 */
	private boolean splineInterpolation = false;
	
	/**
	 * Show event markers, turned off by default
	 */
	private boolean showEventMarkers = false;
	
	/**
	 * Sync EventWindowModel and RangeModel
	 */
	private boolean automaticSync = true;

	public HypoLineConfiguration() {
		super();
	}

	/**
	 * Shallow copy of class fields from another instance of this class.
	 * 
	 * @param savedConf
	 *            another instance of this class.
	 */
	private final void shallowCopyFrom(HypoLineConfiguration savedConf) {
		// Copies references, not contents, so the frame wrappers, the trace arrays and customSites
		// become the loaded instance's objects. No property change events are fired here, so
		// listeners are not told about loaded values. DEFAULT_CONFIGFILE is final and keeps its
		// own value.
		this.hypoLineFrameSize = savedConf.hypoLineFrameSize;
		this.hypoLineFramePosition = savedConf.hypoLineFramePosition;
		this.traceFl = savedConf.traceFl;
		this.traceFu = savedConf.traceFu;
		this.activeSNS = savedConf.activeSNS;
		this.showSatellite = savedConf.showSatellite;
		this.expand3Comp = savedConf.expand3Comp;
		this.tieFilters = savedConf.tieFilters;
		this.commonScaling = savedConf.commonScaling;
		this.hypoLineMode = savedConf.hypoLineMode;
		this.splineInterpolation = savedConf.splineInterpolation;
		this.customSites = savedConf.customSites;
		this.scrollPane = savedConf.scrollPane;
		this.showEventMarkers = savedConf.showEventMarkers;
		this.automaticSync = savedConf.automaticSync;
		this.numGrdPoints = savedConf.numGrdPoints;
		this.gridType = savedConf.gridType;
		this.probabilisticGridSampleNum = savedConf.probabilisticGridSampleNum;
		this.nllocBinaryDir = savedConf.nllocBinaryDir;
		this.useBeamsInGrid = savedConf.useBeamsInGrid;
		this.srtmDir = savedConf.srtmDir;
		this.layerModelName = savedConf.layerModelName;
	}

	/**
	 * Load the configuration.
	 */
	public void load() {
		try {
			// Any exception from reading or from the cast is caught below before shallowCopyFrom
			// runs, so a missing or unreadable file leaves every field at its default.
			final HypoLineConfiguration savedConf = (HypoLineConfiguration) JAXBUtil.readXML(new File(
					DEFAULT_CONFIGFILE), getClass());

			shallowCopyFrom(savedConf);

		} catch (final Exception e) {
			LogUtil.info(getClass(),
					"Failed to load HypoLine config file, using default values",
					false);
		}
	}

	/**
	 * Store the configuration.
	 */
	public void store() {
		try {
			// Serializes this instance, including both frame wrappers through their private JAXB
			// accessors. A failure is logged as fatal and is not rethrown, so exit() goes on to
			// close the frame.
			JAXBUtil.writeXML(this, new File(DEFAULT_CONFIGFILE));
		} catch (final Exception e) {
			LogUtil.fatal(getClass(), "Failed to store HypoLine config file", e);
		}
	}

	/** JAXB Method for Serializing FrameSize. */
	@XmlElement(name = "hypoLineFrameSize", required = true, nillable = false)
	private final FrameSize getHypoLineFrameSizeJAXB() {
		// JAXB reads the frame size through this private getter. It writes the element as required
		// and never as nil.
		return hypoLineFrameSize;
	}

	/** JAXB Method for Serializing FramePosition. */
	@XmlElement(name = "hypoLineFramePosition", required = true, nillable = false)
	private final FramePosition getHypoLineFramePositionJAXB() {
		return hypoLineFramePosition;
	}

	/** JAXB Method from Deserializing FrameSize. */
	private void setHypoLineFrameSizeJAXB(FrameSize fs) {
		// Replaces the wrapper reference. Later calls to setHypoLineFrameSize then change this new
		// object.
		this.hypoLineFrameSize = fs;
	}

	/** JAXB Method from Deserializing FramePosition. */
	private void setHypoLineFramePositionJAXB(FramePosition fp) {
		this.hypoLineFramePosition = fp;
	}

	/**
	 * Marked XmlTransient so the Dimension view is not serialized next to the wrapper element.
	 */
	@XmlTransient
	public final Dimension getHypoLineFrameSize() {
		return hypoLineFrameSize.getDimension();
	}

	public final void setHypoLineFrameSize(Dimension size) {
		// Changes the existing wrapper in place and fires no event. HypoLineApplication.exit()
		// calls this just before store().
		hypoLineFrameSize.setDimension(size);
	}

	@XmlTransient
	public final Point getHypoLineFramePosition() {
		return hypoLineFramePosition.getPoint();
	}

	public final void setHypoLineFramePosition(Point position) {
		// Changes the existing position wrapper in place and fires no event, the same way the
		// frame size setter does.
		this.hypoLineFramePosition.setPoint(position);
	}

	public int[] getTraceFl() {
		return traceFl;
	}

	public void setTraceFl(int[] traceFl) {
		int[] oldValue = this.traceFl;
		this.traceFl = traceFl;
		// The event carries 0 and 1 instead of the old and new arrays. Listeners must call
		// getTraceFl to see the values.
		firePropertyChange("traceFl", 0, 1);
	}

	public int[] getTraceFu() {
		return traceFu;
	}

	public void setTraceFu(int[] traceFu) {
		int[] oldValue = this.traceFu;
		this.traceFu = traceFu;
		// Uses the same 0 and 1 event pattern as setTraceFl. Listeners read the new array through
		// getTraceFu.
		firePropertyChange("traceFu", 0, 1);
	}

	public int getActiveSNS() {
		return activeSNS;
	}

	public void setActiveSNS(int area) {
		int old = this.activeSNS;
		this.activeSNS = area;
		// Fires with the real old and new index. For example, HypoLineApplication's reset from 7
		// to -1 sends old 7 and new -1.
		firePropertyChange("activeSNS", old, activeSNS);
	}

	public boolean isExpand3Comp() {
		return expand3Comp;
	}

	public void setExpand3Comp(boolean expand3Comp) {
		boolean old = this.expand3Comp;
		this.expand3Comp = expand3Comp;
		firePropertyChange("expand3Comp", old, expand3Comp);
	}

	public HypoLineMode getHypoLineMode() {
		return hypoLineMode;
	}

	public void setHypoLineMode(HypoLineMode hypoLineMode) {
		HypoLineMode old = this.hypoLineMode;
		this.hypoLineMode = hypoLineMode;
		// HypoLineApplication listens for "hypoLineMode" and calls mainFrame.update(). At startup
		// it fires this property by hand with NETWORK as the old value.
		firePropertyChange("hypoLineMode", old, hypoLineMode);
	}

	public boolean isTieFilters() {
		return tieFilters;
	}

	public void setTieFilters(boolean tieFilters) {
		// Assigns the field without firing an event, so listeners are not told when it changes.
		// The setters for event markers, automatic sync, grid settings, directories and layer
		// model name work the same way.
		this.tieFilters = tieFilters;
	}
	
	public boolean isCommonScaling() {	
        return commonScaling;
    }

    public void setCommonScaling(boolean commonScaling) {
        boolean old = this.commonScaling;
        this.commonScaling = commonScaling;
        firePropertyChange("commonScaling", old, commonScaling);
    }

	public boolean isSplineInterpolation() {
		return splineInterpolation;
	}

	public void setSplineInterpolation(boolean splineInterpolation) {
		boolean old = this.splineInterpolation;
		this.splineInterpolation = splineInterpolation;
		firePropertyChange("splineInterpolation", old, splineInterpolation);
	}

	public List<String> getCustomSites() {
		// Returns the stored list itself, so changes made through it are saved by the next
		// store().
		return customSites;
	}

	public void setCustomSites(List<String> customSites) {
		this.customSites = customSites;
	}

	public boolean isScrollPane() {
		return scrollPane;
	}

	public void setScrollPane(boolean scrollPane) {
		boolean old = this.scrollPane;
		this.scrollPane = scrollPane;
		firePropertyChange("scrollPane", old, scrollPane);
	}
	
    public boolean isShowEventMarkers() {
		return showEventMarkers;
	}

	public void setShowEventMarkers(boolean showEventMarkers) {
		this.showEventMarkers = showEventMarkers;
	}

	public boolean isAutomaticSync() {
		return automaticSync;
	}

	public void setAutomaticSync(boolean automaticSync) {
		// HypoLineApplication's range and event window listeners read this flag on every change,
		// so switching it takes effect on the next event without any notification.
		this.automaticSync = automaticSync;
	}

	public int getNumGrdPoints() {
		return numGrdPoints;
	}

	public void setNumGrdPoints(int numGrdPoints) {
		this.numGrdPoints = numGrdPoints;
	}

	public GRID_TYPE getGridType() {
		return gridType;
	}

	public void setGridType(GRID_TYPE gridType) {
		this.gridType = gridType;
	}

	public int getProbabilisticGridSampleNum() {
		return probabilisticGridSampleNum;
	}

	public void setProbabilisticGridSampleNum(int probabilisticGridSampleNum) {
		this.probabilisticGridSampleNum = probabilisticGridSampleNum;
	}

	public String getNllocBinaryDir() {
		return nllocBinaryDir;
	}

	public void setNllocBinaryDir(String nllocBinaryDir) {
		this.nllocBinaryDir = nllocBinaryDir;
	}

	public boolean isUseBeamsInGrid() {
		return useBeamsInGrid;
	}

	public void setUseBeamsInGrid(boolean useBeamsInGrid) {
		this.useBeamsInGrid = useBeamsInGrid;
	}

	public String getSrtmDir() {
		return srtmDir;
	}

	public void setSrtmDir(String srtmDir) {
		this.srtmDir = srtmDir;
	}

	public boolean isShowSatellite() {
		return showSatellite;
	}

	public void setShowSatellite(boolean showSatellite) {
		boolean old = this.showSatellite;
		this.showSatellite = showSatellite;
		firePropertyChange("showSatellite", old, showSatellite);
	}

	public String getLayerModelName() {
		return layerModelName;
	}

	public void setLayerModelName(String layerModelName) {
		// The application passes this name to the layer model controller only in its constructor,
		// so a change here takes effect after the next start.
		this.layerModelName = layerModelName;
	}

}
