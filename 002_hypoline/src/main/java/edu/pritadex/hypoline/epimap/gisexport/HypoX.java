/*
 * Holds a point with depth, magnitude and origin time and writes it as one KML point placemark
 * styled #hypoX.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

/** This class handles the Information from the HypoX-Element.
 *
 */
@XmlType(name = "tHypoX")

class HypoX extends KMLCoordinate implements KmlWritable {

    private double depth = 0;

    private double magnitude = 0;

    private String originTime = "Not set";

    @Override
    public void writeKML(PrintWriter w) {
        // Longitude comes before latitude as KML requires, and Locale.ROOT fixes the decimal
        // point; unset fields print 0.000000 and "Not set".
        w.printf(Locale.ROOT, "<Placemark>"
                + "<name>KMLHypoX</name>"
                + "<description><![CDATA[<ul>"
                + "<li>Depth over ground: %f</li>"
                + "<li>Magnitude: %f</li>"
                + "<li>Origin Time: %s</li></ul>]]></description>"
                + "<styleUrl>#hypoX</styleUrl>"
                + "<Point><coordinates>%f,%f,0</coordinates></Point>"
                + "</Placemark>", depth, magnitude, originTime, longitude, latitude);
    }
}
