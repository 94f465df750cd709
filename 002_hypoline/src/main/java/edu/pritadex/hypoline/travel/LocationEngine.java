/*
 * Builds travel-time tables for a horizontally layered velocity model of at most ten layers and
 * uses them to predict, round and invert seismic arrival times at a fixed set of stations. For
 * each receiver node depth, traceLayers fans 450 direct rays from a source depth and chains head
 * waves along faster layers into first-arrival branches; layerOffset maps a distance to a time and
 * horizontalOffset maps a time to a distance. One table set follows targetDepth (rebuilt in
 * computeTravelTime, read by simulate) and another follows the public searchDepth (rebuilt in
 * computeRefraction, read by buildRayFan, computeAngle and computeRatio), so searchDepth must be
 * set before those three run.
 */
package edu.pritadex.hypoline.travel;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.util.LogUtil;

import java.util.ArrayList;

/**
 * All methods share the preallocated tables and the scratch holders, so concurrent calls on one
 * instance would overwrite each other's intermediate values; results come back through the public
 * arrays and fields.
 */
public class LocationEngine {
   /**
    * Number of receiver nodes, which is the row count of every per-node table; it is one more than
    * the layerDepths length when the constructor adds a leading node for a source deeper than
    * every entry.
    */
   private final int nodeCount;
   private final int lastNodeIndex;
   //Result vectors with TravelTimes
   public final double[] directTimes = new double[60];
   public final double[] reflectedTimes = new double[60];
   /**
    * Rounded P time of the Pg-layer branch, filled only for stations whose layerFlags entry is 1
    * and zeroed otherwise.
    */
   private final double[] headTimes = new double[60];
   /**
    * S time stretched by 1.08 and rounded, taken from the Pn branch or, when that gave nothing,
    * from the Pg branch.
    */
   private final double[] refinedTimes = new double[60];
   //Vectors with other values 
   private final int[] layerFlags = new int[60];
   private boolean traced = false;
   /**
    * For each node, the index of the layer that holds the node depth, written by traceLayers
    * through its startLayer output.
    */
   private int[] layerIndexOf;
   /**
    * For each node, its depth below the top of the layer in layerIndexOf.
    */
   private float[] layerDepthTop;
   /**
    * traceLayers writes each fan's horizontal offsets into the rayTime arrays, its travel times
    * into the rayOffset arrays and its ray parameters into the rayDist arrays; suffix A is P and B
    * is S for searchDepth, C is P and D is S for targetDepth.
    */
   private float[][] rayOffsetA;
   private float[][] rayTimeA;
   private float[][] rayDistA;
   private float[][] rayOffsetB;
   private float[][] rayTimeB;
   private float[][] rayDistB;
   private float[][] rayOffsetC;
   private float[][] rayTimeC;
   private float[][] rayDistC;
   private float[][] rayOffsetD;
   private float[][] rayTimeD;
   private float[][] rayDistD;
   private float[][][] rayAnglesA;
   private float[][][] rayAnglesB;
   private float[][][] rayAnglesC;
   /**
    * Chain links per node and layer: the entry of a layer names the next faster head-wave branch
    * that takes over, -1 marks the chain end and -2 a layer off the chain.
    */
   private final int[][] branchIndexA;
   /**
    * Per node, the fastest layer crossed between source and node (the critical layer) that limits
    * the fan angles and carries the extrapolation beyond the fan.
    */
   private final int[] branchCountA;
   private final int[][] branchIndexB;
   private final int[] branchCountB;
   private final int[][] branchIndexC;
   private final int[] branchCountC;
   private final int[][] branchIndexD;
   private final int[] branchCountD;
   private final float[] firstRowA;
   private final float[] firstRowB;
   private final float[] firstRowC;
   private final float[] firstRowD;
   /**
    * Per node and layer tables from traceLayers: for searchDepth P, timeTable6 holds vertical
    * times, 1 slowness, 2 head-wave start offsets, 3 head-wave intercept times, 4 crossover
    * offsets and 5 crossover times; 12 and 7 to 11 hold the same for S, and 16, 13, 14, 15,
    * thresholdTable and 17, then 23 and 18 to 22, hold them for targetDepth P and S.
    */
   private final float[][] timeTable1;
   private final float[][] timeTable2;
   private final float[][] timeTable3;
   private final float[][] timeTable4;
   private final float[][] timeTable5;
   private final float[][] timeTable6;
   private final float[][] timeTable7;
   private final float[][] timeTable8;
   private final float[][] timeTable9;
   private final float[][] timeTable10;
   private final float[][] timeTable11;
   private final float[][] timeTable12;
   private final float[][] timeTable13;
   private final float[][] timeTable14;
   private final float[][] timeTable15;
   private final float[][] timeTable16;
   /**
    * Public because simulate compares each station distance with the crossover offset stored here
    * for the source-depth P tables.
    */
   public final float[][] thresholdTable;
   private final float[][] timeTable17;
   private final float[][] timeTable18;
   private final float[][] timeTable19;
   private final float[][] timeTable20;
   private final float[][] timeTable21;
   private final float[][] timeTable22;
   private final float[][] timeTable23;
   /**
    * Per node: the signed ray-parameter scalar, and the offset and time of the flattest fan ray
    * outside the critical layer; 1 to 3 serve searchDepth P, 4 to 6 its S, 7 to 9 targetDepth P
    * and 10 to 12 its S.
    */
   private final float[] layerScratch1;
   private final float[] layerScratch2;
   private final float[] layerScratch3;
   private final float[] layerScratch4;
   private final float[] layerScratch5;
   private final float[] layerScratch6;
   private final float[] layerScratch7;
   private final float[] layerScratch8;
   private final float[] layerScratch9;
   private final float[] layerScratch10;
   private final float[] layerScratch11;
   private final float[] layerScratch12;
   /**
    * Path vertices per node, branch layer and vertex (at most 20): odd-numbered grids hold
    * horizontal offsets, even-numbered ones depths, and -1 ends a path.
    */
   private final float[][][] rayAngleGrid1;
   private final float[][][] rayAngleGrid2;
   private final float[][][] rayAngleGrid3;
   private final float[][][] rayAngleGrid4;
   private final float[][][] rayAngleGrid5;
   private final float[][][] rayAngleGrid6;
   private final float[][][] rayAngleGrid7;
   private final float[][][] rayAngleGrid8;
   /**
    * Running offset of the flattest fan ray after each segment, ended by -1, as written through
    * the fanTimes argument of traceLayers.
    */
   private final float[][] extraTable1;
   private final float[][] extraTable2;
   private final float[][] extraTable3;
   /**
    * Per node, the constructor's depth argument minus that node's layerDepths entry; traceLayers
    * reads it as the node depth below the model top.
    */
   private final float[] depthOffsets;
   /**
    * Index of the layer holding the searchDepth source (pgIndexRef) or the targetDepth source
    * (pnIndexRef), overwritten by every traceLayers call of its table set.
    */
   private IntRef pgIndexRef = new IntRef();
   public IntRef pnIndexRef = new IntRef();
   /**
    * Distance of the source below the top of its layer, written by the same traceLayers calls (A
    * for targetDepth, B for searchDepth).
    */
   private FloatRef floatRefA = new FloatRef();
   private FloatRef floatRefB = new FloatRef();
   /**
    * Index of the last model layer tagged Pn, and on the next line Pg, or -1 when no layer carries
    * that tag.
    */
   private int pnLayer = -1;
   private int pgLayer = -1;
   private int stateFlag = 0;
   /**
    * Value from getVp2vs: below 1 the S tables are traced from each layer's S velocity, otherwise
    * S times are the P times multiplied by it.
    */
   private float velocityRatio;
   public final int layerCount;
   private final int stationCount;
   public final float[] stationX;
   public final float[] stationY;
   /**
    * Node row used for each station, shifted by one when the constructor adds a leading node so
    * each station still reaches its own depth entry.
    */
   public final int[] stationLayer;
   private final float sourceDepth;
   public ArrayList<double[]> rayPaths = new ArrayList<>();
   private double targetX;
   private double targetZ;
   private double targetDepth;
   /**
    * Starts at MAX_VALUE so the first computeTravelTime call differs by more than 1e-6 and builds
    * the tables; lastSearchDepth plays the same role for computeRefraction.
    */
   private double lastTargetDepth;
   /**
    * Set by the caller before buildRayFan, computeAngle or computeRatio; a change of more than
    * 1e-6 makes the next computeRefraction call retrace every node.
    */
   public double searchDepth;
   private double lastSearchDepth;
   /**
    * Per-layer P velocity, S velocity (NaN when velocityRatio is 1 or more) and thickness; ten
    * slots each, matching the layer limit checked in the constructor.
    */
   private float[] layerVelocityA;
   private float[] layerVelocityB;
   private float[] layerThickness;
   /**
    * Reused holders for buildRayFan and intersectRay, so repeated circle intersections allocate
    * nothing; pathTmp and crossTmp play the same role for computeRatio and computeAngle.
    */
   private final FloatRef scratchRef1;
   private final FloatRef scratchRef2;
   private final FloatRef scratchRef3;
   private final FloatRef scratchRef4;
   private final FloatRef scratchRef5;
   private final FloatRef scratchRef6;
   private final FloatRef scratchRef7;
   private final FloatRef scratchRef8;
   /**
    * Accumulators of computeRatio; resultRatio keeps -1 unless that method finds enough station
    * pairs.
    */
   private float sumX;
   private float sumY;
   private float resultRatio;
   private final LocationEngine.FloatRef pathTmp1;
   private final LocationEngine.FloatRef pathTmp2;
   private final LocationEngine.FloatRef pathTmp3;
   private final LocationEngine.FloatRef crossTmp1;
   private final LocationEngine.FloatRef crossTmp2;
   private final LocationEngine.FloatRef crossTmp3;
   private final LocationEngine.FloatRef crossTmp4;
   private final LocationEngine.FloatRef crossTmp5;
   private final LocationEngine.FloatRef crossTmp6;
   private final LocationEngine.FloatRef crossTmp7;
   private final LocationEngine.FloatRef crossTmp8;
   private final LocationEngine.FloatRef pathTmp4;
   private final LocationEngine.FloatRef pathTmp5;
   /**
    * Copied from LayerModel.isValid; when false, simulate does nothing and the other public
    * instance methods and traceLayers return -10.
    */
   private boolean valid;
   /**
    * Outputs of computeAngle: the P time rounded to the requested frequency and, in rayAngleOut,
    * the distance that matches the time difference; both are NaN after any failure.
    */
   public double roundedRayLength;
   public float rayAngleOut;

   private void resetAngles() {
      roundedRayLength = Double.NaN;
      rayAngleOut = Float.NaN;
   }

