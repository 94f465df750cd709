/*
 * Holds the SeisServ settings and saves them as XML through JAXB at DEFAULT_CONFIGFILE. load reads
 * a second instance from that file and copies its fields into this one; if reading fails, the
 * defaults from the field initializers and constructor stay in place. store writes this instance
 * back to the same file. Window size and position live in FrameSize and FramePosition objects,
 * handed to the program as AWT Dimension and Point and written by JAXB through private accessors
 * as mainFrameSize and mainFramePosition. DATA_SOURCE says where data come from, and
 * NUM_RECENT_HEADERS is the length limit that callers apply to the header history.
 */
package edu.pritadex.seisserv;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.AbstractConfiguration;
import edu.pritadex.commons.ui.ScreenDimensionTool;
import edu.pritadex.commons.util.JAXBSerializable;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@XmlRootElement(name = "SeisServ")
public class SeisServConfiguration extends AbstractConfiguration implements JAXBSerializable {

  private static final long serialVersionUID = -2822685813931682662L;
  /** Configuration XML file. */
  public static String DEFAULT_CONFIGFILE = PlatformUtil.getApplicationConfPath(SeisServ.APPLICATION_NAME.toLowerCase()) + File.separator + SeisServ.APPLICATION_NAME.toLowerCase() + ".xml";
  /**
   * Upper bound on the header history; appendRecentHeaders in the application trims the list to
   * this length.
   */
  public final static int NUM_RECENT_HEADERS = 6;
  /**
   * First-run default: an example header below the application directory, which the application
   * loads at startup when autoload is on and the file exists.
   */
  private File lastOpenedHeader = new File(PlatformUtil.getApplicationDir() + File.separator + "ExampleData" + File.separator + "BaselDemo" + File.separator + "header.fhd");
  private boolean lastHeaderAutoload = true;
  private boolean hypolineAutostart = false;
  private boolean googleearthAutostart = true;
  private File googleearthFile = new File("");
  /**
   * Set from ScreenDimensionTool in the constructor and replaced by load; the Dimension and Point
   * setters change these objects rather than the references.
   */
  private FrameSize seisServFrameSize;
  private FramePosition seisServFramePosition;
  private boolean showErrors = true;
  private String dbAddress = "172.27.67.168";
  private int dbPort = 5432;
  private String dbSid = "geotool";
  private String dbUser = "geotool";
  private String dbPassword = "CHANGE_ME";
  private long dbStartDate = 946684800;
  private long dbEndDate = 1577836800;
  private List<String> dbCampaigns = new ArrayList<String>();
  private List<String> dbSNS = new ArrayList<String>();
  private List<String> dbSingleStations = new ArrayList<String>();
  /**
   * The application's load action acts only on HEADER, and loading a recent header sets this back
   * to HEADER.
   */
  private DATA_SOURCE dataSource = DATA_SOURCE.HEADER;
  /**
   * An empty array rather than null, so the application can loop over it and read its length
   * without a null check.
   */
  private File[] headerHistory = new File[0];
  private String dbProtUser = "";
  private List<String> allDbProtUsers = new ArrayList<String>();
  private boolean debugMode = false;
  private boolean dbPostgres = true;
  private long dataChangeSimulationPause = -1;
  private ThemeManager.ThemeMode theme = ThemeManager.ThemeMode.DARK;

  /** Create a default configuration. */
  public SeisServConfiguration() {
    super();
    // JAXB also uses this constructor when reading, so these screen-based defaults hold until the
    // XML values overwrite them.
    ScreenDimensionTool screenDim = ScreenDimensionTool.getInstance();
    seisServFrameSize = screenDim.getSeisServSize();
    seisServFramePosition = screenDim.getSeisServPosition();
  }

  /**
   * Copies each field declared in this class by reference, so lists, the history array and the
   * FrameSize and FramePosition objects end up shared with the source. In load, the source is a
   * freshly read instance that is not kept afterwards.
   */
  private final void shallowCopyFrom(SeisServConfiguration config) {
    lastHeaderAutoload = config.lastHeaderAutoload;
    hypolineAutostart = config.hypolineAutostart;
    googleearthAutostart = config.googleearthAutostart;
    googleearthFile = config.googleearthFile;
    lastOpenedHeader = config.lastOpenedHeader;
    seisServFrameSize = config.seisServFrameSize;
    seisServFramePosition = config.seisServFramePosition;
    showErrors = config.showErrors;
    dbAddress = config.dbAddress;
    dbPort = config.dbPort;
    dbSid = config.dbSid;
    dbUser = config.dbUser;
    dbPassword = config.dbPassword;
    dbStartDate = config.dbStartDate;
    dbEndDate = config.dbEndDate;
    dbCampaigns = config.getDbCampaigns();
    dbSNS = config.getDbSNS();
    dbSingleStations = config.dbSingleStations;
    dataSource = config.dataSource;
    headerHistory = config.headerHistory;
    dbProtUser = config.dbProtUser;
    allDbProtUsers = config.allDbProtUsers;
    debugMode = config.debugMode;
    dbPostgres = config.dbPostgres;
    dataChangeSimulationPause = config.dataChangeSimulationPause;
    theme = config.theme;
  }

