/*
 * Keeps SNS groups in an ID-keyed map in insertion order, and reads and writes them as a
 * "stations" XML root through AbstractKnowledge under the relative name "stations.xml". The
 * lookups for sites and traces look only at enabled SNS, except getSNSById, which reads the map
 * directly. createDefault builds the groups from the trace provider's metadata: it parses station
 * names, attaches each trace to a site of a new or existing SNS, then sorts the groups, renumbers
 * repeated IDs and replaces the whole content through setAllSNS.
 */
package edu.pritadex.commons.model.knowledgebase;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.TraceMetadata;
import edu.pritadex.commons.suite.SuiteManager;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@XmlRootElement(name = "stations")
@XmlType(name = "StationsKnowledge")
public class StationsKnowledge extends AbstractKnowledge<StationsKnowledge> {


    private static final long serialVersionUID = -53851532253153202L;

    private static final String STATION_RELATIVE_FILENAME = "stations.xml";

    /**
     * Keyed by SNS ID. A repeated ID replaces the earlier value but keeps the earlier position, so
     * the array returned by getAllSNS follows first-insertion order.
     */
    private final Map<String, SNS> arrayMap = new LinkedHashMap<>();


    public StationsKnowledge() {
        this(null);
    }

    public StationsKnowledge(File file) {
        super(StationsKnowledge.class, file);
    }

    @Override
    protected String getRelativeFilename() {
        return STATION_RELATIVE_FILENAME;
    }

    @Override
    public void setValues(StationsKnowledge value) {
        // Stores the very SNS instances of value, so the two objects then share their elements;
        // setValuesByValue below stores clones instead.
        this.setAllSNS(value.getAllSNS());
    }

    @Override
    public void setValuesByValue(StationsKnowledge value) {
        // Each element is replaced by sns.clone() before storing, so this object never holds
        // value's own instances.
        List<SNS> targets = new ArrayList<>();
        for (SNS sns : value.getAllSNS()) {
            targets.add(sns.clone());
        }
        this.setAllSNS(targets.toArray(new SNS[targets.size()]));
    }

    /**
     * JAXB writes this getter as repeated "sns" elements. The array is new on each call, so
     * changing it leaves the map unchanged, but its elements are the live SNS objects.
     */
    @XmlElement(name = "sns", required = true)
    public SNS[] getAllSNS() {
        return new ArrayList<>(arrayMap.values()).toArray(new SNS[arrayMap.size()]);
    }

    /**
     * Keeps the map's order and drops every SNS whose isEnabled() is false.
     */
    public SNS[] getAllActiveSNS() {
        List<SNS> activeSNSs = new ArrayList<>();
        for (SNS sns : arrayMap.values()) {
            if (sns.isEnabled()) {
                activeSNSs.add(sns);
            }
        }
        return activeSNSs.toArray(new SNS[activeSNSs.size()]);
    }

    public void setAllSNS(SNS[] allSNS) {
        // Clearing first makes this a full replacement, not a merge. A null array or a null
        // element throws only after the old content is already gone.
        arrayMap.clear();
        for (SNS sns : allSNS) {
            arrayMap.put(sns.getID(), sns);
        }
    }

    public void setAllSNS(List<SNS> allSNS) {
        arrayMap.clear();
        for (SNS sns : allSNS) {
            arrayMap.put(sns.getID(), sns);
        }
    }

    /**
     * Sites of disabled SNS are never included, so the site and trace lookups below cannot find
     * them.
     */
    public List<Site> getAllSites() {
        List<Site> sites = new ArrayList<>();
        for (SNS sns : getAllActiveSNS()) {
            sites.addAll(sns.getAllSites());
        }
        return sites;
    }

    /**
     * Linear scan that returns the first site with that ID in map order. A null id matches nothing
     * and yields null.
     */
    public Site getSiteById(String id) {
        for (Site site : getAllSites()) {
            if (site.getId().equals(id)) {
                return site;
            }
        }
        return null;
    }

    /**
     * Same scan as getSiteById, but returns the enabled SNS that owns the first matching site.
     */
    public SNS getSNSBySiteId(String id) {
        for (SNS sns : getAllActiveSNS()) {
            for (Site site : sns.getAllSites()) {
                if (site.getId().equals(id)) {
                    return sns;
                }
            }
        }
        return null;
    }

    /**
     * Matches the id against all three trace slots of every site. id must not be null because
     * equals is called on it.
     */
    public SNS getSNSByTraceId(String id) {
        for (SNS sns : getAllActiveSNS()) {
            for (Site site : sns.getAllSites()) {
                if (id.equals(site.getTraceZ())) {
                    return sns;
                } else if (id.equals(site.getTraceEW())) {
                    return sns;
                } else if (id.equals(site.getTraceNS())) {
                    return sns;
                }
            }
        }
        return null;
    }

