package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * This class represents one trace which is contained in a binary file
 */
public class F4TraceFile extends AbstractTraceFile {

  /*
   * this is generated
   */
  private static final long serialVersionUID = -2111387765917541721L;

  F4TraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  @Override
  protected final void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result) {

    // float samples are additionally scaled by 1e9
    float calib = getCalibration()*(float)1e9;
    // The order must be set before the float view is created, because the view takes the buffer's
    // order at creation.
    memoryMappedBuffer.order(getDataType().byteOrder);
    FloatBuffer temp = memoryMappedBuffer.asFloatBuffer();
    // Copying stops when either the mapped samples or the free space in result runs out.
    while (temp.hasRemaining() && result.hasRemaining()) {
      result.put(temp.get() * calib);
    }
  }
}
