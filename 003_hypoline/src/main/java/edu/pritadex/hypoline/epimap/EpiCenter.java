package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ccode.CHypoLineRoutines56;
import edu.pritadex.hypoline.sitecollection.SiteCollectionModel;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.util.List;

/**
 * Current epicenter, in km relative to the campaign reference point and in lat/lon. A NaN x or y
 * means unset. Every move re-runs raytracing and updates the simulated times, distances and
 * residual of all sites.
 */
public class EpiCenter {

	/**
	 * x coordinate of the epicenter, relative to the reference point
	 */
	private double x = Double.NaN;
	/**
	 * y coordinate
	 */
	private double y = Double.NaN;

	// absolute coordinates
	private double lon = Double.NaN;
	private double lat = Double.NaN;

	private double onsetTime = Double.NaN;

	/**
	 * -1 means no residual is available.
	 */
	private double rsdp = -1.0;

	private float epi_z = 0.0F;

	private float simul_depth = 0.0F;

	private double onsetTimeOffset = 0;

	private final CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

	/**
	 * performs all updates like raytracing for a new location
	 * 
	 * @param lat
	 * @param lon
	 * @param updateXY -> if true, then lat, lon are converted to local coords</br>
	 *            if false, then lat, lon were calculated from xy and we do only raytracing
	 */
	public void setLatLon(double lat, double lon, boolean updateXY) {
		this.lat = lat;
		this.lon = lon;
		// Order matters. x,y must be current before calcSimul raytraces from them, and calcPrsd
		// reads the simulated P times that calcSimul writes.
		if (updateXY) {
			// update relative coords
			updateXY();
		}
		// recalc simul times of all traces
		calcSimul();
		// calc rsdp
		calcPrsd();
		// tell all traces about the new location and presence of a new
		// epicenter
		for (SiteModel traceModel : HypoLineManager.INSTANCE.getSites()) {
			// Planar distance in km. For example, an epicenter at (3,4) and a site at (0,0) gives
			// 5.
			traceModel.setEpiDist(Math.sqrt(Math.pow(this.x - traceModel.getXOffsetKm(), 2) + Math.pow(this.y - traceModel.getYOffsetKm(), 2)));
			traceModel.updateRepaint();
			traceModel.getChild().setEpiDist(Math.sqrt(Math.pow(this.x - traceModel.getXOffsetKm(), 2) + Math.pow(this.y - traceModel.getYOffsetKm(), 2)));
			traceModel.getChild().updateRepaint();
		}
	}

	/**
	 * calculates the mean residual square of p arrivals
	 */
	private void calcPrsd() {
		// Mean squared P residual over sites with a P pick. For example, residuals 0.1 and 0.3
		// give 0.05. With no P pick the result is -1.
		int nRsdCount = 0;
		// zero sensor counter, residual sum of square
		rsdp = 0.0;

		for (SiteModel child : HypoLineManager.INSTANCE.getSites()) {
			SiteModel traceModel = child.getChild();
			if (!Double.isNaN(traceModel.getpPick())) {
				double diff = traceModel.getpPick() - traceModel.getpSimulPick();
				rsdp += diff * diff;
				++nRsdCount;
			}
		}

		if (nRsdCount > 0) {
			rsdp = rsdp / nRsdCount;
		} else {
			rsdp = -1.0;
		}
	}

