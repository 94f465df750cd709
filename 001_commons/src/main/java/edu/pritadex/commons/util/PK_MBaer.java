/*
 * Finds the onset sample of the first P arrival in a single trace and labels it with a
 * five-character code. The constructor derives the gap, duration and window lengths from the
 * sample rate and runs pick, which delegates to ppick. Results land in sample_num and pickType, so
 * the getters are meaningful only after construction. ppick builds a characteristic function from
 * squared amplitude and a weighted squared derivative, and compares it with running noise
 * statistics. It accepts the first trigger that stays on long enough.
 */
package edu.pritadex.commons.util;

/**
 * Automatic P arrival picker.
 */
public class PK_MBaer {

    private int sample_num;
    /**
     * Serves as both the noise window length and the hold length; the constructor caps it below
     * the sample count.
     */
    private int pkBaerLen = 100;
    private String pickType = "";

    public PK_MBaer(float[] samples, float sampleRate) {

        // Example: 80 samples cap the window at 79. A single sample gives 0 and no pick, which
        // leaves sample_num at 0 and pickType empty.
        if (pkBaerLen >= samples.length) {
            pkBaerLen = samples.length - 1;
        }

        if (pkBaerLen > 0) {
            // At 100 samples per second this gives a gap of 8 samples and a minimum duration of
            // 30. The rate is truncated to int first.
            pick(samples, (int) sampleRate, (int) (0.08 * sampleRate), (int) (0.3 * sampleRate),
                    //inTrace, sps, min_gap,      min_dur,      trig_on, trig_off,
                    10.0f, 20.0f, pkBaerLen, pkBaerLen);//  win_len,       hold_len);
        } else {
            LogUtil.error(getClass(), "Not enough samples for automatic picking.");
        }
    }

    /**
     * Auto-picks the first P arrival.
     *
     * @param inTrace  input time series
     * @param sps      input number of samples per second
     * @param min_gap  number of samples the trigger may stay off before it ends
     * @param min_dur  minimum duration of a trigger (samples)
     * @param trig_on  ratio value to turn trigger on
     * @param trig_off ratio value below which the noise statistics are updated
     * @param win_len  number of samples used for the initial noise estimate
     * @param hold_len sample counts to keep previous amplitude peak
     */
    private void pick(float[] inTrace, int sps, int min_gap, int min_dur, float trig_on,
                      float trig_off, int win_len, int hold_len) {
        char[] EQcode = new char[5];
        int result = 0;
        // no initial samples are skipped
        int trimInitHugeAmp = 0;

        // nsamp is the last valid index, because ppick reads indices 1..nsamp and does not read
        // index 0.
        result = ppick(inTrace, (inTrace.length - 1 - trimInitHugeAmp), trimInitHugeAmp, EQcode, sps, min_gap, min_dur, trig_on, trig_off, win_len, hold_len);
        // Adds one to the index that ppick returns. When nothing is picked, result is 0 and
        // sample_num becomes 1.
        sample_num = result + trimInitHugeAmp + 1;
        // Five characters including a trailing NUL when a pick exists, otherwise five spaces.
        pickType = String.valueOf(EQcode);
    }

