/*
 * Groups sites whose elevations lie close together into elevation classes, by agglomerative
 * merging of neighbouring classes along a sorted elevation axis. The constructor wraps each site
 * index in its own one-member class and runs the merge at once, so both result arrays are ready as
 * soon as construction returns. Each class keeps its lowest and highest member elevation and the
 * span it would have if merged with the next class up. The merge repeatedly joins the adjacent
 * pair with the smallest such span while that span is below the limit. It then publishes one
 * median elevation per class, highest class first, plus a class index for every site.
 */
package edu.pritadex.hypoline.sitecollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * merges sites with close elevation into classes of a certain equivalent radius
 *
 */

public class ZClassMerger {

    /**
     * Kept in ascending elevation order from the first sort onward, because merges only ever
     * replace two adjacent entries with one.
     */
    private final ArrayList<ZClass> zClassesList;
    private final float[] siteElevationsKm;
    private final float limit_km;

    private float[] zClasses = null;
    private int[] siteZClass = null;

    /**
     * With an empty elevation array both results are empty arrays. With one site, there is one
     * class at that site's elevation.
     */
    public ZClassMerger(float[] siteElevationsKm, float zClassRadius_km){
        this.siteElevationsKm = siteElevationsKm;
        zClassesList = new ArrayList<ZClass>(siteElevationsKm.length);
        // merge distance limit in km
        this.limit_km = zClassRadius_km;
        for(int i = 0; i < siteElevationsKm.length; i++) {
            zClassesList.add(new ZClass(i));
        }
        classify();
    }

    private void classify() {
        boolean changed = true;
        zClassesList.sort(Comparator.comparing(zClass -> zClass.first));
        // calc initial distances
        for(int i = 0; i < zClassesList.size() - 1; i++) {
            zClassesList.get(i).calcDistToNext(zClassesList.get(i+1));
        }

        while(changed && zClassesList.size() > 1) {
            changed = false;
            int shortestDist_index = 0;
            // Index 0 is read before the scan. The last entry is never considered because it has
            // no upper neighbour, and its span stays NaN.
            double shortestDist_km = zClassesList.get(0).getDistToNext();
            // find shortest ZClass Distance
            for(int i = 1; i < zClassesList.size() - 1; i++) {
                if(zClassesList.get(i).getDistToNext() < shortestDist_km){
                    shortestDist_index = i;
                    shortestDist_km = zClassesList.get(i).getDistToNext();
                }
            }
            // Example with limit 0.05 and sorted elevations 0.10, 0.12, 0.13, 0.20: first 0.12 and
            // 0.13 merge (span 0.01), then 0.10 joins them (span 0.03); the next span is
            // 0.20−0.10=0.10, so the loop stops with two classes.
            if(shortestDist_km < limit_km) {
                ZClass c1 = zClassesList.get(shortestDist_index);
                ZClass c2 = zClassesList.get(shortestDist_index + 1);
                ZClass newClass = new ZClass(c1, c2);
                // Only the new class and its lower neighbour need fresh spans; all other adjacent
                // pairs are unchanged.
                if(shortestDist_index + 2 < zClassesList.size()) {
                    newClass.calcDistToNext(zClassesList.get(shortestDist_index + 2));
                }
                if(shortestDist_index > 0) {
                    zClassesList.get(shortestDist_index - 1).calcDistToNext(newClass);
                }
                zClassesList.set(shortestDist_index, newClass);
                zClassesList.remove(shortestDist_index + 1);
                changed = true;
            }
        }
        // Reversing turns the ascending list into highest-first, so class index 0 is the topmost
        // class.
        Collections.reverse(zClassesList);
        zClasses = new float[zClassesList.size()];
        siteZClass = new int[siteElevationsKm.length];
        for(int zc = 0; zc < zClassesList.size(); zc++) {
            ZClass z = zClassesList.get(zc);
            zClasses[zc] = z.getMedianElevation();
            for(int s : z.members) {
                siteZClass[s] = zc;
            }
        }
    }

    public float[] getZClasses() {
        return zClasses;
    }

    public int[] getSiteZClass() {
        return siteZClass;
    }

    private class ZClass {
        private ArrayList<Integer> members = new ArrayList<>();
        public final double first;
        public final double last;
        /**
         * Stays NaN for the topmost class, whose span is never computed or read.
         */
        private double distToNext = Double.NaN;
        public ZClass(int siteIndex) {
            members.add(siteIndex);
            first = siteElevationsKm[siteIndex];
            last = first;
        }
        // merge constructor
        public ZClass(ZClass c1, ZClass c2) {
            // Members are re-sorted by elevation so that first, last and the median can be read by
            // position.
            members.addAll(c1.members);
            members.addAll(c2.members);
            sortMembers();
            int nMembers = members.size();
            first = siteElevationsKm[members.get(0)];
            last = siteElevationsKm[members.get(nMembers - 1)];
        }
        public float getMedianElevation() {
            int nSites = members.size();
            if(nSites == 0){
                return Float.NaN;
            } else if(nSites == 1) {
                return siteElevationsKm[members.get(0)];
            }
            // With members at 0.10, 0.12, 0.13 and 0.14, midI is 2, so the result is the mean of
            // 0.12 and 0.13, which is 0.125.
            int midI = nSites / 2;
            if(nSites % 2 != 0) {
                return siteElevationsKm[members.get(midI)];
            } else {
                return 0.5f * (siteElevationsKm[members.get(midI)] + siteElevationsKm[members.get(midI - 1)]) ;
            }
        }
        private void sortMembers() {
            members.sort(Comparator.comparing(siteIndex -> siteElevationsKm[siteIndex]));
        }
        public void calcDistToNext(ZClass next) {
            // Measures from this class's lowest member to the next class's highest member, so it
            // is the full span of the merged class. Keeping merges below the limit therefore keeps
            // every class narrower than the limit.
            distToNext = next.last - first;
        }
        public double getDistToNext() {
            return distToNext;
        }
        @Override
        public String toString() {
            String s = String.format("Z %.3f -> %.3f : (", first, last);
            for(int m : members) {
                s += m + ", ";
            }
            s += ")";
            return s;
        }
    }
}
