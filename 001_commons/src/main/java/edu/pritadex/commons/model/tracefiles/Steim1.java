/*
 * Decodes Steim1-compressed frames into integer samples. extractSamples unpacks one 64-byte frame
 * using its 32-bit control word. decode runs it on each frame in order and adds every difference
 * to a running sum that carries across frames. In the first frame of a buffer the control word and
 * the two header words are kept as d[0] to d[2], so differences start at d[3]. main is a
 * standalone check against a local file.
 */
package edu.pritadex.commons.model.tracefiles;

import edu.sc.seis.seisFile.mseed.Utility;
import edu.pritadex.commons.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Steim1 {

    /**
     * Requires a length divisible by 64. With X0 = 0 the sum starts at first - d[3], so the first
     * output equals the header value: first 1000 and d[3] 5 give 995, then 1000. A nonzero X0 is
     * used as the start instead.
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
            // Index where differences begin: 3 in the first frame, 0 in later frames, where no
            // header words are kept.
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

    /**
     * Each of the 16 two-bit codes describes one 32-bit word. Code 1 holds four signed bytes, 2
     * holds two 16-bit values and 3 holds one 32-bit value. Code 0 holds no data, except for the
     * first three words of the frame at offset 0. The array holds at most 16 x 4 = 64 values and
     * is trimmed to numSamples.
     */
    protected static int[] extractSamples(byte[] rawBytes, int offset, boolean swap) {
        int key = Utility.bytesToInt(rawBytes[offset], rawBytes[offset + 1], rawBytes[offset + 2], rawBytes[offset + 3], swap);
        int nSR = 0;
        int[] samplesArray = new int[64];
        int numSamples = 0;
        for (int i = 0; i < 16; i++) {
            // Word 0's code sits in the top two bits (shift 30) and word 15's in the lowest two
            // (shift 0).
            int nibble = (key >> (30 - i * 2)) & 0x00000003;

            switch (nibble) {
                case 0:
                    if (offset == 0 && i < 3) {
                        samplesArray[numSamples++] = Utility.bytesToInt(rawBytes[offset + i * 4], rawBytes[offset + i * 4 + 1],
                                rawBytes[offset + i * 4 + 2], rawBytes[offset + i * 4 + 3], swap);                     
                    }
                    break;
                case 1:
                    for (int jj = 0; jj < 4; jj++) { //4  1-byte integers
                        samplesArray[numSamples] = Utility.bytesToInt(rawBytes[offset + i * 4 + jj]);
                        numSamples++;
                    }
                    break;
                case 2:
                    for (int jj = 0; jj < 4; jj += 2) { // 2  2-byte integers
                        samplesArray[numSamples] = Utility.bytesToInt(rawBytes[offset + i * 4 + jj], rawBytes[offset + i * 4 + jj + 1], swap);
                        numSamples++;
                    }
                    break;
                case 3:
                    samplesArray[numSamples++] = Utility.bytesToInt(rawBytes[offset + i * 4], rawBytes[offset + i * 4 + 1],
                                rawBytes[offset + i * 4 + 2], rawBytes[offset + i * 4 + 3], swap);
                    break;
                default:
            }
        }
        int[] tempArray = new int[numSamples];
        System.arraycopy(samplesArray, 0, tempArray, 0, numSamples);

        return tempArray;
    }

    /**
     * Reads 4096-byte records from a fixed path, skips each 64-byte header, decodes the remaining
     * 4032 bytes and prints the first and last decoded sample.
     */
    public static void main(String[] args) throws Exception {
        int X0 = 0;

        File f = new File("/home/share/data/Testsets/data/bfo_0521.bhz");
        InputStream input = new FileInputStream(f);
        byte[] recordRaw = new byte[4032];
        List<Integer> recordDecodedSamples = new ArrayList<>();
        
        // Stops once less than a full 4096-byte record remains.
        for (int k = 0; k <= f.length() - 4096; k += 4096) {
            FileUtil.skipFully(input, 64);
            int numBytesRead = 0;
            while (numBytesRead < recordRaw.length) {
                try {
                    int readCurrentBuffer = input.read(recordRaw, numBytesRead, recordRaw.length - numBytesRead);
                    if (readCurrentBuffer < 0) {
                        break;
                    }
                    numBytesRead += readCurrentBuffer;
                } catch (IOException ex) {
                    throw ex;
                }
            }

            if (numBytesRead < recordRaw.length) {
                throw new IOException("Could not completely read file " + f.getName());
            }
            int numberSamples = 0;

            // X0 stays 0, so each record starts its sum from its own header value.
            recordDecodedSamples.addAll(decode(recordRaw, false, X0));
        }
        input.close();

        System.out.println(recordDecodedSamples.get(0) + " " + recordDecodedSamples.get(recordDecodedSamples.size() - 1));
        System.out.println(64);
    }
}
