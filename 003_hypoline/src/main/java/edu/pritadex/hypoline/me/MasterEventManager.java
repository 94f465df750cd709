/*
 * Loads a master event from a protocol file and lines up its P picks with the current event's site
 * models, so that master-event traces can be drawn on the current time axis and a master-event
 * solution computed by the raytracer. init fills the site list, the active site model and four
 * parallel arrays; updateMeSolution hands them to the raytracer and keeps the resulting vectors
 * and recti. init must finish with initialized set before getMeTrace, getShiftedStartme or
 * updatePick are used, because they read activeModel and the arrays that only init sets.
 */
package edu.pritadex.hypoline.me;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ccode.CHypoLineRoutines56;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;
import edu.pritadex.hypoline.ui.trace.SiteModel;
import edu.pritadex.hypoline.ui.trace.TraceRenderer;
import edu.pritadex.sonoview.swing.FilteringTrace;

import java.util.ArrayList;
import java.util.List;

public class MasterEventManager {

	private TraceProvider traceProvider;

	private SiteModel activeModel;

	private List<SiteModel> sitemodels;

	/**
	 * Shift counted in samples; each use divides it by the global sample rate before adding it to
	 * a time.
	 */
	private int meShift;
	
	private double meAmpFactor;

	private List<double[]> masterEventVectors;

	private double epixme;

	private double epiyme;

	private float recti;

	private double startme;
	
	/**
	 * These four arrays run parallel to sitemodels: entry i belongs to sitemodels.get(i).
	 */
	private double[] ponsetme;

	private double[] ponset;

	private double[] statlocx;

	private double[] statlocy;

	private boolean initialized;

	CampaignKnowledge ck;
	StationsKnowledge sk;

	public MasterEventManager() {
		this.traceProvider = SuiteManager.INSTANCE.getTraceProvider();
		this.activeModel = null;
		this.sitemodels = new ArrayList<SiteModel>();
		meShift = 0;
		meAmpFactor = 1.0d;
		masterEventVectors = new ArrayList<double[]>();

		this.ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();
		this.sk = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();

	}

