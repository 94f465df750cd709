/*
 * Turns the current epizoom map view into GIS output in the knowledgebase tmp folder: a KML
 * document, optional point and line shapefiles, and an XML map description. Station map points and
 * curve path points are stored as fractions of the map model, so each one is scaled by the model's
 * width and height, shifted by its x and y, has its y negated, and is then converted to latitude
 * and longitude around the campaign reference point through CoordinateUtil. writeShapeAndKML fills
 * a KML document and two feature lists side by side, and exportPolyModel adds each curve to both;
 * writeShapeFile then stores one list per shapefile. buildKMLMap assembles a KMLHypo2Map, which
 * the deprecated KML writer and writeEpiMapXML both serialize.
 */
package edu.pritadex.hypoline.epimap.gisexport;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import de.micromata.opengis.kml.v_2_2_0.AltitudeMode;
import de.micromata.opengis.kml.v_2_2_0.Document;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineStyle;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.PolyModel;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.CoordinateUtil.AbsoluteResult;
import edu.pritadex.commons.util.JAXBUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.epimap.EpiCenter;
import edu.pritadex.hypoline.epimap.EpiMapView;
import edu.pritadex.hypoline.epimap.HypolinesModel;
import edu.pritadex.hypoline.epimap.MapStationsModel;

import jakarta.xml.bind.JAXBException;

import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.DefaultTransaction;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * dispatches creating GIS exports
 *
 */
public class GISExportWriter {

