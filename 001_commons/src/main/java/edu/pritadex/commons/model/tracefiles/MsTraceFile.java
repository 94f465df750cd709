package edu.pritadex.commons.model.tracefiles;

import edu.sc.seis.seisFile.mseed.Utility;
import edu.pritadex.commons.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class represents one MSEED file. The data are in STEIM1 or STEIM2 format. We translate them
 * on the fly into floats here.
 */
public class MsTraceFile extends AbstractTraceFile {

  /*
   * this is generated
   */
  private static final long serialVersionUID = -3794070053334655320L;

  // ##################################### private fields ##########################################

  // The following fields are not part of the metadata (class TraceFileMetadata) but store the
  // position of the block found by the last call of read()
  private long lBlockOffsetSave = 0;
  private long lFirstSampleSave = 0;
  private double timeSave = 0;


  public MsTraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  @Override
  protected final void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result) {

    // UNUSED
  }

  
  /**
   * Calculates the sample rate
   * SRateFactor <0 -> SampleRate= -(1/SRateFactor) 
   * SRateFactor >0 -> SampleRate= SRateFactor  
   * SRateMultiplier <0 -> 1/SRateFactor) ( any = 1/ before any)
   * SRateMultiplier >0 -> SRateFactor*SRateMultiplier ( any = any * before )
   * 
   * @param sampleRateFactor
   * @param sampleRateMultiplier
   * @return the sample rate
   */
  public float getSampleRate(double sampleRateFactor, double sampleRateMultiplier) {
    float sampleRate = 10000.0f;
    // If either value is zero, 10000 is returned. Otherwise pow(|x|, sign(x)) yields x or 1/|x|.
    // For example, factor 100 with multiplier -2 gives 50, and factor -10 with multiplier 1 gives
    // 0.1.
    if (sampleRateFactor * sampleRateMultiplier != 0) {
      sampleRate = (float)(
          Math.pow(Math.abs(sampleRateFactor),sampleRateFactor/Math.abs(sampleRateFactor)) * 
          Math.pow(Math.abs(sampleRateMultiplier),sampleRateMultiplier/Math.abs(sampleRateMultiplier)));
    }
    return sampleRate;
  }

  
  /**
   * Compute epoch time from the mSEED record header information
   *
   * @param headerData the array in which the header of mSEED data buffers is stored
   * @param isLittleEndian Flag wheter byte order must be swapped
   * @return the epoch time (in seconds)
   */
  private double getEpochFromMSEED(byte[] headerData, boolean isLittleEndian) {
    // These are the SEED start time fields at bytes 20 to 29. Byte 27 is not read, and ticks are
    // units of 1/10000 s.
    double epochMilliseconds;
    // Year in mSEED record header
    short year = Utility.bytesToShort(headerData[20], headerData[21], isLittleEndian);
    // Day of year in mSEED record header
    short dayOfYear = Utility.bytesToShort(headerData[22], headerData[23], isLittleEndian);
    // Hour of day in mSEED record header
    int hour = Utility.bytesToInt(headerData[24]);
    // Minute of hour in mSEED record header
    int minute = Utility.bytesToInt(headerData[25]);
    // Seconds of minute in mSEED record header
    int second = Utility.bytesToInt(headerData[26]);
    // 1/10000 seconds of second (ticks) in mSEED record header
    int tick = Utility.bytesToInt(headerData[28], headerData[29], isLittleEndian);
  
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    // The integer division drops the last tick digit. For example, 1234 ticks become 123 ms.
    calendar.set(Calendar.MILLISECOND, tick / 10);
    // calendar.getTimeInMillis() returns milliseconds. We want seconds here
    epochMilliseconds = calendar.getTimeInMillis() / 1000.0;
    return epochMilliseconds;
  }
    

  @Override
  public void read(FloatBuffer result, long offset) {

    // size of one miniSEED record in bytes
    int iSampleSize = this.getDataType().byteSize;
    
    // This is the number of samples requested, which is all free space in result.
    long numOfSamplesToReadFrom = result.remaining();
    // number of samples up to the end of the current block
    long lSampleAtEndOfBlock = 0;
    long lBlockOffset = 0;
    long lNumberOfSamplesInBlock = 0;
    
    double timeOfStartOfCurrentBlock = 0;
    // expected start time of the next block
    double timeOfStartOfNextBlock = 0;

    byte[] headerData = new byte[64];
    boolean isLittleEndian = getDataType().byteOrder.equals(ByteOrder.LITTLE_ENDIAN);

    RandomAccessFile randomAccessFile = null;
    
    try {
      randomAccessFile = new RandomAccessFile(getTraceDataFile(), "r");

      // initial reading of the first block
      lBlockOffset = getByteOffset();
      randomAccessFile.seek(lBlockOffset);
      randomAccessFile.readFully(headerData);
      timeOfStartOfCurrentBlock = getEpochFromMSEED(headerData, isLittleEndian);
      // Header bytes 30-31 hold the sample count, and bytes 32-35 hold the rate factor and
      // multiplier.
      lNumberOfSamplesInBlock =
        Utility.bytesToShort(headerData[30], headerData[31], isLittleEndian);
      float firstSampleRate = getSampleRate(
            Utility.bytesToShort(headerData[32], headerData[33], isLittleEndian),
            Utility.bytesToShort(headerData[34], headerData[35], isLittleEndian));
      lSampleAtEndOfBlock = lNumberOfSamplesInBlock;
      timeOfStartOfNextBlock = timeOfStartOfCurrentBlock + (double) lNumberOfSamplesInBlock / firstSampleRate;

      /*
       * Skip all blocks until the block containing the requested offset is reached
       */
      while (lSampleAtEndOfBlock < offset) {
        // Records are assumed to be back to back, each getDataType().byteSize bytes long.
        lBlockOffset += iSampleSize;
        randomAccessFile.seek(lBlockOffset);
        randomAccessFile.readFully(headerData);
        
        timeOfStartOfCurrentBlock = getEpochFromMSEED(headerData, isLittleEndian);
        lNumberOfSamplesInBlock =
          Utility.bytesToShort(headerData[30], headerData[31], isLittleEndian);
        float sampleRate = getSampleRate(
              Utility.bytesToShort(headerData[32], headerData[33], isLittleEndian),
              Utility.bytesToShort(headerData[34], headerData[35], isLittleEndian));
        
        // A record starting more than 1 ms before the expected time adds no samples. The next pass
        // still advances to the following record.
        if (timeOfStartOfCurrentBlock < timeOfStartOfNextBlock - 0.001) {
          LogUtil.debug(getClass(), "No increasing order in reading of miniSEED blocks");
          continue;
        }
        
        // a gap between the blocks counts as missing samples
        if (timeOfStartOfCurrentBlock > timeOfStartOfNextBlock + 0.001) {
          // The gap is converted to samples with truncation. For example, 0.255 s at 100 Hz counts
          // as 25.
          lSampleAtEndOfBlock += (long) ((timeOfStartOfCurrentBlock - timeOfStartOfNextBlock) * sampleRate);
        }
        
        lSampleAtEndOfBlock += lNumberOfSamplesInBlock;
        timeOfStartOfNextBlock = timeOfStartOfCurrentBlock + (double) lNumberOfSamplesInBlock / sampleRate;
      }

      // These remember the record found for this offset, its first sample index and its start
      // time.
      lBlockOffsetSave = lBlockOffset;
      lFirstSampleSave = lSampleAtEndOfBlock - lNumberOfSamplesInBlock;
      timeSave = timeOfStartOfCurrentBlock;

      //
      // =============== Now we read all requested samples into the result buffer
      // =====================
      //
      
      long lReadBlockOffset = lBlockOffset - iSampleSize;
      long lSampleAtEndOfReadBlock = lSampleAtEndOfBlock - lNumberOfSamplesInBlock;
      double expectedTimeOfNextBlock = timeOfStartOfCurrentBlock;
      
      // data part of a record following the header
      byte[] tempBufOfSampleFrame = new byte[iSampleSize - headerData.length];
      
      //------ read the new data out of the file
      while (lSampleAtEndOfReadBlock < numOfSamplesToReadFrom + offset) {
        
        lReadBlockOffset += iSampleSize;
        randomAccessFile.seek(lReadBlockOffset);
        // Read the header
        randomAccessFile.readFully(headerData);
        double timeOfStartOfBlock = getEpochFromMSEED(headerData, isLittleEndian);
        
        // Number of samples in mSEED block calculated from header information
        long iNumberOfSamplesInBlock =
          Utility.bytesToShort(headerData[30], headerData[31], isLittleEndian);
        
        float sampleRate = getSampleRate(Utility.bytesToShort(headerData[32], headerData[33], isLittleEndian),
              Utility.bytesToShort(headerData[34], headerData[35], isLittleEndian));
        
        // skip blocks out of order and blocks after the end of the trace
        if (timeOfStartOfBlock < expectedTimeOfNextBlock - 0.001 || timeOfStartOfBlock >= getEndEpochTime()) {
          continue;
        }
         
        // ================ FILL WITH NANs if there is no data =================================
        if (timeOfStartOfBlock > expectedTimeOfNextBlock + 0.001) {

          // -----Try to put in NANs, if too much data decrement numberOfNans
          long numberOfNans = Math.min((long) ((timeOfStartOfBlock - expectedTimeOfNextBlock) * sampleRate),
                result.remaining());
          lSampleAtEndOfReadBlock += numberOfNans;
          for (int count = 0; count < numberOfNans; ++count) {
            result.put(Float.NaN);
          }
        }
        // ======== END FILL WITH NANs if there is no data
        
        lSampleAtEndOfReadBlock += iNumberOfSamplesInBlock;
        expectedTimeOfNextBlock = timeOfStartOfBlock + (double) iNumberOfSamplesInBlock / sampleRate;

        // Reading of the data part
        randomAccessFile.readFully(tempBufOfSampleFrame);

        // ---------Start decompression of the samples
        List<Integer> tempBuffer = new ArrayList<Integer>();
        // ----- STEIM1 Compression
        if (getDataType().compression.equals(NativeDataType.CompressionFormat.STEIM1)) {
          tempBuffer = Steim1.decode(tempBufOfSampleFrame, isLittleEndian);
        }
        // ----- Unrecognized or unsupported compression type
        else if (!getDataType().compression.equals(NativeDataType.CompressionFormat.STEIM2)) {
          // The exception is caught below, so result keeps whatever samples were written before
          // this record.
          randomAccessFile.close();
          throw new Exception("MiniSEED Compression format not supported, must be STEIM1 or STEIM2");
        }
        // ----- STEIM2 Compression
        else {
          tempBuffer = Steim2.decode(tempBufOfSampleFrame, isLittleEndian);
        }
          
        if (iNumberOfSamplesInBlock != tempBuffer.size()) {
          LogUtil.error(getClass(), "Number of decoded samples"
              + " does not fit expected number of samples: " + iNumberOfSamplesInBlock
              + " " + tempBuffer.size() + " in " + this.getTraceDataFile().toString());
        }
          
        // only the samples between offset and the end of the requested range are copied
        long lFirstSampleOfBlock = lSampleAtEndOfReadBlock - iNumberOfSamplesInBlock;
        long fromIndex = lFirstSampleOfBlock;
        long toIndex = lSampleAtEndOfReadBlock;
        // Only samples inside [offset, offset + requested) are copied, which keeps the number of
        // puts within the requested count.
        if (fromIndex < offset) {
          fromIndex = offset;
        }
        if (toIndex > numOfSamplesToReadFrom + offset) {
          toIndex = numOfSamplesToReadFrom + offset;
        }
        for (long nCount = fromIndex; nCount < toIndex; nCount++) {
          result.put(tempBuffer.get((int) (nCount - lFirstSampleOfBlock)) * this.getCalibration());
        }
      } // end of reading loop
    }
    catch (EOFException endOfFileException) {
      LogUtil.debug(getClass(), "End of file reached: " + this.getTraceDataFile().getName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // ========================end of reading and decompression of suitable blocks
    finally {
      // Closing again after the close before the throw has no effect, since closing an already
      // closed RandomAccessFile does nothing.
      if (randomAccessFile != null) {
        try {
          randomAccessFile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
 }
}
