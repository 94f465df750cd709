package edu.pritadex.hypoline.ui.trace;

import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.ui.PlotPanel;
import edu.pritadex.commons.ui.plot.TracePlot;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * This class represents a single trace window at a site.
 * 
 *
 */
public abstract class AbstractTraceView extends PlotPanel {

	private static final long serialVersionUID = 1L;

	protected Color customColor = null;

	private Color textColor = Color.BLACK;

	/**
	 * Label backgrounds are 80% opaque, so traces behind a label stay faintly visible.
	 */
	private static final Composite overlayComposite = AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.8f );

	protected final SiteModel site; // the site that contains the trace(s) to plot

	protected TracePlot defaultStyle = new TracePlot();

	protected TracePlot traceStyles[]; 

	protected TraceRenderer.TraceType traceType = TraceRenderer.TraceType.TRACE_Z;
	
	/**
	 * Shared cursor state of the trace views.
	 */
	private CursorTracker viewState;

	/**
	 * The associated station view;
	 */
	protected PlotPanel linkedView;

	/**
	 * Bounding rectangles of already drawn labels. It is used by
	 * drawLabel(...) to automatically remove overlap.
	 */
	private LinkedList<Rectangle2D.Double> labelBounds = new LinkedList<Rectangle2D.Double>();
	
	private LinkedList<Integer> drawnColumns = new LinkedList<Integer>();

	
	/**
	 * Dispatches on the property name, ignoring case; any other property name is ignored.
	 */
	private PropertyChangeListener modelListener = new PropertyChangeListener() {

		@Override
		public final void propertyChange ( PropertyChangeEvent evt ) {
			if ( evt.getPropertyName().equalsIgnoreCase( "update" ) ) {// model changed, 
				Log.debug( getClass(), "abstract update: " + evt.getPropertyName() );
				onUpdate();
			}
			else if ( evt.getPropertyName().equalsIgnoreCase( "repaint" )
					 ) {// model changed, 
				repaint();
			}
			else if ( evt.getPropertyName().equalsIgnoreCase( "automaticCalc" ) ) {
				onAutomaticCalc();
			}
			else if ( evt.getPropertyName().equalsIgnoreCase( "automaticCalc2" ) ) {
				onAutomaticCalc2();
			}
			else if ( evt.getPropertyName().equalsIgnoreCase( "firepick" ) ) {
				onFirePick();
			}
		}
	};

	/**
	 * Creates a concrete trace view.
	 * 
	 * @param site
	 *            The site model to display.
	 * @param viewState
	 *            The controller for this view.
	 * @param stnView
	 *            The associated station view.
	 */
	public 
	AbstractTraceView ( SiteModel site, CursorTracker viewState, PlotPanel stnView ) {
		super( HypoLineController.getInstance().viewSettings );
		
		this.site = site;
		// The site now holds a reference to this view until detachModel() removes the listener.
		this.site.addPropertyChangeListener( modelListener );
		this.viewState = viewState;
		this.linkedView = stnView;
		CursorTracker cv = this.viewState;
		AbstractTraceView tv = this;
		{
			// Registering with the shared tracker lets mouse motion over any trace view move the
			// common cursor drawn in paintComponent.
			cv.traceViews.add( tv );
			tv.addMouseMotionListener( cv.motionListener );
		}
		this.setBackground ( ThemeManager.getInstance().theme.getBackground() );
	}

	/**
	 * Removes event listeners from the site model.
	 */
	public final void detachModel () {
		site.removePropertyChangeListener( modelListener );
	}
	
	protected abstract void onFirePick();
	public abstract void onUpdate();
	public abstract void onAutomaticCalc();
	public abstract void onAutomaticCalc2();

	

	@Override
	public final void 
	setActive ( boolean active ) {
		// Activation is only forwarded to the linked view; with no linked view nothing happens.
		if(this.linkedView != null) 
			this.linkedView.setActive( active );
	}

	@Override
	public void 
	paintComponent ( Graphics gx ) {
		// Both lists describe only the current paint pass, so overlap and repeat detection never
		// reach back to earlier frames.
		labelBounds.clear();
		drawnColumns.clear();
		 
		// The label background takes the theme background colour, so labels stand out from the
		// traces beneath them.
		textColor = ThemeManager.getInstance().theme.getBackground();		
		super.paintComponent( gx );
		
		
		// Rendering hints go on a copy, so the caller's graphics keeps its own settings.
		Graphics2D g2d = (Graphics2D) gx.create();
		g2d.setRenderingHint ( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2d.setRenderingHint ( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );

		g2d.setColor ( Color.GRAY );
		g2d.drawLine( viewState.mouseX, 0, viewState.mouseX, getHeight() );
		g2d.dispose();
	}

	

	public final SiteModel getSite(){
		return site;
	}

	public final TracePlot getDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * Utility method: draws a vertical marker line. Repeated lines at the same
	 * column are drawn shorter so that they remain distinguishable.
	 * @param g
	 * @param x
	 */
	public final void 
	drawMarkerLine ( Graphics2D g, int x ) {
		
		Integer column = x;
		
		int height = this.getHeight();
		
		if ( this.drawnColumns.contains( column ) ) {
			// The more often a column was already drawn, the shorter the segments. With height 100
			// and one earlier line, gap = 100 / (2 * 2) = 25, giving segments from 50 up to 25 and
			// from 75 to 100. After two earlier lines, gap = 100 / 6 = 16.
			int gap = (int) ( height / ( ( Collections.frequency( drawnColumns, column ) + 1 ) * 2.0 ) );
			int middle = height / 2;
			
			g.drawLine( column, middle, column, middle - gap );
			g.drawLine( column, height - gap, column, height );
		}
		else {	
			g.drawLine( column, 0, column, height );
		}
		// The column is added after drawing, so the frequency above counts only earlier lines.
		drawnColumns.add( column );
	}
	
	/**
	 * Draw a String label on this trace view.
	 * 
	 * @param g
	 *            The graphics object to draw in.
	 * @param label
	 *            The text to draw.
	 * @param x
	 *            The anchor x-coordinate of the label. Although the label
	 *            cannot be moved automatically in the horizontal direction, it is
	 *            automatically shifted downwards in case of an overlap.
	 * @param y
	 *            The anchor y-coordinate of the label.
	 * @return The geometry (bounding rectangle) of the drawn label.
	 */
	public final Rectangle2D.Double 
	drawLabel ( Graphics2D g, String label, int x, int y ) {
		
		Rectangle2D.Double rectangle2D;
		
		// Null or blank labels draw nothing, return null and are not recorded for overlap checks.
		if ( label == null || label.isBlank() )
			return null;

		Rectangle2D bounds = g.getFontMetrics().getStringBounds( label, g );
		double ascent = g.getFontMetrics().getAscent();

		// The box is padded by one pixel and rounded up, e.g. a width of 30.2 becomes 32.
		rectangle2D = new Rectangle2D.Double( Math.floor( x ), Math.floor( y ) - ascent, //the ascent is subtracted because the bounds height is calculated with respect to baseline
				Math.ceil( bounds.getWidth() + 1.0 ), Math.ceil( bounds.getHeight() + 1.0 ) );

		// Labels entirely outside the visible area are skipped and not recorded.
		if ( !rectangle2D.intersects( this.getVisibleRect() ) )
			return null;
		// check for overlap
		AtomicInteger attempts = new AtomicInteger( 0 );
		boolean check = false;
		// At most 10 passes. Each pass moves the box to one pixel below the first overlapping
		// label; x never changes.
		while ( !check && attempts.getAndIncrement() < 10 ) {
			check = true;
			Rectangle2D.Double overlapping = null;
			for ( Rectangle2D.Double other : labelBounds ) {
				Rectangle2D.Double drawn = other;

				if ( drawn.intersects( rectangle2D ) ) {
					overlapping = drawn;
					break;
				}
			}
			if ( overlapping != null ) { // overlap detected, shift vertically
				check = false;
				double newX = rectangle2D.x;
				double newY = overlapping.getMaxY() + 1;
				rectangle2D.x = newX;
				rectangle2D.y = newY;
			}			
		}
		// If the tenth pass still had to move the box, the label is drawn at its anchor with
		// unpadded size, even if it overlaps.
		if ( !check ) // no overlap-free box could be found, so just don't care
			rectangle2D.setRect( x, y, bounds.getWidth(), bounds.getHeight() );
		
		// Colour and composite are restored after the fill, so the text is drawn in the caller's
		// colour at full opacity.
		Color oldColor = g.getColor();
		Composite oldComposite = g.getComposite();
		{
			g.setColor( textColor );
			g.setComposite( overlayComposite );
			g.fill( rectangle2D );
		}
		g.setColor( oldColor );
		g.setComposite( oldComposite );
		// now we can draw the text
		g.drawString( label, (float) rectangle2D.x, (float) ( rectangle2D.y + ascent ) );

		// Recording the box makes later labels in the same paint pass avoid it.
		labelBounds.add( rectangle2D );
		
		return rectangle2D;
	}
}
