package edu.pritadex.hypoline;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.AbstractConfiguration;
import edu.pritadex.commons.ui.WindowDefaults;
import edu.pritadex.commons.util.Log;
import edu.pritadex.commons.util.Persistable;
import edu.pritadex.commons.util.XmlUtil;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@link HypoLineConfiguration} class persistently stores the state and
 * configuration of the program. This includes, for example,
 * the added custom stations or the main frame size.
 */
@XmlRootElement(name = "HypoLine")
public class HypoLineConfiguration extends AbstractConfiguration implements Persistable {
	
	/** The default serial version UID */
	private static final long serialVersionUID = 1L;
	
	/** The configuration file name */
	@XmlTransient
	public final String DEFAULT_CONFIGFILE = SuiteManager.INSTANCE.getKnowledgebase()
				.configDirectory.getAbsolutePath() + File.separator + "hypoline.xml";
	
	/** The last frame size of the HypoLine window */
	private AbstractConfiguration.FrameSize hypoLineFrameSize;
	
	/** The last frame position of the HypoLine window */
	private AbstractConfiguration.FramePosition hypoLineFramePosition;
	
	/**
	 * Six zero entries by default. The array is stored and returned by reference, so a caller that
	 * edits it in place changes the saved state without any property change event.
	 */
	private int[] traceFl = new int[]{0, 0, 0, 0, 0, 0};
	
	/**
	 * Same six-entry default and the same reference sharing as traceFl.
	 */
	private int[] traceFu = new int[]{0, 0, 0, 0, 0, 0};
	
	/** All custom stations */
	private List<String> customSites = new ArrayList<String>();
	
	/** The deprecated active SNS index */
	private int activeSNS = -2;
	
	/** The defined HypoLine mode */
	private HypoLineMode hypoLineMode = HypoLineMode.NETWORK;
	
	/** The active configuration state */
	private boolean expand3Comp = false;
	private boolean showSatellite = true;
	private boolean scrollPane = false;
	private boolean highVisibility = false;
	/**
	 * Setters for this and probabilisticGridSampleNum accept any int without a range check.
	 */
	private int numGrdPoints = 100;
	private boolean useBeamsInGrid = false;
	private GRID_TYPE gridType = GRID_TYPE.RESIDUAL;
	private int probabilisticGridSampleNum = 100;
	private String layerModelName = "";

	/**
	 * tieFilters, showEventMarkers, automaticSync, numGrdPoints, gridType,
	 * probabilisticGridSampleNum, nllocBinaryDir, useBeamsInGrid, srtmDir, layerModelName and
	 * customSites change without a property change event. Views must read these values again
	 * themselves.
	 */
	private boolean tieFilters = true;
	private boolean commonScaling = false;
	private boolean splineInterpolation = false;
	private boolean showEventMarkers = false;
	private boolean automaticSync = true;
	private String nllocBinaryDir = "";
	
	private String srtmDir = "";
	private String activeSnsId = "";

	/**
	 * Defines property names that can be used in
	 * 	 {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)}
	 * as the <code>propertyName</code>
	 */
	public enum Properties {
		
		/** Used when the current HypoLine state changes. */
		HYPOLINE_STATE
	}
	
	/** Defined modes for HypoLine. */
	public enum HypoLineMode {
		
		/** Provides NETWORK based hypocenter location */
		NETWORK,
		/** Provides ARRAY based hypocenter location */
		ARRAY,
		/** Provides Magnitude calculation */
		MAGNITUDE
	}
	
	/** Defines different Grid Types to support different location methods */
	public enum GRID_TYPE {
		
		/** The Grid Type used for the Patchmap algorithm */
		PATCHMAP,
		/** The Grid Type used for numerical Grid search algorithm */
		RESIDUAL,
		/** The Grid Type used for the NLL probabilistic search algorithm */
		PROBABILISTIC
	}

