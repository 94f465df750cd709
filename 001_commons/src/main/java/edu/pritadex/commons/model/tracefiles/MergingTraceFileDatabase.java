/*
 * Combines the trace files of one channel, held in a tree sorted by start time and then end time,
 * into one float array for a requested start time and sample count. getMergedTrace finds the file
 * covering the start with floor, or else ceiling, then walks later files with higher, filling gaps
 * before a file and after the last one with NaN and letting each file's cached read fill its part.
 * Runs of repeated values can then be turned into NaN. The metadata getters use the first or last
 * file, so on an empty tree they throw NoSuchElementException.
 */
package edu.pritadex.commons.model.tracefiles;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.TraceMetadata;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;

import java.nio.FloatBuffer;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * This class merges several trace files of one channel into continuous traces
 */
public class MergingTraceFileDatabase implements TraceMetadata {

  /**
   * A run is replaced only when at least this many samples after its first one repeat it, that is,
   * six or more equal samples in a row.
   */
  private static final int NUMBER_IDENTICAL_NAN = 5;

  /**
   * Files with equal start and end times compare as equal, so add() keeps only the first of them.
   */
  private TreeSet<TraceFileMetadata> traceFileTree = new TreeSet<TraceFileMetadata>(
    new Comparator<TraceFileMetadata>() {
  
      @Override
      public int compare(TraceFileMetadata first, TraceFileMetadata second) {
  
        int returnValue = (int) Math.signum(first.getStartEpochTime() - second.getStartEpochTime());
        if (returnValue == 0) {
          returnValue = (int) Math.signum(first.getEndEpochTime() - second.getEndEpochTime());
        }
        return returnValue;
      }
    });

  /**
   * Builds a lookup key for floor and ceiling searches; the tree compares it by start time and, on
   * ties, end time.
   */
  private static final TraceFileMetadata getComparatorInstance(double startTime, int sampleCount) {

    TraceFileMetadata result = new TraceFileMetadata();
    result.setStartEpochTime(startTime);
    result.setLength(sampleCount);
    return result;
  }

  // ************************************ public methods ******************************************

  public final MergingTraceFileDatabase shallowCopy() {

    MergingTraceFileDatabase result = new MergingTraceFileDatabase();
    // TreeSet.clone copies only the tree, so both databases share the same file objects and their
    // caches.
    result.traceFileTree = (TreeSet<TraceFileMetadata>) this.traceFileTree.clone();
    return result;
  }

  public void add(AbstractTraceFile traceFileMetadata) {

    traceFileTree.add(traceFileMetadata);
  }

  public void remove(AbstractTraceFile traceFileMetadata) {

    // Removal goes by the comparator, so any file with the same start and end time is removed.
    if (traceFileTree.contains(traceFileMetadata)) {
      traceFileTree.remove(traceFileMetadata);
    }
  }

  public boolean isEmpty() {

    return traceFileTree.isEmpty();
  }

  public void clear() {

    traceFileTree.clear();
  }

