/*
 * Reads a trace stored as text with one sample value per line, parsing only the requested lines
 * and scaling each by the calibration.
 */
package edu.pritadex.commons.model.tracefiles;

import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * This class represents one trace which is contained in an ASCII file
 */
public class D0TraceFile extends AbstractTraceFile {

  /*
   * this is generated
   */
  private static final long serialVersionUID = -3794070053334655320L;

  D0TraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  /**
   * Left empty because read() below is overridden and reads the text directly, so no mapped buffer
   * is ever converted.
   */
  @Override
  protected final void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result) {

    // UNUSED
  }

  @Override
  public void read(FloatBuffer result, long offset) {

    long numOfBytesToReadFrom = getByteOffset() + offset * getDataType().byteSize;
    long numOfBytesToRead =
      getDataType().byteSize
      * (result.remaining() <= getLength() - offset ? result.remaining() : getLength()
      - offset);
    try (BufferedReader in = new BufferedReader(new FileReader(getTraceDataFile()))) {
      String str;
      long count = 0;
      float calib = getCalibration();
      while (((str = in.readLine()) != null) && count < (numOfBytesToReadFrom + numOfBytesToRead)) {
        if (count >= numOfBytesToReadFrom) {
          // A line that is not a number throws NumberFormatException, which is not caught here.
          result.put(Float.parseFloat(str) * calib);
        }
        ++count;
      }
    } catch (FileNotFoundException ex) {
      LogUtil.error(getClass(), "read() could not open file", ex);
    } catch (IOException ex) {
      LogUtil.error(getClass(), "read() error while io happened", ex);
    }
  }
}
