package edu.pritadex.commons.util;

/** Utility class around Java Memory managment
 */
public class MemoryUtil {

    /**
     * Expressed as a fraction of maximum heap, so 0.7 means 70%.
     */
    private static final float DEFAULT_THRESHOLD = 0.7f;


    /** Check whether the memory usage of the current JAVA VM exceeds a set threshold
     *
     * @return True if the memory usage exceeds the threshold, false else
     */
    public static boolean memoryExceedsLimit() {
        return memoryExceedsLimit(DEFAULT_THRESHOLD);
    }

    /** Check whether the memory usage of the current JAVA VM exceeds a set threshold
     *
     * @param threshold   The threshold of maximum usage before "true" is returned
     * @return True if the memory usage exceeds the threshold, false else
     */
    public static boolean memoryExceedsLimit(float threshold) {

        final long freeMem = Runtime.getRuntime().freeMemory();
        final long usedMem = Runtime.getRuntime().totalMemory() - freeMem;
        // Divides used heap by the heap limit. With 700 of 1000 MB used the ratio is 0.7, which is
        // not above 0.7, so the result is false.
        final double ratio = (double) usedMem / Runtime.getRuntime().maxMemory();

        return (ratio > threshold);
    }
}
