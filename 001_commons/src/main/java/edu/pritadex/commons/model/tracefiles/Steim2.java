/*
 * Decodes Steim2-compressed frames into integer samples, using the same running-sum decode as
 * Steim1. Only extractSamples differs: it unpacks several signed fields of varying width from one
 * 32-bit word. encode returns an empty array. main builds one 64-byte frame by hand and decodes
 * it.
 */
package edu.pritadex.commons.model.tracefiles;

import edu.sc.seis.seisFile.mseed.Utility;
import java.util.ArrayList;
import java.util.List;

public class Steim2 {
    
    /**
     * Same rules as Steim1.decode: the length must be a multiple of 64, the first frame's
     * differences begin at d[3], and X0 = 0 makes the header's first value the first output.
     */
    public static List<Integer> decode(byte[] encodedData, boolean isLittleEndian, int X0) throws Exception {
        if (encodedData.length % 64 != 0) {
            throw new Exception("encoded data length is not multiple of 64 bytes (" + encodedData.length + ")");
        }

        List<Integer> decodedSamples = new ArrayList<>();
        final int nFrames = encodedData.length / 64;
        int sampleCount = 0;
        final int Xn = 0;
        int sampleInFrame;    // number of values in a frame
        int first;
        int last;
        int end = 0;
        int currentSample = 0;
        for (int j = 0; j < nFrames; j++) {
            int[] d = extractSamples(encodedData, j * 64, isLittleEndian);
            sampleInFrame = d.length;
            int X1 = 3;
            if (j == 0) {
                currentSample = X0;
                first = d[1];    // first sample from header.
                last = d[2];     // last sample from header.
                if (X0 == 0) {
                    currentSample = first - d[3];
                }
            } else {
                first = 0;
                last = 0;
                X1 = 0;
            }
            
            for (int ii = X1; ii < d.length; ii++) {
                currentSample += d[ii];
                decodedSamples.add(currentSample);
                sampleCount++;
            }
        }

        return decodedSamples;
    }

    public static List<Integer> decode(byte[] encodedData, boolean isLittleEndian) throws Exception {
        return decode(encodedData, isLittleEndian, 0);
    }
  
    public static byte[] encode(int[] data) {
        byte[] encodedDataArray = new byte[0];
        return encodedDataArray;
    }
    
