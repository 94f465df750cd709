package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

/** Encapsulates a latitude, longitude pair.
 *
 */
@XmlType(name = "tCoordinate")
class Coordinate {

    double latitude = 0;
    double longitude = 0;

    /**
     * JAXB needs this no-argument constructor to create instances when unmarshalling.
     */
    public Coordinate() {
    }

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
