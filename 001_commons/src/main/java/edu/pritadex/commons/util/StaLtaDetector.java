package edu.pritadex.commons.util;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;

import java.util.ArrayList;
import java.util.List;

import obspy.FiltUtil;

/**
 * Each combinedDetection call appends to the four result lists, and nothing here clears them.
 * Reuse across runs accumulates results. The lists stay index-aligned, except that
 * combinedDetectionOld adds no trigger ids.
 */
public class StaLtaDetector
{
    private List<Long> detections = new ArrayList<Long>();
    private List<Float> detectionslevels = new ArrayList<Float>();
    private List<Integer> detectionslengths = new ArrayList<Integer>();
    private List<String> detectionstriggerids = new ArrayList<String>();
    /**
     * Both resolved once at construction from SuiteManager.
     */
    private TraceProvider traceProvider = SuiteManager.INSTANCE.getTraceProvider();
    private CampaignKnowledge ck = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge();

    /**
     * Method to calculate a trigger (single sta/lta with recursive method) for a signal on different channels.
     * Operates on a fixed time period.
     * 
     * @param startTime
     * @param duration
     * @param traceIds
     * @param lowFreq
     * @param highFreq
     * @param staSeconds
     * @param ltaSeconds
     * @return sta/lta values per trace
     */
    public float[][] getSingleTriggers(final double startTime, final double duration, final String[] traceIds, float lowFreq, float highFreq, double staSeconds,
	    double ltaSeconds, float upLevel, float downLevel)
    {
	// get traces on selected channels
	DefaultTrace[] traces = traceProvider.requestTrace(startTime, startTime + duration,
		ck.getGlobalSamplerate(), traceIds);
	// One characteristic-function row per returned trace, in trace order.
	float[][] triggers = new float[traces.length][];
	int index = 0;
	for (DefaultTrace trace : traces)
	{
	    // detrend, remove mean
	    trace.setSamples(MathUtil.subMeanZeroNaN(trace.getSamples()));
	    // Read back after setSamples so the filter works on the demeaned data. The filter's return
	    // value is unused, so recursiveStalta sees whatever spr_bp_fast_bworth leaves in samples.
	    float samples[] = trace.getSamples();
	    // apply bandpass filter
	    FiltUtil.spr_bp_fast_bworth(samples, samples.length, 1.0f / trace.getSamplerate(), lowFreq, highFreq, 4,
		    false);

	    // calculate STA/LTA
	    triggers[index] = recursiveStalta(samples, (float) staSeconds * trace.getSamplerate(), (float) ltaSeconds * trace.getSamplerate());
	    index++;
	}
	return triggers;
    }