   /**
    * Derives node depths from the depth argument and layerDepths, copies velocities and
    * thicknesses of the layer model and allocates every per-node table. stationXs fixes
    * stationCount, so stationYs and stationLayers need at least that many entries. More than ten
    * layers logs an error and throws ArrayIndexOutOfBoundsException.
    */
   public LocationEngine(LayerModel layerModel, double depth, double surfaceDepth, float[] stationXs, float[] stationYs, int[] stationLayers, float[] layerDepths) {
      lastTargetDepth = Double.MAX_VALUE;
      lastSearchDepth = Double.MAX_VALUE;
      layerVelocityA = new float[10];
      layerVelocityB = new float[10];
      layerThickness = new float[10];
      scratchRef1 = new FloatRef();
      scratchRef2 = new FloatRef();
      scratchRef3 = new FloatRef();
      scratchRef4 = new FloatRef();
      scratchRef5 = new FloatRef();
      scratchRef6 = new FloatRef();
      scratchRef7 = new FloatRef();
      scratchRef8 = new FloatRef();
      pathTmp1 = new FloatRef();
      pathTmp2 = new FloatRef();
      pathTmp3 = new FloatRef();
      crossTmp1 = new FloatRef();
      crossTmp2 = new FloatRef();
      crossTmp3 = new FloatRef();
      crossTmp4 = new FloatRef();
      crossTmp5 = new FloatRef();
      crossTmp6 = new FloatRef();
      crossTmp7 = new FloatRef();
      crossTmp8 = new FloatRef();
      pathTmp4 = new FloatRef();
      pathTmp5 = new FloatRef();
      roundedRayLength = Double.NaN;
      rayAngleOut = Float.NaN;
      firstRowA = new float[10];
      firstRowB = new float[10];
      firstRowC = new float[10];
      firstRowD = new float[10];
      valid = layerModel.isValid();
      stationX = stationXs;
      stationY = stationYs;
      stationCount = stationXs.length;
      sourceDepth = (float)depth;
      // Starts at the most negative float so the first entry always raises it.
      float maxLayerDepth = -3.4028235E38F;
      float[] depths = layerDepths;
      int count = layerDepths.length;

      for(int i = 0; i < count; ++i) {
         maxLayerDepth = Math.max(maxLayerDepth, depths[i]);
      }

      // Example: depth 5 and layerDepths {1, 2}: the maximum 2 lies above 5, so there are three
      // nodes with offsets {0, 4, 3} and station layer 0 becomes 1.
      if (sourceDepth > maxLayerDepth) {
         nodeCount = layerDepths.length + 1;
         depthOffsets = new float[nodeCount];

         for(int i = 1; i < nodeCount; ++i) {
            depthOffsets[i] = sourceDepth - layerDepths[i - 1];
         }

         // The added node 0 sits at offset 0, i.e. at the source depth itself.
         depthOffsets[0] = 0.0F;
         stationLayer = new int[stationCount];

         for(int i = 0; i < stationCount; ++i) {
            stationLayer[i] = stationLayers[i] + 1;
         }
      } else {
         nodeCount = layerDepths.length;
         depthOffsets = new float[nodeCount];

         for(int i = 0; i < nodeCount; ++i) {
            depthOffsets[i] = sourceDepth - layerDepths[i];
         }

         // Node 0's computed offset is overwritten with 0 here, so the first layerDepths entry
         // never reaches depthOffsets in this branch.
         depthOffsets[0] = 0.0F;
         stationLayer = stationLayers;
      }

      lastNodeIndex = nodeCount - 1;
      layerCount = layerModel.getLayers().size();
      // Checked before any table is sized, because all per-layer arrays have ten slots.
      if (layerCount > 10) {
         LogUtil.error(this.getClass(), "Layermodel contains too many layer, only up to 10 layers possible at the moment.");
         throw new ArrayIndexOutOfBoundsException("Layermodel contains too many layer, only up to 10 layers possible");
      } else {
         velocityRatio = (float)layerModel.getVp2vs();

         for(int n = 0; n < layerCount; ++n) {
            Layer layer = (Layer)layerModel.getLayers().get(n);
            layerVelocityA[n] = (float)layer.getVp();
            // With a ratio of 1 or more the S velocities stay NaN, as S times are then scaled from
            // P times.
            layerVelocityB[n] = velocityRatio >= 1.0F ? Float.NaN : (float)layer.getVs();
            // Layer 0 takes surfaceDepth as thickness; a negative thickness or the last layer
            // becomes the 999.9 half-space, e.g. three layers with d values 2 and -1 give
            // {surfaceDepth, 999.9, 999.9}.
            layerThickness[n] = (float)(n == 0 ? surfaceDepth : layer.getD());
            if (layerThickness[n] < 0.0F || n == layerCount - 1) {
               layerThickness[n] = 999.9F;
            }

            // Later matches overwrite earlier ones, so the deepest tagged layer wins for each wave
            // type.
            if (((Layer)layerModel.getLayers().get(n)).getWavetype().equals(Layer.WaveType.Pg)) {
               pgLayer = n;
            }

            if (((Layer)layerModel.getLayers().get(n)).getWavetype().equals(Layer.WaveType.Pn)) {
               pnLayer = n;
            }
         }

         // Tables hold 450 rays per node, ten layers per node and 20 path vertices per branch; the
         // rayAngles arrays keep ten segment offsets per ray.
         layerIndexOf = new int[nodeCount];
         layerDepthTop = new float[nodeCount];
         rayOffsetA = new float[nodeCount][450];
         rayTimeA = new float[nodeCount][450];
         rayDistA = new float[nodeCount][450];
         rayOffsetB = new float[nodeCount][450];
         rayTimeB = new float[nodeCount][450];
         rayDistB = new float[nodeCount][450];
         rayOffsetC = new float[nodeCount][450];
         rayTimeC = new float[nodeCount][450];
         rayDistC = new float[nodeCount][450];
         rayOffsetD = new float[nodeCount][450];
         rayTimeD = new float[nodeCount][450];
         rayDistD = new float[nodeCount][450];
         rayAnglesA = new float[nodeCount][450][10];
         rayAnglesB = new float[nodeCount][450][10];
         rayAnglesC = new float[nodeCount][450][10];
         branchIndexA = new int[nodeCount][10];
         branchCountA = new int[nodeCount];
         branchIndexB = new int[nodeCount][10];
         branchCountB = new int[nodeCount];
         branchIndexC = new int[nodeCount][10];
         branchCountC = new int[nodeCount];
         branchIndexD = new int[nodeCount][10];
         branchCountD = new int[nodeCount];
         timeTable1 = new float[nodeCount][10];
         timeTable2 = new float[nodeCount][10];
         timeTable3 = new float[nodeCount][10];
         timeTable4 = new float[nodeCount][10];
         timeTable5 = new float[nodeCount][10];
         timeTable6 = new float[nodeCount][10];
         timeTable7 = new float[nodeCount][10];
         timeTable8 = new float[nodeCount][10];
         timeTable9 = new float[nodeCount][10];
         timeTable10 = new float[nodeCount][10];
         timeTable11 = new float[nodeCount][10];
         timeTable12 = new float[nodeCount][10];
         timeTable13 = new float[nodeCount][10];
         timeTable14 = new float[nodeCount][10];
         timeTable15 = new float[nodeCount][10];
         timeTable16 = new float[nodeCount][10];
         thresholdTable = new float[nodeCount][10];
         timeTable17 = new float[nodeCount][10];
         timeTable18 = new float[nodeCount][10];
         timeTable19 = new float[nodeCount][10];
         timeTable20 = new float[nodeCount][10];
         timeTable21 = new float[nodeCount][10];
         timeTable22 = new float[nodeCount][10];
         timeTable23 = new float[nodeCount][10];
         layerScratch1 = new float[nodeCount];
         layerScratch2 = new float[nodeCount];
         layerScratch3 = new float[nodeCount];
         layerScratch4 = new float[nodeCount];
         layerScratch5 = new float[nodeCount];
         layerScratch6 = new float[nodeCount];
         layerScratch7 = new float[nodeCount];
         layerScratch8 = new float[nodeCount];
         layerScratch9 = new float[nodeCount];
         layerScratch10 = new float[nodeCount];
         layerScratch11 = new float[nodeCount];
         layerScratch12 = new float[nodeCount];
         rayAngleGrid1 = new float[nodeCount][10][20];
         rayAngleGrid2 = new float[nodeCount][10][20];
         rayAngleGrid3 = new float[nodeCount][10][20];
         rayAngleGrid4 = new float[nodeCount][10][20];
         rayAngleGrid5 = new float[nodeCount][10][20];
         rayAngleGrid6 = new float[nodeCount][10][20];
         rayAngleGrid7 = new float[nodeCount][10][20];
         rayAngleGrid8 = new float[nodeCount][10][20];
         extraTable1 = new float[nodeCount][10];
         extraTable2 = new float[nodeCount][10];
         extraTable3 = new float[nodeCount][10];
      }
   }

   /**
    * Finds where the head wave of layer overtakes the direct-wave fan of one node row. The head
    * wave is the line t = T + (x - X)/v starting at (X, T) from baseOffsets and baseTimes; the
    * scan returns the first fan ray where that line is no later than the fan, otherwise the
    * crossover is extrapolated past the fan's flattest ray and clamped. parent is the per-row
    * critical-layer array; target and timeTarget are the flattest ray's offset and time outside
    * the critical layer, depth the critical-layer thickness.
    */
   private static void refineSegment(float[][] offsets, float[][] times, float[] velocities, int layer, int[] parent, float[][] baseOffsets, float[][] baseTimes, LocationEngine.FloatRef outOffset, LocationEngine.FloatRef outTime,
                                     float target, float timeTarget, float depth, int row) {
      // Values above 1e20 mark a head wave that could not be traced; its crossover is then 1.1E20
      // too.
      if (!(baseOffsets[row][layer] > 1.0E20F) && !(baseTimes[row][layer] > 1.0E20F)) {
         int firstIndex = -1;
         // Ray 0 is vertical with offset 0, so the scan starts at ray 1; firstIndex records the
         // first ray beyond the head-wave start.
         for(int index = 1; index < 450; ++index) {
            if (offsets[row][index] > baseOffsets[row][layer]) {
               if (firstIndex == -1) {
                  firstIndex = index;
               }

               // Head-wave time at this ray's offset, compared with the fan time at the same ray.
               float candTime = baseTimes[row][layer] + (offsets[row][index] - baseOffsets[row][layer]) / velocities[layer];
               if (candTime <= times[row][index]) {
                  float candOffset;
                  // If the head wave already wins at the first ray past its start, the crossover
                  // is placed at the start point itself.
                  if (index == firstIndex) {
                     candOffset = baseOffsets[row][layer];
                     candTime = baseTimes[row][layer];
                  } else {
                     // Otherwise offset is interpolated by time between the two rays: previous ray
                     // (10, 2), current (12, 3) and candTime 2.5 give excess 0.5 and offset 11; a
                     // non-positive excess takes the current ray's offset.
                     float excess = candTime - times[row][index - 1];
                     if (excess > 0.0F) {
                        candOffset = offsets[row][index - 1] + excess / (times[row][index] - times[row][index - 1]) *
                                                               (offsets[row][index] - offsets[row][index - 1]);
                     } else {
                        candOffset = offsets[row][index];
                     }
                  }

                  outTime.value = candTime;
                  outOffset.value = candOffset;
                  return;
               }
            }
         }

         // Beyond the fan the direct arrival travels at the critical-layer velocity, so a slower
         // head wave can never catch up.
         if (velocities[layer] < velocities[parent[row]]) {
            outOffset.value = 1.1E20F;
            outTime.value = 1.1E20F;
            return;
         }

         if (offsets[row][449] > target * 5.0F) {
            float directOffset = (velocities[layer] * velocities[parent[row]] * (baseTimes[row][layer] - timeTarget) + velocities[layer] * target -
                                  velocities[parent[row]] * baseOffsets[row][layer]) / (velocities[layer] - velocities[parent[row]]);
            // A long fan is extended by a line of critical velocity whose time at target is
            // reduced by the difference between a bent path (slant over offsetA at depth plus
            // offsetB horizontal) and a straight slant over offsetA + offsetB, divided by the
            // critical velocity.
            float offsetA = offsets[row][449] - target;
            float offsetB = baseOffsets[row][layer] - offsets[row][449];
            float radius = offsetA + offsetB;
            float estimatedTime = timeTarget - (float)(Math.sqrt(offsetA * offsetA + depth * depth) + offsetB -
                                                       Math.sqrt(radius * radius + depth * depth)) / velocities[parent[row]];
            // Crossover of the head line with the line of critical velocity through (target,
            // estimatedTime), using the same two-line formula as the chain step of traceLayers.
            outOffset.value = (velocities[layer] * velocities[parent[row]] * (baseTimes[row][layer] - estimatedTime) +
                               velocities[layer] * target - velocities[parent[row]] * baseOffsets[row][layer]) /
                              (velocities[layer] - velocities[parent[row]]);
            outTime.value = baseTimes[row][layer] + (outOffset.value - baseOffsets[row][layer]) / velocities[layer];
         } else {
            // apparent velocity of the far end of the ray fan
            float slope = (offsets[row][449] - offsets[row][360]) / (times[row][449] - times[row][360]);
            outOffset.value = (velocities[layer] * slope * (baseTimes[row][layer] - times[row][449]) + velocities[layer] * offsets[row][449] -
                               slope * baseOffsets[row][layer]) / (velocities[layer] - slope);
            outTime.value = baseTimes[row][layer] + (outOffset.value - baseOffsets[row][layer]) / velocities[layer];
         }

         // The crossover may not precede the head-wave start, and on the next check not the fan's
         // flattest ray either.
         if (outOffset.value < baseOffsets[row][layer] || outTime.value < baseTimes[row][layer]) {
            outOffset.value = baseOffsets[row][layer];
            outTime.value = baseTimes[row][layer];
         }

         if (outOffset.value < offsets[row][449] || outTime.value < times[row][449]) {
            outOffset.value = offsets[row][449];
            outTime.value = times[row][449];
         }
      } else {
         outOffset.value = 1.1E20F;
         outTime.value = 1.1E20F;
      }
   }

