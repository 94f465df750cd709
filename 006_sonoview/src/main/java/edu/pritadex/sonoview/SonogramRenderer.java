package edu.pritadex.sonoview;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.resamplingmodes.DefaultResamplingModes;
import edu.pritadex.commons.resamplingmodes.ResamplingMode;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.Sonolib;
import edu.pritadex.sonoview.sonogramMemory.MemoryObj;
import edu.pritadex.sonoview.sonogramMemory.SonogramMemory;

/**
 * Turns trace samples into an int table indexed [frequency row][time column], and caches each
 * trace's PSD and noise per station so the table can be rebuilt later without the samples.
 */
public class SonogramRenderer {

	private int _timeDimension = 750;

	private int _freqDimension = 13;
	private float _ExternalNoiseMixinRate = 0.8f;

	/**
	 * Samples per time column; getSonogram divides the trace's sample count by it to get the
	 * column count.
	 */
	public int isoff = 120;

	/**
	 * Length of FFT, should be a power of 2
	 */
	public static int ifft = 256;

	/**
	 * float to int conversion: logarithmic (1) or linear (0)
	 */
	private int llog = 2; // 1--> logarithmic
	private boolean ldispl = true;

	/**
	 * Number of bases (-1,0,1,2) for image display.
	 */
	private int jbases = 0; // -1 means table is not fixed bur dynamic

	private boolean fixJBases = true; // fix base displayed in SonoView

	/**
	 * Blanks low signal level on psd's
	 */
	private int lblank = 1;
	private int scaling = 0;

	/**
	 * upper frequency bound for local analyses (f<p.6) only
	 */
	private float fu = 40.0f;

	/**
	 * lower frequency bound for local analyses (f>p.6) only
	 */
	private float fl = 0.0f;

	private SonogramMemory sonoMemory = new SonogramMemory();

	/**
	 * scaled picture values for display
	 */
	private int[] npicf;

	/**
	 * log PSDs, calibrated in dB
	 */
	private int[] npsdf;

	/**
	 * Median noise for each frequency [0.5dB]
	 */
	private int[] nsigf;

	/**
	 * Maximum level list for each frequency [0.5dB]
	 */
	private int[] ndmaxf;

	/**
	 * Minimum level list for each frequency [0.5dB]
	 */
	private int[] ndminf;

	/**
	 * Settings are read only when a SonoViewManager instance exists; otherwise the field defaults
	 * stand.
	 */
	public SonogramRenderer() {
		if (SonoViewManager.getInstance() != null) {
			jbases = SonoViewManager.getInstance().getSettingsManager()
					.getUserConfiguration().getJbases();
			ResamplingMode resamplingMode = DefaultResamplingModes
					.getModeByIndex(SuiteManager.INSTANCE.getKnowledgebase()
							.getCampaignKnowledge().getResamplingMode());
			isoff = resamplingMode.getSonogramIncrement();
			_freqDimension = resamplingMode.getSonogramFrequencyBins();
		}
	}

	/**
	 * Constructor
	 *
	 * @param llog
	 * @param ldispl
	 * @param jbases
	 * @param lblank
	 * @param scaling
	 * @param fl
	 * @param fu
	 */
	public SonogramRenderer(int llog, boolean ldispl, int jbases, int lblank,
			int scaling, float fl, float fu) {
		this.llog = llog;
		this.ldispl = ldispl;
		this.lblank = lblank;
		this.scaling = scaling;
		this.fl = fl;
		this.fu = fu;
		// if jbases == -1 then it is not fixed but dynamic
		if (jbases == -1) {
			fixJBases = false;
			this.jbases = 0;
		} else {
			fixJBases = true;
			this.jbases = jbases;
		}

	}

	/**
	 * @param trace
	 * @return
	 */
	public int[][] getSonogram(DefaultTrace trace) {
		MemoryObj memoryObj = new MemoryObj();
		MemoryObj contMemoryObj = new MemoryObj();
		// Recomputed per trace and kept afterwards, so later updateSonogram calls use this width.
		// Example: 100 Hz over 900 s with isoff 120 gives 100 * 900 / 120 = 750 columns.
		_timeDimension = (int) Math.round(trace.getSamplerate()
				* (trace.getEndEpochTime() - trace.getStartEpochTime())
				/ isoff);
		int[][] sgrm = _calculateSonogram(trace, memoryObj, contMemoryObj);
		// SonogramMemory.updateData dereferences SonoViewManager.getInstance(), so caching runs
		// only when an instance exists.
		if (SonoViewManager.getInstance() != null)
			sonoMemory.updateData(trace.getStationID(), contMemoryObj);

		return sgrm;
	}

