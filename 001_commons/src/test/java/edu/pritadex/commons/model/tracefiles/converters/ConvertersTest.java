package edu.pritadex.commons.model.tracefiles.converters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.model.tracefiles.NativeDataType;
import edu.pritadex.commons.model.tracefiles.TraceFileMetadata;
import edu.pritadex.commons.model.tracefiles.converters.m24.M24ToCSS;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertersTest {

	@TempDir
	File dir;

	/** A 512-byte big-endian Steim1 record of BELLC SHZ, 4 samples at 500 Hz, 2016 day 352 23:44:ss.frac. */
	static byte[] mseedRecord(int seq, int sec, int frac) {
		return mseedRecord(ByteOrder.BIG_ENDIAN, seq, sec, frac);
	}

	static byte[] mseedRecord(ByteOrder order, int seq, int sec, int frac) {
		ByteBuffer b = ByteBuffer.allocate(512).order(order);
		b.put(String.format("%06dD BELLC  SHZXX", seq).getBytes(StandardCharsets.US_ASCII));
		b.putShort((short) 2016).putShort((short) 352).put((byte) 23).put((byte) 44).put((byte) sec).put((byte) 0);
		b.putShort((short) frac).putShort((short) 4).putShort((short) 500).putShort((short) 1);
		b.put(new byte[] { 0, 0, 0, 1 }).putInt(0).putShort((short) 64).putShort((short) 48);
		b.putShort((short) 1000).putShort((short) 0).put(new byte[] { 10, (byte) (order == ByteOrder.BIG_ENDIAN ? 1 : 0), 9, 0 });
		// Steim1 frame: key (word 3 holds four byte differences), X0 10, Xn 13, differences 0 1 1 1
		b.position(64);
		b.putInt(1 << 24).putInt(10).putInt(13).put(new byte[] { 0, 1, 1, 1 });
		return b.array();
	}

	/**
	 * One line per continuous run of records (a gap starts a new line at that record's offset);
	 * a file that is no miniSEED adds none.
	 */
	@Test
	void miniSeedToCssWritesLinePerContinuousChunk() throws IOException {
		ByteBuffer file = ByteBuffer.allocate(4 * 512);
		// records at 0.1234 s and 0.1314 s, then after a gap at 1.1234 s and 1.1314 s
		file.put(mseedRecord(1, 0, 1234)).put(mseedRecord(2, 0, 1314)).put(mseedRecord(3, 1, 1234))
				.put(mseedRecord(4, 1, 1314));
		Files.write(new File(dir, "rec.mseed").toPath(), file.array());
		Files.write(new File(dir, "notes.txt").toPath(), new byte[100]);
		File header = new File(dir, "header.sht");
		new MiniSeedToCSS().convert(dir, header, 0, false, 1.5f, 2f, false);
		String d = dir.getAbsolutePath();
		assertEquals("2016352 1482018240.12340 BELLC SHZ 8 500.0 2.00 1.5 ms " + d + " rec.mseed 0 \n"
				+ "2016352 1482018241.12340 BELLC SHZ 8 500.0 2.00 1.5 ms " + d + " rec.mseed 1024 \n",
				Files.readString(header.toPath()));
		// a last record after a gap gets a line of its own
		File three = new File(dir, "three.mseed");
		Files.write(three.toPath(), ByteBuffer.allocate(3 * 512).put(mseedRecord(1, 0, 1234))
				.put(mseedRecord(2, 0, 1314)).put(mseedRecord(3, 1, 1234)).array());
		List<HeaderLine> lines = new MiniSeedToCSS().probeFile(three, 1, 1, 0, false);
		assertEquals(2, lines.size());
		assertArrayEquals(new long[] { 8, 4, 1024 },
				new long[] { lines.get(0).getNsamp(), lines.get(1).getNsamp(), lines.get(1).getByteOffset() });
		// a little-endian record is recognised by its header year and word order
		assertEquals(NativeDataType.msl, new MiniSeedToCSS().getFileformat(mseedRecord(ByteOrder.LITTLE_ENDIAN, 1, 0, 0)));
	}

	/** Reading across a gap between records gives one NaN per missing sample; later samples keep their times. */
	@Test
	void miniSeedGapReadsAsNans() throws IOException {
		File f = new File(dir, "gap.mseed");
		// records at 0.123 s and 0.131 s, then 8 ms (4 samples at 500 Hz) late at 0.147 s
		Files.write(f.toPath(), ByteBuffer.allocate(3 * 512).put(mseedRecord(1, 0, 1230))
				.put(mseedRecord(2, 0, 1310)).put(mseedRecord(3, 0, 1470)).array());
		TraceFileMetadata trace = new TraceFileMetadata();
		trace.setStationName("BELLC");
		trace.setStationChannel("SHZ");
		trace.setDataType(NativeDataType.ms);
		trace.setTraceDataFile(f);
		trace.setByteOffset(0);
		trace.setStartEpochTime(1482018240.123);
		trace.setSamplerate(500f);
		trace.setLength(16);
		trace.setCalibration(1f);
		FloatBuffer samples = FloatBuffer.allocate(16);
		trace.createNativeFileInstance().read(samples, 0L);
		float n = Float.NaN;
		assertArrayEquals(new float[] { 10, 11, 12, 13, 10, 11, 12, 13, n, n, n, n, 10, 11, 12, 13 }, samples.array());
	}

	/** An M24 file as M24File reads it: little-endian id code 1, date, interval (µs) and sample count. */
	static void m24(File f, int idCode, int doy) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(240 + 400).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(0x1C, (short) idCode).putShort(0x9C, (short) 2016).putShort(0x9E, (short) doy);
		b.putShort(0xC8, (short) 2000).putInt(0xE4, 100);
		Files.write(f.toPath(), b.array());
	}

	/** The five-argument run writes one line per valid M24 file, in time order, station from the suffix. */
	@Test
	void m24ToCssWritesLinePerFile() throws IOException {
		File in = new File(dir, "m24");
		in.mkdir();
		m24(new File(in, "r.d1.c0"), 1, 351);
		m24(new File(in, "r.d2.c1"), 1, 350);
		m24(new File(in, "junk.d1.c2"), 0, 350);
		File header = new File(dir, "header.sht");
		String d = in.getAbsolutePath();
		Locale locale = Locale.getDefault();
		TimeZone zone = TimeZone.getDefault();
		try {
			M24ToCSS.main(new String[] { d, header.getPath(), "1.0", "0.00185", "7" });
		} finally {
			Locale.setDefault(locale);
			TimeZone.setDefault(zone);
		}
		assertEquals("2016350 1481846400.000 S7N SZ 100 500.0 0.001850 1.000000 i4 " + d + " r.d2.c1 240\n"
				+ "2016351 1481932800.000 S7C SZ 100 500.0 0.001850 1.000000 i4 " + d + " r.d1.c0 240\n",
				Files.readString(header.toPath()));
	}

	/** Both converters leave an existing header untouched. */
	@Test
	void convertersRefuseExistingHeader() throws IOException {
		Files.write(new File(dir, "rec.mseed").toPath(), mseedRecord(1, 0, 0));
		m24(new File(dir, "r.d1.c0"), 1, 351);
		File header = new File(dir, "header.sht");
		Files.writeString(header.toPath(), "old\n");
		assertTrue(new MiniSeedToCSS().convert(dir, header, 0, false, 1f, 1f, false).isEmpty());
		new M24ToCSS().convert(dir, header, 1f, 1f, 0, null, new String[0], 7);
		assertEquals("old\n", Files.readString(header.toPath()));
	}
}
