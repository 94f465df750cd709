package edu.pritadex.hypoline.epimap;

import java.util.Collection;
import java.util.HashMap;

/**
 * Model class for the maps stations. Used in an
 * map stations painter {@link: MapStationsPainter}
 * to paint the stations on the map.
 *
 */
public class MapStationsModel {
    /**
     * Keyed by station name, so two stations with the same name cannot coexist. Iteration order is
     * the HashMap's and is not stable.
     */
    private HashMap<String, Station> stations;
    private boolean paintUnderlyingRectangle = false;
    public enum StationState {GREY, BLUE, GREEN};

    /**
     * One station object, with a name, a map point and a state.
     *
     */
    public class Station {
        /**
         * Station is an inner class, so each instance belongs to one MapStationsModel. set is the
         * usual way to create one.
         */
        private final String stationName;
        private final MapPoint mapPoint;
        /**
         * Must not be null when painted, because MapStationsPainter calls isEmpty on it. An empty
         * string means no caption.
         */
        private String captionName;
        private StationState state;
        private BeamModel beam1;
        private BeamModel beam2;

        /**
         * Construct a station object.
         *
         * @param stationName the name used for accessing the station, e. g.
         *                    HV006 or stat1
         * @param captionName the name to be displayed on the map as the
         *                    station caption. If it is empty, no caption
         *                    is shown.
         * @param x the projection coordinates (relative position) on the map
         * @param y the projection coordinates (relative position) on the map
         * @param beam1 the first beam of the station, or null. If not null,
         *              its pivot point is set to the station's map point.
         * @param beam2 like {@link Station#beam1 beam1}, it is the second
         *              beam
         * @param state the current station state
         */
        public Station(String stationName, String captionName,
                       double x, double y,
                       BeamModel beam1, BeamModel beam2,
                       StationState state) {
            this.stationName = stationName;
            this.mapPoint = new MapPoint();
            this.mapPoint.x = x;
            this.mapPoint.y = y;
            this.captionName = captionName;
            this.beam1 = beam1;
            this.beam2 = beam2;
            this.state = state;

            // Each beam shares this MapPoint object rather than getting a copy. Moving the station
            // point therefore also moves the beam pivots.
            if (this.beam1 != null) {
                this.beam1.pivotPoint = this.mapPoint;
            }

            if (this.beam2 != null) {
                this.beam2.pivotPoint = this.mapPoint;
            }
        }

        public final String getStationName() {
            return this.stationName;
        }

        /**
         * Returns the shared mutable point. Changing it affects the painted position and the pivot
         * of any beam passed to the constructor.
         */
        public final MapPoint getMapPoint() {
            return this.mapPoint;
        }

        public final StationState getState() {
            return this.state;
        }

        public final BeamModel getBeam1() {
            return beam1;
        }

        /**
         * Unlike the constructor, this does not set the beam's pivot point.
         */
        public final void setBeam1(BeamModel beam1) {
            this.beam1 = beam1;
        }

        public final BeamModel getBeam2() {
            return beam2;
        }

        public final void setBeam2(BeamModel beam2) {
            this.beam2 = beam2;
        }

        public String getCaptionName() {
            return captionName;
        }

        public void setCaptionName(String captionName) {
            this.captionName = captionName;
        }
    }

    /**
     * Construct an empty station model
     */
    public MapStationsModel() {
        this.stations = new HashMap<String, Station>();
    }

    /**
     * Delete a station from the model
     *
     * @param stationName the name to delete
     */
    public void remove(String stationName) {
        this.stations.remove(stationName);
    }

    /**
     * Check if a station is existing in the list of stations
     *
     * @param stationName the station name to check
     * @return true if contained, else false
     */
    public boolean contains(String stationName) {
        return this.stations.containsKey(stationName);
    }

    /**
     * Return the station by a name
     *
     * @param stationName the name of the station, e. g. HV006
     * @return the station by the idenfier name
     */
    public Station get(String stationName) {
        return this.stations.get(stationName);
    }

    /**
     * Set or overwrite a station value
     *
     * @param stationName the name of the station to be set
     * @param x the x coordinate
     * @param y the y coordinate
     * @param state the station state
     */
    public void set(String stationName, String captionName, double x, double y, StationState state) {
        this.set(stationName, captionName, x, y, null, null, state);
    }

    /**
     * Set or overwrite a station value
     *
     * @param stationName the name of the station to be set
     * @param x the x coordinate
     * @param y the y coordinate
     * @param beam1 the first beam model of the station
     * @param beam2 the second beam model of the station
     * @param state the station state
     */
    public void set(String stationName, String captionName,
                    double x, double y,
                    BeamModel beam1, BeamModel beam2,
                    StationState state) {
        // A new Station always replaces any earlier one. Beams and caption set on the old object
        // are not carried over.
        this.stations.remove(stationName);
        this.stations.put(stationName, new Station(stationName, captionName, x, y, beam1, beam2, state));
    }

    /**
     * Clear the station model
     */
    public void clear() {
        this.stations.clear();
    }

    /**
     * Return all entries of the map
     * @return all entries of the map
     */
    public Collection<Station> values() {
        // This is a live view of the map, not a snapshot. Calling set, remove or clear while
        // iterating it throws ConcurrentModificationException.
        return this.stations.values();
    }

    public boolean isPaintUnderlyingRectangle() {
        return paintUnderlyingRectangle;
    }

    public void setPaintUnderlyingRectangle(boolean paintUnderlyingRectangle) {
        this.paintUnderlyingRectangle = paintUnderlyingRectangle;
    }
}
