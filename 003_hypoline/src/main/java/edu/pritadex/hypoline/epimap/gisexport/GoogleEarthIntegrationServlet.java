/*
 * Serves a KMLHypo2Map map model to Google Earth in one of four forms: KML, its XML form, the XSD,
 * or built-in example data. doGet picks the form from request parameters. It either reads the map
 * from epimap.xml in the knowledgebase temp folder or builds a fixed example. It then hands the
 * map to JAXBUtil for XML or XSD output, or to the map's own writeKML for KML. The example KML is
 * built in writeExampleXML, marshalled to a string and read back before writing, so it passes
 * through the same XML binding as a stored file.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.JAXBUtil;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet, converting XML to KML and sending it to Google Earth.
 * Also creates XML and KML example output.
 * 
 * @see javax.servlet.Servlet
 * @see edu.pritadex.hypoline.epimap.gisexport.KMLHypo2Map
 */
public class GoogleEarthIntegrationServlet extends HttpServlet {
	
	
	/**
	 * Writes an example XML.
	 * 
	 * @param writer
	 * @throws JAXBException 
	 */
	private static void writeExampleXML(final Writer writer) throws JAXBException {
		// Builds a fixed sample map with literal values for every part the KML writer handles:
		// zoom map, hypoX, sites, hyperbolae, circles, triple points and the area.
		KMLHypo2Map map = new KMLHypo2Map();
		
		map.getZoomMap().setHalfAxis(2);
		map.getZoomMap().setLatitude(0);
		map.getZoomMap().setLongitude(10);		
				
		map.setHypoX( new KMLHypoX() );		
		map.getHypoX().setLatitude(0);
		map.getHypoX().setLongitude(10);
		
		final List<KMLSite> sites = new ArrayList<KMLSite>();
		// Ten sites on the diagonal, site i at latitude i and longitude i, so KMLSite 3 sits at
		// 3,3.
		for (int i = 0; i < 10; i++) {
			KMLSite site = new KMLSite();
			site.setName("KMLSite " + i);
			site.setDepthOverGround(0);
			site.setLatitude(i);
			site.setLongitude(i);
			sites.add(site);
		}		

		map.setSites(sites.toArray(new KMLSite[] {}));
		
		final List<KMLHyperbola> hyperbolae = new ArrayList<KMLHyperbola>();
		
		for (int i = 0; i < 5; i++) {
			KMLHyperbola hyperbola = new KMLHyperbola();
			hyperbola.setName("Hyperbolae " + i);
			hyperbola.setSite1("DummySite 1");
			hyperbola.setSite2("DummySite 2");
			// The color picks a KML style by having Line appended in KMLLine, so red resolves to
			// the redLine style defined in the map header.
			hyperbola.setColor("red");
			
			final List<KMLCoordinate> hyperbolaCoordinates = new ArrayList<KMLCoordinate>();
			// Hyperbola i gets ten points (i+j, i+j) for j from 0 to 9, so hyperbola 2 runs from
			// (2,2) to (11,11).
			for (int j = 0; j < 10; j++) {
				hyperbolaCoordinates.add(new KMLCoordinate(i + j, i + j));
			}
			
			hyperbola.setCoordinates(hyperbolaCoordinates.toArray(new KMLCoordinate[] {}));
			
			hyperbolae.add(hyperbola);
		}

		map.setSiteHyperbolae(hyperbolae.toArray(new KMLHyperbola[] {}));
		
		final List<KMLCircle> circles = new ArrayList<KMLCircle>();
		
		for (int i = 0; i < 5; i++) {
			KMLCircle circle = new KMLCircle();
			circle.setName("Circle " + i);
			circle.setSite("DummySite");
			circle.setColor("green");
			
			final List<KMLCoordinate> circleCoordinates = new ArrayList<KMLCoordinate>();			
			for (int j = 0; j < 10; j++) {
				circleCoordinates.add(new KMLCoordinate(i + j, i + j));
			}
			
			circle.setCoordinates(circleCoordinates.toArray(new KMLCoordinate[] {}));
			
			circles.add(circle);
		}
		
		map.setSiteCircles(circles.toArray(new KMLCircle[] {}));
		
		final List<KMLTriplePoint> points = new ArrayList<KMLTriplePoint>();
		for (int i = 0; i < 10; i++) {
			KMLTriplePoint point = new KMLTriplePoint();
			point.setName("KMLTriplePoint " + i);
			point.setSite1("Site1Name");
			point.setSite2("Site2Name");
			point.setSite3("Site3Name");
			// Triple points count down from 50, so point 0 sits at 50,50 and point 9 at 41,41.
			point.setLatitude(50 - i);
			point.setLongitude(50 - i);
			points.add(point);
		}
		
		map.setTriplePoints(points.toArray(new KMLTriplePoint[] {}));
		
		final KMLTriplePointArea area = new KMLTriplePointArea();
		area.setName("ExampleArea");
		area.setColor("green");
		// The last coordinate repeats the first, so the outline closes back at 0,0.
		final List<KMLCoordinate> areaCoordinates = Arrays.asList(
				new KMLCoordinate(0,0), 
				new KMLCoordinate(5,5),
				new KMLCoordinate(5,10),
				new KMLCoordinate(10,5),
				new KMLCoordinate(0,0));		
		
		area.setCoordinates(areaCoordinates.toArray(new KMLCoordinate[] {}));
		
		map.setTriplePointArea(area);	
		
		// Only this call writes anything; the steps above just build the object graph that
		// JAXBUtil marshals.
		JAXBUtil.writeXML(writer, map);
	}
	