    /**
     * write KML file (and, without absolute height, shapefiles) from current epizoom
     * 
     * @param mapView
     * @param returnHypo
     * @param exportAbsoluteHeight
     */
    public static void writeShapeAndKML(EpiMapView mapView, EpiCenter returnHypo, boolean exportAbsoluteHeight) {
        // The campaign reference point supplies the origin for every relative-to-absolute
        // conversion in this method.
        CampaignKnowledge campK = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

        Kml kml = new Kml();
        Document kmlDoc = kml.createAndSetDocument();
        // These style ids are what the placemarks below point at through "#epiCenter" and
        // "#stations".
        kmlDoc.createAndAddStyle().withId("epiCenter").createAndSetIconStyle().withScale(2.0).createAndSetIcon().withHref("http://maps.google.com/mapfiles/kml/paddle/red-stars.png");
        kmlDoc.createAndAddStyle().withId("stations").createAndSetIconStyle().withScale(1.0).createAndSetIcon().withHref("http://maps.google.com/mapfiles/kml/shapes/triangle.png");
        // Feature type for the points shapefile, with the geometry attribute "the_geom" first and
        // then Name; featureBuilder1 must receive its values in this same order.
        SimpleFeatureTypeBuilder typeBuilder1 = new SimpleFeatureTypeBuilder();
        typeBuilder1.setName("Location");
        typeBuilder1.setCRS(DefaultGeographicCRS.WGS84);
        typeBuilder1.add("the_geom", Point.class);
        typeBuilder1.add("Name", String.class);
        final SimpleFeatureType TYPE1 = typeBuilder1.buildFeatureType();
        SimpleFeatureBuilder featureBuilder1 = new SimpleFeatureBuilder(TYPE1);
        List<SimpleFeature> pointsFeatures = new ArrayList<>();
        
        // Feature type for the lines shapefile, with a line geometry, Name and Color;
        // featureBuilder2 is shared with exportPolyModel, so every caller must add geometry, name
        // and color in that order.
        SimpleFeatureTypeBuilder typeBuilder2 = new SimpleFeatureTypeBuilder();
        typeBuilder2.setName("Location");
        typeBuilder2.setCRS(DefaultGeographicCRS.WGS84);
        typeBuilder2.add("the_geom", LineString.class);
        typeBuilder2.add("Name", String.class);
        typeBuilder2.add("Color", String.class);
        final SimpleFeatureType TYPE2 = typeBuilder2.buildFeatureType();
        SimpleFeatureBuilder featureBuilder2 = new SimpleFeatureBuilder(TYPE2);
        List<SimpleFeature> linesFeatures = new ArrayList<>();

        // One JTS factory builds every shapefile point and line in this method and in
        // exportPolyModel.
        GeometryFactory geom_factory = JTSFactoryFinder.getGeometryFactory();

        // epicenter
        if (returnHypo.isEpiCenterSet()) {
            // In absolute mode the epicenter only gets a KML point with altitude -epi_z * 1000
            // (epi_z 2.5 gives -2500) and no shapefile feature, because shapefiles are written
            // only in plain mode.
            if (exportAbsoluteHeight) {
                //z-axis is the negated hypo source depth
                Placemark pMark1 = kmlDoc.createAndAddPlacemark()
                        .withName("EpiCenter").withDescription("YELLOW").withStyleUrl("#epiCenter");
                pMark1.createAndSetPoint().withAltitudeMode(AltitudeMode.ABSOLUTE).addToCoordinates(returnHypo.getLon(), returnHypo.getLat(), -returnHypo.getEpi_z() * 1000);
            } else {
                // the plain version
                Placemark pMark1 = kmlDoc.createAndAddPlacemark()
                        .withName("EpiCenter").withDescription("YELLOW").withStyleUrl("#epiCenter");
                // KML coordinates are given longitude first, then latitude.
                pMark1.createAndSetPoint().addToCoordinates(returnHypo.getLon(), returnHypo.getLat());
                // The JTS coordinate also uses x = longitude and y = latitude, which matches the
                // axis order of the WGS84 CRS set on the feature type.
                Coordinate coordinate2=new Coordinate(returnHypo.getLon(), returnHypo.getLat());
                Point epicenterPoint = geom_factory.createPoint(coordinate2);
                String epicenterName="EpiCenter";
                featureBuilder1.add(epicenterPoint);
                featureBuilder1.add(epicenterName);
                // buildFeature(null) lets the builder generate a feature id and resets the
                // builder, so the next station starts with an empty attribute list.
                pointsFeatures.add(featureBuilder1.buildFeature(null));

            }
        }

        // Stations knowledge is needed here only to look up each station's site for its height.
        StationsKnowledge stationsK = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();
        // stations
        for (MapStationsModel.Station station : ((MapStationsModel) mapView.getMapStationsPainter().getModel()).values()) {
            // calc absolute coord of station
            double xRel = station.getMapPoint().x * mapView.getMapModel().width + mapView.getMapModel().x;
            //account for difference in stations display and map display top-bottom
            double yRel = -(station.getMapPoint().y * mapView.getMapModel().height + mapView.getMapModel().y);

            // The lookup may return null; such a station then falls through to the plain branch
            // below, even in absolute mode.
            Site stationSite = stationsK.getSiteById(station.getStationName());            
            
            // The map point is a fraction of the map model: for example x = 0.5, width 20 and
            // model x -10 give xRel 0. The y value is negated because the display y axis runs top
            // to bottom.
            AbsoluteResult stationAbs = CoordinateUtil.convertRelativeToAbsolute(campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), xRel, yRel);

            Placemark pMark2;
            // Absolute height applies only when the site is known; its z offset is scaled by 1000
            // without negation (0.35 gives 350), unlike the negated epicenter depth.
            if (stationSite!=null && exportAbsoluteHeight) {
                //taking the site depth into account
                pMark2 = kmlDoc.createAndAddPlacemark().withDescription("BLACK").withStyleUrl("#stations").withName(station.getStationName());
                pMark2.createAndSetPoint().withAltitudeMode(AltitudeMode.ABSOLUTE).addToCoordinates(stationAbs.longitude,stationAbs.latitude,stationSite.getZOffsetKm() * 1000);
            } else {
                // Plain placemark without altitude, plus a matching shapefile point built in TYPE1
                // order.
                pMark2 = kmlDoc.createAndAddPlacemark().withDescription("BLACK").withStyleUrl("#stations").withName(station.getStationName());
                pMark2.createAndSetPoint().addToCoordinates(stationAbs.longitude,stationAbs.latitude);

                Coordinate coordinate2=new Coordinate(stationAbs.longitude,stationAbs.latitude);
                Point stationPoint = geom_factory.createPoint(coordinate2);
                String stationName=station.getStationName();
                featureBuilder1.add(stationPoint);
                featureBuilder1.add(stationName);
                pointsFeatures.add(featureBuilder1.buildFeature(null));
            }

            // P-beam lines
            if (station.getBeam1() != null) {
                // The angles go straight into cos and sin, so they are radians. The two beam edges
                // lie at pivot ± fan/2: pivot 1.0 and fan 0.4 give 0.8 and 1.2. Each edge line is
                // one map-model width long.
                double pivotAngle = station.getBeam1().getPivotAngle();
                double fanAngle = station.getBeam1().getFanAngle();
                AbsoluteResult pbeamLowAbs = CoordinateUtil.convertRelativeToAbsolute(campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(),
                        xRel + mapView.getMapModel().width * Math.cos(pivotAngle - fanAngle / 2.0),
                        yRel + mapView.getMapModel().width * Math.sin(pivotAngle - fanAngle / 2.0));
                AbsoluteResult pbeamHighAbs = CoordinateUtil.convertRelativeToAbsolute(campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(),
                        xRel + mapView.getMapModel().width * Math.cos(pivotAngle + fanAngle / 2.0),
                        yRel + mapView.getMapModel().width * Math.sin(pivotAngle + fanAngle / 2.0));
                // The color name is used as the placemark description and as the shapefile Color
                // attribute; the drawn KML line color is set separately.
                String color = "YELLOW";
                
                Placemark pMark3 = kmlDoc.createAndAddPlacemark().withDescription(color);
                LineStyle lineStyle = pMark3.createAndAddStyle().createAndSetLineStyle();
                // KML color strings are hex in alpha, blue, green, red order.
                lineStyle.setColor("ff00A6B0");
                lineStyle.setWidth(5);
                // withName returns the placemark itself, so the line string is attached to pMark3.
                de.micromata.opengis.kml.v_2_2_0.LineString pBeamLowLine = pMark3.withName("P-beam low").createAndSetLineString();
                pBeamLowLine.addToCoordinates(stationAbs.longitude,stationAbs.latitude);
                pBeamLowLine.addToCoordinates(pbeamLowAbs.longitude,pbeamLowAbs.latitude);
                
                Placemark pMark4 = kmlDoc.createAndAddPlacemark().withDescription(color);
                LineStyle lineStyle2 = pMark4.createAndAddStyle().createAndSetLineStyle();
                lineStyle2.setWidth(5);
                lineStyle2.setColor("ff00A6B0");
                de.micromata.opengis.kml.v_2_2_0.LineString pBeamHighLine = pMark4.withName("P-beam high").createAndSetLineString();
                pBeamHighLine.addToCoordinates(stationAbs.longitude,stationAbs.latitude);
                pBeamHighLine.addToCoordinates(pbeamHighAbs.longitude,pbeamHighAbs.latitude);
                
                // Shapefile copies of the two beam lines go from the station to each beam end,
                // with values added in TYPE2 order: geometry, name, color.
                Coordinate coordinatesLow[]=new Coordinate[2];
                coordinatesLow[0]=new Coordinate(stationAbs.longitude,stationAbs.latitude);
                coordinatesLow[1]=new Coordinate(pbeamLowAbs.longitude,pbeamLowAbs.latitude);                
                LineString beamLowLine = geom_factory.createLineString(coordinatesLow);
                String beamLowName="P-beam low";
                featureBuilder2.add(beamLowLine);
                featureBuilder2.add(beamLowName);
                featureBuilder2.add(color);
                linesFeatures.add(featureBuilder2.buildFeature(null));

                Coordinate coordinatesHigh[]=new Coordinate[2];
                coordinatesHigh[0]=new Coordinate(stationAbs.longitude,stationAbs.latitude);
                coordinatesHigh[1]=new Coordinate(pbeamHighAbs.longitude,pbeamHighAbs.latitude);
                LineString beamHighLine = geom_factory.createLineString(coordinatesHigh);
                String beamHighName="P-beam high";
                featureBuilder2.add(beamHighLine);
                featureBuilder2.add(beamHighName);
                featureBuilder2.add(color);
                linesFeatures.add(featureBuilder2.buildFeature(null));

            }
        }

