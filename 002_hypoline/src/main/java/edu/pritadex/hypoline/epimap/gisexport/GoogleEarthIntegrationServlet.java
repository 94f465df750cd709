/*
 * Serves hypo2map data over HTTP and builds a demo document. doGet picks one output by which query
 * parameter is present: the demo as JAXB XML, the demo converted to KML, the XML schema of
 * KMLHypo2Map, or the knowledge base's epimap.xml written as XML or KML. Every demo path starts in
 * writeExampleXml, which builds and marshals a KMLHypo2Map. writeExampleKml reads that XML back
 * before writing KML, and main sends the same KML to a local file.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.JaxbUtil;
import edu.pritadex.commons.util.JaxbUtil$1;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A Servlet-Class that is able to send a kml-file over HTTP.
 * KML is the XML-language for data interchange with Google Earth. Also see {@link KMLHypo2Map}.
 *
 */
public class GoogleEarthIntegrationServlet extends HttpServlet {

    /** Creates a correct XML-document with dummy contents. Can be used to check whether a import is possible.
     *
     * @param w the writer the XML-document is written to
     * @throws JAXBException
     */
    private static void writeExampleXml(Writer w) throws JAXBException {
        KMLHypo2Map tmph2m = new KMLHypo2Map();
        // The zoom window is centred on latitude 0 and longitude 10 with half axis 2, so ZoomMap
        // draws a box from longitude 8 to 12 and latitude -2 to 2.
        tmph2m.getZoomMap().halfAxis = 2;

        tmph2m.getZoomMap().latitude = 0;
        tmph2m.getZoomMap().longitude = 10;

        tmph2m.setHypoX(new HypoX());
        tmph2m.getHypoX().latitude = 0;
        tmph2m.getHypoX().longitude = 10;

        List<Site2> tmp = new ArrayList<Site2>();
        // Ten sites are created, and site i sits at latitude i and longitude i, on a diagonal from
        // (0,0) to (9,9).
        for (int i = 0; i < 10; i++) {
            Site2 t = new Site2();
            t.name = "KMLSite " + i;
            t.depth = 0;
            t.latitude = i;
            t.longitude = i;

            tmp.add(t);
        }
        tmph2m.setSites(tmp.toArray(new Site2[0]));

        List<SiteHyperbola> tmp2 = new ArrayList<SiteHyperbola>();
        for (int i = 0; i < 5; i++) {

            SiteHyperbola t = new SiteHyperbola();
            t.name = "Hyperbolae " + i;
            t.site1 = "DummySite 1";
            t.site2 = "DummySite 2";
            t.color = "red";

            List<KMLCoordinate> tmp3 = new ArrayList<KMLCoordinate>();
            for (int k = 0; k < 10; k++) {
                // Both values are i + k, so hyperbola 2 runs through ten points from (2,2) to
                // (11,11); the circles below are built the same way.
                tmp3.add(new KMLCoordinate(i + k, i + k));
            }
            t.coordinates = tmp3.toArray(new KMLCoordinate[0]);
            tmp2.add(t);
        }
        tmph2m.setSiteHyperbolae(tmp2.toArray(new SiteHyperbola[0]));

        //--- same procedure for SiteCircles
        List<SiteCircle> tmp6 = new ArrayList<SiteCircle>();
        for (int i = 0; i < 5; i++) {
            SiteCircle t = new SiteCircle();
            t.name = "Circle " + i;
            t.siteName = "DummySite";
            t.color = "green";
            List<KMLCoordinate> tmp7 = new ArrayList<KMLCoordinate>();
            for (int k = 0; k < 10; k++) {
                tmp7.add(new KMLCoordinate(i + k, i + k));
            }
            t.coordinates = tmp7.toArray(new KMLCoordinate[0]);
            tmp6.add(t);
        }
        tmph2m.setSiteCircles(tmp6.toArray(new SiteCircle[0]));

        //--- bring in some triplepoints
        List<TriplePoint> tmp4 = new ArrayList<TriplePoint>();
        // The triple points count down from (50,50) for i = 0 to (41,41) for i = 9.
        for (int i = 0; i < 10; i++) {
            TriplePoint t = new TriplePoint();
            t.name = "KMLTriplePoint " + i;
            t.site1 = "Site1Name";
            t.site2 = "Site2Name";
            t.site3 = "Site3Name";
            t.latitude = 50 - i;
            t.longitude = 50 - i;
            tmp4.add(t);
        }
        tmph2m.setTriplePoints(tmp4.toArray(new TriplePoint[0]));

        //--- create a Area
        TriplePointArea t = new TriplePointArea();
        t.name = "ExampleArea";
        t.color = "green";
        // The last coordinate repeats the first, (0,0), so the LineString closes into a ring
        // around the area.
        t.coordinates = new KMLCoordinate[5];
        t.coordinates[0] = new KMLCoordinate(0, 0);
        t.coordinates[1] = new KMLCoordinate(5, 5);
        t.coordinates[2] = new KMLCoordinate(5, 10);
        t.coordinates[3] = new KMLCoordinate(10, 5);
        t.coordinates[4] = new KMLCoordinate(0, 0);
        tmph2m.setTriplePointArea(t);


        // Marshals the filled object into w; closing w is left to the caller.
        JaxbUtil.marshal(w, tmph2m);
    }

