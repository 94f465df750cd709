/*
 * Computes principal components of a matrix whose rows are samples and whose columns are
 * variables, using the mode chosen at construction. A caller constructs the object, calls calcPCA,
 * then reads getPcs for the leading direction vectors as columns and getEvs for the spectrum. The
 * two eigen modes decompose a 1/n-scaled cross-product matrix, reorder the eigenvectors with
 * dataSort, mirror the column order and keep the first numEigen columns. The SVD mode takes right
 * singular vectors directly. Each call replaces both the pcs and evs fields.
 */
package edu.pritadex.commons.util;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import Jama.SingularValueDecomposition;

public class PCACalc {
   /**
    * numberOfEigenvectors sets how many leading columns calcPCA keeps. It must be at least 1 and
    * no more than the number of computed vectors, otherwise the submatrix call in calcPCA fails.
    */
   public PCACalc(PcaMode pcaMode, int numberOfEigenvectors) {
      this.pcaMode = pcaMode;
      this.numEigen = numberOfEigenvectors;
   }

   public void calcPCA(Matrix matrix) {

      // n is the number of samples (rows), used for the 1/n scaling in both eigen modes.
      int n = matrix.getRowDimension();

      switch (pcaMode) {
         case Normal:
            LogUtil.debug(PCACalc.class, "Doing normal PCA");
            // Variable-by-variable matrix of size columns × columns; for centred input this is the
            // covariance.
            Matrix xtxMat = (matrix.transpose().times(matrix)).times(1.0 / (n)); //The 1/n normalization

            LogUtil.debug(PCACalc.class,"Cov: " + xtxMat.getRowDimension() + " " + xtxMat.getColumnDimension());

            EigenvalueDecomposition eigMat = new EigenvalueDecomposition(xtxMat);

            double[] eigValues = eigMat.getRealEigenvalues();
            double[][] eigVectors = eigMat.getV().getArray();

            // evs refers to the same array that dataSort then reorders in place, so after the call
            // it holds the eigenvalues in ascending order, not in the descending order used for
            // pcs.
            evs = eigValues;

            dataSort(eigValues, eigVectors);

            // dataSort leaves the columns ascending by eigenvalue; mirroring the column order puts
            // the largest-eigenvalue vector in column 0. For example, with eigenvalues 0 and 2,
            // the vector for 2 moves to the front.
            double[][] flippedeigVectors = new double[eigVectors.length][eigVectors[0].length];

            for (int i = 0; i < eigVectors.length; i++) {
               for (int j = 0; j < eigVectors[0].length; j++) {
                  flippedeigVectors[i][flippedeigVectors[0].length - j - 1] = eigVectors[i][j];
               }
            }

            Matrix P = new Matrix(flippedeigVectors);

            // Keeps every variable's row and the first numEigen columns, which are the top
            // components.
            pcs = P.getMatrix(0, P.getRowDimension() - 1, 0, numEigen - 1).getArray();
            break;
         case Transposed:
            LogUtil.debug(PCACalc.class, "Doing transposed PCA");
            // Sample-by-sample matrix of size rows × rows, which is smaller when there are fewer
            // samples than variables. For example, a 3 × 1000 input gives a 3 × 3 problem instead
            // of 1000 × 1000.
            Matrix xxtMat = (matrix.times(matrix.transpose())).times(1.0 / (n)); //The 1/n normalization

            LogUtil.debug(PCACalc.class,"Cov: " + xxtMat.getRowDimension() + " " + xxtMat.getColumnDimension());

            EigenvalueDecomposition eigMat2 = new EigenvalueDecomposition(xxtMat);

            double[][] eigVectors2 = eigMat2.getV().getArray();
            double[] eigValues2 = eigMat2.getRealEigenvalues();

            evs = eigValues2;

            dataSort(eigValues2, eigVectors2);

            double[][] flippedeigVectors2 = new double[eigVectors2.length][eigVectors2[0].length];

            for (int i = 0; i < eigVectors2.length; i++) {
               for (int j = 0; j < eigVectors2[0].length; j++) {
                  flippedeigVectors2[i][flippedeigVectors2[0].length - j - 1] = eigVectors2[i][j];
               }
            }

            // Maps each sample-space eigenvector u into variable space as Xᵀu; the result has one
            // row per variable and is not yet unit length.
            Matrix P2 = matrix.transpose().times(new Matrix(flippedeigVectors2));

            // Column norms rescale each mapped vector to length 1, so that the vectors match the
            // unit eigenvectors produced by the Normal mode.
            double[] norm = new double[P2.getColumnDimension()];

            for (int col = 0; col < P2.getColumnDimension(); col++) {
               for (int row = 0; row < P2.getRowDimension(); row++) {
                  norm[col] += P2.get(row, col) * P2.get(row, col);
               }
               norm[col] = (double) Math.sqrt(norm[col]);
            }

            for (int col = 0; col < P2.getColumnDimension(); col++) {
               for (int row = 0; row < P2.getRowDimension(); row++) {
                  P2.set(row, col, P2.get(row, col) / norm[col]);
               }
            }

            pcs = P2.getMatrix(0, P2.getRowDimension() - 1, 0, numEigen - 1).getArray();
            break;
         // Handles SVD and any other mode. The right singular vectors in V are taken in decreasing
         // order of singular value, so no sort or flip is applied.
         default:
            LogUtil.debug(PCACalc.class, "Doing SVD PCA");
            SingularValueDecomposition mySVD = new SingularValueDecomposition(matrix);
            Matrix V = mySVD.getV();
            pcs = V.getMatrix(0, V.getRowDimension() - 1, 0, numEigen-1).getArray();
            // Unlike the other modes, evs holds singular values here rather than eigenvalues of a
            // 1/n-scaled matrix.
            evs = mySVD.getSingularValues();
            break;
      }
   }

   /**
    * Insertion sort of eigValues into ascending order that also applies each swap to every array
    * in covMatArray. Passing a double[][] directly makes each of its rows an entry, so swapping
    * positions i-1 and i in every row swaps two columns of the eigenvector matrix and keeps each
    * vector paired with its value.
    */
   public void dataSort(double[] eigValues, double[]... covMatArray) {

      // Each row must have one entry per eigenvalue; only the first row is checked.
      if (eigValues.length != covMatArray[0].length) {
         throw new IllegalArgumentException("The group vector and rows of the covariate matrix must have the same length.");
      }

      for (int j = 1; j < eigValues.length; j++) {
         int i = j;
         while (eigValues[i] < eigValues[i - 1]) {
            double tmp = eigValues[i];
            eigValues[i] = eigValues[i - 1];
            eigValues[i - 1] = tmp;

            for (int k = 0; k < covMatArray.length; k++) {
               double tmp1 = covMatArray[k][i];
               covMatArray[k][i] = covMatArray[k][i - 1];
               covMatArray[k][i - 1] = tmp1;
            }
            i--;
            // Stops at the front of the array, where there is no i-1 to compare with.
            if (i == 0) {
               break;
            }
         }

      }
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

   public enum PcaMode {Normal, Transposed, SVD}

   ;

   private PcaMode pcaMode;
   private int numEigen;
   private double[][] pcs;
   private double[] evs;
}
