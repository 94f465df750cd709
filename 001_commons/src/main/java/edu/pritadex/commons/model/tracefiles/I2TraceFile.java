package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * This class represents one trace which is contained in a binary file
 */
public class I2TraceFile extends AbstractTraceFile {

  /*
   * this is generated
   */
  private static final long serialVersionUID = -882724561259779418L;

  I2TraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  @Override
  protected final void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result) {

    float calib = getCalibration();
    // The byte order has to be set before asShortBuffer, since the view fixes the order when it is
    // created.
    memoryMappedBuffer.order(getDataType().byteOrder);
    ShortBuffer temp = memoryMappedBuffer.asShortBuffer();
    while (temp.hasRemaining() && result.hasRemaining()) {
      // Each short is widened and multiplied by the calibration.
      result.put(temp.get() * calib);
    }
  }
}
