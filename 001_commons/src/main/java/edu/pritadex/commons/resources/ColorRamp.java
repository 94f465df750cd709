/*
 * Maps a value in a low–high range to a colour interpolated across a six-colour slice of the
 * sonogram palette. A small main method prints the colours for several range sizes.
 */
package edu.pritadex.commons.resources;

import java.awt.Color;
import java.util.Arrays;

public class ColorRamp {
    /**
     * Filled on the first call with Colors.SONOGRAM entries 2 to 7, and null until then.
     */
    private static Color[] BRIGHT_SONO_COLORS = null;

    public static Color getBrightSonogram(double d1, double d2, double d3) {
        if (BRIGHT_SONO_COLORS == null) {
            BRIGHT_SONO_COLORS = Arrays.copyOfRange(Colors.SONOGRAM, 2, 8);
        }

        int maxColorMapIndex = BRIGHT_SONO_COLORS.length - 1;

        // An empty or inverted range, or a value at or above the top, gives the last colour. A
        // value at or below the bottom gives the first.
        if (d3 <= d2) {
            return BRIGHT_SONO_COLORS[maxColorMapIndex];
        }
        if (d1 >= d3) {
            return BRIGHT_SONO_COLORS[maxColorMapIndex];
        }
        if (d1 <= d2) {
            return BRIGHT_SONO_COLORS[0];
        }

        // scale the percentage range [0..1] to the range of indices in
        // 'colormap'
        double d4 = maxColorMapIndex * (d1 - d2) / (d3 - d2);
        // Since d1 < d3 here, d4 stays below 5 and i1 + 1 stays in bounds. For d1 = 2 in 0..4, d4
        // = 2.5, so colours 2 and 3 are mixed with weights d5 = d6 = 0.5.
        int i1 = (int) d4;    // integer part
        Color color1 = BRIGHT_SONO_COLORS[i1];
        i1 += 1;
        Color color2 = BRIGHT_SONO_COLORS[i1];
        double d5 = 1.0 - (d4 - (double) (i1 - 1));
        double d6 = 1.0 - ((double) i1 - d4);
        return new Color((int) ((double) color1.getRed() * d5 + ((double) color2.getRed()) * d6),
                (int) ((double) color1.getGreen() * d5 + ((double) color2.getGreen()) * d6),
                (int) ((double) color1.getBlue() * d5 + ((double) color2.getBlue()) * d6));
    }

    public static void main(String[] args) {
        int nLayers = 2;
        System.out.println("nLayers=" + nLayers);
        for (int n = 0; n < nLayers; n++) {
            System.out.println("n=" + n + "   " + getBrightSonogram(n, 0, nLayers - 1));
        }
        System.out.println("");

        // Reads the field that the first loop's calls filled; before any call it is null.
        nLayers = ColorRamp.BRIGHT_SONO_COLORS.length;
        System.out.println("nLayers=" + nLayers);
        for (int n = 0; n < nLayers; n++) {
            System.out.println("n=" + n + "   " + getBrightSonogram(n, 0, nLayers - 1));
        }
        System.out.println("");

        nLayers = ColorRamp.BRIGHT_SONO_COLORS.length + 4;
        System.out.println("nLayers=" + nLayers);
        for (int n = 0; n < nLayers; n++) {
            System.out.println("n=" + n + "   " + getBrightSonogram(n, 0, nLayers - 1));
        }
    }
}
