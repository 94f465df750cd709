package edu.pritadex.commons.model.tracefiles;

import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * This class represents one trace which is contained in a files which can be accessed directly (sac
 * etc.)
 */
public abstract class AbstractTraceFile extends TraceFileMetadata implements Serializable {

  /**
   * Entries are ordered only by start sample (see CacheEntry.compareTo), so two entries with the
   * same start sample count as equal and the set keeps whichever was added first.
   */
  private final TreeSet<CacheEntry> cache = new TreeSet<CacheEntry>();

  /**
   * Maps the data type to its reader class. All miniSEED variants share MsTraceFile, and any other
   * type throws UnsupportedOperationException.
   */
  static final AbstractTraceFile createNativeTypeInstance(TraceFileMetadata metadata) {

    switch (metadata.getDataType()) {

      case f4:
        return new F4TraceFile(metadata);
      case i4:
        return new I4TraceFile(metadata);
      case i2:
        return new I2TraceFile(metadata);
      case pd:
        return new PdTraceFile(metadata);
      case t4:
        return new T4TraceFile(metadata);
      case s4:
        return new S4TraceFile(metadata);
      case ms:
      case ms2:
      case m1:
      case m4:
      case m5:
      case m12:
      case m42:
      case m52:
      case msl:
      case ms2l:
      case m1l:
      case m4l:
      case m5l:
      case m12l:
      case m42l:
      case m52l:
        return new MsTraceFile(metadata);
      case d0:
        return new D0TraceFile(metadata);
      case nx:
        return new NxTraceFile(metadata);
      default:
        throw new UnsupportedOperationException();
    }
  }

  protected AbstractTraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  /**
   * The region starts at getByteOffset() plus lStartOffset. A mapped buffer stays valid after its
   * channel is closed, so closing both streams before returning is allowed.
   */
  protected final MappedByteBuffer getMappedByteBuffer(long lStartOffset, long numOfBytes)
    throws FileNotFoundException, IOException {

    MappedByteBuffer memoryMappedFile = null;
    // Open channel for the data file
    FileInputStream fileInputStream = new FileInputStream(this.getTraceDataFile());
    try {
      FileChannel fileChannel = fileInputStream.getChannel();
      memoryMappedFile = fileChannel.map(FileChannel.MapMode.READ_ONLY, getByteOffset() + lStartOffset, numOfBytes);
      fileChannel.close();
    } finally {
      fileInputStream.close();
    }
    LogUtil.debug(getClass(), "getMappedByteBuffer() mapped to memory file="
      + this.getTraceDataFile() + ", byteOffset=" + (getByteOffset() + lStartOffset)
      + ", byteSize=" + numOfBytes);
    return memoryMappedFile;
  }

  /**
   * Method for reading data into a FloatBuffer.
   * 
   * @param result the FloatBuffer data is written to (use remaining() to determine how many samples
   *        will be read at maximum, it will be set to end-position)
   * @param offset the offset in samples of the trace
   */
  public void read(FloatBuffer result, long offset) {

    // The sample count is the smaller of the free space in result and the samples left in the
    // trace. For example, with 4-byte samples, offset 10, length 100 and 200 free slots, 90
    // samples (360 bytes) are mapped from byte 40.
    long numOfBytesToReadFrom = offset * getDataType().byteSize;
    long numOfBytesToRead =
      getDataType().byteSize
        * (result.remaining() <= (getLength() - offset) ? result.remaining() : (getLength() - offset));
    // I/O failures are only logged, so the caller gets back result with its position unchanged.
    try {
      MappedByteBuffer memoryMappedFile =
        getMappedByteBuffer(numOfBytesToReadFrom, numOfBytesToRead);
      convertToFloat(memoryMappedFile, result);
    } catch (FileNotFoundException ex) {
      LogUtil.error(getClass(), "read() could not open file", ex);
    } catch (ClosedByInterruptException ex) {
      LogUtil.debug(getClass(), "closed by interrupt while io happened, re-reading file", ex);
    } catch (IOException ex) {
      LogUtil.warn(getClass(), "read() error while io happened", ex);
    }
  }