	/**
	 * raytracing for all traces
	 */
	private void calcSimul() {
		// if epicenter is not defined, we can't calculate anything
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			SiteModel traceModel = null;
			boolean isP = true;

			List<SiteModel> children = HypoLineManager.INSTANCE.getSites();
			SiteCollectionModel siteCollectionModel = HypoLineManager.INSTANCE.getSiteCollectionModel();

			// first, search for active trace pick to assign the pick to epi
			// center
			for (SiteModel traceModel2 : children) {
				SiteModel child = traceModel2.getChild();
				if (child.isActiveTrace() && HypoLineManager.INSTANCE.getCurrentSitesDetail().contains(child)) {
					// No break, so if several traces match, the last one wins.
					traceModel = traceModel2;
					isP = child.ispOrSActive();
				}
			}

			// if active trace not found, take the first trace with a
			// p-pick or an s-pick
			if (traceModel == null) {
				// Goes in list order and checks P before S on each site.
				for (SiteModel traceModel2 : children) {
					SiteModel child = traceModel2.getChild();
					if (!Double.isNaN(child.getpPick())) {
						traceModel = traceModel2;
						isP = true;
						break;
					}
					if (!Double.isNaN(child.getsPick())) {
						traceModel = traceModel2;
						isP = false;
						break;
					}
				}
			}

			// no any picks are found
			if (traceModel == null) {
				// Simulated times and onsetTime keep their previous values.
				return;
			}

			// get current station & onset
			int iSiteNum = siteCollectionModel.getSiteIndexById(traceModel.getChild().getId());
			CHypoLineRoutines56 raytracer = HypoLineManager.INSTANCE.getRaytracer();
			// The phase argument is 0 for P and 1 for S.
			raytracer.episimul(isP ? 0 : 1, ck.getGlobalSamplerate(), (float) x, (float) y, simul_depth, iSiteNum);

			int turnLayer = raytracer.getTurnLayer(x, y, iSiteNum);
			HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth().setTurnLayer(turnLayer);

			// onsetTime is assigned either by p or by s-wave arrival,
			// depending which one is active.
			// onsetTimeOffset is applied to adjust simultimes, but not
			// pick times.
			if (isP) {
				// Because of this, the reference site's simulated time equals its pick exactly.
				// For example, pick 12.5, travel 2.0 and offset 0.1 give an onset of 10.4, and 2.0
				// + 10.4 + 0.1 = 12.5.
				onsetTime = traceModel.getChild().getpPick() - raytracer.getPsimul()[iSiteNum] - onsetTimeOffset;
			} else {
				onsetTime = traceModel.getChild().getsPick() - raytracer.getSsimul()[iSiteNum] - onsetTimeOffset;
			}

			// apply onsettime to all traces
			for (SiteModel traceModel2 : children) {
				SiteModel child = traceModel2.getChild();
				// now we apply onsetTimeOffset to simultimes
				int stationIndex = siteCollectionModel.getSiteIndexById(child.getId());
				child.setpSimulPick(raytracer.getPsimul()[stationIndex] + onsetTime + onsetTimeOffset);
				child.setsSimulPick(raytracer.getSsimul()[stationIndex] + onsetTime + onsetTimeOffset);
			}
		}
	}

	/**
	 * this is the same as setLatLon, but takes relative coordinates
	 * 
	 * @param x km
	 * @param y km
	 */
	public void setXY(double x, double y) {
		// Stored first because isEpiCenterSet reads them.
		this.x = x;
		this.y = y;
		// has set epicenter?
		if (!isEpiCenterSet()) {
			// no, then clear things up, especially simultimes of all traces
			onsetTime = Double.NaN;
			for (SiteModel traceModel : HypoLineManager.INSTANCE.getSites()) {
				SiteModel child = traceModel.getChild();
				// -1 marks a cleared simulated time.
				child.setpSimulPick(-1);
				child.setsSimulPick(-1);
				child.updateRepaint();
			}
			// With NaN x,y, calcSimul does nothing. The residual computed here is hidden by
			// getRsdp while the epicenter is unset.
			setLatLon(Double.NaN, Double.NaN, false);
		} else {
			try {
				CoordinateUtil.AbsoluteResult result = CoordinateUtil.convertRelativeToAbsolute(ck.getReferencePoint().getLatitude(),
						ck.getReferencePoint().getLongitude(), x, y);
				setLatLon(result.latitude, result.longitude, false);
			} catch (Exception e) {
				// On failure x,y are already changed, but lat/lon and the simulated times stay as
				// they were.
				LogUtil.debug(getClass(), e.getMessage());
			}
		}
	}

	/**
	 * sets the x,y coords relative to the campaign reference point
	 */
	public void updateXY() {
		CoordinateUtil.RelativeResult result = CoordinateUtil.convertAbsoluteToRelative(ck.getReferencePoint().getLatitude(), ck.getReferencePoint().getLongitude(), lat,
				lon);
		this.x = result.xOffset;
		this.y = result.yOffset;
	}

	/**
	 * @return the x
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @return the lon
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * @return the onsetTime
	 */
	public double getOnsetTime() {
		return onsetTime + onsetTimeOffset;
	}

	/**
	 * @param onsetTime the onsetTime to set
	 */
	public void setOnsetTime(double onsetTime) {
		this.onsetTime = onsetTime;
	}

	/**
	 * @return the rsdp
	 */
	public double getRsdp() {
		if (isEpiCenterSet()) {
			return rsdp;
		}
		return -1.0;
	}

	/**
	 * @param rsdp the rsdp to set
	 */
	public void setRsdp(double rsdp) {
		this.rsdp = rsdp;
	}

	/**
	 * @return the epi_z
	 */
	public float getEpi_z() {
		return epi_z;
	}

	/**
	 * @param epi_z the epi_z to set
	 */
	public void setEpi_z(float epi_z) {
		this.epi_z = epi_z;
		// A depth change re-runs the full simulation through setSimul_depth.
		setSimul_depth(epi_z);
	}

	/**
	 * @return the onsetTimeOffset
	 */
	public double getOnsetTimeOffset() {
		return onsetTimeOffset;
	}

	/**
	 * @param onsetTimeOffset the onsetTimeOffset to set
	 */
	public void setOnsetTimeOffset(double onsetTimeOffset) {
		this.onsetTimeOffset = onsetTimeOffset;
	}

	public void updateOnsetTimeOffset(boolean increase) {
		if (increase) {
			// Steps by one sample. For example, at 100 Hz the step is 0.01 s. The simulation is
			// not re-run here.
			onsetTimeOffset += 1.0 / ck.getGlobalSamplerate();
		} else {
			onsetTimeOffset -= 1.0 / ck.getGlobalSamplerate();
		}
	}

	/**
	 * @return true when xy are not NaN
	 */
	public boolean isEpiCenterSet() {
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the simul_depth
	 */
	public float getSimul_depth() {
		return simul_depth;
	}

	/**
	 * @param simul_depth the simul_depth to set
	 */
	private void setSimul_depth(float simul_depth) {
		this.simul_depth = simul_depth;
		setLatLon(lat, lon, false);
	}

	/**
	 * re-runs the simulation for the current location
	 */
	protected void updateSimulation() {
		setLatLon(lat, lon, false);
	}

}
