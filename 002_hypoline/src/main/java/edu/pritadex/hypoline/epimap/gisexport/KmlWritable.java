package edu.pritadex.hypoline.epimap.gisexport;

import java.io.IOException;
import java.io.PrintWriter;

/** Each class implements these interface can write a string representation of itself in KML-format.
 * KML is the XML-language for data interchange with Google Earth.
 *
 */
interface KmlWritable {

    /** Writes this instance's contents to String (in kml-format).
     *
     * @param w a PrintWriter.
     * @throws IOException if a i/o-error occurs.
     */
    void writeKML(PrintWriter w) throws IOException;
}
