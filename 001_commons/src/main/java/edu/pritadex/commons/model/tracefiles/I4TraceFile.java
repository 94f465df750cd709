package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * This class represents one trace which is contained in a binary file
 */
public class I4TraceFile extends AbstractTraceFile {

  /*
   * this is generated
   */
  private static final long serialVersionUID = -3794070053334655320L;

  I4TraceFile(TraceFileMetadata metadata) {

    super(metadata);
  }

  @Override
  protected final void convertToFloat(ByteBuffer memoryMappedBuffer, FloatBuffer result) {

    float calib = getCalibration();
    // The byte order has to be set before asIntBuffer, since the view fixes the order when it is
    // created.
    memoryMappedBuffer.order(getDataType().byteOrder);
    IntBuffer temp = memoryMappedBuffer.asIntBuffer();
    while (temp.hasRemaining() && result.hasRemaining()) {
      // Int times float yields a float, so values beyond 2^24 in magnitude lose low bits.
      result.put(temp.get() * calib);
    }
  }
}