    /**
     * Method to compute the combined (coincidence) detection
     * 
     * @param triggers
     * @param minCoincidence
     * @param totalDuration
     * @param startTime
     * @param maxDiff
     * @param upLevel
     * @param downLevel
     * @param traceIds
     * @return detected sample points
     */
    public boolean[] combinedDetection(final float[][] triggers, final int minCoincidence, double totalDuration,
	    final double startTime, double maxDiff, double upLevel, double downLevel, String[] traceIds)
    {
	// All rows are taken to have the length of row 0. An empty triggers array throws here.
	int length = triggers[0].length;
	boolean detected[] = new boolean[length];
	// maximal time difference in samples
	int maxDiff_samples = (int) (maxDiff * detected.length / totalDuration);

	// Every sample and channel above upLevel is judged on its own. Consecutive samples above
	// upLevel can each add a detection.
	for (int s = 0; s < length; s++)
	{
	    for (int t = 0; t < triggers.length; t++)
	    {
		if (triggers[t][s] > upLevel)
		{
		    // start detection logic
		    float[] triglevels = new float[triggers.length];
		    boolean detchannels[] = new boolean[triggers.length];
		    // collect channels exceeding uplevel inside max_diff
		    if (minCoincidence > 1)
		    {
			// Scans [s, s + maxDiff_samples) on all channels. With maxDiff_samples 0 nothing is
			// counted and no detection results.
			for (int ss = 0; ss < maxDiff_samples; ss++)
			{
			    if (s + ss < length)
			    {
				for (int tt = 0; tt < triggers.length; tt++)
				{
				    // check for uplevel exceedance
				    if (triggers[tt][s + ss] > upLevel)
				    {
					if (triggers[tt][s + ss] > triglevels[tt])
					{
					    triglevels[tt] = triggers[tt][s + ss];
					}
					detchannels[tt] = true;
				    }
				}
			    }
			}
		    }
		    else
		    {
			// if coincidence is one, we know that the trigger has => level over
			// uplevel
			triglevels[t] = triggers[t][s];
			// With minCoincidence of one or less, only the channel that crossed counts.
			detchannels[t] = true;
		    }

		    int coincCount = 0;
		    for (int c = 0; c < detchannels.length; c++)
		    {
			if (detchannels[c])
			{
			    coincCount++;
			}
		    }

		    if (coincCount >= minCoincidence)
		    {
			double time = startTime + s * totalDuration / detected.length;
			int ecnt = s + 1;
			boolean found = false;
			// The end is searched only on the channel t that started the detection.
			for (int e = s + 1; e < length; e++)
			{
			    if (triggers[t][e] < downLevel)
			    {
				ecnt = e;
				found = true;
				break;
			    }
			}
			if (!found)
			{
			    // No sample fell below downLevel, so the detection runs to the end of the data
			    // (ecnt becomes length).
			    ecnt = Math.max(length, ecnt);
			}
			// detection length
			int deltaLength = (int) ((ecnt - s) * totalDuration / detected.length * 1000.0);
			// detection level: avg of leveled triggers
			float detLevel = 0;
			for (int i = 0; i < triggers.length; i++)
			{
			    if (detchannels[i])
			    {
				detLevel = detLevel + triglevels[i];
			    }
			}
			// Reached only when coincCount >= minCoincidence, so it is nonzero whenever
			// minCoincidence >= 1.
			detLevel = detLevel / coincCount;

			detected[s] = true;
			LogUtil.debug(getClass(), "Detection: " + DateTimeUtil.formatDateTimeISOHighPrecision(time) + " with level " + detLevel + " and length[ms]" + deltaLength
				+ " coincCount: " + coincCount);
			// Seconds to milliseconds, truncated toward zero.
			detections.add((long) (time * 1000.0)); // time to ms
			detectionslevels.add(detLevel);
			detectionslengths.add(deltaLength);
			String triggeringids = "";
			for (int c = 0; c < detchannels.length; c++)
			{
			    if (detchannels[c])
			    {
				// traceIds must be index-aligned with triggers. At least one channel is flagged
				// here, so the trailing-comma cut never sees an empty string.
				triggeringids = triggeringids + traceIds[c] + ",";
			    }
			}
			// remove last comma
			detectionstriggerids.add(triggeringids.substring(0, triggeringids.length() - 1));
		    }
		}
	    }
	}
	return detected;
    }

