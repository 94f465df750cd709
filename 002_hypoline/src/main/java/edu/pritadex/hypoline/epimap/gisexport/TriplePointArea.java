package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

/** This class handles an area containing triplepoints. This class is intended to be a simple
 * data holder.
 *
 */
@XmlType(name = "tTriplePointArea")
class TriplePointArea extends AbstractLine {

    @Override
    protected final String getDescription() {
        // The area is drawn as a line, so it closes only if the last coordinate repeats the first.
        return "Area containing TriplePoints";
    }
}
