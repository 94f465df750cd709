package edu.pritadex.commons.ui.trace;

import edu.pritadex.commons.ui.AbstractTraceRenderer;
import edu.pritadex.commons.ui.Algorithms;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * PlotRenderer draws seismograms as a plot line of the amplitude
 * versus time.<p>
 */
@Deprecated
public class PlotRenderer extends AbstractTraceRenderer {
	
	private boolean positivePlot = false;
	private boolean splineInterpolation = false;
	
	private Color _foregroundColor = Color.BLACK;
	private Color _NaNForegroundColor = Color.RED;
	private Color _axisColor = Color.LIGHT_GRAY;
	private Color _NaNBackgroundColor = new Color(0x00f0c0c0);
	private Stroke _middleAxisStroke = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f);
	private Stroke _plotStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

	/**
	 * constructor
	 */
	public PlotRenderer() {
		super();
	}
	
	public PlotRenderer(boolean positivePlot) {
		super();
		this.positivePlot = positivePlot;
	}
	
	public PlotRenderer(boolean positivePlot, boolean splineInterpolation) {
		super();
		this.positivePlot = positivePlot;
		this.splineInterpolation = splineInterpolation;
	}
	
	@Override
	public void revalidate() {
		// Recompute per-column min/max only when the width or data made the buffers stale.
		if( isInvalid() ) {
			_fillBuffer();
		}

		super.revalidate();
	}
	
	// External amplitude scale factor
	private double externalScale = 1.0;
	// Seismogram scale
	private double _yScale;

	protected static int INITIAL_BUFFER_LENGTH = 2000;
    /**
     * One entry per pixel column: the column's min and max amplitude and whether it holds NaN.
     */
    boolean [] _nanBuffer    = new boolean [INITIAL_BUFFER_LENGTH];
    float []   _minBuffer    = new float   [INITIAL_BUFFER_LENGTH];
    float []   _maxBuffer    = new float   [INITIAL_BUFFER_LENGTH];

    public int _bufferLength;

	public void setPaintingArea(Rectangle2D area) {
		super.setPaintingArea(area);

		if( !positivePlot ) {
			// Axis in the middle of the painting area
			_yScale = Math.floor((_height - 1 ) / 2.0d);
		} else {
			// Axis at the bottom of the painting area
			_yScale = _height - 1;
		}

		// Buffers only grow. After shrinking, the arrays stay longer than _bufferLength, so every
		// loop must be bounded by _bufferLength, not by array length.
		if( _bufferLength != _width ) {
			if( _bufferLength < _width ) {
				_nanBuffer = new boolean[_width];
				_minBuffer = new float[_width];
				_maxBuffer = new float[_width];
			}
			_bufferLength = _width;

			// Marks the buffers stale so the next revalidate refills them for the new width.
			invalidate();
		}
	}
			
	/**
	 * @return the _axisColor
	 */
	public final Color getAxisColor() {
		return _axisColor;
	}
	
	/**
	 * @param axisColor the _axisColor to set
	 */
	public final void setAxisColor(Color axisColor) {
		this._axisColor = axisColor;
	}
			
	/**
	 * @return the _foregroundColor
	 */
	public final Color getForegroundColor() {
		return _foregroundColor;
	}
	
	/**
	 * @param foregroundColor the _foregroundColor to set
	 */
	public final void setForegroundColor(Color foregroundColor) {
		this._foregroundColor = foregroundColor;
	}

	/**
	 * @return the NaNBackgroundColor
	 */
	public final Color getNaNBackgroundColor() {
	    return _NaNBackgroundColor;
	}

	/**
	 * @param c the NaNBackgroundColor to set
	 */
	public final void setNaNBackgroundColor(Color c) {
	    _NaNBackgroundColor = c;
	}

	/**
	 * @return the NaNForegroundColor
	 */
	public final Color getNaNForegroundColor() {
	    return _NaNForegroundColor;
	}

	/**
	 * @param c the NaNForegroundColor to set
	 */
	public final void setNaNForegroundColor(Color c) {
	    _NaNForegroundColor = c;
	}

	/**
	 * @param externalScale the externalScale to set
	 */
	public final void setExternalScale(double externalScale) {
	    this.externalScale = externalScale;
	}

	/**
	 * @return the externalScale
	 */
	public final double getExternalScale() {
	    return externalScale;
	}

	void _fillBuffer() {
		if( _seismogram.length > 0) {
			Algorithms.MinMax(_seismogram, _startSample, _endSample, _bufferLength,
					_maxBuffer, _minBuffer, _nanBuffer, splineInterpolation);
		}
	}

	/**
	 * main drawing method
	 */
	protected void _draw(Graphics2D g2) {
		// With no samples the whole area is painted in the NaN foreground color instead of a plot.
		if ( _seismogram == null || _seismogram.length == 0){
			// We have no data, so just paint the whole area with no data color
			g2.setColor(_NaNForegroundColor);
			g2.fillRect(_minX, _minY, _width, _height);
			g2.setColor(_foregroundColor);

			return;
		}

		// Make sure we are up-to-date
		revalidate();

		// Performance settings
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setComposite(AlphaComposite.SrcOver);

		// Set stroke
		g2.setStroke(_plotStroke);

		// Draw axis
		if( _axisColor != null ) {
			g2.setColor(_axisColor);
			g2.setStroke(_middleAxisStroke);
			g2.drawLine(0, (int)_yScale, _width, (int)_yScale);
			g2.setStroke(_plotStroke);
		}

		// Draw seismogram
		g2.setColor(_foregroundColor);
		// Shift so that amplitude 0 lies on the axis. It is undone before the NaN fill, which
		// spans from y 0 over the full height.
		g2.translate(0, _yScale);
		_drawPlot(g2);
		g2.translate(0, -_yScale);
		g2.setColor(_NaNForegroundColor);
		_drawPlotNaN(g2);

		// DstOver paints the NaN background only behind pixels already drawn, leaving the NaN
		// marks and plot on top.
		g2.setComposite(AlphaComposite.DstOver);
		g2.setColor(_NaNBackgroundColor);
		_drawPlotNaN(g2);
	}

	private void _drawPlot(Graphics2D g2) {
		Line2D.Float line = new Line2D.Float();
		// Negated because screen y grows downward: with _yScale 50, amplitude 1 lands at y -50,
		// above the axis.
		double scale = -_yScale * externalScale;

		for( int i = 0; i < _bufferLength; i++ ) {
			line.setLine(i, (int)Math.rint(_maxBuffer[i] * scale), i, (int)Math.rint(_minBuffer[i] * scale));
			g2.draw(line);
		}
	}
	
	
	/**
	 * Fill each contiguous run of NaN columns as one rectangle. A run reaching the last column is
	 * closed after the loop.
	 */
	private void _drawPlotNaN(Graphics2D g2) {
		int start = -1;
		
		for (int i = 0; i< _bufferLength; i++) {
			if (_nanBuffer[i] == true) {
				if (start == -1) {
					start = i;
				}
			} else {
				if (start != -1) {
					g2.fillRect(start, 0, i - start, _height);
					start = -1;
				}
			}
		}
		
		if (start != -1) {
			g2.fillRect(start, 0, _bufferLength - start, _height);
		}
	}
}
