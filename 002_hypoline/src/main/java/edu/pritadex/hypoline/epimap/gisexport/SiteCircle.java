package edu.pritadex.hypoline.epimap.gisexport;

import jakarta.xml.bind.annotation.XmlType;

/** A class similar to {@link SiteHyperbola} intended for showing a Circle around a site.
 */
@XmlType(name = "tSiteCirlce")
class SiteCircle extends AbstractLine {

    String siteName = "Not set";

    /**
     * The description names only the one site the circle is drawn around.
     */
    @Override
    protected final String getDescription() {
        return String.format("<li>KMLSite: %s</li>", siteName);
    }
}
