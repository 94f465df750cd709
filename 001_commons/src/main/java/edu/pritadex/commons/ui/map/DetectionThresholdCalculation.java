/*
 * Builds a map image of the smallest local magnitude that enough stations could detect at each
 * point. The constructor asks the user, through a modal dialog, for the number of detections, the
 * minimum signal-to-noise ratio and the time window, and stores them in fields.
 * calcDetectionThresholdImage must come after the constructor, since it reads those fields. It
 * takes a 95th-percentile noise level from each active station's vertical traces, estimates per
 * pixel the magnitude each station would need, picks the nrOfDetections-th lowest, and colours
 * pixels from a sonogram palette scaled between the lowest and highest thresholds found.
 */
package edu.pritadex.commons.ui.map;

import edu.pritadex.commons.model.DefaultTrace;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.suite.TraceProvider;
import edu.pritadex.commons.util.LocalMagnitude;
import edu.pritadex.commons.util.LogUtil;
import edu.pritadex.commons.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import info.clearthought.layout.TableLayout;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

public class DetectionThresholdCalculation {

	/**
	 * These defaults are shown in the dialog spinners; the constructor overwrites both with the
	 * user's choice.
	 */
	private double snr = 2;
	private int nrOfDetections = 8;
	/**
	 * The time window is in epoch seconds, set from the dialog's date spinners by dividing
	 * milliseconds by 1000.
	 */
	double start;
	double end;

	/**
	 * Blocks until the modal dialog closes, then copies the four spinner values into the fields;
	 * the frame only parents the dialog.
	 */
	public DetectionThresholdCalculation(final JFrame frame) {
		// get parameters
		final TableLayout tab = new TableLayout();
		final JPanel panel = new JPanel(tab);
		int row = 0;

		// -3.0 is the preferred cell size
		tab.insertColumn(0, -3.0);
		tab.insertColumn(1, 150);

		// number of detections
		final JLabel detLabel = new JLabel("no. of detections:");
		detLabel.setToolTipText("Single stations which need to fulfill the criteria.");
		final JSpinner detSpinner = new JSpinner();
		// The spinner has a minimum of 1 and no upper bound, so at least one station is always
		// required.
		detSpinner.setModel(new SpinnerNumberModel(nrOfDetections, 1, null, 1));
		tab.insertRow(row, -3.0);
		panel.add(detLabel, "0, " + row);
		panel.add(detSpinner, "1, " + row);
		row++;

		// snr
		final JLabel snrLabel = new JLabel("minimum snr:");
		snrLabel.setToolTipText("<html>A detection of a certain local magnitude ML is possible if:<br>"
				+ "\"no. of detections\" single stations have a I95 value which is smaller or the same " + "<br>"
				+ "to the simulated amplitude in the specific distance divided by the value of "
				+ "\"minimum snr\"<html>");
		final JSpinner snrSpinner = new JSpinner();
		// Double.MIN_VALUE is the smallest positive double, so the ratio must be above zero.
		snrSpinner.setModel(new SpinnerNumberModel(snr, Double.MIN_VALUE, null, 1d));
		tab.insertRow(row, -3.0);
		panel.add(snrLabel, "0, " + row);
		panel.add(snrSpinner, "1, " + row);
		row++;

		// start time
		final Calendar cal = Calendar.getInstance();
		final EventWindowModel model = SuiteManager.INSTANCE.getGlobalEventWindowModel();
		final JLabel startPanel = new JLabel("Start time:");
		final SpinnerDateModel startSpinnerModel = new SpinnerDateModel();
		final JSpinner startSpinner = new JSpinner(startSpinnerModel);
		final SimpleDateFormat formatter = ((SimpleDateFormat) ((JSpinner.DateEditor) startSpinner.getEditor())
				.getFormat());
		formatter.applyPattern("yyyy-MM-dd HH:mm:ss");

		// Both date spinners start from the global event window: start at its start time, end at
		// start plus its length in milliseconds.
		cal.setTimeInMillis(model.getStartEpochTimeMs());
		startSpinner.setValue(cal.getTime());

		tab.insertRow(row, -3.0);
		panel.add(startPanel, "0, " + row);
		panel.add(startSpinner, "1, " + row);
		row++;

		// end time
		final JLabel endPanel = new JLabel("End time:");
		final SpinnerDateModel endSpinnerModel = new SpinnerDateModel();
		final JSpinner endSpinner = new JSpinner(endSpinnerModel);
		final SimpleDateFormat formatter2 = ((SimpleDateFormat) ((JSpinner.DateEditor) endSpinner.getEditor())
				.getFormat());
		formatter2.applyPattern("yyyy-MM-dd HH:mm:ss");

		cal.setTimeInMillis(model.getStartEpochTimeMs() + model.getLength());
		endSpinner.setValue(cal.getTime());

		tab.insertRow(row, -3.0);
		panel.add(endPanel, "0, " + row);
		panel.add(endSpinner, "1, " + row);
		row++;

		// show dialog
		JOptionPane.showConfirmDialog(frame, panel, "Select detection threshold parameters",
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null);

		// get parameters from dialog
		start = ((Date) startSpinner.getValue()).getTime() / 1000.0;
		// The date spinners give milliseconds; dividing by 1000.0 gives the seconds passed to
		// requestTrace.
		end = ((Date) endSpinner.getValue()).getTime() / 1000.0;
		snr = (double) snrSpinner.getValue();
		nrOfDetections = (int) detSpinner.getValue();
	}

