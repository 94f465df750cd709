package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.util.MathUtil;

import java.awt.Point;

/**
 * Represents a {@link java.awt.Point} relative to the beam
 * {@link java.awt.Graphics}-canvas. The location is
 * stored as a two-dimensional coordinates:<br/>
 * <ul>
 * <li> the point's <b><i>angle</i></b> as azimuth in degrees (where 0 degree is at 12 o'clock!), and
 * <li> the point's <b><i>relativeDistance</i></b> relative to the canvas for both
 * <i>absolute x</i> and <i>absolute y</i>.
 * </ul>
 *
 * The relative distance and angle are updated by calling <i>setRelativePoint</i> or
 * <i>setAbsolutePoint</i>.
 */
public class BeamLocation {
    /**
     * x and y run from -1 to 1 across the canvas, with 0 at the centre. angle and relativeDistance
     * are always derived from them by update.
     */
    private double angle;
    private double relativeDistance;
    private double x;
    private double y;


    public final double getAngle() {
        return angle;
    }


    /**
     * Does not change x or y. The next set*Point call recomputes the angle from them.
     */
    public final void setAngle(double degree) {
        this.angle = degree;
    }


    public final double getRelativeDistance() {
        return relativeDistance;
    }


    /**
     * Does not change x or y. The next set*Point call recomputes the distance from them.
     */
    public final void setRelativeDistance(double xy) {
        this.relativeDistance = xy;
    }


    /**
     * @param widthOfCanvas The width of the canvas in pixel.
     * @return The absolute x-coordinate of the relative x-coordinate (left=0) for the
     * given width.
     */
    public final int getAbsoluteX(int widthOfCanvas) {
        double halfWidth = (widthOfCanvas / 2D);
        // Right is positive
        return (int) (halfWidth + halfWidth * x);
    }


    /**
     * @param heightOfCanvas The height of the canvas in pixel.
     * @return The absolute y-coordinate of the relative y-coordinate (top=0) for the
     * given height.
     */
    public final int getAbsoluteY(int heightOfCanvas) {
        double halfHeight = (heightOfCanvas / 2D);
        // Bottom is positive
        return (int) (halfHeight + halfHeight * y);
    }


    /**
     * Returns an absolute drawable {@link java.awt.Point} on a {@link java.awt.Graphics}-area
     * with the given dimensions.
     * 
     * @see #getAbsoluteX
     * @see #getAbsoluteY
     */
    public final Point getAbsolutePoint(int widthOfCanvas, int heightOfCanvas) {
        return new Point(getAbsoluteX(widthOfCanvas), getAbsoluteY(heightOfCanvas));
    }


    /**
     * Sets the coordinates where relativeX is a factor between -1 and 1 denoting the
     * left (-1) and the right (1). The same is true for relativeY.
     *
     * @see #setAbsolutePoint(int, int, int, int)
     */
    public final void setRelativePoint(double relativeX, double relativeY) {
        // No range check, so values outside -1..1 map to points off the canvas.
        this.x = relativeX;
        this.y = relativeY;
        update();
    }


    public final double getRelativeX() {
        return x;
    }


    public final double getRelativeY() {
        return y;
    }


    /**
     * Updates the relative x and y values and subsequentially also the relative distance
     * and angle. <b>Don't update those values manually!</b>
     */
    public final void setAbsolutePoint(double absoluteX, double absoluteY, double containerWidth, double containerHeight) {
        double halfContainerWidth = (containerWidth / 2D);
        double halfContainerHeight = (containerHeight / 2D);

        // For example, absoluteX 150 with width 200 gives 0.5. A zero width or height yields NaN
        // or infinite values.
        double newRelativeX = (absoluteX - halfContainerWidth) / halfContainerWidth;
        double newRelativeY = (absoluteY - halfContainerHeight) / halfContainerHeight;

        this.x = newRelativeX;
        this.y = newRelativeY;
        update();
    }


    /**
     * Updates the relative distance and angle from the relative x and y values.
     */
    private void update() {
        // Reaches sqrt(2) at the canvas corners, so it is not bounded by 1.
        this.relativeDistance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // y is negated because screen y grows downward. atan2 then gives the mathematical angle,
        // counter-clockwise from the right.
        angle = Math.atan2(-y, x);
        angle = Math.toDegrees(angle);
        angle = MathUtil.convertMathAngleToAzimuth(angle);
    }


    public final void setAbsolutePoint(Point point, int displayWidth, int displayHeight) {
        setAbsolutePoint((double) point.x, (double) point.y, (double) displayWidth, (double) displayHeight);
    }


    /**
     * Updates the relative x and y values and subsequentially also the relative distance
     * and angle. <b>Don't update those values manually!</b>
     */
    public final void setAbsolutePoint(int x, int y, int displayWidth, int displayHeight) {
        setAbsolutePoint((double) x, (double) y, (double) displayWidth, (double) displayHeight);
    }
}
