/*
 * Writes line-shaped KML placemarks: subclasses supply only the description list items, and
 * writeKML emits a Placemark whose LineString passes through the coordinates in array order. The
 * color value is joined to "Line" to form the style reference, so it must be red, lightred, green
 * or blue to match a style that KMLHypo2Map's header declares.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/** A class to summarize a bunch of common properties of later kml line elements.
 *
 */
@XmlType(name = "tAbstractLine", propOrder = {
    "name",
    "color",
    "coordinates"
})
abstract class AbstractLine implements KmlWritable {

    KMLCoordinate[] coordinates = new KMLCoordinate[0];

    String name ="Not set";

    String color ="Not set";

    protected abstract String getDescription();

    @Override
    public final void writeKML(PrintWriter w) throws IOException {
        w.printf("<Placemark>"
                + "<name>%s</name>"
                + "<description><![CDATA[<ul>%s</ul>]]></description>"
                + "<styleUrl>#%sLine</styleUrl>"
                + "<LineString><extrude>0</extrude><tessellate>1</tessellate><coordinates>",
                name, getDescription(), color);
        for (KMLCoordinate c : coordinates) {
            // Locale.ROOT keeps a period as the decimal mark; for example, longitude 10 and
            // latitude 0 print as "10.000000,0.000000,0 ".
            w.printf(Locale.ROOT, "%f,%f,0 ", c.longitude, c.latitude);
        }
        w.println("</coordinates></LineString></Placemark>");
    }
}
