/*
 * Holds SonoView's user settings (row timing, overlap, row counts, marker and window flags, filter
 * values, frame geometry and the last selection), each reached through a getter and setter. The
 * default constructor derives row counts from the length of the active SNS array and frame
 * geometry from ScreenDimensionTool, while the copy constructor and load both go through
 * shallowCopyFrom. load and store move the whole object to and from sonoview.xml in the knowledge
 * folder via JAXB, with frame geometry persisted through private holder accessors. Each static
 * timing and row setting has a dynamic counterpart, and the getDynAware getters pick one of the
 * two according to dynamicSize.
 */
package edu.pritadex.sonoview;

import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.AbstractConfiguration;
import edu.pritadex.commons.ui.ScreenDimensionTool;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

/**
 * SonoView configuration bean.
 * 
 */
@XmlRootElement(name = "SonoView")
public final class SonoViewConfiguration extends AbstractConfiguration
		implements JAXBSerializable {

	private static final long serialVersionUID = 9198140437795823976L;

	@XmlTransient
	public String DEFAULT_CONFIGFILE = SuiteManager.INSTANCE.getKnowledgebase()
			.getKnowledgeFolder().getAbsolutePath()
			+ File.separator
			+ "sonoview.xml";

	// Five Minute Default
	private int milliSecondsPerRow = 5 * 60 * 1000;

	/**
	 * Field initializers run in textual order, so each dynamic value starts as a copy of the
	 * static default declared just above it, here 300000 ms. The constructor body runs later and
	 * changes only static fields.
	 */
	private int milliSecondsPerRowDynamic = milliSecondsPerRow;

	private float milliSecondsPerRowSamplingRate = 250f;

	private float milliSecondsPerRowSamplingRateDynamic = milliSecondsPerRowSamplingRate;

	// Thirty Second Default
	private int overlapMilliSeconds = 30 * 1000;

	private int overlapMilliSecondsDynamic = overlapMilliSeconds;

	/**
	 * Overwritten by the default constructor with 100 divided by the SNS count, but
	 * displayedRowsDynamic has already taken this 20 during field initialization.
	 */
	private int displayedRows = 20;

	// for the dynamic mode.
	private int displayedRowsDynamic = displayedRows;

	/**
	 * The default constructor replaces this 1 with the computed displayedRows.
	 */
	private int prefetchedRows = 1;

	private boolean dynamicSize = false;

	private boolean showMarkers = true;

	private boolean showTimeLineMarkers = true;

	private boolean traceViewOpen = false;

	private boolean eventListOpen = true;

	private double overlapMinFactorDynamic = .05f;

	private float screensRenderedDynamic = 1f;

	private int roundSecondsPerRowDynamic = 30;

	/**
	 * Frame geometry holders, filled from ScreenDimensionTool by the default constructor; the
	 * Dimension and Point accessors below read and mutate these objects in place.
	 */
	private AbstractConfiguration.FrameSize mainFrameSize;

	private AbstractConfiguration.FrameSize traceFrameSize;

	private AbstractConfiguration.FrameSize listFrameSize;

	private AbstractConfiguration.FramePosition mainFramePosition;

	private AbstractConfiguration.FramePosition traceFramePosition;

	private AbstractConfiguration.FramePosition listFramePosition;

	private float overlapComposite = .1f;

	// default: 0 0 0 0 0 0
	private int[] filterSettings = new int[] { 0, 0, 0, 0, 0, 0 };

	// default filter band settings
	private float[][] filterBands = { { 0f, 1f, 1f, 5f, 10f }, { 1f, 5f, 20f, 40f, 0f } };
	
	private TraceViewState.FilterType zoomFilterSettings=TraceViewState.FilterType.NONE;
	
	private int jbases=0;
	
	private int selectionLengthIndex=0;
	
	private long selectionStart=0;
	
	private SonoViewPick selectionPick;
	
	private long selectionLength=0;
	
	private long lastPageStart=0;
	
	private boolean sonoviewFirstStart=true;
	
	/**
	 * Derives row counts from the SNS count and takes all three frame positions and sizes from
	 * ScreenDimensionTool. Example: with 6 active SNS entries displayedRows and prefetchedRows
	 * both become 100/6 = 16 by integer division; with 1 entry both become 100.
	 */
	public SonoViewConfiguration() {
		ScreenDimensionTool tool = ScreenDimensionTool.getInstance();
	    
		int stations = 6;
		// If any exception occurs while reading the station knowledge, the count stays at 6,
		// giving 16 rows.
		try {
			// Math.max keeps the divisor at least 1, so an empty array yields 100 rows instead of
			// a division by zero.
			stations = Math.max(1, SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS().length);
		}
		catch(Exception ex){
			// station knowledge unavailable, keep the default station count
		}
		// Halves only the static overlap, from 30000 to 15000 ms; overlapMilliSecondsDynamic was
		// copied during field initialization and stays at 30000.
		if (tool.isSmallScreen()) {
		 overlapMilliSeconds=overlapMilliSeconds/2;
		}
		// Integer division: 7 entries give 14 rows, and more than 100 entries give 0.
		displayedRows = 100/stations;
		prefetchedRows = displayedRows;
		
		mainFramePosition = tool.getSonoViewPosition();
		traceFramePosition = tool.getTraceViewPosition();
		listFramePosition = tool.getEventListPosition();
		mainFrameSize = tool.getSonoViewSize();
		traceFrameSize = tool.getTraceViewSize();
		listFrameSize = tool.getEventListSize();
	}
	
	/**
	 * Field initializers run first, re-reading the knowledge folder path, but the default
	 * constructor body does not, so no station or screen lookups happen; every other field then
	 * comes from conf.
	 */
	public SonoViewConfiguration(SonoViewConfiguration conf){
		shallowCopyFrom(conf);
	}

	/**
	 * Copies every state field except DEFAULT_CONFIGFILE by plain assignment, so arrays, frame
	 * holders and the selection pick end up shared between source and target. Both the copy
	 * constructor and load rely on it, so a new field must be added here or copying and loading
	 * will drop it.
	 */
	private final void shallowCopyFrom(SonoViewConfiguration data) {
		this.milliSecondsPerRow = data.milliSecondsPerRow;
		this.milliSecondsPerRowDynamic = data.milliSecondsPerRowDynamic;
		this.milliSecondsPerRowSamplingRate = data.milliSecondsPerRowSamplingRate;
		this.milliSecondsPerRowSamplingRateDynamic = data.milliSecondsPerRowSamplingRateDynamic;
		this.overlapMilliSeconds = data.overlapMilliSeconds;
		this.overlapMilliSecondsDynamic = data.overlapMilliSecondsDynamic;
		this.displayedRows = data.displayedRows;
		this.displayedRowsDynamic = data.displayedRowsDynamic;
		this.prefetchedRows = data.prefetchedRows;
		this.dynamicSize = data.dynamicSize;
		this.showMarkers = data.showMarkers;
		this.showTimeLineMarkers = data.showTimeLineMarkers;
		this.traceViewOpen = data.traceViewOpen;
		this.eventListOpen = data.eventListOpen;
		this.overlapMinFactorDynamic = data.overlapMinFactorDynamic;
		this.screensRenderedDynamic = data.screensRenderedDynamic;
		this.roundSecondsPerRowDynamic = data.roundSecondsPerRowDynamic;
		this.mainFrameSize = data.mainFrameSize;
		this.traceFrameSize = data.traceFrameSize;
		this.listFrameSize = data.listFrameSize;
		this.mainFramePosition = data.mainFramePosition;
		this.traceFramePosition = data.traceFramePosition;
		this.listFramePosition = data.listFramePosition;
		this.overlapComposite = data.overlapComposite;
		this.filterSettings = data.filterSettings;
		this.filterBands = data.filterBands;
		this.zoomFilterSettings =data.zoomFilterSettings;
		this.jbases = data.jbases;
		this.selectionLengthIndex = data.selectionLengthIndex;
		this.selectionStart = data.selectionStart;
		this.selectionPick = data.selectionPick;
		this.selectionLength = data.selectionLength;
		this.lastPageStart = data.lastPageStart;
		this.sonoviewFirstStart = data.sonoviewFirstStart;
	}

	/**
	 * Updates the filename of the current configuration file
	 */
	public void updateKnowbaseFolder() {
		// Recomputes the path with the same expression as the field initializer; later load and
		// store calls use the new value.
		DEFAULT_CONFIGFILE = SuiteManager.INSTANCE.getKnowledgebase()
				.getKnowledgeFolder().getAbsolutePath()
				+ File.separator + "sonoview.xml";
	}

	// ///////////////////////////////////////////////////////////
	// JAXB
	// ///////////////////////////////////////////////////////////

	@XmlElement(name = "mainFrameSize", required = true, nillable = true)
	private final AbstractConfiguration.FrameSize getMainFrameSizeJAXB() {
		// This annotated private getter, named mainFrameSize in the XML, persists the FrameSize
		// holder itself, and nillable lets a null holder be written as a nil element. The public
		// getMainFrameSize below is transient and works with java.awt.Dimension instead. The other
		// five frame accessors follow the same pattern.
		return mainFrameSize;
	}

	@XmlElement(name = "traceFrameSize", required = true, nillable = true)
	private final AbstractConfiguration.FrameSize getTraceFrameSizeJAXB() {
		return traceFrameSize;
	}

	@XmlElement(name = "listFrameSize", required = true, nillable = true)
	private final AbstractConfiguration.FrameSize getListFrameSizeJAXB() {
		return listFrameSize;
	}

	@XmlElement(name = "mainFramePosition", required = true, nillable = true)
	private final AbstractConfiguration.FramePosition getMainFramePositionJAXB() {
		return mainFramePosition;
	}

	@XmlElement(name = "traceFramePosition", required = true, nillable = true)
	private final AbstractConfiguration.FramePosition getTraceFramePositionJAXB() {
		return traceFramePosition;
	}

	@XmlElement(name = "listFramePosition", required = true, nillable = true)
	private final AbstractConfiguration.FramePosition getListFramePositionJAXB() {
		return listFramePosition;
	}

	/**
	 * Private setters, matched by name to the annotated getters above, through which JAXB can
	 * restore the holders when reading.
	 */
	private void setMainFrameSizeJAXB(AbstractConfiguration.FrameSize mainFrameSize) {
		this.mainFrameSize = mainFrameSize;
	}

	private void setTraceFrameSizeJAXB(AbstractConfiguration.FrameSize traceFrameSize) {
		this.traceFrameSize = traceFrameSize;
	}

	private void setListFrameSizeJAXB(AbstractConfiguration.FrameSize listFrameSize) {
		this.listFrameSize = listFrameSize;
	}

	private void setMainFramePositionJAXB(AbstractConfiguration.FramePosition mainFramePosition) {
		this.mainFramePosition = mainFramePosition;
	}

	private void setTraceFramePositionJAXB(AbstractConfiguration.FramePosition traceFramePosition) {
		this.traceFramePosition = traceFramePosition;
	}

	private void setListFramePositionJAXB(AbstractConfiguration.FramePosition listFramePosition) {
		this.listFramePosition = listFramePosition;
	}

	// ///////////////////////////////////////////////////////////
	// SonoView
	// ///////////////////////////////////////////////////////////

	// JAXB -------------------------------------------------------------------

	@XmlElement(required = true, nillable = false)
	public final int getDisplayedRows() {
		return displayedRows;
	}

	public final void setDisplayedRows(int displayedRows) {
		this.displayedRows = displayedRows;
	}

	@XmlElement(required = true, nillable = false)
	public final int getPrefetchedRows() {
		return prefetchedRows;
	}

	public final void setPrefetchedRows(int prefetchedRows) {
		this.prefetchedRows = prefetchedRows;
	}

	@XmlElement(required = true, nillable = false)
	public final boolean getDynamicSize() {
		return dynamicSize;
	}

	public final void setDynamicSize(boolean dynamicSize) {
		this.dynamicSize = dynamicSize;
	}

	@XmlElement(required = true, nillable = false)
	public final boolean getShowMarkers() {
		return showMarkers;
	}

	public final void setShowMarkers(boolean markers) {
		this.showMarkers = markers;
	}

	@XmlElement(required = true, nillable = false)
	public final int getMilliSecondsPerRow() {
		return milliSecondsPerRow;
	}

	public final void setMilliSecondsPerRow(int milliSecondsPerRow) {
		this.milliSecondsPerRow = milliSecondsPerRow;
	}

	@XmlElement(required = true, nillable = false)
	public final float getMilliSecondsPerRowSamplingRate() {
		return milliSecondsPerRowSamplingRate;
	}

	public final void setMilliSecondsPerRowSamplingRate(
			float milliSecondsPerRowSamplingRate) {
		this.milliSecondsPerRowSamplingRate = milliSecondsPerRowSamplingRate;
	}

	@XmlElement(required = true, nillable = false)
	public final int getOverlapMilliSeconds() {
		return overlapMilliSeconds;
	}

	public final void setOverlapMilliSeconds(int overlapMilliSeconds) {
		this.overlapMilliSeconds = overlapMilliSeconds;
	}

	/**
	 * Load the configuration file.
	 */
	public void load() {

		try {
			// Reads the file into a separate object and copies its fields into this one, so code
			// already holding this instance sees the loaded values. Every field is overwritten,
			// transient ones included, which take whatever value the object returned by readXML
			// holds.
			shallowCopyFrom((SonoViewConfiguration) JAXBUtil.readXML(new File(DEFAULT_CONFIGFILE), this.getClass()));
		} catch (Exception e) {
			// Any failure, a missing file included, is logged at info level and leaves this
			// instance unchanged, since the copy runs only after the read and cast succeed.
			LogUtil.info(this.getClass(),
					"Failed to load SonoView config file, using default values", false);
		}
	}

	/**
	 * Store the configuration file.
	 */
	public void store() {
		try {
			// Writes this whole object to whatever DEFAULT_CONFIGFILE holds at call time.
			JAXBUtil.writeXML(this, new File(DEFAULT_CONFIGFILE));
		} catch (Exception e) {
			// The failure is logged but not rethrown, so callers cannot tell that storing failed.
			LogUtil.fatal(this.getClass(), "Failed to store SonoView config file", e);
		}
	}

	@XmlTransient
	public final Dimension getMainFrameSize() {
		// Delegates to the FrameSize holder, so the holder must be non-null here.
		return mainFrameSize.getDimension();
	}

	public final void setMainFrameSize(Dimension dim) {
		// Mutates the holder rather than replacing it, so a configuration copied from this one
		// sees the new size too.
		mainFrameSize.setDimension(dim);
	}

	@XmlTransient
	public final Dimension getTraceFrameSize() {
		return traceFrameSize.getDimension();
	}

	public final void setTraceFrameSize(Dimension dim) {
		traceFrameSize.setDimension(dim);
	}

	@XmlTransient
	public final Dimension getListFrameSize() {
		return listFrameSize.getDimension();
	}

	public final void setListFrameSize(Dimension dim) {
		listFrameSize.setDimension(dim);
	}

	@XmlTransient
	public final Point getTraceFramePosition() {
		return traceFramePosition.getPoint();
	}

	public final void setTraceFramePosition(Point loc) {
		traceFramePosition.setPoint(loc);
	}

	@XmlTransient
	public final Point getListFramePosition() {
		return listFramePosition.getPoint();
	}

	public final void setListFramePosition(Point loc) {
		listFramePosition.setPoint(loc);
	}

	@XmlTransient
	public final Point getMainFramePosition() {
		return mainFramePosition.getPoint();
	}

	public final void setMainFramePosition(Point loc) {
		mainFramePosition.setPoint(loc);
	}

	public void setOverlapComposite(float overlapComposite) {
		this.overlapComposite = overlapComposite;
	}

	public float getOverlapComposite() {
		return overlapComposite;
	}

	public int[] getFilterSettings() {
		// Returns the internal array, not a copy; element changes made through it bypass the
		// setter.
		return filterSettings;
	}

	public void setFilterSettings(int[] filterSettings) {
		this.filterSettings = filterSettings;
	}
	
	public float[][] getFilterBands(){
		return filterBands;
	}
	
	public void setFilterBands(float[][] filterBands){
		float[][] oldValue=this.filterBands;
		this.filterBands = filterBands;
		// The only setter in this class that fires a property change; replacing the array reports
		// the old and new arrays, while editing elements of the array from getFilterBands fires
		// nothing.
		this.firePropertyChange("filterBands",oldValue,filterBands);
	}
	
	public TraceViewState.FilterType getZoomFilterSettings() {
		return zoomFilterSettings;
	}

	public void setZoomFilterSettings(TraceViewState.FilterType zoomFilterSettings) {
		this.zoomFilterSettings = zoomFilterSettings;
	}

	public boolean isShowTimeLineMarkers() {
		return showTimeLineMarkers;
	}

	public void setShowTimeLineMarkers(boolean showTimeLineMarkers) {
		this.showTimeLineMarkers = showTimeLineMarkers;
	}

	public int getJbases() {
		return jbases;
	}

	public void setJbases(int jbases) {
		this.jbases = jbases;
	}

	public boolean isTraceViewOpen() {
		return traceViewOpen;
	}

	@XmlElement(required=true, nillable=false)
	public void setTraceViewOpen(boolean traceViewOpen) {
		this.traceViewOpen = traceViewOpen;
	}

	public boolean isEventListOpen() {
		return eventListOpen;
	}

	@XmlElement(required=true, nillable=false)
	public void setEventListOpen(boolean eventListOpen) {
		this.eventListOpen = eventListOpen;
	}

	public double getOverlapMinFactorDynamic() {
		return overlapMinFactorDynamic;
	}

	@XmlElement(name="overlapMinFactorDynamic", required=true, nillable=false)
	public void setOverlapMinFactorDynamic(double overlapMinFactorDynamic) {
		this.overlapMinFactorDynamic = overlapMinFactorDynamic;
	}

	public float getScreensRenderedDynamic() {
		return screensRenderedDynamic;
	}

	@XmlElement(name="screensRenderedDynamic", required=true, nillable=false)
	public void setScreensRenderedDynamic(float screensRenderedDynamic) {
		this.screensRenderedDynamic = screensRenderedDynamic;
	}

	public int getRoundSecondsPerRowDynamic() {
		return roundSecondsPerRowDynamic;
	}

	@XmlElement(name="roundSecondsPerRowDynamic", required=true, nillable=false)
	public void setRoundSecondsPerRowDynamic(int roundSecondsPerRowDynamic) {
		this.roundSecondsPerRowDynamic = roundSecondsPerRowDynamic;
	}

	public int getMilliSecondsPerRowDynamic() {
		return milliSecondsPerRowDynamic;
	}
	
	@XmlElement(required=true, nillable=false)
	public int getSelectionLengthIndex() {
		return selectionLengthIndex;
	}

	public void setSelectionLengthIndex(int selectionLengthIndex) {
		this.selectionLengthIndex = selectionLengthIndex;
	}


	@XmlTransient
	public void setMilliSecondsPerRowDynamic(int milliSecondsPerRowDynamic) {
		this.milliSecondsPerRowDynamic = milliSecondsPerRowDynamic;
	}

	public float getMilliSecondsPerRowSamplingRateDynamic() {
		return milliSecondsPerRowSamplingRateDynamic;
	}

	@XmlTransient
	public void setMilliSecondsPerRowSamplingRateDynamic(
			float milliSecondsPerRowSamplingRateDynamic) {
		this.milliSecondsPerRowSamplingRateDynamic = milliSecondsPerRowSamplingRateDynamic;
	}

	public int getOverlapMilliSecondsDynamic() {
		return overlapMilliSecondsDynamic;
	}

	@XmlTransient
	public void setOverlapMilliSecondsDynamic(int overlapMilliSecondsDynamic) {
		this.overlapMilliSecondsDynamic = overlapMilliSecondsDynamic;
	}

	public int getDisplayedRowsDynamic() {
		return displayedRowsDynamic;
	}

	@XmlTransient
	public void setDisplayedRowsDynamic(int displayedRowsDynamic) {
		this.displayedRowsDynamic = displayedRowsDynamic;
	}

	@XmlTransient
	public int getDynAwarePrefetchedRows() {
		// Every getDynAware getter picks its dynamic field when dynamicSize is true at call time,
		// so setDynamicSize switches all five without changing stored values. This one answers
		// with displayedRowsDynamic in dynamic mode, not a separate prefetch count: with 6 SNS
		// entries it returns 16 when false and the default 20 when true.
		return dynamicSize ? displayedRowsDynamic : prefetchedRows;
	}

	@XmlTransient
	public int getDynAwareMilliSecondsPerRow() {
		return dynamicSize ? milliSecondsPerRowDynamic : milliSecondsPerRow;
	}

	@XmlTransient
	public int getDynAwareOverlapMilliSeconds() {
		return dynamicSize ? overlapMilliSecondsDynamic : overlapMilliSeconds;
	}

	@XmlTransient
	public int getDynAwareDisplayedRows() {
		return dynamicSize ? displayedRowsDynamic : displayedRows;
	}

	@XmlTransient
	public float getDynAwareMilliSecondsPerRowSamplingRate() {
		return dynamicSize ? milliSecondsPerRowSamplingRateDynamic
				: milliSecondsPerRowSamplingRate;
	}

	public long getSelectionStart() {
		return selectionStart;
	}

	public void setSelectionStart(long selectionStart) {
		this.selectionStart = selectionStart;
	}

	/**
	 * Shared by reference with any copy made through shallowCopyFrom; null until a pick is set.
	 */
	public SonoViewPick getSelectionPick() {
		return selectionPick;
	}

	public void setSelectionPick(SonoViewPick selectionPick) {
		this.selectionPick = selectionPick;
	}

	public long getSelectionLength() {
		return selectionLength;
	}

	public void setSelectionLength(long selectionLength) {
		this.selectionLength = selectionLength;
	}

	public long getLastPageStart() {
		return lastPageStart;
	}

	public void setLastPageStart(long lastPageStart) {
		this.lastPageStart = lastPageStart;
	}
	

	public boolean isSonoviewFirstStart() {
		return sonoviewFirstStart;
	}

	public void setSonoviewFirstStart(boolean sonoviewFirstStart) {
		this.sonoviewFirstStart = sonoviewFirstStart;
	}
	
	
}
