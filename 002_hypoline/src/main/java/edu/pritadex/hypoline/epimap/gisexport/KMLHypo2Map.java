/*
 * Root of the hypo2map document: JAXB binds it to the hypo2map XML element through its annotated
 * getters, in propOrder sequence. writeKML turns the same data into one KML document. It writes a
 * fixed header of styles, the zoom box and the optional HypoX, then three folders (sites;
 * hyperbolae and circles; triple point area and triple points), then a footer. Placemarks refer to
 * the header's style ids by name, so those ids and the ones the element classes write must match.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import edu.pritadex.commons.util.JaxbStorable;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.IOException;
import java.io.PrintWriter;

/** A class to represent the data for a hypo2map-export.
 *
 */
@XmlRootElement(name = "hypo2map")
@XmlType(name = "tHypo2Map", propOrder = {
    "zoomMap",
    "hypoX",
    "sites",
    "siteHyperbolae",
    "siteCircles",
    "triplePoints",
    "triplePointArea"
})
public class KMLHypo2Map implements JaxbStorable, KmlWritable {

    // Opens kml and Document but closes neither; footerTemplate does that. Colors are KML hex in
    // alpha, blue, green, red order, so 7f0000ff is half-transparent red.
    private final static String headerTemplate = "<?xml version= \"1.0\" encoding=\"UTF-8\"?>"
            + "<kml xmlns=\"http://earth.google.com/kml/2.2\">"
            + "<Document>"
            + "<name>KMLHypo2Map</name>"
            + "<Style id=\"yellowLineGreenPoly\"><LineStyle><color>7f00ffff</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"redLine\"><LineStyle><color>7f0000ff</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"lightredLine\"><LineStyle><color>7f3333FF</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"greenLine\"><LineStyle><color>7f00ff00</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"blueLine\"><LineStyle><color>7fff0000</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"triplePoint\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/donut.png</href></Icon></IconStyle></Style>"
            + "<Style id=\"hypoBox\"><LineStyle><color>7f000000</color><width>8</width></LineStyle></Style>"
            + "<Style id=\"hypoX\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/hospitals.png</href></Icon></IconStyle></Style>"
            + "<Style id=\"site\"><IconStyle><Icon><href>http://maps.google.com/mapfiles/kml/shapes/triangle.png</href></Icon></IconStyle></Style>";
    // Filled by printf with the folder name and always paired with folderEndTemplate.
    private final static String folderStartTemplate = "<Folder><name>%s</name>";
    private final static String folderEndTemplate = "</Folder>";
    private final static String footerTemplate = "</Document></kml>";
    

    // Defaults to a fresh ZoomMap because writeKML calls it without a null check, while hypoX and
    // triplePointArea may stay null.
    private  ZoomMap zoomMap=new ZoomMap();


    private  HypoX hypoX=null;

    // The array fields start empty, so an unset list writes an empty folder. writeKML iterates
    // them directly, so setting one to null makes writeKML throw a NullPointerException.
    private  Site2[]       sites=new Site2[0];

    private  SiteHyperbola[] siteHyperbolae=new SiteHyperbola[0];

    private  SiteCircle[] circles=new SiteCircle[0];


    private  TriplePoint[]    triplePoints=new TriplePoint[0];


    private TriplePointArea triplePointArea=null;

    KMLHypo2Map() {
    }

    // required=true makes zoommap mandatory in the generated schema, unlike hypox and
    // triplepointarea.
    @XmlElement(name = "zoommap", required = true, nillable = false)
    public ZoomMap getZoomMap() {
        return zoomMap;
    }

    public void setZoomMap(ZoomMap zoomMap) {
        this.zoomMap = zoomMap;
    }

    @XmlElement(name = "hypox", required = false, nillable = false)
    public HypoX getHypoX() {
        return hypoX;
    }

    public void setHypoX(HypoX hypoX) {
        this.hypoX = hypoX;
    }

    // Each site is a site element inside a sites wrapper, and the wrapper is required even when
    // the array is empty.
    @XmlElement(name = "site", required = false)
    @XmlElementWrapper(name = "sites", required = true, nillable = false)
    public Site2[] getSites() {
        return sites;
    }

    public void setSites(Site2[] sites) {
        this.sites = sites;
    }

    @XmlElement(name = "hyperbola", required = false)
    @XmlElementWrapper(name = "hyperbolae", required = true, nillable = false)
    public SiteHyperbola[] getSiteHyperbolae() {
        return siteHyperbolae;
    }

    public void setSiteHyperbolae(SiteHyperbola[] siteHyperbolae) {
        this.siteHyperbolae = siteHyperbolae;
    }

        @XmlElement(name = "circle", required = false)
    @XmlElementWrapper(name = "circles", required = true, nillable = false)
    public SiteCircle[] getSiteCircles(){
        return circles;
    }

    public void setSiteCircles(SiteCircle[] circles) {
        this.circles = circles;
    }

        @XmlElement(name = "triplepoint", required = false)
    @XmlElementWrapper(name = "triplepoints", required = true, nillable = false)
    public TriplePoint[] getTriplePoints() {
        return triplePoints;
    }

    public void setTriplePoints(TriplePoint[] triplePoints) {
        this.triplePoints = triplePoints;
    }

    @XmlElement(name = "triplepointarea", required = false, nillable = false)
    public TriplePointArea getTriplePointArea() {
        return triplePointArea;
    }

    public void setTriplePointArea(TriplePointArea triplePointArea) {
        this.triplePointArea = triplePointArea;
    }

    @Override
    public void writeKML(PrintWriter w) throws IOException {
        // The header comes first, then the zoom box and HypoX outside any folder.
        w.print(headerTemplate);

        //--- print ZoomMap to KML
        getZoomMap().writeKML(w);
        //--- print Hypo to KML
        if (getHypoX()!=null){
            getHypoX().writeKML(w);
        }
        //--- print Sites to KML
        w.printf(folderStartTemplate, "Sites");
        for (Site2 s : getSites()) {
            s.writeKML(w);
        }
        w.print(folderEndTemplate);

        // Hyperbolae and circles share this one folder, with the hyperbolae first.
        w.printf(folderStartTemplate, "Hyperbolae");
                //--- print SiteHyperbolae to KML
        for (SiteHyperbola sh : getSiteHyperbolae()) {
            sh.writeKML(w);
        }
                //--- print Circle to KML
        for (SiteCircle t:getSiteCircles()){
            t.writeKML(w);
        }
        w.print(folderEndTemplate);

        // Inside this folder the area, skipped when null, is written before the individual points.
        w.printf(folderStartTemplate, "TriplePoints");
        //--- print TriplePointArea to KML
        if (getTriplePointArea()!=null){
            getTriplePointArea().writeKML(w);
        }
        //--- print TriplePoints to KML
        for (TriplePoint tp : getTriplePoints()) {
            tp.writeKML(w);
        }
        w.print(folderEndTemplate);

        // Closes the Document and kml elements that the header opened.
        w.print(footerTemplate);
    }
}