    /**  Marshalls a XML-Example into a String and converts it back to a KMLHypo2Map-Object and calls writeKML.
     *
     * @param w the writer the KML-document is written to
     * @throws IOException
     * @throws JAXBException
     */
    private static void writeExampleKml(PrintWriter w) throws IOException, JAXBException {
        //first create the xml example in memory

        StringWriter sw = new StringWriter();
        writeExampleXml(sw);

        // The XML is kept as a string and parsed back, so the KML shows only what survives the
        // marshal and unmarshal round trip, not the objects as built.
        StringReader reader = new StringReader(sw.getBuffer().toString());
        //now unmarshall it

        KMLHypo2Map epi = (KMLHypo2Map) JAXBContext.newInstance(KMLHypo2Map.class).createUnmarshaller().unmarshal(reader);
        epi.writeKML(w);

    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Every branch is sent as text/xml, including the KML ones.
        response.setContentType("text/xml");

        PrintWriter w = response.getWriter();
        try {
            // Only the presence of a parameter counts, not its value. When several are given, the
            // first match in the order exampleXML, exampleKML, xsd wins; with none of them the
            // stored epimap is used.
            if (request.getParameter("exampleXML") != null) {
                writeExampleXml(w);
            } else if (request.getParameter("exampleKML") != null) {
                writeExampleKml(w);
            } else if (request.getParameter("xsd") != null) {
                //generate schema
                JAXBContext context = JAXBContext.newInstance(KMLHypo2Map.class);
                // generateSchema takes a SchemaOutputResolver, here built around the response
                // writer, so the schema goes straight into the response.
                context.generateSchema(new JaxbUtil$1(w));
            } else {
                //get epimap
                File knowledgeBaseFile = new File(SuiteManager.INSTANCE.getKnowledgebase().path + File.separator + "epimap.xml");

                // Reads epimap.xml from the knowledge base directory on each request. The xml
                // parameter returns it as XML; otherwise it is rendered as KML.
                KMLHypo2Map epi = (KMLHypo2Map) JaxbUtil.unmarshal(knowledgeBaseFile, KMLHypo2Map.class);
                if (request.getParameter("xml") != null) {
                    JaxbUtil.marshal(w, epi);
                } else {
                    epi.writeKML(w);
                }

            }
        } catch (JAXBException ex) {
            // JAXB failures reach the container as a ServletException.
            throw new ServletException(ex);
        }
        w.close();


    }
    
    /**
     * Writes the demo KML to a fixed local file instead of a response.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException, JAXBException{
        PrintWriter w = new PrintWriter(new File("/home/tester/Desktop/test.kml"));
        writeExampleKml(w);
        w.close();
    }
}