        // hypos
        for (PolyModel polyModel : ((HypolinesModel) mapView.getHypolinesPainter().getModel()).hypolines) {
            // Each hypoline is added both to the KML document and to linesFeatures.
            exportPolyModel(polyModel, mapView, exportAbsoluteHeight, campK, featureBuilder2, geom_factory, linesFeatures, kmlDoc);
        }

        // ErrorPolygon
        if (mapView.getErrorPolygon() != null) {
            // The error polygon goes through the same export; exportPolyModel gives it red only
            // when station1 is "ErrorPolygon" and station2 is empty.
            exportPolyModel(mapView.getErrorPolygon(), mapView, exportAbsoluteHeight, campK, featureBuilder2, geom_factory, linesFeatures, kmlDoc);
        }

        // Every output file goes into the tmp folder, and the prefix already ends with the
        // separator.
        String pathPrefix = SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder().getAbsolutePath() + File.separator;
        try {
            String kmlFile = pathPrefix;
            // Absolute and plain exports use different KML names, so one does not overwrite the
            // other.
            if (exportAbsoluteHeight)
                kmlFile +=  "epizoom_abs.kml";
            else
                kmlFile +="epizoom.kml";
            // If marshalling fails with FileNotFoundException, the error is only logged and the
            // shapefiles below are still attempted.
            kml.marshal(new File(kmlFile));
                    
            LogUtil.info(GISExportWriter.class, "KML file written to: " + kmlFile);
        } catch (FileNotFoundException ex) {
            LogUtil.error(GISExportWriter.class, "Problem writing KML file: " + ex.getMessage());
        }

