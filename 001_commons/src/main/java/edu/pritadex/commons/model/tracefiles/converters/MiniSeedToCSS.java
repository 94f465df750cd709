package edu.pritadex.commons.model.tracefiles.converters;

import edu.pritadex.commons.model.tracefiles.NativeDataType;
import edu.pritadex.commons.model.tracefiles.NativeDataType.CompressionFormat;
import edu.sc.seis.seisFile.mseed.Utility;
import edu.pritadex.commons.util.FileUtil;
import edu.pritadex.commons.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;

/**
 * Builds CSS header lines for miniSEED files. Only the first 64 bytes of each record (fixed header
 * plus first blockette) are read, and sample data is never decoded. One line is produced per
 * continuous chunk of a trace.
 */
public class MiniSeedToCSS
{

    public enum WriteRule
    {
        /** Do not write header if file exists already. */
        CANCEL,
        /** Append to existing file. */
        APPEND,
        /** Overwrite existing file. */
        OVERWRITE
    }

    /**
     * Writes CSS header lines for all files in the given directory.
     * 
     * @param directory
     *            is searched for miniSEED files.
     * @param header
     *            the header (can be null) that gets written for all files in
     *            the directory.
     * @param chunkSize
     *            (in minutes) after which a new header line is started (0 means
     *            disabled)
     * @param fast
     *            reads only the first and last record of each file.
     * @param calpers
     *            the calper value used for all traces.
     * @param calibms
     *            the calibm value used for all traces.
     * @param recursive
     *            if subdirectories of this directory are searched for further
     *            miniSEED files.
     * @return a list of header lines in the same order as the written data
     *         lines in the header file.
     */
    public List<HeaderLine> convert(File directory, File header, int chunkSize, boolean fast, float calpers,
            float calibms, boolean recursive)
    {
        // Defaults to CANCEL, so an existing header file stops the run before any data file is
        // read.
        return convert(directory, header, chunkSize, fast, calpers, calibms, recursive, WriteRule.CANCEL);
    }

