/*
 * The single method each KML-writing part implements to print itself.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import java.io.IOException;
import java.io.PrintWriter;

interface KMLBase {
	public void writeKML(final PrintWriter writer) throws IOException; 
}