    private int ppick(float[] z, int nsamp, int istart, char[] EQCode, float samp_rate,
                      int min_gap, int min_dur, float trig_on, float trig_off, int win_len, int hold_len) {
        int trigCount = 0;
        float ratio = 0.0f;
        // triggers are ignored during the first two windows
        int min_trig = 2 * win_len;
        // Indexed 1..nsamp, hence the extra slot.
        int[] z_int = new int[nsamp + 1];

        float m2;
        float m1 = m2 = z[1];
        for (int i = 1; i <= nsamp; i++) {
            if (z[i] > m1) {
                m1 = z[i];
            }
            if (z[i] < m2) {
                m2 = z[i];
            }
        }

        // Largest magnitude of either sign. Scaling by it maps the trace into roughly -256..256;
        // for example, -0.5 with a peak of 2 becomes (int)(-63.5) = -63, because the cast
        // truncates toward zero.
        float abs_max_sig = Math.abs(m1);
        if (Math.abs(m1) < Math.abs(m2)) {
            abs_max_sig = Math.abs(m2);
        }

        // amplitudes scaled to +-256
        for (int i = 1; i <= nsamp; i++) {
            z_int[i] = (int) (256.0 * z[i] / abs_max_sig + 0.5);
        }

        float mean = 0.0f;
        int off = 0;
        float d2 = z[1];
        float prev = d2;
        float sum = d2;
        float sumSq = 0.0f;
        float sumDySq = 0.0f;

        // Initial noise window over samples 1..win_len. It accumulates sums of amplitude, squared
        // amplitude and squared time derivative (the sample difference times the sample rate).
        for (int k = 2; k <= win_len; k++) {
            float d1 = z[k];
            float f16 = (d1 - d2) * samp_rate;
            d2 = d1;
            sum += d2;
            sumSq += d1 * d1;
            sumDySq += f16 * f16;
        }

        float sdev;
        if ((win_len * sumSq - sum * sum) / (win_len * win_len) > 0.0f) {
            sdev = (float) (Math.sqrt(win_len * sumSq - sum * sum) / (win_len * win_len));
        } else {
            // Falls back to 1 so that the first ratios are not divided by zero.
            sdev = 1.0f;
        }

        float cfSum = 0.0f;
        float cfSqSum = 0.0f;
        int cfCount = 0;
        int qi = 0;

        for (int k = 0; k < EQCode.length; k++) {
            EQCode[k] = ' ';
        }

        // weight balances the derivative term against the amplitude term in the characteristic
        // function, and is recomputed every sample from the running sums.
        float weight = sumSq / sumDySq;
        int max_sig = 0;
        int ifp = nsamp;
        int qpef = 0;
        int trig = 0;
        int result = 0;
        int peak = 0;
        int i_trig = 0;
        int line = 0;
        int peak0 = 0;

        int i = 0;
        while (true) {
            if (++i > nsamp) {
                // end of trace: accept a trigger that is still on if it lasted long enough
                if (result == 0 && qi != 0 && i - qi - off + trig >= min_dur && result == 0) {
                    result = qi;

                    if (line < 0) {
                        EQCode[2] = 'U';
                    }
                    if (line > 0) {
                        EQCode[2] = 'D';
                    }

                    EQCode[0] = 'E';
                    EQCode[1] = 'P';

                    // Quality comes from the peak within hold_len samples after the first trigger
                    // divided by the maximum up to that trigger. Above 8 gives '0', above 6 gives
                    // '1', above 4 gives '2', above 1.5 gives '3', and anything else gives '4'.
                    // For example, 130/20 = 6.5 gives '1' and marks the pick impulsive ('I'
                    // instead of 'E').
                    float f3 = (float) peak / peak0;

                    EQCode[3] = '4';
                    if (f3 > 1.5) {
                        EQCode[3] = '3';
                    }
                    if (f3 > 4.0) {
                        EQCode[3] = '2';
                    }
                    if (f3 > 6.0) {
                        EQCode[3] = '1';
                    }
                    if (f3 > 8.0) {
                        EQCode[3] = '0';
                    }

                    if ((EQCode[3] == '0' || EQCode[3] == '1')) {
                        EQCode[0] = 'I';
                    }
                    EQCode[4] = '\0';
                }
                return result;
            }

            if (i > ifp) {
                int amp = (int) (Math.abs(z_int[i]) + 0.5);
                if (amp > max_sig) {
                    max_sig = amp;
                }
                continue;
            }

            float d1 = z[i];
            // Derivative in amplitude per second; its sign at the trigger sample sets the polarity
            // letter.
            float dy = (d1 - prev) * samp_rate;
            prev = d1;
            float ysq = d1 * d1;
            float dysq = dy * dy;
            sumSq += ysq;
            sumDySq += dysq;
            // characteristic function
            float cf = ysq + weight * dysq;
            // Squaring the characteristic function sharpens onsets. ratio measures how many noise
            // standard deviations cf2 lies above the noise mean.
            float cf2 = cf * cf;
            weight = sumSq / sumDySq;
            if (sdev > 0.0f) {
                ratio = (cf2 - mean) / sdev;
            }

            int amp = (int) (Math.abs(z_int[i]) + 0.5);
            if (amp > max_sig) {
                max_sig = amp;
            }

            // peak follows the maximum scaled amplitude until hold_len samples after the first
            // trigger, then stops changing.
            if (i <= qpef) {
                peak = max_sig;
            }

            // Triggers before min_trig (two noise windows) are ignored while the statistics
            // settle.
            if (ratio > trig_on && i > min_trig) {
                if (trig == 0) {
                    qi = i;
                    trig = 1;

                    if (result == 0) {
                        qpef = qi + hold_len;
                        // peak0 is the amplitude maximum up to the first trigger and is set only
                        // once.
                        if (peak0 == 0) {
                            peak0 = max_sig;
                        }
                        if (dy < 0.0F) {
                            line = 1;
                        }
                        if (dy > 0.0F) {
                            line = -1;
                        }
                    }

                    if (i_trig == 0) {
                        i_trig = qi;
                    }
                    trigCount = 1;

                } else if (result == 0 && ratio > 4.0f * trig_on && off == 0) {
                    trigCount++;
                }

                // Any above-threshold sample resets the gap counter, so dips of at most min_gap
                // samples do not end a trigger.
                off = 0;
            } else if (trig != 0) {
                off++;
                if (result == 0) {
                    trigCount++;
                }

                // A trigger ends after more than min_gap low samples, and its duration excludes
                // the gap. Example: qi is 250 and the last high sample is 290; at i 299, off is 9
                // and 299 - 250 - 9 + 1 = 41 ≥ 30, so 250 is returned.
                if (off > min_gap) {
                    if (i - qi - off + trig >= min_dur) {
                        if (result == 0) {
                            if (line < 0) {
                                EQCode[2] = 'U';
                            }
                            if (line > 0) {
                                EQCode[2] = 'D';
                            }

                            EQCode[0] = 'E';
                            EQCode[1] = 'P';

                            float f3 = (float) peak / peak0;

                            EQCode[3] = '4';
                            if (f3 > 1.5) {
                                EQCode[3] = '3';
                            }
                            if (f3 > 4.0) {
                                EQCode[3] = '2';
                            }
                            if (f3 > 6.0) {
                                EQCode[3] = '1';
                            }
                            if (f3 > 8.0) {
                                EQCode[3] = '0';
                            }

                            if ((EQCode[3] == '0' || EQCode[3] == '1')) {
                                EQCode[0] = 'I';
                            }
                            EQCode[4] = '\0';
                            return qi;
                        }
                    } else {
                        // Too short, so the onset is discarded and the next trigger starts fresh.
                        qi = 0;
                    }
                    trig = 0;
                    trigCount = 0;
                }
            }

            // noise statistics are only updated while the ratio stays low
            if (!(ratio < trig_off) && i > min_trig) {
                continue;
            }

            cfSum += cf2;
            cfSqSum += cf2 * cf2;
            float count = cfCount + 1;
            // Population standard deviation from the running sums; a negative value caused by
            // float rounding falls back to 1.
            if ((count * cfSqSum - cfSum * cfSum) / (count * count) >= 0.0f) {
                sdev = (float) Math.sqrt((count * cfSqSum - cfSum * cfSum) / (count * count));
            } else {
                sdev = 1.0f;
            }
            mean = cfSum / count;
            cfCount = (int) (count + 0.5);
        }
    }

    public int getSample_num() {
        return sample_num;
    }

    public void setSample_num(int sample_num) {
        this.sample_num = sample_num;
    }

    public int getPkBaerLen() {
        return pkBaerLen;
    }

    public void setPkBaerLen(int pkBaerLen) {
        this.pkBaerLen = pkBaerLen;
    }

    public String getPickType() {
        return pickType;
    }

    public void setPickType(String pickType) {
        this.pickType = pickType;
    }

}
