// Stand-in for obspy's FiltUtil (not that library): in-place Butterworth low, high and band
// pass filters, run by iirj.
package obspy;

import uk.me.berndporr.iirj.Butterworth;

public final class FiltUtil {

	private FiltUtil() {
	}

	/** Low pass at fc Hz of the first n samples, sample interval dt s. */
	public static void spr_lp_fast_bworth(float[] data, int n, float dt, float fc, int order, boolean zeroPhase) {
		Butterworth f = new Butterworth();
		f.lowPass(order, 1.0 / dt, fc);
		run(f, data, n, zeroPhase);
	}

	/** High pass at fc Hz of the first n samples, sample interval dt s. */
	public static void spr_hp_fast_bworth(float[] data, int n, float dt, float fc, int order, boolean zeroPhase) {
		Butterworth f = new Butterworth();
		f.highPass(order, 1.0 / dt, fc);
		run(f, data, n, zeroPhase);
	}

	/** Band pass between fLow and fHigh Hz of the first n samples, sample interval dt s. */
	public static void spr_bp_fast_bworth(float[] data, int n, float dt, float fLow, float fHigh, int order,
			boolean zeroPhase) {
		Butterworth f = new Butterworth();
		// iirj takes the band's arithmetic centre and its width.
		f.bandPass(order, 1.0 / dt, (fLow + fHigh) / 2.0, fHigh - fLow);
		run(f, data, n, zeroPhase);
	}

	/** Filters forward, and with zeroPhase backward again from a reset state. */
	private static void run(Butterworth f, float[] data, int n, boolean zeroPhase) {
		for (int i = 0; i < n; i++) {
			data[i] = (float) f.filter(data[i]);
		}
		if (zeroPhase) {
			f.reset();
			for (int i = n - 1; i >= 0; i--) {
				data[i] = (float) f.filter(data[i]);
			}
		}
	}
}
