/*
 * A line whose description is a fixed text, used for the triple point outline.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

@XmlType(name="tTriplePointArea")
class KMLTriplePointArea extends KMLLine {

	@Override
	protected String getDescription() {
		return "Area containing TriplePoints";
	}
}
