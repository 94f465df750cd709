/*
 * Holds one latitude and longitude pair as the JAXB type tCoordinate; both values start at 0 and
 * are set by the two-argument constructor or the setters.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

/** Encapsulates a latitude, longitude pair.
 *
 */
@XmlType(name = "tCoordinate")
class KMLCoordinate {

    /**
     * 0 is also an ordinary value, so a coordinate never set cannot be told apart from one set to
     * 0, 0.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * JAXB needs this no-argument constructor to create instances when unmarshalling.
     */
    public KMLCoordinate() {
    }

    public KMLCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