	/**
	 * @param channelID
	 * @param requestedStartTime
	 * @param requestedEndTime
	 * @return
	 */
	public int[][] updateSonogram(String channelID, double requestedStartTime,
			double requestedEndTime) {

		MemoryObj memoryObj = new MemoryObj();
		@SuppressWarnings("unused")
		MemoryObj contMemoryObj = new MemoryObj();
		int[][] sgrm = null;

		// With exact matching this returns either the cached entry starting within 1 s of
		// requestedStartTime, or a fresh object whose isValid() is false, so the result is null
		// when nothing is cached.
		contMemoryObj = sonoMemory.getMemoryObj(channelID,
				requestedStartTime, requestedEndTime, true);
		if (contMemoryObj.isValid()) {
			sgrm = updateSono(memoryObj, contMemoryObj);
		}

		return sgrm;
	}

	/**
	 * calculates the sonogram data.
	 *
	 * @param trace
	 *            trace with samples and sample rate
	 * @param memoryObj
	 *            memory object
	 * @param contMemoryObj
	 *            continuous memory objects with noise table from preceding
	 *            traces
	 * @return sonogram table [][]
	 */
	public int[][] _calculateSonogram(DefaultTrace trace,
			MemoryObj memoryObj, MemoryObj contMemoryObj) {

		float calibration = trace.getCalibration();
		float samplerate = trace.getSamplerate();
		float[] samples = new float[trace.getLength()];
		int[][] sonoData = new int[_freqDimension][_timeDimension];

		// adjustOffset zeroes NaN samples in the array it is given and returns null only when
		// every sample is NaN.
		samples = adjustOffset(trace.getSamples());

		if (samples != null) {
			_calculateSonogram(trace.getSamples(), samplerate, calibration,
					memoryObj, contMemoryObj, trace.getStartEpochTime(),
					trace.getEndEpochTime(), sonoData);
		} else {
			// empty seismogram (only NaN values), e.g. when a request exceeds
			// the archive length: store the time span without data
			contMemoryObj.setEpochTimes(trace.getStartEpochTime(),
					trace.getEndEpochTime());
			// Storing nulls still sets the "set" flags, so this entry counts as valid and
			// updateSono later returns an all-zero table for it.
			contMemoryObj.setFftData(null);
			contMemoryObj.setInternalNoise(null, null);
			npsdf = null;
			nsigf = null;
			ndmaxf = null;
			ndminf = null;
		}

		return sonoData;
	}

	/**
	 * Calculating the Sonogram Data.
	 *
	 * @param xdat
	 * @param samplerate
	 * @param calibration
	 * @param memoryObj
	 * @param contMemoryObj
	 * @param startEpochTime
	 * @param endEpochTime
	 * @param sonoData
	 */
	public void _calculateSonogram(float[] xdat, float samplerate,
			float calibration, MemoryObj memoryObj,
			MemoryObj contMemoryObj, double startEpochTime, double endEpochTime,
			int[][] sonoData) {

		int jl = 0;
		int maxdB = 0;
		int nx = xdat.length;
		int nt = _timeDimension;

		int np = _freqDimension;

		float[] xpsdf = new float[nt * np];
		float[] time_axis = new float[nt];

		float[] xmed = new float[np];
		float[] xsig = new float[np];

		// Flat tables hold frequency row i and time column j at index i * nt + j.
		npsdf = new int[nt * np]; // psd in dB x 2
		nsigf = new int[np]; // mean noise for given frequency
		ndmaxf = new int[np];
		ndminf = new int[np];
		npicf = new int[nt * np]; // psd in dB x 2

		int[] ndspec = new int[np]; // ndspec=ndspecial('#');
		// Width of one FFT bin in Hz. Example: 100 Hz / 256 is about 0.39 Hz.
		float df = samplerate / ifft;

		Sonolib.psdfft(xdat, nx, xpsdf, nt, np, time_axis, isoff, ifft, llog,
				calibration, fu, fl, df);

		// adaptive noise level from dat power spectrum
		// Returns noise table with 20 rows of noise after each 60 time ticks
		Sonolib.nstat3(xpsdf, nt, np, time_axis, xmed, xsig, 20);

		if (contMemoryObj != null) {
			contMemoryObj.setEpochTimes(startEpochTime, endEpochTime);
			contMemoryObj.setFftData(xpsdf);
			contMemoryObj.setInternalNoise(xmed, xsig);
			// External noise starts as a copy of the internal noise of the same window.
			contMemoryObj.setExternalNoise(xmed, xsig);
		}

		Sonolib.pscal(xpsdf, xmed, xsig, nt, np, npsdf, nsigf, lblank, ldispl);

		// Dynamic mode picks jbases from the largest gap between maximum level and median noise
		// over all frequencies, in 0.5 dB steps. Example: ndmaxf 60 and nsigf 40 give 21, so
		// jbases is 1; above 28 it is 2.
		if (!fixJBases) {
			Sonolib.dyna(npsdf, nt, np, jl, nt, ndmaxf, ndminf);

			for (int j = (0); j < np; j++) {
				if (maxdB < (ndmaxf[j] - nsigf[j] + 1))
					maxdB = ndmaxf[j] - nsigf[j] + 1;
			}

			jbases = 0;
			if (maxdB > 14)
				jbases = 1;
			if (maxdB > 28)
				jbases = 2;
		}

		Sonolib.scal(npsdf, nt, np, nsigf, jbases, scaling, npicf, jl, nt,
				ndspec);
		for (int i = 0; i < np; i++) {
			for (int j = 0; j < _timeDimension; j++) {
				// Flips the frequency axis so output row 0 holds the highest frequency. Example
				// with np 13: i = 0 goes to row 12.
				sonoData[np - 1 - i][j] = npicf[i * nt + j];
			}
		}

	}

