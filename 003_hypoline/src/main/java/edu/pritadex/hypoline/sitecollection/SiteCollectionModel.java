package edu.pritadex.hypoline.sitecollection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.suite.SuiteManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to collect relevant site information. This includes:
 * - SNS <-> site structs and lookup maps
 * - site coordinates in seperate arrays
 * - merging site elevations into representative class elevations
 * - lookup array for class elevations
 * - lookup array for class index per site
 * - CSV like output to check generated data
 *
 */
public class SiteCollectionModel {

    // collect SNS- and Site-related structs for better accessibility
    private Map<String, Site> siteById = new HashMap<>();
    private Map<String, SNS> snsById = new HashMap<>();
    private Map<String, String> snsIdBySiteId = new HashMap<>();
    private Map<String, Integer> snsIndexById = new HashMap<>();
    private Map<String, Integer> siteIndexById = new HashMap<>();
    private SNS[] snsByIndex = null;
    private Site[] siteByIndex = null;

    // merge SNS in classes merging locations with
    // almost identical elevations
    private int[] siteZClassByIndex = null;
    private float[] zClasses = null;
    private static final float ZCLASS_WIDTH_KM = 0.05f;

    // extract numerical data and prepare lookup tables
    private float[] siteNorthingsKm;
    private float[] siteEastingsKm;
    private float[] siteElevationsKm;
    private final float highestZClassElevationKm; //top of the whole 3D model
    private final float highestSiteElevationKm;
    private final float lowestZClassElevationKm;
    private final float lowestSiteElevationKm;
    private final String highestElevationSnsId;

    private boolean initialized = false;

    /**
     * Order matters: init() fills the per-site arrays that the class merging and the extremes
     * below read. The z classes and the extremes are computed only here.
     */
    public SiteCollectionModel() {
        // comile full segment list and build lookup tables ...
        init();

        // merge sites into classes with a distance cut off of 50m ...
        ZClassMerger zCM = new ZClassMerger(siteElevationsKm, ZCLASS_WIDTH_KM);
        // Class elevations come back highest first, and each entry of siteZClassByIndex is an
        // index into this array.
        zClasses = zCM.getZClasses();
        siteZClassByIndex = zCM.getSiteZClass();

        // get highest and lowest site and zClass elevation ...
        highestZClassElevationKm = getArrMax(zClasses);
        // With no sites the max stays -Float.MAX_VALUE and the min below stays Float.MAX_VALUE.
        highestSiteElevationKm = getArrMax(siteElevationsKm);
        String sns = "";
        // On a tie, the first site in index order with the maximum elevation wins. If no site
        // matches, the id stays "".
        for(int i = 0; i < siteElevationsKm.length; i++) {
            if(siteElevationsKm[i] == highestSiteElevationKm) {
                sns = snsIdBySiteId.get(siteByIndex[i].getId());
                break;
            }
        }
        highestElevationSnsId = sns;
        lowestZClassElevationKm = getArrMin(zClasses);
        lowestSiteElevationKm = getArrMin(siteElevationsKm);
    }

    /**
     * initialize data structs
     */
    public void init() {
        // get all active station list from knowledge base
        snsByIndex = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS();

        // build snsById and siteId -> snsId map
        for (int i = 0; i < snsByIndex.length; i++) {
            // A later SNS with the same ID replaces the earlier one in snsById and snsIndexById. A
            // site id listed under two SNS ends up mapped to the last of them.
            SNS tsns = snsByIndex[i];
            snsById.put(tsns.getID(), tsns);
            snsIndexById.put(tsns.getID(), i);
            List<Site> sites = (List<Site>) (List) tsns.getAllSites();
            for (Site s : sites) {
                siteById.put(s.getId(), s);
                snsIdBySiteId.put(s.getId(), tsns.getID());
            }
        }

        // assign site indexes and get coordinates
        int siteCount = siteById.size();
        // Arrays are sized by distinct site ids, so a site id shared across SNS gets a single
        // index.
        siteByIndex = new Site[siteCount];
        siteNorthingsKm = new float[siteCount];
        siteEastingsKm = new float[siteCount];
        siteElevationsKm = new float[siteCount];
        int si = 0;
        // Site indexes follow HashMap iteration order, not station order. The Site array and all
        // coordinate arrays share that index.
        for (Map.Entry<String, Site> entry : siteById.entrySet()) {
            Site s = entry.getValue();
            siteByIndex[si] = s;
            siteIndexById.put(entry.getKey(), si);
            // Y offset is the northing, X offset the easting and Z offset the elevation, each
            // narrowed to float.
            siteNorthingsKm[si] = (float)s.getYOffsetKm();
            siteEastingsKm[si] = (float)s.getXOffsetKm();
            siteElevationsKm[si] = (float)s.getZOffsetKm();
            si++;
        }

        // set initialized
        initialized = true;
    }

