package edu.pritadex.commons.util;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Common Swing utilities taking care of each kind of component.
 * 
 */
public final class SwingUtil
{
    /** Enum to represent the different possible rendering qualities */
    public enum RenderQuality
    {
	/**
	 * setRenderingQuality compares ordinals, so the declaration order decides which hints each
	 * level gets.
	 */
	VERY_LOW(false),
	LOW(false),
	MEDIUM(true),
	HIGH(true);
	/**
	 * setRenderingQuality does not read this flag; it decides by ordinal, so MEDIUM still gets
	 * shape antialiasing off there.
	 */
	private final boolean antialiasing;

	RenderQuality(boolean antialiasing)
	{
	    this.antialiasing = antialiasing;
	}

	public boolean isAntialiasing()
	{
	    return antialiasing;
	}
    }

    /**
     * Calculates (and returns) the drawing area of an JComponent. Therefore the height of the
     * top and bottom insets of the component (e.g. a border) is subtracted from its
     * totalheight. So the value represents the area in which all drawings must take place (so
     * that they can be seen).
     * 
     * @param component
     *            the JComponent
     * @return double representation of the drawing area
     */
    public static final Rectangle2D componentDrawingArea(JComponent component)
    {
	// Example: a 100 x 50 component with 5 px insets on all sides gives (5, 5, 90, 40). Insets
	// larger than the size give a negative width or height.
	Insets insets = component.getInsets();

	return new Rectangle2D.Double(
		(double) insets.left,
		(double) insets.top,
		(double) (component.getWidth() - (insets.left + insets.right)),
		(double) (component.getHeight() - (insets.top + insets.bottom)));
    }

    /**
     * @param g
     *            the Graphics2D object for which the rendering quality is to be set
     * @param quality
     *            the RenderQuality
     */
    public static void setRenderingQuality(Graphics2D g, RenderQuality quality)
    {
	// VERY_LOW favours speed. LOW adds quality hints without antialiasing, MEDIUM adds text
	// antialiasing, and HIGH adds shape antialiasing too.
	if (quality.ordinal() > RenderQuality.VERY_LOW.ordinal())
	{
	    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
	    setAntialiasing(g, quality.ordinal() > RenderQuality.MEDIUM.ordinal());
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, quality.ordinal() > RenderQuality.LOW.ordinal() ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
		    : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	else
	{
	    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
	    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
	    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
	    setAntialiasing(g, false);
	    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
    }

    /**
     * @param g
     *            the Graphics2D object where the antialiasing parameter has to be set.
     * @param antialias
     *            if true AA will be enabled, if false AA will be disabled.
     */
    public static void setAntialiasing(Graphics2D g, boolean antialias)
    {
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * <p>
     * Converts an absolute value to a relative value. The absolute value is the value
     * as presented in a GUI in an absolute context like an integer coordinate in a pixel
     * based system, the relative value then is representation of the same in a
     * non-dimensional (0.0, 1.0] based system.
     * </p>
     * 
     * <b>NOTE:</b> No argument checking is performed and no exceptions are thrown.
     * 
     * @param base
     *            maximal value that the argument to be converted can possess. e.g. the
     *            width or height of the drawing area.
     * @param value
     *            the value to be converted
     * @return the relative value
     */
    public static final double absolute2Relative(int base, int value)
    {
	// Floating division, so base 0 yields Infinity or NaN rather than an exception. Example: 50 of
	// 200 gives 0.25.
	return ((double) value) / (double) base;
    }

    /**
     * <p>
     * Converts a relative value to a absolute value. The absolute value is the value
     * as presented in a GUI in an absolute context like an integer coordinate in a pixel
     * based system, the relative value then is representation of the same in a
     * non-dimensional (0.0, 1.0] based system.
     * </p>
     * 
     * <b>NOTE:</b> No argument checking is performed and no exceptions are thrown.
     * 
     * @param base
     *            maximal value that the argument to be converted can possess. e.g. the
     *            width or height of the drawing area.
     * @param relative
     *            the relative value to be converted
     * @return the absolute value
     */
    public static final int relative2Absolute(int base, float relative)
    {
	// Math.round on a float returns int, rounding halves up: 200 * 0.333f gives 67.
	return Math.round(base * relative);
    }

    /**
     * <p>
     * Converts a relative value to a absolute value. The absolute value is the value
     * as presented in a GUI in an absolute context like an integer coordinate in a pixel
     * based system, the relative value then is representation of the same in a
     * non-dimensional (0.0, 1.0] based system.
     * </p>
     * 
     * <b>NOTE:</b> No argument checking is performed and no exceptions are thrown.
     * 
     * @param base
     *            maximal value that the argument to be converted can possess. e.g. the
     *            width or height of the drawing area.
     * @param relative
     *            the relative value to be converted
     * @return the absolute value
     */
    public static final int relative2Absolute(int base, double relative)
    {
	// Math.round on a double returns long, narrowed to int here.
	return (int) Math.round(base * relative);
    }

    /**
     * <p>
     * Converts an array of relative values to a array of absolute values. The absolute
     * value is the value as presented in a GUI in an absolute context like an integer
     * coordinate in a pixel based system, the relative value then is representation of
     * the same in a non-dimensional (0.0, 1.0] based system.
     * </p>
     * 
     * <b>NOTE:</b> No argument checking is performed and no exceptions are thrown.
     * 
     * @param base
     *            maximal value that the argument to be converted can possess. e.g. the
     *            width or height of the drawing area.
     * @param relatives
     *            the relative value to be converted
     * @param results
     *            the array of results
     */
    public static final void relative2Absolute(int base, float[] relatives, int[] results)
    {
	// results must be at least as long as relatives.
	for (int i = 0; i < relatives.length; i++)
	{
	    results[i] = relative2Absolute(base, relatives[i]);
	}
    }

    /**
     * <p>
     * Converts an array of relative values to a array of absolute values. The absolute
     * value is the value as presented in a GUI in an absolute context like an integer
     * coordinate in a pixel based system, the relative value then is representation of
     * the same in a non-dimensional (0.0, 1.0] based system.
     * </p>
     * 
     * <b>NOTE:</b> No argument checking is performed and no exceptions are thrown.
     * 
     * @param base
     *            maximal value that the argument to be converted can possess. e.g. the
     *            width or height of the drawing area.
     * @param relatives
     *            the relative value to be converted
     * @param results
     *            the array of results
     */
    public static final void relative2Absolute(int base, double[] relatives, int[] results)
    {
	for (int i = 0; i < relatives.length; i++)
	{
	    results[i] = relative2Absolute(base, relatives[i]);
	}
    }
}
