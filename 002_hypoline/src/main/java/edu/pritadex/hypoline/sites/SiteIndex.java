/*
 * Builds lookup tables for the sites of every active SNS from the stations knowledge base, then
 * flattens them into parallel arrays of sites and their x, y and z offsets in km that share one
 * index per site. The z offsets are clustered with ClusterTree, and its cluster medians and
 * per-site cluster indices are kept along with the smallest and largest median. The SNS of the
 * site with the largest z offset is recorded as deepestSns. All the work happens in the
 * constructor, and indexOfSite maps a site id to the shared array index.
 */
package edu.pritadex.hypoline.sites;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.suite.SuiteManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes the sites of all active SNS and their x, y and z offsets, and clusters the z offsets
 * of the sites.
 */
public final class SiteIndex
{
    private Map<String, Site>
            siteById = new HashMap<>();
    private Map<String, SNS>
            snsById = new HashMap<>();
    private Map<String, String>
            snsIdBySite = new HashMap<>();
    private Map<String, Integer>
            snsIndex = new HashMap<>();
    private Map<String, Integer>
            siteIndex = new HashMap<>();
    private SNS[]
            activeSns = null;

    public Site[]
            sites = null;
    public int[]
            clusterOfSite = null;
    public float[]
            clusterMedians = null;

    public float[]
            yOffsets, xOffsets, zOffsets;

    /**
     * Largest median of the z offset clusters.
     */
    public final float
            maxClusterMedian;
    private final float
            maxZOffset;
    public final float
            minClusterMedian;
    private final float
            minZOffset;
    /**
     * ID of the SNS holding the site with the largest z offset.
     */
    public final String
            deepestSns;
    private boolean
            built
            = false;

    static {
        String.format("#%6s,%9s,%9s,%9s,%9s,%9s,%3s,%9s",
                      "SNS", "SITE", "east_km", "north_km", "elev_km", "zcl_km", "zcl", "|z_error|"
        );
    }

    public SiteIndex()
    {
        activeSns = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS();
        for (int i = 0; i < activeSns.length; i++) {
            SNS sns = activeSns[i];
            snsById.put(sns.getID(), sns);
            snsIndex.put(sns.getID(), i);
            // A site id seen under two SNS is stored only once, and the later SNS in activeSns
            // becomes its owner in snsIdBySite.
            for (Site site : (List<Site>) (List) sns.getAllSites()) {
                siteById.put(site.getId(), site);
                snsIdBySite.put(site.getId(), sns.getID());
            }
        }

        sites    = new Site[siteById.size()];
        yOffsets = new float[siteById.size()];
        xOffsets = new float[siteById.size()];
        zOffsets = new float[siteById.size()];
        int i = 0;

        // Index order follows HashMap iteration, so it is arbitrary, but the same i is used for
        // sites, the offset arrays and siteIndex.
        for (Map.Entry<String, Site> entry : siteById.entrySet()) {
            Site site = entry.getValue();
            sites[i] = site;
            siteIndex.put(entry.getKey(), i);
            yOffsets[i] = (float) site.getYOffsetKm();
            xOffsets[i] = (float) site.getXOffsetKm();
            zOffsets[i] = (float) site.getZOffsetKm();
            i++;
        }
        built = true;

        // Because the offsets are in km, z values go into one cluster as long as the merged
        // cluster spans less than 0.05 km, that is 50 m.
        ClusterTree zClusterTree = new ClusterTree(this.zOffsets, .05f);
        clusterMedians = zClusterTree.medians;
        clusterOfSite = zClusterTree.clusterIndex;

        maxClusterMedian = maxOf(clusterMedians);
        maxZOffset       = maxOf(zOffsets);

        minClusterMedian = minOf(clusterMedians);
        minZOffset       = minOf(zOffsets);

        // The first site in index order whose z offset equals the maximum decides the SNS; with no
        // sites, deepestSns stays an empty string.
        String deepSns = "";
        for (int idx = 0; idx < zOffsets.length; idx++) {
            if (zOffsets[idx] == maxZOffset) {
                deepSns = snsIdBySite.get(sites[idx].getId());
                break;
            }
        }
        this.deepestSns = deepSns;
    }

    public final int indexOfSite(String siteId) {
        // For an id that is not in the index, get returns null, and unboxing that null throws
        // NullPointerException.
        return siteIndex.get(siteId);
    }

    private static float maxOf(float[] array)
    {
        // Because max starts at -Float.MAX_VALUE, an empty array returns that value instead of
        // failing.
        float max = -Float.MAX_VALUE;
        for (float each : array)
            max = Math.max(max, each);
        return max;
    }
    private static float minOf(float[] array)
    {
        float min = Float.MAX_VALUE;
        for (float each : array)
            min = Math.min(min, each);
        return min;
    }
}