    /**
     * Codes 0 and 1 act as in Steim1. For codes 2 and 3 the word's own top two bits are a second
     * selector that sets how many fields follow and how wide they are.
     */
    protected static int[] extractSamples(byte[] encodedData, int offset, boolean swap) {
        int key = Utility.bytesToInt(encodedData[offset], encodedData[offset + 1], encodedData[offset + 2], encodedData[offset + 3], swap);
        int nSR = 0;
        int nibble = 0;
        int samplesValues = 0;
        int[] samplesArray = new int[106];
        int numSamples = 0;
        for (int i = 0; i < 16; i++) {
            nibble = (key >> (30 - i * 2)) & 0x00000003;

            switch (nibble) {
                case 0:
                    if (offset == 0 && i < 3) {
                        samplesValues = Utility.bytesToInt(encodedData[offset + i * 4], encodedData[offset + i * 4 + 1],
                                encodedData[offset + i * 4 + 2], encodedData[offset + i * 4 + 3], swap);
                        samplesArray[numSamples++] = samplesValues;
                    }
                    break;
                case 1:
                    samplesArray[numSamples++] = Utility.bytesToInt(encodedData[offset + i * 4]);
                    samplesArray[numSamples++] = Utility.bytesToInt(encodedData[offset + i * 4 + 1]);
                    samplesArray[numSamples++] = Utility.bytesToInt(encodedData[offset + i * 4 + 2]);
                    samplesArray[numSamples++] = Utility.bytesToInt(encodedData[offset + i * 4 + 3]);
                    break;
                case 2:
                    samplesValues = Utility.bytesToInt(encodedData[offset + i * 4], encodedData[offset + i * 4 + 1],
                            encodedData[offset + i * 4 + 2], encodedData[offset + i * 4 + 3], swap);

                    // Selector 1 gives one 30-bit difference, 2 gives two 15-bit ones, 3 gives
                    // three 10-bit ones, and 0 gives none. Shifting left drops the higher bits,
                    // and the arithmetic right shift sign-extends the field: (v << 17) >> 17
                    // yields bits 14 to 0.
                    nSR = (samplesValues >> 30) & 0x00000003;
                    switch (nSR) {
                        case 1:
                            samplesArray[numSamples++] = (samplesValues << 2) >> 2;
                            break;
                        case 2:
                            samplesArray[numSamples++] = (samplesValues << 2) >> 17;
                            samplesArray[numSamples++] = (samplesValues << 17) >> 17;
                            break;
                        case 3:
                            samplesArray[numSamples++] = (samplesValues << 2) >> 22;
                            samplesArray[numSamples++] = (samplesValues << 12) >> 22;
                            samplesArray[numSamples++] = (samplesValues << 22) >> 22;
                            break;
                    }
                    break;
                case 3:
                    samplesValues = Utility.bytesToInt(encodedData[offset + i * 4], encodedData[offset + i * 4 + 1],
                            encodedData[offset + i * 4 + 2], encodedData[offset + i * 4 + 3], swap);

                    // Selector 0 gives five 6-bit fields, 1 gives six 5-bit fields and 2 gives
                    // seven 4-bit fields. Selector 3 leaves num at 0 and adds nothing. start skips
                    // the selector bits and any unused padding, so start + num * group is 32 in
                    // each case.
                    nSR = (samplesValues >> 30) & 0x00000003;
                    int num = 0, group = 0, start = 0;
                    switch (nSR) {
                        case 0:
                            start = 2;
                            group = 6;
                            num = 5;
                            break;
                        case 1:
                            start = 2;
                            group = 5;
                            num = 6;
                            break;
                        case 2:
                            start = 4;
                            group = 4;
                            num = 7;
                            break;

                    }
                    if (num > 0) {
                        for (int k = 0; k < num; k++) {
                            // By operator precedence the right shift is (num - 1) * group + start.
                            // For selector 2, left shifts of 4, 8, up to 28 followed by a right
                            // shift of 28 return each 4-bit field sign-extended, from the high
                            // bits down.
                            samplesArray[numSamples++] = (samplesValues << (start + k * group)) >> (num - 1) * group + start;
                        }
                    }
                    break;
                default:
            }
        }

        int[] tempArray = new int[numSamples];
        System.arraycopy(samplesArray, 0, tempArray, 0, numSamples);

        return tempArray;
    }

    /**
     * Sets the control word and a few data words of a single frame and leaves the rest zero. It
     * decodes with X0 = 17, so the running sum starts at 17 instead of the header value. The
     * decoded result is not printed.
     */
    public static void main(String[] args) throws Exception {

        final byte[] testRecord = new byte[64];
        List<Integer> recordDecodedSamples = new ArrayList<>();

        for (int i = 0; i < 64; i++) {
            testRecord[i] = 0;
        }

        testRecord[0] = (byte) 0x01;
        testRecord[1] = (byte) 0xB0;    // nibbles: 0x0, 0xb=1011
        System.out.println((testRecord[1]));
        testRecord[2] = (byte) 0xFF;
        testRecord[3] = (byte) 0xFF;
        testRecord[4] = (byte) 0x00;
        testRecord[5] = (byte) 0x00;
        testRecord[6] = (byte) 0x00;
        testRecord[7] = (byte) 0x00;
        testRecord[8] = (byte) 0x00;
        testRecord[9] = (byte) 0x00;
        testRecord[10] = (byte) 0x00;
        testRecord[11] = (byte) 0x00;
        testRecord[12] = (byte) 1;
        testRecord[13] = (byte) 2;
        testRecord[14] = (byte) 3;
        testRecord[15] = (byte) 0x00;
        testRecord[16] = (byte) 0x01;
        testRecord[17] = (byte) 0x01;
        testRecord[18] = (byte) 0x00;
        testRecord[19] = (byte) 0x00;
        testRecord[20] = (byte) 0x00;
        testRecord[21] = (byte) 0x01;
        testRecord[22] = (byte) 0x00;
        testRecord[23] = (byte) 0x00;

        int X0 = 17;
        recordDecodedSamples = decode(testRecord, false, X0);

    }

}