	/**
	 * Constructs a new HypoLine configuration with the default values.
	 */
	public HypoLineConfiguration() {
		
		/* The configuration with default values */
		WindowDefaults conf = WindowDefaults.getInstance();
		// These two objects are created here. The public setters change them in place and never
		// replace them, so the public getters rely on them being non-null.
		this.hypoLineFramePosition = WindowDefaults.framePositionOf(conf.defaultBounds);
		this.hypoLineFrameSize = WindowDefaults.frameSizeOf(conf.defaultBounds);
	}
	
	/**
	 * Copies the instance state of the given configuration to this configuration
	 * @param conf the configuration instance
	 */
	private final void shallowCopyFrom(HypoLineConfiguration conf) {

		// Copies references, not contents. The trace arrays, the site list and the frame objects
		// become shared with conf. That is enough for load, which drops the source object
		// afterwards. Every instance, including the one read from the file, computes
		// DEFAULT_CONFIGFILE when it is built, so the SuiteManager knowledgebase must already be
		// available.
		this.hypoLineFrameSize = conf.hypoLineFrameSize;
		this.hypoLineFramePosition = conf.hypoLineFramePosition;
		this.traceFl = conf.traceFl;
		this.traceFu = conf.traceFu;
		this.activeSNS = conf.activeSNS;
		this.activeSnsId = conf.activeSnsId;
		this.showSatellite = conf.showSatellite;
		this.expand3Comp = conf.expand3Comp;
		this.tieFilters = conf.tieFilters;
		this.commonScaling = conf.commonScaling;
		this.hypoLineMode = conf.hypoLineMode;
		this.splineInterpolation = conf.splineInterpolation;
		this.customSites = conf.customSites;
		this.scrollPane = conf.scrollPane;
		this.showEventMarkers = conf.showEventMarkers;
		this.automaticSync = conf.automaticSync;
		this.numGrdPoints = conf.numGrdPoints;
		this.gridType = conf.gridType;
		this.probabilisticGridSampleNum = conf.probabilisticGridSampleNum;
		this.nllocBinaryDir = conf.nllocBinaryDir;
		this.useBeamsInGrid = conf.useBeamsInGrid;
		this.srtmDir = conf.srtmDir;
		this.layerModelName = conf.layerModelName;
		this.highVisibility = conf.highVisibility;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load() {
		
		// Any failure, including a missing file on first start, leaves the constructor defaults in
		// place.
		try {
			
			/* Load the configuration values */
			File file = new File(DEFAULT_CONFIGFILE);
			// Reads the file as getClass(), and the cast relies on the result being this type.
			HypoLineConfiguration conf = (HypoLineConfiguration) XmlUtil.unmarshal(file, getClass());
			
			/* Fill the object values */
			shallowCopyFrom(conf);
		} catch (Exception e) {
			Log.error(getClass(), "Failed to load HypoLine config file, using default values", false);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void store() {
		
		// A failure is only logged, and the caller gets no signal that the settings were not
		// saved.
		try {
			
			/* writes the configuration values */
			XmlUtil.marshal(this, new File(DEFAULT_CONFIGFILE));
		} catch(Exception ex) {
			Log.error(getClass(), "Failed to store HypoLine config file", ex);
		}
	}

	/**
	 * @return the hypoLineFrameSize
	 */
	@XmlElement(name = "hypoLineFrameSize", required = true, nillable = false)
	private final FrameSize getHypoLineFrameSizeJAXB() {
		// This private pair backs the hypoLineFrameSize element. The public Dimension getter is
		// XmlTransient, so persistence goes only through here. The element is required and may not
		// be nil.
		return hypoLineFrameSize;
	}

	/**
	 * @return the hypoLineFramePosition
	 */
	@XmlElement(name = "hypoLineFramePosition", required = true, nillable = false)
	private final FramePosition getHypoLineFramePositionJAXB() {
		// Backs the hypoLineFramePosition element, with the same rules as the frame size pair.
		return hypoLineFramePosition;
	}

	/**
	 * @param hypoLineFrameSize the hypoLineFrameSize to set
	 */
	private void setHypoLineFrameSizeJAXB(FrameSize hypoLineFrameSize) {
		this.hypoLineFrameSize = hypoLineFrameSize;
	}

	/**
	 * @param hypoLineFramePosition the hypoLineFramePosition to set
	 */
	private void setHypoLineFramePositionJAXB(FramePosition hypoLineFramePosition) {
		this.hypoLineFramePosition = hypoLineFramePosition;
	}
	
	/**
	 * Returns the HypoLine frame size
	 * @return the hypoLineFrameSize
	 */
	@XmlTransient
	public final Dimension getHypoLineFrameSize() {
		// Throws NullPointerException if load copied in a null frame size.
		return hypoLineFrameSize.getDimension();
	}

	/**
	 * Sets the HypoLine frame size
	 * @param size the hypoLineFrameSize to set
	 */
	public final void setHypoLineFrameSize(Dimension size) {
		// Changes the existing FrameSize in place, so any configuration still sharing it sees the
		// new size. No event is fired.
		this.hypoLineFrameSize.setDimension(size);
	}

	/**
	 * Returns the HypoLine position
	 * @return the hypoLineFramePosition
	 */
	@XmlTransient
	public final Point getHypoLineFramePosition() {
		return hypoLineFramePosition.getPoint();
	}

	/**
	 * Sets the HypoLine position
	 * @param pos the hypoLineFramePosition to set
	 */
	public final void setHypoLineFramePosition(Point pos) {
		// Changes the existing FramePosition in place, and no event is fired.
		this.hypoLineFramePosition.setPoint(pos);
	}

	/**
	 * @return the traceFl
	 */
	public int[] getTraceFl() {
		return traceFl;
	}

	/**
	 * @param traceFl the traceFl to set
	 */
	public void setTraceFl(int[] traceFl) {
		int[] value = this.traceFl;
		this.traceFl = traceFl;
        // The event carries the fixed values 0 and 1 instead of the arrays. Listeners learn only
        // that traceFl changed and must call getTraceFl for the value.
        firePropertyChange("traceFl", 0, 1);
	}

	/**
	 * @return the traceFu
	 */
	public int[] getTraceFu() {
		return traceFu;
	}

	/**
	 * @param traceFu the traceFu to set
	 */
	public void setTraceFu(int[] traceFu) {
		int[] value = this.traceFu;
		this.traceFu = traceFu;
        // As with traceFl, listeners get 0 and 1 and must call getTraceFu.
        firePropertyChange("traceFu", 0, 1);
	}

	/**
	 * @return the activeSNS
	 */
	@Deprecated
	private int getActiveSNS() {
		// Private and deprecated. The active selection is read through getActiveSnsId, and -2 is
		// only carried through load.
		return activeSNS;
	}

	/**
	 * @param activeSNS the activeSNS to set
	 */
	@Deprecated
	private void setActiveSNS(int activeSNS) {
		int value = this.activeSNS;
		this.activeSNS = activeSNS;
        firePropertyChange("activeSNS", value, activeSNS);
	}

	/**
	 * @return the active SNS ID
	 */
	public String getActiveSnsId() {
		return activeSnsId;
	}

	/**
	 * @param activeSnsId the active SNS ID 
	 */
	protected void setActiveSnsId(String activeSnsId) {
		String value = this.activeSnsId;
		this.activeSnsId = activeSnsId;
		// Fires under the name activeSNS, the same name the deprecated setter uses, so listeners
		// keyed on that name hear about ID changes.
		firePropertyChange("activeSNS", value, activeSnsId);
	}

	/**
	 * @return the highVisibility
	 */
	public boolean isHighVisibility() {
		return highVisibility;
	}

	/**
	 * @param highVisibility the highVisibility to set
	 */
	public void setHighVisibility(boolean highVisibility) {
		boolean value = this.highVisibility;
		this.highVisibility = highVisibility;
		firePropertyChange("highVisibility", value, highVisibility);
	}

	/**
	 * Returns true if the expand mode is selected from the settings menu (explode), else
	 * returns false if the collapse mode is selected.
	 * @return true if the explode mode was selected in the settings menu, else
	 * false for collapse mode.
	 */
	public boolean isExpand3Comp() {
		return expand3Comp;
	}

	/**
	 * Is set to true the expand mode is selected from the settings menu (explode), 
	 * else it is false if the collapse mode is selected.
	 * @param threeComp the boolean value for the three comp mode
	 */
	public void setExpand3Comp(boolean threeComp) {
		boolean value = this.expand3Comp;
		this.expand3Comp = threeComp;
		firePropertyChange("expand3Comp", value, threeComp);
	}

	/**
	 * Returns the defined {@link HypoLineMode} of the program
	 * @return the mode of the program
	 * @see edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode
	 */
	public HypoLineMode getHypoLineMode() {
		return hypoLineMode;
	}

	/**
	 * Sets the HypoLine mode
	 * @param hypoLineMode the defined {@link HypoLineMode}
	 */
	protected void setHypoLineMode(HypoLineMode hypoLineMode) {
		HypoLineMode value = this.hypoLineMode;
		this.hypoLineMode = hypoLineMode;
		firePropertyChange("hypoLineMode", value, hypoLineMode);
	}
	
	/**
	 * Returns true if the station filters are tied together
	 * @return true if the filters are tied else false
	 */
	public boolean isTieFilters() {
		return tieFilters;
	}

	/** Sets the filter tied boolean value */
	public void setTieFilters(boolean tieFilters) {
		// No event is fired.
		this.tieFilters = tieFilters;
	}

	/**
	 * Returns the state of the "scale all" toggle option
	 */
	public boolean isCommonScaling() {
		return commonScaling;
	}

	/**
	 * Sets the state of the "scale all" toggle option
	 */
	public void setCommonScaling(boolean commonScaling) {
		boolean value = this.commonScaling;
		this.commonScaling = commonScaling;
		firePropertyChange("commonScaling", value, commonScaling);
	}
	
	/**
	 * Returns true if the trace is plotted in spline interpolation, else
	 * the linear interpolation (false).
	 * @return true if spline interpolation is enabled
	 */
	public boolean isSplineInterpolation() {
		return splineInterpolation;
	}

	/**
	 * Sets true if the trace is plotted with spline interpolation, else
	 * linear interpolation is set.
	 * @param splineInterpolation spline interpolation if true
	 */
	public void setSplineInterpolation(boolean splineInterpolation) {
		boolean value = this.splineInterpolation;
		this.splineInterpolation = splineInterpolation;
		firePropertyChange("splineInterpolation", value, splineInterpolation);
	}
	
	/**
	 * Returns the custom stations added to the program by the user
	 * @return the custom stations
	 */
	public List<String> getCustomSites() {
		return customSites;
	}

	/**
	 * Sets the custom stations for the program
	 * @param customSites the custom stations
	 */
	public void setCustomSites(List<String> customSites) {
		// Stores the given list reference without copying it and fires no event. A null list is
		// accepted and returned later by getCustomSites.
		this.customSites = customSites;
	}

	/**
	 * Returns if the scrollpane is enabled.
	 * The return value is true if the scrollpane is enabled,
	 * else it is false.
	 * @return true if the scrollpane is set
	 */
	public boolean isScrollPane() {
		return scrollPane;
	}

	/**
	 * Sets the state of the scrollpane
	 * @param scrollPane true if the scrollpane is set
	 */
	public void setScrollPane(boolean scrollPane) {
		boolean value = this.scrollPane;
		this.scrollPane = scrollPane;
		firePropertyChange("scrollPane", value, scrollPane);
	}
	
	/**
	 * Return true if the master event markers are shown in the main trace windows.
	 * @return true if the master event markers are shown
	 */
	public boolean isShowEventMarkers() {
		return showEventMarkers;
	}

	/**
	 * Sets the state of the event markers display
	 * @param showEventMarkers true if the event markers should be shown 
	 * in the main trace window
	 */
	public void setShowEventMarkers(boolean showEventMarkers) {
		// No event is fired, and the same holds for the remaining plain setters below.
		this.showEventMarkers = showEventMarkers;
	}

	/**
	 * Returns true if the intermediate traces should be synced automatically 
	 * to the selected master event. It returns false if only the selected intermediate 
	 * traces should be synced.
	 * @return the automaticSync
	 */
	public boolean isAutomaticSync() {
		return automaticSync;
	}

	/**
	 * Sets false if only the selected traces should be synced else it sets
	 * true if all traces should be treated the same
	 * @param value the automaticSync
	 */
	public void setAutomaticSync(boolean value) {
		this.automaticSync = value;
	}

	/**
	 * Returns the number of grid points visually
	 * @return the grid points
	 */
	public int getNumGrdPoints() {
		return numGrdPoints;
	}

	/**
	 * Sets the number grid points for the visual interface
	 * @param numGrdPoints the number to set 
	 */
	public void setNumGrdPoints(int numGrdPoints) {
		this.numGrdPoints = numGrdPoints;
	}
	
	/**
	 * Returns the defined grid type to display RESIDUAL, PATCHMAP or PROBABILISTIC.
	 * You can check more information below within the GRID_TYPES.
	 * @return the type of the grid as a {@link GRID_TYPE} value
	 */
	public GRID_TYPE getGridType() {
		return gridType;
	}

	/**
	 * Sets the GRID_TYPE
	 * @param type either RESIDUAL, PATCHMAP or PROBABILISTIC
	 */
	public void setGridType(GRID_TYPE type) {
		this.gridType = type;
	}

	/**
	 * Returns the number of samples used by the PROBABILISTIC algorithm. 
	 * @return the numbers of samples
	 */
	public int getProbabilisticGridSampleNum() {
		return probabilisticGridSampleNum;
	}

	/**
	 * Sets the number of samples used by the PROBABILISTIC algorithm. 
	 * @param probabilisticGridSampleNum the number of samples
	 */
	public void setProbabilisticGridSampleNum(int probabilisticGridSampleNum) {
		this.probabilisticGridSampleNum = probabilisticGridSampleNum;
	}

	/**
	 * Returns the directory of the NonLinLoc binaries, or an empty
	 * string if it has not been set.
	 * @return the NonLinLoc binary directory
	 */
	public String getNllocBinaryDir() {
		return nllocBinaryDir;
	}

	/**
	 * Sets the directory of the NonLinLoc binaries. The path is not checked.
	 * @param nllocBinaryDir the directory path
	 */
	public void setNllocBinaryDir(String nllocBinaryDir) {
		this.nllocBinaryDir = nllocBinaryDir;
	}

	/**
	 * Returns if the beams should be used in the grid
	 * @return the useBeamsInGrid
	 */
	public boolean isUseBeamsInGrid() {
		return useBeamsInGrid;
	}

	/**
	 * @param useBeamsInGrid the useBeamsInGrid to set
	 */
	public void setUseBeamsInGrid(boolean useBeamsInGrid) {
		this.useBeamsInGrid = useBeamsInGrid;
	}

	/**
	 * @return the srtmDir
	 */
	public String getSrtmDir() {
		return srtmDir;
	}

	/**
	 * @param srtmDir the srtmDir to set
	 */
	public void setSrtmDir(String srtmDir) {
		this.srtmDir = srtmDir;
	}

	/**
	 * @return the showSatellite
	 */
	private boolean isShowSatellite() {
		return showSatellite;
	}

	/**
	 * @param value the showSatellite to set
	 */
	private void setShowSatellite(boolean value) {
		boolean oldValue = this.showSatellite;
		this.showSatellite = value;
        firePropertyChange("showSatellite", oldValue, value);
	}
	
	public String getLayerModelName() {
		return layerModelName;
	}

	public void setLayerModelName(String layerModelName) {
		this.layerModelName = layerModelName;
	}
}
