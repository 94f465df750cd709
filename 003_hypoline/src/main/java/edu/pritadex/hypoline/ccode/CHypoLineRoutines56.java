/*
 * Computes seismic travel times in a stack of flat layers and uses them to simulate station
 * arrival times, turn times into epicentral distances, and build location curves. For one source
 * depth, ttsetup fills per-station-depth-class tables: a direct wave sampled by takeoff angle,
 * head-wave intercepts, and a chain of crossover points that tells which wave arrives first at
 * each distance. dist2tt and tt2dist read those tables in either direction. Two independent table
 * sets exist: the simul set, which ttsimul rebuilds whenever epiz_simul changes, and the force
 * set, which ttcalc rebuilds whenever epiz_force changes. Set the matching depth before calling
 * the methods that use each set.
 */
package edu.pritadex.hypoline.ccode;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every table as an array sized at construction, so no table grows later: each per-class
 * table has zMax rows and each per-layer row has LAYMAX entries. Methods pass scalar results
 * through the val fields of the FloatPtr and IntPtr holders, which act as in/out parameters.
 */
public class CHypoLineRoutines56 {

    /**
     * Capacity of the per-station simulation arrays psimul, ssimul, pgsimul, lgsimul and slocreg;
     * episimul and erase index them by station from 0 to nstatlist - 1.
     */
    private static final int STMAX = 60;
    /**
     * Largest supported layer count. The constructor throws above it, ttsetup, ttsimul and ttcalc
     * return -1 for a larger count, and every per-layer array uses it as its length.
     */
    private static final int LAYMAX = 10;

    /**
     * Number of station depth classes, counting the class 0 that the constructor prepends when
     * every input class value is smaller than elevationOffset. It is the first dimension of every
     * per-class table, and zclassmax = zMax - 1 is the largest class index that ttsimul and ttcalc
     * accept.
     */
    private final int zMax;
    private final int zclassmax;

    /**
     * Samples per direct-wave table. Sample 0 is the vertical ray, and samples 1 to 449 follow
     * rays whose takeoff-angle tangent grows with the sample index to the power 1.5, so the
     * samples crowd at short distances.
     */
    private static final int TTDIM = 450;

    /**
     * Per-station results of episimul, rounded to the tolerance grid: P, S, Pg, and a value 1.08
     * times an S time. erase sets them back to zero.
     */
    private final double[] psimul = new double[STMAX];
    private final double[] ssimul = new double[STMAX];
    private final double[] pgsimul = new double[STMAX];
    private final double[] lgsimul = new double[STMAX];
    /**
     * Per-station regime chosen by episimul. It is 0 when the model has no Pn layer. It is 1 when
     * the station lies beyond the crossover of layer pnlayer - 1 and that layer is below the
     * source layer. Otherwise it is -1.
     */
    private final int[] slocreg = new int[STMAX];

    private boolean debugOutput = false;

    /**
     * Per class, the index of the layer that holds the class depth, and that depth measured from
     * the layer's top. ttsetup writes both for both table sets from the class depth alone, so both
     * sets see the same values.
     */
    private int[] stationlayer;
    private float[] dupstation;
    /**
     * Force-set direct-wave tables per class and sample: travel time, horizontal distance and
     * slowness. Slowness is negative for rays that leave the source upward.
     */
    private float[][] ttabp;
    private float[][] xtabp;
    private float[][] ptabp;
    private float[][] ttabs;
    private float[][] xtabs;
    private float[][] ptabs;

    /**
     * Simul-set counterparts of the direct-wave tables, built for epiz_simul instead of
     * epiz_force.
     */
    private float[][] ttabpsimul;
    private float[][] xtabpsimul;
    private float[][] ptabpsimul;
    private float[][] ttabssimul;
    private float[][] xtabssimul;
    private float[][] ptabssimul;

    /**
     * For each table sample, the horizontal offset reached at each layer boundary. The innermost
     * index runs up to LAYMAX, and terminators are written only while the index stays below 10.
     */
    private float[][][] xptabpsimul;
    /**
     * Force-set version of the per-sample boundary offsets. ttcalc passes this same array to both
     * its P setup and its S setup.
     */
    private float[][][] xptabl;
    private float[][][] xptabssimul;

    /**
     * Per class, the first-arrival chain. The source layer's entry names the layer whose head wave
     * first overtakes the direct wave, and each linked layer names the next faster head wave to
     * overtake it. -1 ends the chain and -2 marks layers left out. The lrup arrays hold, per
     * class, the fastest layer between the source layer and the station layer, as found by
     * ttsetup.
     */
    private final int[][] lfolinkp;
    private final int[] lrupp;
    private final int[][] lfolinks;
    private final int[] lrups;
    private final int[][] lfolinkpsimul;
    private final int[] lruppsimul;
    private final int[][] lfolinkssimul;
    private final int[] lrupssimul;

    /**
     * Class-0 copies of the force-set intercepts and crossovers; ttcalc refreshes them after each
     * rebuild.
     */
    private final float[] x0 = new float[LAYMAX];
    private final float[] t0 = new float[LAYMAX];
    private final float[] xc = new float[LAYMAX];
    private final float[] tc = new float[LAYMAX];

    /**
     * Per class and layer for the force P set: head-wave slowness, intercept distance x0 and time
     * t0, crossover distance and time, and the summed vertical-segment times. The head-wave time
     * at distance x is t0 + (x - x0)/v, and the crossover is where that wave becomes first. Layers
     * that cannot carry a head wave hold 1.1E20, and every reader treats values above 1E20 as
     * unreachable.
     */
    private final float[][] prp;
    private final float[][] x0p;
    private final float[][] t0p;
    private final float[][] xcp;
    private final float[][] tcp;
    private final float[][] trp;

    /**
     * Same quantities for S in the force set. With vp2vs of 1 or more they are the P values with
     * times and slownesses multiplied by vp2vs and distances kept.
     */
    private final float[][] prs;
    private final float[][] x0s;
    private final float[][] t0s;
    private final float[][] xcs;
    private final float[][] tcs;
    private final float[][] trs;

    /**
     * Simul-set counterparts of the P and S head-wave quantities.
     */
    private final float[][] prpsimul;
    private final float[][] x0psimul;
    private final float[][] t0psimul;
    private final float[][] trpsimul;
    private final float[][] xcpsimul;
    private final float[][] tcpsimul;

    private final float[][] prssimul;
    private final float[][] x0ssimul;
    private final float[][] t0ssimul;
    private final float[][] xcssimul;
    private final float[][] tcssimul;
    private final float[][] trssimul;

    /**
     * Per class and wave: the signed slowness of the lrup layer, and the distance and time that
     * the last table sample collects in layers other than lrup. Beyond the table, dist2tt and
     * tt2dist continue along a straight line from that point at the lrup velocity.
     */
    private final float[] pupp;
    private final float[] x0upp;
    private final float[] t0upp;
    private final float[] pups;
    private final float[] x0ups;
    private final float[] t0ups;
    private final float[] puppsimul;
    private final float[] x0uppsimul;
    private final float[] t0uppsimul;
    private final float[] pupssimul;
    private final float[] x0upssimul;
    private final float[] t0upssimul;
    /**
     * Per class and layer, up to 20 vertices of a drawable ray path: x offsets and depths,
     * starting at the source depth and ended by -1. Vertex 1 holds -1 when the layer has no path.
     */
    private final float[][][] xpathsP;
    private final float[][][] zpathsP;
    private final float[][][] xpathsS;
    private final float[][][] zpathsS;
    private final float[][][] xpathsPsimul;
    private final float[][][] zpathsPsimul;
    private final float[][][] xpathsSsimul;
    private final float[][][] zpathsSsimul;

    /**
     * Per class, for the last table sample only, the offset collected outside lrup at each layer
     * boundary, ended by -1 when there is room.
     */
    private final float[][] xpguidedpsimul;
    private final float[][] xpguidedl;
    private final float[][] xpguidedssimul;

    /**
     * Depth of each class below elevationOffset; class 0 is always stored as 0.
     */
    private final float[] zclassdepth;

    /**
     * Source layer index and source depth within that layer, written by every ttsetup run of the
     * force set or simul set. dist2tt and tt2dist read them to choose the direct-wave case.
     */
    private IntPtr sourceforcelayer = new IntPtr();
    private IntPtr sourcesimullayer = new IntPtr();
    private FloatPtr dupsourcesimul = new FloatPtr();
    private FloatPtr dupsourceforce = new FloatPtr();

    /**
     * Index of the last layer whose wavetype is Pn, or Pg, or -1 if there is none. episimul passes
     * them as the layer argument, which dist2tt treats as layer index value - 1; values below 1
     * select first arrivals instead.
     */
    private int pnlayer = -1;
    private int pglayer = -1;

    private int locreg = 0;

    /**
     * At 1 or more, S times are P times multiplied by this ratio; below 1, the S tables come from
     * the per-layer vs values.
     */
    private float vp2vs;

    private final int nlayer;
    private final int nstatlist;

    private final float[] statlocx;
    private final float[] statlocy;
    /**
     * Class index of each station into zclassdepth, shifted by one when the constructor prepends
     * class 0; otherwise the caller's array itself is kept.
     */
    private final int zclass[];

    private final float elevationOffset;

    /**
     * hypolocme appends one vector here per fitted station pair and never clears the list, so it
     * grows across calls.
     */
    private ArrayList<double[]> masterEventVectors = new ArrayList<>();

    private double epix_simul;

    private double epiy_simul;

    private double epiz_simul;
    /**
     * Depth the simul tables were last built for; the initial Double.MAX_VALUE makes the first
     * ttsimul call build them.
     */
    private double depth_simul = Double.MAX_VALUE;

    private double epiz_force;
    /**
     * Depth the force tables were last built for. ttcalc rebuilds whenever epiz_force differs from
     * it by more than 1e-6, and the initial Double.MAX_VALUE forces the first build.
     */
    private double depth_force = Double.MAX_VALUE;

    /**
     * Per-layer P velocity, S velocity (NaN when vp2vs is 1 or more) and thickness, filled by the
     * constructor; entries past nlayer stay 0.
     */
    private float[] vp_layer = new float[LAYMAX];
    private float[] vs_layer = new float[LAYMAX];
    private float[] d_layer = new float[LAYMAX];

    /**
     * Holders reused by hyperbola, hypermatch, hypolocme and calcRadius as ttcalc in/out
     * arguments, instead of allocating new ones on each call.
     */
    private final FloatPtr _hyperbolae_r1 = new FloatPtr();
    private final FloatPtr _hyperbolae_r2 = new FloatPtr();
    private final FloatPtr _hyperbolae_td1 = new FloatPtr();
    private final FloatPtr _hyperbolae_td2 = new FloatPtr();

    private final FloatPtr _hypermatch_r1 = new FloatPtr();
    private final FloatPtr _hypermatch_t1 = new FloatPtr();
    private final FloatPtr _hypermatch_r2 = new FloatPtr();
    private final FloatPtr _hypermatch_t2 = new FloatPtr();

    private float xprsd_me;
    private float yprsd_me;
    private float recti_me;

    private final FloatPtr _hypolocme_t1 = new FloatPtr();
    private final FloatPtr _hypolocme_t2 = new FloatPtr();

    private final FloatPtr _hypolocme_r = new FloatPtr();

    private final FloatPtr _hypolocme_xa1 = new FloatPtr();
    private final FloatPtr _hypolocme_xa2 = new FloatPtr();
    private final FloatPtr _hypolocme_xb1 = new FloatPtr();
    private final FloatPtr _hypolocme_xb2 = new FloatPtr();
    private final FloatPtr _hypolocme_ya1 = new FloatPtr();
    private final FloatPtr _hypolocme_ya2 = new FloatPtr();
    private final FloatPtr _hypolocme_yb1 = new FloatPtr();
    private final FloatPtr _hypolocme_yb2 = new FloatPtr();

    private final FloatPtr _calcRadius_td = new FloatPtr();
    private final FloatPtr _calcRadius_radius = new FloatPtr();

    /**
     * Results of the last successful calcRadius: the rounded P travel time for the S-P radius, and
     * the radius itself. spReset puts both back to NaN after a failure.
     */
    private double sp_td = Double.NaN;
    private float sp_radius = Float.NaN;

    private boolean layerModelValid;

    private void spReset() {
        sp_td = Double.NaN;
        sp_radius = Float.NaN;
    }

    public float getSPradius() {
        return sp_radius;
    }

    public double getSPtd() {
        return sp_td;
    }

