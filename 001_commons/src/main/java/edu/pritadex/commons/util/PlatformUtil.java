/*
 * Gathers host facts from system properties and manages the per-user configuration directory tree.
 * Loading the class runs the static block at its end, which creates the configuration directory
 * and its log subdirectory. Because of this, the first use of the class throws if those
 * directories cannot be made. Helpers also locate the application install directory from the code
 * source of SuiteManager and index the demo datasets beneath it.
 */
package edu.pritadex.commons.util;

import edu.pritadex.commons.suite.SuiteManager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

public final class PlatformUtil {

   private static final String NEW_LINE = System.getProperties().getProperty("line.separator");
   private static final String USER_NAME = System.getProperties().getProperty("user.name");
   private static final String USER_HOME = System.getProperties().getProperty("user.home");
   /**
    * Built from user.home and a platform-specific directory name; on Linux the name starts with a
    * dot.
    */
   private static final String USER_CONF_PATH = System.getProperties().getProperty("user.home") + getSeparator() + getUserConfName();
   private static final String DEMO_DATA_DIR = "ExampleData";

   private static final String PLAIN_LOG_NAME = "log";

   private static File LOG_DIRECTORY;

   /**
    * Creates the directory and any missing parents. An existing path is returned as is, even when
    * it is a regular file. Throws a RuntimeException when creation fails.
    */
   public static File initializeDirectory(String path) {
      File f = new File(path);
      if (!f.exists() && !f.mkdirs()) {
         throw new RuntimeException("could not create directory \"" + f.getAbsolutePath() + "\"");
      }
      return f;
   }

   public static File initializeDirectory(File directory) {
      if (!directory.exists() && !directory.mkdirs()) {
         throw new RuntimeException("could not create directory \"" + directory.getAbsolutePath() + "\"");
      }
      return directory;
   }

   /**
    * Run from the static block, which sits after the field declarations so that USER_CONF_PATH is
    * already set. If the block were declared earlier, USER_CONF_PATH would still be null here.
    */
   private static void initialize() {
      initializeDirectory(USER_CONF_PATH);
      LOG_DIRECTORY = initializeDirectory(USER_CONF_PATH + getSeparator() + PLAIN_LOG_NAME);
   }

   /**
    * Assigned during class initialization, so it is not null once any caller can reach this
    * method.
    */
   public static File getLogDirectory() {
      return LOG_DIRECTORY;
   }

   public static boolean isLinux() {
      return System.getProperty("os.name").toLowerCase().startsWith("linux");
   }

   public static boolean isWindows() {
      return System.getProperty("os.name").toLowerCase().startsWith("windows");
   }

   public static boolean isVista() {
      return System.getProperty("os.name").toLowerCase().contains("vista");
   }

   public static boolean isMac() {
      return System.getProperty("os.name").toLowerCase().contains("mac");
   }

   private static String getUserConfName() {
      if (isLinux()) {
         return ".NanoseismicSuiteDemo1_26";
      } else {
         return "NanoseismicSuiteDemo1_26";
      }
   }

   public static String getUserHome() {
      return USER_HOME;
   }

   public static String getUserName() {
      return USER_NAME;
   }

   public static String getUserConfPath() {
      return USER_CONF_PATH;
   }

   /**
    * The product name is lowercased, so names that differ only in case share one directory, which
    * is created on first request.
    */
   public static String getApplicationConfPath(String productName) {
      return initializeDirectory(getUserConfPath() + getSeparator() + productName.toLowerCase()).getAbsolutePath();
   }

   public static String getSeparator() {
      return File.separator;
   }

   public static String getNewLine() {
      return NEW_LINE;
   }

   /**
    * Falls back to the unresolved file on IOException, logging a warning instead of throwing.
    */
   public static File getSafeCanonicalPath(File file) {
      try {
         return file.getCanonicalFile();
      } catch (IOException e) {
         LogUtil.warn(PlatformUtil.class, "Could not determine canonical path of " + file.getName() + ", using: " +
               file.getAbsolutePath());
         return file;
      }
   }

   /**
    * Maps each subdirectory of ExampleData that holds a file named header.fhd, matched
    * case-insensitively, to that file. Keys are the subdirectory names in sorted order, and the
    * map is empty when the folder is missing. If getApplicationDir returns null, the File
    * constructor resolves ExampleData against the working directory.
    */
   public static Map<String, File> findDemoData() {
      TreeMap<String, File> d = new TreeMap<String, File>();
      File f = getApplicationDir();
      File dataFolder = new File(f, DEMO_DATA_DIR);
      if (!dataFolder.isDirectory()) {
         return d;
      }
      for (File f1 : dataFolder.listFiles()) {
         String s = f1.getName();
         File headerFile = null;
         if (f1.isDirectory()) {
            for (File listFile : f1.listFiles()) {
               if (listFile.getName().toLowerCase().equals("header.fhd")) {
                  headerFile = listFile;
               }
            }
         }
         if (headerFile != null) {
            d.put(s, headerFile);
         }
      }
      return d;
   }

   /**
    * Starts from the jar or class directory that holds SuiteManager. When that location sits in a
    * directory named lib, in any case, the directory above lib is returned; for example,
    * app/lib/suite.jar gives app. Returns null after printing the stack trace if the location is
    * not a valid URI.
    */
   public static File getApplicationDir() {
      try {
         File jarFile = new File(SuiteManager.class.getProtectionDomain()
                                       .getCodeSource().getLocation().toURI());
         File f = PlatformUtil.getSafeCanonicalPath(jarFile);
         if (f.getParentFile().getName().toLowerCase().contentEquals("lib")) {
            f = f.getParentFile().getParentFile();
         }
         return f;
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }

   static {
      initialize();
   }

}
