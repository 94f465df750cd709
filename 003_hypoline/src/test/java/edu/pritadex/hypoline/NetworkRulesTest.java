package edu.pritadex.hypoline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.model.layer.Layer;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.hypoline.ccode.CHypoLineRoutines56;
import edu.pritadex.hypoline.ensemble.FilterPicker5;
import edu.pritadex.hypoline.sitecollection.ZClassMerger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The rules network mode rests on: travel times, S-P radius, hyperbola and master-event shifts of the
 * raytracer; the site elevation classes; the picker.
 */
class NetworkRulesTest {

	/**
	 * Event at (1.5, -2.0) km, 2 km deep; stations BELLC (0, 0), KIR1C (4, 1) and one 20 km east.
	 * Half space 3 km/s: direct waves. Under a 3 km layer of 3 km/s over 6 km/s the far station is
	 * reached first by the head wave: 18.61 / 6 + (3 - 2 + 3) * cos(30 deg) / 3 = 4.256 s.
	 */
	@Test
	void raytracerTimesRadiusAndHyperbola() {
		for (boolean layered : new boolean[] { false, true }) {
			List<Layer> layers = layered ? List.of(new Layer(3, 3, -1, Layer.WaveType.Unknown), new Layer(-1, 6, -1, Layer.WaveType.Pg))
					: List.of(new Layer(-1, 3, -1, Layer.WaveType.Unknown));
			LayerModel model = new LayerModel("m", 1.732, layers);
			CHypoLineRoutines56 rt = new CHypoLineRoutines56(model, 0, layers.get(0).getD(), new float[] { 0, 4, 20 },
					new float[] { 0, 1, 0 }, new int[3], new float[] { 0 });
			rt.episimul(0, 500, 1.5f, -2f, 2f, 0);
			double[] bell = NetworkHypoLineTest.arrivals("BELLC"), kir = NetworkHypoLineTest.arrivals("KIR1C");
			assertEquals(bell[0] - 1, rt.getPsimul()[0], 0.002);
			assertEquals(kir[1] - 1, rt.getSsimul()[1], 0.002);
			assertEquals(layered ? 4.256 : Math.sqrt(18.5 * 18.5 + 8) / 3, rt.getPsimul()[2], 0.002);
			rt.setEpiz_force(2);
			assertEquals(0, rt.calcRadius(0, bell[0], bell[1], 500));
			assertEquals(2.5, rt.getSPradius(), 0.005, "S-P gives the epicentral distance at the event's depth");
			// map frame: y points south
			float[] x = new float[400], y = new float[400];
			int n = rt.hyperbola(0, 0, 0, 4, -1, 0, x, y, 400, bell[0], kir[0], 10, 0);
			double nearest = Double.MAX_VALUE;
			for (int i = 200 - n; i < 200 + n; i++) {
				nearest = Math.min(nearest, Math.hypot(x[i] - 1.5, y[i] - 2.0));
			}
			assertTrue(nearest < 0.1, "the P hyperbola passes the epicentre: " + nearest);
		}
		// a model with the full ten layers (nine over a half-space) builds its tables and gives P times
		List<Layer> ten = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			ten.add(new Layer(1, 3 + 0.3 * i, -1, Layer.WaveType.Unknown));
		}
		ten.add(new Layer(-1, 6.5, -1, Layer.WaveType.Unknown));
		CHypoLineRoutines56 rt = new CHypoLineRoutines56(new LayerModel("m", 1.732, ten), 0, 1, new float[] { 0, 4, 20 },
				new float[] { 0, 1, 0 }, new int[3], new float[] { 0 });
		rt.episimul(0, 500, 1.5f, -2f, 12f, 0);
		for (int i = 0; i < 3; i++) {
			assertTrue(rt.getPsimul()[i] > 0 && Double.isFinite(rt.getPsimul()[i]), "P " + rt.getPsimul()[i]);
		}
	}

	/**
	 * Master event: stations (0, 0), (4, 1), (-3, 3), (2, -4) over a half space of 3 km/s; the master
	 * event at (1, 1), 2 km deep, at 10 s, the event at (1.5, 1.2) at 20 s. The relocation gives
	 * non-zero shift vectors and a result other than -1.
	 */
	@Test
	void masterEventVectors() {
		float[] x = { 0, 4, -3, 2 }, y = { 0, 1, 3, -4 };
		CHypoLineRoutines56 rt = new CHypoLineRoutines56(new LayerModel("m", 1.732, List.of(new Layer(-1, 3, -1, Layer.WaveType.Unknown))),
				0, -1, x, y, new int[4], new float[] { 0 });
		rt.setEpiz_force(2);
		double[] ta = new double[4], tb = new double[4];
		for (int i = 0; i < 4; i++) {
			ta[i] = Math.hypot(Math.hypot(1 - x[i], 1 - y[i]), 2) / 3 + 10;
			tb[i] = Math.hypot(Math.hypot(1.5 - x[i], 1.2 - y[i]), 2) / 3 + 20;
		}
		float recti = rt.hypolocme(0, ta, tb, 1f, 1f, 500, 10);
		assertTrue(recti != -1, "result " + recti);
		assertTrue(rt.getMasterEventVectors().stream().anyMatch(v -> v[0] != 0 || v[1] != 0), "a non-zero shift vector");
	}

	/** Site elevations 0, 40 and 70 m: classes span at most 50 m, so two classes remain. */
	@Test
	void zClassesStayWithinTheirWidth() {
		assertEquals(2, new ZClassMerger(new float[] { 0, 0.04f, 0.07f }, 0.05f).getZClasses().length);
	}

	/**
	 * FilterPicker5 picks the onsets of P and S in a few seconds of trace, also when P comes within
	 * the first second, and nothing in noise even at the lowest thresholds B tries (7 and 3).
	 */
	@Test
	void filterPicker5() {
		for (double p : new double[] { 1.0, 3.0 }) {
			List<FilterPicker5.PickData> picks = pick(p, 20000, 8, 4);
			assertEquals(2, picks.size());
			double pOnset = picks.get(0).indices[1] / 500, sOnset = picks.get(1).indices[1] / 500;
			assertTrue(pOnset > p - 0.3 && pOnset < p, "P " + pOnset);
			assertTrue(sOnset > p + 0.8 - 0.5 && sOnset < p + 0.8, "S " + sOnset);
			assertTrue(picks.get(0).indices[0] < picks.get(0).indices[1] && picks.get(0).amplitude > 10000);
		}
		assertEquals(0, pick(1, 0, 7, 3).size());
	}

	/** Picks 5 s of noise (sd 200) with a P of amplitude a at p s and an S of a / 2.5 0.8 s later. */
	private static List<FilterPicker5.PickData> pick(double p, double a, double threshold1, double threshold2) {
		float[] samples = new float[2500];
		Random rnd = new Random(3);
		for (int i = 0; i < samples.length; i++) {
			double t = i / 500.0;
			samples[i] = (float) (rnd.nextGaussian() * 200 + a * NetworkHypoLineTest.wavelet(t - p, 12)
					+ a / 2.5 * NetworkHypoLineTest.wavelet(t - p - 0.8, 7));
		}
		FilterPicker5 picker = new FilterPicker5();
		picker.threshold1 = threshold1;
		picker.threshold2 = threshold2;
		picker.apply(0.002, samples, 0);
		return picker.triggerPickData;
	}
}
