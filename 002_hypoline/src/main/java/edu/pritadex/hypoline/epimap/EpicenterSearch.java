/*
 * Places a trial epicenter and fits synthetic travel times to the observed picks. setEpicenter,
 * setGridOffset and refresh all funnel into updateLocation, which anchors the origin time on the
 * site with the earliest P pick, or the earliest S pick if no site has a P pick. It then has the
 * LocationEngine simulate times from the epicenter, writes simulated P and S picks to every site,
 * and recomputes the mean squared P misfit and the epicentral distances. Sites come from
 * HypoLineController's shared list, and picks are read from and written to each entry's child
 * model.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.GeoConversion;
import edu.pritadex.commons.util.Log;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.sites.SiteIndex;
import edu.pritadex.hypoline.travel.LocationEngine;
import edu.pritadex.hypoline.ui.trace.SiteModel;

import java.util.HashMap;
import java.util.List;

public final class EpicenterSearch {

  /**
   * This is the Cartesian epicenter, in the same units as the sites' km offsets. NaN in either
   * coordinate means there is no epicenter.
   */
  public double epicenterX = Double.NaN;

  public double epicenterY = Double.NaN;

  /**
   * pointY holds the longitude and pointX the latitude passed to updateLocation, as the
   * toCartesian argument order and setEpicenter show.
   */
  public double pointY = Double.NaN;

  public double pointX = Double.NaN;

  public double originShift = Double.NaN;

  /**
   * A value of -1 marks a misfit that could not be computed.
   */
  private double misfit = -1;

  public float gridOffsetX = 0.0f;
  public float gridOffsetY = 0.0f;

  private double timeBias = 0.0;

  /**
   * This is the list entry whose child carries the earliest pick that anchors the origin time.
   */
  public SiteModel searchSite = null;

  private final CampaignKnowledge metadata;

  public EpicenterSearch() {
    super();
    this.metadata = SuiteManager.INSTANCE.getKnowledgebase().campaign;
  }

  public final void updateLocation(double lpX, double lpY, final boolean geoToCart) {

    this.pointX = lpX; 
    this.pointY = lpY;
    
    // When geoToCart is set, the given point is read as latitude and longitude and converted
    // around the campaign reference point. Otherwise the current epicenter is kept.
    if (geoToCart) {
      final GeoConversion.CartesianPoint cart = GeoConversion.toCartesian(
        this.metadata.getReferencePoint().getLatitude(),
        this.metadata.getReferencePoint().getLongitude(), this.pointX, this.pointY);
      this.epicenterX = cart.x;
      this.epicenterY = cart.y;
    }

    if (!Double.isNaN(this.epicenterX) && !Double.isNaN(this.epicenterY)) {

      final List<SiteModel> trcSites = HypoLineController.getInstance().sites;
      final SiteIndex stationIndex = HypoLineController.getInstance().getModelParameters();

      boolean isP = true;
      this.searchSite = null;

      // The strict comparison means that on tied P picks the earlier site in the list stays the
      // reference.
      for (final SiteModel p : trcSites) {

        final SiteModel site = p.getChild();
        if (!Double.isNaN(site.getpPick())
            && ((this.searchSite == null) || this.searchSite.getChild().getpPick() > site.getpPick())) {
          this.searchSite = p;
          isP = true;
        }
      }

      // S picks become the reference only when no site has a P pick, and isP turns false so that S
      // times are simulated.
      if (this.searchSite == null) {
        for (final SiteModel p : trcSites) {

          final SiteModel site = p.getChild();

          if (!Double.isNaN(site.getsPick())
              && ((this.searchSite == null) || this.searchSite.getChild().getsPick() > site.getsPick())) {
            this.searchSite = p;
            isP = false;
          }
        }
      }

      if (this.searchSite != null) {

        final int stnNum = stationIndex.indexOfSite(this.searchSite.getChild().getId());
        LocationEngine locationEngine = HypoLineController.getInstance().getLocationEngine();

        // Phase 0 selects P and phase 1 selects S. directTimes and reflectedTimes are read after
        // this call, indexed by station numbers from stationIndex.
        locationEngine.simulate(isP ? 0 : 1, this.metadata.getGlobalSamplerate(), (float)this.epicenterX, (float)this.epicenterY, gridOffsetY, stnNum);
        
        // lets find out the layer number
        int layerNum = -1;
        if (!Double.isNaN(this.epicenterX) && !Double.isNaN(this.epicenterY)) {
          final float stationX = locationEngine.stationX[stnNum];
          final float stationY = locationEngine.stationY[stnNum];
          final int model = locationEngine.stationModel[stnNum];
          final double dx = this.epicenterX - stationX;
          final double dy = this.epicenterY - stationY;
          final double distance = Math.sqrt(dx * dx + dy * dy);
          // deepest layer whose crossover distance is reached by the epicentral distance
          for (int n = locationEngine.layerCount - 1; n >= locationEngine.config.minLayer; n--) {
            // For example, with crossover distances 0, 5 and 12 for layers 0 to 2, minLayer 0 and
            // a distance of 8: layer 2 fails because 8 < 12, and layer 1 matches, so layerNum is
            // 1. If no layer matches, layerNum stays -1.
            if (distance >= locationEngine.crossoverDistances[model][n]) {
              // A match that falls on a minLayer above zero is reported as layer 0.
              if (n == locationEngine.config.minLayer && n > 0) {
                layerNum = 0;
              }
              else {
                layerNum = n;
              }
              break;
            }
          }
        }
        EpiMapView2 map = HypoLineController.getInstance().mainWindow.mapPanel.mapView;
        map.refractionLayer = layerNum;
        map.updateInfo();
        
        if (isP) {
          // For example, pPick 2.50, directTime 1.80 and timeBias 0.01 give an originShift of
          // 0.69, and the loop below sets the reference site's simulated P pick back to 1.80 +
          // 0.69 + 0.01 = 2.50.
          this.originShift = this.searchSite.getChild().getpPick() - locationEngine.directTimes[stnNum] - this.timeBias;
        }
        else {
          this.originShift = this.searchSite.getChild().getsPick() - locationEngine.reflectedTimes[stnNum] - this.timeBias;
        }

        // Every site receives both simulated picks, including sites with no observed picks.
        for (final SiteModel s : trcSites) {

          final SiteModel site = s.getChild();
          final int sn = stationIndex.indexOfSite(site.getId());
          site.setpSimulPick(locationEngine.directTimes[sn] + this.originShift + this.timeBias);
          site.setsSimulPick(locationEngine.reflectedTimes[sn] + this.originShift + this.timeBias);
        }
      }
    }

    // mean squared P residual
    this.misfit = 0;
    int alen = 0;
    // This also runs without an epicenter, so after setEpicenter has cleared the simulated picks
    // no site qualifies and misfit becomes -1.
    for (final SiteModel p : HypoLineController.getInstance().sites) {
        final SiteModel site = p.getChild();
        if (Double.isNaN(site.getpPick()) == false &&
            Double.isNaN(site.getpSimulPick()) == false) {
            this.misfit += (site.getpPick() - site.getpSimulPick()) * (site.getpPick() - site.getpSimulPick());
            alen += 1;
        }
      }

      if (alen > 0) {
        this.misfit /= alen;
      }
      else {
        this.misfit = -1; // Not computed
      }
    
    // Both parent and child get a distance computed from the parent's km offsets, and without an
    // epicenter the distance is NaN.
    for (final SiteModel p : HypoLineController.getInstance().sites) {
        p.setEpiDist(Math.sqrt(Math.pow(epicenterX - p.getXOffsetKm(), 2.0) + 
                               Math.pow(epicenterY - p.getYOffsetKm(), 2.0)));
        p.updateRepaint();
        p.getChild().setEpiDist(Math.sqrt(Math.pow(epicenterX - p.getXOffsetKm(), 2.0) + 
                                          Math.pow(epicenterY - p.getYOffsetKm(), 2.0)));
        p.getChild().updateRepaint();
    }        
  }

  public final void setEpicenter(final double px, final double py) {
    this.epicenterX = px;
    this.epicenterY = py;

    // Clearing sets simulated picks to NaN and then reruns updateLocation so misfit and distances
    // are recomputed.
    if (!this.hasEpicenter()) {
      this.originShift = Double.NaN;

      final List<SiteModel> trcSites = HypoLineController.getInstance().sites;
      for (final SiteModel p : trcSites) {
        final SiteModel site = p.getChild();

        site.setpSimulPick(Double.NaN);
        site.setsSimulPick(Double.NaN);
        site.updateRepaint();
      }
      
      this.updateLocation(Double.NaN, Double.NaN, false);
    }
    else {
      // The Cartesian point is converted to latitude and longitude only to be stored in pointX and
      // pointY. updateLocation then runs with geoToCart false and uses the epicenter set above as
      // it is. If the conversion fails, it is logged, the epicenter stays set and nothing is
      // recomputed.
      try {
        final GeoConversion.GeoPoint pt = GeoConversion.toGeographic(
          metadata.getReferencePoint().getLatitude(),
          metadata.getReferencePoint().getLongitude(), px, py);
        this.updateLocation(pt.lat, pt.lon, false);
      }
      catch (final Exception e) {
        Log.error(this.getClass(), e.getMessage());
      }
    }
  }

  /**
   * This adds back the timeBias that updateLocation subtracted when it computed originShift.
   */
  public final double getOriginShift() {
    return this.originShift + this.timeBias;
  }

  public final double getMisfit() {
    if (this.hasEpicenter()) {
      return this.misfit;
    }
    else {
      // Misfit cannot be calculated
      return -1;
    }
  }

  /**
   * Both offsets take the same value, and the stored point is rerun with geoToCart false, so the
   * epicenter itself does not move.
   */
  public final void setGridOffset(final float offset) {
    this.gridOffsetY = this.gridOffsetX = offset;
    this.updateLocation(this.pointX, this.pointY, false);
  }

  /**
   * The bias moves by one sample period, for example 0.002 at a rate of 500. Nothing is recomputed
   * until the next updateLocation or refresh.
   */
  public final void adjustTimeBias(final boolean increase) {
    if (increase) {
      this.timeBias += 1.0 / metadata.getGlobalSamplerate();
    }
    else {
      this.timeBias -= 1.0 / metadata.getGlobalSamplerate();
    }
  }
  
  public final boolean hasEpicenter() {
    if (Double.isNaN(this.epicenterX) || Double.isNaN(this.epicenterY))
      return false;
    else
      return true;
  }
  
  public final void refresh() {
    updateLocation(pointX, pointY, false);
  }
  
  /**
   * Gives the observed minus simulated P pick for each child site id, only for sites that have
   * both picks. A repeated id keeps the last value.
   */
  public static HashMap<String, Double> residualsById(){
	  HashMap<String, Double> residuals = new HashMap<String, Double>();
	  List<SiteModel> sites = HypoLineController.getInstance().sites;
	  for(SiteModel p : sites) {
		  final SiteModel site = p.getChild();
	      if (!Double.isNaN(site.getpPick()) && !Double.isNaN(site.getpSimulPick())) {
	    	  double d = site.getpPick() - site.getpSimulPick();
	    	  residuals.put(site.getId(), d);
	      }
	  }
	  
	  return residuals; 
  }
  
}