    /**
     * Writes CSS header lines for all files in the given directory.
     * 
     * @param directory
     *            is searched for miniSEED files.
     * @param header
     *            the header (can be null) that gets written for all files in
     *            the directory.
     * @param chunkSize
     *            (in minutes) after which a new header line is started (0 means
     *            disabled)
     * @param fast
     *            reads only the first and last record of each file.
     * @param calpers
     *            the calper value used for all traces.
     * @param calibms
     *            the calibm value used for all traces.
     * @param recursive
     *            if subdirectories of this directory are searched for further
     *            miniSEED files.
     * @param writeRule
     *            decision when header file already exists
     * @return a list of header lines in the same order as the written data
     *         lines in the header file.
     */
    public List<HeaderLine> convert(File directory, File header, int chunkSize, boolean fast, float calpers,
            float calibms, boolean recursive, WriteRule writeRule)
    {

        // collected header lines of all files
        List<HeaderLine> bufferedHeaderLines = new ArrayList<HeaderLine>();

        // The path may also be a single file, which is then probed on its own.
        if (!directory.exists()) {
            LogUtil.error(getClass(), "Directory (" + directory.getAbsolutePath() + ") does not exist.");
            return bufferedHeaderLines;
        }

        if (header != null) {
            // APPEND and OVERWRITE go on; which of the two applies is decided only when writing.
            if (writeRule.equals(WriteRule.CANCEL) && header.exists()) {
                LogUtil.error(getClass(), "Headerfile (" + header.getAbsolutePath() + ") already exists.");
                return bufferedHeaderLines;
            }
        }

        // Zero is allowed and turns off time-based chunking.
        if (chunkSize < 0) {
            LogUtil.error(getClass(), "Chunksize (" + chunkSize + ") smaller zero.");
            return bufferedHeaderLines;
        }

        StringBuilder headerBuilder = new StringBuilder();
        // Locale.US keeps the decimal separator a dot in the written numbers, whatever the default
        // locale is.
        Formatter headerFormatter = new Formatter(headerBuilder, Locale.US);

        //
        // convert the directory into single files:
        //

        List<File> fileList = new ArrayList<File>();
        if (directory.isDirectory()) {
            // A null extension filter lists every file. Files that are not miniSEED are rejected
            // in probeFile and add no lines.
            Collection<File> fileCollection = FileUtils.listFiles(directory, null, recursive);
            fileList.addAll(fileCollection);
            // Sorting by path fixes the order of both the header file and the returned list, which
            // match line for line.
            Collections.sort(fileList);// beautification of output
        }
        else {
            fileList.add(directory);
        }

        //
        // convert the single files:
        //
        for (File singleFile : fileList) {

            if (singleFile.isDirectory()) {
                continue;
            }
            LogUtil.info(getClass(), "Processing file " + singleFile.getName());

            // the buffered header data lines
            List<HeaderLine> singleFileBuffer = probeFile(singleFile, calibms, calpers, chunkSize, fast);

            for (HeaderLine hl : singleFileBuffer) {
                bufferedHeaderLines.add(hl);

                // %.5f keeps the start epoch at 0.1 ms, the resolution of the record start time.
                // %.1f prints any rate below 0.05 Hz as 0.0.
                headerFormatter.format("%s %.5f %s %s %s %.1f %.2f %s %s %s %s %s \n", hl.getDate(), hl.getEpoch(),
                        hl.getStat(), hl.getChan(), hl.getNsamp(), hl.getSamprate(), hl.getCalibm(), hl.getCalper(),
                        hl.getDattyp(), hl.getDirectory(), hl.getFilename(), hl.getByteOffset());

                LogUtil.info(getClass(), headerBuilder.toString());
            }

        } // for singleFile

        //
        // write header to file
        //
        if (header != null) {

            LogUtil.info(getClass(), "Writing header.");

            // No file is created or truncated when no line was produced, even with OVERWRITE.
            if (headerBuilder.length() != 0) {
                try
                {
                    // false truncates an existing file, which is what OVERWRITE relies on.
                    boolean append = writeRule.equals(WriteRule.APPEND);
                    PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(header, append)));
                    writer.append(headerBuilder);
                    writer.close();
                    LogUtil.info(getClass(), "Created header " + header.getAbsolutePath() + ".");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                LogUtil.info(getClass(),
                        "Empty header, so no header created.", true);

            }

        }
        else {
            LogUtil.info(getClass(),
                    "No header file given, so no header created.", false);

        }

        // cleanup
        headerFormatter.close();

