package edu.pritadex.commons.util;

import Jama.Matrix;

import java.text.DecimalFormat;
import java.util.Random;

/** Math relevant tools */
public class MathUtil {

    /**
     * Prints at most two fraction digits and drops trailing zeros, so 2.0 prints as "2". The
     * decimal separator follows the default locale.
     */
    public static final DecimalFormat df2digits = new DecimalFormat("#.##");
    public static final DecimalFormat df3digits = new DecimalFormat("#.###");
    /**
     * These are the bounds of the relative scale: convertToRelative maps minimum and maximum onto
     * 0 and 1, and convertToAbsolute maps them back.
     */
    public static final double RELATIVE_MINIMUM = 0;
    public static final double RELATIVE_MAXIMUM = 1.0;

    /** Floor an decimal value to a defined value-step. NOTE: VERY PRECISE
     *
     * @param what      the double value to floor
     * @param  base     the step size to define the floored value
     *
     * @return          the floored double value
     */
    public static final double floor(double what, double base) {
        // Math.floor moves toward negative infinity, so floor(7.3, 0.5) gives 7.0 and floor(-7.3,
        // 0.5) gives -7.5. A zero base yields NaN.
        return Math.floor(what / base) * base;
    }

    /** Floor a long value to a defined value-step.
     *
     * @param what      the long value to floor
     * @param  base     the step size to define the floored value
     *
     * @return          the floored long value
     */
    public static final long floor(long what, long base) {
        // Subtracting the remainder makes floor(14, 4) give 12. A zero base throws
        // ArithmeticException.
        return what - Math.floorMod(what, base);
    }

    /** Ceil an decimal value to a defined value-step (uses floor()). NOTE: VERY PRECISE
     *
     * @param what      the double value to ceil
     * @param  base     the step size to define the floored value
     *
     * @return          the ceiled double value
     */
    public static final double ceil(double what, double base) {
        double u = floor(what, base);
        // It steps up only when what lies strictly above the floored step. ceil(7.3, 0.5) gives
        // 7.5, and ceil(7.0, 0.5) stays 7.0.
        return what > u ? u + base : u;
    }

    /** Ceil a long value to a defined value-step (uses floor()).
     *
     * @param what      the long value to ceil
     * @param  base     the step size to define the floored value
     *
     * @return          the ceiled long value
     */
    public static final long ceil(long what, long base) {
        long u = floor(what, base);
        // ceil(7, 4) gives 8, and ceil(8, 4) stays 8.
        return what > u ? u + base : u;
    }

    /** Round an decimal value to a defined value-step (uses floor()). NOTE: VERY PRECISE
     *
     * @param what      the double value to round
     * @param  base     the step size to define the floored value
     *
     * @return          the rounded double value
     */
    public static final double round(double what, double base) {
        double u = floor(what, base);
        // This parses as 2 * (what - u) > base, so it rounds up only when the remainder exceeds
        // half a step and exact halves go down. round(7.3, 0.5) gives 7.5, while round(7.25, 0.5)
        // gives 7.0.
        return what - u + (what - u) > base ? u + base : u;
    }

    /** Round a long value to a defined value-step (uses floor()).
     *
     * @param what      the long value to round
     * @param  base     the step size to define the floored value
     *
     * @return          the rounded long value
     */
    public static final long round(long what, long base) {
        long u = floor(what, base);
        // The same rule in integers: round(7, 4) gives 8, while round(6, 4) is a tie and gives 4.
        return what - u + (what - u) > base ? u + base : u;
    }

    /** Convert a value from a current scale to a new one
     *
     * @param what      the double value to convert
     * @param fromMin   the current scales minimum value
     * @param fromMax   the current scales maximum value
     * @param toMin     the new scales minimum value
     * @param toMax     the new scales maximum value
     *
     * @return          the double value of the new scale
     */
    public static final double convertFromTo(double what, double fromMin, double fromMax, double toMin, double toMax) {
        // For example, 5 on 0..10 is relative 0.5, which maps to 150 on 100..200. Equal fromMin
        // and fromMax divide by zero and give NaN or an infinity.
        return convertToAbsolute(convertToRelative(what, fromMin, fromMax), toMin, toMax);
    }