	/**
	 * calculates sonogram table data with the current dimensions.
	 *
	 * @param samples
	 *            sample data
	 * @param samplerate
	 *            sampling rate
	 * @param calibration
	 *            calibration data
	 * @return sonogram table [][]
	 */
	public int[][] calculateSonogram(float[] samples, float samplerate,
			float calibration) {
		return calculateSonogram(samples, samplerate, calibration,
				this._timeDimension, this._freqDimension);

	}

	/**
	 * calculates a t x s sonogram table data.
	 *
	 * @param samples
	 *            sample data
	 * @param samplerate
	 *            sampling rate
	 * @param calibration
	 *            calibration data
	 * @param t
	 *            the number of time columns
	 * @param s
	 *            the number of frequency rows
	 * @return sonogram table [][]
	 */
	public int[][] calculateSonogram(float[] samples, float samplerate,
			float calibration, int t, int s) {
		// Overwrites both dimensions for every later call on this renderer.
		this._timeDimension = t;
		this._freqDimension = s;

		int ns = samples.length;
		float[] xdat = new float[ns];
		int[][] sonoData = new int[_freqDimension][_timeDimension];

		xdat = adjustOffset(samples);

		// An all-NaN input returns an all-zero table and leaves npsdf, nsigf, ndmaxf and ndminf
		// from the previous call in place.
		if (xdat == null) {
			return sonoData;
		}

		int jl = 0;
		int maxdB = 0;
		int nx = ns;
		int nt = _timeDimension;
		int np = _freqDimension;
		float cal = calibration;
		float tsmt = samplerate;
		float[] xpsdf = new float[nt * np];
		float[] time_axis = new float[nt];

		float[] xmed = new float[np];
		float[] xsig = new float[np];

		npsdf = new int[nt * np]; // psd in dB x 2
		nsigf = new int[np]; // mean noise for given frequency
		ndmaxf = new int[np];
		ndminf = new int[np];
		int[] psd_dB = new int[nt * np]; // psd in dB x 2

		int[] ndspec = new int[np]; // ndspec=ndspecial('#');
		float df = tsmt / ifft;

		Sonolib.psdfft(xdat, nx, xpsdf, nt, np, time_axis, isoff, ifft, llog,
				cal, fu, fl, df);

		// adaptive noise level from dat power spectrum
		// Returns noise table with 20 rows of noise after each 60 time ticks
		Sonolib.nstat3(xpsdf, nt, np, time_axis, xmed, xsig, 20);

		Sonolib.pscal(xpsdf, xmed, xsig, nt, np, npsdf, nsigf, lblank, ldispl);

		if (!fixJBases) {
			Sonolib.dyna(npsdf, nt, np, jl, nt, ndmaxf, ndminf);

			for (int j = (0); j < np; j++) {
				if (maxdB < (ndmaxf[j] - nsigf[j] + 1))
					maxdB = ndmaxf[j] - nsigf[j] + 1;
			}

			jbases = 0;
			if (maxdB > 14)
				jbases = 1;
			if (maxdB > 28)
				jbases = 2;
		}

		Sonolib.scal(npsdf, nt, np, nsigf, jbases, scaling, psd_dB, jl, nt,
				ndspec);
		for (int i = 0; i < np; i++) {
			for (int j = 0; j < _timeDimension; j++) {
				sonoData[np - 1 - i][j] = psd_dB[i * nt + j];
			}
		}
		return sonoData;
	}

