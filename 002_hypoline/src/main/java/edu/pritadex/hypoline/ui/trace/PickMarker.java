package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.TimeUtil;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * A view used to draw the letter and set color.
 */
public final class PickMarker extends JPanel
{
	/** thickness of the border surrounding the letter, in pixels. */	
	private static int margin = 1;
	
	/** height / width of the little triangle markers indicating a pick outside the visible time range, in pixels. */
	private static int arrowSize = 4;
	
	/**
	 * The letter is drawn in bold, two points smaller than the panel's default font.
	 */
	private static int fontReduction = 2;
	
	enum PickKind { S, P, Pc, Sc, A, B }
	private static final long serialVersionUID = 1L;
	
	/** the size, cached to avoid having to recalculate it all the time. */
	private Dimension cachedSize = null; 
	
	/** the position of the letter on screen, cached to avoid having to recalculate it all the time. */
	private Point textOrigin = null;
	
	/** what kind of pick this marker is. */
	final PickKind kind;
	
	/** the site this marker is relevant for. */
	final SiteModel site;
	
	/** the view this marker is located in. */
	final StationView view;
	
	/** the font used to draw the letter. */
	private final Font boldFont; 
	final TracePanel trace;
	
	/**
	 * The SiteModel argument is stored as site.
	 */
	public PickMarker(TracePanel trace, PickMarker.PickKind kind, SiteModel stationView, StationView view) {
		super();
		
		// A non-null tooltip registers the panel for tooltips, so getToolTipText(MouseEvent) is
		// asked on each hover.
		setToolTipText("");

		this.kind = kind;
		this.site = stationView;
		this.view = view;
		this.trace = trace;
		
		boldFont = getFont().deriveFont(getFont().getSize() - (float)PickMarker.fontReduction).deriveFont(Font.BOLD);
		
		clickListener.install(this, HypoLineController.getInstance());
	}
	

	/**
	 * @return the current value to display, <code>Double.NaN</code> if there is none.
	 */
	private double currentValue() {
		// Double.NaN means no pick is set for this kind.
		final double value;
		switch (kind) {
		case P:
			value = site.getpPick();
			break;
		case Pc:
			value = site.getpCorr();
			break;
		case S:
			value = site.getsPick();
			break;
		case Sc:
			value = site.getsCorr();
			break;
		case A:
			value = site.getMagnitude1Pick();
			break;
		case B:
			value = site.getMagnitude2Pick();
			break;
		default:
		/** silence compiler. */
			value = Double.NaN;
		}
		return value;
	}
	

	@Override
	public String getToolTipText(MouseEvent event) {
		final double v = currentValue();
		// A null tooltip hides it when there is no pick; otherwise the pick time is shown.
		if (Double.isNaN(v)) {
			return null;
		} else {
			setToolTipText(TimeUtil.format(v));
		}
		return super.getToolTipText(event);
	}

	@Override
	protected void paintComponent(Graphics g) {
		final Graphics2D g2 = (Graphics2D) g;
		
		// Font metrics need a Graphics, so the size is fixed on first paint and kept afterwards.
		// E.g. a text width of 10 gives 10 + 4*1 + 2*4 = 22 pixels.
		if(cachedSize == null) {
			// The size is not known yet. We compute it along with some other useful values.

			final FontMetrics metrics = g2.getFontMetrics(boldFont);
			final Rectangle2D bounds = metrics.getStringBounds(kind.name(), g2); // the label to draw, with kerning, ligatures, etc.
			final int height = metrics.getAscent() + metrics.getDescent();

			// Measure what size we need to do a good job
			cachedSize = new Dimension((int)bounds.getWidth() // label width
					+ 4 * margin                              // four borders : two surrounding the label, and 2 on each side for the arrows
					+ 2 * arrowSize,                          // two arrows indicating the pick is outside the time range
					height                                    // label height  
					+ 2 * margin);                            // two borders : one on top, one at the bottom
			
			// The letter starts after the left margin and arrow space. Its baseline sits descent
			// plus margin above the bottom.
			textOrigin = new Point(margin + arrowSize, cachedSize.height - margin - metrics.getDescent());
			
			// apply the size
			setSize(cachedSize);
			setPreferredSize(cachedSize);
			setMinimumSize(cachedSize);
			setMaximumSize(cachedSize);
			
			// indicate that this panel size has changed
			trace.revalidate();
		}
		
		// paint the background color, unless the pick is NaN
		final double value = currentValue();
		// With no pick the marker is transparent and shows no letter or arrows.
		if (Double.isNaN(value)) {
			setOpaque(false);
			super.paintComponent(g);
			return;
		} 

		setOpaque(true);

        final Color c;
        switch (kind) {        	
        case P :
        case Pc :
            c = ThemeManager.getInstance().theme.getPPickColor();
            break;

        case S :
        case Sc :
            c = ThemeManager.getInstance().theme.getSPickColor();
            break;

        case A:
        case B:
            c = ThemeManager.getInstance().theme.getAmplitudePickColor();
            break;
            
        default:
        	// No current kind reaches this colour.
        	c = Color.MAGENTA;
        }
        setBackground(c);
        super.paintComponent(g);

        // write the kind of the pick
        g2.setColor(ThemeManager.getInstance().theme.getPickTextColor());
        final Font oldFont = g2.getFont();
        g2.setFont(boldFont);
        g2.drawString(kind.name(), textOrigin.x, textOrigin.y);
        g2.setFont(oldFont);
                
        // paint arrows indicating they are values outside the time range, if any.
        if (value * 1000 < view.timeWindow.getStart()) {
        	final int y = getHeight() / 2;
        	final int[] arrowX = new int[]{margin, margin + arrowSize, margin + arrowSize};
        	final int[] arrowY = new int[]{y, y - arrowSize, y + arrowSize};
        	g2.fillPolygon(arrowX, arrowY, arrowX.length);
        }

        if (value * 1000 > view.timeWindow.getEnd()) {
        	final int x = getWidth();
        	final int y = getHeight() / 2;
        	final int[] arrowX = new int[]{x - margin, x - (margin + arrowSize), x - (margin + arrowSize)};
        	final int[] arrowY = new int[]{y, y - arrowSize, y + arrowSize};
        	g2.fillPolygon(arrowX, arrowY, arrowX.length);
        }
	}
	
	private edu.pritadex.commons.nswing.ClickAdapter clickListener = new edu.pritadex.commons.nswing.ClickAdapter() {
				
		@Override
		public void clicked(java.awt.event.MouseEvent e)
		{
			// Only the right button clears the pick, and only clearing P updates the info panel.
			// The view refreshes on any button.
			if(e.getButton() == java.awt.event.MouseEvent.BUTTON3)
			{
				switch(kind)
				{
				case P : 
					site.setpPick(Double.NaN);
					HypoLineController.getInstance().mainWindow.infoPanel.update();
					break;
				case Pc : 
					site.setpCorr(Double.NaN);
					break;
				case S : 
					site.setsPick(Double.NaN);
					break;
				case Sc : 
					site.setsCorr(Double.NaN);
					break;
				case A : 
					site.setMagnitude1Pick(Double.NaN);
					break;
				case B : 
					site.setMagnitude2Pick(Double.NaN);
					break;
				}				
				trace.repaint();
			}
			view.refresh(false);
		}
	};
}
