/*
 * Centres point coordinates and runs them through PCACalc to obtain principal axes, projected
 * scores or a reduced-rank reconstruction. Each entry point subtracts the per-variable means,
 * arranges the samples as rows for calcPCA, and converts the results back to the caller's layout.
 * The pcs and evs fields keep the most recent axes and spectrum for the getters. The two-array
 * doPCA sets only pcs.
 */
package edu.pritadex.commons.util;

import Jama.Matrix;

public class PCAHelper {

    private double[][] pcs;
    private double[] evs;

    public double[][] doPCA(float[] xs, float[] ys) {
                   // Returned as all zeros when the input is empty or the lengths differ, so
                   // callers get a fixed 2 × 10 array instead of an exception.
                   pcs = new double[2][10];

        if (xs.length > 0 && xs.length == ys.length) {
            double[][] X = new double[2][xs.length];
            float xSum = 0f;
            float ySum = 0f;
            for (int i = 0; i < xs.length; i++) {
                xSum += xs[i];
                ySum += ys[i];
            }
            float avgX = xSum / xs.length;
            float avgY = ySum / ys.length;
            // Builds a 2 × N variables-by-samples array; it is transposed below because calcPCA
            // expects samples as rows.
            for (int i = 0; i < xs.length; i++) {
                X[0][i] = xs[i] - avgX;
                X[1][i] = ys[i] - avgY;
            }
            PCACalc pca = new PCACalc(PCACalc.PcaMode.Normal, X.length);
            pca.calcPCA(new Matrix(X).transpose());
            // PCACalc returns eigenvectors as columns, so transposing makes row 0 the major axis.
            // Example: points (0,0) and (2,2) centre to (-1,-1) and (1,1), the scaled matrix is
            // [[1,1],[1,1]] with eigenvalues 0 and 2, and row 0 becomes ±(0.707, 0.707).
            pcs = new Matrix(pca.getPcs()).transpose().getArray();
        }
        return pcs;
    }

    /**
     * Rows are samples and columns are variables, and at least one row is required. Returns the
     * centred data rebuilt from the first numberOfEigenvectors components, in the same shape as
     * the input; the column means are not added back.
     */
    public float[][] doPCA(float[][] componentArrays, int numberOfEigenvectors) {
        int numRows = componentArrays.length;
        int numColumns = componentArrays[0].length;
        double[][] X = new double[numRows][numColumns];

        float[] avgCoords = new float[numColumns];
        for (int column = 0; column < numColumns; column++) {
            for (int row = 0; row < numRows; row++) {
                avgCoords[column] += (componentArrays[row][column]);
            }
            avgCoords[column] /= numRows;
        }

        for (int column = 0; column < numColumns; column++) {
            for (int row = 0; row < numRows; row++) {
                X[row][column] = componentArrays[row][column] - avgCoords[column];
            }
        }

        PCACalc pca = new PCACalc(PCACalc.PcaMode.SVD, numberOfEigenvectors);
        Matrix xMatrix = new Matrix(X);
        pca.calcPCA(xMatrix);
        Matrix eigenVectorMatrix = new Matrix(pca.getPcs());

        pcs = eigenVectorMatrix.getArray();
        evs = pca.getEvs();

        // X·V·Vᵀ projects each centred row onto the kept components and maps it back into the
        // original variable space.
        Matrix pcaData = xMatrix.times(eigenVectorMatrix).times(eigenVectorMatrix.transpose());

        double[][] dX = pcaData.getArray();
        float[][] xCoords = new float[dX.length][dX[0].length];

        for (int i = 0; i < xCoords.length; i++) {
            for (int j = 0; j < xCoords[i].length; j++) {
                xCoords[i][j] = (float) dX[i][j];
            }
        }

        return xCoords;

    }

    public float[][] do3dPca(float[] xs, float[] ys, float[] zs) {
        // 10 × 10 zeros is the result when any of the three arrays is empty.
        float[][] newCoords = new float[10][10];

        if (xs.length > 0 && ys.length > 0 && zs.length > 0) {
            // The loops run over xs.length, so ys and zs must have at least as many elements as
            // xs.
            double[][] X = new double[3][xs.length];
            float xSum = 0f;
            float ySum = 0f;
            float zSum = 0f;
            for (int i = 0; i < xs.length; i++) {
                xSum += xs[i];
                ySum += ys[i];
                zSum += zs[i];
            }
            float avgX = xSum / xs.length;
            float avgY = ySum / ys.length;
            float avgZ = zSum / zs.length;
            for (int i = 0; i < xs.length; i++) {
                X[0][i] = xs[i] - avgX;
                X[1][i] = ys[i] - avgY;
                X[2][i] = zs[i] - avgZ;
            }
            PCACalc pca = new PCACalc(PCACalc.PcaMode.Normal, X.length);
            Matrix xMatrix = new Matrix(X).transpose();
            pca.calcPCA(xMatrix);
            Matrix eigenVectorMatrix = new Matrix(pca.getPcs());
            pcs = eigenVectorMatrix.getArray();
            evs = pca.getEvs();
            // Scores X·V are transposed to 3 × N, so row 0 holds each point's coordinate along the
            // largest-variance axis and row 2 along the smallest.
            Matrix pcaData = xMatrix.times(eigenVectorMatrix).transpose();
            double[][] dX = pcaData.getArray();
            newCoords = new float[dX.length][dX[0].length];

            for (int i = 0; i < newCoords.length; i++) {
                for (int j = 0; j < newCoords[i].length; j++) {
                    newCoords[i][j] = (float) dX[i][j];
                }
            }
        }
        return newCoords;
    }

    public double[][] getPcs() {
        return pcs;
    }

    public void setPcs(double[][] pcs) {
        this.pcs = pcs;
    }

    public double[] getEvs() {
        return evs;
    }

    public void setEvs(double[] evs) {
        this.evs = evs;
    }

}
