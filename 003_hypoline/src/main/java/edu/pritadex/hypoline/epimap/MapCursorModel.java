/*
 * A map point that can also carry a MapStationsModel, which stays null until setMapStations is
 * called.
 */
package edu.pritadex.hypoline.epimap;

public class MapCursorModel extends MapPoint{

	
	private MapStationsModel mapStations = null;
	
	public MapCursorModel(){
		
	}
	
	public MapCursorModel(double x, double y) {
		super(x, y);
	}

	public final MapStationsModel getMapStations() {
		return mapStations;
	}

	public final void setMapStations(MapStationsModel mapStations) {
		this.mapStations = mapStations;
	}
	
}
