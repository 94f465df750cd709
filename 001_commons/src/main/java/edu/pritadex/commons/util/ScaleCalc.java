/*
 * Rounds a raw scale factor up to one significant digit, and separately snaps a value down to a
 * fixed list of round steps.
 */
package edu.pritadex.commons.util;

import java.util.Arrays;

public class ScaleCalc {

    private static final double[] SNAP = {1, 1.5, 2, 2.5, 3, 4, 5, 7.5, 10};

    public static float getRoundedScale(float pTmpScale) {
        double scale = 10;
        int exponent = 0;

        // Inputs not strictly between Float.MIN_VALUE and Float.MAX_VALUE, including zero and
        // negatives, return -1.
        if (pTmpScale > Float.MIN_VALUE && pTmpScale < Float.MAX_VALUE) {
            if (pTmpScale > 1) {
                for (;;) {
                    // 250 first reaches 10^3 = 1000, then rounds up at the next lower decade:
                    // ceil(2.5)*100 = 300.
                    if (Math.pow(scale, exponent) >= pTmpScale) {
                        scale = (Math.ceil(pTmpScale / Math.pow(10, exponent - 1)) * Math.pow(10, exponent - 1));
                        break;
                    } else {
                        exponent++;
                    }
                }
            } else {
                for (;;) {
                    // For inputs up to 1 the exponent falls until the power fits under the input:
                    // 0.034 stops at 0.01 and rounds up to about 0.04.
                    if (Math.pow(scale, exponent) > pTmpScale) {
                        exponent--;
                    } else {
                        scale = (Math.ceil(pTmpScale / Math.pow(scale, exponent)) * Math.pow(scale, exponent));
                        break;
                    }
                }
            }

            if (scale <= Float.MIN_VALUE) {
                scale = 1;
            } else if (scale >= Float.MAX_VALUE) {
                scale = 1;
            }

        } else {
            scale = -1f;
        }

        return (float) scale;
    }

    /**
     * Returns the nearest round scale value that is less than or equal to
     * the argument.
     */
    public static double mapScale(double yscale) {
        double order = Math.pow(10, (int) Math.floor(Math.log10(yscale)));
        yscale /= order;
        // Example: 340 gives order 100 and 3.4, which is absent; insertion point 5 minus one
        // selects 3, returning 300.
        int pos = Arrays.binarySearch(SNAP, yscale); // pos >= 0 => match; pos < 0 => no match
        if (pos < 0) {
            pos ^= -1;                  // pos is now the "insertion point"
            if (pos > 0) {
                pos -= 1;               // predecessor
            }
        }
        return SNAP[pos] * order;
    }
}
