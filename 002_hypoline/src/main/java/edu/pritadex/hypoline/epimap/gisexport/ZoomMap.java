package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

/** This class handles a square zoom window around a center point. This class is intended to be a simple
 * data holder.
 *
 */
@XmlType(name = "tZoomMap", propOrder = {
    "halfAxis"
})
class ZoomMap extends KMLCoordinate implements KmlWritable {

    double halfAxis = 0;

    @Override
    public void writeKML(PrintWriter w) {
        // With centre latitude 0, longitude 10 and halfAxis 2: west 8, east 12, south -2, north 2.
        double west = longitude - halfAxis;
        double east = longitude + halfAxis;
        double south = latitude - halfAxis;
        double north = latitude + halfAxis;


        // Five points trace NW, NE, SE, SW and back to NW, which closes the box.
        w.printf(Locale.ROOT, "<Placemark>"
                + "<name>KMLZoomMap</name><description>Hypoline Window on GoogleEarth</description>"
                + "<styleUrl>#hypoBox</styleUrl>"
                + "<LineString><tessellate>1</tessellate><coordinates>"
                + "%f,%f,0 %f,%f,0 %f,%f,0 %f,%f,0 %f,%f,0"
                + "</coordinates></LineString></Placemark>",
                west, north, east, north, east, south, west, south, west, north);

    }
}