    /**
     * Converts the class values to depths below elevationOffset, copies the layer model into the
     * per-layer arrays and allocates every table. Throws ArrayIndexOutOfBoundsException when the
     * model has more than LAYMAX layers. The tables stay unfilled until the first ttsimul or
     * ttcalc call builds them.
     */
    public CHypoLineRoutines56(LayerModel layerModel, double elevationOffset,
                               double firstLayerThickness,
                               float[] stlocx, float[] stlocy, int[] zclass, float[] zclassdepth) {
        layerModelValid = layerModel.isValid();

        statlocx = stlocx;
        statlocy = stlocy;
        // nstatlist comes from stlocx; stlocy and zclass are indexed by the same station numbers.
        nstatlist = stlocx.length;
        this.elevationOffset = (float) elevationOffset;

        // When the offset exceeds every class value, a class 0 at depth 0 is prepended and every
        // station's class moves up by one. Example: offset 2.0 with classes {1.5, 0.8} gives
        // depths {0, 0.5, 1.2}, and a station in input class 1 ends up in class 2.
        float elMax = -Float.MAX_VALUE;
        for (float zc : zclassdepth) {
            elMax = Math.max(elMax, zc);
        }
        if (this.elevationOffset > elMax) {
            zMax = zclassdepth.length + 1;
            this.zclassdepth = new float[zMax];
            for (int i = 1; i < zMax; i++) {
                this.zclassdepth[i] = this.elevationOffset - zclassdepth[i - 1];
            }
            this.zclassdepth[0] = 0.0f;

            this.zclass = new int[nstatlist];
            for (int i = 0; i < nstatlist; i++) {
                this.zclass[i] = zclass[i] + 1;
            }
        } else {
            zMax = zclassdepth.length;
            this.zclassdepth = new float[zMax];
            for (int i = 0; i < zMax; i++) {
                this.zclassdepth[i] = this.elevationOffset - zclassdepth[i];
            }
            // Class 0 is set to depth 0 in this branch too, overwriting the offset minus the first
            // input value.
            this.zclassdepth[0] = 0.0f;
            this.zclass = zclass;
        }
        zclassmax = zMax - 1;


        nlayer = layerModel.getLayers().size();
        // This check runs before the per-layer arrays are filled, because they hold only LAYMAX
        // entries.
        if (nlayer > LAYMAX) {
            LogUtil.error(getClass(), "Layermodel contains too many layer, only up to " + LAYMAX + " layers possible at the moment.");
            throw new ArrayIndexOutOfBoundsException("Layermodel contains too many layer, only up to " + LAYMAX + " layers possible");
        }
        this.vp2vs = (float) layerModel.getVp2vs();
        for (int i = 0; i < nlayer; i++) {
            Layer l = layerModel.getLayers().get(i);
            vp_layer[i] = (float) l.getVp();
            // NaN S velocities go with S times that are P times multiplied by vp2vs.
            vs_layer[i] = vp2vs >= 1.0f ? Float.NaN : (float) l.getVs();
            // Layer 0 takes the caller's firstLayerThickness instead of the model's own thickness.
            d_layer[i] = (float) (i == 0 ? firstLayerThickness : l.getD());
            // The last layer, and any layer with negative thickness, get 999.9 as thickness.
            // ttsetup leaves the last layer out of htot and assigns any depth below the upper
            // layers to it.
            if (d_layer[i] < 0 || i == nlayer - 1) {
                d_layer[i] = 999.9f;
            }
            // Later matches overwrite earlier ones, so each index ends up as the deepest layer of
            // that wavetype.
            if (layerModel.getLayers().get(i).getWavetype().equals(Layer.WaveType.Pg)) {
                pglayer = i;
            }
            if (layerModel.getLayers().get(i).getWavetype().equals(Layer.WaveType.Pn)) {
                pnlayer = i;
            }

        }

        stationlayer = new int[zMax];
        dupstation = new float[zMax];
        ttabp = new float[zMax][TTDIM];
        xtabp = new float[zMax][TTDIM];
        ptabp = new float[zMax][TTDIM];
        ttabs = new float[zMax][TTDIM];
        xtabs = new float[zMax][TTDIM];
        ptabs = new float[zMax][TTDIM];

        ttabpsimul = new float[zMax][TTDIM];
        xtabpsimul = new float[zMax][TTDIM];
        ptabpsimul = new float[zMax][TTDIM];
        ttabssimul = new float[zMax][TTDIM];
        xtabssimul = new float[zMax][TTDIM];
        ptabssimul = new float[zMax][TTDIM];

        // LAYMAX + 1 slots per sample: one at the source plus one per crossed boundary.
        xptabpsimul = new float[zMax][TTDIM][LAYMAX + 1];
        xptabl = new float[zMax][TTDIM][LAYMAX + 1];
        xptabssimul = new float[zMax][TTDIM][LAYMAX + 1];

        lfolinkp = new int[zMax][LAYMAX];
        lrupp = new int[zMax];
        lfolinks = new int[zMax][LAYMAX];
        lrups = new int[zMax];
        lfolinkpsimul = new int[zMax][LAYMAX];
        lruppsimul = new int[zMax];
        lfolinkssimul = new int[zMax][LAYMAX];
        lrupssimul = new int[zMax];

        prp = new float[zMax][LAYMAX];
        x0p = new float[zMax][LAYMAX];
        t0p = new float[zMax][LAYMAX];
        xcp = new float[zMax][LAYMAX];
        tcp = new float[zMax][LAYMAX];
        trp = new float[zMax][LAYMAX];

        prs = new float[zMax][LAYMAX];
        x0s = new float[zMax][LAYMAX];
        t0s = new float[zMax][LAYMAX];
        xcs = new float[zMax][LAYMAX];
        tcs = new float[zMax][LAYMAX];
        trs = new float[zMax][LAYMAX];

        prpsimul = new float[zMax][LAYMAX];
        x0psimul = new float[zMax][LAYMAX];
        t0psimul = new float[zMax][LAYMAX];
        trpsimul = new float[zMax][LAYMAX];
        xcpsimul = new float[zMax][LAYMAX];
        tcpsimul = new float[zMax][LAYMAX];
        prssimul = new float[zMax][LAYMAX];
        x0ssimul = new float[zMax][LAYMAX];
        t0ssimul = new float[zMax][LAYMAX];
        xcssimul = new float[zMax][LAYMAX];
        tcssimul = new float[zMax][LAYMAX];
        trssimul = new float[zMax][LAYMAX];

        pupp = new float[zMax];
        x0upp = new float[zMax];
        t0upp = new float[zMax];
        pups = new float[zMax];
        x0ups = new float[zMax];
        t0ups = new float[zMax];
        puppsimul = new float[zMax];
        x0uppsimul = new float[zMax];
        t0uppsimul = new float[zMax];
        pupssimul = new float[zMax];
        x0upssimul = new float[zMax];
        t0upssimul = new float[zMax];

        // Up to 20 vertices per ray path; writers check the index against 20 before adding a -1
        // end marker.
        xpathsP = new float[zMax][LAYMAX][20];
        zpathsP = new float[zMax][LAYMAX][20];
        xpathsS = new float[zMax][LAYMAX][20];
        zpathsS = new float[zMax][LAYMAX][20];

        xpathsPsimul = new float[zMax][LAYMAX][20];
        zpathsPsimul = new float[zMax][LAYMAX][20];
        xpathsSsimul = new float[zMax][LAYMAX][20];
        zpathsSsimul = new float[zMax][LAYMAX][20];

        xpguidedpsimul = new float[zMax][LAYMAX + 1];
        xpguidedl = new float[zMax][LAYMAX + 1];
        xpguidedssimul = new float[zMax][LAYMAX + 1];

    }


    /**
     * Finds where the head wave of one layer overtakes the direct wave for class zc. It returns
     * the crossover distance and time through x and t, or 1.1E20 in both when there is no
     * crossover. The head wave is the line t = t0 + (x - x0)/v. It is compared sample by sample
     * with the table, and beyond the table's end with a direct wave extrapolated from (xup, tup).
     * xout is the thickness the path spends in the lrup layer.
     */
    private void cinterpolate(float[][] xtab, float[][] ttab, int nPts,
                              float[] v, int layer, int[] lrup,
                              float[][] x0, float[][] t0, FloatPtr x, FloatPtr t,
                              float xup, float tup, float xout, int zc) {
        // A layer that ttsetup already marked unreachable has no crossover.
        if (x0[zc][layer] > 1E20f || t0[zc][layer] > 1E20f) {
            x.val = 1.1E20f;
            t.val = 1.1E20f;
            return;
        }
        int inext = -1;
        // Only samples past the head wave's own start x0 count, and inext remembers the first of
        // them. The first sample at which the head-wave line is not later than the table time
        // gives the crossover.
        for (int i = 1; i < nPts; i++) {
            if (xtab[zc][i] > x0[zc][layer]) {
                if (inext == -1) {
                    inext = i;
                }
                float tnew = t0[zc][layer] + (xtab[zc][i] - x0[zc][layer]) / v[layer];
                if (tnew <= ttab[zc][i]) {
                    float xnew;
                    // If the head wave is already faster at the first sample past x0, it is first
                    // from its very start, so the crossover is placed at (x0, t0).
                    if (i == inext) {
                        xnew = x0[zc][layer];
                        tnew = t0[zc][layer];
                    } else {
                        // Otherwise the crossover distance is placed inside the interval by the
                        // fraction ta of the interval's time step. Example: table times 4.0 and
                        // 4.4 at distances 20 and 22, with a head-wave time of 4.1, give ta = 0.1
                        // and a distance of 20 + 0.1/0.4 * 2 = 20.5.
                        float ta = tnew - ttab[zc][i - 1];
                        if (ta > 0) {
                            xnew = xtab[zc][i - 1] +
                                    (ta / (ttab[zc][i] - ttab[zc][i - 1]) * (xtab[zc][i] - xtab[zc][i - 1]));
                        } else {
                            xnew = xtab[zc][i];
                        }
                    }
                    t.val = tnew;
                    x.val = xnew;
                    return;
                }
            }
        }
        // Beyond the table, a head wave slower than the lrup layer is given no crossover.
        if (v[layer] < v[lrup[zc]]) {
            x.val = 1.1E20f;
            t.val = 1.1E20f;
            return;
        }
        int n = nPts - 1;
        float xnew, tnew;
        // When the table reaches past five times xup, the head wave is intersected with the line
        // from (xup, tup) at the lrup velocity. tup is lowered by (sqrt(xa^2 + xout^2) + xaa -
        // sqrt(xb^2 + xout^2))/v[lrup], where xa is the table end minus xup and xaa is the gap
        // from the table end to x0, and the intersection is then recomputed.
        if (xtab[zc][n] > xup * 5.0f) {
            xnew = (v[layer] * v[lrup[zc]] * (t0[zc][layer] - tup) +
                    v[layer] * xup - v[lrup[zc]] * x0[zc][layer]) /
                    (v[layer] - v[lrup[zc]]);
            float xa = xtab[zc][n] - xup;
            float xaa = x0[zc][layer] - xtab[zc][n];
            float xb = xa + xaa;
            tnew = tup - (float) (Math.sqrt(xa * xa + xout * xout) + xaa - Math.sqrt(xb * xb + xout * xout)) / v[lrup[zc]];
            float x2 = (v[layer] * v[lrup[zc]] * (t0[zc][layer] - tnew) + v[layer] * xup -
                    v[lrup[zc]] * x0[zc][layer]) /
                    (v[layer] - v[lrup[zc]]);
            xnew = x2;
            tnew = t0[zc][layer] + (xnew - x0[zc][layer]) / v[layer];
        } else {
            // Otherwise the apparent velocity over the last fifth of the table, from sample nPts -
            // nPts/5 (360 for 450) to the last sample, serves as the direct wave's slope beyond
            // the table's end.
            float vint = (xtab[zc][n] - xtab[zc][nPts - nPts / 5]) /
                    (ttab[zc][n] - ttab[zc][nPts - nPts / 5]);
            xnew = (v[layer] * vint * (t0[zc][layer] - ttab[zc][n]) +
                    v[layer] * xtab[zc][n] - vint * x0[zc][layer]) /
                    (v[layer] - vint);
            tnew = t0[zc][layer] + (xnew - x0[zc][layer]) / v[layer];
        }
        // Clamping keeps the crossover from lying before the head wave starts or before the
        // table's last sample.
        if (xnew < x0[zc][layer] || tnew < t0[zc][layer]) {
            xnew = x0[zc][layer];
            tnew = t0[zc][layer];
        }
        if (xnew < xtab[zc][n] || tnew < ttab[zc][n]) {
            xnew = xtab[zc][n];
            tnew = ttab[zc][n];
        }
        t.val = tnew;
        x.val = xnew;

    }