	/**
	 * Clears all previous state first, so a failed load leaves initialized false and no active
	 * model.
	 */
	public void init(String meXmlFileLoc,  List<SiteModel> eventSitemodels) {
		sitemodels.clear();
		meShift = 0;
		meAmpFactor = 1.0d;
		activeModel = null;
		initialized = false;
		masterEventVectors.clear();
		// load the master event protocol file
		ProtFileManager tempMaster = new ProtFileManager(meXmlFileLoc);
		tempMaster.load();

		if (tempMaster.getProtEntries().size() > 0) {
			ProtEntry mEntry = tempMaster.getProtEntries().get(0);
			if(Double.isNaN(mEntry.getHypoX().getLat()) || Double.isNaN(mEntry.getHypoX().getLon())) {
				LogUtil
				.error(this.getClass(),
						"Can not initialize Master Event because epicenter lat/lon is not defined.",true);
				return;
			}
			if (Double.isNaN(mEntry.getHypoX().gettSource())) {
				LogUtil
				.error(this.getClass(),
						"Can not initialize Master Event because epicenter source time is not defined.",true);
				return;
			} else {
				startme = mEntry.getHypoX().gettSource();
			}

			// This check only logs; the master event is still used. The campaign epoch bounds are
			// divided by 1000, so they are compared in the same unit as the source time.
			if(startme < ck.getCampaignEpochStart()/1000.0d || startme > ck.getCampaignEpochEnd()/1000.0d) {
				LogUtil.error(this.getClass(), "Source time of master event is outside of campaign knowbase time "+ DateTimeUtil.formatDateTimeISO(startme) + " " + DateTimeUtil.formatDateTimeISO(ck.getCampaignEpochStart()) + " " +  DateTimeUtil.formatDateTimeISO(ck.getCampaignEpochEnd()), true);
			}
			int stationsWithPicks = 0;

			// A site model is added once for every pick whose site id it matches, and
			// stationsWithPicks counts each add, so the arrays sized from it below always match
			// sitemodels.size(). If several matches are active with an active phase, the last one
			// becomes activeModel.
			for (ProtEntry.Pick pick : mEntry.getPicks()) {
				if (!Double.isNaN(pick.getP())) {
					for (SiteModel m : eventSitemodels) {
						if (m.getId().equals(pick.getSiteId())) {
							m.setMeOrigpPick(
									pick.getP());
							stationsWithPicks++;
							if (m.isActiveTrace() && m.ispOrSActive()) {
								activeModel = m;
							}
							sitemodels.add(m);
						}
					}
				}
			}
			if (activeModel == null) {
				LogUtil
				.error(this.getClass(),
						"<html>Can not initialize Master Event.<br>No active trace with an active P phase is selected<br>" +
						"which is also available in the master event.</html>",true);
				return;
			}

			ponsetme = new double[stationsWithPicks];
			ponset = new double[stationsWithPicks];
			statlocx = new double[stationsWithPicks];
			statlocy = new double[stationsWithPicks];

			for (int i = 0; i < sitemodels.size(); i++) {
				ponsetme[i] = sitemodels.get(i)
						.getMeOrigpPick();
				ponset[i] = sitemodels.get(i)
						.getpPick();
				statlocx[i] = sitemodels.get(i)
						.getXOffsetKm();
				statlocy[i] = sitemodels.get(i)
						.getYOffsetKm();
			}

			// get epicenter

			CoordinateUtil.RelativeResult rr = CoordinateUtil
					.convertAbsoluteToRelative(
							ck.getReferencePoint()
							.getLatitude(),
							ck.getReferencePoint()
							.getLongitude(),
							mEntry.getHypoX().getLat(),
							mEntry.getHypoX().getLon());

			// Epicenter offsets relative to the campaign reference point, in the same frame as
			// each site's x/y offset in km.
			epixme = rr.xOffset;
			epiyme = rr.yOffset;

			HypoLineManager.INSTANCE.getEpiMapDb()
					.getEpiZoom()
					.updateLocation(
							(HypoLineManager.INSTANCE
									.getEpiMapDb()
									.getEpiZoom()
									.getMapModel()));

			// Set before updateMeSolution so the solution and the map refresh run on an
			// initialized manager.
			initialized = true;
			updateMeSolution();
			HypoLineManager.INSTANCE.getEpiMapDb().getEpiMap().updateLocation((HypoLineManager.INSTANCE
					.getEpiMapDb()
					.getEpiMap()
					.getMapModel()));
		} else {
			LogUtil.error(this.getClass(), "No entries found in master event xml file.",true);
		}
	}

	/**
	 * Returns null for a site that has no master-event pick. Example: active pPick 100.0, m's
	 * master pick 52.0, active master pick 50.0, meShift 10 at 100 Hz gives mepPick 100 + 2 - 0.1
	 * = 101.9.
	 */
	public DefaultTrace getMeTrace(SiteModel m, TraceRenderer.TraceType type) {


		if (!this.sitemodels.contains(m))
			return null;
		double currentPick;
		if (!Double.isNaN(activeModel.getpPick())) {
			currentPick = activeModel.getpPick();
		} else {
			// Without an active pick, the middle of m's own window stands in as the current pick.
			currentPick = m.getStart() + (m.getLength() / 2.0d);
		}

		m.setMepPick(currentPick
				+ (m.getMeOrigpPick() - activeModel
						.getMeOrigpPick())
						- (meShift
								/ ck
								.getGlobalSamplerate()));

		// Maps the active window start onto the master-event time axis. Example: active master
		// pick 50, active start 95, current pick 100, shift 0.1 s gives 50 - 5 + 0.1 = 45.1, and
		// the request spans m's window length from there.
		double start = activeModel.getMeOrigpPick()
				+ (activeModel.getStart()
						- (currentPick))
						+ (meShift / ck
								.getGlobalSamplerate());

		// Z is the default component; EW and NS are chosen only for those trace types.
		String trace = m.getTraceZ();
		if(type.equals(TraceRenderer.TraceType.TRACE_EW))
			trace = m.getTraceEW();
		else if(type.equals(TraceRenderer.TraceType.TRACE_NS))
			trace = m.getTraceNS();
		
		DefaultTrace meTrace = traceProvider.requestTrace(
				start,
				(start + m.getLength()),
				ck.getGlobalSamplerate(),
				new String[] { trace })[0];

		// remove the mean and filter the master event trace

		meTrace.setSamples(MathUtil
				.subMeanZeroNaN(meTrace
						.getSamples()));
		// The mean is removed before filtering, and the filtered samples are copied back so the
		// returned trace carries the pass band of m.
		FilteringTrace filteredMeTrace = new FilteringTrace(
				meTrace);

		
		filteredMeTrace.directFilter(m
				.getFl(), m.getFu());
		meTrace.setSamples(filteredMeTrace
				.getSamples());

		return meTrace;

	}


