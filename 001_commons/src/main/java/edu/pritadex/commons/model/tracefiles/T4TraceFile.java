/*
 * Converts four-byte float samples, read in the data type's byte order, into floats scaled by the
 * calibration times 1.0E9.
 */
package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class T4TraceFile extends AbstractTraceFile {

    private static final long serialVersionUID = -2111387765917541721L;

    T4TraceFile(final TraceFileMetadata meta) {
        super(meta);
    }

    @Override
    protected final void convertToFloat(final ByteBuffer in, final FloatBuffer out) {
        // A calibration of 2.0E-9 gives a factor of 2, so a stored 3.0 becomes 6.0.
        final float calibration = getCalibration() * 1.0E9f;
        in.order(getDataType().byteOrder);
        FloatBuffer in_conv = in.asFloatBuffer();
        while (in_conv.hasRemaining() && out.hasRemaining()) {
            out.put((in_conv.get()) * calibration);
        }
    }
}
