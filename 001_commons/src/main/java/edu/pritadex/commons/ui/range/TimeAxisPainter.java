/*
 * Paints a time axis with long and short ticks and date or time labels for the epoch span held in
 * its model. Each paint copies the span into a private buffer, derives a tick spacing from the
 * time covered by 100 pixels, and steps through the span drawing a tick at every half spacing.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Calendar;

import javax.swing.JComponent;

public class TimeAxisPainter extends JComponent {
    private int fontSize = 0;
	private final TimeAxisPainterModel _bufferModel = new TimeAxisPainterModel();
	
	private  TimeAxisPainterModel model;
	private Color _foreground = Color.BLACK;
	
	
	
	public  TimeAxisPainter( TimeAxisPainterModel model) {
		this.model = model;
	}

	public final Color getForegroundColor() {
		return _foreground;
	}

	/**
	 * Does not call super, so the value only feeds paint, and JComponent's getForeground keeps its
	 * old value.
	 */
	@Override
	public final void setForeground(Color foreground) {
		_foreground = foreground;
	}
	
	 @Override
	    public void paintComponent(final Graphics graphics) {
	        Graphics2D g2 = (Graphics2D) graphics.create();
	        try {
	            paint(g2, this.getWidth(), this.getHeight());
	        } finally {
	            g2.dispose();
	        }
	 }
    
	public void paint(final Graphics2D g2, int width, int height) {
		int i;
		Calendar cal = Calendar.getInstance();
		// A font size of 0 keeps the graphics' current font.
		if (fontSize != 0) {
		    g2.setFont(new Font("Arial", Font.PLAIN, fontSize));
		}
		FontMetrics fm = g2.getFontMetrics();
		int fontHeight = fm.getHeight();
		// Ticks scale with the font: a font height of 12 gives short ticks 4 pixels tall and long
		// ticks 10.
		int subTickHeight = (int) Math.floor(fontHeight * 0.3333333333333333);
		int tickHeight = (int) Math.floor(fontHeight * 0.8333333333333334);
		String toWrite = "";

		_bufferModel.epochStart = model.epochStart;
		_bufferModel.epochEnd = model.epochEnd;

		g2.setColor(_foreground);

		int testWith = width;
		
		// The span per pixel times 100 goes through DateTimeUtil.incrementS to give the long-tick
		// spacing. Half of that spacing, at least 1, is the step between ticks.
		int timeSpace = (int) DateTimeUtil.incrementS(100.0d * ((_bufferModel.epochEnd - _bufferModel.epochStart) / (testWith - 1)));
		int timeTest = timeSpace/2;
		if(timeTest < 1) {
			timeTest = 1;
		}

		for(i = (int) Math.rint(MathUtil.ceil(_bufferModel.epochStart, timeTest)); i <= _bufferModel.epochEnd; i += timeTest) {
			
			int pos = (int) Math.rint(MathUtil.convertFromTo(i, _bufferModel.epochStart, _bufferModel.epochEnd, 0, testWith - 1));
			// Multiples of timeSpace get long ticks, and multiples of twice timeSpace also get a
			// label. With timeSpace 10 and step 5, 20 is a labeled long tick, 30 an unlabeled one
			// and 25 a short tick.
			if(i == (i/timeSpace) * timeSpace) {
				// draw long tick
				g2.drawLine(pos, 0, pos, tickHeight);
				if(i == (i / timeSpace / 2) * timeSpace * 2) {
					// label every second long tick
					DateTimeUtil.epochToCalendar(i, cal);
					// A label exactly at midnight shows the date and any other shows the time of
					// day, drawn 3 pixels right of its tick.
					if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0  && cal.get(Calendar.SECOND) == 0)  {
						toWrite = DateTimeUtil.formatDateISO(cal);
					} else {
						toWrite = DateTimeUtil.formatTime(cal);
					}
					g2.drawString(toWrite, pos + 3, fontHeight);
				}
			} else {
				// draw small tick
				g2.drawLine(pos,0,pos, subTickHeight);
			}
		}

		// A horizontal line above the image
		g2.drawLine(0, 0, width - 1, 0);
	}

    public int getFontSize() {
        return fontSize;
    }


    public void setFontSize(int fonSize) {
        this.fontSize = fonSize;
    }

    public  static class TimeAxisPainterModel {
		double epochStart, epochEnd;

		public final void setEpochEnd(final double epochEnd) {
			this.epochEnd = epochEnd;
		}

		public final void setEpochStart(final double epochStart) {
			this.epochStart = epochStart;
		}

		/**
		 * Takes this type, so it overloads rather than overrides Object.equals. Ends differing by
		 * less than 0.001 count as equal.
		 */
		public boolean equals(TimeAxisPainterModel model) {
			if ((Math.abs(this.epochStart - model.epochStart) < 0.001) && (Math.abs(this.epochEnd - model.epochEnd) < 0.001)){
				return true;
			} else {
				return false;
			}
		}

	

	}
}