  /**
   * Repeats the initializer's expression, so a configuration path that PlatformUtil reports
   * differently later is used by the next load or store.
   */
  public void updateKnowbaseFolder() {
    DEFAULT_CONFIGFILE = PlatformUtil.getApplicationConfPath(SeisServ.APPLICATION_NAME.toLowerCase()) + File.separator + SeisServ.APPLICATION_NAME.toLowerCase() + ".xml";
  }

  /**
   * JAXB writes the size through this private getter and reads it back through
   * setMainFrameSizeJAXB. The public Dimension getter is marked XmlTransient, so the size appears
   * only once in the file.
   */
  @XmlElement(name = "mainFrameSize", required = true, nillable = false)
  private final FrameSize getMainFrameSizeJAXB() {
    return seisServFrameSize;
  }

  /**
   * Same pattern as the size: written as mainFramePosition and read back through
   * setMainFramePositionJAXB.
   */
  @XmlElement(name = "mainFramePosition", required = true, nillable = false)
  private final FramePosition getMainFramePositionJAXB() {
    return seisServFramePosition;
  }

  private void setMainFrameSizeJAXB(FrameSize size) {
    seisServFrameSize = size;
  }

  private void setMainFramePositionJAXB(FramePosition position) {
    seisServFramePosition = position;
  }

  /**
   * True if the last header should automatically loaded at startup.
   * @return True if the last header should automatically loaded at startup.
   */
  public final boolean isLastHeaderAutoload() {
    return lastHeaderAutoload;
  }

  /**
   * Set the lastheaderdautoload flag.
   * @param lastHeaderAutoload True if the last header should automatically be loaded at startup.
   */
  public final void setLastHeaderAutoload(boolean lastHeaderAutoload) {
    this.lastHeaderAutoload = lastHeaderAutoload;
  }

  /**
   * True if GoogleEarth should automatically be restarted.
   * @return True if GoogleEarth should automatically be restarted.
   */
  public final boolean isGoogleearthAutostart() {
    return googleearthAutostart;
  }

  /**
   * Set the GoogleEarth restart flag. 
   * @param googleearthAutostart True if GoogleEarth should automatically be restarted
   */
  public final void setGoogleearthAutostart(boolean googleearthAutostart) {
    this.googleearthAutostart = googleearthAutostart;
  }

  /**
   * Should we load the hypolines in google earth.
   */
  public final boolean isHypolineAutostart() {
    return hypolineAutostart;
  }

  /**
   * @param hypolineAutostart Start GoogleEarth automatically and load hypolines.
   */
  public final void setHypolineAutostart(boolean hypolineAutostart) {
    this.hypolineAutostart = hypolineAutostart;
  }

  /**
   * Returns the path of the Google-Earth KML file.
   * @return The Google-Earth KML file.
   */
  public File getGoogleearthFile() {
    return googleearthFile;
  }

  /**
   * Sets the path of the Google-Earth KML file.
   * @param googleearthFile The Google-Earth KML file.
   */
  public void setGoogleearthFile(File googleearthFile) {
    this.googleearthFile = googleearthFile;
  }

  /**
   * loadHeader in the application sets this to the header's absolute file, and unloadHeader sets
   * it to null.
   */
  public final File getLastOpenedHeader() {
    return lastOpenedHeader;
  }

  public final void setLastOpenedHeader(File lastOpenedHeader) {
    this.lastOpenedHeader = lastOpenedHeader;
  }

  /**
   * Loads the configuration from a XML file {@link #DEFAULT_CONFIGFILE}.
   */
  public void load() {
    try {
      // Reads a complete instance and copies its fields into this one. If the file is missing or
      // cannot be parsed, the exception is caught and logged at info level, and the current values
      // stay as they are.
      SeisServConfiguration c = (SeisServConfiguration) JAXBUtil.readXML(new File(DEFAULT_CONFIGFILE), getClass());
      shallowCopyFrom(c);
    }
    catch (Exception e) {
      LogUtil.info(getClass(), "Failed to load SeisServ config file, using default values", false);
    }
  }

