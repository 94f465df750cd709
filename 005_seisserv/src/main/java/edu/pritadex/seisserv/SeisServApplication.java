/*
 * Builds and drives the SeisServ main window. The constructor reads the stored configuration, may
 * load one header named on the command line or else the last opened one, and then calls dataState
 * so the actions match the loaded data. Header data live in a single HeaderDatabase field that
 * loadHeader and unloadHeader replace wholesale, each time handing the new database to the
 * SuiteManager and updating the frame and configuration. dataState runs after every load, unload
 * or changed knowledge base: it enables or disables the three actions, refreshes the frame's
 * selectors and stops or restarts the companion tool. The main frame is created lazily by
 * getMainFrame, and closing it runs onExit, which saves window geometry and settings before the
 * process ends.
 */
package edu.pritadex.seisserv;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.headerfiles.HeaderDatabase;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.FramePositionHelper;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;
import edu.pritadex.commons.util.ProjectDirectories;
import edu.pritadex.seisserv.swing.DTPServerWindow;
import edu.pritadex.seisserv.swing.JTabbedDataLoader;
import edu.pritadex.seisserv.swing.Tools;
import edu.pritadex.seisserv.swing.knowledgebase.JKnowledgebaseEditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class SeisServApplication {

  /**
   * Launcher for the companion tool: showRelatedFrames starts the SonoView application through it
   * and stops tools through it.
   */
  private Tools tools = new Tools();
  private JTabbedDataLoader chooser;
  private final static int jettyPort = 5555;
  private DTPServerWindow mainFrame;
  /**
   * Starts empty, so dataState sees zero headers until loadHeader has run.
   */
  private HeaderDatabase headerDatabase = new HeaderDatabase();
  private File headerFile;
  private SeisServConfiguration config = new SeisServConfiguration();
  /**
   * The loader dialog is modal, so setVisible(true) blocks until it closes and isLoad and
   * getHeaderFile can be read right after. Only the HEADER data source loads anything here; any
   * other source just has its settings stored.
   */
  private final AbstractAction loadHeaderAction = new Action("Load Data", "Load data.", false) {
    private static final long serialVersionUID = 4254486165750258439L;

    public void actionPerformed(ActionEvent e) {
      chooser = new JTabbedDataLoader(getMainFrame(), config);
      chooser.pack();
      chooser.setModal(true);
      chooser.setLocationRelativeTo(getMainFrame());
      chooser.setVisible(true);
      if (chooser.isLoad()) {
        switch (config.getDataSource()) {
          case HEADER:
            // Unloading and running dataState with an empty model stops the companion tool before
            // the new header is read; the dataState after config.store then restarts it on the new
            // data.
            unloadHeader();
            dataState();
            loadHeader(chooser.getHeaderFile());
            break;
          default:
            break;
        }
        // save settings
        config.store();
        // Runs for every confirmed dialog, whatever the data source, so the action states are
        // always recomputed.
        dataState();
      }
    }
  };
 
  
  
  private final AbstractAction unloadHeaderAction = new Action("Unload Header", "Unload current header", false) {
    private static final long serialVersionUID = 2163385484705957800L;

    @Override
    public void actionPerformed(ActionEvent e) {
      unloadHeader();
      dataState();
    }
  };
  
    private final AbstractAction editKnowledgeAction = new Action("Knowledgebase", "Start the Knowledgebase editor", false) {
    private static final long serialVersionUID = -1951898978124678678L;

    @Override
    public void actionPerformed(ActionEvent e) {
       JKnowledgebaseEditor editor = new JKnowledgebaseEditor(getMainFrame(), true);
       editor.setVisible(true);
       // Only a reported change re-checks the active stations against the header and restarts the
       // companion tool through dataState.
       if (editor.isChanged()) {
         // at this point we have to update things
         dataState();
       }
      
    }
  };

  
  /**
   * Stops the companion tools first and then swaps in an empty HeaderDatabase. It also clears the
   * frame's header file, the remembered last header and the error console text.
   */
  private void unloadHeader() {
    showRelatedFrames(false);
    // replace the open header database by an empty one
    headerDatabase = new HeaderDatabase();
    // passing no project directories tells the suite that no data are loaded
    SuiteManager.INSTANCE.setCurrentData(null,headerDatabase);
    getMainFrame().setHeaderFile(null);
    config.setLastOpenedHeader(null);
    Arrays.sort(headerDatabase.listTraces());
    SuiteManager.INSTANCE.getErrorConsoleUtil().getTextArea().setText("");
  }

  public HeaderDatabase getModel() {
    return headerDatabase;
  }

  public SeisServApplication(String[] args) {
    config.load();
    // Debug logging is switched on either by the stored flag or by a .nssdebug file in the user's
    // home directory.
    if (config.isDebugMode() || new File(PlatformUtil.getUserHome() + "/.nssdebug").exists()) {
      LogUtil.setToDebugLevel();
    }
    boolean headerOpened = false;
    // If a file is given on the command line we try first to open it.
    if (args != null && args.length == 1) {
      // The extension is taken from the last dot onward and compared without case, so "run.v1.CSS"
      // yields ".CSS" and is accepted. A name without a dot gives an empty extension, which
      // matches none of the four accepted ones.
      String arg = args[0].trim();
      int dot = arg.lastIndexOf(".");
      String extension = dot >= 0 ? arg.substring(dot) : "";
      if (extension.equalsIgnoreCase(".sht") ||
              extension.equalsIgnoreCase(".css") ||
              extension.equalsIgnoreCase(".c30") ||
              extension.equalsIgnoreCase(".c28")) {

        File f = new File(arg);
        // A missing path or a directory is skipped without notice, and the autoload below may then
        // load the remembered header instead.
        if (f.isFile() && f.exists()) {
          loadHeader(f);
          headerOpened = true;
        }
      }
    }
    // Else we load the default or last opened file, if selected.
    if (!headerOpened && config.isLastHeaderAutoload() && config.getLastOpenedHeader().exists()) {
      loadHeader(config.getLastOpenedHeader());
    }
    dataState();
  }

  /**
   * Derives the UI state from the header count. With zero headers only loading stays enabled and
   * the companion tools are stopped. With one or more, active station traces are checked against
   * the header and all three actions are enabled.
   */
  private void dataState() {
    if (headerDatabase.sizeHeaders() < 1) {
      loadHeaderAction.setEnabled(true);
      unloadHeaderAction.setEnabled(false);
      editKnowledgeAction.setEnabled(false);
      showRelatedFrames(false);
      // mainFrame is still null when the constructor has loaded no header, because only loadHeader
      // forces the frame into existence that early.
      if (mainFrame != null) {
        mainFrame.updateSnsSelector();
        mainFrame.updateResamplingMode();
      }
    }
    else {
      checkForMissingHeaderEntries();
      loadHeaderAction.setEnabled(true);
      unloadHeaderAction.setEnabled(true);
      editKnowledgeAction.setEnabled(true);
      if (mainFrame != null) {
        mainFrame.updateSnsSelector();
        mainFrame.updateResamplingMode();
      }
      // if data is loaded we (re)start the related tools
      showRelatedFrames(false);
      showRelatedFrames(true);
    }
  }
  
  public void activeChanged() {
    dataState();
  }
  
  
  /**
   * For every active SNS and each of its sites with TraceActive YES, looks up the Z, NS and EW
   * trace names in the header's trace list, skipping null names. Missing names are gathered into
   * one HTML error, one name per line; for example, missing traces A and B produce
   * "...header:<br>A<br>B<br>".
   */
  private void checkForMissingHeaderEntries() {
    List<String> missing = new ArrayList<String>();
    for (SNS sns : SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS()) {
      for (Site site : sns.getAllSitesCenterFirst()) {
        if (site.getTraceActive().equals(Site.TraceActive.YES)) {
          String search[] = {site.getTraceZ(), site.getTraceNS(), site.getTraceEW()};
          for (String trace : search) {
            if (trace!=null) {
              boolean found = false;
              String traces[] = headerDatabase.listTraces();
              for (String tr : traces) {
                if (tr.equals(trace)) {
                  found = true;
                  break;
                }
              }
              if (!found) {
                missing.add(trace);
              }
            }
          }
        }
      }
    }
    if (missing.size() > 0) {
      String missingStr = "";
      for (String mStr : missing) {
        missingStr += mStr+"<br>";
      }
      LogUtil.error(getClass(), "<html>Problem loading data, following traces are defined in the stations knowbase but not in the header:<br>" + missingStr + "</html>", true);
    }

  }

  /**
   * true starts the SonoView application by class name; false calls stopTools.
   */
  private void showRelatedFrames(boolean active) {
    if (active) {
      tools.startTool("edu.pritadex.sonoview.SonoViewApplication");
    }
    else {
      tools.stopTools();
    }
  }

  /**
   * getMainFrame builds and shows the frame on its first call, which is all that is needed here.
   */
  void createAndShowGui() {
    getMainFrame();
  }

  public final AbstractAction getLoadHeaderAction() {
    return loadHeaderAction;
  }

  /**
   * Returns a new action for one given header. Unlike the dialog path, it forces the HEADER source
   * and skips the dialog, then runs the same unload, dataState, load, store, dataState sequence.
   */
  public final AbstractAction getLoadHeaderAction(final File header) {
    return new Action("Load Data " + header.getName(), "Load data " + header.getName(), false) {
      private static final long serialVersionUID = -2893408136111928224L;

      public void actionPerformed(ActionEvent e) {
        config.setDataSource(SeisServConfiguration.DATA_SOURCE.HEADER);
        unloadHeader();
        dataState();
        loadHeader(header);
        config.store();
        dataState();
      }
    };
  }

  public final DTPServerWindow getMainFrame() {
    // The theme is set before the frame is constructed. The stored size and position are then
    // applied and corrected so the frame lies on a screen.
    if (mainFrame == null) {
      ThemeManager.getInstance().setMode(config.getTheme());
      mainFrame = new DTPServerWindow(SeisServ.APPLICATION_NAME, this);
      // Closing is routed through onExit by the listener below, so geometry and settings are saved
      // before exit.
      mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      mainFrame.setSize(config.getSeisServFrameSize());
      mainFrame.setMinimumSize(new Dimension(650, 400));
      mainFrame.setLocation(config.getSeisServFramePosition());
      FramePositionHelper.ensureFrameOnScreen(mainFrame);
      mainFrame.addWindowListener(new WindowAdapter() {

        public void windowClosing(WindowEvent window) {
          onExit();
        }
      });
      mainFrame.setVisible(true);
    }
    return mainFrame;
  }

  public final AbstractAction getUnloadHeaderAction() {
    return unloadHeaderAction;
  }

  public final AbstractAction getEditKnowledgeAction() {
    return editKnowledgeAction;
  }
  
  /**
   * Sets the display name, tooltip text and initial enabled state. Every action built in this
   * class passes false, so the three fixed actions stay disabled until dataState enables them.
   */
  private static abstract class Action extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public Action(String name, String description, boolean enabled) {
      putValue(Action.NAME, name);
      putValue(Action.SHORT_DESCRIPTION, description);
      setEnabled(enabled);
    }
  }

  /**
   * Empties the old database and replaces it with a new one holding only the given header. It then
   * passes the header's ProjectDirectories to the SuiteManager, adds the header to the recent
   * list, shows it in the frame and remembers its absolute path for autoload; getMainFrame creates
   * the frame if needed.
   */
  private final void loadHeader(File header) {
    // First we remove all header data from the model
    for (File h : headerDatabase.listHeaders()) {
      headerDatabase.removeHeader(h);
    }
    
    // Then load the new header
    headerDatabase = new HeaderDatabase();

    headerDatabase.addHeader(header);
    // notify the suite about the newly loaded data
    SuiteManager.INSTANCE.setCurrentData(new ProjectDirectories(header),headerDatabase);
    appendRecentHeaders(header);
    getMainFrame().setHeaderFile(header);
    config.setLastOpenedHeader(header.getAbsoluteFile());
  }

  /**
   * Prepends a header to the recent list, capped at NUM_RECENT_HEADERS. A file that does not
   * exist, or whose absolute path is already listed, leaves the list unchanged and is not moved to
   * the front. With the cap at 6, a full list of 6 becomes the new header plus the first 5 old
   * ones, while a list of 2 grows to 3.
   */
  public final void appendRecentHeaders(File recentHeader) {
    if (!recentHeader.exists()) {
      return;
    }
    File[] tmp = config.getHeaderHistory();
    final String absolutePath = recentHeader.getAbsolutePath();
    for (File header : tmp) {
      if (header.getAbsolutePath().equals(absolutePath)) {
        return;
      }
    }
    int length = Math.min(tmp.length + 1, SeisServConfiguration.NUM_RECENT_HEADERS);
    File[] newHeaders = new File[length];
    newHeaders[0] = recentHeader;
    for (int i = 1; i < newHeaders.length; i++) {
      newHeaders[i] = tmp[i - 1];
    }
    config.setHeaderHistory(newHeaders);
  }


  /**
   * Location and size are read before the frame is hidden and disposed, and the settings are
   * stored before System.exit ends the JVM. mainFrame must already exist, which holds when this
   * runs from the close listener.
   */
  public final void onExit() {
    config.setseisServFramePosition(mainFrame.getLocation());
    config.setseisServFrameSize(mainFrame.getSize());
    config.store();
    showRelatedFrames(false);
    getMainFrame().setVisible(false);
    getMainFrame().dispose();
    System.exit(0);
  }

  public final SeisServConfiguration getConfig() {
    return config;
  }

  public final void setConfig(SeisServConfiguration config) {
    this.config = config;
  }

  public Tools getTools() {
    return tools;
  }

  public void setTools(Tools tools) {
    this.tools = tools;
  }

  /** Port of the Google Earth service. */
  public static int getJettyPort() {
    return jettyPort;
  }
}
