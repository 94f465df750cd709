/*
 * Holds a named point plus three site names and writes it as one KML point placemark that lists
 * the site names and uses the triplePoint style from KMLHypo2Map's header.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/** This class handles a triplepoint. This class is intended to be a simple
 * data holder.
 *
 */
@XmlType(name = "tTriplePoint", propOrder = {
    "name",
    "site1",
    "site2",
    "site3"
})
class TriplePoint extends KMLCoordinate implements KmlWritable {

    String name ="Not set";

    String site1 ="Not set";

    String site2 ="Not set";

    String site3 ="Not set";

    @Override
    public void writeKML(PrintWriter w)throws IOException {
        // Locale.ROOT keeps a period as the decimal mark, and longitude precedes latitude as KML
        // coordinates require; unassigned strings print "Not set".
        w.printf(Locale.ROOT, "<Placemark>"
                + "<name>%s</name>"
                + "<description><![CDATA[<ul>"
                + "<li>KMLSite 1: %s</li>"
                + "<li>KMLSite 2: %s</li>"
                + "<li>KMLSite 3: %s</li></ul>]]></description>"
                + "<styleUrl>#triplePoint</styleUrl>"
                + "<Point><coordinates>%f,%f,0</coordinates></Point>"
                + "</Placemark>", name, site1, site2, site3, longitude, latitude);

    }
}