    /** Convert a value on a scale to the absolute value related to the scales minimum and maximum value
     *
     * @param what      the double value to convert
     * @param minimum   the current scales minimum value
     * @param maximum   the current scales maximum value
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToAbsolute(double what, double minimum, double maximum) {
        // A linear map: 0 gives minimum and 1 gives maximum. Values outside 0..1 extrapolate
        // beyond the range.
        return minimum + what * (maximum - minimum);
    }

    /** Convert a value on a scale to the absolute value related to the scales minimum and maximum value
     *
     * @param what      the float value to convert
     * @param minimum   the current scales minimum value
     * @param maximum   the current scales maximum value
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToAbsolute(double what, float minimum, float maximum) {
        return convertToAbsolute(what, (double) minimum, (double) maximum);
    }

    /** Convert a value on a scale to the absolute value related to the scales minimum and maximum value
     *
     * @param what      the integer value to convert
     * @param minimum   the current scales minimum value
     * @param maximum   the current scales maximum value
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToAbsolute(double what, int minimum, int maximum) {
        return convertToAbsolute(what, (double) minimum, (double) maximum);
    }

    /** Convert a value on a scale to the absolute value related to the scales minimum and maximum value
     *
     * @param what      the long value to convert
     * @param minimum   the current scales minimum value
     * @param maximum   the current scales maximum value
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToAbsolute(double what, long minimum, long maximum) {
        return convertToAbsolute(what, (double) minimum, (double) maximum);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the double value to convert
     * @param max       the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(double what, double max) {
        // A zero max gives an infinity, or NaN when what is also zero.
        return what / max;
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the double value to convert
     * @param minimum   the minimum of the new scale
     * @param maximum   the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(double what, double minimum, double maximum) {
        // Shifting by minimum first maps minimum to 0 and maximum to 1. Values outside the range
        // fall outside 0..1.
        return convertToRelative(what - minimum, maximum - minimum);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the float value to convert
     * @param max       the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(float what, float max) {
        return convertToRelative((double) what, (double) max);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the float value to convert
     * @param minimum   the minimum of the new scale
     * @param maximum   the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(float what, float minimum, float maximum) {
        return convertToRelative((double) what, (double) minimum, (double) maximum);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the integer value to convert
     * @param max       the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(int what, int max) {
        return convertToRelative((double) what, (double) max);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the integer value to convert
     * @param minimum   the minimum of the new scale
     * @param maximum   the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(int what, int minimum, int maximum) {
        // Every argument is widened to double before subtracting, so int ranges as wide as
        // Integer.MIN_VALUE..Integer.MAX_VALUE do not overflow.
        return convertToRelative((double) what, (double) minimum, (double) maximum);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the long value to convert
     * @param max       the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(long what, long max) {
        return convertToRelative((double) what, (double) max);
    }

    /** Convert a value to a relative value on a new scale
     *
     * @param what      the long value to convert
     * @param minimum   the minimum of the new scale
     * @param maximum   the maximum of the new scale
     *
     * @return          the double value on the minimum to maximum scale
     */
    public static final double convertToRelative(long what, long minimum, long maximum) {
        // Longs above 2^53 lose precision when widened to double.
        return convertToRelative((double) what, (double) minimum, (double) maximum);
    }

    /** Calculate the maximum value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays maximum
     */
    public static float calcMaximum(float[] array) {
        // An empty array returns -Float.MAX_VALUE. NaN entries never win, since every comparison
        // with NaN is false.
        float maximum = -Float.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            maximum = array[i] > maximum ? array[i] : maximum;
        }

