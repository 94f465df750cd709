package edu.pritadex.commons.model.tracefiles;

import java.nio.ByteOrder;

/**
 * Each constant fixes how raw trace bytes are laid out: a size, the byte order and whether the
 * samples are Steim-compressed.
 */
public enum NativeDataType {
    i2(2, ByteOrder.LITTLE_ENDIAN, CompressionFormat.NONE), // two byte integer
    i4(4, ByteOrder.LITTLE_ENDIAN, CompressionFormat.NONE), // four byte integer
    s4(4, ByteOrder.BIG_ENDIAN, CompressionFormat.NONE), // big-endian, four-byte integer
    f4(4, ByteOrder.LITTLE_ENDIAN, CompressionFormat.NONE), // four byte floats
    t4(4, ByteOrder.BIG_ENDIAN, CompressionFormat.NONE), // big-endian, four-byte floats
    ms(512, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM1), // 512-byte miniSEED
    m1(1024, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM1), // 1024-byte miniSEED
    m4(4096, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM1), // 4096-byte miniSEED
    m5(512, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM1), // 512-byte miniSEED
    ms2(512, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM2), // 512-byte miniSEED
    m12(1024, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM2), // 1024-byte miniSEED
    m42(4096, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM2), // 4096-byte miniSEED
    m52(512, ByteOrder.BIG_ENDIAN, CompressionFormat.STEIM2), // 512-byte miniSEED
    msl(512, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM1), // 512-byte miniSEED
    m1l(1024, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM1), // 1024-byte miniSEED
    m4l(4096, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM1), // 4096-byte miniSEED
    m5l(512, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM1), // 512-byte miniSEED
    ms2l(512, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM2), // 512-byte miniSEED
    m12l(1024, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM2), // 1024-byte miniSEED
    m42l(4096, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM2), // 4096-byte miniSEED
    m52l(512, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM2), // 512-byte miniSEED
    /**
     * NxTraceFile reads this type as 4096-byte records with a 64-byte header, leaving 63 Steim1
     * frames per record.
     */
    nx(4096, ByteOrder.LITTLE_ENDIAN, CompressionFormat.STEIM1), // Steim1-compressed records
    /**
     * UNKNOWN types are not Steim-decoded; pd samples are expanded by PdTraceFile's shift scaling
     * instead.
     */
    pd(2, ByteOrder.LITTLE_ENDIAN, CompressionFormat.UNKNOWN), // 2 byte int with exponential scaling
    d0(1, ByteOrder.LITTLE_ENDIAN, CompressionFormat.UNKNOWN); // 1 byte int

    /**
     * For NONE and UNKNOWN types this is the width of one sample; for STEIM1 and STEIM2 types it
     * is the length of a whole record.
     */
    public final int byteSize;
    public final ByteOrder byteOrder;
    public final CompressionFormat compression;

    NativeDataType(int byteSize, ByteOrder byteOrder, CompressionFormat compression) {
        this.byteSize = byteSize;
        this.byteOrder = byteOrder;
        this.compression = compression;
    }

    public enum CompressionFormat {

        NONE, STEIM1, STEIM2, UNKNOWN
    }

}