        // shapefiles
        if (!exportAbsoluteHeight){
            // Points and lines go into separate shapefiles because each shapefile holds a single
            // geometry type.
            writeShapeFile(pathPrefix+"epizoom_points.shp", TYPE1, pointsFeatures);
            writeShapeFile(pathPrefix+"epizoom_lines.shp", TYPE2, linesFeatures);
        }
    }

    /**
     * Adds one curve to the KML document and one line feature to linesFeatures. The style depends
     * on the station names: both names set gives a blue hyperbola, station1 "ErrorPolygon" gives
     * red, anything else gives a green tS-tP circle. Path points are then converted the same way
     * as station points, and only points inside the map model are kept.
     */
    private static void exportPolyModel(PolyModel polyModel, EpiMapView mapView, boolean exportAbsoluteHeight, CampaignKnowledge campK, SimpleFeatureBuilder featureBuilder2, GeometryFactory geom_factory, List<SimpleFeature> linesFeatures, Document kmlDoc) {
        Placemark pMark5 = kmlDoc.createAndAddPlacemark();
        LineStyle lineStyle5 = pMark5.createAndAddStyle().createAndSetLineStyle();
// The color name serves as the KML description and as the Color attribute of the line feature.
String color="";
        if (!polyModel.getStation1().equals("") && !polyModel.getStation2().equals("")) {  //hyperbola
            color = "BLUE";
            pMark5.setDescription(color);
            // KML aabbggrr order, so these hex strings are not RGB.
            lineStyle5.setColor("ffff0000");
        } else if (polyModel.getStation1().equals("ErrorPolygon")) {     //error polygon
            color = "RED";
            pMark5.setDescription(color);
            lineStyle5.setColor("ff0000ff");
        } else {        //tS-tP circles
            color = "GREEN";
            pMark5.setDescription(color);
            lineStyle5.setColor("ff006400");
        }
        lineStyle5.setWidth(5);
        // The name joins both station names, e.g. "A-B"; a circle has one empty side and comes out
        // as "A-" or "-B".
        de.micromata.opengis.kml.v_2_2_0.LineString pMark5Line = pMark5.withName(polyModel.getStation1() + "-" + polyModel.getStation2()).createAndSetLineString();
        if (exportAbsoluteHeight) {
            // In absolute mode each point gets the reference point height * 1000 as its altitude
            // (0.4 gives 400).
            pMark5Line.withAltitudeMode(AltitudeMode.ABSOLUTE);
        }
        List<Coordinate> coordinateList=new ArrayList<>();
        // A null transform yields the raw path coordinates, which are fractions of the map model
        // like the station map points.
        PathIterator pit = polyModel.getPath().getPathIterator(null);
        while (!pit.isDone()) {
            // A fresh zeroed array on each step: close segments report no coordinates, so they
            // leave 0,0, which the check below skips, along with any point exactly at the origin.
            double[] coord = new double[2];
            pit.currentSegment(coord);
            if (coord[0] != 0 || coord[1] != 0) {
                // Same scaling as for stations; contains below takes -yRel so that it tests in the
                // map model's own y orientation.
                final double xRel = coord[0] * mapView.getMapModel().width + mapView.getMapModel().x;
                //account for difference in stations display and map display top-bottom
                final double yRel = -(coord[1] * mapView.getMapModel().height + mapView.getMapModel().y);
                // display only points within actual map (like screen offset)
                if (mapView.getMapModel().contains(xRel, -yRel)) {
                    // Points outside the map window are dropped, so a curve that leaves the window
                    // loses those points.
                    AbsoluteResult pointAbs = CoordinateUtil.convertRelativeToAbsolute(campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), xRel, yRel);
                    if (exportAbsoluteHeight) {
                        pMark5Line.addToCoordinates(pointAbs.longitude,pointAbs.latitude,campK.getReferencePoint().getHeight()*1000);
                    } else {
                        // Only plain mode collects shapefile coordinates; in absolute mode
                        // coordinateList stays empty and the feature gets an empty line.
                        pMark5Line.addToCoordinates(pointAbs.longitude,pointAbs.latitude);
                        Coordinate polyPointCoordinate=new Coordinate(pointAbs.longitude,pointAbs.latitude);
                        coordinateList.add(polyPointCoordinate);
                    }
                }
            }
            pit.next();
        }
        // a line string takes no single point: a curve with one point on the map keeps an empty line
        if (coordinateList.size() == 1) {
            coordinateList.clear();
        }
        // An empty coordinate array gives an empty LineString, so each PolyModel still yields
        // exactly one line feature.
        LineString polyLineString = geom_factory.createLineString(coordinateList.toArray(new Coordinate[coordinateList.size()]));
        String polyLineName=polyModel.getStation1() + "-" + polyModel.getStation2();
        // Values are added in TYPE2 order: geometry, name, color.
        featureBuilder2.add(polyLineString);
        featureBuilder2.add(polyLineName);
        featureBuilder2.add(color);
        linesFeatures.add(featureBuilder2.buildFeature(null));
    }    

    /**
     * Store Schema's in the DataStore
     * 
     * @param targetShapefileName
     * @param type
     * @param features 
     */
    public static void writeShapeFile(String targetShapefileName, SimpleFeatureType type,List<SimpleFeature> features) {
        try {
            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();

            Map<String, Serializable> parms = new HashMap<String, Serializable>();
            // The factory takes the target as a file URL; converting it can throw
            // MalformedURLException, which is caught below.
            parms.put("url", new File(targetShapefileName).toURI().toURL());
            // Asks the store to build a spatial index file along with the shapefile.
            parms.put("create spatial index", Boolean.TRUE);
            
            ShapefileDataStore newDataStore = (ShapefileDataStore) dataStoreFactory.createNewDataStore(parms);
            try {
            // The schema has to be created first; before that the new store has no type name to
            // fetch.
            newDataStore.createSchema(type);
            
            // Store the features to the shapefile

            String typeName = newDataStore.getTypeNames()[0];
            // A new shapefile store holds a single type, so the first type name is the one just
            // created.
            SimpleFeatureSource featureSource = newDataStore.getFeatureSource(typeName);
            
            // Only a feature store supports writing; a read-only source is reported and nothing is
            // written.
            if (featureSource instanceof SimpleFeatureStore) {
                SimpleFeatureStore featureStore = (SimpleFeatureStore) featureSource;
                // The features must match the given type, as built by the matching feature
                // builder.
                SimpleFeatureCollection collection = new ListFeatureCollection(type, features);
                Transaction transaction = new DefaultTransaction("create");
                featureStore.setTransaction(transaction);
                try {
                    // On any failure the changes are rolled back and the error logged for the
                    // user. The method still returns normally. close always runs to
                    // release the transaction.
                    featureStore.addFeatures(collection);
                    // Nothing reaches the file until the commit.
                    transaction.commit();
                } catch (Exception problem) {
                    LogUtil.error(GISExportWriter.class, "Shapefile export problem: " + problem.getMessage(), true);
                    transaction.rollback();
                } finally {
                    transaction.close();
                }
            } else {
                LogUtil.error(GISExportWriter.class, "Shapefile export: " + typeName + " does not support read/write access", true);
            }
            } finally {
                // dispose releases the store's files even when creating the schema or writing
                // fails.
                newDataStore.dispose();
            }
        } catch (MalformedURLException ex) {
            // An invalid path is logged and the method returns without a file.
            LogUtil.error(GISExportWriter.class, "Shapefile name cannot be converted to URL: " + ex.getMessage(), true);
        }  catch (IOException ex) {
            LogUtil.error(GISExportWriter.class, "Shapefile export problem: " + ex.getMessage(), true);
        } 
    }
    
    /**
     * writes a KML file of the current epizoom
     * 
     * @param mapView
     * @param returnHypo
     */
    @Deprecated
    public static void writeKML_Depr(EpiMapView mapView, EpiCenter returnHypo) {
        // The deprecated path lets KMLHypo2Map write its own KML text. It always writes
        // epizoom.kml, the same name that the plain writeShapeAndKML uses, so each of the two
        // replaces the other's file.
        KMLHypo2Map kmlMap = buildKMLMap(mapView, returnHypo);

        // write KML
        PrintWriter fos = null;
        try {
            String kmlFile = SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder().getAbsolutePath() + File.separator + "epizoom" + ".kml";
            // Opening can throw FileNotFoundException, a subclass of IOException, which the catch
            // below handles.
            fos = new PrintWriter(kmlFile);
            kmlMap.writeKML(fos);

            LogUtil.info(GISExportWriter.class, "KML file written to: " + kmlFile, true);
        } catch (IOException ex) {
            LogUtil.error(GISExportWriter.class, "Problem writing KML file: " + ex.getMessage());
        } finally {
            // fos stays null when opening failed, so only an opened writer is closed.
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * writes the map of the current epizoom as the tmp/epimap.xml that the Google Earth service serves
     *
     * @param mapView
     * @param returnHypo
     */
    public static void writeEpiMapXML(EpiMapView mapView, EpiCenter returnHypo) {
        // A fixed name in the tmp folder, so each call replaces the previous map.
        File xmlFile = new File(SuiteManager.INSTANCE.getKnowledgebase().getTmpFolder(), "epimap.xml");
        try {
            // Serialization errors arrive as JAXBException and are only logged.
            JAXBUtil.writeXML(buildKMLMap(mapView, returnHypo), xmlFile);
        } catch (JAXBException ex) {
            LogUtil.error(GISExportWriter.class, "Problem writing " + xmlFile + ": " + ex.getMessage());
        }
    }

    /**
     * builds the map of the current epizoom: zoom window, epicenter, sites, hyperbolas and circles
     *
     * @param mapView
     * @param returnHypo
     */
    private static KMLHypo2Map buildKMLMap(EpiMapView mapView, EpiCenter returnHypo) {
        // Builds the map model behind both the deprecated KML writer and writeEpiMapXML. Unlike
        // writeShapeAndKML, sites come from all active SNS rather than the map view's stations,
        // and curves are split into hyperbolas and circles with separately numbered names.
        CampaignKnowledge campK = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
        StationsKnowledge stationsK = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();
        
        KMLHypo2Map kmlMap = new KMLHypo2Map();
        
        // set zoom map data (abs coord of center, half axis); the map model's y is the negated northing
        AbsoluteResult zoomCenter = CoordinateUtil.convertRelativeToAbsolute(
                campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), mapView.getMapModel().getCenterX(), -mapView.getMapModel().getCenterY());
        // The zoom center is converted with y negated, as for map points, since the map model's y
        // is the negated northing.
        kmlMap.getZoomMap().setLatitude(zoomCenter.latitude);
        kmlMap.getZoomMap().setLongitude(zoomCenter.longitude);
        // half axis: measure from minX to maxX center
        AbsoluteResult zoomMin = CoordinateUtil.convertRelativeToAbsolute(
                campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), mapView.getMapModel().getMinX(),mapView.getMapModel().getMinY());
        AbsoluteResult zoomMax = CoordinateUtil.convertRelativeToAbsolute(
                campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), mapView.getMapModel().getMaxX(), mapView.getMapModel().getMaxY());
        // Only the longitudes enter the half axis, so the y values passed unnegated above do not
        // change it; for example longitudes 10.2 and 10.6 give a half axis of 0.2.
        kmlMap.getZoomMap().setHalfAxis((zoomMax.longitude - zoomMin.longitude) / 2.0);

        // set epicenter
        if (returnHypo.isEpiCenterSet()) {
            // The epicenter entry is created only when an epicenter is set.
            kmlMap.setHypoX(new KMLHypoX());
            kmlMap.getHypoX().setLatitude(returnHypo.getLat());
            kmlMap.getHypoX().setLongitude(returnHypo.getLon());
        }

        // set stations
        ArrayList<KMLSite> siteList = new ArrayList<>();
        // Every site of every active SNS is added, center site first, including sites outside the
        // zoom window.
        for (SNS sns : stationsK.getAllActiveSNS()) {
            for (Site stat : sns.getAllSitesCenterFirst()) {
                KMLSite kmlSite = new KMLSite();
                kmlSite.setName(stat.getId());

                // The depth is stored as the raw z offset, without the * 1000 scaling used by the
                // absolute KML export.
                kmlSite.setDepthOverGround(stat.getZOffsetKm());

                //convert relative site offsets into absolute site coordinates
                AbsoluteResult siteAbs = CoordinateUtil.convertRelativeToAbsolute(
                        campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), stat.getXOffsetKm(), stat.getYOffsetKm());

                kmlSite.setLatitude(siteAbs.latitude);
                kmlSite.setLongitude(siteAbs.longitude);
                siteList.add(kmlSite);
            }
        }
        kmlMap.setSites(siteList.toArray(new KMLSite[siteList.size()]));

        //set curves
        ArrayList<KMLHyperbola> kmlHyperbeln = new ArrayList<>();
        ArrayList<KMLCircle> kmlCircles = new ArrayList<>();
        // Hyperbolas and circles are numbered separately from 0, for example "Hyperbola 0",
        // "Hyperbola 1" and "tS-tP Circle 0".
        int countHyp = 0;
        int countCircle = 0;

        for (PolyModel polyModel : ((HypolinesModel) mapView.getHypolinesPainter().getModel()).hypolines) {
            // Same test as in exportPolyModel: both names set gives a hyperbola, and any hypoline
            // with an empty name becomes a circle.
            if (!polyModel.getStation1().equals("") && !polyModel.getStation2().equals("")) {   //create hyperbel
                KMLHyperbola kmlHyp = new KMLHyperbola();
                kmlHyp.setSite1(polyModel.getStation1());
                kmlHyp.setSite2(polyModel.getStation2());
                kmlHyp.setColor("blue");    //TODO hardcode or from poly?
                kmlHyp.setName("Hyperbola " + countHyp++);
                
                ArrayList<KMLCoordinate> coordList = new ArrayList<>();

                PathIterator pit = polyModel.getPath().getPathIterator(null);
                while (!pit.isDone()) {
                    double[] coord = new double[2];
                    pit.currentSegment(coord);

                    // Skips the 0,0 left by close segments, as in exportPolyModel.
                    if (coord[0] != 0 || coord[1] != 0) {
                        final double xRel = coord[0] * mapView.getMapModel().width + mapView.getMapModel().x;
                        final double yRel = -(coord[1] * mapView.getMapModel().height + mapView.getMapModel().y);

                        // display only points within actual map (like screen offset)
                        if (mapView.getMapModel().contains(xRel, -yRel)) {
                            AbsoluteResult pointAbs = CoordinateUtil.convertRelativeToAbsolute(
                                    campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), xRel, yRel);
                            // KMLCoordinate takes latitude first, the reverse of the KML API calls
                            // in writeShapeAndKML.
                            coordList.add(new KMLCoordinate(pointAbs.latitude, pointAbs.longitude));
                        }
                    }

                    pit.next();
                }
                kmlHyp.setCoordinates(coordList.toArray(new KMLCoordinate[coordList.size()]));

                kmlHyperbeln.add(kmlHyp);
            } else {     // tS-tP Kreis
                KMLCircle kmlCir = new KMLCircle();
                // The circle's site is whichever name is non-empty; when both are empty it is
                // station2, the empty string.
                if (!polyModel.getStation1().equals("")) {
                    kmlCir.setSite(polyModel.getStation1());
                } else {
                    kmlCir.setSite(polyModel.getStation2());
                }
                kmlCir.setColor("green");
                kmlCir.setName("tS-tP Circle " + countCircle++);

                ArrayList<KMLCoordinate> coordList = new ArrayList<>();

                PathIterator pitCircle = polyModel.getPath().getPathIterator(null);
                while (!pitCircle.isDone()) {
                    double[] coord = new double[2];
                    pitCircle.currentSegment(coord);
                    if (coord[0] != 0 || coord[1] != 0) {
                        final double xRel = coord[0] * mapView.getMapModel().width + mapView.getMapModel().x;
                        final double yRel = -(coord[1] * mapView.getMapModel().height + mapView.getMapModel().y);
                        // display only points within actual map (like screen offset)
                        if (mapView.getMapModel().contains(xRel, -yRel)) {
                            AbsoluteResult pointAbs = CoordinateUtil.convertRelativeToAbsolute(
                                    campK.getReferencePoint().getLatitude(), campK.getReferencePoint().getLongitude(), xRel, yRel);
                            coordList.add(new KMLCoordinate(pointAbs.latitude, pointAbs.longitude));
                        }
                    }

                    pitCircle.next();
                }
                kmlCir.setCoordinates(coordList.toArray(new KMLCoordinate[coordList.size()]));

                kmlCircles.add(kmlCir);
            }
        }
        // The arrays are set even when empty, so both fields are filled on every call.
        kmlMap.setSiteHyperbolae(kmlHyperbeln.toArray(new KMLHyperbola[kmlHyperbeln.size()]));
        kmlMap.setSiteCircles(kmlCircles.toArray(new KMLCircle[kmlCircles.size()]));

        return kmlMap;
    }
}
