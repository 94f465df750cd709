package edu.pritadex.commons.util;

import edu.pritadex.commons.suite.SuiteManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 * General logging utility.
 *
 */
public class LogUtil {
	
	
	
	
	public static final Logger ROOT_LOGGER = Logger.getRootLogger();

	private static final String SYS_PROPERTY_KEY_LOG_LEVEL = "pritadex.log.level";

	public static String LOG_FILE = "No log was written.";
	
	/** the file appender for debug logging */
	private static FileAppender logfileAppender;

	/** the default layout */
	final static PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p [%t] %c: %m%n");
	
	/** short messages */
	final static PatternLayout swingLayout = new PatternLayout("%d{HH:mm:ss} %-5p %m%n");
	
	/**
	 * This is read once at class load. When it is true, every showDialog request only logs, since
	 * JOptionPane cannot open a dialog without a display.
	 */
	static boolean headLess = GraphicsEnvironment.getLocalGraphicsEnvironment().isHeadlessInstance();

	static {
		//filter out duplicate log messages
			 Filter duplicateFilter = new Filter() {
			    //How many times the same message occurred in a row
				private int counter = 0;
			    //The latest messaged received
			    private String lastMessage = "";

			    // In a run of identical messages the first copy passes, then repeats 1 and 2, 101
			    // and 102, 201 and 202, and so on; the rest are denied. NEUTRAL leaves the
			    // decision to later filters.
			    @Override
			    public int decide(LoggingEvent event) {
			        int ret;

			        //if received message equals latest message
			        if (event.getMessage() != null && ((String)event.getMessage()).equals(this.lastMessage)) {
			            //if this is the message we should accept, based upon the counter we maintain
			            if (counter % 100 == 0 || counter % 100 == 1) {
			                //accept and increase counter
			                ret = Filter.NEUTRAL;
			            } else {
			                //if we don't need to show this message, we will deny it
			                ret = Filter.DENY;
			            }
			            this.counter++;
			        } else { //we received what seems to be a new message, show it
			            ret = Filter.NEUTRAL;
			            // A different or null message resets the run.
			            this.counter = 0;
			        }
			        // Messages are assumed to be Strings, and both casts throw for any other
			        // object.
			        this.lastMessage = (String)event.getMessage();
			        return ret;
			    }
			};
		
		ConsoleAppender sysout = new ConsoleAppender(layout);
		// The same filter instance is attached to both appenders, so its counter advances for
		// every appender that consults it.
		sysout.addFilter(duplicateFilter);
		
		
		// Loading LogUtil reaches SuiteManager.INSTANCE here to get the error console's text area.
		TextAreaAppender ta = new TextAreaAppender(swingLayout, Level.WARN);
		ta.addFilter(duplicateFilter);
		
		//add the console text area for error and stuff...
		TextAreaAppender.setTextArea(SuiteManager.INSTANCE.getErrorConsoleUtil().getTextArea());
		
		ROOT_LOGGER.addAppender(sysout);
		ROOT_LOGGER.addAppender(ta);
		
		// Debug messages are dropped until setToDebugLevel or setToLevel lowers this.
		ROOT_LOGGER.setLevel(Level.INFO);
		
	}

	/**
	 * Tells if the root loggers debug level is enabled (-> debug level is 'greater or equal DEBUG').
	 * 
	 * @return boolean
	 */
	public static final boolean isDebug() {
		// True when the effective level is DEBUG or finer, e.g. DEBUG, TRACE or ALL, and false at
		// INFO.
		return Level.DEBUG.isGreaterOrEqual(ROOT_LOGGER.getEffectiveLevel());
	}

