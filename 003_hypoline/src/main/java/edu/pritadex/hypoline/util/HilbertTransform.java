/*
 * Computes the amplitude envelope of a trace by forming its analytic signal in the frequency
 * domain. getEnvelope zero-pads the samples to a power-of-two length, runs a unitary forward FFT,
 * doubles the positive-frequency bins, keeps DC and the middle bin, leaves negative frequencies at
 * zero, and inverts the transform. The envelope is the magnitude of the first samples.length
 * values. main repeats the same steps inline on a trace loaded for a short window, prints an
 * energy comparison, and shows the input, the real part, the magnitude and the getEnvelope result
 * side by side.
 */
package edu.pritadex.hypoline.util;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.headerfiles.HeaderDatabase;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.SingleTracePaint;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.JFrameHelper;
import edu.pritadex.commons.util.LoadHeaderUtil;
import edu.pritadex.commons.util.MathUtil;

import java.io.File;
import java.text.ParseException;

import javax.swing.JComponent;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class HilbertTransform {
	public static float[] getEnvelope(float[] samples) {
		// Padding with zeros lets the FFT library, which needs power-of-two lengths, accept any
		// trace; it adds no energy and the extra tail is dropped at the end.
		int powOfTwo = MathUtil.getNextPowerOfTwo(samples.length);

		double[] input = new double[powOfTwo];

		for (int i = 0; i < samples.length; i++) {
			input[i] = samples[i];
		}

		FastFourierTransformer fft = new FastFourierTransformer(
				DftNormalization.UNITARY);
		Complex[] fftData = fft.transform(input, TransformType.FORWARD);

		// Entries left at 0 remove the negative frequencies; this one-sided spectrum is what makes
		// the inverse transform complex with the input as its real part.
		int[] freqFac = new int[powOfTwo];

		if (powOfTwo % 2 == 0) {
			freqFac[powOfTwo / 2] = 1;
			freqFac[0] = 1;
			for (int i = 1; i < powOfTwo / 2; i++) {
				freqFac[i] = 2;
			}
		} else {
			freqFac[0] = 1;
			for (int i = 1; i < (powOfTwo + 1) / 2; i++) {
				freqFac[i] = 2;
			}
		}

		for (int i = 0; i < powOfTwo; i++) {
			fftData[i] = fftData[i].multiply(freqFac[i]);
		}

		Complex[] signal = fft.transform(fftData, TransformType.INVERSE);

		float[] envelope = new float[samples.length];

		for (int i = 0; i < samples.length; i++) {
			// The magnitude of the analytic signal is the envelope; its real part would reproduce
			// the input samples.
			envelope[i] = (float) signal[i].abs();
		}

		return envelope;
	}

	public static void main(String[] args) throws ParseException {
		HeaderDatabase database = LoadHeaderUtil.loadHeader(new File(
				"/home/user/pritadex/knowbases/Heumoeser_Hang/Felssturz/header.sht"));

		long begin = DateTimeUtil.parseDateTime("2011/05/10 14:03:46.500")
				.getTimeInMillis();
		long end = DateTimeUtil.parseDateTime("2011/05/10 14:03:47.500")
				.getTimeInMillis();

		int snsId = 1;

		// The index into the station array picks which station's center site and its Z trace are
		// read.
		Site center = SuiteManager.INSTANCE.getKnowledgebase()
				.getStationsKnowledge().getAllSNS()[snsId].getCenter();

		System.out.println(center.getTraceZ());

		// The knowledge base supplies the sample rate, and the window bounds are converted from
		// milliseconds to seconds.
		DefaultTrace trace = database.getTrace(center.getTraceZ(),
				begin / 1000.0, end / 1000.0, SuiteManager.INSTANCE
						.getKnowledgebase().getCampaignKnowledge()
						.getGlobalSamplerate());

		float maxfreq = trace.getSamplerate() / 2f;

		float[] samples = trace.getSamples();

		int powOfTwo = MathUtil.getNextPowerOfTwo(samples.length);

		double[] input = new double[powOfTwo];
		double energyBefore = 0.0;

		for (int i = 0; i < samples.length; i++) {
			input[i] = samples[i];
			energyBefore += (input[i] * input[i]);
		}

		FastFourierTransformer fft = new FastFourierTransformer(
				DftNormalization.UNITARY);
		Complex[] fftData = fft.transform(input, TransformType.FORWARD);

		int[] freqFac = new int[powOfTwo];

		if (powOfTwo % 2 == 0) {
			freqFac[powOfTwo / 2] = 1;
			freqFac[0] = 1;
			for (int i = 1; i < powOfTwo / 2; i++) {
				freqFac[i] = 2;
			}
		} else {
			freqFac[0] = 1;
			for (int i = 1; i < (powOfTwo + 1) / 2; i++) {
				freqFac[i] = 2;
			}
		}

		// With unitary normalization, Parseval's theorem makes time-domain and frequency-domain
		// energy equal, so the printed difference should be near 0 and the ratio near 1.
		double energyinFreq = 0.0;

		double[] freqAmp = new double[input.length];

		for (int i = 0; i < powOfTwo; i++) {
			freqAmp[i] = fftData[i].abs();
			energyinFreq += (freqAmp[i] * freqAmp[i]);
			// Amplitudes are recorded before the bins are scaled, so the energy check compares the
			// unmodified spectrum.
			fftData[i] = fftData[i].multiply(freqFac[i]);
		}

		System.out.println(energyBefore + "\t" + energyinFreq + "\t"
				+ (energyBefore - energyinFreq) + "\t"
				+ (energyBefore / energyinFreq));

		Complex[] signal = fft.transform(fftData, TransformType.INVERSE);

		float[] real = new float[samples.length];
		float[] abs = new float[samples.length];

		for (int i = 0; i < samples.length; i++) {
			real[i] = (float) signal[i].getReal();
			abs[i] = (float) signal[i].abs();
		}

		System.out.println();

		JFrameHelper.showInFrame(false, new JComponent[] {
				new SingleTracePaint(samples), new SingleTracePaint(real),
				new SingleTracePaint(abs),
				new SingleTracePaint(getEnvelope(samples)) });
	}

}