	/**
	 * Master source time mapped onto the current time axis. Example: active pPick 100, startme 40,
	 * active master pick 50, no shift gives 100 - 10 = 90.
	 */
	public double getShiftedStartme(SiteModel m) {

		double res;

		if (!Double.isNaN(activeModel.getpPick())) {
			res = activeModel.getpPick()
					+ (startme - activeModel
							.getMeOrigpPick())
					- (meShift / ck
							.getGlobalSamplerate());
		} else {
			res = m.getStart()
					+ (m.getLength() / 2.0d)
					+ (startme - activeModel
							.getMeOrigpPick())
							- (meShift / ck
									.getGlobalSamplerate());
		}

		return res;
	}

	/**
	 * Rebuilds every array entry from all site models, not only m, then recomputes the solution.
	 */
	public void updatePick(SiteModel m) {

		if (Double.isNaN(m.getpPick())) {
			// do nothing
		}
		for (int i = 0; i < sitemodels.size(); i++) {
			ponsetme[i] = sitemodels.get(i)
					.getMeOrigpPick();
			ponset[i] = sitemodels.get(i)
					.getpPick();
			statlocx[i] = sitemodels.get(i)
					.getXOffsetKm();
			statlocy[i] = sitemodels.get(i)
					.getYOffsetKm();
		}
		updateMeSolution();

	}

	/**
	 * Recomputes recti and the master event vectors from the current arrays and epicenter.
	 */
	private void updateMeSolution() {
		// calculates the master event vectors
		CHypoLineRoutines56 cr = HypoLineManager.INSTANCE
		.getRaytracer();

		// Position of the active model in sitemodels; stays 0 when no id matches.
		int index = 0;
		for (int i = 0; i < sitemodels.size(); i++) {
			if (sitemodels.get(i).getId()
					.equals(activeModel
							.getId())) {
				index = i;
				break;
			}

		}
		// The raytracer reads the times by its own site index (one slot per site of the site
		// collection), so the picks are placed there; empty slots (0) are skipped.
		SiteCollectionModel sc = HypoLineManager.INSTANCE.getSiteCollectionModel();
		// Both arrays have one slot per site of the collection, not per picked site.
		double[] ta = new double[sc.getSiteEastingsKm().length], tb = new double[ta.length];
		for (int i = 0; i < sitemodels.size(); i++) {
			ta[sc.getSiteIndexById(sitemodels.get(i).getId())] = ponsetme[i];
			tb[sc.getSiteIndexById(sitemodels.get(i).getId())] = ponset[i];
		}
		recti = cr.hypolocme(index, ta,
				tb, (float) epixme,
				(float) epiyme,
				ck.getGlobalSamplerate(),
				startme);

		// Replaces the list reference, so a list obtained earlier from getMasterEventVectors is
		// not updated.
		masterEventVectors = cr
				.getMasterEventVectors();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getMeShift() {
		return meShift;
	}

	public void setMeShift(int meShift) {
		this.meShift = meShift;
	}

	public List<double[]> getMasterEventVectors() {
		return masterEventVectors;
	}

	public void setMasterEventVectors(List<double[]> masterEventVectors) {
		this.masterEventVectors = masterEventVectors;
	}

	public double getEpixme() {
		return epixme;
	}

	public void setEpixme(double epixme) {
		this.epixme = epixme;
	}

	public double getEpiyme() {
		return epiyme;
	}

	public void setEpiyme(double epiyme) {
		this.epiyme = epiyme;
	}

	public float getRecti() {
		return recti;
	}

	public void setRecti(float recti) {
		this.recti = recti;
	}

	public double getStartme() {
		return startme;
	}

	public void setStartme(double startme) {
		this.startme = startme;
	}
	
	public double getMeAmpFactor(){
		return meAmpFactor;
	}
	
	public void setMeAmpFactor(double ampFactor){
		this.meAmpFactor = ampFactor;
	}
}