    public SNS getSNSById(String id) {
        // Unlike the lookups above, this also returns disabled SNS.
        return arrayMap.get(id);
    }

    @Override
    public void createDefault() {
        List<SNS> snsList = new ArrayList<>();
        // Suffix counter for SNS whose station name has no number; it rises once per SNS created
        // in that branch.
        int dfuIndex = 1;
        for (TraceMetadata m : SuiteManager.INSTANCE.getTraceProvider().requestMetadata(SuiteManager.INSTANCE.getTraceProvider().listTraces())) {
            SNS sns = null;

            int stationNumberFromId = -1;
            String stationSide = "";

            //trace sns id S0C - S9C
            if (m.getStationName().matches("S\\d[CWEN]")) {
                stationNumberFromId = Integer.parseInt("" + m.getStationName().charAt(1));
                stationSide = "" + m.getStationName().charAt(2);
            }
            //trace sns id S10C - S99C
            else if (m.getStationName().matches("S\\d\\d[CWEN]")) {
                stationNumberFromId = Integer.parseInt("" + m.getStationName().charAt(1) + m.getStationName().charAt(2));
                stationSide = "" + m.getStationName().charAt(3);
            }

            //find site station id
            if (stationNumberFromId != -1) {
                // Several traces of one station share a single SNS "SNS<n>", so an SNS already
                // built earlier in this loop is reused.
                for (SNS snsTemp : snsList) {
                    if (snsTemp.getID().equals("SNS" + stationNumberFromId)) {
                        sns = snsTemp;
                        break;
                    }
                }

                //sns for site station id not found => create new
                if (sns == null) {
                    sns = new SNS();
                    sns.setID("SNS" + stationNumberFromId);
                }


                // A center site takes up to three traces, chosen by the channel's last letter: Z
                // is vertical, N or Y is north-south, E or X is east-west. For example "HHZ" fills
                // TraceZ, and a channel with any other ending sets nothing.
                if ("C".equals("" + stationSide)) {
                    if (sns.getCenter() == null) {
                        sns.setCenter(new Site());
                        sns.getCenter().setId(sns.getID() + "-C");
                    }

                    if (m.getStationChannel().endsWith("Z")) {
                        sns.getCenter().setTraceZ(m.getStationID());
                    } else if (m.getStationChannel().endsWith("N") || m.getStationChannel().endsWith("Y")) {
                        sns.getCenter().setTraceNS(m.getStationID());
                    } else if (m.getStationChannel().endsWith("E") || m.getStationChannel().endsWith("X")) {
                        sns.getCenter().setTraceEW(m.getStationID());
                    }

                } else if ("N".equals("" + stationSide)) {
                    if (sns.getNorth() == null) {
                        sns.setNorth(new Site());
                        sns.getNorth().setId(sns.getID() + "-N");
                    }
                    sns.getNorth().setTraceZ(m.getStationID());
                } else if ("W".equals("" + stationSide)) {
                    if (sns.getWest() == null) {
                        sns.setWest(new Site());
                        sns.getWest().setId(sns.getID() + "-W");
                    }
                    sns.getWest().setTraceZ(m.getStationID());
                } else if ("E".equals("" + stationSide)) {
                    if (sns.getEast() == null) {
                        sns.setEast(new Site());
                        sns.getEast().setId(sns.getID() + "-E");
                    }
                    sns.getEast().setTraceZ(m.getStationID());
                } else if ("A1".equals("" + stationSide)) {
                    if (sns.getAux1() == null) {
                        sns.setAux1(new Site());
                        sns.getAux1().setId(sns.getID() + "-A1");
                    }
                    sns.getAux1().setTraceZ(m.getStationID());
                } else if ("A2".equals("" + stationSide)) {
                    if (sns.getAux2() == null) {
                        sns.setAux2(new Site());
                        sns.getAux2().setId(sns.getID() + "-A2");
                    }
                    sns.getAux2().setTraceZ(m.getStationID());
                } else if ("A3".equals("" + stationSide)) {
                    if (sns.getAux3() == null) {
                        sns.setAux3(new Site());
                        sns.getAux3().setId(sns.getID() + "-A3");
                    }
                    sns.getAux3().setTraceZ(m.getStationID());
                } else if ("A4".equals("" + stationSide)) {
                    if (sns.getAux4() == null) {
                        sns.setAux4(new Site());
                        sns.getAux4().setId(sns.getID() + "-A4");
                    }
                    sns.getAux4().setTraceZ(m.getStationID());
                } else if ("A5".equals("" + stationSide)) {
                    if (sns.getAux5() == null) {
                        sns.setAux5(new Site());
                        sns.getAux5().setId(sns.getID() + "-A5");
                    }
                    sns.getAux5().setTraceZ(m.getStationID());
                } else if ("A6".equals("" + stationSide)) {
                    if (sns.getAux6() == null) {
                        sns.setAux6(new Site());
                        sns.getAux6().setId(sns.getID() + "-A6");
                    }
                    sns.getAux6().setTraceZ(m.getStationID());
                }
            }
            //trace sns id dynamic from channel
            else {
                boolean found = false;

                //one center may have 3 traces
                main:
                for (SNS snsTemp : snsList) {
                    if (null != snsTemp.getCenter()) {
                        for (String idt : new String[]{snsTemp.getCenter().getTraceZ(), snsTemp.getCenter().getTraceEW(), snsTemp.getCenter().getTraceNS()}) {
                            if (null != idt) {
                                String dataid = m.getStationName();
                                if (dataid.equals(idt.split("-")[0])) {
                                    if (m.getStationChannel().endsWith("Z")) {
                                        snsTemp.getCenter().setTraceZ(m.getStationID());
                                        found = true;
                                        break main;
                                    } else if (m.getStationChannel().endsWith("N") || m.getStationChannel().endsWith("Y")) {
                                        snsTemp.getCenter().setTraceNS(m.getStationID());
                                        found = true;
                                        break main;
                                    } else if (m.getStationChannel().endsWith("E") || m.getStationChannel().endsWith("X")) {
                                        snsTemp.getCenter().setTraceEW(m.getStationID());
                                        found = true;
                                        break main;
                                    }
                                    // The station name matched but the channel ending is unknown,
                                    // so the search stops with found still false and a new SNS is
                                    // created below.
                                    break main;
                                }
                            }
                        }
                    }
                }


                if (!found) {
                    sns = new SNS();
                    // For example, the first unmatched station "ABC" becomes "ABC-1" and the next
                    // new one "XYZ-2". The suffix keeps IDs distinct until the renumbering below.
                    sns.setID(m.getStationName() + "-" + (dfuIndex++));


                    Site cstation = new Site();
                    cstation.setId(sns.getID() + "-C");

                    // Unlike the numbered branch, any channel ending other than N, Y, E or X is
                    // stored as TraceZ here.
                    if (m.getStationChannel().endsWith("N") || m.getStationChannel().endsWith("Y")) {
                        cstation.setTraceNS(m.getStationID());
                    } else if (m.getStationChannel().endsWith("E") || m.getStationChannel().endsWith("X")) {
                        cstation.setTraceEW(m.getStationID());
                    } else {
                        cstation.setTraceZ(m.getStationID());
                    }

                    sns.setCenter(cstation);
                }
            }

            // an sns found in the list is already contained and must not be added twice
            if (sns != null && !snsList.contains(sns)) {
                snsList.add(sns);
            }
        }


        // Plain string order on the IDs, so "SNS10" sorts before "SNS2".
        Collections.sort(snsList, new Comparator<SNS>() {
            @Override
            public int compare(SNS s1, SNS s2) {
                return s1.getID().compareTo(s2.getID());
            }
        });

        //remove trailing numeric suffix before assigning unique suffixes
        for (SNS sns : snsList) {
            sns.setID(sns.getID().replaceAll("-\\d+$", ""));
        }

        // Gives each run of equal neighbouring IDs the suffixes 1, 2, 3 and so on, and leaves a
        // single ID bare. For example "ABC","ABC","ABC": at index 1 the first one is renamed
        // "ABC-1" and the current one "ABC-2", and at index 2 the third becomes "ABC-3". lastID
        // keeps the bare name, so comparisons still work after renaming.
        String lastID = "";
        int dfuIndexed = 0;
        for (int i = 0; i < snsList.size(); i++) {
            if (!snsList.get(i).getID().equals(lastID)) {
                lastID = snsList.get(i).getID();
                dfuIndexed = 1;
            } else {
                if (dfuIndexed == 1) {
                    snsList.get(i - 1).setID(lastID + "-" + dfuIndexed);
                }
                dfuIndexed++;
                snsList.get(i).setID(lastID + "-" + dfuIndexed);
            }
        }

        // The map is keyed by the final IDs, so without the suffixes groups with the same station
        // name would overwrite one another.
        this.setAllSNS(snsList.toArray(new SNS[snsList.size()]));
    }


    /**
     * Returns the live map: a caller's changes alter this object directly, including what
     * getAllSNS and the lookups return.
     */
    public Map<String, SNS> getArrayMap() {
        return arrayMap;
    }

}