        return bufferedHeaderLines;

    } // convert(

    /**
     * Probes the given file with miniSEED data using default parameters.
     * 
     * @param singleFile
     * @return a list of header lines belonging to this file.
     */
    public List<HeaderLine> probeFile(File singleFile)
    {
        // Defaults are calib and calper 1, 60-minute chunks and a full read.
        return probeFile(singleFile, 1, 1, 60, false);
    }

    /**
     * Probes all miniSEED traces in this given file.
     * 
     * @param singleFile
     * @param calib
     * @param calper
     * @param chunkSize
     * @param fast
     * @return a list of header lines belonging to this file, may get split up
     *         by chunks.
     */
    public List<HeaderLine> probeFile(File singleFile, float calib, float calper, int chunkSize, boolean fast)
    {
        List<HeaderLine> headerBuffer = new ArrayList<HeaderLine>();
        LogUtil.info(getClass(), "Processing file " + singleFile.getName());

        //
        // helper variables for chunking
        //
        String dateHeader = "";
        String chunkDateHeader = "";
        // Holds the previous record's start plus samples / rate. While it is 0, the out-of-order
        // test cannot fire on the first record.
        double endHeader = 0.0;// expected start of the next block
        double secondsHeader = 0.0;// epoch seconds
        double chunkStart = 0.0;// epoch seconds at which the current chunk started
        String chanHeader = "";
        String statHeader = "";
        float smpRateHeader = 0;
        long nSmpHeader = 0;

        //
        // Helper variables for header
        //
        String directory = singleFile.getParent();
        String filename = singleFile.getName();
        long byteOffsetHeader = 0;
        // Offset of the record that began the latest split; only updated when splitTrace is set.
        long splitByteOffset = 0;
        long byteOffset = 0;

        //
        // miniSEED variables
        //
        byte[] minIseedRecord = new byte[64];

        boolean first = true;
        boolean splitTrace = false;
        boolean chunkPoint = false;
        boolean eofReached = false;// false if header could not be read
        // completely

        // read single line and write out header lines
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(singleFile))))
        {
            NativeDataType nativeDataType = null;

            while (true)
            {
                // Throws EOFException at the end of the file, and also when a trailing partial
                // record is shorter than 64 bytes. This is the normal way out of the loop.
                in.readFully(minIseedRecord);

                //
                // Get file format from first mseed record.
                //
                if (nativeDataType == null) {
                    // The format is detected once from the first record and then applied to every
                    // later record of the same file.
                    nativeDataType = this.getFileformat(minIseedRecord);
                    if (nativeDataType == null) {
                        LogUtil.error(getClass(), "No valid miniSEED file " + singleFile.getName());
                        // Leaves the loop through the EOF handler, so an invalid file yields an
                        // empty list and counts as having reached its end.
                        throw new EOFException();
                    }

                }// if

                final int byteRecordSize = nativeDataType.byteSize;
                // Header fields are decoded with the byte order chosen by getFileformat. That
                // method prefers the blockette word order over the order detected from the header
                // year.
                final boolean swapbytes = nativeDataType.byteOrder.equals(ByteOrder.LITTLE_ENDIAN);
                final String datatype = nativeDataType.name();

                // jump to next block
                FileUtil.skipFully(in, byteRecordSize - minIseedRecord.length);

                //
                // read meta data from miniSeedRecord
                //

                // date string
                Calendar calendar = getCalFromMSEED(minIseedRecord, swapbytes);
                // Bytes 28-29 hold the start-time fraction in units of 0.0001 s, e.g. 1234 ->
                // 0.1234 s.
                double sec = Utility.bytesToInt(minIseedRecord[28], minIseedRecord[29], swapbytes) / 10000.0;
                // The long division drops the milliseconds already set in the calendar. The
                // fraction is therefore added only once, at full 0.0001 s precision.
                double endOfBlock = calendar.getTimeInMillis() / 1000 + sec;
                // number of samples
                long samples = Utility.bytesToShort(minIseedRecord[30], minIseedRecord[31], swapbytes);

                //
                // station
                //
                byte[] stationBytes = new byte[5];
                // Bytes 8-12 hold the station code; trim removes the space padding.
                System.arraycopy(minIseedRecord, 8, stationBytes, 0, stationBytes.length);
                String station = new String(stationBytes).trim();

                //
                // channel
                //
                byte[] channelBytes = new byte[3];
                // Bytes 15-17 hold the channel code. Location (13-14) and network (18-19) are not
                // read, so traces that differ only in those fields are not told apart.
                System.arraycopy(minIseedRecord, 15, channelBytes, 0, channelBytes.length);
                String channel = new String(channelBytes).trim();

                //
                // sampleRate
                //
                float smpRate = getSampleRate(Utility.bytesToShort(minIseedRecord[32], minIseedRecord[33], swapbytes),
                        Utility.bytesToShort(minIseedRecord[34], minIseedRecord[35], swapbytes));

                //
                // Check for new chunk
                //
                if (endOfBlock + 0.0001 < endHeader)// Not in the correct order
                {
                    // The record starts more than 0.0001 s before the previous record's expected
                    // end, i.e. the records are not in time order.
                    splitTrace = true;
                }

                // A gap of more than 0.0001 s after the expected start ends the chunk. The first
                // record is exempt because there is no previous end yet.
                if (!first && endOfBlock > endHeader + 0.0001)// Starts later than expected
                {
                    splitTrace = true;
                }

                // Example: a start of 100.0 s with 100 samples at 100 Hz means the next record is
                // expected at 101.0 s.
                endHeader = endOfBlock + samples / smpRate;

                // On the first record the empty header values always differ, so this branch also
                // sets chunkStart and chunkDateHeader for the first chunk.
                if (!chanHeader.equals(channel) || !statHeader.equals(station) || smpRateHeader != smpRate) {
                    if (!first) {
                        // A change of station, channel or rate writes out the previous chunk and
                        // starts a new one at this record.
                        splitTrace = true;
                        chunkPoint = true;
                    }

                    chunkStart = endOfBlock;
                    // Year and day of year, e.g. 2014 day 211 -> "2014211".
                    chunkDateHeader = String.format("%04d%03d", calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.DAY_OF_YEAR));
                }

                if (splitTrace) {
                    // The record that triggered the split belongs to the next chunk, so its own
                    // offset starts that chunk.
                    splitByteOffset = byteOffset;// start new chunk at begin of new
                    // block
                    chunkStart = endOfBlock;
                }

                //
                // Write out one header line for each chunk
                //
                if (first) {
                    // The first chunk starts at the first record; later chunk starts are set
                    // whenever a line is written.
                    secondsHeader = endOfBlock;
                    dateHeader = String.format("%04d%03d", calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR));
                    chunkStart = endOfBlock;

                    chanHeader = channel;
                    statHeader = station;
                    smpRateHeader = smpRate;
                }

                //
                // Split given chunkSize
                //
                if (chunkSize != 0 && endOfBlock - chunkStart >= (chunkSize * 60) && !splitTrace) {
                    // chunkSize is in minutes: with 60, a new line starts once a record begins
                    // 3600 s or more after the chunk start. This is only checked when no split is
                    // pending for the record.
                    chunkPoint = true;
                    chunkStart = endOfBlock;
                }

                // Fast mode writes one line per file from the first and last records, ignoring
                // gaps, splits and chunkSize, and then stops reading.
                if (fast) {
                    // the fast version reads the last record and derives the
                    // number of samples from its start time
                    if (singleFile.length() >= byteRecordSize * 2) {
                        skipFully(in, (singleFile.length()) - (byteRecordSize * 2));
                        // One record is already consumed, so skipping length - 2 * recordSize lands on
                        // the last record. Example: 10 records of 512 bytes means 512 read, 4096
                        // skipped, and reading resumes at 4608. For a one-record file the first
                        // record is also the last, so nothing is skipped or read.
                        in.readFully(minIseedRecord);
                        FileUtil.skipFully(in, byteRecordSize - minIseedRecord.length);
                    }
                    Calendar endcal = getCalFromMSEED(minIseedRecord, swapbytes);

                    long finalSamples = Utility.bytesToShort(minIseedRecord[30], minIseedRecord[31], swapbytes);
                    // The total is the last record's samples plus the first-to-last start
                    // difference times the rate, e.g. 3600 s at 100 Hz plus 412 -> 360412. The
                    // calendar times carry only millisecond precision.
                    finalSamples += (long) (((float) (endcal.getTimeInMillis() - calendar.getTimeInMillis()) / 1000)
                            * smpRate);

                    // The whole file gets the first record's start time and offset.
                    headerBuffer.add(new HeaderLine(chunkDateHeader, endOfBlock, station, channel, finalSamples,
                            smpRate, calib, calper, datatype, directory, filename, byteOffset));
                    break;

                }

                // The last record is the one whose offset is at least the file length minus one
                // record, e.g. 4608 in a 5120-byte file of 512-byte records.
                // Set when the last record begins a chunk of its own.
                boolean ownChunk = (splitTrace || chunkPoint) && (singleFile.length() - byteRecordSize) <= byteOffset;
                if (splitTrace || chunkPoint || ((singleFile.length() - byteRecordSize) <= byteOffset)) {
                    if (!ownChunk && (singleFile.length() - byteRecordSize) <= byteOffset) {// last block of the file
                        // Counted here because the loop ends at the next read, so the addition
                        // below would never reach a written line.
                        nSmpHeader += samples;
                    }
                    // This line describes the chunk that just ended. The current record's values
                    // take over only below.
                    headerBuffer.add(new HeaderLine(dateHeader, secondsHeader, statHeader, chanHeader, nSmpHeader,
                            smpRateHeader, calib, calper, datatype, directory,
                            filename, byteOffsetHeader));

                    nSmpHeader = 0;
                    // For a split this is the current record's offset. For a time-based chunk
                    // point it is replaced below, since splitByteOffset may then still hold an
                    // older split.
                    byteOffsetHeader = splitByteOffset;

                    // store the new values for the next time the chunk
                    // needs to be written out
                    secondsHeader = endOfBlock;
                    dateHeader = String.format("%04d%03d", calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR));

                    splitTrace = false;
                    if (chunkPoint) {
                        chunkPoint = false;
                        byteOffsetHeader = byteOffset;
                        chunkDateHeader = String.format("%04d%03d", calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.DAY_OF_YEAR));
                    }
                    if (ownChunk) {
                        headerBuffer.add(new HeaderLine(dateHeader, secondsHeader, station, channel, samples,
                                smpRate, calib, calper, datatype, directory,
                                filename, byteOffsetHeader));
                    }
                }

                // Until this point byteOffset still points at the start of the current record.
                byteOffset += byteRecordSize;
                // The current record's samples count toward whichever chunk is open after any
                // write above.
                nSmpHeader += samples;
                chanHeader = channel;
                statHeader = station;
                smpRateHeader = smpRate;

                first = false;
            } // while
        }
        catch (EOFException end) {
            LogUtil.info(getClass(), "End of file " + singleFile.getName() + " reached.");
            eofReached = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // eofReached stays false only when an IOException other than EOFException ended the
        // reading.
        if (!eofReached) {
            LogUtil.error(getClass(),
                    "<html>Import did not reach end of file: " + singleFile.getName() +
                            "<br>This can mean that the file contains multiple traces which is not supported yet.<html>");
        }

        return headerBuffer;
    }

    /**
     * Tries to determine the key file format parameters (word order, byte order,
     * record length, encoding) from the given miniSEED record.
     * 
     * @param minIseedRecord
     *            should be at least 64 bytes in the beginning of a miniSEED
     *            record.
     * @return null if no valid miniSEED record header could be found
     */
    public NativeDataType getFileformat(byte[] minIseedRecord)
    {

        boolean swapBytes = false;// First test store in Big Endian

        // If the big-endian reading gives a year outside 1900-2100, the little-endian reading is
        // tried. If neither order passes, the record is rejected.
        Calendar calendar = getCalFromMSEED(minIseedRecord, swapBytes);
        if (!checkCalendar(calendar)) {
            swapBytes = true;// Try the other store option
            calendar = getCalFromMSEED(minIseedRecord, swapBytes);
        }
        if (!checkCalendar(calendar)) {
            LogUtil.error(getClass(), "No valid miniSEED file.");
            return null;
        }
        LogUtil.info(getClass(), "Header swapbytes (false Big Endian, true Little Endian): " + swapBytes);

        // offset of the first blockette
        int offset = 48;
        // 1000 indicates the start of a blockette, should be 1000
        short blockette = Utility.bytesToShort(minIseedRecord[0 + offset], minIseedRecord[1 + offset], swapBytes);

        // Blockette 1001 is 8 bytes long; stepping over it reaches a following blockette 1000.
        if (blockette == 1001) {
            offset += 8;
            blockette = Utility.bytesToShort(minIseedRecord[0 + offset], minIseedRecord[1 + offset], swapBytes);
        }

        // Relative to the blockette start, the encoding is at +4, the word order at +5 and the
        // record length exponent at +6.
        int encoding = Utility.bytesToInt(minIseedRecord[4 + offset]);
        int wordOrderHeader = Utility.bytesToInt(minIseedRecord[5 + offset]);
        // The record length is 2^exponent, e.g. 9 -> 512 and 12 -> 4096.
        int dataRecordLength = (int) Math.round(Math.pow(2, Utility.bytesToInt(minIseedRecord[6 + offset])));

        LogUtil.info(getClass(), "Blockette type - 1000: " + blockette);
        LogUtil.info(getClass(), "Encoding format (10 Steim1, 11 Steim2): " + encoding);
        LogUtil.info(getClass(), "Word order (0 little-eandian, 1 big-endian): " + wordOrderHeader);
        LogUtil.info(getClass(), "Data record length: " + dataRecordLength);

        if (blockette != 1000) {
            LogUtil.error(getClass(), "Only miniseed blockette number 1000 is supported: " + blockette);
            return null;
        }

        if (encoding != 10 && encoding != 11) {
            LogUtil.error(getClass(), "Only STEIM1 and STEIM2 encoding is supported: " + encoding);
            return null;
        }

        if (dataRecordLength != 512 && dataRecordLength != 1024 && dataRecordLength != 4096) {
            LogUtil.error(getClass(),
                    "Only record lengths 512, 1024 and 4096 are supported: " + dataRecordLength);
            return null;
        }

        // use the store order of the file values
        ByteOrder byteOrder = swapBytes ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        // a valid word order from the blockette takes precedence
        if (wordOrderHeader != 0 && wordOrderHeader != 1) {
            LogUtil.warn(getClass(), "Invalid word order, we use the one from the header: "
                    + wordOrderHeader);
        }
        else {
            // 0 means little-endian and 1 big-endian. Any other value keeps the order detected
            // from the header.
            byteOrder = (wordOrderHeader == 0) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        }

        CompressionFormat compressionFormatEnum;
        switch (encoding) {
        // Only encoding 10 reaches the default here, since every encoding other than 10 and 11
        // returned above.
        default:
            compressionFormatEnum = CompressionFormat.STEIM1;
            break;
        case 11:
            compressionFormatEnum = CompressionFormat.STEIM2;
            break;
        }

        // Combinations not listed in getNativeDataType give NativeDataType.d0.
        NativeDataType nativeDataType = getNativeDataType(dataRecordLength, compressionFormatEnum,
                byteOrder);
        return nativeDataType;
    }

    /**
     * Plausibility test for a decoded start year; both bounds are inclusive.
     */
    private boolean checkCalendar(Calendar calendar)
    {
        if (calendar.get(Calendar.YEAR) >= 1900 && calendar.get(Calendar.YEAR) <= 2100) {
            return true;
        }
        return false;
    }

    /**
     * A positive factor or multiplier is used as is and a negative one as its reciprocal; the two
     * results are then multiplied. Examples: 100, 1 -> 100 Hz; -10, 1 -> 0.1 Hz; 20, -2 -> 10 Hz.
     * If either input is 0 the result is 10000.
     */
    public static float getSampleRate(double factor, double multi)
    {
        float sampleRate = 10000; // stands for undefined
        // Determine sample rate from given solution
        if (((factor * multi) != 0)) {
            // x^(x/|x|) equals x for a positive value and 1/|x| for a negative one.
            sampleRate = (float) (Math.pow(Math.abs(factor), (factor / Math.abs(factor))) * Math.pow(Math.abs(multi),
                    (multi / Math.abs(multi))));
        }
        return sampleRate;
    }

    /**
     * Builds a UTC calendar from bytes 20-29 of the fixed header: year, day of year, hour, minute,
     * second and a fraction in 0.0001 s.
     */
    private static Calendar getCalFromMSEED(byte[] miniSeedRecord, boolean swapBytes)
    {
        short year = Utility.bytesToShort(miniSeedRecord[20], miniSeedRecord[21], swapBytes);
        short julian = Utility.bytesToShort(miniSeedRecord[22], miniSeedRecord[23], swapBytes);
        int hour = Utility.bytesToInt(miniSeedRecord[24]);
        int minute = Utility.bytesToInt(miniSeedRecord[25]);
        int second = Utility.bytesToInt(miniSeedRecord[26]);
        int sub = Utility.bytesToInt(miniSeedRecord[28], miniSeedRecord[29], swapBytes);

        Calendar calendar = Calendar.getInstance();
        // The zone is set before the fields so that they are interpreted as UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, julian);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Converts 0.0001 s units to milliseconds with truncation, e.g. 1234 -> 123 ms.
        calendar.set(Calendar.MILLISECOND, sub / 10);
        return calendar;
    }

    /** skips fully but throws EOFException if it reached its end */
    public static void skipFully(DataInputStream in, long n) throws IOException
    {
        // A zero return from skip is treated as end of stream. A zero n returns at once. With the
        // buffered stream used here, a negative n also makes skip return 0 and so throws
        // EOFException.
        long count = n;
        while (count != 0) {
            long skipped = in.skip(count);
            if (skipped == 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }

    /**
     * Returns the data type that combines the given parameters.
     * 
     * @param byteSize
     * @param compressionFormat
     * @param byteOrder
     * @return the corresponding {@link NativeDataType} or d0 if unknown input
     *         parameters.
     */
    public static NativeDataType getNativeDataType(int byteSize, CompressionFormat compressionFormat,
            ByteOrder byteOrder)
    {
        // d0 is returned for any size other than 512, 1024 or 4096, and for any byte order other
        // than the two endiannesses.
        NativeDataType d = NativeDataType.d0;

        if (byteSize == 512) {
            if (compressionFormat == CompressionFormat.STEIM1) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.ms;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.msl;
                }
            }
            else if (compressionFormat == CompressionFormat.STEIM2) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.ms2;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.ms2l;
                }
            }
        }
        else if (byteSize == 1024) {
            if (compressionFormat == CompressionFormat.STEIM1) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.m1;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.m1l;
                }
            }
            else if (compressionFormat == CompressionFormat.STEIM2) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.m12;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.m12l;
                }
            }

        }
        else if (byteSize == 4096) {
            if (compressionFormat == CompressionFormat.STEIM1) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.m4;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.m4l;
                }
            }
            else if (compressionFormat == CompressionFormat.STEIM2) {
                if (byteOrder == ByteOrder.BIG_ENDIAN) {
                    d = NativeDataType.m42;
                }
                else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                    d = NativeDataType.m42l;
                }
            }
        }

        return d;
    }

    /**
     * Command line client for this class.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // The default target is the current working directory.
        File directory = new File(".").getAbsoluteFile();
        // default chunksize
        int chunkSize = 0;
        boolean fast = false;
        float calpers = 1, calibms = 1;

        for (String arg : args) {

            arg = arg.trim();

            try {
                // Options must start with "--"; unknown ones are silently ignored.
                if (arg.startsWith("--")) {

                    if (arg.startsWith("--help") || arg.startsWith("-h")) {
                        System.out
                                .println("Usage:\njava -jar MiniSeedToCSS.jar [--chunksize=0 --fast --calper=1.0 --calibm=1.0 directory]\n" +
                                        "All arguments are optional, the default is given above."
                                        + "\nchunksize: minutes\nfast: for fast encoding (potentially dangerous!)\n"
                                        + "calper: float value\ncalibm: float value\ndirectory: default is to use the current directory\n"
                                        + "Absolutely no warranty, for questions contact support@mail.example");
                        System.exit(0);
                    } // if
                    else if (arg.startsWith("--chunksize=")) {
                        // in minutes
                        chunkSize = Integer.parseInt(arg.substring("--chunksize=".length()));
                    }
                    else if (arg.startsWith("--fast")) {
                        fast = true;
                    }
                    else if (arg.startsWith("--calper")) {
                        // Everything after the first '=' is parsed. Without an '=', the whole
                        // argument is parsed and fails with NumberFormatException.
                        calpers = Float.parseFloat(arg.substring(arg.indexOf('=') + 1));
                    }
                    else if (arg.startsWith("--calibm")) {
                        calibms = Float.parseFloat(arg.substring(arg.indexOf('=') + 1));
                    }
                }
                else {
                    // The last non-option argument wins.
                    directory = new File(arg);
                    if (!directory.canRead() || !directory.canWrite()) {
                        System.err.println("Directory invalid or no read or write permissions.");
                        System.exit(0);
                    }
                }
            }
            catch (NumberFormatException e) {
                System.err.println("Invalid chunk size, calper, calibm or data type values.");
                System.exit(0);
            }

        } // for args

        File header = null;
        if (directory.isDirectory()) {
            // For a directory the header goes into it; for a single file it goes into the file's
            // parent directory.
            header = new File(directory.getAbsoluteFile() + File.separator + "header.sht");
        }
        else {
            header = new File(directory.getAbsoluteFile().getParentFile() + File.separator + "header.sht");
        }

        // Checked here as well, so an existing header.sht stops the run before any scanning.
        if (header.exists()) {
            System.err.println("Headerfile header.sht already exists.");
            System.exit(0);
        }

        // Subdirectories are always searched from the command line.
        new MiniSeedToCSS().convert(directory, header, chunkSize, fast, calpers, calibms, true);
    } // main

}// class
