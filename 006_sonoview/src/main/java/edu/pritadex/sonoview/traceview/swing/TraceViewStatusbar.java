/*
 * Shows three equal-width fields in a single row: the active filter band, the time under the mouse
 * and the amplitude under the mouse. The filter text comes from the model's filter choice and the
 * band limits in the user configuration, and is refreshed through update(). The time and amplitude
 * fields are set and cleared by the sensor plots as the mouse moves. Both the filter and time text
 * switch to a shorter form when the bar is at most 550 pixels wide. The width is read at call
 * time, so the constructor's first update sees width 0 and writes the short filter prefix.
 */
package edu.pritadex.sonoview.traceview.swing;

import edu.pritadex.commons.detection.TraceViewState;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.DateTimeUtil;
import edu.pritadex.commons.util.SiPrefixedValue;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.traceview.TraceViewModel;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import info.clearthought.layout.TableLayout;

public class TraceViewStatusbar extends JPanel {

    private final TraceViewModel traceViewModel;
    private final JLabel filteringLabel;
    private final JLabel timeLabel;
    private final JLabel amplitudeLabel;

    /**
     * Width in pixels above which the long label forms are used.
     */
    private static final int SHORT_LABELS = 550;

    // Static resources
    private static final Border border = new CompoundBorder(new LineBorder(
            ThemeManager.getInstance().getTheme().getUIBorderColor(), 2),
            new EmptyBorder(1, 1, 2, 2));

    public TraceViewStatusbar(TraceViewModel traceViewModel) {
        this.traceViewModel = traceViewModel;

        // -1 in every column gives the three fields equal shares of the width.
        double[][] size = { { -1, -1, -1 }, // columns
                { -3 } // rows
        };
        TableLayout layout = new TableLayout(size);
        setLayout(layout);

        filteringLabel = new JLabel("");
        filteringLabel.setBorder(border);
        this.add(filteringLabel, "0,0");

        timeLabel = new JLabel();
        clearTimeLabel();
        timeLabel.setBorder(border);
        // Requests 300 pixels of width, so the changing text has room without resizing.
        timeLabel.setMinimumSize(new Dimension(300, 2));
        timeLabel.setPreferredSize(new Dimension(300, 2));
        this.add(timeLabel, "1,0");

        amplitudeLabel = new JLabel();
        clearAmplitudeLabel();
        amplitudeLabel.setBorder(border);
        amplitudeLabel.setMinimumSize(new Dimension(300, 2));
        amplitudeLabel.setPreferredSize(new Dimension(300, 2));
        this.add(amplitudeLabel, "2,0");

        update();
    }

    public void updateFilter() {
        TraceViewState.FilterType selectedFilter = traceViewModel.getFilter();

        float[][] filters = SonoViewManager.getInstance()
                .getSettingsManager().getUserConfiguration().getFilterBands();

        float lowCut = 0;
        float highCut = 0;
        boolean noFilter = false;

        // Row 0 of the filter bands holds low cuts and row 1 holds high cuts, with the column
        // chosen by the band number. For example, SECOND reads filters[0][1] and filters[1][1].
        // The default case leaves both cuts at 0, which later shows "None".
        switch (selectedFilter) {
        case NONE:
            noFilter = true;
            break;
        case FIRST:
            lowCut = filters[0][0];
            highCut = filters[1][0];
            break;
        case SECOND:
            lowCut = filters[0][1];
            highCut = filters[1][1];
            break;
        case THIRD:
            lowCut = filters[0][2];
            highCut = filters[1][2];
            break;
        case FOURTH:
            lowCut = filters[0][3];
            highCut = filters[1][3];
            break;
        case FIFTH:
            lowCut = filters[0][4];
            highCut = filters[1][4];
            break;
        default:
            break;
        }

        String label = "";
        if(getWidth() > SHORT_LABELS) {
            label = "Filter: ";
        }
        else {
            label = "F:";
        }

        // A cut of 0 or less counts as absent. Low 0 and high 10 gives "Filter: LP <10.0Hz", high
        // 0 and low 1 gives "HP >1.0Hz", and both positive gives "1.0Hz - 10.0Hz". Float
        // concatenation always prints a decimal.
        if ((!noFilter) && (highCut != 0 || lowCut != 0)) {
            if (lowCut <= 0) {
                label += "LP <" + highCut + "Hz";
            } else if (highCut <= 0) {
                label += "HP >" + lowCut + "Hz";
            } else {
                label += lowCut + "Hz - " + highCut + "Hz";
            }
        } else {
            label += "None";
        }
        filteringLabel.setText(label);
    }

    /**
     * Refreshes only the filter field; the time and amplitude fields change only through the mouse
     * handlers.
     */
    public void update() {
        updateFilter();
    }

    public void clearTimeLabel() {
        timeLabel.setText("");
    }

    public void clearAmplitudeLabel() {
        amplitudeLabel.setText("");
    }

    /**
     * Wide bars show the full ISO date and time, while narrow ones show only the time of day.
     */
    public void updateTimeLabel(long time) {
        if(getWidth() > SHORT_LABELS) {
            timeLabel.setText(DateTimeUtil.formatDateTimeISOHighPrecision(time));
        }
        else {
            timeLabel.setText(DateTimeUtil.formatTimeHighPrecision(time));
        }
    }

    // in nanometers per second
    public void updateAmplitudeLabel(float amplitude) {
        // Converts nanometers per second to meters per second so SiPrefixedValue can choose the
        // prefix. The prefixed value is then printed with two decimals in a five-character field.
        SiPrefixedValue value = new SiPrefixedValue(amplitude * 1e-9f);
        amplitudeLabel.setText(String.format("%5.2f", value.getPrefixedValue())
                + value.getPrefix() + "m/s");
    }
}