    /**
     * Method to compute the combined (coincidence) detection, old version
     * 
     * @param triggers
     * @param minCoincidence
     * @param totalDuration
     * @param startTime
     * @param maxDiff
     * @return detected sample points
     */
    public boolean[] combinedDetectionOld(final float[][] triggers, final int minCoincidence, double totalDuration, final double startTime, double maxDiff)
    {
	// Row 0 is the reference: values > 0 mark begins and -1 marks ends. Other rows contribute only
	// their positive samples.
	List<Integer> triggerBegins = new ArrayList<Integer>();
	List<Float> triggerLevels = new ArrayList<Float>();
	List<Integer> triggerEnds = new ArrayList<Integer>();
	List<List<Integer>> coincidences = new ArrayList<List<Integer>>();

	boolean detected[] = new boolean[triggers[0].length];
	List<Integer> intendedTriggersTested = new ArrayList<Integer>();
	List<Integer> intendedTriggerBegins = new ArrayList<Integer>();
	List<Float> intendedTriggerLevels = new ArrayList<Float>();
	List<Integer> intendedTriggerEnds = new ArrayList<Integer>();
	// ignore trigger begins within ten seconds of the snippet begin
	int startIndexMillis = (int) (10 * detected.length / totalDuration);
	List<Integer> trigger;

	// Analysis
	for (int j = 0; j < triggers.length; j++)
	{
	    if (j != 0)
		coincidences.add(new ArrayList<Integer>());
	    for (int i = startIndexMillis; i < triggers[0].length; i++)
	    {
		if (j == 0)
		{
		    // get the beginnings of all detections from the first triggers
		    if (triggers[j][i] > 0)
		    {
			triggerBegins.add(i);
			triggerLevels.add(triggers[j][i]);
		    }
		    else if (triggers[j][i] == -1 && triggerEnds.size() < triggerBegins.size())
		    {
			triggerEnds.add(i);
		    }
		}
		else
		{
		    // get detections from all other triggers
		    if (triggers[j][i] > 0)
		    {
			// make a list of each triggers
			trigger = coincidences.get(j - 1);
			trigger.add(i);
		    }
		}
	    }
	}

	// adaptation, if there is still a regular detection active at the end
	if (triggerEnds.size() != triggerBegins.size())
	{
	    // One begin more than ends: the last trigger is closed one sample after its begin.
	    triggerEnds.add(triggerBegins.get(triggerBegins.size() - 1) + 1);

	}

	if (triggerEnds.size() != triggerBegins.size())
	{
	    LogUtil.error(getClass(), "Problem with STA/LTA the list of trigger starts is different from the list of trigger ends");
	}

	int maxDiff_samples = (int) (maxDiff * detected.length / totalDuration);

	int idx = 0;
	for (Integer i : triggerBegins)
	{
	    LogUtil.debug(getClass(), "Possible: " + i);
	    // Starts at 1 to count the reference row itself.
	    int coincidenceCounter = 1; // " coincidence"
	    boolean detect[] = null;

	    intendedTriggerBegins.add(i);

	    LogUtil.debug(getClass(), "Detec1: " + i);
	    detect = new boolean[coincidences.size()];
	    int tr = 0;
	    for (List<Integer> t : coincidences)
	    {
		detect[tr] = false;
		for (Integer j : t)
		{
		    LogUtil.debug(getClass(), "Detec2: " + j);
		    // Strict comparison in both directions around the begin.
		    if (Math.abs(i - j) < maxDiff_samples)
		    {
			LogUtil.debug(getClass(), "Smaller maxDiff: " + Math.abs(i - j));
			LogUtil.debug(getClass(), "Detection: " + intendedTriggerBegins.size() + " " + i);
			detect[tr] = true;
		    }
		}
		tr++;
	    }

	    for (boolean co : detect)
	    {
		if (co)
		    coincidenceCounter++;
	    }

	    if (coincidenceCounter >= minCoincidence)
	    {
		intendedTriggersTested.add(i);
		// Begins, levels and ends are paired by list position idx.
		intendedTriggerLevels.add(triggerLevels.get(idx));
		intendedTriggerEnds.add(triggerEnds.get(idx));
	    }
	    idx++;
	}

	idx = 0;
	for (Integer a : intendedTriggersTested)
	{
	    double currentTriggerTime = startTime + a * totalDuration / detected.length;
	    detected[a] = true;
	    LogUtil.info(getClass(), "Detection: " + DateTimeUtil.formatDateTimeISO(currentTriggerTime));
	    detections.add((long) (currentTriggerTime * 1000.0)); // time to ms
	    detectionslevels.add(intendedTriggerLevels.get(idx));
	    detectionslengths
		    .add((int) ((intendedTriggerEnds.get(idx) - a) * totalDuration / detected.length * 1000.0));
	    idx++;
	}

	return detected;

    }

    /**
     * Method to compute the recursive STA/LTA algorithm
     * 
     * @param data
     * @param lenSta
     * @param lenLta
     * @return stalta values
     */
    public static float[] recursiveStalta(float[] data, float lenSta, float lenLta)
    {
	// lta starts at the smallest positive value to avoid a division by zero

	int ndat = data.length;
	// Smoothing weights: lenSta 80 gives csta 0.0125 per sample.
	double csta = 1. / lenSta;
	double clta = 1. / lenLta;
	double sta = 0.0;
	double lta = Double.MIN_VALUE;
	float[] charfct = new float[ndat];

	for (int i = 0; i < ndat; i++)
	{
	    double sq = Math.pow(data[i], 2.);
	    sta = csta * sq + (1. - csta) * sta;
	    lta = clta * sq + (1. - clta) * lta;
	    // The first lenLta samples are held at zero while the LTA warms up; lenLta 1000 zeroes
	    // indices 0 to 999.
	    if (i < lenLta)
	    {
		charfct[i] = 0.0f;
	    }
	    else
	    {
		charfct[i] = (float) (sta / lta);
	    }
	}
	return charfct;
    }

    /**
     * Returns the live list; changes by the caller affect later results.
     */
    public List<Long> getDetections()
    {
	return detections;
    }

    public void setDetections(List<Long> detections)
    {
	this.detections = detections;
    }

    public List<Float> getDetectionslevels()
    {
	return detectionslevels;
    }

    public void setDetectionslevels(List<Float> detectionslevels)
    {
	this.detectionslevels = detectionslevels;
    }

    public List<Integer> getDetectionslengths()
    {
	return detectionslengths;
    }

    public void setDetectionslengths(List<Integer> detectionslengths)
    {
	this.detectionslengths = detectionslengths;
    }

    public List<String> getDetectionstriggerids()
    {
	return detectionstriggerids;
    }

    public void setDetectionstriggerids(List<String> detectionstriggerids)
    {
	this.detectionstriggerids = detectionstriggerids;
    }

}