  public DefaultTrace getMergedTrace(double startTime, int sampleCount) {

    TraceFileMetadata comparatorInstance = getComparatorInstance(startTime, sampleCount);
    double readingTime = startTime;
    FloatBuffer result = FloatBuffer.allocate(sampleCount);

    AbstractTraceFile currentTraceFile = (AbstractTraceFile) traceFileTree.floor(comparatorInstance);
    AbstractTraceFile firstTraceFile = currentTraceFile;

    // If the file starting at or before startTime ends before it, reading starts with the next
    // file, and the gap up to it is filled with NaN.
    if (currentTraceFile == null || !currentTraceFile.contains(readingTime)) {
      currentTraceFile = (AbstractTraceFile) traceFileTree.ceiling(comparatorInstance);
      if (firstTraceFile == null) {
        firstTraceFile = currentTraceFile;
      }
    }
    while (result.position() < result.capacity()) {

      // With no file left, the rest becomes NaN and the loop ends because position reaches
      // capacity.
      if (currentTraceFile == null) {
        result.limit(result.capacity());
        while (result.hasRemaining()) {
          result.put(Float.NaN);
        }
        continue;
      } else if (readingTime < currentTraceFile.getStartEpochTime()) {

        // add Nans...
        long numberOfNansToAdd =
          (int) StrictMath.rint((currentTraceFile.getStartEpochTime() - readingTime)
            / currentTraceFile.getSampleIncrement());

        // Example: a file starting at 10.0 with increment 0.1 and readingTime 9.5 gives 5 NaNs,
        // cut to the space left.
        if (numberOfNansToAdd + result.position() > result.capacity()) {
          numberOfNansToAdd = result.capacity() - result.position();
        }
        result.limit(result.position() + (int) numberOfNansToAdd);

        while (result.hasRemaining()) {
          result.put(Float.NaN);
        }
        readingTime = currentTraceFile.getStartEpochTime();
        continue;
      } else if (currentTraceFile.contains(readingTime)) {
        // read into that file occurs here
        result.limit(result.capacity());
        // Fills from this file, through its cache, up to capacity or the file's end; reading
        // resumes one increment after that end.
        currentTraceFile.read(result, readingTime);
        readingTime =
          currentTraceFile.getEndEpochTime() + currentTraceFile.getSampleIncrement();
      }
      // A file that ends before readingTime is skipped here; firstTraceFile ends as the last file
      // visited and is passed to DefaultTrace.
      firstTraceFile = currentTraceFile;
      currentTraceFile = (AbstractTraceFile) traceFileTree.higher(currentTraceFile);
    }
    DefaultTrace resultTrace = new DefaultTrace(firstTraceFile);
    resultTrace.setStartEpochTime(startTime);
    float[] resultSamplesArray = result.array();
    boolean enableRepeatingValuesToNaN = false;
    // Any failure reading the campaign setting leaves the replacement off.
    try {
      enableRepeatingValuesToNaN =
        SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getRepeatingValuesNan();
    } catch (Exception e) {
      LogUtil.warn(getClass(),
        "Could not read from campaign.xml: Don't regard repeating values as NaN");
    }
    if (enableRepeatingValuesToNaN) {
      // Arrays of NUMBER_IDENTICAL_NAN samples or fewer are not checked.
      if (resultSamplesArray.length > NUMBER_IDENTICAL_NAN) {
        float firstSample = resultSamplesArray[0];
        int identicalSampleCounter = 0;
        for (int count = 1; count < resultSamplesArray.length; ++count) {
          // NaN never equals itself, so runs of NaN are never counted. A run that reaches the end
          // of the trace is replaced after the loop.
          if (resultSamplesArray[count] == firstSample) {
            identicalSampleCounter++;
          } else {
            // The first sample of a run is kept: values 7,7,7,7,7,7,3 give a counter of 5 at the
            // 3, so indices 1 to 5 become NaN and index 0 stays 7.
            if (identicalSampleCounter >= NUMBER_IDENTICAL_NAN) {
              for (int identicalSampleCount = 0; identicalSampleCount < identicalSampleCounter; ++identicalSampleCount) {
                resultSamplesArray[count - 1 - identicalSampleCount] = Float.NaN;
              }
            }
            firstSample = resultSamplesArray[count];
            identicalSampleCounter = 0;
          }
        }
        // A run still open at the end of the array is replaced from the last index backwards.
        if (identicalSampleCounter >= NUMBER_IDENTICAL_NAN) {
          for (int identicalSampleCount = 0; identicalSampleCount < identicalSampleCounter; ++identicalSampleCount) {
            resultSamplesArray[resultSamplesArray.length - 1 - identicalSampleCount] = Float.NaN;
          }
        }
      }
    }
    resultTrace.setSamples(resultSamplesArray);
    resultTrace.setOriginalLength(resultTrace.getLength());;
    return resultTrace;
  }

  public DefaultTrace getMergedTrace(double startTime, double endTime) {

    // Example: 0 to 10 s at 100 Hz gives 1000 samples, using the rate of the last file.
    long sampleCount = (long) Math.rint((endTime - startTime) / getSampleIncrement());
    if(sampleCount > Integer.MAX_VALUE) {
      LogUtil.error(getClass(), "Requested time range contains more samples than an array could have");
      throw new ArrayIndexOutOfBoundsException("Requested time range contains more samples than an array could have");
    }
    return getMergedTrace(startTime, (int)sampleCount);
  }

  /*
   * For all parameters which are common to all trace files, we return the parameter of the last
   * trace file
   */

  @Override
  public String getStationID() {

    // Values shared by all files are taken from the last file in the tree.
    return traceFileTree.last().getStationID();
  }

  @Override
  public String getStationName() {

    return traceFileTree.last().getStationName();
  }

  @Override
  public String getStationChannel() {

    return traceFileTree.last().getStationChannel();
  }

  @Override
  public double getStartEpochTime() {

    return traceFileTree.first().getStartEpochTime();
  }

  @Override
  public double getEndEpochTime() {

    // last() is the file with the latest start, which need not have the latest end.
    return traceFileTree.last().getEndEpochTime();
  }

  @Override
  public final double getSampleIncrement() {

    return 1.0 / getSamplerate();
  }

  @Override
  public float getSamplerate() {

    return traceFileTree.last().getSamplerate();
  }

  @Override
  public float getOriginalSamplerate() {
    return getSamplerate();
  }
  
  @Override
  public int getLength() {

    // Example: start 0, end 10 and rate 100 give 1000.
    return (int) StrictMath.round((getEndEpochTime() - getStartEpochTime()) * getSamplerate());
  }
  
  @Override
  public int getOriginalLength() {
    return getLength();
  }

  @Override
  public float getCalibration() {

    return traceFileTree.last().getCalibration();
  }

  @Override
  public int getLsbFactor() {
    return traceFileTree.last().getLsbFactor();
  }

  @Override
  public final boolean contains(double epochTime) {

    // The end time itself counts as outside.
    return epochTime >= getStartEpochTime() && epochTime < getEndEpochTime();
  }
}