  /**
   * Method for reading data into a FloatBuffer.
   * 
   * @param result the FloatBuffer data is written to (use remaining() to determine how many samples
   *        will be read at maximum, it will be set to end-position)
   * @param offset the offset in time of the trace
   */
  public final synchronized void read(FloatBuffer result, double offset) {

    // This converts a time into a sample index from the trace start, rounded down. For example,
    // with start 100.0, increment 0.01 and offset 100.255, the index is 25. The small term keeps a
    // time that falls on a sample from rounding down to the one before.
    long msTimeOfOffset = (long) StrictMath.floor((offset - getStartEpochTime()) / getSampleIncrement() + 1e-3);
    CacheEntry tempEntry = new CacheEntry(msTimeOfOffset, new float[0]);
    // The empty entry is only a search key. floor returns the cached block with the highest start
    // sample at or before the requested one.
    CacheEntry entry = cache.floor(tempEntry);

    /*
     * check if data are in cache
     */
    boolean isInCache = false;
    if (entry != null) {

      long currentOffset = msTimeOfOffset - entry.getStartsample();
      long cacheEntryLength = entry.getSamples().length;
      // The cache is used only when the whole request fits inside that one entry. A partial
      // overlap falls through to a file read.
      if(currentOffset >= 0 && (cacheEntryLength >= (currentOffset + result.remaining()))) {
        isInCache = true;
        int numOfRequestedSamples = result.remaining();
        for (long count = 0; count < numOfRequestedSamples; ++count) {
          result.put(entry.getSamples()[(int) (currentOffset + count)]);
        }
      }
    }

    if (!isInCache) {

      // The start position is recorded so that only the samples written by this read are copied
      // into the cache. Absolute get(index) leaves the position of result untouched.
      int startOffsetToRead = result.position();
      read(result, msTimeOfOffset);
      /*
       * Add the read data to the cache
       */
      int endOffsetToRead = result.position();
      if (endOffsetToRead > startOffsetToRead) {
        float[] cacheBuffer = new float[endOffsetToRead - startOffsetToRead];
        for (int count = 0; count < cacheBuffer.length; ++count) {
          cacheBuffer[count] = (float) result.get(count + startOffsetToRead);
        }
        // If an entry with this start sample already exists, add leaves the set unchanged.
        cache.add(new CacheEntry(msTimeOfOffset, cacheBuffer));
      }
      LogUtil.debug(getClass(), "loading of element which is not in cache " + cache.size());
    } else {
      LogUtil.debug(getClass(), "loading of element which is in cache " + cache.size());
    }
  }

  /**
   * This removes all cache entries which lie outside of the specified start and endtime
   * 
   * @param startTimeMillis
   * @param endTimeMillis
   */
  public synchronized void clearCache(long startTimeMillis, long endTimeMillis) {

    List<CacheEntry> tempListForDelete = new ArrayList<CacheEntry>();
    for (CacheEntry entry : cache) {

      long entryCacheStartTimeMillis =
        (long) (1000.0 * (getStartEpochTime() + entry.getStartsample() * getSampleIncrement()));
      long entryCacheEndTimeMillis =
        entryCacheStartTimeMillis
          + (long) (1000.0 * entry.getSamples().length * getSampleIncrement());

      if ((entryCacheStartTimeMillis > endTimeMillis)
        || (entryCacheEndTimeMillis < startTimeMillis)) {
        LogUtil.debug(getClass(), "removing the following cache entry: "
          + DateTimeUtil.formatDateTimeISO(entryCacheStartTimeMillis) + " "
          + DateTimeUtil.formatDateTimeISO(entryCacheEndTimeMillis));
        tempListForDelete.add(entry);
      }
    }
    // Entries are removed after the loop, because removing while iterating the TreeSet would throw
    // ConcurrentModificationException.
    cache.removeAll(tempListForDelete);
  }

  protected abstract void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result);

  @Override
  protected void finalize() throws Throwable {

    super.finalize();
  }

  @Override
  public String toString() {

    String ret = "super=" + super.toString();
    return this.getClass().getName() + "[" + ret + "]";
  }

  /**
   * This returns the live set, so changes made through it bypass the synchronized methods.
   */
  public TreeSet<CacheEntry> getCache() {

    return cache;
  }

  /**
   * Changing startsample while the entry is in the cache breaks the TreeSet ordering.
   */
  class CacheEntry implements Comparable<CacheEntry> {

    private long startsample;

    private float[] samples;

    public CacheEntry(long startsample, float[] samples) {

      super();
      this.startsample = startsample;
      this.samples = samples;
    }

    public long getStartsample() {

      return startsample;
    }

    public void setStartsample(long startSample) {

      this.startsample = startSample;
    }

    public float[] getSamples() {

      return samples;
    }

    public void setSamples(float[] samples) {

      this.samples = samples;
    }

    @Override
    public int compareTo(CacheEntry otherEntry) {

      // signum keeps the result at -1, 0 or 1, so a long difference too large for an int cannot
      // flip the sign.
      return (int) Math.signum(this.getStartsample() - otherEntry.getStartsample());
    }
  }
}
