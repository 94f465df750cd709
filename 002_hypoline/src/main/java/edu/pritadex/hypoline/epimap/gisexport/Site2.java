package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

import java.io.PrintWriter;
import java.util.Locale;

/** This class handles a site. This class is intended to be a simple
 * data holder.
 *
 */
@XmlType(name = "tSite")
class Site2 extends KMLCoordinate implements KmlWritable {

    /**
     * name has no default, so an unset name is printed as "null".
     */
    String name;

    double depth;

    @Override
    public void writeKML(PrintWriter w) {
        // Longitude first; depth goes only into the description, and the point sits at altitude 0.
        w.printf(Locale.ROOT, "<Placemark>"
                + "<name>%s</name>"
                + "<description><![CDATA[<ul>"
                + "<li>Depth over ground: %f</li></ul>]]></description>"
                + "<styleUrl>#site</styleUrl>"
                + "<Point><coordinates>%f,%f,0</coordinates></Point>"
                + "</Placemark>", name, depth, longitude, latitude);
    }
}
