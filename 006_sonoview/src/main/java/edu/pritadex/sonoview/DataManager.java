/*
 * Loads seismic traces from the suite's trace provider and turns them into sonogram models, either
 * for one station or as a four-component set for an SNS. getSuSoTraces(sns) picks the active site
 * IDs the provider knows, fetches them in one request and hands them to generatePartTraces. That
 * method returns four traces in the order north, west, east, center, either filling gaps from site
 * settings and neighbouring traces or averaging AUX traces into main ones. SonogramProviderImp
 * renders through one SonogramRenderer, asks it for a cached result first, and in
 * getStationSonogram can overwrite pattern detection regions with row-wise Gaussian noise when the
 * noise cancelling flag is set. setEventWindowLength steps the main frame's selection length
 * through the indices of the campaign's resampling mode and reports the new length and start to
 * the suite.
 */
package edu.pritadex.sonoview;

import edu.pritadex.commons.detection.AbstractDetection;
import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.DefaultTraceMetadata;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.EventFileManager;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.ui.BoundedLongRangeModel;
import edu.pritadex.commons.ui.sonogram.ArraySonogramModel;
import edu.pritadex.commons.ui.sonogram.DefaultArraySonogramModel;
import edu.pritadex.commons.ui.sonogram.DefaultSonogramModel;
import edu.pritadex.commons.ui.sonogram.SonogramModel;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.sonoview.swing.largesonogram.SonogramProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Eager singleton; the static helpers need no instance, and the noise cancelling flag is the only
 * state held by the object.
 */
