/*
 * Shows a count/total fraction in theme colors beside a wrapped label. When the total is zero,
 * both labels are blanked. Otherwise the wrapped label gets its text back and a warning sign is
 * added if the two numbers differ. Colors are read from the current theme in the constructor and
 * again on each updateUI call.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;

import javax.swing.JLabel;

public final class CountLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private String warningColor = "";
	private String countColor = "";
	private final boolean dark;
	private int total = 0;
	private int count = 0;

	public final JLabel wrappedLabel;
	private final String originalText;

	public CountLabel(final boolean dark, final JLabel wrappedLabel) {
		this.dark = dark;
		this.wrappedLabel = wrappedLabel;
		// The wrapped label's text is captured once so that refreshText can restore it after a
		// zero total has blanked it.
		this.originalText = wrappedLabel.getText();
		this.setHorizontalAlignment(wrappedLabel.getHorizontalAlignment());
		this.setVerticalAlignment(wrappedLabel.getVerticalAlignment());

		applyTheme();
		refreshText();
	}

	private void applyTheme() {
		final Theme th = ThemeManager.getInstance().theme;
		countColor = SwingUtil.toHex(dark ? th.getPrimaryColor() : th.getSecondaryColor());
		warningColor = SwingUtil.toHex(th.getDefaultColor());
	}

	/**
	 * Only the first two values make up count, while all three make up total. For example,
	 * setCounts(3, 2, 1) gives 5/6 and shows the warning sign, and setCounts(0, 0, 0) blanks both
	 * labels.
	 */
	public final void setCounts(int c1, int c2, int c3) {
		total = c1 + c2 + c3;
		count = c1 + c2;
		refreshText();
	}

	@Override
	public final void updateUI() {
		super.updateUI();
		// when switching app theme, update colors from our theme manager
		applyTheme();
	}

	private void refreshText() {
		if (isZero()) {
			wrappedLabel.setText("");
			setText("");
		} else {
			// restore original text
			wrappedLabel.setText(originalText);
			// With equal numbers, the whole fraction is in countColor. Otherwise the count and the
			// warning sign are in warningColor and "/total" is in countColor.
			setText(total == count ? "<html><font color='%s'>%d/%d    </font></html>".formatted(countColor, count, total)
					: "<html><font color='%s'>%d</font><font color='%s'>/%d</font><font color='%s' size='+0'>\u26a0</font></html>"
							.formatted(warningColor, count, countColor, total, warningColor));
		}
	}

	private boolean isZero() {
		if (total == 0) {
			return true;
		}

		return false;
	}
}
