/*
 * Reads the metadata of a SEG2 file (file header, trace pointer table, file string block and each
 * trace header) into a Seg2MetaModel tree. Multi-byte numbers are stored little-endian, so each
 * readShort and readInt, which read big-endian, is wrapped in reverseBytes. The public constructor
 * checks the two-byte identifier at offset 0. readMetaData refuses an invalid file and otherwise
 * seeks to absolute offsets, so callers should not move the file pointer while it runs.
 */
package edu.pritadex.commons.model.tracefiles.converters.seg2;

import edu.pritadex.commons.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Seg2File extends RandomAccessFile {

    /**
     * The revision follows the two-byte identifier. The trace pointer table starts 32 bytes in,
     * and the same 32 is the distance from a trace header's start to its string block.
     */
    private final int REVISION_START = 2;
    private final int POINTER_BLOCK_START = 32;

    private static final Pattern SPLIT_STRING = Pattern.compile("(\\s)+");

    private boolean _valid = false;

    public Seg2File(File f) throws FileNotFoundException, IOException {
        super(f, "r");

        _valid = (Short.reverseBytes(this.readShort()) == 0x3A55);//SEG2 validator
    }

    private Seg2File(File f, String mode) throws FileNotFoundException {
        super(f, mode);
    }

    private Seg2File(String name, String mode) throws FileNotFoundException {
        super(name, mode);
    }

    public boolean isValid() {
        return _valid;
    }

    /**
     * The length prefix counts its own two bytes, so a prefix of 10 yields 8 single-byte
     * characters, which are widened to char and trimmed. A prefix of 0 ends a string block and
     * returns null.
     */
    private String readString() throws IOException {
        short length = Short.reverseBytes(this.readShort());

        if (length == 0x0000) {
            return null;
        } else {
            char[] c = new char[length - 2];
            for (int i = 0; i < c.length; i++) {
                c[i] = (char) this.readByte();
            }

            String s = String.valueOf(c).trim();
            return s;
        }
    }

    /**
     * Each string is split at its first whitespace run into key and value. A string without
     * whitespace maps to an empty value, and a repeated key keeps its last value. The TreeMap
     * returns keys sorted.
     */
    private Map<String, String> parseStringBlock() throws IOException {
        String tmp;
        Map<String, String> result = new TreeMap<String, String>();
        while ((tmp = this.readString()) != null) {

            String[] key_value_pair = null;

            key_value_pair = SPLIT_STRING.split(tmp, 2);

            if (key_value_pair.length == 2) {
                result.put(key_value_pair[0], key_value_pair[1].trim());
            } else if (key_value_pair.length == 1) {
                result.put(key_value_pair[0], "");
            } else {
                LogUtil.error(getClass(), "Problem reading seg-2 header line");
            }
        }
        return result;
    }

    private Seg2MetaModel readFileMetadata() throws IOException {

        if (!isValid()) {
            throw new IOException("Could not read from invalid file");
        }

        this.seek(REVISION_START);

        short revision = Short.reverseBytes(this.readShort());//Revision
        short descriptionsize = Short.reverseBytes(this.readShort());
        short traces = Short.reverseBytes(this.readShort());
        short uneven = this.readByte();//len=1
        short reserved = Short.reverseBytes(this.readShort());

        this.seek(POINTER_BLOCK_START);

        // Each pointer is a four-byte absolute offset of one trace header, one per trace counted
        // above.
        int[] traceOffsets = new int[traces];
        for (int i = 0; i < traceOffsets.length; i++) {
            traceOffsets[i] = Integer.reverseBytes(this.readInt());
        }

        Seg2MetaModel file = new Seg2MetaModel(traceOffsets.length);
        file.setRevision(revision);
        // The string block follows the pointer table, whose byte size is the value read into
        // descriptionsize, so the block starts at 32 plus that size.
        this.seek(POINTER_BLOCK_START + descriptionsize);

        file.setFileDescription(parseStringBlock());//Filedescription

        //read channels
        for (int i = 0; i < traceOffsets.length; i++) {
            this.seek(traceOffsets[i]);
            readTraceHeader(file.getChild(i));
        }        

        return file;
    }

    /**
     * Expects the file pointer at a trace header, confirmed by its identifier. Sample data starts
     * after the description, so a header at 1000 with a 256-byte description gives offset 1256.
     */
    private void readTraceHeader(Seg2TraceMetaModel model) throws IOException {

        int traceStartOffset = (int) this.getFilePointer();

        if (Short.reverseBytes(this.readShort()) != 0x4422) {//SEG2 TraceId
            throw new IOException("Trace header expected at " + traceStartOffset);
        }

        short sizeOfTraceDescription = Short.reverseBytes(this.readShort());

        int sizeOfTraceData = Integer.reverseBytes(this.readInt());

        int traceSize = Integer.reverseBytes(this.readInt());

        byte dataFormatCode = (byte) this.readByte();

        this.seek(traceStartOffset + POINTER_BLOCK_START);

        Map<String, String> descrition = parseStringBlock();

        model.setOffset(traceStartOffset + sizeOfTraceDescription);
        model.setLength(sizeOfTraceData);
        model.setSamples(traceSize);
        model.setDataFormatCode(dataFormatCode);
        model.setTraceDescription(descrition);
    }

    public Seg2MetaModel readMetaData() throws IOException {
        return readFileMetadata();
    }
}
