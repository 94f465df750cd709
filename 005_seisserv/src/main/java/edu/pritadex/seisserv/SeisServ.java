package edu.pritadex.seisserv;

import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.PlatformUtil;

import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Main class of the SeisServ.
 * Sets the {@link TimeZone} to UTC (for all other tools) and allows direct opening of the data.
 */
public final class SeisServ {

  public static final String APPLICATION_NAME = "SeisServ";

  /** The path for the config file. */
  public static final String APPLICATION_CONF_PATH = PlatformUtil.getApplicationConfPath(APPLICATION_NAME);
  private static SeisServApplication app;

  private static String getApplicationName() {
    return APPLICATION_NAME;
  }


  private static String getConfigurationDirectory() {
    return APPLICATION_CONF_PATH;
  }

  /**
   * Returns null until the startup runnable has built the application, and stays null if that
   * construction threw.
   */
  public static SeisServApplication getApplication() {
    return app;
  }

  /**
   * Main start method.
   * @param args If an argument is passed the program checks if it is a header and tries to open it directly.
   */
  public static void main(String[] args) {

    // Here we can make sure that all programms use the same settings
    // regardless of the country
    Locale.setDefault(Locale.UK);
    // Set before any window is built, so every tool in this JVM formats times in UTC whatever the
    // host zone is.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    // Tooltips stay visible for 20000 ms (20 s) instead of the Swing default.
    ToolTipManager.sharedInstance().setDismissDelay(20000);

    try {
      // Construction and GUI creation run on the event dispatch thread, and main returns as soon
      // as the task is queued.
      SwingUtilities.invokeLater(new Runnable() {

        public void run() {
          try {
            app = new SeisServApplication(args);
            app.createAndShowGui();
          }
          catch (Throwable e1) {
            LogUtil.fatal(SeisServ.class, "unkown error caused the application to crash", e1);
            javax.swing.JOptionPane.showMessageDialog(null, "An unkown error caused the application to crash, please see log\n" + LogUtil.LOG_FILE
                    + "\n for detailed information and send the log per mail to the developers.", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
          }
        }
      });
    }
    catch (Exception e) {
      // This catch only sees failures while queueing the task. Errors inside run() are handled
      // there.
      LogUtil.fatal(SeisServ.class, "Unkown error caused the application to crash, " + e.getLocalizedMessage(), e);
      javax.swing.JOptionPane.showMessageDialog(null, "An unkown error caused the application to crash, please see log\n" + LogUtil.LOG_FILE
              + "\n for detailed information and send the log per mail to the developers, " + e.getLocalizedMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    }
  }
}
