package edu.pritadex.hypoline.ui.arraybeamprocessing;

import edu.pritadex.commons.util.MathUtil;

/** A BeamVector.
 * 
 *
 */
public final class BeamVector {

  double mag, angle, x, y;

  /**
   * Set the X and Y vector components and calc magnitude and angle.
   * 
   * @param x the X component
   * @param y the Y component
   */
  public final void setComponents(double x, double y) {
    // x and y are package-visible. Writing them directly skips computePolar and leaves mag and
    // angle stale.
    this.x = x;
    this.y = y;
    computePolar();
  }


  /**
   * Calc magnitude and angle.
   */
  final void computePolar() {
    // (3, 4) gives mag 5. (1, -1) points up-right on screen and gives 45 degrees.
    mag = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    angle = Math.atan2(-y, x); // y is negated because screen y grows downward.
    angle = Math.toDegrees(angle);
    angle = MathUtil.convertMathAngleToAzimuth(angle);
  }
}
