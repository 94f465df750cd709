/*
 * Keeps a fixed table of seven resampling modes, from 1000 Hz down to 10 Hz, and selects one of
 * them either by table position or by the sampling rate nearest to a requested frequency.
 */
package edu.pritadex.commons.resamplingmodes;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DefaultResamplingModes {
    /**
     * Ordered by falling master sampling rate, and the base selection length grows as the rate
     * falls.
     */
    public static final ResamplingMode MODES[] = new ResamplingMode[]{
        new ResamplingMode("(Sonogram 4 - 200 Hz) for geotechnical engineering", 1000, 125, 11, 7500),
        new ResamplingMode("(Sonogram 2 - 100 Hz) for close range seismicity", 500, 125, 11, 15000),
        new ResamplingMode("(Sonogram 1 - 50 Hz) for local  seismicity", 250, 125, 11, 30000),
        new ResamplingMode("(Sonogram 0.4 - 40 Hz) for local/regional seismicity", 100, 120, 13, 72000),
        new ResamplingMode("(Sonogram 6s - 16 Hz) for regional seismicity", 40, 120, 13, 180000),
        new ResamplingMode("(Sonogram 12s - 8 Hz) for regional/tele seismicity", 20, 120, 13, 360000),
        new ResamplingMode("(Sonogram 24s - 4 Hz) for teleseismicity", 10, 120, 13, 720000)
    };
    
    public static final ResamplingMode getModeByIndex(int i) {
        if (i < 0 || i > MODES.length - 1) {
            // Any index outside 0..6 falls back to the middle entry, MODES[3], which is the 100 Hz
            // mode.
            return MODES[MODES.length / 2];
        } else {
            return MODES[i];
        }
    }
    
    public static final ResamplingMode getModeByFrequency(final float frequency) {
        // Sorting works on a clone, so MODES keeps its order.
        final List l = Arrays.asList(MODES.clone());
        l.sort(new Comparator<ResamplingMode>() {
            @Override
            public int compare(ResamplingMode o1, ResamplingMode o2) {
                return Float.compare(measure(o1), measure(o2));
            }
            
            private float measure(ResamplingMode rm) {
                // Relative distance: for 300 Hz, 250 Hz scores 50/300 ≈ 0.17 and 500 Hz scores
                // 0.67, so 250 Hz wins; equal scores keep table order because List.sort is stable.
                return Math.abs(rm.getMasterSamplingRate() - frequency)/Math.abs(frequency);
            }
        });
        return (ResamplingMode) l.get(0);
    }
}
