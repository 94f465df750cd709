/*
 * Draws a logarithmic frequency axis under the filter bars with one tick and label per decade. A
 * click on the axis moves the lower edge of the bars with the left button, or the upper edge with
 * any other button. When filters are tied, only the first bar is moved, with tied = true, so
 * setRange writes the band to all sites; otherwise each bar is moved on its own.
 */
package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.nswing.ClickHandler;
import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JComponent;

public final class SpectrumAxis extends JComponent {

	private static final long serialVersionUID = 1L;

	final List<FilterRange> ranges;

	private int minFreq;
	private int maxFreq;

	private int maxExponent;
	private int startExponent;
	private boolean ready = false;
	private int minExponent = -1;

	private DecimalFormat formatter = new DecimalFormat("#.#E0");

	public SpectrumAxis(final List<FilterRange> ranges, final int minFreq, final int maxFreq) {

		this.ranges = ranges;
		this.minFreq = minFreq;
		this.maxFreq = maxFreq;

		// Finds the smallest power of ten at or above maxFreq, for example 2 for 50.
		int exponent = 0;
		if (maxFreq > 1) {
			while (Math.pow(10, exponent) < maxFreq) {
				exponent++;
			}
		} else {
			while (Math.pow(10, exponent) > maxFreq) {
				exponent--;
			}
		}
		this.maxExponent = exponent;

		this.startExponent = 0;
		if (minFreq > 0) {
			while (Math.pow(10, startExponent) > minFreq) {
				startExponent--;
			}
		}
		mouseHandler.install(this, HypoLineController.getInstance());
	}

	private Font labelFont = new Font("Arial", Font.PLAIN, 11);

	@Override
	public final void paint(final Graphics g) {

		final Graphics2D g2 = (Graphics2D) g;

		g2.drawLine(0, 2, getWidth(), 2);

		// one tick per decade on a logarithmic frequency scale
		for (int i = minExponent; i < maxExponent; i++) {

			final double freq = Math.pow(10, i);
			// The scale starts at 10^minExponent, which is 0.1 Hz for −1 and matches FilterRange's
			// floorFreq, so ticks line up with the bars. With maxFreq 50, the tick for i = 0 falls
			// at 1/2.699 ≈ 0.37 of the width.
			final int x = (int) (((i - minExponent) / (Math.log10(maxFreq) - minExponent)) * getWidth());

			g2.setFont(labelFont);
			g2.drawLine(x, 2, x, 6);

			String string = "";

			// Exponents between −3 and 3 are shown in plain notation; larger ones use the "#.#E0"
			// pattern.
			if (Math.abs(i) <= 3) {
				string = MathUtil.format(freq) + "Hz";
			} else {
				string = this.formatter.format(freq) + "Hz";
			}

			// The first label is left-aligned at x = 2 so it is not clipped; the others are
			// centred on their tick.
			if (i == minExponent) {
				g2.drawString(string, 2, getHeight() - 3);
			} else {
				g2.drawString(string, (int) (x - (g.getFontMetrics().getStringBounds(string, g).getWidth() / 2)),
						getHeight() - 3);
			}

		}

	}

	private ClickHandler mouseHandler = new ClickHandler() {

		public final void onClick(final MouseEvent event) {

			double relPos = MathUtil.ratio(event.getX() - getInsets().left,
					getWidth() - (getInsets().left + getInsets().right));

			// Tied: only the first bar is moved, because its setRange already writes the band to
			// every site.
			if (HypoLineController.getInstance().configuration.isTieFilters()) {

				if (ranges.size() > 0) {

					FilterRange range = ranges.get(0);

					if (event.getButton() == MouseEvent.BUTTON1) {
						range.setRange(relPos, range.getEndPosition(), true);
					} else {
						range.setRange(range.getStartPosition(), relPos, true);
					}

				}

				return;

			}

			for (FilterRange range : ranges) {

				if (event.getButton() == MouseEvent.BUTTON1) {
					range.setRange(relPos, range.getEndPosition(), false);
				} else {
					range.setRange(range.getStartPosition(), relPos, false);
				}

			}

		}

	};

}
