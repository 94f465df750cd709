/*
 * A log4j appender that formats each event at or above its configured level with its own layout
 * and appends the text to one JTextArea, which is shared by every instance and registered through
 * setTextArea. That area has to be set before the first qualifying event runs.
 */
package edu.pritadex.commons.util;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Appends log events to a JTextArea
 */
public class TextAreaAppender extends WriterAppender
{
    private static JTextArea jTextArea = null;
    PatternLayout layout;
    Level level;

    public TextAreaAppender(PatternLayout layout, Level level)
    {
	this.layout = layout;
	this.level = level;
    }

    public static void setTextArea(JTextArea textarea)
    {
	TextAreaAppender.jTextArea = textarea;
    }

    /** {@inheritDoc} */
    @Override
    public void append(final LoggingEvent event)
    {
	if (event.getLevel().isGreaterOrEqual(level))
	{
	    final String message = this.layout.format(event);
	    // The message is formatted on the logging thread, and only the append is posted to the
	    // Swing event-dispatch thread.
	    SwingUtilities.invokeLater(new Runnable()
	    {
		// This method is called by the event-dispatching thread.
		@Override
		public void run()
		{
		    jTextArea.append(message);
		}
	    });
	}
    }

}