	/**
	 * Pixel x and y are mapped to kilometre offsets through ppkm and the pixel origin, and
	 * stdWidth and stdHeight set both the image size and the threshold grid.
	 */
	public BufferedImage calcDetectionThresholdImage(int stdWidth, int stdHeight, double ppkm, double xOrigin,
			double yOrigin) {
		// buffered image
		final BufferedImage mapImage = new BufferedImage(stdWidth, stdHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2d = mapImage.createGraphics();
		final TraceProvider provider = SuiteManager.INSTANCE.getTraceProvider();
		final SNS[] stations = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS();
		// These three lists are filled in step, one entry per site, so index i in each refers to
		// the same site.
		final List<Double> i95s = new ArrayList<Double>();
		final List<Double> xOffs = new ArrayList<Double>();
		final List<Double> yOffs = new ArrayList<Double>();
		// One global sample rate is used for every trace request.
		final float rate = SuiteManager.INSTANCE.getKnowledgebase().getCampaignKnowledge().getGlobalSamplerate();

		// do calculations, stations loop
		Percentile perc95 = new Percentile(95);
		// For each active station, the vertical traces of its center and of each satellite yield
		// one noise level and one position.
		for (SNS s : stations) {
			final Site center = s.getCenter();
			final double[] centerData = MathUtil.floatArrayToDoubleArray(MathUtil.subMeanZeroNaN(provider.requestTrace(
					start, end, rate, center.getTraceZ())[0].getSamples()));

			// The ratio stays 1 unless the center has both horizontal channels.
			double ratio = 1;

			// ratio center
			if (center.getTraceEW() == null || center.getTraceEW().isEmpty() || center.getTraceNS() == null
					|| center.getTraceNS().isEmpty()) {
				LogUtil.error(getClass(),
						"Could not calculate ratio between horizontal and vertical traces because center station is without 3 components, using ratio 1.");
			} else {
				final DefaultTrace t[] = provider.requestTrace(start, end, rate, center.getTraceEW(), center.getTraceNS());
				LocalMagnitude mlCoreEW = new LocalMagnitude(t[0].getSamples(), t[0].getSamplerate(), 0);
				mlCoreEW.woodAnderson();
				double ewML = perc95.evaluate(MathUtil.floatArrayToDoubleArray(mlCoreEW.getWaSamples()));
				LocalMagnitude mlCoreNS = new LocalMagnitude(t[1].getSamples(), t[1].getSamplerate(), 0);
				mlCoreNS.woodAnderson();
				double nsML = perc95.evaluate(MathUtil.floatArrayToDoubleArray(mlCoreNS.getWaSamples()));
				// The ratio is the mean of the EW and NS 95th percentiles after Wood-Anderson
				// filtering, divided by the vertical 95th percentile; for example 4 and 6 over 2
				// give 2.5. It scales every vertical level of this station, satellites included.
				ratio = (ewML + nsML) / 2 / perc95.evaluate(centerData);
			}

			// center
			i95s.add(perc95.evaluate(centerData) * ratio);
			xOffs.add(center.getXOffsetKm());
			yOffs.add(center.getYOffsetKm());

			// satellites
			for (Site site : s.getAllSatellites()) {
				// Null satellites are skipped, so no entry is added to any of the three lists.
				if (site != null) {
					i95s.add(perc95.evaluate(
							MathUtil.floatArrayToDoubleArray(MathUtil.subMeanZeroNaN(provider.requestTrace(start, end,
									rate, site.getTraceZ())[0].getSamples()))) * ratio);
					xOffs.add(site.getXOffsetKm());
					yOffs.add(site.getYOffsetKm());
				}
			}
		}

		// detection threshold calculation for each pixel on map
		final double[][] xyThresholds = new double[stdWidth][stdHeight];
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		int errorCount = 0;

		for (int x = 0; x < stdWidth; x++) {
			for (int y = 0; y < stdHeight; y++) {
				// Image rows grow downwards, so y is flipped: with stdHeight 100, y 0, yOrigin 50
				// and ppkm 2, stationY is (100-0-50)/2 = 25 km.
				double stationY = (stdHeight - y - yOrigin) / ppkm;
				double stationX = (x - xOrigin) / ppkm;
				List<Float> detections = new ArrayList<Float>();

				// for each station
				for (int i = 0; i < i95s.size(); i++) {
					// calc euclidean distance
					double distX = Math.abs(xOffs.get(i) - stationX);
					double distY = Math.abs(yOffs.get(i) - stationY);
					double baseDistKm = Math.sqrt(distX * distX + distY * distY);
					// noise percentile times minimum snr, scaled by 1/1000
					final double i95 = snr * i95s.get(i) / 1000;

					// Levels of zero or below are skipped because log10 needs a positive value;
					// such stations cannot count toward the threshold.
					if (i95 > Double.MIN_VALUE) {
						// The magnitude needed at this distance is log10 of the amplitude plus a
						// distance term, with coefficients changing at 3 and 100 km; for example,
						// i95 0.01 at 10 km gives -2 + 1.5 + 0.45 = -0.05.
						if (baseDistKm < 3) {
							detections.add((float) (Math.log10(i95) + 1 * Math.log10(baseDistKm) + 0.7));
						} else if (baseDistKm < 100) {
							detections.add((float) (Math.log10(i95) + 1.5 * Math.log10(baseDistKm) + 0.45));
						} else {
							detections.add((float) (Math.log10(i95) + 2.56 * Math.log10(baseDistKm) + -1.67));
						}
					}
				}

				// In ascending order, element nrOfDetections-1 is the lowest magnitude that at
				// least nrOfDetections stations can detect; with 8 detections it is index 7.
				Collections.sort(detections);

				if (nrOfDetections <= detections.size()) {
					xyThresholds[x][y] = detections.get(nrOfDetections - 1);

					if (xyThresholds[x][y] > max) {
						max = xyThresholds[x][y];
					}
					if (xyThresholds[x][y] < min) {
						min = xyThresholds[x][y];
					}
				} else {
					// Pixels with too few usable stations get NaN, are left out of min and max,
					// and are painted white.
					xyThresholds[x][y] = Double.NaN;
					errorCount++;
				}
			}
		}

		if (errorCount > 0) {
			LogUtil.warn(getClass(), "Detection threshold map contains " + errorCount + " invalid points.");
		}

		// write pixels
		final int colorCount = edu.pritadex.commons.resources.Colors.SONOGRAM.length;

		for (int x = 0; x < stdWidth; x++) {
			for (int y = 0; y < stdHeight; y++) {
				if (!Double.isNaN(xyThresholds[x][y])) {
					// The threshold is converted from the min-to-max range onto palette indices 0
					// to colorCount-1.
					xyThresholds[x][y] = MathUtil.convertFromTo(xyThresholds[x][y], min, max, 0, colorCount - 1);
				}

				if (!Double.isNaN(xyThresholds[x][y])) {
					// The index is reversed, so the lowest threshold takes the palette's last
					// color and the highest its first; the cast truncates toward zero.
					g2d.setColor(edu.pritadex.commons.resources.Colors.SONOGRAM[colorCount - 1 - (int) xyThresholds[x][y]]);
				} else {
					g2d.setColor(Color.WHITE);
				}

				g2d.fillRect(x, y, 1, 1);
			}
		}

		// write max and min label
		g2d.setColor(Color.RED);

		// Max is the highest threshold and marks the weakest detection capability, hence Worst ML;
		// both labels end 10 pixels from the right edge.
		String maxLabelTxt = "Worst ML:" + MathUtil.format2Digits(max);
		Rectangle2D rectWest = g2d.getFontMetrics().getStringBounds(maxLabelTxt, g2d);
		g2d.drawString(maxLabelTxt, (int) (stdWidth - rectWest.getWidth() - 10), 50);

		String minLabelTxt = "Best ML:" + MathUtil.format2Digits(min);
		// The best-ML line sits one text height above the worst-ML line at y 50, reusing the max
		// label's bounds for that height.
		g2d.drawString(minLabelTxt, (int) (stdWidth - g2d.getFontMetrics().getStringBounds(minLabelTxt, g2d).getWidth() - 10), (int) (50 - rectWest.getHeight()));
		// Disposing releases the graphics context, while the image stays usable for the caller.
		g2d.dispose();

		return mapImage;
	}
}