	/**
	 * Rebuilds the table from a cached entry using the current dimensions, so the cached PSD must
	 * have been computed with the same nt and np.
	 */
	private int[][] updateSono(MemoryObj memoryObj, MemoryObj contMemoryObj) {
		// recalculates the sonogram from the cached PSD and noise data
		int[][] sonoData = new int[_freqDimension][_timeDimension];
		int jl = 0;
		int maxdB = 0;
		int nt = _timeDimension;
		int np = _freqDimension;

		npsdf = new int[nt * np]; // psd in dB x 2
		nsigf = new int[np]; // mean noise for given frequency
		ndmaxf = new int[np];
		ndminf = new int[np];
		int[] psd_dB = new int[nt * np]; // psd in dB x 2

		int[] ndspec = new int[np]; // ndspec=ndspecial('#');

		float[] xpsdf = contMemoryObj.xpsdf;
		float[] internalNoiseXmedian = contMemoryObj.internalNoiseXmedian;
		float[] internalNoiseXsigma = contMemoryObj.internalNoiseXsigma;

		if (xpsdf != null) {
			// Resets the entry's external noise to its internal noise. The entry may be the cached
			// object itself, so this changes the cache.
			contMemoryObj.setExternalNoise(internalNoiseXmedian,
					internalNoiseXsigma);
			Sonolib.pscal(xpsdf, internalNoiseXmedian, internalNoiseXsigma, nt,
					np, npsdf, nsigf, lblank, ldispl);

			if (!fixJBases) {
				Sonolib.dyna(npsdf, nt, np, jl, nt, ndmaxf, ndminf);

				for (int j = (0); j < np; j++) {
					if (maxdB < (ndmaxf[j] - nsigf[j] + 1))
						maxdB = ndmaxf[j]
								- nsigf[j] + 1;
				}

				jbases = 0;
				if (maxdB > 14)
					jbases = 1;
				if (maxdB > 28)
					jbases = 2;
			}
			Sonolib.scal(npsdf, nt, np, nsigf, jbases, scaling, psd_dB, jl, nt,
					ndspec);
			for (int i = 0; i < np; i++) {
				for (int j = 0; j < _timeDimension; j++) {
					sonoData[np - 1 - i][j] = psd_dB[i * nt + j];
				}
			}
		} else {
			// No cached PSD: the table stays all zeros and the derived arrays are cleared.
			contMemoryObj.setExternalNoise(null, null);
			npsdf = null;
			nsigf = null;
			ndmaxf = null;
			ndminf = null;
		}
		return sonoData;
	}

	/**
	 * @param x
	 *            float Array with some Sample Data
	 * @return the same array with NaN values replaced by 0, or null if all
	 *         values are NaN
	 */
	public float[] adjustOffset(float[] x) {
		// true if the whole array consists of Float.NaN values
		boolean empty_seismogram = true;
		// An empty array leaves empty_seismogram true and returns null.
		for (int i = 0; i < x.length; i++) {
			if (!Float.isNaN(x[i])) {
				empty_seismogram = false;
			} else {
				x[i] = 0;
			}
		}
		// return null if the whole array consists of Float.NaN values
		return empty_seismogram ? null : x;
	}

	public int getFreqDimension() {
		return _freqDimension;
	}

	public int[] getNpsdf() {
		return npsdf;
	}

	public void setNpsdf(int[] npsdf) {
		this.npsdf = npsdf;
	}

	public int[] getNsigf() {
		return nsigf;
	}

	public void setNsigf(int[] nsigf) {
		this.nsigf = nsigf;
	}

	public int[] getNdmaxf() {
		return ndmaxf;
	}

	public void setNdmaxf(int[] ndmaxf) {
		this.ndmaxf = ndmaxf;
	}

	public int[] getNdminf() {
		return ndminf;
	}

	public void setNdminf(int[] ndminf) {
		this.ndminf = ndminf;
	}

	public int get_timeDimension() {
		return _timeDimension;
	}

	public void set_timeDimension(int _timeDimension) {
		this._timeDimension = _timeDimension;
	}

	public int[] getNpicf() {
		return npicf;
	}

	public void setNpicf(int[] npicf) {
		this.npicf = npicf;
	}
}
