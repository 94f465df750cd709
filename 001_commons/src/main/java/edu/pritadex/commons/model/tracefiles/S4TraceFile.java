/*
 * Converts four-byte integer samples, read in the data type's byte order, into floats multiplied
 * by the calibration.
 */
package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class S4TraceFile extends AbstractTraceFile{

    private static final long serialVersionUID = -3395268233574375295L;

    S4TraceFile (final TraceFileMetadata meta){
        super(meta);
    }
    
    @Override
    protected final void convertToFloat(final ByteBuffer in, final FloatBuffer out) {
        final float calibration = getCalibration();
        in.order(getDataType().byteOrder);
        IntBuffer in_conv = in.asIntBuffer();
        // Stops at whichever of input or output runs out first; trailing bytes short of a full int
        // are ignored.
        while (in_conv.hasRemaining() && out.hasRemaining()){
            out.put((in_conv.get()) * calibration);
        }
    }
}
