/*
 * A MapPoint subtype that CrossLayer and MarkerLayer take as their data.
 */
package edu.pritadex.hypoline.epimap;

public final class StationPoint extends MapPoint {

  public StationPoint() {
    super();
  }

  public StationPoint(final double x, final double y) {
    super(x, y);
  }


  private MapStationsModel model = null;

}
