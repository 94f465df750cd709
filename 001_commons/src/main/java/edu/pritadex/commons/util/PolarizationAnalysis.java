/*
 * Estimates the polarization of a three-component (Z, N, E) recording from a principal component
 * analysis of its samples. The constructor does all the work, and the getters only return what it
 * stored. It first optionally shortens the traces, then runs PCAHelper. Rectilinearity and
 * planarity come from the eigenvalues, and azimuth and incidence come from the first principal
 * axis. Static helpers integrate a channel into a displacement-like trace and turn an x/y pair
 * into a clockwise angle.
 */
package edu.pritadex.commons.util;

import Jama.Matrix;

public class PolarizationAnalysis {

    private double rectilinearity;
    private double planarity;
    private double pAzimuth;
    private double pIncidence;

    /**
     * Earliest index at which the sign-change cut may apply, so a shortened trace keeps at least
     * this many samples.
     */
    private final int minSamplesForCut = 5;

    public PolarizationAnalysis(float[] traceZ, float[] traceN, float[] traceE,
            float samplingRate) {
        this(traceZ, traceN, traceE, samplingRate, false);
    }

    /**
     * If applyDisplacementFilter is set, the traces are cut at the first sign
     * change of the Z trace after the first minSamplesForCut samples.
     */
    public PolarizationAnalysis(float[] traceZ, float[] traceN, float[] traceE,
            float samplingRate, boolean applyDisplacementFilter) {

        float[] zNoNaN, nNoNaN, eNoNaN;
        if (applyDisplacementFilter && traceZ.length > minSamplesForCut) {

            int len = traceZ.length;
            // Each sample is compared with its predecessor from index 5 on; for example, Z =
            // {1,2,3,4,5,6,-1} stops at i = 6 and keeps six samples. A zero sample has signum 0
            // and also counts as a change, and with no change the full length is kept.
            for (int i = minSamplesForCut; i < traceZ.length; i++) {
                if (Math.signum(traceZ[i - 1]) != Math.signum(traceZ[i])) {
                    len = i;
                    break;
                }
            }
            zNoNaN = new float[len];
            nNoNaN = new float[len];
            eNoNaN = new float[len];

            for (int i = 0; i < len; i++) {
                zNoNaN[i] = traceZ[i];
                nNoNaN[i] = traceN[i];
                eNoNaN[i] = traceE[i];
            }

        } else {
            zNoNaN = traceZ;
            nNoNaN = traceN;
            eNoNaN = traceE;
        }

        PCAHelper pca = new PCAHelper();
        pca.do3dPca(zNoNaN, nNoNaN, eNoNaN);
        Matrix result = new Matrix(pca.getPcs()).transpose();
        double[][] pcsTransposed = result.getArray();
        double[] evs = pca.getEvs();

        // Both ratios divide by evs[2]: eigenvalues {0,0,1} give rectilinearity 1 and planarity 1,
        // while {1,1,1} give 0 for both.
        rectilinearity = 1 - (evs[1] + evs[0]) / (2d * evs[2]);
        planarity = 1 - (2d * evs[0] / (evs[2] + evs[1]));

        double length = Math.sqrt(
                pcsTransposed[0][0] * pcsTransposed[0][0]
                + pcsTransposed[0][1] * pcsTransposed[0][1]
                + pcsTransposed[0][2] * pcsTransposed[0][2]);

        // Unit vector of the first row of the transposed PCS, whose components follow the Z, N, E
        // order handed to do3dPca.
        double[] p = new double[]{
            pcsTransposed[0][0] / length,
            pcsTransposed[0][1] / length,
            pcsTransposed[0][2] / length};

        double zFactor = Math.signum(p[0]);

        // atan2(N, E) is an angle counted from the E axis; it is turned into degrees before
        // MathUtil converts it.
        pAzimuth = Math.atan2(p[1], p[2]);
        pAzimuth = Math.toDegrees(pAzimuth);
        pAzimuth = MathUtil.convertMathAngleToAzimuth(pAzimuth);

        /* add 180 ° if the 'p' is pointing downwards (not as usual upwards),
         * compensating the sign ambiguity of the pca result
         */
        if (zFactor > 0d) {
            pAzimuth += 180;
            pAzimuth %= 360;
        }

        // acos(|p[0]|) is the angle from vertical, so p[0] = 1 gives 90 and p[0] = 0 gives 0; the
        // absolute value removes the PCA sign.
        pIncidence = 90d - Math.toDegrees(Math.acos(Math.abs(p[0])));
    }

    public double getRectilinearity() {
        return rectilinearity;
    }

    public double getPlanarity() {
        return planarity;
    }

    public double getpAzimuth() {
        return pAzimuth;
    }

    public double getpIncidence() {
        return pIncidence;
    }

    /*
     ----------------- Static helper methods ----------------
     */
    /**
     * <br>
     * applies the displacement filter to the data.<br>
     * <br>
     * 1. subtract the mean<br>
     * 2. calculate the cumulative sum<br>
     * 3. divide by the sampling rate
     *
     * @param pChannelData
     * @param pSamplingRate
     * @return
     */
    public static float[] getDisplacementFilter(float pChannelData[],
            float pSamplingRate) {

        // Example: a mean-removed {1, -1, 2} sums to {1, 0, 2}, the first sample is forced to 0,
        // and at rate 100 the result is {0, 0, 0.02}.
        float[] displacementFilteredData = MathUtil.subMeanZeroNaN(pChannelData);

        for (int i = 1; i < displacementFilteredData.length; i++) {
            displacementFilteredData[i] += displacementFilteredData[i - 1];
        }
        // set the first sample to zero
        if (displacementFilteredData.length > 0) {
            displacementFilteredData[0] = 0.0f;
        }
        // scale with sampling rate
        for (int i = 1; i < displacementFilteredData.length; i++) {
            displacementFilteredData[i] /= pSamplingRate;
        }

        return displacementFilteredData;
    }

    public static double getAzimuth(double x, double y) {
        // Counted clockwise from +y: (1,0) gives 90, (0,1) gives 0, and (-1,-1) gives -135 from
        // atan2, which the wrap below turns into 225.
        double a = 90 - Math.atan2(y, x) * 180d / Math.PI;
        if (a < 0) {
            a += 360d;
        }
        return a;

    }

    public static void main(String[] args) {

       String vFile = "19940214005039600-zoom_trace_A04-HHZ.dat";
       String pFile = "19940214005039600-zoom_trace_A04-HHE.dat";
       String hFile = "19940214005039600-zoom_trace_A04-HHN.dat";

        float[] vData = FileUtil.getFloatSamplesFromASCII("/home/analyst/pritadex/knowbases/PISCO_3comp/knowbase/pattern/"+vFile, 0);
        float[] pData = FileUtil.getFloatSamplesFromASCII("/home/analyst/pritadex/knowbases/PISCO_3comp/knowbase/pattern/"+pFile, 0);
        float[] hData = FileUtil.getFloatSamplesFromASCII("/home/analyst/pritadex/knowbases/PISCO_3comp/knowbase/pattern/"+hFile, 0);

        PolarizationAnalysis pa;
        // Traces are passed in Z, N, E order, and only rectilinearity and planarity are printed.
        pa = new PolarizationAnalysis(vData,  hData, pData, 100f);
        System.out.println(pa.getRectilinearity());
        System.out.println(pa.getPlanarity());
    }
}
