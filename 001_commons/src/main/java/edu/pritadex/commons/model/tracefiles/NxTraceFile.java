/*
 * Reads a window of calibrated samples from a file of fixed-size records, each with a 64-byte
 * header followed by Steim1 frames. The header's two bytes at offset 30 give that record's sample
 * count. read walks the headers from getByteOffset, summing counts to find the first record
 * holding headOffset and the last one reaching headOffset plus the output's remaining space. It
 * then decodes every record in that range and copies the requested slice into out. convertToFloat
 * is empty because read does its own scaling.
 */
package edu.pritadex.commons.model.tracefiles;

import edu.sc.seis.seisFile.mseed.Utility;
import edu.pritadex.commons.util.LogUtil;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class NxTraceFile extends AbstractTraceFile {

    /**
     * Position of the two-byte sample count inside each record header.
     */
    private final int OFFSET_TO_NUMBER_SAMPLES = 30;

    protected NxTraceFile(final TraceFileMetadata meta) {
        super(meta);
    }

    @Override
    protected final void convertToFloat(final ByteBuffer in, final FloatBuffer out) {
        // nothing to do here
    }

    @Override
    public void read(final FloatBuffer out, final long headOffset) {
        final NativeDataType nativeType = getDataType();
        final int recordSize = nativeType.byteSize;
        final long windowSize = out.remaining();

        final byte[] buffer = new byte[2];
        long startingNxRecord = getByteOffset();   // byte offset of the first record

        // Little-endian types make every sample count and every Steim word be read with swap set.
        boolean swap = getDataType().byteOrder.equals(ByteOrder.LITTLE_ENDIAN);
        int numberSamples;
        long pos;

        try (RandomAccessFile raFile = new RandomAccessFile(getTraceDataFile(), "r")) {
            pos = startingNxRecord + OFFSET_TO_NUMBER_SAMPLES;
            raFile.seek(pos);
            raFile.readFully(buffer);
            numberSamples = Utility.bytesToInt(buffer[0], buffer[1], swap);

            long sampleOffsetCurrNxRecord = numberSamples;

            // Skips records until the cumulative count reaches headOffset: with counts 100 and 100
            // and headOffset 150 it stops at the second record with a total of 200.
            while (sampleOffsetCurrNxRecord < headOffset) {
                startingNxRecord += recordSize;
                pos += recordSize;
                raFile.seek(pos);
                raFile.readFully(buffer);
                numberSamples = Utility.bytesToInt(buffer[0], buffer[1], swap);
                sampleOffsetCurrNxRecord += numberSamples;
            }

            long endingNxRecord = startingNxRecord;
            // Sample index where the chosen first record begins, e.g. 200 - 100 = 100.
            long sampleOffsetFirstNxRecord = sampleOffsetCurrNxRecord - numberSamples;
            long sampleOffsetLastNxRecord = headOffset + windowSize;

            while (sampleOffsetCurrNxRecord < sampleOffsetLastNxRecord) {
                endingNxRecord += recordSize;
                pos += recordSize;
                raFile.seek(pos);
                raFile.readFully(buffer);
                numberSamples = Utility.bytesToInt(buffer[0], buffer[1], swap);
                sampleOffsetCurrNxRecord += numberSamples;
            }

            int samplesToDecode;
            // Counts records, both ends included: start 0 and end 8192 with 4096-byte records give
            // (8192 - 0 + 4096) / 4096 = 3.
            samplesToDecode = (int) (endingNxRecord - startingNxRecord + recordSize) / recordSize;

            // For nx this is 4096 - 64 = 4032 bytes, i.e. 63 frames, which meets Steim1's
            // multiple-of-64 check.
            final byte[] nxRawBytes = new byte[recordSize - 64];  // just data octets
            long seekLocation = startingNxRecord;
            int startWrite;
            List<Integer> decodedSamples = new ArrayList<>();

            for (int i = 0; i < samplesToDecode; i++) {
                raFile.seek(seekLocation + 64);
                raFile.readFully(nxRawBytes);
                seekLocation += recordSize;
                // Each record restarts its running sum from its own header value, since this
                // overload passes X0 = 0.
                decodedSamples.addAll(Steim1.decode(nxRawBytes, swap));
            }
            raFile.close();

            // Index into the decoded list, counted from the first decoded record: 150 - 100 = 50.
            startWrite = (int) (headOffset - sampleOffsetFirstNxRecord);
            long endWrite = startWrite + windowSize;
            for (long ii = startWrite; ii < endWrite; ii += 1) {
                out.put(decodedSamples.get((int) ii) * getCalibration());
            }
            
        } catch (Exception ex) {
            // Any failure, such as reading past the end of the file, is only logged, which can
            // leave out partly filled.
            LogUtil.error(getClass(), ex.getMessage());
            ex.printStackTrace();
        }

    }
}
