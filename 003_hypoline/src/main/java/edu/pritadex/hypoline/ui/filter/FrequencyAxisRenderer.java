/*
 * Draws a logarithmic frequency axis with a labelled tick at each power of ten and turns mouse
 * clicks on it into selection edits on the range boxes. The constructor derives the highest tick
 * exponent from end, and paint places ticks from exponent -1 up to just below that bound. A left
 * click moves the start of the selection and any other button moves its end. When filters are tied
 * only the first box is updated; otherwise every box is.
 */
package edu.pritadex.hypoline.ui.filter;

import edu.pritadex.commons.util.MathUtil;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JComponent;

/**
 * component used as axis renderer, showing a frequency scale with mayor ticks.
 * 
 * 
 */
public class FrequencyAxisRenderer extends JComponent {

    private static final long serialVersionUID = 1L;

    private boolean _isSelected = false;
    /**
     * The first exponent that paint draws, so the leftmost tick stands for 10^-1 = 0.1 Hz at x 0.
     */
    int mineee = -1;
    /**
     * A one-digit-mantissa scientific format for labels whose exponent is beyond ±3; for example,
     * 10000 becomes "1E4".
     */
    final DecimalFormat OUTPUT_FORMAT = new DecimalFormat("#.#E0");

    private final List<RangeSelectionBox> rangeBoxes;
    final int start;
    final int end;
    private int nrSteps;
    private int minexp;
    private Font captionFont = new Font("Arial", Font.PLAIN, 11);

    private static final int AXIS_YPOS = 2;

    private static final int MAYOR_TICK_LEN = 4;

    MouseAdapter mouseAdapter = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {

            // The click's x is measured from inside the left inset and converted by MathUtil
            // against the width between the insets.
            double value = MathUtil.convertToRelative(
                e.getX() - getInsets().left,
                FrequencyAxisRenderer.this.getWidth()
                    - (getInsets().left + getInsets().right));

            if (HypoLineManager.INSTANCE.getConfig().isTieFilters()) {
                if (rangeBoxes.size() > 0) {
                    RangeSelectionBox b = rangeBoxes.get(0);
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        b.updateSelection(value, b.getSelectionEnd(), true);
                    } else {
                        b.updateSelection(b.getSelectionStart(), value, true);
                    }
                }
            } else {
                for (RangeSelectionBox b : rangeBoxes) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        b.updateSelection(value, b.getSelectionEnd(), false);
                    } else {
                        b.updateSelection(b.getSelectionStart(), value, false);
                    }
                }
            }
        }
    };

    /**
     * creates a new FrequencyAxisRenderer
     * 
     * @param start
     *            start frequency
     * @param end
     *            end frequency
     */
    public FrequencyAxisRenderer(List<RangeSelectionBox> rangeBoxes, int start, int end) {

        this.rangeBoxes = rangeBoxes;
        this.start = start;
        this.end = end;

        // For end > 1, nrSteps ends as the smallest i with 10^i >= end; end 50 gives 2, since 10 <
        // 50 <= 100. For end <= 1 the loop counts down to the largest i with 10^i <= end.
        int i = 0;
        if (end > 1) {
            while (Math.pow(10, i) < end) {
                i++;
            }
        } else {
            while (Math.pow(10, i) > end) {
                i--;
            }

        }
        nrSteps = i;

        minexp = 0;
        if (start > 0) {
            while (Math.pow(10, minexp) > start) {
                minexp--;
            }
        }
        addMouseListener(mouseAdapter);
    }

    @Override
    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        g2.drawLine(0, AXIS_YPOS, getWidth(), AXIS_YPOS);

        /* Mayor ticks */
        for (int exponent = mineee; exponent < nrSteps; exponent++) {

            double value = Math.pow(10, exponent);

            // Position is proportional to the exponent's place between -1 and log10(end). For end
            // 50 and width 300 the span is 2.699, so 0.1 Hz sits at 0, 1 Hz at 111 and 10 Hz at
            // 222.
            int xpos = (int) (((exponent - mineee) / (Math.log10(end) - mineee)) * getWidth());
            String s;
            g2.setFont(captionFont);
            g2.drawLine(xpos, AXIS_YPOS, xpos, AXIS_YPOS + MAYOR_TICK_LEN);

            s = "";
            // Exponents from -3 to 3 use two-digit formatting; larger magnitudes switch to
            // OUTPUT_FORMAT.
            if (Math.abs(exponent) <= 3)
                s = MathUtil.format2Digits(value) + "Hz";
            else
                s = OUTPUT_FORMAT.format(value) + "Hz";

            // The first label is left-aligned at x 2 so it stays inside the component, and the
            // others are centred on their ticks. All labels sit 3 pixels above the bottom edge.
            if (exponent == mineee)
                g2.drawString(s, 2, getHeight() - 3);
            else
                g2.drawString(s,
                    (int) (xpos - g.getFontMetrics().getStringBounds(s, g).getWidth() / 2),
                    getHeight() - 3);
        }
    }

    public final boolean isSelected() {

        return _isSelected;
    }

    public final void setSelected(boolean isSelected) {

        _isSelected = isSelected;
    }
}