    /**
     * Builds all tables of one wave type for one class, for a source at depth elevation measured
     * down from the model top like the class depths. It finds the station and source layers, the
     * direct-wave table with its per-sample boundary offsets, the head-wave intercepts of every
     * layer, the ray-path vertices and the first-arrival chain. A layer carries a head wave only
     * when it is faster than every layer its ray crosses. Returns -10 for an invalid layer model,
     * -1 for too many layers, and 0 otherwise.
     */
    private int ttsetup(float[] velocity, float[] thickness, int nlayer,
                        float elevation, float[] zclassdepth, IntPtr sourcelayer,
                        FloatPtr zsource, int[] stationlayer, float[] stationoffset,
                        float[][] tr, float[][] pr, float[][] x0, float[][] t0,
                        float[][] xc, float[][] tc, int[][] lfolink, float[][] ptab,
                        float[][] xtab, float[][] ttab, int tdim, float[] pup,
                        float[] x0up, float[] t0up, int[] lrup, float[][][] xpaths, float[][][] zpaths,
                        float[][][] xptab, float[][] xpguided, int zclass) {

        //  *************  Note that t0+p*xp=tp

        FloatPtr xn = new FloatPtr(Float.NaN), tn = new FloatPtr(Float.NaN);
        double thetaup = 0.0;
        int i_i = -2147483647;
        float zl = Float.NaN;
        float thicknessAboveStation = Float.NaN;
        float thicknessAboveSource = Float.NaN;
        // With xmax = pfirst / tdim^1.5, the tangent of the takeoff angle at sample i is pfirst *
        // (i / tdim)^1.5, which is about 99.7 at sample 449 for tdim 450.
        double pfirst = 100.0;
        double theta;

        if (!layerModelValid) {
            return -10;
        }

        if (nlayer > LAYMAX) {
            return -1;
        }

        // The path vertices of this class are reset first, so vertices left from an earlier depth
        // cannot remain beyond a shorter new path.
        for (int layer = 0; layer < nlayer; layer++) {
            for (int k = 0; k < 20; k++) {
                xpaths[zclass][layer][k] = -1;
                zpaths[zclass][layer][k] = -1;
            }
        }

        // htot sums every layer but the last, whose thickness is a placeholder. When the table's
        // last sample falls short of 3 * htot, the sampling is widened. A model with nothing above
        // the last layer gets htot = 10.
        float htot = 0.0f;
        for (int layer = 0; layer < nlayer - 1; layer++) {
            htot += thickness[layer];
        }
        if (htot < 1e-10f) {
            htot = 10.0f;
        }

        // Station layer: class depth 0 belongs to layer 0. Otherwise it is the layer whose top
        // lies above the depth and whose bottom lies at or below it, or else the last layer.
        // stationoffset is the depth below that layer's top, and thicknessAboveStation is the
        // distance from the station down to the layer's bottom (1.1E20 in the last layer).
        float zk = 0.0f;
        for (int layer = 0; layer < nlayer; layer++) {
            if ((zclassdepth[zclass] == 0.0f && layer == 0)
                    || (zk < zclassdepth[zclass]
                    && (zclassdepth[zclass] <= zk + thickness[layer] || layer == nlayer - 1))) {
                stationlayer[zclass] = layer;
                stationoffset[zclass] = zclassdepth[zclass] - zk;
                if (layer == nlayer - 1) {
                    thicknessAboveStation = 1.1E20f;
                } else {
                    thicknessAboveStation = thickness[layer] - stationoffset[zclass];
                }
                break;
            }
            zk += thickness[layer];
        }

        zk = 0.0f;
        // Source layer: the layer whose top lies at or above the source and whose bottom lies
        // below it, or else the last layer. zsource is the source depth below that layer's top.
        for (int layer = 0; layer < nlayer; layer++) {
            if (zk <= elevation && (elevation < zk + thickness[layer] || layer == nlayer - 1)) {
                sourcelayer.val = layer;
                zsource.val = elevation - zk;
                // Below the top layer, zsource is raised to a minimum: 1% of the layer thickness,
                // or in the last layer 0.2% of the depth of its top. Example: a source 0.05 km
                // into a 20 km layer moves to 0.2 km, and every table of this run uses the raised
                // depth.
                if (layer > 0) {
                    if (layer == nlayer - 1) {
                        if (zsource.val < zk * 0.002f) {
                            zsource.val = zk * 0.002f;
                        }
                    } else {
                        if (zsource.val < thickness[layer] * 0.01f) {
                            zsource.val = thickness[layer] * 0.01f;
                        }
                    }
                }
                // thicknessAboveSource is the distance from the source down to its layer's bottom;
                // in the last layer it is 1.1E20.
                if (layer == nlayer - 1) {
                    thicknessAboveSource = 1.1E20f;
                } else {
                    thicknessAboveSource = thickness[layer] - zsource.val;
                }
                break;
            }
            zk += thickness[layer];

        }
        lrup[zclass] = -1;
        for (int layer = 0; layer < nlayer; layer++) {
            xpaths[zclass][layer][0] = 0.0f;
            zpaths[zclass][layer][0] = elevation;
            debugPrint(layer, sourcelayer, stationlayer[zclass], "Find raypath");
            // Case A, a layer above the source. Only a layer that is also above the station can
            // carry a head wave: its ray rises from the source, runs along the boundary beneath
            // that layer, and descends to the station.
            if (layer < sourcelayer.val) {
                debugPrint(layer, sourcelayer, stationlayer[zclass], "Case A: Layer above source");
                if (layer < stationlayer[zclass]) {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case A1: Layer above station");
                    // A source layer at least as fast as this layer rules out the head wave, so
                    // all of the layer's quantities become 1.1E20 and its path is emptied.
                    if (velocity[sourcelayer.val] >= velocity[layer]) {
                        debugPrintNan(zclass, layer);
                        pr[zclass][layer] = 1.1E20f;
                        x0[zclass][layer] = 1.1E20f;
                        t0[zclass][layer] = 1.1E20f;
                        tr[zclass][layer] = 1.1E20f;
                        xpaths[zclass][layer][1] = -1;
                        zpaths[zclass][layer][1] = -1;
                    } else {
                        // The ray parameter is 1/v of the refractor. Each crossed segment of
                        // thickness h in a layer of velocity vi adds h*tan(theta) to the distance,
                        // h/cos(theta)/vi to the time and h/vi to tr, with sin(theta) = vi/v.
                        // inrange drops to 0 once a crossed layer is faster than the refractor.
                        pr[zclass][layer] = 1.0f / velocity[layer];
                        float xk = 0.0f;
                        float tk = 0.0f;
                        float zz = 0.0f;
                        int inrange = 1;
                        if (velocity[sourcelayer.val] > velocity[layer]) {
                            inrange = 0;
                        } else {
                            theta = Math.asin(velocity[sourcelayer.val] * pr[zclass][layer]);
                            xk = (float) (xk + zsource.val * Math.tan(theta));
                            tk = (float) (tk + zsource.val / Math.cos(theta) / velocity[sourcelayer.val]);
                            zz = zz + zsource.val / velocity[sourcelayer.val];
                            i_i = 1;
                            xpaths[zclass][layer][i_i] = xk;
                            zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1] - zsource.val;
                        }
                        for (int layer_i = sourcelayer.val - 1; layer_i > layer; layer_i--) {
                            if (velocity[layer_i] > velocity[layer] || inrange == 0) {
                                inrange = 0;
                            } else {
                                theta = Math.asin(velocity[layer_i] * pr[zclass][layer]);
                                xk = (float) (xk + thickness[layer_i] * Math.tan(theta));
                                tk = (float) (tk + thickness[layer_i] / Math.cos(theta) / velocity[layer_i]);
                                zz = zz + thickness[layer_i] / velocity[layer_i];
                                i_i += 1;
                                xpaths[zclass][layer][i_i] = xk;
                                zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1] - thickness[layer_i];
                            }

                        }
                        // The vertex at the refractor is moved 1% of the refractor's thickness
                        // past the boundary and duplicated, so the drawn path runs a short way
                        // along it; the first downgoing segment adds that offset back.
                        if (inrange == 1) {
                            zl = thickness[layer] * 0.01f;
                            zpaths[zclass][layer][i_i] -= zl;
                            i_i += 1;
                            xpaths[zclass][layer][i_i] = xpaths[zclass][layer][i_i - 1];
                            zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1];
                        }
                        for (int layer_i = layer + 1; layer_i < stationlayer[zclass];
                             layer_i++) {
                            if (velocity[layer_i] > velocity[layer] || inrange == 0) {
                                inrange = 0;
                            } else {
                                theta = Math.asin(velocity[layer_i] * pr[zclass][layer]);
                                xk = (float) (xk + thickness[layer_i] * Math.tan(theta));
                                tk = (float) (tk + thickness[layer_i] / Math.cos(theta) / velocity[layer_i]);
                                zz = zz + thickness[layer_i] / velocity[layer_i];
                                i_i += 1;
                                xpaths[zclass][layer][i_i] = xk;
                                zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1] + thickness[layer_i];
                                if (layer_i == layer + 1) {
                                    zpaths[zclass][layer][i_i] += zl;
                                }
                            }
                        }
                        if (velocity[stationlayer[zclass]] > velocity[layer]
                                || inrange == 0) {
                            inrange = 0;
                        } else {
                            theta = Math.asin(velocity[stationlayer[zclass]] * pr[zclass][layer]);
                            xk = (float) (xk + stationoffset[zclass] * Math.tan(theta));
                            tk = (float) (tk + stationoffset[zclass] / Math.cos(theta) / velocity[stationlayer[zclass]]);
                            zz = zz + stationoffset[zclass] / velocity[stationlayer[zclass]];
                            i_i += 1;
                            xpaths[zclass][layer][i_i] = xk;
                            zpaths[zclass][layer][i_i] = zclassdepth[zclass];
                            // The end marker is written only while the vertex count stays below
                            // 20.
                            if (++i_i < 20) {
                                xpaths[zclass][layer][i_i] = -1;
                                zpaths[zclass][layer][i_i] = -1;
                            }
                        }
                        // x0 is the shortest distance at which this head wave exists, and t0 is
                        // its time there.
                        if (inrange == 1) {
                            x0[zclass][layer] = xk;
                            t0[zclass][layer] = tk;
                            tr[zclass][layer] = zz;
                        } else {
                            debugPrint("Invalid");
                            debugPrintNan(zclass, layer);
                            x0[zclass][layer] = 1.1E20f;
                            t0[zclass][layer] = 1.1E20f;
                            tr[zclass][layer] = 1.1E20f;
                            xpaths[zclass][layer][1] = -1;
                            zpaths[zclass][layer][1] = -1;
                        }
                    }
                } else if (layer == stationlayer[zclass]) {
                    // Cases A2 and A3: when the station is in or below a layer above the source,
                    // no path refracts along that layer.
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case A2: layer with station");
                    debugPrintNan(zclass, layer);
                    pr[zclass][layer] = 1.1E20f;
                    x0[zclass][layer] = 1.1E20f;
                    t0[zclass][layer] = 1.1E20f;
                    tr[zclass][layer] = 1.1E20f;
                    xpaths[zclass][layer][1] = -1;
                    zpaths[zclass][layer][1] = -1;
                } else {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case A3: layer below station");
                    debugPrintNan(zclass, layer);
                    pr[zclass][layer] = 1.1E20f;
                    x0[zclass][layer] = 1.1E20f;
                    t0[zclass][layer] = 1.1E20f;
                    tr[zclass][layer] = 1.1E20f;
                    xpaths[zclass][layer][1] = -1;
                    zpaths[zclass][layer][1] = -1;
                }
            } else if (layer == sourcelayer.val) {
                // Case B, the source layer, carries the direct wave. Its head-wave start is 0, and
                // the chain built below starts from its vertical time.
                debugPrint(layer, sourcelayer, stationlayer[zclass], "Case B layer includes source");
                x0[zclass][sourcelayer.val] = 0.0f;
                t0[zclass][sourcelayer.val] = 0.0f;
                tr[zclass][sourcelayer.val] = 0.0f;
                // Case B1: source and station share a layer, so the direct wave is a straight ray.
                // For each sampled angle the table stores its distance and time across the
                // vertical separation xj. xj is floored at 0.001 km so that a zero separation
                // still yields a usable table.
                if (sourcelayer.val == stationlayer[zclass]) {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case B1: station also in source");
                    float xj = Math.abs(zsource.val - stationoffset[zclass]);
                    ttab[zclass][0] = xj / velocity[sourcelayer.val];
                    xtab[zclass][0] = 0.0f;
                    ptab[zclass][0] = 1.0f / 10000.0f;
                    xpaths[zclass][sourcelayer.val][1] = 1.0f;
                    zpaths[zclass][sourcelayer.val][1] = zclassdepth[zclass];
                    xpaths[zclass][sourcelayer.val][2] = -1.0f;
                    zpaths[zclass][sourcelayer.val][2] = -1.0f;
                    double xmax = pfirst / Math.pow(tdim, 1.5);
                    for (int i_k = 1; i_k < tdim; i_k++) {
                        theta = Math.atan(xmax * Math.pow(i_k, 1.5));
                        ptab[zclass][i_k] = (float) (Math.sin(theta) / velocity[sourcelayer.val]);
                        if (xj < 0.001f) {
                            xtab[zclass][i_k] = (float) (0.001f * Math.tan(theta));
                            ttab[zclass][i_k] = (float) (0.001f / Math.cos(theta) / velocity[sourcelayer.val]);
                        } else {
                            xtab[zclass][i_k] = (float) (xj * Math.tan(theta));
                            ttab[zclass][i_k] = (float) (xj / Math.cos(theta) / velocity[sourcelayer.val]);
                        }
                        // Slowness is made negative when the source is deeper than the station,
                        // meaning the ray leaves upward.
                        if ((zsource.val - stationoffset[zclass]) > 0.0f) {
                            ptab[zclass][i_k] = -ptab[zclass][i_k];
                        }
                    }
                    pup[zclass] = 1.0f / velocity[sourcelayer.val];
                    x0up[zclass] = 0.0f;
                    t0up[zclass] = 0.0f;
                    lrup[zclass] = sourcelayer.val;
                    if ((zsource.val - stationoffset[zclass]) > 0.0f) {
                        pup[zclass] = -pup[zclass];
                    }
                    // The vertical time ttab[0] becomes the direct wave's time at zero distance.
                    t0[zclass][sourcelayer.val] = ttab[zclass][0];
                    tr[zclass][sourcelayer.val] = ttab[zclass][0];
                    pr[zclass][sourcelayer.val] = 1.0f / velocity[sourcelayer.val];
                } else if (sourcelayer.val > stationlayer[zclass]) {
                    // Case B2: the station lies above the source. Sample 0 is the vertical ray:
                    // its time dbroke is summed layer by layer up to the station, and every one of
                    // its boundary offsets is 0.
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case B2:station above source");
                    xptab[zclass][0][0] = 0.0f;
                    i_i = 1;
                    float xbroke = zsource.val / velocity[sourcelayer.val];
                    xptab[zclass][0][i_i] = 0.0f;
                    xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                    zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] - zsource.val;
                    for (int layer_i = sourcelayer.val - 1; layer_i > stationlayer[zclass]; layer_i--) {
                        i_i += 1;
                        xbroke = xbroke + thickness[layer_i] / velocity[layer_i];
                        xptab[zclass][0][i_i] = 0.0f;
                        xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                        zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] - thickness[layer_i];
                    }
                    i_i += 1;
                    float dbroke = xbroke + thicknessAboveStation / velocity[stationlayer[zclass]];
                    xptab[zclass][0][i_i] = 0.0f;
                    xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                    zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] - thicknessAboveStation;
                    // xptab rows get a terminator only below 10, and drawn paths hold 20.
                    if (++i_i < 10) {
                        xptab[zclass][0][i_i] = -1.0f;
                    }
                    if (i_i < 20) {
                        xpaths[zclass][sourcelayer.val][i_i] = -1.0f;
                        zpaths[zclass][sourcelayer.val][i_i] = -1.0f;
                    }
                    t0[zclass][sourcelayer.val] = dbroke;
                    tr[zclass][sourcelayer.val] = dbroke;
                    pr[zclass][sourcelayer.val] = 1.0f / velocity[sourcelayer.val];
                    ttab[zclass][0] = dbroke;
                    xtab[zclass][0] = 0.0f;
                    ptab[zclass][0] = 0.0f;
                    lrup[zclass] = sourcelayer.val;
                    pup[zclass] = 1.0f / velocity[sourcelayer.val];
                    double xmax = pfirst / Math.pow(tdim, 1.5);
                    // lrup becomes the fastest layer from the source up to the station layer; the
                    // strict comparison keeps the deeper layer on ties. If it differs from the
                    // source layer, xmax is set so that the sampled tangent reaches tan(thetaup)
                    // at sample tdim, where thetaup is the takeoff angle whose slowness matches
                    // lrup.
                    for (int layer_i = sourcelayer.val - 1; layer_i >= stationlayer[zclass]; layer_i--) {
                        if (velocity[layer_i] > velocity[lrup[zclass]]) {
                            lrup[zclass] = layer_i;
                        }
                    }
                    if (lrup[zclass] != sourcelayer.val) {
                        pup[zclass] = 1.0f / velocity[lrup[zclass]];
                        thetaup = Math.asin(velocity[sourcelayer.val] * pup[zclass]);
                        xmax = Math.tan(thetaup) / Math.pow(tdim, 1.5);
                    }
                    // First check, on the distance reached by sample 1. For a source deeper than
                    // 10 whose first sample lies farther than elevation/200, xmax is scaled down
                    // by the ratio. Example: depth 20 gives a bound of 0.1 km, so a first sample
                    // at 0.4 km quarters xmax.
                    double dxy = Math.atan(xmax);
                    float ps = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                    float dsplast = (float) (zsource.val * Math.tan(dxy));
                    for (int layer_i = sourcelayer.val - 1; layer_i > stationlayer[zclass]; layer_i--) {
                        theta = Math.asin(velocity[layer_i] * ps);
                        dsplast = (float) (dsplast + thickness[layer_i] * Math.tan(theta));
                    }
                    dsplast = (float) (dsplast + thicknessAboveStation
                            * Math.tan(Math.asin(velocity[stationlayer[zclass]] * ps)));
                    if (elevation > 10.0f && dsplast > elevation / 200.0f) {
                        xmax *= (elevation / 200.0f / dsplast);
                    }
                    // Second check: if the last sample still falls short of 3 * htot, xmax is
                    // replaced outright. The new value puts the last sample just short of the
                    // critical tangent or, when lrup is the source layer, triples the default
                    // reach.
                    dxy = Math.atan(xmax * Math.pow((tdim - 1), 1.5));
                    ps = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                    dsplast = (float) (zsource.val * Math.tan(dxy));
                    for (int layer_i = sourcelayer.val - 1; layer_i > stationlayer[zclass]; layer_i--) {
                        theta = Math.asin(velocity[layer_i] * ps);
                        dsplast = (float) (dsplast + thickness[layer_i] * Math.tan(theta));
                    }
                    if ((float) (dsplast + thicknessAboveStation
                            * Math.tan(Math.asin(velocity[stationlayer[zclass]] * ps))) < 3.0f * htot) {
                        if (lrup[zclass] != sourcelayer.val) {
                            xmax = Math.tan(thetaup) / Math.pow((tdim - 0.5), 1.5);
                        } else {
                            xmax = 3.0 * pfirst / Math.pow(tdim, 1.5);
                        }
                    }
                    // Main sampling: for each angle, distance and time are accumulated up through
                    // each layer, and the cumulative distance at every boundary goes into xptab.
                    // For the last sample only, xup and tup collect just the segments outside
                    // lrup, and xpguided keeps the running xup at each boundary.
                    float xup = 0.0f;
                    float tup = 0.0f;
                    xpguided[zclass][0] = 0.0f;
                    for (int i_m = 1; i_m < tdim; i_m++) {
                        xptab[zclass][i_m][0] = 0.0f;
                        i_i = 1;
                        dxy = Math.atan(xmax * Math.pow(i_m, 1.5));
                        ptab[zclass][i_m] = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                        float xs = (float) (zsource.val * Math.tan(dxy));
                        float xt = (float) (zsource.val / Math.cos(dxy) / velocity[sourcelayer.val]);
                        xptab[zclass][i_m][i_i] = xs;
                        if (i_m == tdim - 1) {
                            if (sourcelayer.val != lrup[zclass]) {
                                xup = xs;
                                tup = xt;
                            }
                            xpguided[zclass][i_i] = xup;
                        }
                        for (int layer_i = sourcelayer.val - 1; layer_i > stationlayer[zclass];
                             layer_i--) {
                            i_i += 1;
                            theta = Math.asin(velocity[layer_i] * ptab[zclass][i_m]);
                            float dx = (float) (thickness[layer_i] * Math.tan(theta));
                            float dt = (float) (thickness[layer_i] / Math.cos(theta) /
                                    velocity[layer_i]);
                            xs += dx;
                            xt += dt;
                            xptab[zclass][i_m][i_i] = xs;
                            if (i_m == tdim - 1) {
                                if (layer_i != lrup[zclass]) {
                                    xup += dx;
                                    tup += dt;
                                }
                                xpguided[zclass][i_i] = xup;
                            }
                        }
                        i_i += 1;
                        theta = Math.asin(velocity[stationlayer[zclass]] *
                                ptab[zclass][i_m]);
                        float dx = (float) (thicknessAboveStation * Math.tan(theta));
                        float dt = (float) (thicknessAboveStation / Math.cos(theta) /
                                velocity[stationlayer[zclass]]);
                        float xsum = xs + dx;
                        float tsum = xt + dt;
                        xptab[zclass][i_m][i_i] = xsum;
                        if (i_m == tdim - 1) {
                            if (stationlayer[zclass] != lrup[zclass]) {
                                xup += dx;
                                tup += dt;
                            }
                            xpguided[zclass][i_i] = xup;
                        }
                        if (++i_i < 10) {
                            xptab[zclass][i_m][i_i] = -1.0f;
                        }
                        ttab[zclass][i_m] = tsum;
                        xtab[zclass][i_m] = xsum;
                        // Upgoing rays get negative slowness, and pup is negated after the loop to
                        // match.
                        ptab[zclass][i_m] = -ptab[zclass][i_m];
                    }
                    if (i_i < 10) {
                        xpguided[zclass][i_i] = -1.0f;
                    }
                    x0up[zclass] = xup;
                    t0up[zclass] = tup;
                    pup[zclass] = -pup[zclass];
                } else {
                    // Case B3: the station lies below the source, and the same construction runs
                    // downward. lrup is searched from the source down to the station layer, with
                    // ties keeping the shallower layer, and slownesses stay positive.
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case B3:station below source");
                    xptab[zclass][0][0] = 0.0f;
                    i_i = 1;
                    float xbroke = thicknessAboveSource / velocity[sourcelayer.val];
                    xptab[zclass][0][i_i] = 0.0f;
                    xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                    zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] + thicknessAboveSource;
                    for (int layer_i = sourcelayer.val + 1; layer_i < stationlayer[zclass];
                         layer_i++) {
                        i_i += 1;
                        xbroke = xbroke + thickness[layer_i] / velocity[layer_i];
                        xptab[zclass][0][i_i] = 0.0f;
                        xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                        zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] + thickness[layer_i];
                    }
                    i_i += 1;
                    float dbroke = xbroke + stationoffset[zclass] / velocity[stationlayer[zclass]];
                    xptab[zclass][0][i_i] = 0.0f;
                    xpaths[zclass][sourcelayer.val][i_i] = 0.0f;
                    zpaths[zclass][sourcelayer.val][i_i] = zpaths[zclass][sourcelayer.val][i_i - 1] + stationoffset[zclass];
                    if (++i_i < 10) {
                        xptab[zclass][0][i_i] = -1.0f;
                    }
                    if (i_i < 20) {
                        xpaths[zclass][sourcelayer.val][i_i] = -1.0f;
                        zpaths[zclass][sourcelayer.val][i_i] = -1.0f;
                    }
                    t0[zclass][sourcelayer.val] = dbroke;
                    tr[zclass][sourcelayer.val] = dbroke;
                    pr[zclass][sourcelayer.val] = 1.0f / velocity[sourcelayer.val];
                    ttab[zclass][0] = dbroke;
                    xtab[zclass][0] = 0.0f;
                    ptab[zclass][0] = 0.0f;
                    lrup[zclass] = sourcelayer.val;
                    pup[zclass] = 1.0f / velocity[lrup[zclass]];
                    double xmax = pfirst / Math.pow(tdim, 1.5);
                    for (int layer_i = sourcelayer.val + 1; layer_i <= stationlayer[zclass];
                         layer_i++) {
                        if (velocity[layer_i] > velocity[lrup[zclass]]) {
                            lrup[zclass] = layer_i;
                        }
                    }
                    if (lrup[zclass] != sourcelayer.val) {
                        pup[zclass] = 1.0f / velocity[lrup[zclass]];
                        thetaup = Math.asin(velocity[sourcelayer.val] * pup[zclass]);
                        xmax = Math.tan(thetaup) / Math.pow(tdim, 1.5);
                    }
                    double dxy = Math.atan(xmax);
                    float ps = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                    float dsplast = (float) (thicknessAboveSource * Math.tan(dxy));
                    for (int layer_i = sourcelayer.val + 1; layer_i < stationlayer[zclass];
                         layer_i++) {
                        theta = Math.asin(velocity[layer_i] * ps);
                        dsplast = (float) (dsplast + thickness[layer_i] * Math.tan(theta));
                    }
                    theta = Math.asin(velocity[stationlayer[zclass]] * ps);
                    dsplast = (float) (dsplast + stationoffset[zclass] * Math.tan(theta));
                    if (elevation > 10.0f && dsplast > elevation / 200.0f) {
                        xmax *= (elevation / 200.0f / dsplast);
                    }
                    dxy = Math.atan(xmax * Math.pow((tdim - 1), 1.5));
                    ps = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                    dsplast = (float) (thicknessAboveSource * Math.tan(dxy));
                    for (int layer_i = sourcelayer.val + 1; layer_i < stationlayer[zclass];
                         layer_i++) {
                        theta = Math.asin(velocity[layer_i] * ps);
                        dsplast = (float) (dsplast + thickness[layer_i] * Math.tan(theta));
                    }
                    theta = Math.asin(velocity[stationlayer[zclass]] * ps);
                    // The widening here divides by (tdim - 0.9)^1.5, where case B2 uses (tdim -
                    // 0.5)^1.5.
                    if ((float) (dsplast + stationoffset[zclass] * Math.tan(theta)) < 3.0f * htot) {
                        if (lrup[zclass] != sourcelayer.val) {
                            pup[zclass] = 1.0f / velocity[lrup[zclass]];
                            thetaup = Math.asin(velocity[sourcelayer.val] * pup[zclass]);
                            xmax = Math.tan(thetaup) / Math.pow((tdim - 0.9), 1.5);
                        } else {
                            xmax = 3.0 * pfirst / Math.pow(tdim, 1.5);
                        }
                    }
                    float xup = 0.0f;
                    float tup = 0.0f;
                    xpguided[zclass][0] = 0.0f;
                    for (int i_m = 1; i_m < tdim; i_m++) {
                        xptab[zclass][i_m][0] = 0.0f;
                        i_i = 1;
                        dxy = Math.atan(xmax * Math.pow(i_m, 1.5));
                        ptab[zclass][i_m] = (float) (Math.sin(dxy) / velocity[sourcelayer.val]);
                        float xs = (float) (thicknessAboveSource * Math.tan(dxy));
                        float xt = (float) (thicknessAboveSource / Math.cos(dxy) / velocity[sourcelayer.val]);
                        xptab[zclass][i_m][i_i] = xs;
                        if (i_m == tdim - 1) {
                            if (sourcelayer.val != lrup[zclass]) {
                                xup = xs;
                                tup = xt;
                            }
                            xpguided[zclass][i_i] = xup;
                        }
                        for (int layer_i = sourcelayer.val + 1; layer_i < stationlayer[zclass]; layer_i++) {
                            i_i += 1;
                            theta = Math.asin(velocity[layer_i] * ptab[zclass][i_m]);
                            float dx = (float) (thickness[layer_i] * Math.tan(theta));
                            float dt = (float) (thickness[layer_i] / Math.cos(theta) / velocity[layer_i]);
                            xs += dx;
                            xt += dt;
                            xptab[zclass][i_m][i_i] = xs;
                            if (i_m == tdim - 1) {
                                if (layer_i != lrup[zclass]) {
                                    xup += dx;
                                    tup += dt;
                                }
                                xpguided[zclass][i_i] = xup;
                            }
                        }
                        i_i += 1;
                        theta = Math.asin(velocity[stationlayer[zclass]] *
                                ptab[zclass][i_m]);
                        float dx = (float) (stationoffset[zclass] * Math.tan(theta));
                        float dt = (float) (stationoffset[zclass] / Math.cos(theta) /
                                velocity[stationlayer[zclass]]);
                        float xsum = xs + dx;
                        float tsum = xt + dt;
                        xptab[zclass][i_m][i_i] = xsum;
                        if (i_m == tdim - 1) {
                            if (stationlayer[zclass] != lrup[zclass]) {
                                xup += dx;
                                tup += dt;
                            }
                            xpguided[zclass][i_i] = xup;
                        }
                        if (++i_i < 10) {
                            xptab[zclass][i_m][i_i] = -1.0f;
                        }
                        ttab[zclass][i_m] = tsum;
                        xtab[zclass][i_m] = xsum;
                    }
                    if (i_i < 10) {
                        xpguided[zclass][i_i] = -1.0f;
                    }
                    x0up[zclass] = xup;
                    t0up[zclass] = tup;
                }
            } else {
                // Case C, a layer below the source. Only a layer that is also below the station
                // carries a head wave: its ray descends from the source, runs along the layer's
                // top, and rises to the station.
                debugPrint(layer, sourcelayer, stationlayer[zclass], "Case C: layer below source");
                if (layer > stationlayer[zclass]) {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case C1:layer below station");
                    // Same refraction sums as in case A1, with thicknessAboveSource for the source
                    // segment and thicknessAboveStation for the station segment.
                    if (velocity[sourcelayer.val] >= velocity[layer]) {
                        debugPrintNan(zclass, layer);
                        pr[zclass][layer] = 1.1E20f;
                        x0[zclass][layer] = 1.1E20f;
                        t0[zclass][layer] = 1.1E20f;
                        tr[zclass][layer] = 1.1E20f;
                        xpaths[zclass][layer][1] = -1.0f;
                        zpaths[zclass][layer][1] = -1.0f;
                    } else {
                        pr[zclass][layer] = 1.0f / velocity[layer];
                        float xk = 0.0f;
                        float tk = 0.0f;
                        float zz = 0.0f;
                        int inrange = 1;
                        if (velocity[sourcelayer.val] > velocity[layer]) {
                            inrange = 0;
                        } else {
                            theta = Math.asin(velocity[sourcelayer.val] * pr[zclass][layer]);
                            xk = (float) (xk + thicknessAboveSource * Math.tan(theta));
                            tk = (float) (tk + thicknessAboveSource / Math.cos(theta) /
                                    velocity[sourcelayer.val]);
                            zz += thicknessAboveSource / velocity[sourcelayer.val];
                            i_i = 1;
                            xpaths[zclass][layer][i_i] = xk;
                            zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1] +
                                    thicknessAboveSource;
                        }
                        for (int layer_i = sourcelayer.val + 1; layer_i < layer; layer_i++) {
                            if (velocity[layer_i] > velocity[layer] || inrange == 0) {
                                inrange = 0;
                            } else {
                                theta = Math.asin(velocity[layer_i] * pr[zclass][layer]);
                                xk = (float) (xk + thickness[layer_i] * Math.tan(theta));
                                tk = (float) (tk + thickness[layer_i] / Math.cos(theta) / velocity[layer_i]);
                                zz += thickness[layer_i] / velocity[layer_i];
                                i_i += 1;
                                xpaths[zclass][layer][i_i] = xk;
                                zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1]
                                        + thickness[layer_i];
                            }
                        }
                        if (inrange == 1) {
                            // The drawing offset uses the layer above when this is the last layer,
                            // whose own thickness is the 999.9 placeholder.
                            if (layer < nlayer - 1) {
                                zl = thickness[layer] * 0.01f;
                            } else {
                                zl = thickness[layer - 1] * 0.01f;
                            }
                            zpaths[zclass][layer][i_i] += zl;
                            i_i += 1;
                            xpaths[zclass][layer][i_i] = xpaths[zclass][layer][i_i - 1];
                            zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1];
                        }
                        for (int layer_i = layer - 1; layer_i > stationlayer[zclass]; layer_i--) {
                            if (velocity[layer_i] > velocity[layer] || inrange == 0) {
                                inrange = 0;
                            } else {
                                theta = Math.asin(velocity[layer_i] * pr[zclass][layer]);
                                xk = (float) (xk + thickness[layer_i] * Math.tan(theta));
                                tk = (float) (tk + thickness[layer_i] / Math.cos(theta) /
                                        velocity[layer_i]);
                                zz += thickness[layer_i] / velocity[layer_i];
                                i_i += 1;
                                xpaths[zclass][layer][i_i] = xk;
                                zpaths[zclass][layer][i_i] = zpaths[zclass][layer][i_i - 1]
                                        - thickness[layer_i];
                                if (layer_i == layer - 1) {
                                    zpaths[zclass][layer][i_i] -= zl;
                                }
                            }
                        }
                        if (velocity[stationlayer[zclass]] > velocity[layer]
                                || inrange == 0) {
                            inrange = 0;
                        } else {
                            theta = Math.asin(velocity[stationlayer[zclass]] * pr[zclass][layer]);
                            xk = (float) (xk + thicknessAboveStation * Math.tan(theta));
                            tk = (float) (tk + thicknessAboveStation / Math.cos(theta) /
                                    velocity[stationlayer[zclass]]);
                            zz += thicknessAboveStation / velocity[stationlayer[zclass]];
                            i_i += 1;
                            xpaths[zclass][layer][i_i] = xk;
                            // The drawn station depth is kept at 0.01 or more.
                            if (zclassdepth[zclass] < 0.01f) {
                                zpaths[zclass][layer][i_i] = 0.01f;
                            } else {
                                zpaths[zclass][layer][i_i] = zclassdepth[zclass];
                            }
                            if (++i_i < 20) {
                                xpaths[zclass][layer][i_i] = -1.0f;
                                zpaths[zclass][layer][i_i] = -1.0f;
                            }
                        }
                        if (inrange == 1) {
                            x0[zclass][layer] = xk;
                            t0[zclass][layer] = tk;
                            tr[zclass][layer] = zz;
                        } else {
                            debugPrint("invalid");
                            debugPrintNan(zclass, layer);
                            x0[zclass][layer] = 1.1E20f;
                            t0[zclass][layer] = 1.1E20f;
                            tr[zclass][layer] = 1.1E20f;
                            xpaths[zclass][layer][1] = -1.0f;
                            zpaths[zclass][layer][1] = -1.0f;
                        }
                    }
                } else if (layer == stationlayer[zclass]) {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case C2:layer with station");
                    debugPrintNan(zclass, layer);
                    pr[zclass][layer] = 1.1E20f;
                    x0[zclass][layer] = 1.1E20f;
                    t0[zclass][layer] = 1.1E20f;
                    tr[zclass][layer] = 1.1E20f;
                    xpaths[zclass][layer][1] = -1.0f;
                    zpaths[zclass][layer][1] = -1.0f;

                } else {
                    debugPrint(layer, sourcelayer, stationlayer[zclass], "Case C3:layer above station");
                    debugPrintNan(zclass, layer);
                    pr[zclass][layer] = 1.1E20f;
                    x0[zclass][layer] = 1.1E20f;
                    t0[zclass][layer] = 1.1E20f;
                    tr[zclass][layer] = 1.1E20f;
                    xpaths[zclass][layer][1] = -1.0f;
                    zpaths[zclass][layer][1] = -1.0f;
                }
            }
        }
        debugPrint("Raypath finished");

        // With one layer there is only the direct wave, so the chain is just the source layer.
        if (nlayer == 1) {
            xc[zclass][0] = x0[zclass][0];
            tc[zclass][0] = t0[zclass][0];
            lfolink[zclass][0] = -1;
            return 0;
        }

        // Every layer starts out unlinked, and the source layer starts the chain at distance 0.
        for (int layer = 0; layer < nlayer; layer++) {
            xc[zclass][layer] = 1.1E20f;
            tc[zclass][layer] = 1.1E20f;
            lfolink[zclass][layer] = -2;
        }

        xc[zclass][sourcelayer.val] = 0.0f;
        tc[zclass][sourcelayer.val] = t0[zclass][sourcelayer.val];
        lfolink[zclass][sourcelayer.val] = -1;
        float xbest = 1.1E20f;
        float tbest = 1.1E20f;
        // The first link is the reachable layer whose head wave crosses the direct wave at the
        // smallest distance.
        for (int layer = 0; layer < nlayer; layer++) {
            if (layer != sourcelayer.val && x0[zclass][layer] < 1E20f) {
                // With the station in the source layer, the direct wave is t = sqrt(x^2 + le^2)/a,
                // where le is the signed vertical separation. The crossover solves it against the
                // head-wave line t = d + (x - c)/b, taking the plus-sign root of the resulting
                // quadratic.
                if (stationlayer[zclass] == sourcelayer.val) {
                    float dnew = zsource.val - stationoffset[zclass];
                    float a = velocity[sourcelayer.val];
                    float b = velocity[layer];
                    float c = x0[zclass][layer];
                    float d = t0[zclass][layer];
                    float le = dnew;
                    float a1 = a * a - b * b;
                    float b1 = a * a * b * d - c * a * a;
                    xn.val = (float) (-b1 / a1 + Math.sqrt((-c * c * a * a
                            + 2.0f * c * a * a * b * d - d * d * a * a * b * b
                            + le * le * b * b) / a1 + b1 * b1 / (a1 * a1)));
                    tn.val = (xn.val - c) / b + d;
                } else {
                    // Otherwise the crossover comes from the table through cinterpolate. le, the
                    // thickness the ray spends in lrup, is the part of the source or station layer
                    // actually crossed, or a full layer thickness.
                    float le;
                    if (lrup[zclass] == sourcelayer.val) {
                        if (pup[zclass] < 0.0f) {
                            le = zsource.val;
                        } else {
                            le = thicknessAboveSource;
                        }
                    } else if (lrup[zclass] == stationlayer[zclass]) {
                        if (pup[zclass] < 0.0f) {
                            le = thicknessAboveStation;
                        } else {
                            le = stationoffset[zclass];
                        }
                    } else {
                        le = thickness[lrup[zclass]];
                    }
                    cinterpolate(xtab, ttab, tdim, velocity, layer, lrup, x0, t0,
                            xn, tn, x0up[zclass], t0up[zclass], le, zclass);
                }
                if (xbest > xn.val) {
                    xbest = xn.val;
                    tbest = tn.val;
                    lfolink[zclass][sourcelayer.val] = layer;
                }
            }
        }
        // The winner ends the chain for now, and its crossover distance and time become its xc and
        // tc.
        if (lfolink[zclass][sourcelayer.val] > -1) {
            int i_j = lfolink[zclass][sourcelayer.val];
            xc[zclass][i_j] = xbest;
            tc[zclass][i_j] = tbest;
            lfolink[zclass][i_j] = -1;
        }

        // The chain is extended from the current head wave by linking the faster head wave whose
        // line crosses it at the smallest distance. Velocities strictly increase along the chain,
        // so it has no cycle and ends when no faster reachable layer remains.
        for (int i_k = lfolink[zclass][sourcelayer.val]; i_k > -1; i_k = lfolink[zclass][i_k]) {
            xbest = 1.1E20f;
            tbest = 1.1E20f;
            for (int layer = 0; layer < nlayer; layer++) {
                if (layer != sourcelayer.val && layer != i_k && x0[zclass][layer]
                        < 1E20f && velocity[i_k] < velocity[layer]) {
                    // Intersection of two lines t = t0 + (x - x0)/v: x = (v1*v2*(t01 - t02) +
                    // v1*x02 - v2*x01)/(v1 - v2), where 1 is the candidate layer and 2 the current
                    // layer.
                    xn.val = (velocity[layer] * velocity[i_k] * (t0[zclass][layer] -
                            t0[zclass][i_k]) + velocity[layer] * x0[zclass][i_k] -
                            velocity[i_k] * x0[zclass][layer]) /
                            (velocity[layer] - velocity[i_k]);
                    tn.val = t0[zclass][layer] + (xn.val - x0[zclass][layer]) /
                            velocity[layer];
                    if (xbest > xn.val) {
                        xbest = xn.val;
                        tbest = tn.val;
                        lfolink[zclass][i_k] = layer;
                    }
                }
            }
            int i_j = lfolink[zclass][i_k];
            if (i_j > -1) {
                xc[zclass][i_j] = xbest;
                tc[zclass][i_j] = tbest;
                lfolink[zclass][i_j] = -1;
            }
        }

        return 0;

    }


    /**
     * Binary search over one row of an ascending table. With mx 1 the first array is searched
     * against x, otherwise the second array against tt. Callers pass the arrays in swapped order,
     * so the parameter names do not say which table is searched. The stride halves from the power
     * of two above tdim - 1 (256, 128, ... 1 for 450), probing only inside the table, and the
     * result is one past the last probed entry found below the key.
     */
    private int ttlookup(float[][] xtab, float[][] ttab, int tdim, float x,
                         float tt, int mx, int zclass) {
        int lo = 0, it = Integer.highestOneBit(tdim - 1) << 1;
        if (mx == 1) {
            while (it > 1) {
                it /= 2;
                if (lo + it < tdim && xtab[zclass][lo + it] < x) {
                    lo = lo + it;
                }
            }
            // Both branches leave lo at 0 when no probed entry lies below the key, so the smallest
            // result is 1.
            lo++;
        } else {
            while (it > 1) {
                it /= 2;
                if (lo + it < tdim && ttab[zclass][lo + it] < tt) {
                    lo = lo + it;
                }
            }
            lo++;
        }
        return lo;

    }

    private float dist2tt(float dist, int nlayer, float[] velocity, float[][] x0,
                          float[][] t0, float[][] xc, float[][] tc, int nxt,
                          float[][] xtab, float[][] ttab, float[][] ptab,
                          int tdim, float pup, float xup, float tup, int lrup,
                          int[][] lfolink, int sourcelayer, float zsource,
                          int stationlayer, float stationoffset,
                          FloatPtr p, int zclass) {

        int i;
        // The walk follows the chain from the source layer while the next crossover distance is
        // within dist; the layer it reaches gives the first arrival. Example: crossovers at 0, 80
        // and 150 km with dist 100 stop at the layer whose crossover is 80.
        if (nlayer < 1) {
            i = sourcelayer;
            int n = lfolink[zclass][i];
            while (n > -1) {
                if (xc[zclass][n] > dist) {
                    break;
                }
                i = n;
                n = lfolink[zclass][i];
            }
        } else {
            i = nlayer - 1;
            if (x0[zclass][i] > 1E20f) {
                return -1;
            }
        }
        float tt;
        if (i == sourcelayer) {
            // Station in the source layer: a straight ray over the vertical separation, with the
            // slowness computed from vp_layer.
            if (i == stationlayer) {
                float dtt = dist;
                float delz = zsource - stationoffset;
                tt = (float) Math.sqrt(dtt * dtt + delz * delz) / velocity[sourcelayer];
                double theta = Math.atan2(dtt, delz);
                p.val = (float) (1.0f / vp_layer[sourcelayer] * Math.sin(theta));
            } else {
                // xtab is searched for dist (mode 0 searches the second array passed), and time
                // and slowness are interpolated linearly between samples j and j + 1.
                int j = ttlookup(ttab, xtab, tdim, -1.0f, dist, 0, zclass);
                if (j < tdim - 1) {
                    tt = ttab[zclass][j] + (dist - xtab[zclass][j]) /
                            (xtab[zclass][j + 1] - xtab[zclass][j]) *
                            (ttab[zclass][j + 1] - ttab[zclass][j]);
                    p.val = ptab[zclass][j] + (dist - xtab[zclass][j]) / (xtab[zclass][j + 1] - xtab[zclass][j]) *
                            (ptab[zclass][j + 1] - ptab[zclass][j]);
                } else {
                    // Past the table, the time continues on the straight line through (xup, tup)
                    // at the lrup velocity, with slowness pup.
                    tt = (dist - xup) / velocity[lrup] + tup;
                    p.val = pup;
                }
            }
        } else {
            // Head wave: start from the layer's crossover point and add the remaining distance at
            // that layer's velocity. Example: xc 80 km, tc 14 s, v 8 km/s and dist 120 km give 19
            // s.
            tt = (dist - xc[zclass][i]) / velocity[i] + tc[zclass][i];
            p.val = 1.0f / velocity[i];
        }
        return tt;

    }


    /**
     * Travel time at distance d from the simul source, for phase 0 (P) or 1 (S), written to tt
     * with the slowness in p. Returns -1 for too many layers, -2 for a class outside 0..zclassmax,
     * a failing ttsetup status, -4 for a layer argument above nlayer, and 0 otherwise. With
     * epiz_simul above 1E20 it returns 0 without touching tt.
     */
    private int ttsimul(FloatPtr d, int layer, int phase,
                        int zclass, FloatPtr tt, FloatPtr p) {
        int istat;
        FloatPtr tts = new FloatPtr();
        if (nlayer > LAYMAX) {
            return -1;
        }
        if (zclass < 0 || zclass > zclassmax) {
            return -2;
        }
        if (epiz_simul > 1E20f) {
            return 0;
        }
        // The simul tables of every class are rebuilt when the depth has moved by more than 1e-6
        // since the last build. A failing ttsetup returns before depth_simul is updated, so the
        // next call tries again.
        if (Math.abs(epiz_simul - depth_simul) > 1e-06) {
            for (int i = 0; i < zclassmax + 1; i++) {
                debugPrint("enter ttsetup");
                if (0 != (istat =
                        ttsetup(vp_layer, d_layer, nlayer,
                                (float) epiz_simul, zclassdepth,
                                sourcesimullayer, dupsourcesimul,
                                stationlayer, dupstation, trpsimul, prpsimul,
                                x0psimul, t0psimul, xcpsimul, tcpsimul,
                                lfolinkpsimul, ptabpsimul, xtabpsimul,
                                ttabpsimul, TTDIM, puppsimul, x0uppsimul,
                                t0uppsimul, lruppsimul, xpathsPsimul,
                                zpathsPsimul, xptabpsimul, xpguidedpsimul, i))) {
                    return istat;
                }
                if (vp2vs < 1.0f) {
                    debugPrint("enter ttsetup");
                    if (0 != (istat =
                            ttsetup(vs_layer, d_layer, nlayer,
                                    (float) epiz_simul, zclassdepth,
                                    sourcesimullayer, dupsourcesimul,
                                    stationlayer, dupstation, trssimul, prssimul,
                                    x0ssimul, t0ssimul, xcssimul, tcssimul,
                                    lfolinkssimul, ptabssimul, xtabssimul,
                                    ttabssimul, TTDIM, pupssimul, x0upssimul,
                                    t0upssimul, lrupssimul, xpathsSsimul,
                                    zpathsSsimul, xptabssimul, xpguidedssimul, i))) {
                        return istat;
                    }
                } else {
                    // Without separate S velocities, the S tables are the P tables with times and
                    // slownesses multiplied by vp2vs and distances kept. Example: vp2vs 1.73 turns
                    // a 2.0 s intercept time into 3.46 s.
                    for (int j = 0; j < 10; j++) {
                        prssimul[i][j] = prpsimul[i][j] * vp2vs;
                        x0ssimul[i][j] = x0psimul[i][j];
                        t0ssimul[i][j] = t0psimul[i][j] * vp2vs;
                        xcssimul[i][j] = xcpsimul[i][j];
                        tcssimul[i][j] = tcpsimul[i][j] * vp2vs;
                        trssimul[i][j] = trpsimul[i][j] * vp2vs;
                        lfolinkssimul[i][j] = lfolinkpsimul[i][j];
                    }
                    for (int j = 0; j < 450; j++) {
                        ptabssimul[i][j] = ptabpsimul[i][j] * vp2vs;
                        xtabssimul[i][j] = xtabpsimul[i][j];
                        ttabssimul[i][j] = ttabpsimul[i][j] * vp2vs;
                    }
                    pupssimul[i] = puppsimul[i] * vp2vs;
                    x0upssimul[i] = x0uppsimul[i];
                    t0upssimul[i] = t0uppsimul[i] * vp2vs;
                    lrupssimul[i] = lruppsimul[i];
                    for (int j = 0; j < 10; j++) {
                        for (int k = 0; k < 20; k++) {
                            xpathsSsimul[i][j][k] = xpathsPsimul[i][j][k];
                            zpathsSsimul[i][j][k] = zpathsPsimul[i][j][k];
                        }
                    }
                }
            }
            depth_simul = epiz_simul;
        }
        if (layer > nlayer) {
            return -4;
        }
        // P, or S when S is scaled P: the P time is multiplied by vp2vs for phase 1, and p keeps
        // the P slowness.
        if (phase == 0 || vp2vs >= 1.0f) {
            tts.val = dist2tt(d.val, layer, vp_layer, x0psimul, t0psimul,
                    xcpsimul, tcpsimul, nlayer, xtabpsimul, ttabpsimul,
                    ptabpsimul, TTDIM, puppsimul[zclass], x0uppsimul[zclass],
                    t0uppsimul[zclass], lruppsimul[zclass], lfolinkpsimul,
                    sourcesimullayer.val, dupsourcesimul.val, stationlayer[zclass],
                    dupstation[zclass], p, zclass);
            if (phase == 1) {
                tts.val = vp2vs * tts.val;
            }
        } else {
            tts.val = dist2tt(d.val, layer, vs_layer, x0ssimul, t0ssimul,
                    xcssimul, tcssimul, nlayer, xtabssimul, ttabssimul,
                    ptabssimul, TTDIM, pupssimul[zclass], x0upssimul[zclass],
                    t0upssimul[zclass], lrupssimul[zclass], lfolinkssimul,
                    sourcesimullayer.val, dupsourcesimul.val, stationlayer[zclass],
                    dupstation[zclass], p, zclass);
        }
        tt.val = tts.val;
        return 0;
    }

    /**
     * Zeroes the simulated times of the first nstatlist stations; slocreg keeps its values.
     */
    void erase() {
        for (int i = 0; i < nstatlist; i++) {
            psimul[i] = 0.0;
            ssimul[i] = 0.0;
            pgsimul[i] = 0.0;
            lgsimul[i] = 0.0;
        }
    }

    /**
     * Simulates arrival times at every station for an epicentre at (lonkm, latkm) and depth
     * depthkm, rounded to multiples of 1/tolerance. Stations in the first-arrival regime get
     * first-arrival P and S, with Pg and lgsimul set to zero. Stations in regime 1 get P and S of
     * the phase selected by pnlayer, lgsimul equal to 1.08 times an S time, and Pg from pglayer.
     */
    public void episimul(int i_i, float tolerance, float lonkm, float latkm,
                         float depthkm, int izomit) {
        LogUtil.info(getClass(), "Start Simulation for epidepth_simul=" + depthkm);
        if (!layerModelValid) {
            return;
        }

        epix_simul = lonkm;

        epiy_simul = latkm;
        epiz_simul = depthkm;
        if (epiz_simul < 0) {
            LogUtil.warn(getClass(), "Source depth is above highest zClass! Source moved down for simulation.");
        }
        // Negative depths are raised to Float.MIN_VALUE, the smallest positive float, which places
        // the source at the top of layer 0.
        epiz_simul = Math.max(epiz_simul, Float.MIN_VALUE);

        FloatPtr t = new FloatPtr(1f);
        FloatPtr tt = new FloatPtr();
        FloatPtr p_loc = new FloatPtr();

        double tsquo, squo, quo;
        // Coordinates above 1E20 in both x and y clear all results.
        if (epix_simul > 1E20f && epiy_simul > 1E20f) {
            erase();
            return;
        }


        debugPrint("enter ttsimul");
        // This call with class 0 makes the simul tables current before the loop reads xcpsimul and
        // sourcesimullayer.
        ttsimul(t, -1, 0, 0, tt, p_loc);
        for (int i_j = 0; i_j < nstatlist; i_j++) {

            // Epicentral distance from the epicentre to station i_j.
            double tmp = epix_simul - statlocx[i_j];
            t.val = (float) Math.sqrt(tmp * tmp + (epiy_simul - statlocy[i_j]) *
                    (epiy_simul - statlocy[i_j]));
            if (pnlayer == -1) {
                locreg = 0;
                slocreg[i_j] = 0;
            } else {
                if (locreg == 0) {
                    // With locreg 0, a station enters regime 1 when it lies beyond its class's
                    // crossover distance of layer pnlayer - 1 and that layer is below the source
                    // layer; otherwise its regime is -1.
                    if (t.val > xcpsimul[zclass[i_j]][pnlayer - 1] && pnlayer - 1 > sourcesimullayer.val) {
                        slocreg[i_j] = 1;
                    } else {
                        slocreg[i_j] = -1;
                    }
                } else {
                    if (!(t.val <= xcpsimul[zclass[i_j]][pnlayer - 1]) && pnlayer - 1 > sourcesimullayer.val) {
                        slocreg[i_j] = -1;
                    } else {
                        slocreg[i_j] = 0;
                    }
                }
            }
            if ((locreg == 0 && slocreg[i_j] == -1) || slocreg[i_j] == 0) {
                debugPrint("enter ttsimul");
                ttsimul(t, -1, 0, zclass[i_j], tt, p_loc);
                // Rounding to the tolerance grid is floor(t * tolerance + 0.5) / tolerance.
                // Example: tolerance 10 and 12.347 s give floor(123.97) / 10 = 12.3 s.
                quo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                psimul[i_j] = quo;
                if (vp2vs >= 1) {
                    tt.val = vp2vs * tt.val;
                } else {
                    debugPrint("enter ttsimul");
                    ttsimul(t, -1, 1, zclass[i_j], tt, p_loc);
                }
                squo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                ssimul[i_j] = squo;
                pgsimul[i_j] = 0;
                lgsimul[i_j] = 0;
            } else {
                debugPrint("enter ttsimul");
                // In regime 1, P and S come from the phase that the layer argument pnlayer
                // selects. A negative time means no such wave, and zeroes P, S and lgsimul.
                ttsimul(t, pnlayer, 0, zclass[i_j], tt, p_loc);
                if (tt.val >= 0) {
                    quo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                    psimul[i_j] = quo;
                    if (vp2vs >= 1) {
                        tt.val = vp2vs * tt.val;
                    } else {
                        debugPrint("enter ttsimul");
                        ttsimul(t, pnlayer, 1, zclass[i_j], tt, p_loc);
                    }
                    squo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                    ssimul[i_j] = squo;
                    // lgsimul is 1.08 times the S time that was just rounded, then rounded again.
                    tt.val = 1.08f * tt.val;
                    tsquo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                    lgsimul[i_j] = tsquo;
                } else {
                    psimul[i_j] = 0;
                    ssimul[i_j] = 0;
                    lgsimul[i_j] = 0;
                }

                debugPrint("enter ttsimul");
                // Pg comes from the layer argument pglayer. When lgsimul is still zero or below,
                // it is filled from this phase's S time times 1.08.
                ttsimul(t, pglayer, 0, zclass[i_j], tt, p_loc);
                if (tt.val >= 0) {
                    quo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                    pgsimul[i_j] = quo;
                    if (lgsimul[i_j] < 1e-20) {
                        if (vp2vs >= 1) {
                            tt.val = vp2vs * tt.val;
                        } else {
                            debugPrint("enter ttsimul");
                            ttsimul(t, pglayer, 1, zclass[i_j], tt, p_loc);
                        }
                        tt.val = 1.08f * tt.val;
                        tsquo = Math.floor((double) tt.val * tolerance + 0.5) / tolerance;
                        lgsimul[i_j] = tsquo;
                    }
                }
            }
        }
        // When izomit names a station whose P time is zero or below, every station is cleared,
        // provided that station is in the first-arrival regime or i_i is 0 or 1.
        if (izomit > -1) {
            if (((locreg == 0 && slocreg[izomit] == -1) || slocreg[izomit] == 0
                    || i_i == 0 || i_i == 1) && psimul[izomit] < 1e-20) {
                erase();
                return;
            }
        }
    }

    /**
     * Inverse of dist2tt: the horizontal distance at which the selected phase arrives at time tt.
     * It uses the same phase selection and returns -1 for an unreachable layer.
     */
    private float tt2dist(float tt, int nlayer, float[] velocity, float[][] x0,
                          float[][] t0, float[][] xc, float[][] tc, int nxt,
                          float[][] xtab, float[][] ttab, int tdim,
                          float xup, float tup, int lrup, int[][] lfolink,
                          int sourcelayer, float zsource, int stationlayer,
                          float stationoffset, int zclass) {

        int i, j, n;
        float tsq, odd, dnew;

        // The chain is walked by crossover time instead of distance.
        if (nlayer < 1) {
            i = sourcelayer;
            n = lfolink[zclass][i];
            while (n > -1) {
                if (tc[zclass][n] > tt) {
                    break;
                }
                i = n;
                n = lfolink[zclass][i];
            }
        } else {
            i = nlayer - 1;
            if (t0[zclass][i] > 1E20f) {
                return -1;
            }
        }

        if (i == sourcelayer) {
            if (i == stationlayer) {
                // Same layer: the distance is sqrt((tt*v)^2 - dz^2), from the slant length tt*v
                // and the vertical separation dz, or -1 when tt is shorter than the vertical time.
                // Example: v 6, tt 1 s and dz 3 km give sqrt(36 - 9) = 5.2 km.
                dnew = tt * velocity[sourcelayer];
                tsq = zsource - stationoffset;
                odd = dnew * dnew;
                tsq = tsq * tsq;
                if (odd >= tsq) {
                    dnew = (float) Math.sqrt(odd - tsq);
                } else {
                    dnew = -1;
                }
            } else {
                // ttab is searched for tt (mode 1 searches the first array passed), and the
                // distance is interpolated linearly.
                j = ttlookup(ttab, xtab, tdim, tt, -1.0f, 1, zclass);
                if (j < tdim - 1) {
                    dnew = xtab[zclass][j] + (tt - ttab[zclass][j]) /
                            (ttab[zclass][j + 1] - ttab[zclass][j]) *
                            (xtab[zclass][j + 1] - xtab[zclass][j]);
                } else {
                    // Past the table, the distance grows at the lrup velocity from (xup, tup).
                    dnew = (tt - tup) * velocity[lrup] + xup;
                }
            }
        } else {
            // Head wave: t = tc + (x - xc)/v is inverted for x.
            dnew = (tt - tc[zclass][i]) * velocity[i] + xc[zclass][i];
        }
        return dnew;

    }


    /**
     * Force-set travel-time service. inway selects the direction: 0 turns distance x into time tt,
     * 1 turns time tt into distance x, 2 turns an S-P time in tt into distance x, and 3 does
     * nothing. outway 0 means P and 1 means S, and layer selects the phase as in dist2tt. Returns
     * -1, -2, a failing ttsetup status, -4 for a layer argument above nlayer, -5 for an unknown
     * inway, and 0 otherwise.
     */
    private int ttcalc(FloatPtr x, int layer, int outway, int inway,
                       int zc, FloatPtr tt) {
        int istat;
        FloatPtr p = new FloatPtr();
        if (nlayer > LAYMAX) {
            return -1;
        } else if (zc < 0 || zc > zclassmax) {
            return -2;
        }
        // The force tables of every class are rebuilt when epiz_force has moved by more than 1e-6;
        // the S tables are built from vs_layer or scaled from P, as in ttsimul.
        if (Math.abs(epiz_force - depth_force) > 1e-06) {
            for (int i = 0; i < zclassmax + 1; i++) {
                debugPrint("enter ttsetup");
                if (0 != (istat =
                        ttsetup(vp_layer, d_layer, nlayer,
                                (float) epiz_force, zclassdepth,
                                sourceforcelayer, dupsourceforce,
                                stationlayer, dupstation, trp, prp,
                                x0p, t0p, xcp, tcp, lfolinkp, ptabp,
                                xtabp, ttabp, TTDIM, pupp, x0upp,
                                t0upp, lrupp, xpathsP, zpathsP,
                                xptabl, xpguidedl, i)))
                    return istat;
                if (vp2vs < 1.0f) {
                    debugPrint("enter ttsetup");
                    if (0 != (istat =
                            ttsetup(vs_layer, d_layer, nlayer,
                                    (float) epiz_force, zclassdepth,
                                    sourceforcelayer, dupsourceforce,
                                    stationlayer, dupstation, trs, prs,
                                    x0s, t0s, xcs, tcs, lfolinks, ptabs,
                                    xtabs, ttabs, TTDIM, pups, x0ups,
                                    t0ups, lrups, xpathsS, zpathsS,
                                    xptabl, xpguidedl, i)))
                        return istat;
                } else {
                    for (int j = 0; j < 10; j++) {
                        prs[i][j] = prp[i][j] * vp2vs;
                        x0s[i][j] = x0p[i][j];
                        t0s[i][j] = t0p[i][j] * vp2vs;
                        xcs[i][j] = xcp[i][j];
                        tcs[i][j] = tcp[i][j] * vp2vs;
                        trs[i][j] = trp[i][j] * vp2vs;
                        lfolinks[i][j] = lfolinkp[i][j];
                    }
                    for (int j = 0; j < 450; j++) {
                        ptabs[i][j] = ptabp[i][j] * vp2vs;
                        xtabs[i][j] = xtabp[i][j];
                        ttabs[i][j] = ttabp[i][j] * vp2vs;
                    }
                    pups[i] = pupp[i] * vp2vs;
                    x0ups[i] = x0upp[i];
                    t0ups[i] = t0upp[i] * vp2vs;
                    lrups[i] = lrupp[i];
                    for (int j = 0; j < 10; j++) {
                        for (int k = 0; k < 20; k++) {
                            xpathsS[i][j][k] = xpathsP[i][j][k];
                            zpathsS[i][j][k] = zpathsP[i][j][k];
                        }
                    }
                }
            }
            depth_force = epiz_force;
            // The class-0 intercepts and crossovers are copied into the one-dimensional x0, t0, xc
            // and tc.
            for (int i1 = 0; i1 < 10; i1++) {
                x0[i1] = x0p[0][i1];
                t0[i1] = t0p[0][i1];
                xc[i1] = xcp[0][i1];
                tc[i1] = tcp[0][i1];
            }

        }
        if (layer > nlayer) {
            return -4;
        }
        if (inway == 0) {
            if (outway == 0 || vp2vs >= 1.0f) {
                tt.val = dist2tt(x.val, layer, vp_layer, x0p, t0p, xcp, tcp,
                        nlayer, xtabp, ttabp, ptabp, TTDIM, pupp[zc], x0upp[zc],
                        t0upp[zc], lrupp[zc], lfolinkp, sourceforcelayer.val,
                        dupsourceforce.val, stationlayer[zc], dupstation[zc],
                        p, zc);
                if (outway == 1) {
                    tt.val = vp2vs * tt.val;
                }
            } else {
                tt.val = dist2tt(x.val, layer, vs_layer, x0s, t0s, xcs, tcs,
                        nlayer, xtabs, ttabs, ptabs, TTDIM, pups[zc], x0ups[zc],
                        t0ups[zc], lrups[zc], lfolinks, sourceforcelayer.val,
                        dupsourceforce.val, stationlayer[zc], dupstation[zc],
                        p, zc);
            }
        } else if (inway == 1) {
            // A time of zero or less maps to distance -1 without any table lookup.
            float tts = tt.val;
            if (tts <= 0.0f) {
                x.val = -1;
                return 0;
            }
            if (outway == 0 || vp2vs >= 1.0f) {
                if (outway == 1) {
                    // Scaled S: dividing an S time by vp2vs gives the P time at the same distance.
                    tts = tts / vp2vs;
                }
                x.val = tt2dist(tts, layer, vp_layer, x0p, t0p, xcp, tcp,
                        nlayer, xtabp, ttabp, TTDIM, x0upp[zc], t0upp[zc],
                        lrupp[zc], lfolinkp, sourceforcelayer.val,
                        dupsourceforce.val, stationlayer[zc], dupstation[zc],
                        zc);
            } else {
                x.val = tt2dist(tts, layer, vs_layer, x0s, t0s, xcs, tcs,
                        nlayer, xtabs, ttabs, TTDIM, x0ups[zc], t0ups[zc],
                        lrups[zc], lfolinks, sourceforcelayer.val,
                        dupsourceforce.val, stationlayer[zc], dupstation[zc],
                        zc);
            }
        } else if (inway == 2) {
            if (!(vp2vs > 1.0f)) {
                // separate S model: iterate the distance until the S-P time matches
                float tts = tt.val / 0.78f;
                if (tts <= 0.0f) {
                    x.val = -1;
                    return 0;
                }
                float dist = tt2dist(tts, layer, vp_layer, x0p, t0p, xcp, tcp,
                        nlayer, xtabp, ttabp, TTDIM, x0upp[zc], t0upp[zc],
                        lrupp[zc], lfolinkp, sourceforcelayer.val,
                        dupsourceforce.val, stationlayer[zc], dupstation[zc],
                        zc);
                int failed = 1;
                // Up to 100 corrections: compare the modelled S-P time at dist with the target and
                // stop once within 2% of it. Otherwise dist moves by |dt| / 0.79999995 * 3,
                // decreasing when the modelled S-P is too large and increasing otherwise. After
                // 100 steps the last distance is returned.
                for (int j = 0; j < 100; j++) {
                    float tp = dist2tt(dist, layer, vp_layer, x0p, t0p, xcp, tcp,
                            nlayer, xtabp, ttabp, ptabp, TTDIM, pupp[zc], x0upp[zc],
                            t0upp[zc], lrupp[zc], lfolinkp, sourceforcelayer.val,
                            dupsourceforce.val, stationlayer[zc], dupstation[zc],
                            p, zc);
                    float tsp = dist2tt(dist, layer, vs_layer, x0s, t0s, xcs, tcs,
                            nlayer, xtabs, ttabs, ptabs, TTDIM, pups[zc],
                            x0ups[zc], t0ups[zc], lrups[zc], lfolinks,
                            sourceforcelayer.val, dupsourceforce.val,
                            stationlayer[zc], dupstation[zc], p, zc);
                    float dt = tt.val - (tsp - tp);
                    if (Math.abs(dt) < tt.val * 0.02f) {
                        failed = 0;
                        break;
                    }
                    float dxsp = Math.abs(dt) / 0.79999995f * 3.0f;
                    if (dt < 0) {
                        dist -= dxsp;
                    } else {
                        dist += dxsp;
                    }
                }
                x.val = dist;
                return 0;
            }
            // With vp2vs above 1, S-P = (vp2vs - 1) times the P time, so the P time follows
            // directly. Example: vp2vs 1.75 and S-P 3 s give a 4 s P time, which is then turned
            // into a distance.
            float tts = tt.val / (vp2vs - 1.0f);
            if (tts <= 0.0f) {
                x.val = -1;
                return 0;
            }
            x.val = tt2dist(tts, layer, vp_layer, x0p, t0p, xcp, tcp,
                    nlayer, xtabp, ttabp, TTDIM, x0upp[zc], t0upp[zc],
                    lrupp[zc], lfolinkp, sourceforcelayer.val,
                    dupsourceforce.val, stationlayer[zc], dupstation[zc],
                    zc);
        } else if (inway != 3) {
            return -5;
        }
        return 0;

    }

    /**
     * Traces the epicentres whose arrival times at stations (x1, y1) and (x2, y2) fit tt1 and tt2
     * for a common origin time, filling hnpts points as two mirrored branches and returning the
     * number of point pairs. For each trial origin time tshift, both travel times are turned into
     * radii with ttcalc and the two circles are intersected. Returns 0 for an odd hnpts or
     * coincident stations, and -10 for an invalid model.
     */
    public int hyperbola(float x1, float y1, int layer1, float x2,
                         float y2, int layer2, float[] latkm, float[] lonkm,
                         int hnpts, double tt1, double tt2, float t0, float dt) {
        if (!layerModelValid) {
            return -10;
        }
        int failed = 0;
        FloatPtr r1 = _hyperbolae_r1;
        FloatPtr r2 = _hyperbolae_r2;
        FloatPtr td1 = _hyperbolae_td1;
        FloatPtr td2 = _hyperbolae_td2;
        if (hnpts % 2 != 0) {
            return 0;
        }
        if (Math.abs(x1 - x2) < 1e-10 && Math.abs(y1 - y2) < 1e-10) {
            return 0;
        }
        // Half the points fill each branch, and p is the coarse origin-time step. Example: hnpts
        // 200, t0 10 and dt 0 give 100 points per branch and p = 0.1.
        int i_i = hnpts / 2;
        double p = ((double) t0 - dt) / i_i;
        float dx = x2 - x1;
        float dz = y2 - y1;
        double tmin;
        if (tt1 < tt2) {
            tmin = tt1;
        } else {
            tmin = tt2;
        }
        int n = 0;
        int i_j = 0;
        // Origin times start one step below the earlier arrival minus dt and move earlier, so both
        // travel times grow.
        double tshift = tmin - dt - p * (i_j + 1);
        while (i_j < i_i && n < i_i) {
            td1.val = (float) (tt1 - tshift);
            td2.val = (float) (tt2 - tshift);
            // layer1 and layer2 go to ttcalc as class indices, and the layer argument -1 selects
            // first arrivals.
            ttcalc(r1, -1, 0, 1, layer1, td1);
            ttcalc(r2, -1, 0, 1, layer2, td2);
            if (r1.val > 0 && r2.val > 0) {
                r1.val = r1.val * r1.val;
                r2.val = r2.val * r2.val;
                // Circle intersection with d^2 = dx^2 + dz^2. dh = ((r1^2 - r2^2)/d^2 - 1)/2
                // places the foot of the chord on the station line relative to station 2, and dv =
                // (r2^2 - dh^2 d^2)/d^2 is the squared half-chord over d^2. A dv of 0 or less
                // means the circles do not meet.
                float dnew = dx * dx + dz * dz;
                float zoff = 0.0f;
                float dh = ((r1.val - r2.val) / dnew - 1) / 2;
                float dv = (r2.val - dh * dh * dnew - zoff) / dnew;
                if (dv > 0) {
                    if (failed == 0) {
                        // first hit: step back to find the onset more precisely
                        tshift += 0.9 * p;
                        if (tshift >= tmin - dt) {
                            tshift = tmin - dt - 0.1 * p;
                        }
                        failed = 1;
                        continue;
                    }
                    float discrim = (float) Math.sqrt(dv);
                    // The two intersections are written outward from the middle, at index i_i - 1
                    // - n on one side and i_i + n on the other. The first array takes x values and
                    // the second takes y values.
                    latkm[i_i - 1 - n] = x2 + dh * dx + discrim * dz;
                    lonkm[i_i - 1 - n] = y2 + dh * dz - discrim * dx;
                    latkm[i_i + n] = x2 + dh * dx - discrim * dz;
                    lonkm[i_i + n] = y2 + dh * dz + discrim * dx;
                    n++;
                    if (failed < 9) {
                        failed++;
                    }
                }
            }
            // failed counts hits up to 9. While it is below 9, origin times move in tenths of p,
            // and i_j advances whenever a coarse step is passed. Fine steps continue only through
            // the first quarter of the coarse steps.
            if (failed < 9) {
                tshift -= 0.1 * p;
                if (tshift <= tmin - dt - p * (i_j + 2)) {
                    i_j++;
                }
                if (i_j < i_i / 4) {
                    continue;
                }
            }
            // Coarse step: jump to the next multiple of p below the starting time.
            i_j++;
            tshift = tmin - dt - p * (i_j + 1);
        }
        return n;

    }

    /**
     * Finds the distance from station i to a source whose S-P time is tt2 - tt1 and stores it in
     * sp_radius. The P travel time for that distance, rounded to steps of 1/tt, goes into sp_td.
     * Returns 0 on success; -1 for a bad station index, -2 for NaN times or -3 when no positive
     * distance results, each resetting both results to NaN; and -10 for an invalid model.
     */
    public int calcRadius(int i, double tt1, double tt2, double tt) {
        if (!layerModelValid) {
            return -10;
        }
        if (i < 0 || i >= nstatlist) {
            spReset();
            return -1;
        }

        if (Double.isNaN(tt1) || Double.isNaN(tt2)) {
            spReset();
            return -2;
        }
        int i_i = i;
        _calcRadius_td.val = (float) (tt2 - tt1);
        ttcalc(_calcRadius_radius, -1, 0, 2, zclass[i_i], _calcRadius_td);
        if (_calcRadius_radius.val > 0) {
            // The second call feeds the radius back in as input and overwrites the time holder
            // with the P travel time at that radius.
            ttcalc(_calcRadius_radius, -1, 0, 0, zclass[i_i], _calcRadius_td);
            sp_radius = _calcRadius_radius.val;
            // Example: tt 100 rounds 4.567 s to floor(457.2) / 100 = 4.57 s.
            sp_td = Math.floor(_calcRadius_td.val * tt + 0.5) / tt;
            return 0;
        } else {
            spReset();
            return -3;
        }
    }

    /**
     * Writes points of a circle of the given radius around (x, y) and returns their count: none
     * below radius 0.01, npts/4 below 10, npts/2 below 50, and npts otherwise. Points start at
     * angle 0 and step by 2*pi/n. Example: npts 100 and radius 20 give 50 points 7.2 degrees
     * apart.
     */
    public int circle(float x, float y, float[] latkm, float[] lonkm, int npts, float radius) {

        int n;

        if (radius < 0.01f) {
            return 0;
        }
        if (radius < 10.0f) {
            n = npts / 4;
        } else if (radius < 50.0f) {
            n = npts / 2;
        } else {
            n = npts;
        }
        double a = 0.0;
        double p = 2.0 * Math.PI / n;
        for (int i = 0; i < n; i++) {
            latkm[i] = x + radius * (float) Math.cos(a);
            lonkm[i] = y + radius * (float) Math.sin(a);
            a += p;
        }
        return n;
    }

    void updateradius(int i_i) {
        throw new UnsupportedOperationException("public double[] getPrays() is not implementeds");
    }

    private int layerstack(double td, double p, double a, float b) {
        throw new UnsupportedOperationException("public double[] getPrays() is not implementeds");
    }

    /**
     * Returns the live array rather than a copy, so later episimul or erase calls change what the
     * caller holds; it has STMAX entries.
     */
    public double[] getPsimul() {
        return psimul;
    }

    public double[] getPrays() {
        throw new UnsupportedOperationException("public double[] getPrays() is not implementeds");
    }

    /**
     * Returns the live S array, which later episimul or erase calls also change.
     */
    public double[] getSsimul() {
        return ssimul;
    }

    public String printLayer(int i_i, String s) {
        return "printLayer not implemented";
    }

    /**
     * Turns times t1 and t2 at stations (xs, ys) and (x1, y1) into radii and intersects the two
     * circles. The intersection on the same side of the station line as (xprs, yprs) is written to
     * xm and ym. Returns false when a point was found, and true when a radius is not positive or
     * the circles do not meet.
     */
    private boolean hypermatch(float xs, float ys,
                               int layer1, float x1, float y1, int layer2,
                               FloatPtr xm, FloatPtr ym,
                               float t1, float t2, float xprs, float yprs) {
        _hypermatch_t1.val = t1;
        _hypermatch_t2.val = t2;
        float dx = x1 - xs;
        float dz = y1 - ys;
        ttcalc(_hypermatch_r1, -1, 0, 1, layer1, _hypermatch_t1);
        ttcalc(_hypermatch_r2, -1, 0, 1, layer2, _hypermatch_t2);
        float r1 = _hypermatch_r1.val;
        float r2 = _hypermatch_r2.val;

        if (r1 > 0 && r2 > 0) {
            r1 = r1 * r1;
            r2 = r2 * r2;
            float dmag = dx * dx + dz * dz;
            float zoff = 0.0f;
            float offdir = ((r1 - r2) / dmag - 1) / 2;
            float discrim = (r2 - offdir * offdir * dmag - zoff) / dmag;
            if (discrim > 0) {
                discrim = (float) Math.sqrt(discrim);
                int oside;
                // Side test: the station line is evaluated at xprs and compared with yprs, with
                // the sign flipped when dx is negative; a vertical station line compares x
                // coordinates instead.
                if (dx != 0) {
                    float tmp = dz / dx;
                    oside = (tmp * xprs + (ys - tmp * xs)) - yprs > 0 ? 1 : -1;
                    if (dx < 0) {
                        oside = -oside;
                    }
                } else if ((dz > 0 && xprs >= xs) || (dz < 0 && xprs <= xs)) {
                    oside = 1;
                } else {
                    oside = -1;
                }
                if (oside == 1) {
                    xm.val = x1 + offdir * dx + discrim * dz;
                    ym.val = y1 + offdir * dz - discrim * dx;
                } else {
                    xm.val = x1 + offdir * dx - discrim * dz;
                    ym.val = y1 + offdir * dz + discrim * dx;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Scores how well trial point (xprs, yprs) fits two sets of arrival times ta and tb. For each
     * station pair, the shift between the circle intersections matching the ta and tb time
     * differences is recorded as a vector. Returns recti_me, the mean vector's length as a
     * percentage of the mean vector length; -1 when fewer than two pairs fit or the mean length is
     * 0.001 or less; and -10 for an invalid model.
     */
    public float hypolocme(int i_criteria, double[] ta, double[] tb,
                           float xprs, float yprs, float resolution, double limit) {
        if (!layerModelValid) {
            return -10f;
        }
        int nfit = 0;
        float mag = 0.0f;

        _hypolocme_t1.val = 0;
        _hypolocme_t2.val = 0;
        float tshift = 0;
        // tshift is the vertical P time from the model top down to epiz_force, summed layer by
        // layer. Example: layers 5 and 10 km thick at 5 and 6 km/s, with depth 8, give 5/5 + 3/6 =
        // 1.5 s.
        float tms = (float) epiz_force;
        for (int layer = 0; layer < nlayer; layer++) {
            if (tms > d_layer[layer]) {
                tshift += d_layer[layer] / vp_layer[layer];
                tms -= d_layer[layer];
            } else {
                tshift += tms / vp_layer[layer];
                break;
            }
        }

        xprsd_me = 0;
        yprsd_me = 0;
        recti_me = -1f;

        for (int i_jj = 1; i_jj <= nstatlist; i_jj++) {
            int i_j = i_jj - 1;
            if (i_j < 0 || i_j >= nstatlist) {
                return Float.NaN;
            }

            for (int i_kk = i_jj + 1; i_kk <= nstatlist; i_kk++) {
                int i_k = i_kk - 1;
                // A pair counts only with positive times at both stations in both sets and a
                // positive limit; other pairs are skipped.
                if (!(tb[i_j] > 1e-20 && tb[i_k] > 1e-20 && ta[i_j] > 1e-20 && ta[i_k] > 1e-20
                        && limit > 1e-20)) {
                    continue;
                }

                // Model times from the trial point to each station use force-set first arrivals
                // and the station's class, plus tshift.
                float dxs = xprs - statlocx[i_j];
                float dzs = yprs - statlocy[i_j];
                _hypolocme_r.val = (float) Math.sqrt(dxs * dxs + dzs * dzs);
                ttcalc(_hypolocme_r, -1, 0, 0, zclass[i_j], _hypolocme_t1);
                _hypolocme_t1.val += tshift;
                dxs = xprs - statlocx[i_k];
                dzs = yprs - statlocy[i_k];
                _hypolocme_r.val = (float) Math.sqrt(dxs * dxs + dzs * dzs);
                ttcalc(_hypolocme_r, -1, 0, 0, zclass[i_k], _hypolocme_t2);
                _hypolocme_t2.val += tshift;
                float dt1 = (float) (tb[i_k] - tb[i_j]);
                float dt2 = (float) (ta[i_k] - ta[i_j]);
                // Observed differences are rounded to steps of 1/resolution, with halves going
                // away from zero. Example: resolution 100 turns -0.1234 into (int)(-12.84)/100 =
                // -0.12.
                if (dt1 >= 0) {
                    dt1 = (int) (dt1 * resolution + 0.5f) / resolution;
                } else {
                    dt1 = (int) (dt1 * resolution - 0.5f) / resolution;
                }
                if (dt2 >= 0) {
                    dt2 = (int) (dt2 * resolution + 0.5f) / resolution;
                } else {
                    dt2 = (int) (dt2 * resolution - 0.5f) / resolution;
                }

                // Four matches: the a points keep station j's model time and add the ta or tb
                // difference, and the b points keep station k's model time and subtract it. Any
                // failed match skips the pair.
                if (hypermatch(statlocx[i_j], statlocy[i_j], zclass[i_j],
                        statlocx[i_k], statlocy[i_k], zclass[i_k],
                        _hypolocme_xa1, _hypolocme_ya1, _hypolocme_t1.val,
                        _hypolocme_t1.val + dt2, xprs, yprs))
                    continue;
                if (hypermatch(statlocx[i_j], statlocy[i_j], zclass[i_j],
                        statlocx[i_k], statlocy[i_k], zclass[i_k],
                        _hypolocme_xa2, _hypolocme_ya2, _hypolocme_t1.val,
                        _hypolocme_t1.val + dt1, xprs, yprs))
                    continue;
                if (hypermatch(statlocx[i_j], statlocy[i_j], zclass[i_j],
                        statlocx[i_k], statlocy[i_k], zclass[i_k],
                        _hypolocme_xb1, _hypolocme_yb1, _hypolocme_t2.val - dt2,
                        _hypolocme_t2.val, xprs, yprs))
                    continue;
                if (hypermatch(statlocx[i_j], statlocy[i_j], zclass[i_j],
                        statlocx[i_k], statlocy[i_k], zclass[i_k],
                        _hypolocme_xb2, _hypolocme_yb2, _hypolocme_t2.val - dt1,
                        _hypolocme_t2.val, xprs, yprs))
                    continue;

                // The pair's vector is the mean of the two shifts from the ta match to the tb
                // match.
                float axs = (_hypolocme_xa2.val - _hypolocme_xa1.val + (_hypolocme_xb2.val - _hypolocme_xb1.val)) / 2.0f;
                float azs = (_hypolocme_ya2.val - _hypolocme_ya1.val + (_hypolocme_yb2.val - _hypolocme_yb1.val)) / 2.0f;
                masterEventVectors.add(new double[]{axs, azs});
                xprsd_me += axs;
                yprsd_me += azs;
                mag += (float) Math.sqrt(axs * axs + azs * azs);
                nfit++;
            }
        }
        // At least two fitted pairs are needed; the mean vector's length is divided by the mean
        // length and scaled to percent.
        if (nfit > 1) {
            xprsd_me /= (float) nfit;
            yprsd_me /= (float) nfit;
            float meanMag = mag / nfit;
            if (meanMag > 0.001f) {
                recti_me = (float) Math.sqrt(xprsd_me * xprsd_me + yprsd_me * yprsd_me) / meanMag * 100.0f;
            }
        }
        return recti_me;
    }

    public double getEpiz_simul() {
        return epiz_simul;
    }

    /**
     * Only stores the depth; ttsimul rebuilds the simul tables on its next call.
     */
    public void setEpiz_simul(double depth) {
        this.epiz_simul = depth;
    }

    public double getEpiz_force() {
        return epiz_force;
    }

    /**
     * Only stores the depth; ttcalc rebuilds the force tables on its next call.
     */
    public void setEpiz_force(double depth) {
        this.epiz_force = depth;
    }

    /**
     * Returns the live list, so the caller sees later additions.
     */
    public List<double[]> getMasterEventVectors() {
        return masterEventVectors;
    }

    /**
     * First-arrival P time for class 0 at horizontal distance zsrc from the force-set source; NaN
     * for an invalid model or when ttcalc leaves the time unset.
     */
    public double ttcalc_sourceScanning(double zsrc) {
        if (!layerModelValid) {
            return Double.NaN;
        }
        FloatPtr tmp = new FloatPtr((float) zsrc);
        FloatPtr ret = new FloatPtr();
        ttcalc(tmp, -1, 0, 0, 0, ret);
        return ret.val;
    }

    /**
     * Formats the layer, source layer and station layer into one debug message.
     */
    private void debugPrint(int layer, IntPtr sourcelayer, int stationlayer, String txt) {
        if (!debugOutput) return;
        debugPrint(String.format("layer i=%d, src:%d -> sta:%d, %s", layer, sourcelayer.val, stationlayer, txt));
    }

    /**
     * Index of the layer whose wave arrives first at the station's distance from (xs, ys), read
     * from the simul crossovers, so episimul or ttsimul must have built them. The scan runs from
     * the deepest layer up to the source layer and returns the first layer whose crossover
     * distance is within reach. Unreachable layers hold 1.1E20 there and are passed over, and
     * reaching the source layer yields 0. Returns -1 for NaN input or when nothing matches.
     */
    public int getTurnLayer(double xs, double ys, int station) {
        if (Double.isNaN(xs) || Double.isNaN(ys)) {
            return -1;
        }
        float x = statlocx[station];
        float y = statlocy[station];
        int currentClass = this.zclass[station];
        double tt_mod = 0.0;
        double tt_data = 0.0;
        double dist = 0.0;
        int out = -1;
        double dx = xs - x;
        double dy = ys - y;
        dist = Math.sqrt(dx * dx + dy * dy);
        for (int i = nlayer - 1; i >= sourcesimullayer.val; i--) {
            if (dist >= xcpsimul[currentClass][i]) {
                if (i == sourcesimullayer.val && i > 0) {
                    out = 0;
                    break;
                }
                out = i;
                break;
            }
        }
        return out;
    }

    private void debugPrintNan(int zc, int layer) {
        debugPrint(String.format("Set raypath NaN for: zClass=%d, layer =%d", zc, layer));
    }

    /**
     * Prints only when debugOutput is set, prefixed with the class name and the caller's position
     * in the source, which StackWalker finds after skipping this method's own frame.
     */
    private void debugPrint(String txt) {
        if (!debugOutput) return;
        String classname = this.getClass().getSimpleName();
        StackWalker stackWalker = StackWalker.getInstance(StackWalker.Option.SHOW_HIDDEN_FRAMES);
        int lineNumber = stackWalker.walk(s -> s
                .skip(1)
                .findFirst()).get().getLineNumber();
        System.out.println("DBG:" + classname + ":" + lineNumber + ": " + txt);
    }

    public void setDebugOutput(boolean debugOutput) {
        this.debugOutput = debugOutput;
    }

    public void debugPrintModel() {
        if (!debugOutput) return;
        String s = "Raytracer model:\n" + debugInfoCSV();
        System.out.println(s);
    }


    /**
     * Both conversions compute the offset minus the value, so each undoes the other. Example:
     * offset 2.5 turns elevation 1.0 into depth 1.5, and depth 1.5 back into 1.0.
     */
    double elevation2depth(double elevation) {
        return elevationOffset - elevation;
    }

    double depth2elevation(double depth) {
        return elevationOffset - depth;
    }

    /**
     * Builds a text dump of classes, stations and layers as comma-separated rows. The class depths
     * shown are the converted ones, after any class 0 insertion.
     */
    public String debugInfoCSV() {
        String txt = String.format("nstatlist = %d\n", nstatlist);
        txt += String.format("\n%d ZClasses:\n", zclassdepth.length);
        for (int i = 0; i < zclassdepth.length; i++) {
            txt += String.format("%2d: %5.3f km\n", i, zclassdepth[i]);
        }
        txt += "\nSites:\n";
        txt += String.format("%3s, %7s, %7s, %3s, %6s\n", "idx", "x km", "y km", "zcl", "dep km");
        for (int i = 0; i < statlocx.length; i++) {
            txt += String.format("%3d, %7.3f, %7.3f, %3d, %6.3f\n",
                    i, statlocx[i], statlocy[i], zclass[i], zclassdepth[zclass[i]]);
        }
        txt += String.format("layerModelValid = " + layerModelValid + "\n");
        txt += String.format("nlayer = %d\n", nlayer);
        txt += String.format("elevationOffset = %.3f\n", elevationOffset);
        txt += String.format("vp2vs = %.3f\n", vp2vs);
        txt += "\nLayers:\n";
        txt += String.format("%3s, %7s, %7s, %7s\n", "idx", "d km", "vp km/s", "vs km/s");
        for (var i = 0; i < nlayer; i++) {
            txt += String.format("%3d, %7.3f, %7.3f, %7.3f\n", i, d_layer[i], vp_layer[i], vs_layer[i]);
        }
        return txt;
    }


    /**
     * Mutable int holder used as an out-parameter; Integer.MIN_VALUE stays until a value is
     * written.
     */
    private class IntPtr {
        public int val = Integer.MIN_VALUE;

        public IntPtr() {
        }

        @Override
        public String toString() {
            return Integer.toString(val);
        }
    }

    /**
     * Mutable float holder for in/out arguments; it holds NaN until a value is written.
     */
    private class FloatPtr {
        public float val = Float.NaN;

        public FloatPtr() {
        }

        public FloatPtr(float v) {
            val = v;
        }

        @Override
        public String toString() {
            return Float.toString(val);
        }
    }

}