public class DataManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final DataManager instance = new DataManager();
    /**
     * Mode for cancelling noise. Sonogram regions covered by pattern detections are replaced
     * by random values drawn from the mean and standard deviation of each frequency row.
     */
    private boolean noiseCancelling = false;

    public static final DataManager getInstance(){
        return instance;
    }

    /**
     * Each call builds a new provider with its own SonogramRenderer.
     */
    public static final SonogramProvider createSonogramProvider(){
        return new SonogramProviderImp();
    }

    /**
     * Asks the provider about a one-element array and returns its single answer, so each call is a
     * separate lookup; the SNS-based methods call it once per configured trace.
     */
    public static final boolean isValidStationID(final String stationID){
        return SuiteManager.INSTANCE.getTraceProvider().hasStation(new String[]{stationID})[0];

    }
    /**
     * Creates the array {traceNorth, traceWest, traceEast, traceCenter} from the given trace array
     * and the sns settings.
     * <p>
     * If fewer than four main traces are present and no AUX trace is used, the missing traces are
     * filled according to the site settings or copied from the remaining traces.
     * <p>
     * Otherwise each present AUX trace is averaged into its main trace.
     */
    private static DefaultTrace[] generatePartTraces(final DefaultTrace[] traces,
                                                     final SNS sns,
                                                     final boolean isWest, final boolean isNorth, final boolean isCenter, final boolean isEast,
                                                     final boolean isCenterEW, final boolean isCenterNS,
                                                     final boolean isAUX1, final boolean isAUX2, final boolean isAUX3, final boolean isAUX4) {
        // Scratch slots for the center EW and NS traces; they start as fresh DefaultTrace objects,
        // so the later clone calls have an object to copy even when a component was not delivered.
        final DefaultTrace tempTraces[] = new DefaultTrace[2];
        for (int ii = 0; ii < tempTraces.length; ++ii) {
            tempTraces[ii] = new DefaultTrace();
        }

        // c1 counts the main Z sites that were both active and known to the provider; when it is
        // 4, or any AUX trace is present, the AUX averaging branch runs instead of the fill rules.
        int c1 = 0;
        if (isWest) c1++;
        if (isNorth) c1++;
        if (isCenter) c1++;
        if (isEast) c1++;

        // Every result slot starts as its own empty DefaultTrace, so a slot that no rule fills is
        // returned in that state rather than as null.
        final DefaultTrace res[] = new DefaultTrace[4];
        for (int ii = 0; ii < res.length; ++ii) {
            res[ii] = new DefaultTrace();
        }

        int aux_traces = 0;
        if (isAUX1) aux_traces++;
        if (isAUX2) aux_traces++;
        if (isAUX3) aux_traces++;
        if (isAUX4) aux_traces++;
        // one slot per AUX site, addressed by the fixed IDX_AUX indices
        final DefaultTrace auxTraces[] = new DefaultTrace[4];
        for (int ii = 0; ii < auxTraces.length; ++ii) {
            auxTraces[ii] = new DefaultTrace();
        }

        // Slot order north 0, west 1, east 2, center 3; getStationSonogram relies on it when it
        // passes the models to setComponents.
        final int IDX_WEST = 1;
        final int IDX_NORTH = 0;
        final int IDX_CENTER = 3;
        final int IDX_EAST = 2;

        final int IDX_CENTER_EW = 0;
        final int IDX_CENTER_NS = 1;

        final int IDX_AUX1 = 0;
        final int IDX_AUX2 = 1;
        final int IDX_AUX3 = 2;
        final int IDX_AUX4 = 3;

        /**
         * Collect all traces in the collector we need to determine the MEAN trace
         */
        final List<DefaultTrace> MEAN_SUMMS = new ArrayList<>();


        // Each input trace is cloned before it is stored and the fill rules clone again, so slots
        // share an object only where emptyTrace is assigned; on a clone failure the catch only
        // logs and the partly built array is returned.
        try {
            /**
             * STEP I: Collect all traces that are present in this site and have valid trace names
             */
            for (int idx = 0; idx < traces.length; ++idx) {
                // Each delivered trace is matched by station ID against a site's configured trace;
                // the else-if chain gives it the first role whose flag is set, so an ID configured
                // for two roles fills only the earlier one, and unmatched traces are dropped. Only
                // the four main Z traces enter MEAN_SUMMS.
                if (isWest && traces[idx].getStationID().equals(sns.getWest().getTraceZ())) {
                    res[IDX_WEST] = traces[idx].clone();
                    MEAN_SUMMS.add(res[IDX_WEST]);
                }

                else if (isNorth && traces[idx].getStationID().equals(sns.getNorth().getTraceZ())) {
                    res[IDX_NORTH] = traces[idx].clone();
                    MEAN_SUMMS.add(res[IDX_NORTH]);
                }

                else if (isCenter && traces[idx].getStationID().equals(sns.getCenter().getTraceZ())) {
                    res[IDX_CENTER] = traces[idx].clone();
                    MEAN_SUMMS.add(res[IDX_CENTER]);
                }

                else if (isEast && traces[idx].getStationID().equals(sns.getEast().getTraceZ())) {
                    res[IDX_EAST] = traces[idx].clone();
                    MEAN_SUMMS.add(res[IDX_EAST]);
                }

                else if (isCenterEW && traces[idx].getStationID().equals(sns.getCenter().getTraceEW()))
                    tempTraces[IDX_CENTER_EW] = traces[idx].clone();
                else if (isCenterNS && traces[idx].getStationID().equals(sns.getCenter().getTraceNS()))
                    tempTraces[IDX_CENTER_NS] = traces[idx].clone();

                else if (isAUX1 && traces[idx].getStationID().equals(sns.getAux1().getTraceZ()))
                    auxTraces[IDX_AUX1] = traces[idx].clone();
                else if (isAUX2 && traces[idx].getStationID().equals(sns.getAux2().getTraceZ()))
                    auxTraces[IDX_AUX2] = traces[idx].clone();
                else if (isAUX3 && traces[idx].getStationID().equals(sns.getAux3().getTraceZ()))
                    auxTraces[IDX_AUX3] = traces[idx].clone();
                else if (isAUX4 && traces[idx].getStationID().equals(sns.getAux4().getTraceZ()))
                    auxTraces[IDX_AUX4] = traces[idx].clone();

            }



            // The fill rules run only for an incomplete main set with no AUX traces; otherwise the
            // else branch averages AUX traces into main slots and leaves any missing main slot
            // empty.
            if(c1 < 4 && aux_traces == 0){
                /**
                 * STEP II: Fill the traces that are not present, first from the site settings,
                 * then, for sites missing in the SNS, from the remaining traces.
                 */
                boolean isMissingWest = false;
                // A site counts as missing only when the SNS has no entry for it; a configured
                // site whose trace was not delivered is handled by its TraceActive value instead.
                boolean isMissingNorth = false;
                boolean isMissingCenter = false;
                boolean isMissingEast = false;

                /**
                 * number of sites that exist in the SNS, decides how the missing sites are filled
                 */
                int cc = 0;

                // emptyTrace copies the metadata of the first delivered main trace, tried as
                // center, west, east, north, so its times and length match the real traces; its
                // samples are then zeroed, and the same object goes into every slot set to EMPTY.
                DefaultTrace emptyTrace = new DefaultTrace();
                if (isCenter) emptyTrace = res[IDX_CENTER].clone();
                else if (isWest) emptyTrace = res[IDX_WEST].clone();
                else if (isEast) emptyTrace = res[IDX_EAST].clone();
                else if (isNorth) emptyTrace = res[IDX_NORTH].clone();
                emptyTrace.setStationName("EMPTY");
                emptyTrace.setSamples(new float[emptyTrace.getSamples().length]);


                if (!isWest) {
                    if (sns.getWest() == null)
                        isMissingWest = true;
                    else {
                        if (sns.getWest().getTraceActive().equals(Site.TraceActive.EMPTY))
                            res[IDX_WEST] = emptyTrace;
                        else if (sns.getWest().getTraceActive().equals(Site.TraceActive.NORTH))
                            res[IDX_WEST] = res[IDX_NORTH].clone();
                        else if (sns.getWest().getTraceActive().equals(Site.TraceActive.CENTER))
                            res[IDX_WEST] = res[IDX_CENTER].clone();
                        else if (sns.getWest().getTraceActive().equals(Site.TraceActive.EAST))
                            res[IDX_WEST] = res[IDX_EAST].clone();
                        else if (sns.getWest().getTraceActive().equals(Site.TraceActive.MEAN))
                            res[IDX_WEST] = getMeanSonogram(MEAN_SUMMS);
                    }
                }

                // North set to WEST receives the copy west got just above, if west was filled from
                // its own setting.
                if (!isNorth) {
                    if (sns.getNorth() == null)
                        isMissingNorth = true;
                    else {
                        if (sns.getNorth().getTraceActive().equals(Site.TraceActive.EMPTY))
                            res[IDX_NORTH] = emptyTrace;
                        else if (sns.getNorth().getTraceActive().equals(Site.TraceActive.WEST))
                            res[IDX_NORTH] = res[IDX_WEST].clone();
                        else if (sns.getNorth().getTraceActive().equals(Site.TraceActive.CENTER))
                            res[IDX_NORTH] = res[IDX_CENTER].clone();
                        else if (sns.getNorth().getTraceActive().equals(Site.TraceActive.EAST))
                            res[IDX_NORTH] = res[IDX_EAST].clone();
                        else if (sns.getNorth().getTraceActive().equals(Site.TraceActive.MEAN))
                            res[IDX_NORTH] = getMeanSonogram(MEAN_SUMMS);
                    }
                }

                // Center may copy west or north, both already settled, or east, which is still in
                // its initial state unless it was delivered in step I.
                if (!isCenter) {
                    if (sns.getCenter() == null)
                        isMissingCenter = true;
                    else {
                        if (sns.getCenter().getTraceActive().equals(Site.TraceActive.EMPTY))
                            res[IDX_CENTER] = emptyTrace;
                        else if (sns.getCenter().getTraceActive().equals(Site.TraceActive.NORTH))
                            res[IDX_CENTER] = res[IDX_NORTH].clone();
                        else if (sns.getCenter().getTraceActive().equals(Site.TraceActive.WEST))
                            res[IDX_CENTER] = res[IDX_WEST].clone();
                        else if (sns.getCenter().getTraceActive().equals(Site.TraceActive.EAST))
                            res[IDX_CENTER] = res[IDX_EAST].clone();
                        else if (sns.getCenter().getTraceActive().equals(Site.TraceActive.MEAN))
                            res[IDX_CENTER] = getMeanSonogram(MEAN_SUMMS);
                    }
                }

                // East comes last, so every slot it may copy has already passed its own rule.
                if (!isEast) {
                    if (sns.getEast() == null)
                        isMissingEast = true;
                    else {
                        if (sns.getEast().getTraceActive().equals(Site.TraceActive.EMPTY))
                            res[IDX_EAST] = emptyTrace;
                        else if (sns.getEast().getTraceActive().equals(Site.TraceActive.NORTH))
                            res[IDX_EAST] = res[IDX_NORTH].clone();
                        else if (sns.getEast().getTraceActive().equals(Site.TraceActive.CENTER))
                            res[IDX_EAST] = res[IDX_CENTER].clone();
                        else if (sns.getEast().getTraceActive().equals(Site.TraceActive.WEST))
                            res[IDX_EAST] = res[IDX_WEST].clone();
                        else if (sns.getEast().getTraceActive().equals(Site.TraceActive.MEAN))
                            res[IDX_EAST] = getMeanSonogram(MEAN_SUMMS);
                    }
                }

                /**
                 * Count the sites that exist in the SNS
                 */
                if (!isMissingWest) ++cc;
                // cc counts the sites that have an SNS entry, delivered or not; with 4 or 0
                // nothing more happens. With 3 the single missing site copies a fixed partner:
                // west from north, east from center, north from west, center from east, each
                // partner already handled by the steps above.
                if (!isMissingNorth) ++cc;
                if (!isMissingCenter) ++cc;
                if (!isMissingEast) ++cc;

                /**
                 * RULE: 3 sites exist
                 */
                if (cc == 3) {
                    /**
                     * Copy a neighbouring trace, e.g. missing West => North
                     */
                    if (isMissingWest)
                        res[IDX_WEST] = res[IDX_NORTH].clone();
                    else if (isMissingEast)
                        res[IDX_EAST] = res[IDX_CENTER].clone();
                    else if (isMissingNorth)
                        res[IDX_NORTH] = res[IDX_WEST].clone();
                    else if (isMissingCenter)
                        res[IDX_CENTER] = res[IDX_EAST].clone();
                }
                /**
                 * RULE: 2 sites exist
                 */
                else if (cc == 2) {
                    /*
                    Fill both missing sites from the two remaining traces
                     */
                    if (isMissingWest && isMissingNorth) { //W: C and N: E
                        // With two entries both missing sites take copies of the two sites that
                        // exist, following the pairing noted at each branch; e.g. missing west and
                        // north gives west a copy of center and north a copy of east.
                        res[IDX_WEST] = res[IDX_CENTER].clone();
                        res[IDX_NORTH] = res[IDX_EAST].clone();
                    } else if (isMissingWest && isMissingCenter) { //W: N and C: E
                        res[IDX_WEST] = res[IDX_NORTH].clone();
                        res[IDX_CENTER] = res[IDX_EAST].clone();
                    } else if (isMissingWest && isMissingEast) { //W: C and E: N
                        res[IDX_WEST] = res[IDX_CENTER].clone();
                        res[IDX_EAST] = res[IDX_NORTH].clone();
                    } else if (isMissingNorth && isMissingCenter) {//N: E and C: W
                        res[IDX_NORTH] = res[IDX_EAST].clone();
                        res[IDX_CENTER] = res[IDX_WEST].clone();
                    } else if (isMissingNorth && isMissingEast) {//N: W and E: C
                        res[IDX_NORTH] = res[IDX_WEST].clone();
                        res[IDX_EAST] = res[IDX_CENTER].clone();
                    } else if (isMissingCenter && isMissingEast) {
                        res[IDX_CENTER] = res[IDX_WEST].clone();
                        res[IDX_EAST] = res[IDX_NORTH].clone();
                    }
                }

                /**
                 * RULE: 1 site exists
                 */
                else if (cc == 1) {
                    // With one entry its trace, already in its slot, is copied into all three
                    // other slots.
                    if (isMissingNorth && isMissingCenter && isMissingEast) {
                        res[IDX_NORTH] = res[IDX_WEST].clone();
                        res[IDX_CENTER] = res[IDX_WEST].clone();
                        res[IDX_EAST] = res[IDX_WEST].clone();
                    } else if (isMissingNorth && isMissingCenter && isMissingWest) {
                        res[IDX_WEST] = res[IDX_EAST].clone();
                        res[IDX_NORTH] = res[IDX_EAST].clone();
                        res[IDX_CENTER] = res[IDX_EAST].clone();
                    } else if (isMissingWest && isMissingCenter && isMissingEast) {
                        res[IDX_WEST] = res[IDX_NORTH].clone();
                        res[IDX_CENTER] = res[IDX_NORTH].clone();
                        res[IDX_EAST] = res[IDX_NORTH].clone();
                    } else if (isMissingNorth && isMissingWest && isMissingEast) {
                        /**
                         * Only the center exists: a 3 component center station uses its vertical and horizontal traces
                         */
                        if (isCenterEW && isCenterNS) {
                            LogUtil.debug(DataManager.class, "Detected single 3 component station, super sonogram will consist of the vertical and horizontal traces.");
                            // West and north take the vertical center trace before the center slot
                            // is overwritten with the EW trace; reversing these lines would copy
                            // EW into them. East receives the NS trace.
                            res[IDX_WEST] = res[IDX_CENTER].clone();
                            res[IDX_NORTH] = res[IDX_CENTER].clone();
                            res[IDX_CENTER] = tempTraces[IDX_CENTER_EW].clone();
                            res[IDX_EAST] = tempTraces[IDX_CENTER_NS].clone();
                        } else {
                            // Without both horizontal components the vertical center trace fills
                            // all four slots.
                            res[IDX_WEST] = res[IDX_CENTER].clone();
                            res[IDX_NORTH] = res[IDX_CENTER].clone();
                            res[IDX_EAST] = res[IDX_CENTER].clone();
                        }
                    }
                }
            }
            /**
             * 4 component system mixed with AUX or pure 4 component system
             */
            else {
                // Each AUX Z trace is averaged sample by sample into a fixed main slot: AUX1 into
                // west, AUX2 into north, AUX3 into east, AUX4 into center; the slot keeps the main
                // trace's metadata and station name.
                if(isAUX1)
                    res[IDX_WEST] = getMeanSonogram(res[IDX_WEST], auxTraces[IDX_AUX1]);
                if(isAUX2)
                    res[IDX_NORTH] = getMeanSonogram(res[IDX_NORTH], auxTraces[IDX_AUX2]);
                if(isAUX3)
                    res[IDX_EAST] = getMeanSonogram(res[IDX_EAST], auxTraces[IDX_AUX3]);
                if(isAUX4)
                    res[IDX_CENTER] = getMeanSonogram(res[IDX_CENTER], auxTraces[IDX_AUX4]);
            }

        } catch (CloneNotSupportedException e) {
            /**
             * Should not happen
             */
            e.printStackTrace();
        }

        // Always four entries, in north, west, east, center order.
        return res;
    }

    /**
     * Returns the mean trace / sonogram from the given collection
     * @param lst list collecting the traces to compute the mean from, must not be null
     * @return the mean trace of the list
     */
    private static DefaultTrace getMeanSonogram(final List<DefaultTrace> lst) {
        // The result copies the first trace's metadata and is renamed MEAN; an empty list makes
        // get(0) throw, and samples are read only up to the first trace's length.
        final DefaultTrace res;

        DefaultTrace tempTrace = new DefaultTrace();
        try {
            tempTrace = lst.get(0).clone();
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }
        tempTrace.setStationName("MEAN");

        float res_trace[] = new float[lst.get(0).getSamples().length];
        final int ms = lst.size();

        for(final DefaultTrace trace_in_map : lst) {
            for(int ii = 0; ii < res_trace.length; ++ii) {
                // Each sample is divided by the count before it is added, e.g. values 3 and 5 from
                // two traces give 1.5 + 2.5 = 4.
                res_trace[ii] += trace_in_map.getSample(ii) / ms;
            }
        }
        tempTrace.setSamples(res_trace);
        res = tempTrace;

        return res;
    }

    /**
     * Creates a mean sonogram for the 2 given traces.
     * It's assumed that the traces have the same trace settings.
     *
     * @param tr1 first trace to get the values from
     * @param tr2 second trace to get the values from
     * @return the mean sonogram
     */
    private static DefaultTrace getMeanSonogram(final DefaultTrace tr1, final DefaultTrace tr2) {
        // The clone keeps tr1's metadata such as start time and sample rate; only tr1's length is
        // used, and tr2's array is indexed up to it.
        DefaultTrace res = new DefaultTrace();
        try {
            res = tr1.clone();
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }

        res.setStationName(tr1.getStationName());
        final float res_trace[] = new float[tr1.getSamples().length];
        final float samples1[] = tr1.getSamples();
        final float samples2[] = tr2.getSamples();

        // Pointwise average, e.g. samples 2 and 6 give 4.
        for( int ii = 0; ii < res_trace.length; ++ii ) {
            res_trace[ii] = (samples1[ii] + samples2[ii] ) / 2f;
        }

        res.setSamples(res_trace);
        return res;
    }
    /**
     * Resolves the SNS sites to station IDs the provider knows, fetches them in one request and
     * passes them with the presence flags to generatePartTraces. A site counts when its
     * TraceActive is YES or its own site value; the other values only steer the fill rules there.
     */
    public static final DefaultTrace[] getSuSoTraces( final double start
            , final double end
            , SNS sns,
                                                      int samplerateDivider){

        boolean isWest = false;
        boolean isNorth = false;
        boolean isCenter = false;
        boolean isEast= false;
        boolean isAUX1 = false;
        boolean isAUX2 = false;
        boolean isAUX3 = false;
        boolean isAUX4 = false;

        boolean isCenterEW = false;
        boolean isCenterNS = false;

        List<String> stationIDs = new ArrayList<>();


        // IDs are collected as north, west, east, center, center EW and NS, then AUX1 to AUX4;
        // generatePartTraces matches by ID, so this order does not decide the slots.
        if(sns.getNorth() != null && (sns.getNorth().getTraceActive().equals(Site.TraceActive.YES) || sns.getNorth().getTraceActive().equals(Site.TraceActive.NORTH)) ) {
            final String trace = sns.getNorth().getTraceZ();
            if( isValidStationID( trace ) ){
                stationIDs.add( trace );
                isNorth = true;
            }
        }

        if(sns.getWest() != null && (sns.getWest().getTraceActive().equals(Site.TraceActive.YES) || sns.getWest().getTraceActive().equals(Site.TraceActive.WEST)) ) {
            final String trace = sns.getWest().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isWest = true;
            }
        }


        if(sns.getEast() != null && (sns.getEast().getTraceActive().equals(Site.TraceActive.YES) || sns.getEast().getTraceActive().equals(Site.TraceActive.EAST))) {
            final String trace = sns.getEast().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isEast = true;
            }
        }

        if(sns.getCenter() != null && (sns.getCenter().getTraceActive().equals(Site.TraceActive.YES) || sns.getCenter().getTraceActive().equals(Site.TraceActive.CENTER)) ) {
            final String trace = sns.getCenter().getTraceZ();
            if( isValidStationID(trace) ){
                stationIDs.add( trace );
                isCenter = true;
            }

            // The horizontal center traces are checked only when the center site is active, but
            // regardless of whether its Z trace is known.
            final String center_traceEW = sns.getCenter().getTraceEW();
            if(isValidStationID(center_traceEW) ) {
                stationIDs.add(center_traceEW);
                isCenterEW = true;
            }

            final String center_traceNS = sns.getCenter().getTraceNS();
            if(isValidStationID(center_traceNS) ) {
                stationIDs.add(center_traceNS);
                isCenterNS = true;
            }
        }

        if(sns.getAux1() != null && (sns.getAux1().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux1().getTraceActive().equals(Site.TraceActive.AUX1))) {
            final String trace = sns.getAux1().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isAUX1 = true;
            }
        }
        if(sns.getAux2() != null && (sns.getAux2().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux2().getTraceActive().equals(Site.TraceActive.AUX2))) {
            final String trace = sns.getAux2().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isAUX2 = true;
            }
        }
        if(sns.getAux3() != null && (sns.getAux3().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux3().getTraceActive().equals(Site.TraceActive.AUX3))) {
            final String trace = sns.getAux3().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isAUX3 = true;
            }
        }
        if(sns.getAux4() != null && (sns.getAux4().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux4().getTraceActive().equals(Site.TraceActive.AUX4))) {
            final String trace = sns.getAux4().getTraceZ();
            if(isValidStationID(trace)){
                stationIDs.add( trace );
                isAUX4 = true;
            }
        }

        DefaultTrace[] res;
        // With at least one known ID real traces are fetched; otherwise four references to one
        // zero-filled trace are returned.
        if( stationIDs.size() > 0){
            res = generatePartTraces(getSuSoTraces( start, end, samplerateDivider, stationIDs.toArray(new String[stationIDs.size()] ) ), sns, isWest, isNorth, isCenter, isEast, isCenterEW, isCenterNS, isAUX1, isAUX2, isAUX3, isAUX4);
        } else{
            /**
             * Some empty traces
             */
            final DefaultTraceMetadata md = new DefaultTraceMetadata();

            // Without a center site the metadata stays at its defaults. The center Z ID is split at its last hyphen,
            // e.g. "ABC-HHZ" gives station name "ABC-" with the hyphen kept and channel "HHZ". An
            // ID without a hyphen leaves the metadata at its defaults.
            final String name[] = sns.getCenter() != null ? sns.getCenter().getTraceZ().split("-") : new String[0];
            if( name.length >= 2 ){
                final String trailing = name[name.length - 1];
                md.setStationName(sns .getCenter().getTraceZ().substring(0, sns.getCenter().getTraceZ().length() - trailing.length() ) );
                md.setStationChannel(trailing);
                md.setCalibration(1.0f);
                md.setSamplerate(SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate());
                md.setOriginalSamplerate(md.getSamplerate());
                md.setStartEpochTime(start);
                // Length counts both ends, e.g. 10 s at 100 samples per second gives 1001 samples.
                md.setLength((int)((end - start) * md.getSamplerate()) + 1);
                md.setOriginalLength(md.getLength());
            }
            // Without a center or a hyphen in its ID the zero array is sized from the default
            // metadata length.
            final DefaultTrace emptyTrace = new DefaultTrace( md );
            emptyTrace.setSamples(new float[md.getLength()]);

            // All four slots hold the same object, so a change to one shows in all.
            res = new DefaultTrace[4];
            res[0] = emptyTrace;
            res[1] = emptyTrace;
            res[2] = emptyTrace;
            res[3] = emptyTrace;
        }




        return res;
    }

    /**
     *
     * @param start the start time to load the traces
     * @param end the end time to load the traces
     * @param samplerateDivider normal usage this value is "1"
     *                          the divider allows the caller to retrieve a resampled version.
     * @param stationIDs stationIDs a valid stationID or a variable length argument of valid stationIDs
     * @return the requested traces
     */
    public static final DefaultTrace[] getSuSoTraces(final double start, final double end, final int samplerateDivider, final String... stationIDs){

        // Times are seconds as doubles; the target rate is the campaign's global sample rate
        // divided by samplerateDivider, and all IDs go to the provider in one call.
        final TraceProvider tp = SuiteManager.INSTANCE.getTraceProvider();
        DefaultTrace traces[] = new DefaultTrace[stationIDs.length];

        // Request time is measured with nanoTime and logged in milliseconds after dividing by
        // 1,000,000.
        final long requestStartNanos = System.nanoTime();

        if( stationIDs != null ){
            // The provider's array replaces the preallocated one, so the returned length is
            // whatever the provider delivers.
            traces = tp.requestTrace(start, end, SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate() / samplerateDivider, stationIDs);
            LogUtil.debug(DataManager.class, String.format("got %d traces (start=%s, end=%s) in %d ms (Stations=%s)",
                    traces.length,  DateTimeUtil.formatTimeHighPrecision(start), DateTimeUtil.formatTimeHighPrecision(end), (System.nanoTime() - requestStartNanos) / 1000000  ,Arrays.toString( stationIDs ) ) );
        };

        return traces;

    }

    /**
     * Sets a new selection length. determines the next value from
     * the current one using the resampling mode and selection index given
     * by the campaign knowledge
     * @param up true to increase the length by one step, false to reduce it
     */
    public final void setEventWindowLength(final boolean up){

        // The model's extent is the selection length in ms and its value the selection start in
        // ms.
        final BoundedLongRangeModel model = SonoViewManager.getInstance().getMainFrame().getSelectionModel();

        // The campaign stores the resampling mode as an index; the mode maps selection lengths in
        // ms to selection indices and back.
        final ResamplingMode resMode = DefaultResamplingModes.getModeByIndex(SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getResamplingMode());
        final int SELECTION_MODE_INDEX_OLD = resMode.getSelectionIndexByMs(model.getExtent());
        int SELECTION_MODE_INDEX_NEW = SELECTION_MODE_INDEX_OLD;

        // At the upper or lower index bound the method returns early, leaving the model and the
        // user settings untouched.
        if(up){
            if(SELECTION_MODE_INDEX_OLD < resMode.getMaxSelectionModeIndex())
                SELECTION_MODE_INDEX_NEW++;
            else
                return;

        }

        else{
            if(SELECTION_MODE_INDEX_OLD > resMode.getMinSelectionModeIndex())
                SELECTION_MODE_INDEX_NEW--;
            else
                return;
        }

        final long NEW_LENGTH = resMode.getSelectionLengthMs(SELECTION_MODE_INDEX_NEW);
        final long MODEL_VALUE_OLD = model.getValue();
        long MODEL_VALUE_NEW;

        /**
         * check if we have a picked long range model object with a pick. To keep the
         * pick at the same relative position in the selection region we determine its
         * relative position and shift the model value accordingly
         */
        if(model instanceof PickedLongRangeModel && ((PickedLongRangeModel)model).getPick() != null){
            // Keeps the pick at the same fraction of the window: start 1000, extent 2000 and pick
            // 1500 give fraction 0.25; with new length 4000 the offset becomes 1000 and the new
            // start 500, so the pick stays a quarter in. Without a pick the start is kept and the
            // window changes at its end.
            final long eventTimeMs = ((PickedLongRangeModel)model).getPick().getTimeMs();
            final long delta = eventTimeMs - MODEL_VALUE_OLD;
            final double deltaRelative = ((double)delta / model.getExtent() ) * NEW_LENGTH;
            MODEL_VALUE_NEW = eventTimeMs - (long)deltaRelative;

        }else{
            MODEL_VALUE_NEW = MODEL_VALUE_OLD;
        }

        model.setExtent(NEW_LENGTH);
        model.setValue(MODEL_VALUE_NEW);

        // The new index is stored in the user configuration, then length and start are pushed to
        // the suite.
        if(SonoViewManager.getInstance() != null){
            SonoViewManager.getInstance().getSettingsManager().getUserConfiguration().setSelectionLengthIndex(SELECTION_MODE_INDEX_NEW);
            SonoViewManager.getInstance().pushSelectionLengthToSuite();
            SonoViewManager.getInstance().pushSelectionBeginToSuite();
        }
    }
    /**
     * Read by SonogramProviderImp through SonoViewManager's DataManager each time station
     * sonograms are rebuilt.
     */
    public boolean isNoiseCancelling() {
        return noiseCancelling;
    }

    public void setNoiseCancelling(boolean noiseCancelling) {
        this.noiseCancelling = noiseCancelling;
    }

    /**
     * Single-station requests try the renderer's cache and render fresh on a miss; station
     * requests assemble four component models and hand them to setComponents as west, north,
     * center, east.
     */
    private final static class SonogramProviderImp implements SonogramProvider{
        private final SonogramRenderer sonoprovider;
        /**
         * Taken from the suite when the provider is created; it supplies the pattern detections
         * used for noise cancelling.
         */
        private EventFileManager efm = SuiteManager.INSTANCE.getEventFileManager();

        public SonogramProviderImp(){
            sonoprovider = new SonogramRenderer();
        }
        /**
         * Renders the whole trace into a frequency-by-time int matrix and wraps it with the
         * trace's station ID and time span plus the renderer's getNpsdf, getNsigf, getNdminf and
         * getNdmaxf values.
         */
        private final SonogramModel getGeneratedSonogram( DefaultTrace trace){
            final int sonogram[][] = sonoprovider.getSonogram(trace);
            return new DefaultSonogramModel(trace.getStationID(), trace.getStartEpochTime(), trace.getEndEpochTime(), sonogram, sonoprovider.getNpsdf(), sonoprovider.getNsigf(), sonoprovider.getNdminf(), sonoprovider.getNdmaxf());
        }
        /**
         * Check if the time range (start and end) is already "cached" and only
         * has to be painted
         *
         * @param start start time to get the traces
         * @param end end time to get the traces
         */
        private final SonogramModel getSonogramFromCache(double start, double end, String stationID) {
            DefaultSonogramModel res = null;
            // A null array from updateSonogram counts as a miss and this method returns null,
            // which makes callers load traces instead.
            int sonogramArray[][] = sonoprovider.updateSonogram(stationID, start, end);
            if (sonogramArray != null) {
                res = new DefaultSonogramModel(stationID, start, end, sonogramArray, sonoprovider.getNpsdf(),  sonoprovider.getNsigf(), sonoprovider.getNdminf(), sonoprovider.getNdmaxf());
            }
            return res;
        }

        @Override
        public SonogramModel getSonogram(double start, double secondsLength, String stationID) {
            LogUtil.debug(getClass(), String.format("getSonogramm() start=%f, length=%f, station=%s", start, secondsLength, stationID));
            // On a miss only this station is loaded at full rate, divider 1, and its first trace
            // is rendered.
            SonogramModel res = getSonogramFromCache(start, start + secondsLength, stationID);
            if(res == null){
                DefaultTrace[] traces = getSuSoTraces(start, start + secondsLength, 1, new String[]{stationID});
                res = getGeneratedSonogram(traces[0]);

            }
            return res;
        }

        @Override
        public SonogramModel getSonogram(long start, long length, String stationID) {
            // Start and length are both converted from ms to seconds before delegating.
            return getSonogram(DateTimeUtil.convertLongMsToDoubleS(start), DateTimeUtil.convertLongMsToDoubleS(length), stationID);
        }

        @Override
        public ArraySonogramModel getStationSonogram(double start, double secondsLength, SNS sns) {
            LogUtil.debug(getClass(), String.format("getStationSonogram() start=%f, length=%f, name=%s", start, secondsLength, sns.getID()));
            ArraySonogramModel res = new DefaultArraySonogramModel();
            List<String> stationIDs = new ArrayList<>();

            if(sns.getNorth() != null && (sns.getNorth().getTraceActive().equals(Site.TraceActive.YES) || sns.getNorth().getTraceActive().equals(Site.TraceActive.NORTH))) {
                final String trace = sns.getNorth().getTraceZ();
                if( DataManager.isValidStationID( trace ) ){
                    stationIDs.add( trace );
                }
            }

            if(sns.getWest() != null && (sns.getWest().getTraceActive().equals(Site.TraceActive.YES) || sns.getWest().getTraceActive().equals(Site.TraceActive.WEST)) ) {
                final String trace = sns.getWest().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }


            if(sns.getEast() != null && (sns.getEast().getTraceActive().equals(Site.TraceActive.YES) || sns.getEast().getTraceActive().equals(Site.TraceActive.EAST))) {
                final String trace = sns.getEast().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }

            if(sns.getCenter() != null && (sns.getCenter().getTraceActive().equals(Site.TraceActive.YES) || sns.getCenter().getTraceActive().equals(Site.TraceActive.CENTER)) ) {
                final String trace = sns.getCenter().getTraceZ();
                if( DataManager.isValidStationID(trace) ){
                    stationIDs.add( trace );
                }
            }

            // mainCount marks where the main Z IDs end, in the order north, west, east, center;
            // the AUX IDs after it are never looked up in the cache.
            final int mainCount = stationIDs.size();
            if(sns.getAux1() != null && (sns.getAux1().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux1().getTraceActive().equals(Site.TraceActive.AUX1))) {
                final String trace = sns.getAux1().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }
            if(sns.getAux2() != null && (sns.getAux2().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux2().getTraceActive().equals(Site.TraceActive.AUX2))) {
                final String trace = sns.getAux2().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }
            if(sns.getAux3() != null && (sns.getAux3().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux3().getTraceActive().equals(Site.TraceActive.AUX3))) {
                final String trace = sns.getAux3().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }
            if(sns.getAux4() != null && (sns.getAux4().getTraceActive().equals(Site.TraceActive.YES) || sns.getAux4().getTraceActive().equals(Site.TraceActive.AUX4))) {
                final String trace = sns.getAux4().getTraceZ();
                if(DataManager.isValidStationID(trace)){
                    stationIDs.add( trace );
                }
            }


            int elemCount = 0;

            SonogramModel sonogramModels[] = new SonogramModel[4];
            // Cache hits land at their list position; with all four main sites present this is
            // north, west, east, center, the same order generatePartTraces uses.
            for (int ii = 0; ii < mainCount; ++ii) {
                SonogramModel currentModel = getSonogramFromCache(start, start + secondsLength, stationIDs.get(ii));
                if (currentModel != null) {
                    sonogramModels[ii] = currentModel;
                    ++elemCount;
                    LogUtil.debug(getClass(), "cache hit");
                }
            }

            /**
             * Determine if we could load all sonograms
             */
            if(elemCount != 4 || stationIDs.size() != mainCount) {
                // Cache hits are used only when all four main sites are cached and no AUX trace is
                // active; otherwise every slot is rebuilt from the combined traces and the cache
                // hits are overwritten.
                DefaultTrace[] traces = getSuSoTraces(start, start + secondsLength, sns, 1);
                /**
                 * Load the events
                 */
                List<?> events = efm.getPatternDates(efm.getSonoViewDetections(), sns.getID(), start, start + secondsLength);
                // One Random serves every replaced cell of this call, so the noise differs from
                // call to call.
                Random random = new Random();
                int ii = 0;
                // getSuSoTraces with an SNS returns four traces, so this loop fills all four slots
                // in north, west, east, center order.
                for (DefaultTrace trace : traces) {
                    sonogramModels[ii] = getGeneratedSonogram(trace);
                    // Noise cancelling runs only on this rebuild path; cache hits are returned as
                    // the renderer gave them.
                    if(SonoViewManager.getInstance() != null && SonoViewManager.getInstance().getDataManager().isNoiseCancelling()) {
                        for (AbstractDetection event : (List<AbstractDetection>) events) {
                            // Detection times in ms become seconds and are mapped linearly from
                            // the model's time span onto columns 0 to getTimeWidth, then rounded;
                            // e.g. span 0 to 100 s, width 1000 and a detection from 10 to 12 s
                            // give columns 100 up to but not including 120.
                            int startpoint = (int) Math.round(MathUtil.convertFromTo(event.getStartTimeMs() / 1000.0, sonogramModels[ii].getStartEpochTime(), sonogramModels[ii].getEndEpochTime(), 0, sonogramModels[ii].getTimeWidth()));
                            int endpoint = (int) Math.round(MathUtil.convertFromTo(event.getEndTimeMs() / 1000.0, sonogramModels[ii].getStartEpochTime(), sonogramModels[ii].getEndEpochTime(), 0, sonogramModels[ii].getTimeWidth()));

                            // Cells are written into the array getRawSonogram returns.
                            int[][] rawSonogram = sonogramModels[ii].getRawSonogram();
                            for (int rawIndex = 0; rawIndex < sonogramModels[ii].getFrequencyWidth(); ++rawIndex) {
                                // Mean and variance come from the whole frequency row as it
                                // stands, including columns already replaced for earlier
                                // detections in this loop.
                                double mean = MathUtil.calcMean(rawSonogram[rawIndex]);
                                double variance = MathUtil.calcVariance(rawSonogram[rawIndex], mean);
                                double stdDeviation = Math.sqrt(variance);

                                for (int indexTime = startpoint; indexTime < endpoint; ++indexTime) {
                                    // Columns outside the sonogram are skipped, which clips
                                    // detections that start before or end after the window. Column
                                    // 0 is included.
                                    if(indexTime >= 0 && indexTime < sonogramModels[ii].getTimeWidth()) {
                                        // Draws from a normal distribution with the row's mean and
                                        // standard deviation; the int cast truncates toward zero
                                        // and negative draws are raised to 0.
                                        double newValue = random.nextGaussian() * stdDeviation + mean;
                                        rawSonogram[rawIndex][indexTime] = Math.max(0, (int) newValue);
                                    }
                                }
                            }
                        }
                    }
                    ++ii;
                }
            }
            // Slots are passed as west, north, center, east; isHealthy decides whether the caller
            // gets the model or null.
            res.setComponents(sonogramModels[1], sonogramModels[0], sonogramModels[3], sonogramModels[2]);
            return res.isHealthy() ? res : null;
        }

        @Override
        public ArraySonogramModel getStationSonogram(long start, long secondsLength, SNS sns) {
            // Both start and secondsLength are treated as milliseconds and converted to seconds.
            return getStationSonogram(DateTimeUtil.convertLongMsToDoubleS(start), DateTimeUtil.convertLongMsToDoubleS( secondsLength), sns);
        }

        @Override
        public SonogramRenderer getSonoprovider() {
            return sonoprovider;
        }
    }
}