        return maximum;
    }

    /** Calculate the maximum value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays maximum
     */
    public static double calcMaximum(double[] array) {
        // An empty array returns -Double.MAX_VALUE, and NaN entries never win.
        double maximum = -Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            maximum = array[i] > maximum ? array[i] : maximum;
        }

        return maximum;
    }

    /** Calculate the minimum value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays minimum
     */
    public static float calcMinimum(float[] array) {
        // An empty array returns Float.MAX_VALUE, and NaN entries never win.
        float minimum = Float.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            minimum = array[i] < minimum ? array[i] : minimum;
        }

        return minimum;
    }

    /** Calculate the minimum value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays minimum
     */
    public static double calcMinimum(double[] array) {
        // An empty array returns Double.MAX_VALUE, and NaN entries never win.
        double minimum = Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            minimum = array[i] < minimum ? array[i] : minimum;
        }

        return minimum;
    }

    /** Calculate the maximum absolute value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays absolute maximum
     */
    public static int calcAbsMaximum(int[] array) {
        // An empty array returns -Integer.MAX_VALUE.
        int maximum = -Integer.MAX_VALUE;
        int absValue;

        for (int i = 0; i < array.length; i++) {
            absValue = Math.abs(array[i]);
            maximum = absValue > maximum ? absValue : maximum;
        }

        return maximum;
    }

    /** Calculate the maximum absolute value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays absolute maximum
     */
    public static float calcAbsMaximum(float[] array) {
        return calcAbsMaximum(array, 0);
    }

    /** Calculate the maximum absolute value of an array
     * 
     * @param array			the array to process
     * @param offsetIndex	the index offset
     * 
     * @return	the arrays absolute maximum
     */
    public static float calcAbsMaximum(float[] array, int offsetIndex) {
        // Scanning starts at offsetIndex. An offset at or past the end returns -Float.MAX_VALUE,
        // and a negative offset throws ArrayIndexOutOfBoundsException.
        float maximum = -Float.MAX_VALUE;
        float absValue;

        for (int i = offsetIndex; i < array.length; i++) {
            absValue = Math.abs(array[i]);
            maximum = absValue > maximum ? absValue : maximum;
        }

        return maximum;
    }

    /** Calculate the maximum absolute value of an array
     *
     * @param array	the 2D array to process
     *
     * @return	the arrays absolute maximum
     */
    public static int calcAbsMaximum(int[][] array) {
        int maximum = -Integer.MAX_VALUE;
        int absValue;

        for (int i = 0; i < array.length; i++) {
            // Rows may differ in length, and each row is scanned over its own length.
            for (int j = 0; j < array[i].length; j++) {
                absValue = Math.abs(array[i][j]);
                maximum = absValue > maximum ? absValue : maximum;
            }
        }

        return maximum;
    }

    /** Calculate the maximum absolute value of an array
     *
     * @param array	the 2D array to process
     *
     * @return	the arrays absolute maximum
     */
    public static float calcAbsMaximum(float[][] array) {
        float maximum = -Float.MAX_VALUE;
        float absValue;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                absValue = Math.abs(array[i][j]);
                maximum = absValue > maximum ? absValue : maximum;
            }
        }

        return maximum;
    }

    /** Calculate the maximum absolute value of an array
     *
     * @param array	the 2D array to process
     *
     * @return	the arrays absolute maximum
     */
    public static double calcAbsMaximum(double[][] array) {
        double maximum = -Double.MAX_VALUE;
        double absValue;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                absValue = Math.abs(array[i][j]);
                maximum = absValue > maximum ? absValue : maximum;
            }
        }

        return maximum;
    }

    /** Calculate the minimum value of an array NOT考虑DataAttributes.IGNORE_VALUE
     * 
     * @param array	the array to process
     * 
     * @return	the arrays minimum
     */
    public static double calcMinimum(double[][][] array) {
        // Ragged arrays are accepted, and empty input returns Double.MAX_VALUE.
        double minimum = Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                for (int k = 0; k < array[i][j].length; k++) {
                    minimum = array[i][j][k] < minimum ? array[i][j][k] : minimum;
                }

            }
        }

        return minimum;
    }

    /** Calculate the maximum value of an array NOT考虑DataAttributes.IGNORE_VALUE
     *
     * @param array	the array to process
     *
     * @return	the arrays maximum
     */
    public static double calcMaximum(double[][][] array) {
        double maximum = -Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                for (int k = 0; k < array[i][j].length; k++) {
                    maximum = array[i][j][k] > maximum ? array[i][j][k] : maximum;
                }

            }
        }

        return maximum;
    }
    public static double calcMaximum(double[][] array) {
        double maximum = -Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                maximum = array[i][j] > maximum ? array[i][j] : maximum;
            }
        }

        return maximum;
    }
    public static double calcMinimum(double[][] array) {
        double minimum = Double.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[i].length; j++) {
                minimum = array[i][j] < minimum ? array[i][j] : minimum;
            }

        }

        return minimum;
    }
    /** Calculate the maximum value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays maximum
     */
    public static int calcMaximum(int[] array) {
        // Starts at Integer.MIN_VALUE, so an empty array returns that value.
        int maximum = Integer.MIN_VALUE;

        for (int i = 0; i < array.length; i++) {
            maximum = array[i] > maximum ? array[i] : maximum;
        }

        return maximum;
    }

    /** Calculate the minimum value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays minimum
     */
    public static int calcMinimum(int[] array) {
        int minimum = Integer.MAX_VALUE;

        for (int i = 0; i < array.length; i++) {
            minimum = array[i] < minimum ? array[i] : minimum;
        }

        return minimum;
    }

    /** Calculates the absolute maximum NOT考虑DataAttributes.IGNORE_VALUE
     * @param array 数组
     * @return float
     */
    public static float calcAbsMaximumNoNaN(float[] array) {
        // An all-NaN or empty array returns -Float.MAX_VALUE.
        float maximum = -Float.MAX_VALUE;
        float absValue;

        for (int i = 0; i < array.length; i++) {
            if (!Float.isNaN(array[i])) {
                absValue = Math.abs(array[i]);
                maximum = absValue > maximum ? absValue : maximum;
            }
        }

        return maximum;
    }
    /** Calculate the maximum absolute value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays absolute maximum
     */
    public static double calcAbsMaximum(double[] array) {
        double maximum = -Double.MAX_VALUE;
        double absValue;

        for (int i = 0; i < array.length; i++) {
            absValue = Math.abs(array[i]);
            maximum = absValue > maximum ? absValue : maximum;
        }

        return maximum;
    }

    /** Calculate the minimum absolute value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays absolute minimum
     */
    public static double calcAbsMinimum(double[] array) {
        // An empty array returns Double.MAX_VALUE, and NaN entries never win.
        double minimum = Double.MAX_VALUE;
        double absValue;

        for (int i = 0; i < array.length; i++) {
            absValue = Math.abs(array[i]);
            minimum = absValue < minimum ? absValue : minimum;
        }

        return minimum;
    }

    /** Calculate the mean value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays mean
     */
    public static double calcMean(int[] array) {
        // The sum is kept in double, so large int sums do not overflow. An empty array gives NaN.
        double sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        return sum / array.length;
    }

    /** Calculate the variance of an array
     * 
     * @param array	the array to process
     * @param mean	the arrays mean
     * 
     * @return	the arrays variance
     */
    public static double calcVariance(float[] array, double mean) {
        // Divides by n rather than n - 1: {1, 3} with mean 2 gives 1.0. An empty array gives NaN.
        double sumSquare = 0;

        for (int i = 0; i < array.length; i++) {
            sumSquare += (mean - array[i]) * (mean - array[i]);
        }

        return sumSquare / array.length;
    }

    /** Calculate the variance of an array
     * 
     * @param array	the array to process
     * @param mean	the arrays mean
     * 
     * @return	the arrays variance
     */
    public static double calcVariance(int[] array, double mean) {
        double sumSquare = 0;

        for (int i = 0; i < array.length; i++) {
            sumSquare += (mean - array[i]) * (mean - array[i]);
        }

        return sumSquare / array.length;
    }

    /** Calculate the mean value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays mean
     */
    public static double calcMean(double[] array) {
        double sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        return sum / array.length;
    }

    /** Calculate the mean value of an array
     * 
     * @param array	the array to process
     * 
     * @return	the arrays mean
     */
    public static float calcMean(float[] array) {
        // The sum is kept in float, so long arrays accumulate rounding. An empty array gives NaN.
        float sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        return sum / array.length;
    }

    /** Calculate the absolute mean value of an array
     *
     * @param array	the array to process
     *
     * @return	the arrays mean
     */
    public static float calcAbsMean(float[] array) {
        float sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += Math.abs(array[i]);
        }

        return sum / array.length;
    }

    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
     * 
     * @param array	the array to process
     * 
     * @return	the array without mean values
     */
    public static float[] subMean(float[] array) {
        // Changes the caller's array in place and returns the same reference. An empty array gives
        // a NaN mean, but there is nothing to subtract.
        float sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        float mean = sum / array.length;
        for (int i = 0; i < array.length; i++) {
            array[i] -= mean;
        }

        return array;
    }

    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
    *
    * @param array	the array to process
    *
    * @return	the array without mean values
    */
    public static float[] subMeanIgnoreNaN(float[] array) {
        // The mean covers non-NaN samples only, and NaN samples stay NaN. If every sample is NaN,
        // count is 0 and the mean is NaN, but no sample is changed.
        float sum = 0;
        int count = 0;

        for (int i = 0; i < array.length; i++) {
            if (!Float.isNaN(array[i])) {
                sum += array[i];
                count++;
            }
        }

        float mean = sum / count;

        for (int i = 0; i < array.length; i++) {
            if (!Float.isNaN(array[i])) {
                array[i] -= mean;
            }
        }

        return array;
    }
    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
    *
    * @param array	the array to process
    *
    * @return	the array without mean values
    */
    public static float[] subMeanZeroNaN(float[] array) {
        // Uses the same mean as subMeanIgnoreNaN, then NaN samples become 0, so an all-NaN array
        // comes back all zeros.
        float sum = 0;
        int count = 0;

        for (int i = 0; i < array.length; i++) {
            if (!Float.isNaN(array[i])) {
                sum += array[i];
                count++;
            }
        }

        float mean = sum / count;

        for (int i = 0; i < array.length; i++) {
            if (!Float.isNaN(array[i])) {
                array[i] -= mean;
            } else {
                array[i] = 0.0f;
            }
        }

        return array;
    }
    public static float[] zeroNaN(float[] array) {
        // Changes the array in place and returns the same reference.
        for(int i = 0, imax = array.length; i < imax; i++) {
            array[i] = Float.isNaN(array[i]) ? 0.0f : array[i];
        }

        return array;
    }

    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
     * 
     * @param array	the array to process
     * 
     * @return	the array without mean values
     */
    public static double[] subMean(double[] array) {
        // Changes the array in place and returns the same reference.
        double sum = 0;

        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }

        double mean = sum / array.length;
        for (int i = 0; i < array.length; i++) {
            array[i] -= mean;
        }

        return array;
    }

    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
    *
    * @param array	the array to process
    *
    * @return	the array without mean values
    */
    public static double[] subMeanIgnoreNaN(double[] array) {
        double sum = 0;
        int count = 0;

        for (int i = 0; i < array.length; i++) {
            if (!Double.isNaN(array[i])) {
                sum += array[i];
                count++;
            }
        }

        double mean = sum / count;

        for (int i = 0; i < array.length; i++) {
            if (!Double.isNaN(array[i])) {
                array[i] -= mean;
            }
        }

        return array;
    }
    /* Substract the data's mean from each sample. NOt考虑DataAttributes.IGNORE_VALUE
    *
    * @param array	the array to process
    *
    * @return	the array without mean values
    */
    public static double[] subMeanZeroNaN(double[] array) {
        double sum = 0;
        int count = 0;

        for (int i = 0; i < array.length; i++) {
            if (!Double.isNaN(array[i])) {
                sum += array[i];
                count++;
            }
        }

        double mean = sum / count;

        for (int i = 0; i < array.length; i++) {
            if (!Double.isNaN(array[i])) {
                array[i] -= mean;
            } else {
                array[i] = 0.0d;
            }
        }

        return array;
    }
    public static double[] zeroNaN(double[] array) {
        for(int i = 0, imax = array.length; i < imax; i++) {
            array[i] = Double.isNaN(array[i]) ? 0.0d : array[i];
        }

        return array;
    }

    /** Computes the next 2^y access point to fill the array with 2^y items
     *
     * @param length	the value to test
     *
     * @return			the next 2^y value
     */
    public static int getNextPowerOfTwo(int length) {
        // Returns the smallest power of two not below length: 5 gives 8, and 8 stays 8. A length
        // of 0 or less returns 0.
        int exp = 0;
        int power = 0;
        while (power < length) {
            exp++;
            power = (int) Math.pow(2, exp);
        }
        return power;
    }

    /** Function to convert a float array to a double array
     *
     * @param	old the original alloc of float values
     * @return double[]	the new array in double values
     */
    public static double[] floatArrayToDoubleArray(float[] oldAlloc) {
        // Builds a new array and leaves the input unchanged.
        double[] newArray = new double[oldAlloc.length];
        for (int i = 0; i < newArray.length; i++) {
            newArray[i] = (double) oldAlloc[i];
        }
        return newArray;
    }

    /** Function to convert a double array to a float array
     *
     * @param	old the original alloc of double values
     * @return float[]	the new array in float values
     */
    public static float[] doubleArrayToFloatArray(double[] oldAlloc) {
        float[] newArray = new float[oldAlloc.length];
        for (int i = 0; i < newArray.length; i++) {
            // Values beyond the float range become infinities.
            newArray[i] = (float) oldAlloc[i];
        }
        return newArray;
    }

    /** Function to convert a double array to an integer array
     *
     * @param	old the original alloc of double values
     * @return int[]	the new array in rounded integer values
     */
    public static int[] doubleArrayToIntArray(double[] oldAlloc) {
        int[] newArray = new int[oldAlloc.length];
        for (int i = 0; i < newArray.length; i++) {
            // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, and NaN gives 0.
            // The cast to int keeps only the low 32 bits of the long.
            newArray[i] = (int) Math.round(oldAlloc[i]);
        }
        return newArray;
    }

    public static double[] intArrayToDoubleArray(int[] oldAlloc) {
        double[] newArray = new double[oldAlloc.length];
        for (int i = 0; i < newArray.length; i++) {
            newArray[i] = (double) oldAlloc[i];
        }
        return newArray;
    }

    /** Function to format a float to .2 digits
     *
     * @param	number the number to format
     * @return String	the formated number as a String
     */
    public static String format2Digits(double number) {
        return df2digits.format(number);
    }
    /** Function to format a float to .3 digits
    *
    * @param	number the number to format
    * @return String	the formated number as a String
    */
    public static String format3Digits(double number) {
        return df3digits.format(number);
    }
    /** Swap two values of an given double array
     *
     * @param array	the array to process
     * @param index1	the first index to swap
     * @param index2    the second index to swap
     */
    public static void swap(double[] array, int index1, int index2) {
        // Equal indices leave the array unchanged.
        double z = array[index1];
        array[index1] = array[index2];
        array[index2] = z;
    }

    /** Function to compare two angles and return the min difference
     *
     * @param	double a first angle in degree
     * @param	double b second angle in degree
     * @return the min difference of both angles in degree
     */
    public static double compareAngles(double a, double b) {
        // Gives the smallest angle between two headings, in the range 0 to 180: 10 and 350 give
        // 20. This holds while |a - b| is at most 360; 0 and 400 give -40.
        return (180.0d - Math.abs(Math.abs(a - b) - 180.0d));
    }

    /** Function to converts a mathematical angle into an compass azimuth
     * 
     * @param	double a the mathematical angle
     * @return double	the azimuth of the angle
     */
    public static double convertMathAngleToAzimuth(double a) {
        double azimuth;
        // 0 maps to 90, and 90 maps to 0. The single +360 wrap covers a in (-270, 450] and gives
        // results in [0, 360); for example 180 gives 270.
        azimuth = 90 - a;
        if (azimuth < 0) {
            azimuth += 360;
        }
        return azimuth;
    }

    /** Function to window a segment of an array in place with an hanning function
     * 
     * @param	float[] array the samples to modify
     * @param	int index	the first sample index of the segment
     * @param	int windowLength	the number of samples of the window
     */
    public static void hannWindow(float[] array, int index, int windowLength) {
        // Writes array[index] through array[index + windowLength - 1], so that range must fit in
        // the array. For windowLength 4 the weights are 0, 0.5, 1, 0.5: the first sample is zeroed
        // and the last is not.
        for (int i = index; i < index + windowLength; i++) {
            array[i] = (float) (array[i] * 0.5d * (1 - Math.cos(2 * Math.PI * (i - index) / windowLength)));
        }
    }

    /** Function to window a segment with an hanning function
     * 
     * @param	float sample the sample to modify
     * @param	int index	the current sample index
     * @param	int windowLength	the number of samples of the window
     * @return float	the sample window multiplied
     */
    public static float hannWindow(float sample, int index, int windowLength) {

        // Index 0 gives 0, and index windowLength / 2 keeps the full sample. A windowLength of 0
        // gives NaN.
        float windowedSample = (float) (sample * 0.5d * (1 - Math.cos(2 * Math.PI * index / windowLength)));

        return windowedSample;
    }

    /** Calculates the euclideanDistance of two float arrays.euclideanDistance(float[] a, float[] b)
     *
     * 衡量2个vector之间距离
     * 使用欧几里得计算2个vector之间的距离。结果是双精度浮点数。
     * 示例：使用关于关键字的长度的2列的vector。
     *euclideanDistance( new float[]{ "test".length(), "written".length() }, new float[]{ "result".length(), "ok".length() } );
     * 两个数组必须等长
     * @param float[] first - First Vector
     * @param float[] second - Second Vector
     * @return double - the Euclidian Distance オイクリッドの距離
     *
     */
    public static double euclideanDistance(float[] first, float[] second) {
        double distance =0;
        // Iterates over second's length, so first must be at least that long. {3, 0} and {0, 4}
        // give 5.
        for (int index = 0; index < second.length; index++) {
            distance += Math.pow(first[index] - second[index], 2);
        }
        return Math.sqrt(distance);
    }

    /**1、如果参数为无穷大或非数字，则返回false，否则返回真 。
     *
     * @param value
     * @return
     */
    public static boolean isFinite(double value) {
        return !Double.isInfinite(value) && !Double.isNaN(value);
    }

    /**1、如果参数为无穷大或非数字，则返回false，否则返回真 。
     *
     * @param value
     * @return
     */
    public static boolean isFinite(float value)	 {
        return !Float.isInfinite(value) && !Float.isNaN(value);
    }

    /**计算差分值
     * @param array
     * @param dt
     * @return
     */
    public static float[] derivative(float[] array, float dt) {
        // This is a backward difference, so slot i uses samples i-1 and i. Slot 0 has no
        // predecessor and copies slot 1. {0, 2, 6} with dt 2 gives {1, 1, 2}. A single sample
        // gives {0}, and an empty array gives an empty result.
        float[] derivative = new float[array.length];

        for (int i = 1; i < array.length; i++) {
            derivative[i] = (array[i] - array[i - 1]) / dt;
        }
        if (array.length > 1) {
            derivative[0] = derivative[1];
        }
        return derivative;
    }

    /**
     * 互相关 computes the cross correlation between a, b. Both arrays must be of the same length,
     * which is left unchecked.
     * @param a array
     * @param b array
     * @return the cross correlation coefficient
     */
    public static float xCor(float[] a, float[] b) {
        // Zero-lag coefficient with no mean removal; a = {1, 2} and b = {2, 4} give 1. The loop
        // runs over a, so b must be at least as long.
        float sumab = 0.0f, suma2=0.0f, sumb2=0.0f;
        for( int i=0; i<a.length; i++ ) {
            sumab += a[i]*b[i];
            suma2 += a[i]*a[i];
            sumb2 += b[i]*b[i];
        }
        // This also covers an all-zero array, whose denominator would be 0 and give NaN.
        if( sumab == 0.0f ) {
            return 0.0f;
        }

        return sumab / (float)java.lang.Math.sqrt( suma2*sumb2 );
    }

    /** Rotate two horizontal components from north south direction (component 1) and
     * east west direction (component 2) to radial and transversal component
     *
     * @see rotateZNE
     * @param north array
     * @param east	array
     * @param backAzi
     * @return
     */
    @Deprecated
    public static float[][] rotateNorthEastToRadialTransversal(float[] north, float[] east, float backAzi)
    {
        float[] r = new float[north.length];
        float[] y = new float[north.length];
        for(int i=0; i<north.length; i++) {
            // θ is backAzi + 180 in radians. Radial is E sin θ + N cos θ and transversal is E cos
            // θ - N sin θ. For backAzi 0 this gives radial -N and transversal -E. Lengths follow
            // north, so east must be at least as long.
            r[i] = (float)(east[i]*Math.sin((backAzi+(double)180)*2*Math.PI/360)+north[i]*Math.cos((backAzi+(double)180) *2*Math.PI/360));
            y[i] = (float)(east[i]*Math.cos((backAzi+(double)180)*2*Math.PI/360)-north[i]*Math.sin((backAzi+(double)180)*2*Math.PI/360));
        }
        return new float[][]{r,y};
    }


    /** Rotate any 3-component dataset from the data's component coordinates to ZNE
     *
     * @param dip			double
     * @param azimuth		double
     * @param component1	array
     * @param component2	array
     * @param component3	array
     * @param is3d			boolean - true means a 3-dimensional rotation will be performed, since component3 has data
     * @return
     */
    public static float[][] rotateZNE(float dip, float azimuth, float[] component1, float[] component2, float[] component3, boolean is3d)
    {
        //rotation into ZNE system
        double D = ((dip) / 180.0) * Math.PI;
        double A = (azimuth) / 180.0 * Math.PI;
        // The input vector is ordered {component1, component3, component2}. Row 0 of the product
        // goes to the first returned array, row 1 to the second and row 2 to the third. With dip
        // and azimuth 0 this returns {component1, component2, -component3}.
        Matrix rm = new Matrix(new double[][] { { Math.cos(A), -Math.sin(A)*Math.sin(D), -Math.sin(A) * Math.cos(D) },
                                                { Math.sin(A), Math.cos(A) * Math.sin(D), Math.cos(A) * Math.cos(D) },
                                                { 0, -Math.cos(D), Math.sin(D) } });

        // With dip 0 this is the identity, so the 2D branch then returns the components unchanged.
        Matrix rm2 = new Matrix(new double[][] { { Math.cos(D), Math.sin(D) }, { -Math.sin(D), Math.cos(D) } }); //reverse the dip

        // Every component must be at least as long as component1, whose length drives the loop.
        // Component3 is read in both modes.
        float[] ch_1 = new float[component2.length];
        float[] ch_2 = new float[component1.length];
        float[] ch_3 = new float[component3.length];

        for(int i=0; i < component1.length; i++) {
            double[][] l;
            if(is3d) {
                l = rm.times(new Matrix(new double[][] { { component1[i] }, { component3[i] }, { component2[i] } })).getArray();
                ch_2[i] = (float)l[0][0];
                ch_1[i] = (float)l[1][0];
                ch_3[i] = (float)l[2][0];
            }
            else {
                //~ no azimuth rotation needed, only dip
                l = rm2.times(new Matrix(new double[][] { { component2[i] }, { component3[i] } })).getArray();
                // Only the dip rotation applies here, and component1 passes through as the first
                // returned array.
                ch_2[i] = component1[i];
                ch_1[i] = (float)l[0][0];
                ch_3[i] = (float)l[1][0];
            }
        }

        // ch_2 comes first, so in both modes the first array comes from row 0 or from component1.
        return new float[][]{ch_2,ch_1,ch_3};
    }

    /** Return Fisher statistics for a 2D array of values
     *
     * @param values
     * @return
     */
    public static double getFisher(float[][] values) {

        // In values[j][k], j runs over stacked rows and k over columns, with the column count
        // taken from row 0. Empty values throws, and every row needs at least values[0].length
        // entries.
        int nStack = values.length;
        int nSeries = values[0].length;

        double F;
        double Fs = 0;
        double Ys = 0;
        double Yseries = 0;
        double YY = 0;

        for(int k=0;k<nSeries;k++){
            double Ysum = 0;

            for(int j=0;j<nStack;j++){
                Ysum += values[j][k];

                Ys +=  values[j][k];
                YY +=  values[j][k]*values[j][k];
            }
            // Fs sums the square of each column total. Ys is the grand total and YY the sum of all
            // squares.
            Fs += Ysum*Ysum;
        }

        Yseries = Ys*Ys;

        // With N = nSeries and M = nStack this is N(M-1)(Fs - Ys²/N) / (M(N-1)(YY - Fs/M)). {{1,
        // 2}, {3, 2}} gives 0 because both column sums are 4. {{1, 2}, {1, 2}} makes the
        // denominator 0 and gives Infinity. A single column gives NaN.
        F=(nSeries)*(nStack-1.0)*(Fs-(Yseries/ (double)nSeries))/(nStack*(nSeries-1.0)*(YY-(Fs/ (double)nStack)));

        return F;
    }

    /** Return F-K statistics for a 2D array of values
     *
     * @param values
     * @return
     */
    public static double getFK(float[][] values) {

        int nStack = values.length;
        int nSeries = values[0].length;

        double Fs = 0;

        for(int k=0;k<nSeries;k++){
            double Ysum = 0;

            for(int j=0;j<nStack;j++){
                Ysum += values[j][k];
            }

            // Averages each column over the stack, then averages the squares over the columns. For
            // {{1, 2}, {3, 2}} the column means are 2 and 2, so the result is 4.
            Ysum = Ysum / (double)nStack;
            Fs += Ysum*Ysum;
        }

        return Fs / (double)nSeries;
    }

    // ................................................................ Testing ........................

    private void test() {
        float[] north = new float[10];
        float[] east = new float[10];
        float[] up = new float[10];

        Random r = new Random();
        for (int i = 0; i < north.length; i++) {
            north[i] = r.nextFloat();
            east[i] = r.nextFloat();
            up[i] = r.nextFloat();
        }

        float[][] test = rotateNorthEastToRadialTransversal(east, up, 15f);

        for (int i = 0; i < test.length; i++) {
            for (int j = 0; j < test[i].length; j++) {
                System.out.print(test[i][j] + "\t");
            }
            System.out.println();
        }
        System.out.println();
        test = rotateZNE(15f, -1f, north, east, up, false);
        for (int i = 0; i < test.length; i++) {
            for (int j = 0; j < test[i].length; j++) {
                System.out.print(test[i][j] + "\t");
            }
            System.out.println();
        }
    }
}