   /**
    * Traces every branch from source depth offset to the node depth targetOffsets[row]: per layer
    * a head wave with start offset, intercept time, vertical time and path vertices, and for the
    * source layer a 450-ray fan with ray parameters, offsets and times. It then links the branches
    * into the first-arrival chain in bestOffsets, bestTimes and prevIndex. Returns 0, -10 for an
    * invalid model or -1 above ten layers; targetLayer and remainder return the source layer and
    * its depth within it.
    */
   private int traceLayers(float[] velocities, float[] thicknesses, int layerCount, float offset, float[] targetOffsets, LocationEngine.IntRef targetLayer, LocationEngine.FloatRef remainder, int[] startLayer, float[] startRemainder, float[][] pathTimes, float[][] slowness, float[][] offsets, float[][] travelTimes, float[][] bestOffsets, float[][] bestTimes, int[][] prevIndex, float[][] rayParams, float[][] rayOffsets, float[][] rayTimes, float[] rayParamScalar, float[] sumOffsets, float[] sumTimes, int[] criticalLayer, float[][][] segOffsets, float[][][] segDepths, float[][][] fanOffsets
         , float[][] fanTimes, int row) {
      LocationEngine.FloatRef tmpOffset = new FloatRef(Float.NaN);
      LocationEngine.FloatRef tmpTime = new FloatRef(Float.NaN);
      double asinSave = 0.0D;
      int segIdx = -2147483647;
      float epsilon = Float.NaN;
      float belowRemainder = Float.NaN;
      float aboveRemainder = Float.NaN;
      if (!this.valid) {
         return -10;
      }
      if (layerCount > 10) {
         return -1;
      }

      // Pre-fills every path slot of this row with -1 so unused vertices read as ends.
      for(int layerIdx = 0; layerIdx < layerCount; ++layerIdx) {
         for(int segmentIdx = 0; segmentIdx < 20; ++segmentIdx) {
            segOffsets[row][layerIdx][segmentIdx] = -1.0F;
            segDepths[row][layerIdx][segmentIdx] = -1.0F;
         }
      }

      // thickness of all layers above the half space, used to judge the reach of the ray fan
      float totalDepth = 0.0F;
      for(int layerIdx = 0; layerIdx < layerCount - 1; ++layerIdx) {
         totalDepth += thicknesses[layerIdx];
      }

      // A model whose layers above the half-space sum to nearly zero (e.g. a single layer) uses 10
      // as the depth scale for the fan-width test.
      if (totalDepth < 1.0E-10F) {
         totalDepth = 10.0F;
      }

      float depthAbove = 0.0F;
      int startIdx = 0;
      // Node layer search: a depth on a boundary belongs to the upper layer, depth 0 to layer 0
      // and anything below the last boundary to the last layer. Thicknesses {5, 10, 999.9}: depth
      // 5 gives layer 0 with remainder 5; depth 7 gives layer 1, remainder 2 and belowRemainder 8.
      while (startIdx < layerCount) {
         if ((targetOffsets[row] != 0.0F || startIdx != 0) && (!(depthAbove < targetOffsets[row]) || !(targetOffsets[row] <= depthAbove + thicknesses[startIdx]) && startIdx != layerCount - 1)) {
            depthAbove += thicknesses[startIdx];
            startIdx++;
            continue;
         }

         startLayer[row] = startIdx;
         startRemainder[row] = targetOffsets[row] - depthAbove;
         // The half-space has no base, so the distance down from the node is 1.1E20.
         if (startIdx == layerCount - 1) {
            belowRemainder = 1.1E20F;
         } else {
            belowRemainder = thicknesses[startIdx] - startRemainder[row];
         }
         break;
      }

      float sourceTop = 0.0F;
      // The source layer uses intervals [top, top + thickness), so a source on a boundary goes to
      // the lower layer, unlike the node search above.
      for(int layerIdx = 0; layerIdx < layerCount; ++layerIdx) {
         if (sourceTop <= offset && (offset < sourceTop + thicknesses[layerIdx] || layerIdx == layerCount - 1)) {
            targetLayer.value = layerIdx;
            remainder.value = offset - sourceTop;
            // Keeps the source at least 1% of the layer thickness below the top of an inner layer,
            // or 0.2% of the top depth in the half-space: thickness 10 and 0.05 below the top
            // become 0.1.
            if (layerIdx > 0) {
               if (layerIdx == layerCount - 1) {
                  if (remainder.value < sourceTop * 0.002F) {
                     remainder.value = sourceTop * 0.002F;
                  }
               } else if (remainder.value < thicknesses[layerIdx] * 0.01F) {
                  remainder.value = thicknesses[layerIdx] * 0.01F;
               }
            }

            // aboveRemainder is the distance from the source down to the base of its layer.
            if (layerIdx == layerCount - 1) {
               aboveRemainder = 1.1E20F;
            } else {
               aboveRemainder = thicknesses[layerIdx] - remainder.value;
            }
            break;
         }

         sourceTop += thicknesses[layerIdx];
      }

      criticalLayer[row] = -1;

      // Slot 0 of every path is the source at offset 0; layer j then gets a head wave above both
      // ends, the direct fan when it is the source layer, a head wave below both ends, or no
      // branch.
      for(int j = 0; j < layerCount; ++j) {
         segOffsets[row][j][0] = 0.0F;
         segDepths[row][j][0] = offset;
         if (j < targetLayer.value) {
            // A head wave along the base of layer j above source and node needs j to be faster
            // than the source layer; every crossed layer uses the critical ray parameter 1/v_j.
            if (j < startLayer[row]) {
               if (velocities[targetLayer.value] >= velocities[j]) {
                  this.logRayNaN(row, j);
                  slowness[row][j] = 1.1E20F;
                  offsets[row][j] = 1.1E20F;
                  travelTimes[row][j] = 1.1E20F;
                  pathTimes[row][j] = 1.1E20F;
                  segOffsets[row][j][1] = -1.0F;
                  segDepths[row][j][1] = -1.0F;
               } else {
                  slowness[row][j] = 1.0F / velocities[j];
                  float offsetAccum = 0.0F;
                  float timeAccum = 0.0F;
                  float diffveloMul = 0.0F;
                  boolean traceSuccess = true;
                  if (velocities[targetLayer.value] > velocities[j]) {
                     traceSuccess = false;
                  } else {
                     // Example: v_j 6 and source velocity 4 give sine 0.667; a 3-thick leg then
                     // adds offset 3 tan = 2.68 and time 3/cos/4 = 1.01.
                     double asin = Math.asin(velocities[targetLayer.value] * slowness[row][j]);
                     offsetAccum = (float)(0.0D + remainder.value * Math.tan(asin));
                     timeAccum = (float)(0.0D + remainder.value / Math.cos(asin) / velocities[targetLayer.value]);
                     // diffveloMul sums thickness over velocity, the vertical travel time of the
                     // same legs.
                     diffveloMul = 0.0F + remainder.value / velocities[targetLayer.value];
                     segIdx = 1;
                     segOffsets[row][j][1] = offsetAccum;
                     segDepths[row][j][1] = segDepths[row][j][0] - remainder.value;
                  }

                  // Upward through the layers between source and j; a crossed layer faster than j
                  // stops the head wave.
                  for(int k = targetLayer.value - 1; k > j; --k) {
                     if (!(velocities[k] > velocities[j]) && traceSuccess) {
                        double asin = Math.asin(velocities[k] * slowness[row][j]);
                        offsetAccum = (float)(offsetAccum + thicknesses[k] * Math.tan(asin));
                        timeAccum = (float)(timeAccum + thicknesses[k] / Math.cos(asin) / velocities[k]);
                        diffveloMul += thicknesses[k] / velocities[k];
                        ++segIdx;
                        segOffsets[row][j][segIdx] = offsetAccum;
                        segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1] - thicknesses[k];
                     } else {
                        traceSuccess = false;
                     }
                  }

                  // Shifts the last vertex 1% of layer j's thickness into j and duplicates it,
                  // giving both ends of the refracted leg the same offset because that leg is not
                  // part of offsetAccum.
                  if (traceSuccess) {
                     epsilon = thicknesses[j] * 0.01F;
                     segDepths[row][j][segIdx] -= epsilon;
                     ++segIdx;
                     segOffsets[row][j][segIdx] = segOffsets[row][j][segIdx - 1];
                     segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1];
                  }

                  // Back down towards the node's layer; the first step adds the epsilon back so
                  // later vertices sit on the boundaries again.
                  for(int k = j + 1; k < startLayer[row]; ++k) {
                     if (!(velocities[k] > velocities[j]) && traceSuccess) {
                        double asin = Math.asin(velocities[k] * slowness[row][j]);
                        offsetAccum = (float)(offsetAccum + thicknesses[k] * Math.tan(asin));
                        timeAccum = (float)(timeAccum + thicknesses[k] / Math.cos(asin) / velocities[k]);
                        diffveloMul += thicknesses[k] / velocities[k];
                        ++segIdx;
                        segOffsets[row][j][segIdx] = offsetAccum;
                        segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1] + thicknesses[k];
                        if (k == j + 1) {
                           segDepths[row][j][segIdx] += epsilon;
                        }
                     } else {
                        traceSuccess = false;
                     }
                  }

                  // Final leg to the node depth; the vertex list is ended with -1 when fewer than
                  // 20 slots are used.
                  if (!(velocities[startLayer[row]] > velocities[j]) && traceSuccess) {
                     double asin = Math.asin(velocities[startLayer[row]] * slowness[row][j]);
                     offsetAccum = (float)(offsetAccum + startRemainder[row] * Math.tan(asin));
                     timeAccum = (float)(timeAccum + startRemainder[row] / Math.cos(asin) / velocities[startLayer[row]]);
                     diffveloMul += startRemainder[row] / velocities[startLayer[row]];
                     ++segIdx;
                     segOffsets[row][j][segIdx] = offsetAccum;
                     segDepths[row][j][segIdx] = targetOffsets[row];
                     ++segIdx;
                     if (segIdx < 20) {
                        segOffsets[row][j][segIdx] = -1.0F;
                        segDepths[row][j][segIdx] = -1.0F;
                     }
                  } else {
                     traceSuccess = false;
                  }

                  // A complete trace stores start offset, intercept time and vertical time; a
                  // failed one stores 1.1E20, which later steps skip with their 1e20 tests.
                  if (traceSuccess) {
                     offsets[row][j] = offsetAccum;
                     travelTimes[row][j] = timeAccum;
                     pathTimes[row][j] = diffveloMul;
                  } else {
                     this.logRayNaN(row, j);
                     offsets[row][j] = 1.1E20F;
                     travelTimes[row][j] = 1.1E20F;
                     pathTimes[row][j] = 1.1E20F;
                     segOffsets[row][j][1] = -1.0F;
                     segDepths[row][j][1] = -1.0F;
                  }
               }
            } else if (j == startLayer[row]) {
               this.logRayNaN(row, j);
               slowness[row][j] = 1.1E20F;
               offsets[row][j] = 1.1E20F;
               travelTimes[row][j] = 1.1E20F;
               pathTimes[row][j] = 1.1E20F;
               segOffsets[row][j][1] = -1.0F;
               segDepths[row][j][1] = -1.0F;
            } else {
               this.logRayNaN(row, j);
               slowness[row][j] = 1.1E20F;
               offsets[row][j] = 1.1E20F;
               travelTimes[row][j] = 1.1E20F;
               pathTimes[row][j] = 1.1E20F;
               segOffsets[row][j][1] = -1.0F;
               segDepths[row][j][1] = -1.0F;
            }
         } else if (j == targetLayer.value) {
            offsets[row][targetLayer.value] = 0.0F;
            travelTimes[row][targetLayer.value] = 0.0F;
            pathTimes[row][targetLayer.value] = 0.0F;
            if (targetLayer.value == startLayer[row]) {
               // source and receiver in the same layer: direct rays only
               float vertical = Math.abs(remainder.value - startRemainder[row]);
               rayTimes[row][0] = vertical / velocities[targetLayer.value];
               rayOffsets[row][0] = 0.0F;
               rayParams[row][0] = 1.0E-4F;
               segOffsets[row][targetLayer.value][1] = 1.0F;
               segDepths[row][targetLayer.value][1] = targetOffsets[row];
               segOffsets[row][targetLayer.value][2] = -1.0F;
               segDepths[row][targetLayer.value][2] = -1.0F;
               // Ray i leaves at atan(angleScale * i^1.5), so rays crowd near vertical; ray 449
               // reaches tangent 100 * (449/450)^1.5, about 99.7 or 89.4 degrees.
               double angleScale = 100.0D / Math.pow(450.0D, 1.5D);

               for(int ray = 1; ray < 450; ++ray) {
                  double angle = Math.atan(angleScale * Math.pow(ray, 1.5D));
                  rayParams[row][ray] = (float)(Math.sin(angle) / velocities[targetLayer.value]);
                  // A separation below 0.001 would collapse every offset to 0, so 0.001 is used
                  // instead.
                  if (vertical < 0.001F) {
                     rayOffsets[row][ray] = (float)(0.0010000000474974513D * Math.tan(angle));
                     rayTimes[row][ray] = (float)(0.0010000000474974513D / Math.cos(angle) / velocities[targetLayer.value]);
                  } else {
                     rayOffsets[row][ray] = (float)(vertical * Math.tan(angle));
                     rayTimes[row][ray] = (float)(vertical / Math.cos(angle) / velocities[targetLayer.value]);
                  }

                  // Negative ray parameters mark rays going upward, i.e. a source deeper than the
                  // node.
                  if (remainder.value - startRemainder[row] > 0.0F) {
                     rayParams[row][ray] = -rayParams[row][ray];
                  }
               }

               // Scalar 1/v, zero head offset and time and the source layer as critical layer:
               // there is no faster layer to extrapolate along.
               rayParamScalar[row] = 1.0F / velocities[targetLayer.value];
               sumOffsets[row] = 0.0F;
               sumTimes[row] = 0.0F;
               criticalLayer[row] = targetLayer.value;
               if (remainder.value - startRemainder[row] > 0.0F) {
                  rayParamScalar[row] = -rayParamScalar[row];
               }

               travelTimes[row][targetLayer.value] = rayTimes[row][0];
               pathTimes[row][targetLayer.value] = rayTimes[row][0];
               slowness[row][targetLayer.value] = 1.0F / velocities[targetLayer.value];
            } else if (targetLayer.value > startLayer[row]) {
               // receiver above the source: upgoing ray fan
               fanOffsets[row][0][0] = 0.0F;
               segIdx = 1;
               // Vertical ray: source leg, full intermediate layers, then the node layer from its
               // base up by belowRemainder.
               float timeSlant = remainder.value / velocities[targetLayer.value];
               fanOffsets[row][0][1] = 0.0F;
               segOffsets[row][targetLayer.value][1] = 0.0F;
               segDepths[row][targetLayer.value][1] = segDepths[row][targetLayer.value][0] - remainder.value;

               for(int k = targetLayer.value - 1; k > startLayer[row]; --k) {
                  ++segIdx;
                  timeSlant += thicknesses[k] / velocities[k];
                  fanOffsets[row][0][segIdx] = 0.0F;
                  segOffsets[row][targetLayer.value][segIdx] = 0.0F;
                  segDepths[row][targetLayer.value][segIdx] = segDepths[row][targetLayer.value][segIdx - 1] - thicknesses[k];
               }

               ++segIdx;
               float verticalTime = timeSlant + belowRemainder / velocities[startLayer[row]];
               fanOffsets[row][0][segIdx] = 0.0F;
               segOffsets[row][targetLayer.value][segIdx] = 0.0F;
               segDepths[row][targetLayer.value][segIdx] = segDepths[row][targetLayer.value][segIdx - 1] - belowRemainder;
               ++segIdx;
               // fanOffsets has ten segment slots and segDepths 20, hence the two bounds for the
               // end marker.
               if (segIdx < 10) {
                  fanOffsets[row][0][segIdx] = -1.0F;
               }

               if (segIdx < 20) {
                  segOffsets[row][targetLayer.value][segIdx] = -1.0F;
                  segDepths[row][targetLayer.value][segIdx] = -1.0F;
               }

               travelTimes[row][targetLayer.value] = verticalTime;
               pathTimes[row][targetLayer.value] = verticalTime;
               slowness[row][targetLayer.value] = 1.0F / velocities[targetLayer.value];
               rayTimes[row][0] = verticalTime;
               rayOffsets[row][0] = 0.0F;
               rayParams[row][0] = 0.0F;
               criticalLayer[row] = targetLayer.value;
               rayParamScalar[row] = 1.0F / velocities[targetLayer.value];
               double angleScale = 100.0D / Math.pow(450.0D, 1.5D);

               // Finds the fastest layer from the node's layer up to the source; equal velocities
               // keep the layer nearer the source.
               for(int k = targetLayer.value - 1; k >= startLayer[row]; --k) {
                  if (velocities[k] > velocities[criticalLayer[row]]) {
                     criticalLayer[row] = k;
                  }
               }

               // With a faster layer, rays must stay below its critical angle: this angleScale
               // would put ray 450 exactly at the critical tangent, so ray 449 stays just below.
               if (criticalLayer[row] != targetLayer.value) {
                  rayParamScalar[row] = 1.0F / velocities[criticalLayer[row]];
                  asinSave = Math.asin(velocities[targetLayer.value] * rayParamScalar[row]);
                  angleScale = Math.tan(asinSave) / Math.pow(450.0D, 1.5D);
               }

               double firstAngle = Math.atan(angleScale);
               float firstParam = (float)(Math.sin(firstAngle) / velocities[targetLayer.value]);
               float firstReach = (float)(remainder.value * Math.tan(firstAngle));

               for(int k = targetLayer.value - 1; k > startLayer[row]; --k) {
                  double asin = Math.asin(velocities[k] * firstParam);
                  firstReach = (float)(firstReach + thicknesses[k] * Math.tan(asin));
               }

               // Horizontal reach of ray 1, the steepest non-vertical ray.
               float reach = (float)(firstReach + belowRemainder * Math.tan(Math.asin(velocities[startLayer[row]] * firstParam)));
               // keep the steepest ray close to the source
               if (offset > 10.0F && reach > offset / 200.0F) {
                  // Example: source depth 40 and reach 1 exceed the limit 0.2, so angleScale is
                  // multiplied by 0.2.
                  angleScale *= (double)(offset / 200.0F / reach);
               }

               // Reach of ray 449, the flattest ray, used to test whether the fan covers three
               // times the layered depth.
               double lastAngle = Math.atan(angleScale * Math.pow(449.0D, 1.5D));
               float lastParam = (float)(Math.sin(lastAngle) / velocities[targetLayer.value]);
               float lastReach = (float)(remainder.value * Math.tan(lastAngle));

               for(int k = targetLayer.value - 1; k > startLayer[row]; --k) {
                  double asin = Math.asin(velocities[k] * lastParam);
                  lastReach = (float)(lastReach + thicknesses[k] * Math.tan(asin));
               }

               // widen the fan when the flattest ray does not reach far enough
               if ((float)(lastReach + belowRemainder * Math.tan(Math.asin(velocities[startLayer[row]] * lastParam))) < 3.0F * totalDepth) {
                  // In the critical case the divisor 449.5^1.5 brings ray 449 to (449/449.5)^1.5
                  // of the critical tangent; otherwise tangents reach about 299. Either way the
                  // near-source shrink is replaced.
                  if (criticalLayer[row] != targetLayer.value) {
                     angleScale = Math.tan(asinSave) / Math.pow(449.5D, 1.5D);
                  } else {
                     angleScale = 300.0D / Math.pow(450.0D, 1.5D);
                  }
               }

               // headOffset and headTime add up the legs of ray 449 outside the critical layer;
               // they anchor the extrapolation beyond the fan, and fanTimes keeps the running
               // headOffset per segment.
               float headOffset = 0.0F;
               float headTime = 0.0F;
               fanTimes[row][0] = 0.0F;

               for(int ray = 1; ray < 450; ++ray) {
                  fanOffsets[row][ray][0] = 0.0F;
                  segIdx = 1;
                  double angle = Math.atan(angleScale * Math.pow(ray, 1.5D));
                  rayParams[row][ray] = (float)(Math.sin(angle) / velocities[targetLayer.value]);
                  float rayOffset = (float)(remainder.value * Math.tan(angle));
                  float rayTime = (float)(remainder.value / Math.cos(angle) / velocities[targetLayer.value]);
                  fanOffsets[row][ray][1] = rayOffset;
                  if (ray == 449) {
                     if (targetLayer.value != criticalLayer[row]) {
                        headOffset = rayOffset;
                        headTime = rayTime;
                     }

                     fanTimes[row][1] = headOffset;
                  }

                  for(int k = targetLayer.value - 1; k > startLayer[row]; --k) {
                     ++segIdx;
                     double asin = Math.asin(velocities[k] * rayParams[row][ray]);
                     float dOffset = (float)(thicknesses[k] * Math.tan(asin));
                     float dTime = (float)(thicknesses[k] / Math.cos(asin) / velocities[k]);
                     rayOffset += dOffset;
                     rayTime += dTime;
                     fanOffsets[row][ray][segIdx] = rayOffset;
                     if (ray == 449) {
                        if (k != criticalLayer[row]) {
                           headOffset += dOffset;
                           headTime += dTime;
                        }

                        fanTimes[row][segIdx] = headOffset;
                     }
                  }

                  ++segIdx;
                  double asin = Math.asin(velocities[startLayer[row]] * rayParams[row][ray]);
                  float dOffset = (float)(belowRemainder * Math.tan(asin));
                  float dTime = (float)(belowRemainder / Math.cos(asin) / velocities[startLayer[row]]);
                  float totalOffset = rayOffset + dOffset;
                  float totalTime = rayTime + dTime;
                  fanOffsets[row][ray][segIdx] = totalOffset;
                  if (ray == 449) {
                     if (startLayer[row] != criticalLayer[row]) {
                        headOffset += dOffset;
                        headTime += dTime;
                     }

                     fanTimes[row][segIdx] = headOffset;
                  }

                  ++segIdx;
                  if (segIdx < 10) {
                     fanOffsets[row][ray][segIdx] = -1.0F;
                  }

                  rayTimes[row][ray] = totalTime;
                  rayOffsets[row][ray] = totalOffset;
                  // Stored negative like the vertical and same-layer cases, marking upgoing rays.
                  rayParams[row][ray] = -rayParams[row][ray];
               }

               if (segIdx < 10) {
                  fanTimes[row][segIdx] = -1.0F;
               }

               // Read later as sumOffsets and sumTimes by refineSegment and layerOffset; the
               // scalar is negated to match the ray parameters.
               sumOffsets[row] = headOffset;
               sumTimes[row] = headTime;
               rayParamScalar[row] = -rayParamScalar[row];
            } else {
               // receiver below the source: downgoing ray fan
               fanOffsets[row][0][0] = 0.0F;
               segIdx = 1;
               // Mirror of the upgoing case: the ray leaves downward over aboveRemainder and
               // enters the node layer from its top over startRemainder; ray parameters stay
               // positive.
               float timeSlant = aboveRemainder / velocities[targetLayer.value];
               fanOffsets[row][0][1] = 0.0F;
               segOffsets[row][targetLayer.value][1] = 0.0F;
               segDepths[row][targetLayer.value][1] = segDepths[row][targetLayer.value][0] + aboveRemainder;

               for(int k = targetLayer.value + 1; k < startLayer[row]; ++k) {
                  ++segIdx;
                  timeSlant += thicknesses[k] / velocities[k];
                  fanOffsets[row][0][segIdx] = 0.0F;
                  segOffsets[row][targetLayer.value][segIdx] = 0.0F;
                  segDepths[row][targetLayer.value][segIdx] = segDepths[row][targetLayer.value][segIdx - 1] + thicknesses[k];
               }

               ++segIdx;
               float verticalTime = timeSlant + startRemainder[row] / velocities[startLayer[row]];
               fanOffsets[row][0][segIdx] = 0.0F;
               segOffsets[row][targetLayer.value][segIdx] = 0.0F;
               segDepths[row][targetLayer.value][segIdx] = segDepths[row][targetLayer.value][segIdx - 1] + startRemainder[row];
               ++segIdx;
               if (segIdx < 10) {
                  fanOffsets[row][0][segIdx] = -1.0F;
               }

               if (segIdx < 20) {
                  segOffsets[row][targetLayer.value][segIdx] = -1.0F;
                  segDepths[row][targetLayer.value][segIdx] = -1.0F;
               }

               travelTimes[row][targetLayer.value] = verticalTime;
               pathTimes[row][targetLayer.value] = verticalTime;
               slowness[row][targetLayer.value] = 1.0F / velocities[targetLayer.value];
               rayTimes[row][0] = verticalTime;
               rayOffsets[row][0] = 0.0F;
               rayParams[row][0] = 0.0F;
               criticalLayer[row] = targetLayer.value;
               rayParamScalar[row] = 1.0F / velocities[criticalLayer[row]];
               double angleScale = 100.0D / Math.pow(450.0D, 1.5D);

               // Inclusive of the node's layer, so a faster node layer becomes the critical layer.
               for(int k = targetLayer.value + 1; k <= startLayer[row]; ++k) {
                  if (velocities[k] > velocities[criticalLayer[row]]) {
                     criticalLayer[row] = k;
                  }
               }

               if (criticalLayer[row] != targetLayer.value) {
                  rayParamScalar[row] = 1.0F / velocities[criticalLayer[row]];
                  asinSave = Math.asin(velocities[targetLayer.value] * rayParamScalar[row]);
                  angleScale = Math.tan(asinSave) / Math.pow(450.0D, 1.5D);
               }

               double firstAngle = Math.atan(angleScale);
               float firstParam = (float)(Math.sin(firstAngle) / velocities[targetLayer.value]);
               float firstReach = (float)(aboveRemainder * Math.tan(firstAngle));

               for(int k = targetLayer.value + 1; k < startLayer[row]; ++k) {
                  double asin = Math.asin(velocities[k] * firstParam);
                  firstReach = (float)(firstReach + thicknesses[k] * Math.tan(asin));
               }

               double startAsin = Math.asin(velocities[startLayer[row]] * firstParam);
               float reach = (float)(firstReach + startRemainder[row] * Math.tan(startAsin));
               // keep the steepest ray close to the source
               if (offset > 10.0F && reach > offset / 200.0F) {
                  angleScale *= (double)(offset / 200.0F / reach);
               }

               double lastAngle = Math.atan(angleScale * Math.pow(449.0D, 1.5D));
               float lastParam = (float)(Math.sin(lastAngle) / velocities[targetLayer.value]);
               float lastReach = (float)(aboveRemainder * Math.tan(lastAngle));

               for(int k = targetLayer.value + 1; k < startLayer[row]; ++k) {
                  double asin = Math.asin(velocities[k] * lastParam);
                  lastReach = (float)(lastReach + thicknesses[k] * Math.tan(asin));
               }

               double lastStartAsin = Math.asin(velocities[startLayer[row]] * lastParam);
               // widen the fan when the flattest ray does not reach far enough
               if ((float)(lastReach + startRemainder[row] * Math.tan(lastStartAsin)) < 3.0F * totalDepth) {
                  if (criticalLayer[row] != targetLayer.value) {
                     // Recomputes the same critical values; the divisor 449.1^1.5 puts ray 449 at
                     // (449/449.1)^1.5 of the critical tangent.
                     rayParamScalar[row] = 1.0F / velocities[criticalLayer[row]];
                     asinSave = Math.asin(velocities[targetLayer.value] * rayParamScalar[row]);
                     angleScale = Math.tan(asinSave) / Math.pow(449.1D, 1.5D);
                  } else {
                     angleScale = 300.0D / Math.pow(450.0D, 1.5D);
                  }
               }

               float headOffset = 0.0F;
               float headTime = 0.0F;
               fanTimes[row][0] = 0.0F;

               for(int ray = 1; ray < 450; ++ray) {
                  fanOffsets[row][ray][0] = 0.0F;
                  segIdx = 1;
                  double angle = Math.atan(angleScale * Math.pow(ray, 1.5D));
                  rayParams[row][ray] = (float)(Math.sin(angle) / velocities[targetLayer.value]);
                  float rayOffset = (float)(aboveRemainder * Math.tan(angle));
                  float rayTime = (float)(aboveRemainder / Math.cos(angle) / velocities[targetLayer.value]);
                  fanOffsets[row][ray][1] = rayOffset;
                  if (ray == 449) {
                     if (targetLayer.value != criticalLayer[row]) {
                        headOffset = rayOffset;
                        headTime = rayTime;
                     }

                     fanTimes[row][1] = headOffset;
                  }

                  for(int k = targetLayer.value + 1; k < startLayer[row]; ++k) {
                     ++segIdx;
                     double asin = Math.asin(velocities[k] * rayParams[row][ray]);
                     float dOffset = (float)(thicknesses[k] * Math.tan(asin));
                     float dTime = (float)(thicknesses[k] / Math.cos(asin) / velocities[k]);
                     rayOffset += dOffset;
                     rayTime += dTime;
                     fanOffsets[row][ray][segIdx] = rayOffset;
                     if (ray == 449) {
                        if (k != criticalLayer[row]) {
                           headOffset += dOffset;
                           headTime += dTime;
                        }

                        fanTimes[row][segIdx] = headOffset;
                     }
                  }

                  ++segIdx;
                  double asin = Math.asin(velocities[startLayer[row]] * rayParams[row][ray]);
                  float dOffset = (float)(startRemainder[row] * Math.tan(asin));
                  float dTime = (float)(startRemainder[row] / Math.cos(asin) / velocities[startLayer[row]]);
                  float totalOffset = rayOffset + dOffset;
                  float totalTime = rayTime + dTime;
                  fanOffsets[row][ray][segIdx] = totalOffset;
                  if (ray == 449) {
                     if (startLayer[row] != criticalLayer[row]) {
                        headOffset += dOffset;
                        headTime += dTime;
                     }

                     fanTimes[row][segIdx] = headOffset;
                  }

                  ++segIdx;
                  if (segIdx < 10) {
                     fanOffsets[row][ray][segIdx] = -1.0F;
                  }

                  rayTimes[row][ray] = totalTime;
                  rayOffsets[row][ray] = totalOffset;
               }

               if (segIdx < 10) {
                  fanTimes[row][segIdx] = -1.0F;
               }

               sumOffsets[row] = headOffset;
               sumTimes[row] = headTime;
            }
         } else if (j > startLayer[row]) {
            if (velocities[targetLayer.value] >= velocities[j]) {
               this.logRayNaN(row, j);
               slowness[row][j] = 1.1E20F;
               offsets[row][j] = 1.1E20F;
               travelTimes[row][j] = 1.1E20F;
               pathTimes[row][j] = 1.1E20F;
               segOffsets[row][j][1] = -1.0F;
               segDepths[row][j][1] = -1.0F;
            } else {
               slowness[row][j] = 1.0F / velocities[j];
               float offsetAccum = 0.0F;
               float timeAccum = 0.0F;
               float diffveloMul = 0.0F;
               boolean traceSuccess = true;
               if (velocities[targetLayer.value] > velocities[j]) {
                  traceSuccess = false;
               } else {
                  double asin = Math.asin(velocities[targetLayer.value] * slowness[row][j]);
                  offsetAccum = (float)(0.0D + aboveRemainder * Math.tan(asin));
                  timeAccum = (float)(0.0D + aboveRemainder / Math.cos(asin) / velocities[targetLayer.value]);
                  diffveloMul = 0.0F + aboveRemainder / velocities[targetLayer.value];
                  segIdx = 1;
                  segOffsets[row][j][1] = offsetAccum;
                  segDepths[row][j][1] = segDepths[row][j][0] + aboveRemainder;
               }

               for(int k = targetLayer.value + 1; k < j; ++k) {
                  if (!(velocities[k] > velocities[j]) && traceSuccess) {
                     double asin = Math.asin(velocities[k] * slowness[row][j]);
                     offsetAccum = (float)(offsetAccum + thicknesses[k] * Math.tan(asin));
                     timeAccum = (float)(timeAccum + thicknesses[k] / Math.cos(asin) / velocities[k]);
                     diffveloMul += thicknesses[k] / velocities[k];
                     ++segIdx;
                     segOffsets[row][j][segIdx] = offsetAccum;
                     segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1] + thicknesses[k];
                  } else {
                     traceSuccess = false;
                  }
               }

               if (traceSuccess) {
                  // For the half-space the 999.9 thickness would give a large shift, so 1% of the
                  // layer above is used.
                  if (j < layerCount - 1) {
                     epsilon = thicknesses[j] * 0.01F;
                  } else {
                     epsilon = thicknesses[j - 1] * 0.01F;
                  }

                  segDepths[row][j][segIdx] += epsilon;
                  ++segIdx;
                  segOffsets[row][j][segIdx] = segOffsets[row][j][segIdx - 1];
                  segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1];
               }

               // Back up to the node; the first step removes the epsilon so later vertices sit on
               // the boundaries.
               for(int k = j - 1; k > startLayer[row]; --k) {
                  if (!(velocities[k] > velocities[j]) && traceSuccess) {
                     double asin = Math.asin(velocities[k] * slowness[row][j]);
                     offsetAccum = (float)(offsetAccum + thicknesses[k] * Math.tan(asin));
                     timeAccum = (float)(timeAccum + thicknesses[k] / Math.cos(asin) / velocities[k]);
                     diffveloMul += thicknesses[k] / velocities[k];
                     ++segIdx;
                     segOffsets[row][j][segIdx] = offsetAccum;
                     segDepths[row][j][segIdx] = segDepths[row][j][segIdx - 1] - thicknesses[k];
                     if (k == j - 1) {
                        segDepths[row][j][segIdx] -= epsilon;
                     }
                  } else {
                     traceSuccess = false;
                  }
               }

               if (!(velocities[startLayer[row]] > velocities[j]) && traceSuccess) {
                  double asin = Math.asin(velocities[startLayer[row]] * slowness[row][j]);
                  offsetAccum = (float)(offsetAccum + belowRemainder * Math.tan(asin));
                  timeAccum = (float)(timeAccum + belowRemainder / Math.cos(asin) / velocities[startLayer[row]]);
                  diffveloMul += belowRemainder / velocities[startLayer[row]];
                  ++segIdx;
                  segOffsets[row][j][segIdx] = offsetAccum;
                  float depthStart = targetOffsets[row];
                  // The node vertex depth is kept at 0.01 or more.
                  if (depthStart < 0.01F) {
                     depthStart = 0.01F;
                  }

                  segDepths[row][j][segIdx] = depthStart;
                  ++segIdx;
                  if (segIdx < 20) {
                     segOffsets[row][j][segIdx] = -1.0F;
                     segDepths[row][j][segIdx] = -1.0F;
                  }
               } else {
                  traceSuccess = false;
               }

               if (traceSuccess) {
                  offsets[row][j] = offsetAccum;
                  travelTimes[row][j] = timeAccum;
                  pathTimes[row][j] = diffveloMul;
               } else {
                  this.logRayNaN(row, j);
                  offsets[row][j] = 1.1E20F;
                  travelTimes[row][j] = 1.1E20F;
                  pathTimes[row][j] = 1.1E20F;
                  segOffsets[row][j][1] = -1.0F;
                  segDepths[row][j][1] = -1.0F;
               }
            }
         } else if (j == startLayer[row]) {
            this.logRayNaN(row, j);
            slowness[row][j] = 1.1E20F;
            offsets[row][j] = 1.1E20F;
            travelTimes[row][j] = 1.1E20F;
            pathTimes[row][j] = 1.1E20F;
            segOffsets[row][j][1] = -1.0F;
            segDepths[row][j][1] = -1.0F;
         } else {
            this.logRayNaN(row, j);
            slowness[row][j] = 1.1E20F;
            offsets[row][j] = 1.1E20F;
            travelTimes[row][j] = 1.1E20F;
            pathTimes[row][j] = 1.1E20F;
            segOffsets[row][j][1] = -1.0F;
            segDepths[row][j][1] = -1.0F;
         }
      }

      // One layer leaves no head waves to chain, so only the direct branch is marked as the chain
      // end.
      if (layerCount == 1) {
         bestOffsets[0] = offsets[0];
         bestTimes[0] = travelTimes[0];
         prevIndex[row][0] = -1;
         return 0;
      }

      // Every layer starts off the chain (-2) with unreachable crossover values.
      for(int j = 0; j < layerCount; ++j) {
         bestOffsets[row][j] = 1.1E20F;
         bestTimes[row][j] = 1.1E20F;
         prevIndex[row][j] = -2;
      }

      // The direct fan opens the chain at offset 0.
      bestOffsets[row][targetLayer.value] = 0.0F;
      bestTimes[row][targetLayer.value] = travelTimes[row][targetLayer.value];
      prevIndex[row][targetLayer.value] = -1;
      float fBestOffset = 1.1E20F;
      float fBestTime = 1.1E20F;

      // Finds the head wave that overtakes the direct wave first, i.e. the smallest crossover
      // among the finite head waves.
      for(int j = 0; j < layerCount; ++j) {
         if (j != targetLayer.value && offsets[row][j] < 1.0E20F) {
            // Same layer: the straight direct ray sqrt(x^2 + h^2)/vs meets the head line t = T +
            // (x - X)/v; the closed form takes the larger root of the resulting quadratic.
            if (startLayer[row] == targetLayer.value) {
               float offsetDiff = remainder.value - startRemainder[row];
               float sourceVelocity = velocities[targetLayer.value];
               float layerVelocity = velocities[j];
               float headOffset = offsets[row][j];
               float time = travelTimes[row][j];
               float verticalOffset = offsetDiff;
               float x = sourceVelocity * sourceVelocity - layerVelocity * layerVelocity;
               float y = sourceVelocity * sourceVelocity * layerVelocity * time - headOffset * sourceVelocity * sourceVelocity;
               tmpOffset.value = (float)(-y / x + Math.sqrt((-headOffset * headOffset * sourceVelocity * sourceVelocity + headOffset * 2.0F * sourceVelocity * sourceVelocity * layerVelocity * time
                                                             - time * time * sourceVelocity * sourceVelocity * layerVelocity * layerVelocity + verticalOffset * verticalOffset * layerVelocity * layerVelocity) / x + y * y / (x * x)));
               tmpTime.value = (tmpOffset.value - headOffset) / layerVelocity + time;
            } else {
               // Thickness of the critical layer's part of the flattest ray: the source leg, the
               // node leg or the whole layer, depending on where the critical layer sits and on
               // the ray direction.
               float refAbove;
               if (criticalLayer[row] == targetLayer.value) {
                  if (rayParamScalar[row] < 0.0F) {
                     refAbove = remainder.value;
                  } else {
                     refAbove = aboveRemainder;
                  }
               } else if (criticalLayer[row] == startLayer[row]) {
                  if (rayParamScalar[row] < 0.0F) {
                     refAbove = belowRemainder;
                  } else {
                     refAbove = startRemainder[row];
                  }
               } else {
                  refAbove = thicknesses[criticalLayer[row]];
               }

               refineSegment(rayOffsets, rayTimes, velocities, j, criticalLayer, offsets, travelTimes, tmpOffset, tmpTime, sumOffsets[row],
                             sumTimes[row], refAbove, row);
            }

            // Keeps the smallest crossover and links the direct branch to that layer.
            if (fBestOffset > tmpOffset.value) {
               fBestOffset = tmpOffset.value;
               fBestTime = tmpTime.value;
               prevIndex[row][targetLayer.value] = j;
            }
         }
      }

      // The first head wave starts at its crossover and becomes the provisional chain end.
      if (prevIndex[row][targetLayer.value] >= 0) {
         int first = prevIndex[row][targetLayer.value];
         bestOffsets[row][first] = fBestOffset;
         bestTimes[row][first] = fBestTime;
         prevIndex[row][first] = -1;
      }

      // follow the chain of head waves to ever faster layers
      for(int j = prevIndex[row][targetLayer.value]; j >= 0; j = prevIndex[row][j]) {
         float nextOffset = 1.1E20F;
         float nextTime = 1.1E20F;

         for(int k = 0; k < layerCount; ++k) {
            // Next link: among faster layers, the head line meeting the current one at the
            // smallest offset. Example v_j 6, v_k 8, both starting at offset 0 with times 2 and 3:
            // x = 48/2 = 24 and t = 6 on both lines.
            if (k != targetLayer.value && k != j && offsets[row][k] < 1.0E20F && velocities[j] < velocities[k]) {
               tmpOffset.value = (velocities[k] * velocities[j] * (travelTimes[row][k] - travelTimes[row][j]) +
                                  velocities[k] * offsets[row][j] - velocities[j] * offsets[row][k]) /
                                 (velocities[k] - velocities[j]);
               tmpTime.value = travelTimes[row][k] + (tmpOffset.value - offsets[row][k]) / velocities[k];
               if (nextOffset > tmpOffset.value) {
                  nextOffset = tmpOffset.value;
                  nextTime = tmpTime.value;
                  prevIndex[row][j] = k;
               }
            }
         }

         // A found link becomes the new chain end; velocities strictly rise along the chain, so
         // the walk ends.
         int next = prevIndex[row][j];
         if (next >= 0) {
            bestOffsets[row][next] = nextOffset;
            bestTimes[row][next] = nextTime;
            prevIndex[row][next] = -1;
         }
      }

      return 0;
   }

   /**
    * Bisection-like search over one row of 450 ascending samples: kind 1 searches offsets for
    * targetOffset, any other kind searches times for targetTime, ignoring the other pair. Steps
    * 225, 112, 56, 28, 14, 7, 3, 1 sum to 446, so the result lies in 1 to 447. Values equal to
    * their index and target 99.5 accept 56, 84, 98 and 99 and return 100.
    */
   private static int searchIndex(float[][] offsets, float[][] times, float targetOffset, float targetTime, int kind, int row) {
      int step = 450;
      int index = 0;
      if (kind == 1) {
         while(step > 1) {
            step /= 2;
            if (offsets[row][index + step] < targetOffset) {
               index += step;
            }
         }

         ++index;
      } else {
         while(step > 1) {
            step /= 2;
            if (times[row][index + step] < targetTime) {
               index += step;
            }
         }

         ++index;
      }

      return index;
   }

   /**
    * Travel time at horizontal distance offset for node row from one table set, with the arrival's
    * ray parameter in outSlow. In call order: tA head starts, tB crossover offsets, tC crossover
    * times, tD fan offsets, tE fan times, tF fan ray parameters, baseOffset the scalar, baseTime
    * and baseDepth the flattest ray's offset and time, startLayer the critical layer, rootLayer
    * the source layer, srcX and srcZ source and node depths within their layers, rowIdx the node
    * layer. Returns -1 for a missing forced branch.
    */
   private float layerOffset(float offset, int layer, float[] velocities, float[][] tA, float[][] tB, float[][] tC, float[][] tD, float[][] tE, float[][] tF, float baseOffset, float baseTime, float baseDepth, int startLayer, int[][] parents, int rootLayer, float srcX, int rowIdx, float srcZ, LocationEngine.FloatRef outSlow, int row) {
      int topLayer;
      // Layer 0 or below asks for the first arrival: walk the chain from the source layer while
      // the next crossover offset is not beyond the distance.
      if (layer <= 0) {
         topLayer = rootLayer;

         for(int k = parents[row][rootLayer]; k >= 0 && !(tB[row][k] > offset); k = parents[row][topLayer]) {
            topLayer = k;
         }
      } else {
         // A positive layer forces branch layer - 1 whether or not it arrives first.
         topLayer = layer - 1;
         if (tA[row][topLayer] > 1.0E20F) {
            return -1.0F;
         }
      }

      float result;
      if (topLayer == rootLayer) {
         // Source and node in one layer use the straight ray: offset 8, vertical 6 and velocity 5
         // give 10/5 = 2.
         if (topLayer == rowIdx) {
            float dz = srcX - srcZ;
            result = (float)Math.sqrt(offset * offset + dz * dz) / velocities[rootLayer];
            double atan2 = Math.atan2(offset, dz);
            outSlow.value = (float)(1.0F / layerVelocityA[rootLayer] * Math.sin(atan2));
         } else {
            int searchA;
            // Kind 0 searches tD, the fan offsets, then time and ray parameter are interpolated
            // linearly between neighbouring rays.
            if ((searchA = searchIndex(tE, tD, -1.0F, offset, 0, row)) < 449) {
               result = tE[row][searchA] + (offset - tD[row][searchA]) / (tD[row][searchA + 1] - tD[row][searchA]) * (tE[row][searchA + 1] - tE[row][searchA]);
               outSlow.value = tF[row][searchA] + (offset - tD[row][searchA]) / (tD[row][searchA + 1] - tD[row][searchA]) *
                                                  (tF[row][searchA + 1] - tF[row][searchA]);
            } else {
               // Beyond the fan, time grows from the flattest ray at the critical-layer velocity.
               result = (offset - baseTime) / velocities[startLayer] + baseDepth;
               outSlow.value = baseOffset;
            }
         }
      } else {
         // On a head-wave branch the line through its crossover point is the head line itself.
         result = (offset - tB[row][topLayer]) / velocities[topLayer] + tC[row][topLayer];
         outSlow.value = 1.0F / velocities[topLayer];
      }

      return result;
   }

   /**
    * Travel time to node station at distance.value from the targetDepth source, mode 0 for P and 1
    * for S, with layer as in layerOffset. Returns 0 on success, -1 above ten layers, -2 for a
    * station outside the node rows, -4 for layer above layerCount, or the first traceLayers error.
    */
   private int computeTravelTime(LocationEngine.FloatRef distance, int layer, int mode, int station, LocationEngine.FloatRef p_time, LocationEngine.FloatRef outSlow) {
      int rc;
      if (this.layerCount > 10) {
         return -1;
      } else if (station >= 0 && station <= this.lastNodeIndex) {
         // A target depth above 1e20 returns at once and leaves p_time and outSlow untouched.
         if (this.targetDepth > 1.0000000200408773E20D) {
            return 0;
         } else {
            // the ray tables only depend on the source depth; rebuild them when it changed
            if (Math.abs(this.targetDepth - this.lastTargetDepth) > 1.0E-6D) {
               for(int k = 0; k < this.lastNodeIndex + 1; ++k) {
                  if ((rc = this.traceLayers(this.layerVelocityA, this.layerThickness, this.layerCount, (float)this.targetDepth, this.depthOffsets, this.pnIndexRef, this.floatRefA, this.layerIndexOf, this.layerDepthTop, this.timeTable16, this.timeTable13, this.timeTable14, this.timeTable15, this.thresholdTable, this.timeTable17, this.branchIndexC, this.rayDistC, this.rayTimeC, this.rayOffsetC, this.layerScratch7, this.layerScratch8, this.layerScratch9, this.branchCountC, this.rayAngleGrid5, this.rayAngleGrid6, this.rayAnglesA, this.extraTable1, k)) != 0) {
                     return rc;
                  }

                  // A ratio below 1 traces S separately with each layer's S velocity.
                  if (this.velocityRatio < 1.0F) {
                     if ((rc = this.traceLayers(this.layerVelocityB, this.layerThickness, this.layerCount, (float)this.targetDepth, this.depthOffsets, this.pnIndexRef, this.floatRefA, this.layerIndexOf, this.layerDepthTop, this.timeTable23, this.timeTable18, this.timeTable19, this.timeTable20, this.timeTable21, this.timeTable22, this.branchIndexD, this.rayDistD, this.rayTimeD, this.rayOffsetD, this.layerScratch10, this.layerScratch11, this.layerScratch12, this.branchCountD, this.rayAngleGrid7, this.rayAngleGrid8, this.rayAnglesC, this.extraTable3, k)) != 0) {
                        return rc;
                     }
                  } else {
                     // S tables are the P tables scaled by the velocity ratio
                     for(int n = 0; n < 10; ++n) {
                        // Scaling by the ratio multiplies times, slownesses and ray parameters and
                        // keeps offsets, links, critical layers and path vertices; ratio 1.73
                        // turns a P time of 10 into an S time of 17.3.
                        this.timeTable18[k][n] = this.timeTable13[k][n] * this.velocityRatio;
                        this.timeTable19[k][n] = this.timeTable14[k][n];
                        this.timeTable20[k][n] = this.timeTable15[k][n] * this.velocityRatio;
                        this.timeTable21[k][n] = this.thresholdTable[k][n];
                        this.timeTable22[k][n] = this.timeTable17[k][n] * this.velocityRatio;
                        this.timeTable23[k][n] = this.timeTable16[k][n] * this.velocityRatio;
                        this.branchIndexD[k][n] = this.branchIndexC[k][n];
                     }

                     for(int n = 0; n < 450; ++n) {
                        this.rayDistD[k][n] = this.rayDistC[k][n] * this.velocityRatio;
                        this.rayTimeD[k][n] = this.rayTimeC[k][n];
                        this.rayOffsetD[k][n] = this.rayOffsetC[k][n] * this.velocityRatio;
                     }

                     this.layerScratch10[k] = this.layerScratch7[k] * this.velocityRatio;
                     this.layerScratch11[k] = this.layerScratch8[k];
                     this.layerScratch12[k] = this.layerScratch9[k] * this.velocityRatio;
                     this.branchCountD[k] = this.branchCountC[k];

                     for(int m = 0; m < 10; ++m) {
                        for(int n = 0; n < 20; ++n) {
                           this.rayAngleGrid7[k][m][n] = this.rayAngleGrid5[k][m][n];
                           this.rayAngleGrid8[k][m][n] = this.rayAngleGrid6[k][m][n];
                        }
                     }
                  }
               }

               // Updated only after every node traced without error, so an error return makes the
               // next call retrace.
               this.lastTargetDepth = this.targetDepth;
            }

            if (layer > this.layerCount) {
               return -4;
            } else {
               // With a ratio of 1 or more, mode 1 reads the P tables and multiplies the time by
               // the ratio; mode 1 with a ratio below 1 reads the traced S tables.
               if (mode == 0 || velocityRatio >= 1.0F) {
                  p_time.value = this.layerOffset(distance.value, layer, this.layerVelocityA, this.timeTable14, this.thresholdTable, this.timeTable17, this.rayTimeC, this.rayOffsetC, this.rayDistC, this.layerScratch7[station], this.layerScratch8[station], this.layerScratch9[station], this.branchCountC[station], this.branchIndexC, this.pnIndexRef.value, this.floatRefA.value, this.layerIndexOf[station], this.layerDepthTop[station], outSlow, station);
                  if (mode == 1) {
                     p_time.value *= this.velocityRatio;
                  }
               } else {
                  p_time.value = this.layerOffset(distance.value, layer, this.layerVelocityB, this.timeTable19, this.timeTable21, this.timeTable22, this.rayTimeD, this.rayOffsetD, this.rayDistD, this.layerScratch10[station], this.layerScratch11[station], this.layerScratch12[station], this.branchCountD[station], this.branchIndexD, this.pnIndexRef.value, this.floatRefA.value, this.layerIndexOf[station], this.layerDepthTop[station], outSlow, station);
               }

               return 0;
            }
         }
      } else {
         return -2;
      }
   }

   /**
    * Zeroes the four result arrays for every configured station.
    */
   private void clearResults() {
      for(int i = 0; i < this.stationCount; ++i) {
         this.directTimes[i] = 0.0D;
         this.reflectedTimes[i] = 0.0D;
         this.headTimes[i] = 0.0D;
         this.refinedTimes[i] = 0.0D;
      }

   }

   /**
    * Computes arrival times from a source at (x, y, depth) to every station and rounds them to the
    * nearest 1/sampleRate. A stationIndex of 0 or more names the station whose missing P time
    * clears all results; a negative one skips that test. Nothing happens for an invalid model.
    */
   public final void simulate(int mode, float sampleRate, float x, float y, float depth, int stationIndex) {
      LogUtil.info(this.getClass(), "Start Simulation for epidepth_simul=" + depth);
      if (this.valid) {
         this.targetX = (double)x;
         this.targetZ = (double)y;
         this.targetDepth = (double)depth;
         if (this.targetDepth < 0.0D) {
            LogUtil.warn(this.getClass(), "Source depth is above highest zClass! Source moved down for simulation.");
         }

         // Depth is raised to the smallest positive float, so 0 or a negative depth places the
         // source just below the top.
         this.targetDepth = Math.max(this.targetDepth, 1.401298464324817E-45D);
         LocationEngine.FloatRef rayDistance = new FloatRef(1.0F);
         LocationEngine.FloatRef calcTime = new FloatRef();
         LocationEngine.FloatRef distance2 = new FloatRef();
         // Coordinates above 1e20 on both axes mean no source position, so results are cleared.
         if (this.targetX > 1.0000000200408773E20D && this.targetZ > 1.0000000200408773E20D) {
            this.clearResults();
         } else {
            // Warm-up call at distance 1 for node 0 that rebuilds the targetDepth tables; its time
            // is not used and the station loop reuses the tables.
            this.computeTravelTime(rayDistance, -1, 0, 0, calcTime, distance2);

            for(int i = 0; i < this.stationCount; ++i) {
               double dx = this.targetX - this.stationX[i];
               double dz = this.targetZ - this.stationY[i];
               // Epicentral distance from the source to station i in the horizontal plane.
               rayDistance.value = (float)Math.sqrt(dx * dx + dz * dz);
               if (this.pnLayer == -1) {
                  this.stateFlag = 0;
                  this.layerFlags[i] = 0;
               } else if (rayDistance.value > this.thresholdTable[this.stationLayer[i]][this.pnLayer - 1] && this.pnLayer - 1 > this.pnIndexRef.value) {
                  this.layerFlags[i] = 1;
               } else {
                  this.layerFlags[i] = -1;
               }

               if (this.layerFlags[i] != -1 && this.layerFlags[i] != 0) {
                  this.computeTravelTime(rayDistance, this.pnLayer, 0, this.stationLayer[i], calcTime, distance2);
                  if (calcTime.value >= 0.0F) {
                     // Rounding to the sample grid: 12.3456 at sampleRate 100 gives floor(1235.06)
                     // / 100 = 12.35.
                     this.directTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                     if (this.velocityRatio >= 1.0F) {
                        calcTime.value *= this.velocityRatio;
                     } else {
                        // S time from the traced S tables, because the ratio below 1 rules out
                        // scaling.
                        this.computeTravelTime(rayDistance, this.pnLayer, 1, this.stationLayer[i], calcTime, distance2);
                     }

                     this.reflectedTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                     // Stretches the S time by 1.08 before rounding it into refinedTimes.
                     calcTime.value *= 1.08F;
                     this.refinedTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                  } else {
                     this.directTimes[i] = 0.0D;
                     this.reflectedTimes[i] = 0.0D;
                     this.refinedTimes[i] = 0.0D;
                  }

                  // The Pg branch fills headTimes; a negative time means that branch does not
                  // exist.
                  this.computeTravelTime(rayDistance, this.pgLayer, 0, this.stationLayer[i], calcTime, distance2);
                  if (calcTime.value >= 0.0F) {
                     this.headTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                     // Without a Pn-based value, refinedTimes comes from the Pg branch's S time
                     // stretched by 1.08.
                     if (this.refinedTimes[i] < 1.0E-20D) {
                        if (this.velocityRatio >= 1.0F) {
                           calcTime.value *= this.velocityRatio;
                        } else {
                           this.computeTravelTime(rayDistance, this.pgLayer, 1, this.stationLayer[i], calcTime, distance2);
                        }

                        calcTime.value *= 1.08F;
                        this.refinedTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                     }
                  }
               } else {
                  // Other stations get the first-arrival P and S times and no branch-specific
                  // values.
                  this.computeTravelTime(rayDistance, -1, 0, this.stationLayer[i], calcTime, distance2);
                  this.directTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                  if (this.velocityRatio >= 1.0F) {
                     calcTime.value *= this.velocityRatio;
                  } else {
                     this.computeTravelTime(rayDistance, -1, 1, this.stationLayer[i], calcTime, distance2);
                  }

                  this.reflectedTimes[i] = Math.floor((double)calcTime.value * sampleRate + 0.5D) / sampleRate;
                  this.headTimes[i] = 0.0D;
                  this.refinedTimes[i] = 0.0D;
               }
            }

            // For the named station without flag 1, or in mode 0 or 1, a missing P time clears
            // every station's results.
            if (stationIndex >= 0) {
               if ((this.layerFlags[stationIndex] == -1 || this.layerFlags[stationIndex] == 0 || mode == 0 || mode == 1) && this.directTimes[stationIndex] < 1.0E-20D) {
                  this.clearResults();
               }
            }

         }
      }
   }

   /**
    * Inverse of layerOffset: offset here is a travel time and the result a horizontal distance.
    * Roles in call order: nodeTimes crossover offsets, nodeOffsets crossover times, gridTimes fan
    * offsets, gridOffsets fan times, baseOffset and baseTime the flattest ray's offset and time,
    * layer the critical layer, startLayer the source layer, depthA and depthB source and node
    * depths within their layers, rootLayer the node layer.
    */
   private static float horizontalOffset(float offset, float[] velocities, float[][] nodeTimes, float[][] nodeOffsets, float[][] gridTimes, float[][] gridOffsets, float baseOffset, float baseTime, int layer, int[][] parentLayer, int startLayer, float depthA, int rootLayer, float depthB, int row) {
      int topLayer = startLayer;
      // Walks the chain from the source layer while the next branch's crossover time is not later
      // than the given time.
      for(int k = parentLayer[row][startLayer]; k >= 0 && !(nodeOffsets[row][k] > offset); k = parentLayer[row][topLayer]) {
         topLayer = k;
      }

      float result;
      if (topLayer == startLayer) {
         if (topLayer == rootLayer) {
            // Straight ray inverted: time 2 at velocity 5 gives slant 10, and vertical 6 leaves
            // distance 8; a time shorter than the vertical path returns -1.
            float slant = offset * velocities[startLayer];
            float dz = depthA - depthB;
            float slantSq = slant * slant;
            float dzSq = dz * dz;
            if (slantSq >= dzSq) {
               result = (float)Math.sqrt(slantSq - dzSq);
            } else {
               result = -1.0F;
            }
         } else {
            int searchB;
            // Kind 1 searches gridOffsets, which holds fan times, then interpolates the fan offset
            // between neighbouring rays.
            if ((searchB = searchIndex(gridOffsets, gridTimes, offset, -1.0F, 1, row)) < 449) {
               result = gridTimes[row][searchB] + (offset - gridOffsets[row][searchB]) / (gridOffsets[row][searchB + 1] - gridOffsets[row][searchB]) *
                                                  (gridTimes[row][searchB + 1] - gridTimes[row][searchB]);
            } else {
               // Beyond the fan, distance grows from the flattest ray at the critical-layer
               // velocity.
               result = (offset - baseTime) * velocities[layer] + baseOffset;
            }
         }
      } else {
         // Head-wave line solved for distance from its crossover point.
         result = (offset - nodeOffsets[row][topLayer]) * velocities[topLayer] + nodeTimes[row][topLayer];
      }

      return result;
   }

   /**
    * Converts between time and distance for node station with the searchDepth tables, retracing
    * them when searchDepth moved. Mode 0 writes the P time for distance.value into out; mode 1
    * turns the P time in out.value into distance.value; mode 2 turns an S-minus-P time in
    * out.value into distance.value; mode 3 only rebuilds. A non-positive time gives distance -1.
    * Returns 0, -1, -2, -5 for another mode, or a traceLayers error.
    */
   private int computeRefraction(LocationEngine.FloatRef distance, int mode, int station, LocationEngine.FloatRef out) {
      int rc;
      LocationEngine.FloatRef tmp = new FloatRef();
      if (this.layerCount > 10) {
         return -1;
      } else if (station >= 0 && station <= this.lastNodeIndex) {
         // the ray tables only depend on the search depth; rebuild them when it changed
         if (Math.abs(this.searchDepth - this.lastSearchDepth) > 1.0E-6D) {
            for(int rootLayer = 0; rootLayer < this.lastNodeIndex + 1; ++rootLayer) {
               if ((rc = this.traceLayers(this.layerVelocityA, this.layerThickness, this.layerCount, (float)this.searchDepth, this.depthOffsets, this.pgIndexRef, this.floatRefB, this.layerIndexOf, this.layerDepthTop, this.timeTable6, this.timeTable1, this.timeTable2, this.timeTable3, this.timeTable4, this.timeTable5, this.branchIndexA, this.rayDistA, this.rayTimeA, this.rayOffsetA, this.layerScratch1, this.layerScratch2, this.layerScratch3, this.branchCountA, this.rayAngleGrid1, this.rayAngleGrid2, this.rayAnglesB, this.extraTable2, rootLayer)) != 0) {
                  return rc;
               }

               if (this.velocityRatio < 1.0F) {
                  if ((rc = this.traceLayers(this.layerVelocityB, this.layerThickness, this.layerCount, (float)this.searchDepth, this.depthOffsets, this.pgIndexRef, this.floatRefB, this.layerIndexOf, this.layerDepthTop, this.timeTable12, this.timeTable7, this.timeTable8, this.timeTable9, this.timeTable10, this.timeTable11, this.branchIndexB, this.rayDistB, this.rayTimeB, this.rayOffsetB, this.layerScratch4, this.layerScratch5, this.layerScratch6, this.branchCountB, this.rayAngleGrid3, this.rayAngleGrid4, this.rayAnglesB, this.extraTable2, rootLayer)) != 0) {
                     return rc;
                  }
               } else {
                  // S tables are the P tables scaled by the velocity ratio
                  for(int n = 0; n < 10; ++n) {
                     this.timeTable7[rootLayer][n] = this.timeTable1[rootLayer][n] * this.velocityRatio;
                     this.timeTable8[rootLayer][n] = this.timeTable2[rootLayer][n];
                     this.timeTable9[rootLayer][n] = this.timeTable3[rootLayer][n] * this.velocityRatio;
                     this.timeTable10[rootLayer][n] = this.timeTable4[rootLayer][n];
                     this.timeTable11[rootLayer][n] = this.timeTable5[rootLayer][n] * this.velocityRatio;
                     this.timeTable12[rootLayer][n] = this.timeTable6[rootLayer][n] * this.velocityRatio;
                     this.branchIndexB[rootLayer][n] = this.branchIndexA[rootLayer][n];
                  }

                  for(int n = 0; n < 450; ++n) {
                     this.rayDistB[rootLayer][n] = this.rayDistA[rootLayer][n] * this.velocityRatio;
                     this.rayTimeB[rootLayer][n] = this.rayTimeA[rootLayer][n];
                     this.rayOffsetB[rootLayer][n] = this.rayOffsetA[rootLayer][n] * this.velocityRatio;
                  }

                  this.layerScratch4[rootLayer] = this.layerScratch1[rootLayer] * this.velocityRatio;
                  this.layerScratch5[rootLayer] = this.layerScratch2[rootLayer];
                  this.layerScratch6[rootLayer] = this.layerScratch3[rootLayer] * this.velocityRatio;
                  this.branchCountB[rootLayer] = this.branchCountA[rootLayer];

                  for(int m = 0; m < 10; ++m) {
                     for(int n = 0; n < 20; ++n) {
                        this.rayAngleGrid3[rootLayer][m][n] = this.rayAngleGrid1[rootLayer][m][n];
                        this.rayAngleGrid4[rootLayer][m][n] = this.rayAngleGrid2[rootLayer][m][n];
                     }
                  }
               }
            }

            this.lastSearchDepth = this.searchDepth;

            // Keeps node 0's head offsets, intercept times, crossover offsets and crossover times
            // in the firstRow arrays.
            for(int n = 0; n < 10; ++n) {
               this.firstRowA[n] = this.timeTable2[0][n];
               this.firstRowB[n] = this.timeTable3[0][n];
               this.firstRowC[n] = this.timeTable4[0][n];
               this.firstRowD[n] = this.timeTable5[0][n];
            }
         }

         if (-1 > this.layerCount) {
            return -4;
         } else {
            float p_time;
            if (mode == 0) {
               out.value = this.layerOffset(distance.value, -1, this.layerVelocityA, this.timeTable2, this.timeTable4, this.timeTable5, this.rayTimeA, this.rayOffsetA, this.rayDistA, this.layerScratch1[station], this.layerScratch2[station], this.layerScratch3[station], this.branchCountA[station], this.branchIndexA, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], tmp, station);
            } else if (mode == 1) {
               p_time = out.value;
               if (p_time <= 0.0F) {
                  distance.value = -1.0F;
                  return 0;
               }

               distance.value = horizontalOffset(p_time, this.layerVelocityA, this.timeTable4, this.timeTable5, this.rayTimeA, this.rayOffsetA, this.layerScratch2[station], this.layerScratch3[station], this.branchCountA[station], this.branchIndexA, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], station);
            } else if (mode == 2) {
               // With a ratio not above 1 the S tables are traced independently, so the distance
               // is found by iteration instead of a closed form.
               if (!(this.velocityRatio > 1.0F)) {
                  // The difference divided by 0.78 gives the starting P time, which
                  // horizontalOffset turns into a first distance.
                  p_time = out.value / 0.78F;
                  if (p_time <= 0.0F) {
                     distance.value = -1.0F;
                     return 0;
                  }

                  float testOffset = horizontalOffset(p_time, this.layerVelocityA, this.timeTable4, this.timeTable5, this.rayTimeA, this.rayOffsetA, this.layerScratch2[station], this.layerScratch3[station], this.branchCountA[station], this.branchIndexA, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], station);

                  // iterate the distance until the S-P difference matches
                  for(int m = 0; m < 100; ++m) {
                     float t1 = this.layerOffset(testOffset, -1, this.layerVelocityA, this.timeTable2, this.timeTable4, this.timeTable5, this.rayTimeA, this.rayOffsetA, this.rayDistA, this.layerScratch1[station], this.layerScratch2[station], this.layerScratch3[station], this.branchCountA[station], this.branchIndexA, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], tmp, station);
                     float t2 = this.layerOffset(testOffset, -1, this.layerVelocityB, this.timeTable8, this.timeTable10, this.timeTable11, this.rayTimeB, this.rayOffsetB, this.rayDistB, this.layerScratch4[station], this.layerScratch5[station], this.layerScratch6[station], this.branchCountB[station], this.branchIndexB, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], tmp, station);
                     // A positive delta means the predicted S-P time is too small, so the distance
                     // grows.
                     float delta = out.value - (t2 - t1);
                     if (Math.abs(delta) < out.value * 0.02F) {
                        break;
                     }

                     // The step is 0.375 times |delta|: delta 1 moves 0.375; the loop stops within
                     // 2% of the observed difference (0.1 for 5) or after 100 passes with the last
                     // distance.
                     float step = Math.abs(delta) / 0.79999995F * 3.0F * 0.1F;
                     if (delta < 0.0F) {
                        testOffset -= step;
                     } else {
                        testOffset += step;
                     }
                  }

                  distance.value = testOffset;
                  return 0;
               }

               // With scaled S times the difference equals tP (ratio - 1): ratio 1.73 and
               // difference 7.3 give tP = 10.
               p_time = out.value / (this.velocityRatio - 1.0F);
               if (p_time <= 0.0F) {
                  distance.value = -1.0F;
                  return 0;
               }

               distance.value = horizontalOffset(p_time, this.layerVelocityA, this.timeTable4, this.timeTable5, this.rayTimeA, this.rayOffsetA, this.layerScratch2[station], this.layerScratch3[station], this.branchCountA[station], this.branchIndexA, this.pgIndexRef.value, this.floatRefB.value, this.layerIndexOf[station], this.layerDepthTop[station], station);
            } else if (mode != 3) {
               return -5;
            }

            return 0;
         }
      } else {
         return -2;
      }
   }

   /**
    * Traces source positions consistent with arrival times time1 and time2 at two stations by
    * trying a sequence of origin delays: each delay gives two travel times, computeRefraction mode
    * 1 turns them into distances, and the two distance circles are intersected. One side's points
    * fill the outputs downward from half - 1, the other side's upward from half, so both arrays
    * need traceDepth slots. Returns the pair count, 0 for odd traceDepth or coincident stations,
    * -10 for an invalid model.
    */
   public final int buildRayFan(float x1, float y1, int station1, float x2, float y2, int station2, float[] outX, float[] outY, int traceDepth, double time1, double time2, float maxTime, float minTime) {
      if (!this.valid) {
         return -10;
      }

      int stage = 0;
      LocationEngine.FloatRef dist1 = this.scratchRef1;
      LocationEngine.FloatRef dist2 = this.scratchRef2;
      LocationEngine.FloatRef time1Ref = this.scratchRef3;
      LocationEngine.FloatRef time2Ref = this.scratchRef4;
      if (traceDepth % 2 != 0) {
         return 0;
      }

      if (Math.abs(x1 - x2) < 1.0E-10D && Math.abs(y1 - y2) < 1.0E-10D) {
         return 0;
      }

      // Example: maxTime 20, minTime 0 and traceDepth 40 give half 20 and step 1.
      int half = traceDepth / 2;
      double step = ((double)maxTime - minTime) / half;
      float dx = x2 - x1;
      float dy = y2 - y1;
      double minT;
      if (time1 < time2) {
         minT = time1;
      } else {
         minT = time2;
      }

      int found = 0;
      int level = 0;
      // Starting delay makes the earlier station's trial travel time minTime + step.
      double delay = minT - minTime - step;
      while (level < half && found < half) {
         time1Ref.value = (float)(time1 - delay);
         time2Ref.value = (float)(time2 - delay);
         this.computeRefraction(dist1, 1, station1, time1Ref);
         this.computeRefraction(dist2, 1, station2, time2Ref);
         if (dist1.value > 0.0F && dist2.value > 0.0F) {
            dist1.value *= dist1.value;
            dist2.value *= dist2.value;
            float baseSq = dx * dx + dy * dy;
            // along is the fraction of the station vector measured from station 2 and across the
            // perpendicular part; stations (0,0) and (10,0) with both distances 13 give along
            // -0.5, across 1.2 and points (5, -12) and (5, 12).
            float along = ((dist1.value - dist2.value) / baseSq - 1.0F) / 2.0F;
            float acrossSq = (dist2.value - along * along * baseSq) / baseSq;
            if (acrossSq > 0.0F) {
               // The first intersection is not stored: the delay moves back by 0.9 step, staying
               // 0.1 step short of the earliest time, and the search resumes in fine steps.
               if (stage == 0) {
                  delay += step * 0.9D;
                  if (delay >= minT - minTime) {
                     delay = minT - minTime - step * 0.1D;
                  }

                  stage = 1;
                  continue;
               }

               float across = (float)Math.sqrt(acrossSq);
               outX[half - 1 - found] = x2 + along * dx + across * dy;
               outY[half - 1 - found] = y2 + along * dy - across * dx;
               outX[half + found] = x2 + along * dx - across * dy;
               outY[half + found] = y2 + along * dy + across * dx;
               ++found;
               if (stage < 9) {
                  ++stage;
               }
            }
         }

         // Until nine hits, each pass lowers the delay by 0.1 step; level counts the whole steps
         // passed.
         if (stage < 9) {
            delay -= step * 0.1D;
            if (delay <= minT - minTime - step * (level + 2)) {
               ++level;
            }

            // Fine stepping continues only while level is in the first quarter of half.
            if (level < half / 4) {
               continue;
            }
         }

         // Coarse phase: every pass jumps to the next whole step.
         ++level;
         delay = minT - minTime - step * (level + 1);
      }

      return found;
   }

   /**
    * Takes a station position, not a node row, and treats traceDepth - distance as an S-minus-P
    * time. Mode 2 turns it into a distance (rayAngleOut) and mode 0 turns that distance back into
    * a P time (roundedRayLength). Returns 0, -1 for a bad station, -2 for NaN input, -3 when no
    * distance exists, -10 for an invalid model.
    */
   public final int computeAngle(int station, double distance, double traceDepth, double refractionFreq) {
      if (!this.valid) {
         return -10;
      } else if (station >= 0 && station < this.stationCount) {
         if (!Double.isNaN(distance) && !Double.isNaN(traceDepth)) {
            this.pathTmp4.value = (float)(traceDepth - distance);
            this.computeRefraction(this.pathTmp5, 2, this.stationLayer[station], this.pathTmp4);
            if (this.pathTmp5.value > 0.0F) {
               // pathTmp4 is reused as the output, so the S-P difference is replaced by the P
               // time.
               this.computeRefraction(this.pathTmp5, 0, this.stationLayer[station], this.pathTmp4);
               this.rayAngleOut = this.pathTmp5.value;
               // Rounding to the frequency grid: 3.14159 at frequency 10 gives floor(31.9159) / 10
               // = 3.1.
               this.roundedRayLength = Math.floor((double)this.pathTmp4.value * refractionFreq + 0.5D) / refractionFreq;
               return 0;
            } else {
               this.resetAngles();
               return -3;
            }
         } else {
            this.resetAngles();
            return -2;
         }
      } else {
         this.resetAngles();
         return -1;
      }
   }

   /**
    * Writes points of a circle starting at angle 0 and turning counter-clockwise and returns how
    * many were written; a radius below 0.01 writes nothing.
    */
   public static int makeCircle(float centerX, float centerY, float[] outX, float[] outY, int maxPoints, float radius) {
      if (radius < 0.01F) {
         return 0;
      } else {
         int count;
         // Example: maxPoints 100 and radius 20 give 50 points 7.2 degrees apart; radius 5 gives
         // 25.
         if (radius < 10.0F) {
            count = maxPoints / 4;
         } else if (radius < 50.0F) {
            count = maxPoints / 2;
         } else {
            count = maxPoints;
         }

         double angle = 0.0D;
         double angleStep = 6.283185307179586D / count;

         for (int k = 0; k < count; ++k) {
            outX[k] = centerX + radius * (float) Math.cos(angle);
            outY[k] = centerY + radius * (float) Math.sin(angle);
            angle += angleStep;
         }

         return count;
      }
   }

   /**
    * Intersects the distance circles for time1 and time2 around two stations and writes the
    * intersection on the reference point's side of the station line. Returns false when a point
    * was written and true when a time gives no positive distance or the circles do not meet. Uses
    * the searchDepth tables and scratchRef5 to scratchRef8.
    */
   private boolean intersectRay(float x1, float y1, int station1, float x2, float y2, int station2, LocationEngine.FloatRef outX, LocationEngine.FloatRef outY, float time1, float time2, float refX, float refY) {
      this.scratchRef6.value = time1;
      this.scratchRef8.value = time2;
      float dx = x2 - x1;
      float dy = y2 - y1;
      this.computeRefraction(this.scratchRef5, 1, station1, this.scratchRef6);
      this.computeRefraction(this.scratchRef7, 1, station2, this.scratchRef8);
      float dist1 = this.scratchRef5.value;
      float dist2 = this.scratchRef7.value;
      if (dist1 > 0.0F && dist2 > 0.0F) {
         float dist1Sq = dist1 * dist1;
         float dist2Sq = dist2 * dist2;
         float baseSq = dx * dx + dy * dy;
         // Same circle-intersection algebra as buildRayFan: along from station 2 and across
         // perpendicular to the station vector.
         float along = ((dist1Sq - dist2Sq) / baseSq - 1.0F) / 2.0F;
         float acrossSq = (dist2Sq - along * along * baseSq) / baseSq;
         if (acrossSq > 0.0F) {
            float across = (float)Math.sqrt(acrossSq);
            // pick the intersection on the same side of the station line as the reference point
            int side;
            // For a non-vertical line, side 1 means the reference lies below the line through
            // station 1 when dx > 0, i.e. right of the direction from station 1 to station 2; dx <
            // 0 flips it, and a vertical line compares x directly.
            if (dx != 0.0F) {
               float slope = dy / dx;
               if (slope * refX + (y1 - slope * x1) - refY > 0.0F) {
                  side = 1;
               } else {
                  side = -1;
               }

               if (dx < 0.0F) {
                  side = -side;
               }
            } else if (dy > 0.0F && refX >= x1 || dy < 0.0F && refX <= x1) {
               side = 1;
            } else {
               side = -1;
            }

            if (side == 1) {
               outX.value = x2 + along * dx + across * dy;
               outY.value = y2 + along * dy - across * dx;
            } else {
               outX.value = x2 + along * dx - across * dy;
               outY.value = y2 + along * dy + across * dx;
            }

            return false;
         }
      }

      return true;
   }

   /**
    * Evaluates a trial point: stationX and stationY here are the point's coordinates and shadow
    * the station arrays, reached through this. Each station pair with positive distances, times
    * and err gets model P times from the point plus the vertical time to searchDepth, rounded
    * differences and four circle intersections. Returns -10 for an invalid model and -1 unless
    * enough pairs contribute.
    */
   public final float computeRatio(double[] stationTimes, double[] stationDistances, float stationX, float stationY, float tol, double err) {
      if (!this.valid) {
         return -10.0F;
      } else {
         int pointIndexA = 0;
         float pathLength = 0.0F;
         this.pathTmp1.value = 0.0F;
         this.pathTmp2.value = 0.0F;
         float baseDepth = 0.0F;
         float remaining = (float)this.searchDepth;

         // Vertical P time down to searchDepth: thicknesses 10 and 20, velocities 5 and 6 and
         // searchDepth 25 give 2 + 15/6 = 4.5.
         for(int layerIdx = 0; layerIdx < this.layerCount; ++layerIdx) {
            if (remaining > this.layerThickness[layerIdx]) {
               baseDepth += this.layerThickness[layerIdx] / this.layerVelocityA[layerIdx];
               remaining -= this.layerThickness[layerIdx];
            } else {
               baseDepth += remaining / this.layerVelocityA[layerIdx];
               break;
            }
         }

         this.sumX = 0.0F;
         this.sumY = 0.0F;
         this.resultRatio = -1.0F;

         for(int stationIdx = 0; stationIdx < this.stationCount; ++stationIdx) {
            int stationA = stationIdx;
            if (stationIdx < 0 || stationA >= this.stationCount) {
               return Float.NaN;
            }

            for(int j = stationIdx + 1; j < this.stationCount; ++j) {
               int stationB = j;
               // A pair is skipped when any of its four values or err is 1e-20 or less.
               if (stationDistances[stationA] > 1.0E-20D && stationDistances[stationB] > 1.0E-20D && stationTimes[stationA] > 1.0E-20D && stationTimes[stationB] > 1.0E-20D && err > 1.0E-20D) {
                  float dx = stationX - this.stationX[stationA];
                  float dyA = stationY - this.stationY[stationA];
                  this.pathTmp3.value = (float)Math.sqrt(dx * dx + dyA * dyA);
                  this.computeRefraction(this.pathTmp3, 0, this.stationLayer[stationA], this.pathTmp1);
                  // The vertical time is added so the model time counts from the top rather than
                  // from the source depth.
                  this.pathTmp1.value += baseDepth;
                  float dxB = stationX - this.stationX[stationB];
                  float dyB = stationY - this.stationY[stationB];
                  this.pathTmp3.value = (float)Math.sqrt(dxB * dxB + dyB * dyB);
                  this.computeRefraction(this.pathTmp3, 0, this.stationLayer[stationB], this.pathTmp2);
                  this.pathTmp2.value += baseDepth;
                  float observedDiff = (float)(stationDistances[stationB] - stationDistances[stationA]);
                  float modelDiff = (float)(stationTimes[stationB] - stationTimes[stationA]);
                  float roundedObsDiff;
                  // Rounds away from zero to multiples of 1/tol: 0.237 with tol 10 gives 0.2, 0.25
                  // gives 0.3 and -0.25 gives -0.3.
                  if (observedDiff >= 0.0F) {
                     roundedObsDiff = (float)((int)(observedDiff * tol + 0.5F)) / tol;
                  } else {
                     roundedObsDiff = (float)((int)(observedDiff * tol - 0.5F)) / tol;
                  }

                  float roundedModelDiff;
                  if (modelDiff >= 0.0F) {
                     roundedModelDiff = (float)((int)(modelDiff * tol + 0.5F)) / tol;
                  } else {
                     roundedModelDiff = (float)((int)(modelDiff * tol - 0.5F)) / tol;
                  }

                  // intersectRay returns false on success, so the block runs only when all four
                  // intersections exist: the stationTimes and stationDistances differences applied
                  // forward from station A's model time and backward from station B's.
                  if (!this.intersectRay(this.stationX[stationA], this.stationY[stationA], this.stationLayer[stationA], this.stationX[stationB], this.stationY[stationB], this.stationLayer[stationB], this.crossTmp1, this.crossTmp5, this.pathTmp1.value, this.pathTmp1.value + roundedModelDiff, stationX, stationY) && !this.intersectRay(this.stationX[stationA], this.stationY[stationA], this.stationLayer[stationA], this.stationX[stationB], this.stationY[stationB], this.stationLayer[stationB], this.crossTmp2, this.crossTmp6, this.pathTmp1.value, this.pathTmp1.value + roundedObsDiff, stationX, stationY) && !this.intersectRay(this.stationX[stationA], this.stationY[stationA], this.stationLayer[stationA], this.stationX[stationB], this.stationY[stationB], this.stationLayer[stationB], this.crossTmp3, this.crossTmp7, this.pathTmp2.value - roundedModelDiff, this.pathTmp2.value, stationX, stationY) && !this.intersectRay(this.stationX[stationA], this.stationY[stationA], this.stationLayer[stationA], this.stationX[stationB], this.stationY[stationB], this.stationLayer[stationB], this.crossTmp4, this.crossTmp8, this.pathTmp2.value - roundedObsDiff, this.pathTmp2.value, stationX, stationY)) {
                     float midRayX = 0.0F / 2.0F;
                     float midRayY = 0.0F / 2.0F;
                     this.rayPaths.add(new double[]{0.0D, 0.0D});
                     this.sumX += 0.0F;
                     this.sumY += 0.0F;
                     pathLength += (float)Math.sqrt(0.0D);
                     ++pointIndexA;
                  }
               }
            }
         }

         // Averaging needs more than one contributing pair.
         if (pointIndexA > 1) {
            this.sumX /= (float)pointIndexA;
            this.sumY /= (float)pointIndexA;
            float avgLength = pathLength / pointIndexA;
            if (avgLength > 0.001F) {
               // Length of the mean vector as a percentage of the mean path length.
               this.resultRatio = (float)Math.sqrt(this.sumX * this.sumX + this.sumY * this.sumY) / avgLength * 100.0F;
            }
         }

         return this.resultRatio;
      }
   }

   private void logRayNaN(int station, int layer) {
      String.format("Set raypath NaN for: zClass=%d, layer =%d", Integer.valueOf(station), Integer.valueOf(layer));
   }

   /**
    * Mutable int holder used as an out-parameter; Integer.MIN_VALUE until a method writes it.
    */
   public final class IntRef {
      public int value;

      public IntRef() {
         this.value = Integer.MIN_VALUE;
      }

      @Override
      public final String toString() {
         return Integer.toString(this.value);
      }
   }

   /**
    * Mutable float holder used as an out-parameter; NaN until written when made with the
    * no-argument constructor.
    */
   final class FloatRef {
      public float value;

      public FloatRef() {
         this.value = Float.NaN;
      }

      public FloatRef(float value) {
         this.value = value;
      }

      @Override
      public final String toString() {
         return Float.toString(value);
      }
   }

}
