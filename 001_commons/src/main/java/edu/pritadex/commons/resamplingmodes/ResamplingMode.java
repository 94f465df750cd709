/*
 * Describes one resampling mode as an immutable set of sampling rate, sonogram increment,
 * frequency bin count and base selection length. From these it derives selection lengths, pixel
 * duration and the pixel scale between two modes. Selection lengths are addressed by a signed
 * index offset by DEFAULT_SELECTION_LENGTH_MULTI_INDEX, so 0 means the base length and the usable
 * range is -3 to +3.
 */
package edu.pritadex.commons.resamplingmodes;

public class ResamplingMode {
    private final String description;
    private final float masterSamplingRate;
    private final int sonogramIncrement;
    private final int sonogramFrequencyBins;
    private final long baseSelectionLengthMs;
    private static final double SELECTION_LENGTH_MULTI[] = {1/3.0, 0.5, 2/3.0, 1.0, 1.5, 2.0, 3.0};
    private static final int DEFAULT_SELECTION_LENGTH_MULTI_INDEX = 3;
    
    public String toString(boolean html) {
        // The rate is printed without decimals ahead of the description, e.g. "100 Hz (Sonogram
        // 0.4 - 40 Hz) ...". The HTML form adds the base selection length in seconds, so 72000 ms
        // shows as 72.0s.
        String base = String.format("%.0f Hz " + this.description, this.masterSamplingRate);
        if (html) {
            return "<html><b>" + base + "</b><br>sonogram increment: " + this.sonogramIncrement
                    + " samples<br>sonogram frequency bins: " + this.sonogramFrequencyBins + "<br>base selection length: "
                    + ((double)this.baseSelectionLengthMs/1000.0) + "s" + "</html>";
        } else {
            return base;
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public long getSelectionLengthMs() {
        return baseSelectionLengthMs;
    }
    
    public long getSelectionLengthMs(int mode) {
        // Out-of-range modes are clamped: mode -1 gives index 2 and 72000 ms × 2/3 = 48000 ms,
        // while mode 10 clamps to index 6, three times the base.
        int index = Math.min(Math.max(0, mode + DEFAULT_SELECTION_LENGTH_MULTI_INDEX), SELECTION_LENGTH_MULTI.length - 1);
        return (long)(this.baseSelectionLengthMs * SELECTION_LENGTH_MULTI[index]);
    }
    
    public int getMinSelectionModeIndex() {
        return 0 - DEFAULT_SELECTION_LENGTH_MULTI_INDEX;
    }
    
    public int getMaxSelectionModeIndex() {
        return SELECTION_LENGTH_MULTI.length - 1 - DEFAULT_SELECTION_LENGTH_MULTI_INDEX;
    }
    
    public int getSelectionIndexByMs(double ms) {
        float m = (float) ms / (float) baseSelectionLengthMs;
        int minSelectionModeIndex = getMinSelectionModeIndex();
        int maxSelectionModeIndex = getMaxSelectionModeIndex();
        // The int casts make these bounds 0 and 3, so only ratios below 0 give -4 and only ratios
        // above 3 give +4, one step past the usable range.
        if (m < (int) (0.95 * SELECTION_LENGTH_MULTI[0])) {
            return minSelectionModeIndex - 1;
        }
        if (m > (int) (1.05 * SELECTION_LENGTH_MULTI[SELECTION_LENGTH_MULTI.length - 1])) {
            return maxSelectionModeIndex + 1;
        }
        // last difference
        double d1 = -1;
        // current difference
        double d2 = -1;
        // loop through list of selection length multiplers. if the difference
        // between the list element and the ratio starts to increase we
        // can return the list index of this element - 1
        for (int i = 0; i < SELECTION_LENGTH_MULTI.length; i++) {
            d2 = Math.abs(SELECTION_LENGTH_MULTI[i] - m);
            if (d1 < 0) {
                // initialize distance last element
                d1 = d2;
                continue;
            }
            // if distance from first element starts to increase we break
            if (d1 < d2) {
                // Returns the previous element's offset index. For base 72000 ms and 100000 ms the
                // ratio is about 1.39. Distances fall until 1.5 (0.11) and rise at 2.0 (0.61), so
                // the result is 4 - 3 = 1. Equal distances do not stop the loop.
                return i - 1 - DEFAULT_SELECTION_LENGTH_MULTI_INDEX;
            }
            // set distance last element to current distance
            d1 = d2;
        }
        return maxSelectionModeIndex;
    }

    public float getMasterSamplingRate() {
        return masterSamplingRate;
    }

    public int getSonogramIncrement() {
        return sonogramIncrement;
    }

    public int getSonogramFrequencyBins() {
        return sonogramFrequencyBins;
    }

    public double getSonoPxFactor(ResamplingMode mode) {
        // Compares the other mode's rate per increment with this one's. This 100 Hz/120 mode
        // against a 1000 Hz/125 mode gives 1000×120/(100×125) = 9.6.
        return mode.getMasterSamplingRate() * this.getSonogramIncrement() / (this.getMasterSamplingRate() * mode.getSonogramIncrement());
    }

    public ResamplingMode(String description, float masterSamplingRate, int sonogramIncrement, int sonogramFrequencyBins, long baseSelectionLengthMs) {
        this.description = description;
        this.masterSamplingRate = masterSamplingRate;
        this.sonogramIncrement = sonogramIncrement;
        this.sonogramFrequencyBins = sonogramFrequencyBins;
        this.baseSelectionLengthMs = baseSelectionLengthMs;
    }
    
    public float getSecPerSonoPixel() {
        // For 100 Hz and increment 120 this is 120 / 200 = 0.6 s.
        return (float)this.sonogramIncrement / (2 * this.masterSamplingRate);
    }
}