	/**
	 * Sets the root log level to debug and adds the file appender.
	 */
	public static final void setToDebugLevel() {
		ROOT_LOGGER.setLevel(Level.DEBUG);

		// The file appender is created at most once. Without a log directory the level still
		// changes, but nothing is written to file and LOG_FILE keeps its placeholder.
		if (logfileAppender == null && PlatformUtil.getLogDirectory().isDirectory()) {
			// create file
			LOG_FILE = PlatformUtil.getLogDirectory().getAbsolutePath() + File.separator
					+ DateTimeUtil.formatDateTimeOnlynumbers(System.currentTimeMillis()) + ".log";
			// On failure LOG_FILE already names the unwritten path and logfileAppender stays null,
			// so a later call tries again with a fresh timestamp.
			try {
				logfileAppender = new FileAppender(layout, LOG_FILE);
				ROOT_LOGGER.addAppender(logfileAppender);
			} catch (IOException e) {
				error(LogUtil.class, "error accessing log file: " + LOG_FILE, e);
			}
		}
	}

	/**
	 * Sets the log level of the root logger.
	 * 
	 * @param level the new level for the root logger
	 */
	public static final void setToLevel(Level level) {
		// This only changes the level; a file appender added by setToDebugLevel stays attached.
		ROOT_LOGGER.setLevel(level);
	}

	/**
	 * Logs a message as debug.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 */
	public static final void debug(Class<?> cls, String message) {
		Logger.getLogger(cls).debug(message);
	}

	/**
	 * Logs an info message.
	 * 
	 * @param cls who wants to print this message
	 * @param message the message to print in the log
	 */
	public static final void info(Class<?> cls, String message) {
		info(cls, message, false);
	}

	/**
	 * Logs a message as info.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param showDialog if true, then an dialog with the message will appear
	 */
	public static final void info(Class<?> cls, String message, boolean showDialog) {
		Logger.getLogger(cls).info(message);
		// The message is logged before the modal dialog, which blocks the calling thread until
		// dismissed.
		if (showDialog && !headLess) {
			JOptionPane.showMessageDialog(null, message, "Info", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Logs a message as warning.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 */
	public static final void warn(Class<?> cls, String message) {
		warn(cls, message, false);
	}

	/**
	 * Logs a message as warning.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param showDialog if true, then an dialog with the message will appear
	 */
	public static final void warn(Class<?> cls, String message, boolean showDialog) {
		Logger.getLogger(cls).warn(message);
		if (showDialog && !headLess) {
			JOptionPane.showMessageDialog(null, message, "Info", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Logs a message as error.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 */
	public static final void error(Class<?> cls, String message) {
		error(cls, message, false);
	}

	/**
	 * Logs a message as error.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param showDialog if true, then an dialog with the message will appear
	 */
	public static final void error(Class<?> cls, String message, boolean showDialog) {
		Logger.getLogger(cls).error(message);
		if (showDialog && !headLess) {
			JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Logs a message as fatal.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 */
	public static final void fatal(Class<?> cls, String message) {
		fatal(cls, message, false);
	}

	/**
	 * Logs a message as fatal.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param showDialog if true, then an dialog with the message will appear
	 */
	public static final void fatal(Class<?> cls, String message, boolean showDialog) {
		Logger.getLogger(cls).fatal(message);
		if (showDialog && !headLess) {
			JOptionPane.showMessageDialog(null, message, "Info", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Logs a message and the throwable as debug.
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param t a throwable to log
	 */
	public static final void debug(Class<?> cls, String message, Throwable t) {
		// The Throwable overloads never show a dialog.
		Logger.getLogger(cls).debug(message, t);
	}

	/**
	 * Logs a message and the throwable as info.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param t a throwable to log
	 */
	public static final void info(Class<?> cls, String message, Throwable t) {
		Logger.getLogger(cls).info(message, t);
	}

	/**
	 * Logs a message and the throwable as warning.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param t a throwable to log
	 */
	public static final void warn(Class<?> cls, String message, Throwable t) {
		Logger.getLogger(cls).warn(message, t);
	}

	/**
	 * Logs a message and the throwable as error.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param t a throwable to log
	 */
	public static final void error(Class<?> cls, String message, Throwable t) {
		Logger.getLogger(cls).error(message, t);
	}

	/**
	 * Logs a message and the throwable as fatal error.
	 * 
	 * @param cls who wants to log this message
	 * @param message the message to print in the log
	 * @param t a throwable to log
	 */
	public static final void fatal(Class<?> cls, String message, Throwable t) {
		Logger.getLogger(cls).fatal(message, t);
	}
}
