package edu.pritadex.hypoline.plotting;

/**
 * Collecting assisting methods for data rendering.
 */
public final class PlotMath
{
    private static float
            ticking_step_10 = 0.1f,
            ticking_step_100 = 0.01f;

    /**
     * @return delta (value1-value2) scaled by {@code out_mag_ratio}, truncated to int.
     */
    public static int scaledDifference(double value1, double value2, float out_mag_ratio) {
        // The int cast truncates toward zero, so -2.7 becomes -2.
        return (int) ((value1 - value2) * out_mag_ratio);
    }

    /**
     * Rounds the value up or down to a tick step derived from its power of ten.
     * Values not above 0 yield 0.1 when rounding up.
     *
     * @param round_up rounds up if true, else down.
     * @return the rounded tick value.
     */
    public static float roundToTick(float value, boolean round_up)
    {
        if (value <= 0 && round_up) return .1f;

        // Example: 250 gives pow_max 2, mant_1 100 and mant_2 10. Rounding up gives ceil(350 /
        // 100) * 100 = 400, a full step above. Rounding down gives floor(240 / 10) * 10 = 240.
        int     pow_max = (int) Math.floor(Math.log10(value));
        float   mant_1  = (float) Math.pow(10, pow_max);
        // Below 0.1 the fine step stays at 0.01, so small values round down on a 0.01 grid.
        float   mant_2  = pow_max >= -1 ? (float) Math.pow(10, pow_max - 1) : (float) Math.pow(10, -2);
        float   out;
        if (round_up)
            out = (int) Math.ceil((value + mant_1) / mant_1) * mant_1;
        else
            out = (int) Math.floor((value - mant_2) / mant_2) * mant_2;
        return out;
    }

    /**
     * Adds or subtracts a step of 0.1, or of 0.01 if {@code increase_magnist} is set.
     *
     * @param requestIncrease  if <pre>true</pre>, the step is added, else subtracted.
     * @param increase_magnist if <pre>true</pre>, the small step is used.
     * @return the adjusted value.
     */
    public static float adjustByStep(float value, boolean requestIncrease, boolean increase_magnist)
    {
        float requestValue;
        // The result is not snapped to the step grid, so float rounding error carries over from
        // repeated calls.
        if (requestIncrease)
            requestValue = value + (increase_magnist ? ticking_step_100 : ticking_step_10);
        else
            requestValue = value - (increase_magnist ? ticking_step_100 : ticking_step_10);

        return requestValue;
    }
}