  /**
   * Stores the configuration to a XML file {@link #DEFAULT_CONFIGFILE}.
   */
  public void store() {
    try {
      // A write failure is logged as fatal but not rethrown, so callers such as onExit carry on.
      JAXBUtil.writeXML(this, new File(DEFAULT_CONFIGFILE));
    }
    catch (Exception e) {
      LogUtil.fatal(getClass(), "Failed to store SeisServ config file", e);
    }
  }

  /**
   * Kept out of the XML because the size is already written under mainFrameSize; the value is
   * taken from the FrameSize object.
   */
  @XmlTransient
  public final Dimension getSeisServFrameSize() {
    return seisServFrameSize.getDimension();
  }

  /**
   * Calls setDimension on the existing FrameSize instead of replacing it, so the object that JAXB
   * writes carries the new size.
   */
  public final void setseisServFrameSize(Dimension seisServFrameSize) {
    this.seisServFrameSize.setDimension(seisServFrameSize);
  }

  @XmlTransient
  public final Point getSeisServFramePosition() {
    return seisServFramePosition.getPoint();
  }

  public final void setseisServFramePosition(Point seisServFramePosition) {
    // Like the size setter, this updates the FramePosition object that JAXB writes instead of
    // replacing it.
    this.seisServFramePosition.setPoint(seisServFramePosition);
  }

  public void setShowErrors(boolean showErrors) {
    this.showErrors = showErrors;
  }

  public boolean isShowErrors() {
    return showErrors;
  }

  public void setDbAddress(String dbAddress) {
    this.dbAddress = dbAddress;
  }

  public String getDbAddress() {
    return dbAddress;
  }

  public void setDbPort(int dbPort) {
    this.dbPort = dbPort;
  }

  public int getDbPort() {
    return dbPort;
  }

  public void setDbSid(String dbSid) {
    this.dbSid = dbSid;
  }

  public String getDbSid() {
    return dbSid;
  }

  public void setDbUser(String dbUser) {
    this.dbUser = dbUser;
  }

  public String getDbUser() {
    return dbUser;
  }

  public void setDbPassword(String dbPassword) {
    this.dbPassword = dbPassword;
  }

  public String getDbPassword() {
    return dbPassword;
  }

  public void setDbStartDate(long dbStartDate) {
    this.dbStartDate = dbStartDate;
  }

  public long getDbStartDate() {
    return dbStartDate;
  }

  public void setDbEndDate(long dbEndDate) {
    this.dbEndDate = dbEndDate;
  }

  public long getDbEndDate() {
    return dbEndDate;
  }

  public void setDbCampaigns(List<String> dbCampaigns) {
    this.dbCampaigns = dbCampaigns;
  }

  public List<String> getDbCampaigns() {
    return dbCampaigns;
  }

  public void setDbSNS(List<String> dbSNS) {
    this.dbSNS = dbSNS;
  }

  public List<String> getDbSNS() {
    return dbSNS;
  }

  public void setDataSource(DATA_SOURCE dataSource) {
    this.dataSource = dataSource;
  }

  public DATA_SOURCE getDataSource() {
    return dataSource;
  }

  /**
   * Returns the stored array itself. appendRecentHeaders builds a new array and passes it to
   * setHeaderHistory instead of editing this one.
   */
  public File[] getHeaderHistory() {
    return headerHistory;
  }

  public void setHeaderHistory(File[] headerHistory) {
    this.headerHistory = headerHistory;
  }

  public String getDbProtUser() {
    return dbProtUser;
  }

  public void setDbProtUser(String dbProtUser) {
    this.dbProtUser = dbProtUser;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }

  public List<String> getDbSingleStations() {
    return dbSingleStations;
  }

  public void setDbSingleStations(List<String> dbSingleStations) {
    this.dbSingleStations = dbSingleStations;
  }

  public List<String> getAllDbProtUsers() {
    return allDbProtUsers;
  }

  public void setAllDbProtUsers(List<String> allDbProtUsers) {
    this.allDbProtUsers = allDbProtUsers;
  }

  public boolean isDbPostgres() {
    return dbPostgres;
  }

  public void setDbPostgres(boolean dbPostgres) {
    this.dbPostgres = dbPostgres;
  }

  public long getDataChangeSimulationPause() {
    return dataChangeSimulationPause;
  }

  public void setDataChangeSimulationPause(long dataChangeSimulationPause) {
    this.dataChangeSimulationPause = dataChangeSimulationPause;
  }

  public ThemeManager.ThemeMode getTheme() {
    return theme;
  }

  public void setTheme(ThemeManager.ThemeMode theme) {
    this.theme = theme;
  }

  /**
   * SeisServApplication's load action handles only HEADER; for any other value it just stores the
   * configuration.
   */
  public static enum DATA_SOURCE {

    HEADER,
    DATABASE,
    MSEED,
    SEG2,
    SEGY,
    SEEDLINK;
  }
}
