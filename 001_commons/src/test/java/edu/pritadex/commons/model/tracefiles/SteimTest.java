package edu.pritadex.commons.model.tracefiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Frames are encoded by hand: key, X0 and Xn in frame 0, then words of differences. */
class SteimTest {

	static final int X0 = 1000;

	/** X0 followed by the running sum of all differences but the first (which leads from the previous record). */
	static List<Integer> integrate(int... diffs) {
		List<Integer> s = new ArrayList<>(List.of(X0));
		for (int i = 1; i < diffs.length; i++) {
			s.add(s.get(i - 1) + diffs[i]);
		}
		return s;
	}

	/** Steim2 data word: two-bit sub-code, then the values in fields of the given width, first value highest. */
	static int pack(int dnib, int bits, int... v) {
		int w = dnib << 30;
		for (int k = 0; k < v.length; k++) {
			w |= (v[k] & ((1 << bits) - 1)) << (bits * (v.length - 1 - k));
		}
		return w;
	}

	/** Key codes of words 1..15 as given, word 0 code 0. */
	static int key(int... codes) {
		int k = 0;
		for (int i = 0; i < codes.length; i++) {
			k |= codes[i] << (28 - 2 * i);
		}
		return k;
	}

	@Test
	void steim1DecodesByteShortAndIntDifferencesAcrossFrames() throws Exception {
		List<Integer> want = integrate(7, 5, -3, 100, -300, 1000, -70000, 1, 2, 3, 4);
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			ByteBuffer b = ByteBuffer.allocate(128).order(order);
			b.putInt(key(0, 0, 1, 2, 3)).putInt(X0).putInt(want.get(want.size() - 1));
			b.put(new byte[] { 7, 5, -3, 100 }).putShort((short) -300).putShort((short) 1000).putInt(-70000);
			b.position(64);
			b.putInt(key(1)).put(new byte[] { 1, 2, 3, 4 });
			assertEquals(want, Steim1.decode(b.array(), order == ByteOrder.LITTLE_ENDIAN), order.toString());
		}
		assertThrows(Exception.class, () -> Steim1.decode(new byte[100], false));
	}

	@Test
	void steim2DecodesEverySubcodeAcrossFrames() throws Exception {
		List<Integer> want = integrate(7, 5, -3, 100, -70000, -300, 1000, -500, 3, 511, -1, 2, -3, 4, 31, -16, 15, 0, 1,
				-2, 3, -8, 7, 1, -1, 2, -2, 0, 9, 8, 7, 6);
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			ByteBuffer b = ByteBuffer.allocate(128).order(order);
			b.putInt(key(0, 0, 1, 2, 2, 2, 3, 3, 3)).putInt(X0).putInt(want.get(want.size() - 1));
			b.put(new byte[] { 7, 5, -3, 100 }).putInt(pack(1, 30, -70000)).putInt(pack(2, 15, -300, 1000));
			b.putInt(pack(3, 10, -500, 3, 511)).putInt(pack(0, 6, -1, 2, -3, 4, 31));
			b.putInt(pack(1, 5, -16, 15, 0, 1, -2, 3)).putInt(pack(2, 4, -8, 7, 1, -1, 2, -2, 0));
			b.position(64);
			b.putInt(key(1)).put(new byte[] { 9, 8, 7, 6 });
			assertEquals(want, Steim2.decode(b.array(), order == ByteOrder.LITTLE_ENDIAN), order.toString());
		}
		assertThrows(Exception.class, () -> Steim2.decode(new byte[65], false));
	}
}
