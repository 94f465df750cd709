/*
 * Loads a master event from a protocol XML file and compares its P picks against the current site
 * models. initialize takes the first protocol entry and requires its hypocentre latitude,
 * longitude and source time. It copies each P pick onto the site model with the matching id, then
 * builds parallel arrays of original picks, current picks and x/y offsets in the order the sites
 * were matched. It derives distance and azimuth from the campaign reference point to the
 * hypocentre, then calls computeMisfit, which hands those values to the location engine and keeps
 * its ratio and ray paths. Any failed check is reported through Notifier and leaves initialized
 * false.
 */
package edu.pritadex.hypoline.masterevent;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.util.GeoCalc;
import edu.pritadex.commons.util.Notifier;
import edu.pritadex.commons.util.TimeUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpiMapBase;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.travel.LocationEngine;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.util.ArrayList;
import java.util.List;

public final class MasterEvent
{
    public TraceProvider traceProvider
            = SuiteManager.INSTANCE.getTraceProvider();
    /**
     * Last matched site model that is both an active trace and has an active P or S phase;
     * initialize stops with an error while this is null.
     */
    public SiteModel
            masterTrace = null;
    /**
     * Matched site models in pick order; index i here lines up with index i of measuredPicks,
     * pPicks, xOffsets and yOffsets.
     */
    public List<SiteModel>
            sites = new ArrayList<>();
    public int
            selectedCount = 0;
    public double
            weight = 1.0;
    public List<double[]>
            curves = new ArrayList<>();
    /**
     * Becomes true only near the end of a successful initialize, just before the first
     * computeMisfit call.
     */
    public boolean
            initialized = false;
    public float
            misfit;
    public double
            originTime;
    public double[]
            measuredPicks;
    public double[]
            pPicks;
    public double
            distanceKm, azimuth;
    public double[]
            xOffsets, yOffsets;
    public CampaignKnowledge
            campaign = SuiteManager.INSTANCE.getKnowledgebase().campaignKnowledge;
    private StationsKnowledge
            stations = SuiteManager.INSTANCE.getKnowledgebase().stationsKnowledge;

    /**
     * Loads the master event from the given protocol file, matches its P picks to the given site models
     * and fills the arrays used for the misfit computation.
     *
     * @param xmlpath path to master event xml file.
     */
    public final void initialize(String xmlpath, List<SiteModel> residualsModel)
    {
        // Drops the results of any earlier call first, so every early return below leaves
        // initialized false and no previous master trace behind.
        sites.clear();
        selectedCount = 0;
        weight = 1.0;
        masterTrace = null;
        initialized = false;
        curves.clear();

        ProtFileManager master
                = new ProtFileManager(xmlpath);

        master.load();

        // Only the first entry of the file is used; any further entries are ignored.
        if (master.getProtEntries().size() > 0) {
            ProtEntry xEntry
                    = master.getProtEntries().get(0);

            if (!Double.isNaN(xEntry.getHypoX().getLat()) && !Double.isNaN(xEntry.getHypoX().getLon())) {
                if (!Double.isNaN(xEntry.getHypoX().gettSource())) {
                    originTime
                            = xEntry.getHypoX().gettSource();
                    // campaign epochs are in milliseconds, the source time in seconds
                    if (originTime < campaign.getCampaignEpochStart() / 1000.0 || originTime > campaign.getCampaignEpochEnd() / 1000.0) {
                        // An out-of-range source time only raises an error message; initialisation
                        // carries on.
                        Notifier.showError(getClass(), "Source time of master event is outside of campaign knowbase time " + TimeUtil.format(originTime) + " " + TimeUtil.format(campaign.getCampaignEpochStart())
                                + " " + TimeUtil.format(campaign.getCampaignEpochEnd()), true);
                    }
                }
                else {
                    Notifier.showError(getClass(), "Can not initialize Master Event because epicenter source time is not defined.", true);
                    return;
                }

                int pickedP
                        = 0;

                // Picks with a NaN P time are skipped. A pick counts once per site model whose id
                // equals its site id, so pickedP always equals the number of entries added to
                // sites. For example, picks at A and B with models for both give pickedP 2 and
                // arrays of length 2. The original pick stays written on the model even if
                // initialisation later fails.
                for (ProtEntry.Pick p : xEntry.getPicks()) {
                    if (!Double.isNaN(p.getP())) {
                        for (SiteModel m : residualsModel) {
                            if (m.getId().equals(p.getSiteId())) {
                                m.setMeOrigpPick(p.getP());
                                pickedP++;

                                if (m.isActiveTrace() && m.ispOrSActive())
                                    masterTrace = m;
                                sites.add(m);
                            }
                        }
                    }
                }

                if (masterTrace == null) {
                    Notifier.showError(getClass(),
                        "<html>Can not initialize Master Event.<br>No active trace with an active P phase is selected<br>"
                                + "which is also available in the master event.</html>",
                        true
                    );
                    return;
                }

                measuredPicks
                        = new double[pickedP];

                pPicks
                        = new double[pickedP];

                xOffsets
                        = new double[pickedP];

                yOffsets
                        = new double[pickedP];

                for (int i = 0; i < sites.size(); i++) {
                    measuredPicks[i] = sites.get(i).getMeOrigpPick();
                    pPicks[i] = sites.get(i).getpPick();
                    xOffsets[i] = sites.get(i).getXOffsetKm();
                    yOffsets[i] = sites.get(i).getYOffsetKm();
                }

                // Distance and azimuth run from the campaign reference point to the hypocentre,
                // not from any site.
                GeoCalc.DistanceAzimuthResult
                        result = GeoCalc.computeDistanceAzimuth(campaign.getReferencePoint().getLatitude(),
                        campaign.getReferencePoint().getLongitude(),
                        xEntry.getHypoX().getLat(),
                        xEntry.getHypoX().getLon()
                );

                distanceKm = result.distanceKm;
                azimuth = result.azimuth;

                ((EpiMapBase) HypoLineController.getInstance().mainWindow.epiMaps.leftMap).setVisibleBounds(
                        ((EpiMapBase) HypoLineController.getInstance().mainWindow.epiMaps.leftMap).getVisibleBounds()
                );

                // computeMisfit reads the arrays, distance, azimuth and origin time filled above,
                // so it can only run once they are all set.
                initialized = true;
                computeMisfit();
                ((EpiMapBase) HypoLineController.getInstance().mainWindow.epiMaps.rightMap).setVisibleBounds(
                        ((EpiMapBase) HypoLineController.getInstance().mainWindow.epiMaps.rightMap).getVisibleBounds()
                );

            }
            else
                Notifier.showError(getClass(), "Can not initialize Master Event because epicenter lat/lon is not defined.", true);
        }
        else
            Notifier.showError(getClass(), "No entries found in master event xml file.", true);
    }

    /**
     * Requires a successful initialize, because masterTrace and the pick arrays are read here.
     * Distance and azimuth are narrowed to float for the engine, which also receives the campaign
     * sample rate and the origin time.
     */
    public final void computeMisfit()
    {
        LocationEngine
                eng3 = HypoLineController.getInstance().getLocationEngine();

        for (int j = 0; j < sites.size(); j++) {
            if (sites.get(j).getId().equals(masterTrace.getId())) {
                break;
            }
        }
        misfit = eng3.computeRatio(
                measuredPicks,
                pPicks,
                (float) distanceKm,
                (float) azimuth,
                campaign.getGlobalSamplerate(),
                originTime
        );

        // curves now refers to the engine's rayPaths list itself, not to a copy.
        curves = eng3.rayPaths;
    }

}