    // whether init() has completed
    public boolean isInitialized() {
        return initialized;
    }

    // lookup snsId for a site
    public String getSnsIDBySiteId(String siteModel) {
        // Returns null for an unknown site id.
        return snsIdBySiteId.get(siteModel);
    }

    // lookup site structure by site id
    public Site getSiteById(String siteModel) {
        // Returns null for an unknown site id.
        return siteById.get(siteModel);
    }

    // get site index associated with a given site id
    public int getSiteIndexById(String siteModel) {
        // An unknown id makes the unboxing of the null Integer throw NullPointerException.
        return siteIndexById.get(siteModel);
    }

    // returns array of class indexes per site
    public int[] getSiteZClassByIndex() {
        // Returns the internal array, not a copy. Each value indexes getZClasses(), which is
        // ordered highest class first.
        return siteZClassByIndex;
    }

    // returns array of class elevations
    public float[] getZClasses() {
        return zClasses;
    }

    // returns array of northings in km per site
    public float[] getSiteNorthingsKm(){
        return siteNorthingsKm;
    }

    // returns array of eastings in km per site
    public float[] getSiteEastingsKm(){
        return siteEastingsKm;
    }

    // returns array of site structs by site index
    public Site[] getSiteByIndex() {
        return siteByIndex;
    }


    // prepare a CSV-like output of all sites, optionally sorted
    private static final String csvfmt = "%7s,%9s,%+9.3f,%+9.3f,%+9.3f,%+9.3f,%3d,%+9.3f";
    /**
     * The '#' plus a 6-wide field matches the 7-wide first data column, so the headers line up.
     */
    private static final String csvheader = String.format("#%6s,%9s,%9s,%9s,%9s,%9s,%3s,%9s",
            "SNS", "SITE", "east_km", "north_km", "elev_km", "zcl_km", "zcl", "|z_error|");
    public String toStringCSV(boolean sort) {
        // prepare data...

        final int nSites = siteZClassByIndex.length;
        LinkedList<String> csvLines = new LinkedList<String>();
        for(int i = 0; i < nSites; i++) {
            final String id = siteByIndex[i].getId();
            final String snsid = snsIdBySiteId.get(id);
            final int zclass = siteZClassByIndex[i];
            // The last column is the site's distance to its class elevation, e.g. a 1.230 km site
            // in a 1.250 km class gives 0.020.
            final String line = String.format(csvfmt,
                    snsid,
                    id,
                    siteEastingsKm[i],
                    siteNorthingsKm[i],
                    siteElevationsKm[i],
                    zClasses[zclass],
                    zclass,
                    Math.abs(siteElevationsKm[i] - zClasses[zclass])
                    );
            csvLines.add(line);
        }
        if(sort) {
            // Sorts whole lines as strings, so mainly by the right-aligned, space-padded SNS
            // column, then by site id.
            Collections.sort(csvLines);
        }
        // The header is inserted after sorting so it always stays first.
        csvLines.add(0, csvheader);
        return String.join("\n", csvLines);
    }

    // simple array max and min
    private float getArrMax(float[] arr){
        // -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float. A NaN
        // element makes the result NaN.
        float max = -Float.MAX_VALUE;
        for(float v : arr){
            max = Math.max(max, v);
        }
        return max;
    }
    private float getArrMin(float[] arr){
        float min = Float.MAX_VALUE;
        for(float v : arr){
            min = Math.min(min, v);
        }
        return min;
    }

    /**
     * get the highest value in the full list of classes
     * @return elevation of the topmost zClass
     */
    public float getHighestZClassElevationKm() {
        // A class elevation is a median, so it can lie below the highest site.
        return highestZClassElevationKm;
    }

    /**
     * get the highest site in the full list of stations
     * @return elevation of the highest site
     */
    public float getHighestSiteElevationKm() {
        return highestSiteElevationKm;
    }

    public float getLowestZClassElevationKm() {
        return lowestZClassElevationKm;
    }

    public float getLowestSiteElevationKm() {
        return lowestSiteElevationKm;
    }

    public float[] getSiteElevationsKm() { return siteElevationsKm; }

    public String getHighestElevationSnsId() { return highestElevationSnsId; }
}
