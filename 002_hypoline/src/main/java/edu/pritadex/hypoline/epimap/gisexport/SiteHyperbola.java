package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

/** This class handles a hyperbola between two sites. This class is intended to be a simple
 * data holder.
 *
 */
@XmlType(name = "tSiteHyperbola", propOrder = {
    "site1",
    "site2"
})
class SiteHyperbola extends AbstractLine {

    String site1 = "Not set";

    String site2 = "Not set";

    @Override
    protected final String getDescription() {
        // Lists both sites as HTML items; AbstractLine wraps them in a ul inside CDATA.
        return String.format("<li>KMLSite 1: %s</li><li>KMLSite 2: %s</li>", site1, site2);
    }
}
