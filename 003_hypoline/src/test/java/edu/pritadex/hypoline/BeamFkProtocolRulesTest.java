package edu.pritadex.hypoline;

import static edu.pritadex.hypoline.NetworkHypoLineTest.wavelet;
import static edu.pritadex.hypoline.NetworkHypoLineTest.writeDataset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.hypoline.protocol.ProtEntry;
import edu.pritadex.hypoline.protocol.ProtFileManager;
import edu.pritadex.hypoline.ui.arraybeamprocessing.BeamCalc;
import edu.pritadex.hypoline.ui.arraybeamprocessing.FKAnalysis;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under array mode and the protocol: plane-wave beams both ways, the f-k maximum, the protocol file. */
class BeamFkProtocolRulesTest {

	/** a plane wave from back azimuth 143.13° with slowness 0.26 s/km over five sites (km) */
	static final double BAZI = 143.13, SLOW = 0.26;
	static final float[] X = { 0f, 0f, -0.1f, 0.1f, 0.3f }, Y = { 0f, 0.12f, -0.06f, -0.06f, 0.2f };
	static final float SX = (float) (SLOW * Math.sin(Math.toRadians(BAZI))), SY = (float) (SLOW * Math.cos(Math.toRadians(BAZI)));

	@TempDir
	static File home;

	@TempDir
	File dir;

	@BeforeAll
	static void isolate() throws Exception {
		ArrayMagnitudeProtocolTest.isolate(home);
	}

	/** the sample rate (500 Hz) and the protocol's folder come from the loaded dataset */
	@BeforeEach
	void load() throws Exception {
		LoadHeaderUtil.loadHeader(writeDataset(dir));
	}

	@AfterEach
	void unload() {
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	/** beam2onset gives the onsets of the wave, onset2beam finds the wave again in every 3 of the 5 sites. */
	@Test
	void beamAndOnsetsInvertEachOther() {
		BeamCalc wave = new BeamCalc(5);
		wave.beam2onset(X, Y, SX, SY);
		double[] t = wave.getSimult();
		assertEquals(-(X[4] * SX + Y[4] * SY), t[4], 1e-6, "the sites nearer the source get the wave first");
		BeamCalc beam = new BeamCalc(5);
		beam.onset2beam(t, X, Y, 500);
		assertEquals(10, beam.getBazi().length);
		for (int i = 0; i < 10; i++) {
			assertEquals(List.of(round(SX), round(SY)), List.of(round(beam.getSx()[i]), round(beam.getSy()[i])), "subarray " + i);
			assertEquals(BAZI, beam.getBazi()[i], 0.01);
			assertEquals(SLOW, beam.getSlow()[i], 1e-4);
		}
	}

	/** The f-k power of a 12 Hz wavelet crossing BELL peaks at the wave's back azimuth and slowness. */
	@Test
	void fkPeaksAtTheWave() throws Exception {
		double[][] geometry = new double[4][], data = new double[4][1000];
		for (int k = 0; k < 4; k++) {
			geometry[k] = new double[] { X[k], Y[k] };
			for (int i = 0; i < 1000; i++) {
				data[k][i] = wavelet(i / 500.0 - 1 + (X[k] * SX + Y[k] * SY), 12);
			}
		}
		FKAnalysis fk = new FKAnalysis();
		Double[] best = fk.fk(data, geometry, 2, 0.5, -0.7, 0.7, -0.7, 0.7, 0.007, -1e9, -1e9, 0, 250, 0, 2).get(0);
		assertEquals(BAZI, best[3], 3);
		assertEquals(SLOW, best[4], 0.03);
		assertEquals(1.0, fk.getNormalizedMap()[(int) Math.round((SX + 0.7) / 0.007)][(int) Math.round((SY + 0.7) / 0.007)], 0.05);
	}

	/** The protocol file keeps its entries in date order, unset values as NaN and the nested lists. */
	@Test
	void protocolFileKeepsDateOrderUnsetValuesAndLists() {
		String path = new File(dir, "hypoprot.xml").getPath();
		ProtFileManager out = new ProtFileManager(path);
		ProtEntry late = new ProtEntry(), early = new ProtEntry();
		late.setDate(2000);
		late.setComment("late");
		ProtEntry.Pick pick = new ProtEntry.Pick("BELLC");
		pick.setP(1482018241.5);
		late.getPicks().add(pick);
		early.setDate(1000);
		ProtEntry.Array array = new ProtEntry.Array("BELLC");
		array.setpBeamDegree(143.3);
		early.getArrays().add(array);
		early.getHypoX().setLat(47.1);
		out.getProtEntries().addAll(List.of(late, early));
		out.store();
		ProtFileManager in = new ProtFileManager(path);
		assertTrue(in.load());
		List<ProtEntry> e = in.getProtEntries();
		assertEquals(List.of(1000L, 2000L), e.stream().map(ProtEntry::getDate).collect(Collectors.toList()));
		assertEquals("late", e.get(1).getComment());
		ProtEntry.Pick p = e.get(1).getPicks().get(0);
		assertEquals(List.of("BELLC", 1482018241.5, Double.NaN), List.of(p.getSiteId(), p.getP(), p.getS()));
		assertEquals(List.of(143.3, Double.NaN), List.of(e.get(0).getArrays().get(0).getpBeamDegree(), e.get(0).getArrays().get(0).getsBeamDegree()));
		assertEquals(List.of(47.1, Double.NaN, Float.NaN), List.of(e.get(0).getHypoX().getLat(), e.get(1).getHypoX().getLat(), e.get(1).getHypoX().getDepth()));
		assertTrue(e.get(0).getPicks().isEmpty() && e.get(1).getArrays().isEmpty() && e.get(0).getModel() != null);
	}

	private static float round(float v) {
		return Math.round(v * 1e5f) / 1e5f;
	}
}
