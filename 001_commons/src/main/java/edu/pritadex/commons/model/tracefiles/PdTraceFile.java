/*
 * Converts two-byte samples with a built-in exponent into calibrated floats, reading shorts in the
 * data type's byte order until input or output runs out.
 */
package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PdTraceFile extends AbstractTraceFile {

    private static final long serialVersionUID = 1037937316506453211L;

    PdTraceFile(final TraceFileMetadata meta) {
        super(meta);
    }

    @Override
    protected final void convertToFloat(final ByteBuffer in, final FloatBuffer out) {
        final float calibration = getCalibration();
        in.order(getDataType().byteOrder);
        ShortBuffer inDiv = in.asShortBuffer();
        while (inDiv.hasRemaining() && out.hasRemaining()) {
            short currentSample = inDiv.get();
            // The low two bits pick a left shift of 9, 6, 3 or 0 for the upper 14-bit mantissa: 5
            // gives mantissa 1, shift 6, value 64.
            out.put(calibration * ((currentSample >> 2) << (9 - 3 * (currentSample & 3))));
        }
    }
}