	/**
	 * Writes an example KML for a hardcoded XML example.
	 * 
	 * @param writer
	 * @throws IOException
	 * @throws JAXBException 
	 */
	private static void writeExampleKML(final PrintWriter writer) throws IOException, JAXBException { 
		StringWriter buffer = new StringWriter();
		writeExampleXML(buffer);
		// Round trip: the KML is produced from the object JAXB reads back from the example XML,
		// not from the one the builder made.
		final KMLHypo2Map map = (KMLHypo2Map) JAXBUtil.readXML(new StringReader(buffer.getBuffer().toString()), KMLHypo2Map.class);
		map.writeKML(writer);
	}
	
	/**
	 * Writes the XSD for KMLHypo2Map.
	 * @param writer
	 * @throws IOException
	 * @throws JAXBException 
	 */
	private static void writeXSD(final PrintWriter writer) throws IOException, JAXBException { 
		JAXBUtil.writeXSD(writer, KMLHypo2Map.class);
	}
	
	/**
	 * Writes an XML for a given object.
	 * 
	 * @param hypo2map
	 * @param writer
	 * @throws IOException
	 * @throws JAXBException 
	 */
	private void writeXML(final KMLHypo2Map hypo2map, final PrintWriter writer) throws IOException, JAXBException {
		JAXBUtil.writeXML(writer, hypo2map);
	}
	
	/**
	 * Writes a KML for a given object.
	 * 
	 * @param hypo2map
	 * @param writer
	 * @throws IOException
	 */
	private void writeKML(final KMLHypo2Map hypo2map, final PrintWriter writer) throws IOException {
		hypo2map.writeKML(writer);
	}

	/**
	 * Handles GET requests.
	 */
	@Override
	public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		// Every branch, KML included, is sent as text/xml, and the content type is set before the
		// writer is taken.
		response.setContentType("text/xml");
		PrintWriter out = response.getWriter();

		// Parameters are tested only for presence, their values ignored, in the order exampleXML,
		// exampleKML, xsd; the first one present wins, so exampleXML together with xsd returns the
		// example XML.
		try {
			// Requesting an example xml?
			if (request.getParameter("exampleXML") != null) {
				writeExampleXML(out);
			} else // Requesting an example KML?
			if (request.getParameter("exampleKML") != null) {
				writeExampleKML(out);
			} else if (request.getParameter("xsd") != null) {
				writeXSD(out);
			} else {
				// With no example or xsd parameter, the map is read from epimap.xml in the
				// knowledgebase temp folder, and a failed read arrives as JAXBException.
				KMLHypo2Map hypo2map = (KMLHypo2Map)
					JAXBUtil.readXML(
						new File(
							SuiteManager.INSTANCE
								.getKnowledgebase()
								.getTmpFolder()
								+ File.separator
								+ "epimap.xml"), KMLHypo2Map.class);
				
				// Requesting the xml?
				if (request.getParameter("xml") != null) {			 
					// The xml parameter returns the stored map re-marshalled; any other request,
					// including one with no parameters, gets KML.
					writeXML(hypo2map, out);
				} else {
					writeKML(hypo2map, out);
				}
			}
		} catch (JAXBException e) {
			// JAXB failures reach the container as ServletException, carrying the original as
			// cause.
			throw new ServletException(e);
		}
		
		out.close();
	}	
	
	/**
	 * For debugging only
	 * 
	 * @param args
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws JAXBException
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException, JAXBException {
		PrintWriter out = new PrintWriter(new File("/home/user/Desktop/test.kml"));
		// Writes the example KML to a local file, with no servlet container involved.
		writeExampleKML(out);
		out.close();
	}

}
