/*
 * Builds a label showing a sensor's name, with an HTML tooltip listing the trace ids of the
 * sensor's centre vertical, centre horizontal and auxiliary vertical traces. Each group is tinted
 * with its theme colour, the same colours the plot uses. A group is marked with "*" when the view
 * currently hides that kind of trace, and a footnote explains the mark. The tooltip text is built
 * once, in the constructor. Later changes to the show flags or the theme therefore appear only
 * when the label is created again, which happens on each frame update.
 */
package edu.pritadex.sonoview.traceview.swing;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.traceview.TraceViewModel;
import edu.pritadex.sonoview.traceview.TraceViewSnsModel;
import edu.pritadex.sonoview.traceview.TraceViewTraceModel;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.border.EmptyBorder;

public class TraceViewSnsLabel extends JLabel {

    private TraceViewSnsModel snsModel;

    public TraceViewSnsLabel(TraceViewSnsModel model) {
        super(model.getSnsName());
        this.setBorder(new EmptyBorder(4, 4, 4, 4));
        this.snsModel = model;
        this.setToolTipText(getTooltipText());
    }

    /**
     * getRGB packs the colour as ARGB, and substring(2) drops the alpha digits. For example,
     * opaque red 0xFFFF0000 becomes "#FF0000".
     */
    private String toHex(Color color) {
        String hex = "#"
                + Integer.toHexString(color.getRGB()).substring(2)
                .toUpperCase();
        return hex;
    }

    private String getTooltipText() {
        SonoViewManager.getInstance().getSettingsManager().getUserConfiguration();
        SuiteTheme theme = ThemeManager.getInstance().getTheme();

        TraceViewModel tvm = snsModel.getTraceViewModel();
        // Once any group is hidden, this flag stays true, so the footnote is added at most once at
        // the end.
        boolean showHiddenMark = false;
        String hiddenMark = "";

        String tooltip = "<html>";
        // ------------------------------------------------------------- Z Center
        tooltip += "<b>Center vertical</b>:<br>";
        tooltip += "<font color=" + toHex(theme.getZCenterColor()) + ">";
        tooltip += snsModel.getZCenter().getTraceId();
        tooltip += "</font><br>";


        // ------------------------------------------------------------- H Center
        if (tvm.isShowHorizontalTraces()) {
            // The mark is reset for each group, so a "*" from the horizontal group does not carry
            // over to the auxiliary group.
            hiddenMark = "";
        } else {
            hiddenMark = "*";
            showHiddenMark = true;
        }
        tooltip += "<b>Center horizontal" + hiddenMark + "</b>:<br>";
        tooltip += "<font color=" + toHex(theme.getHCenterColor()) + ">";

        // An empty group shows "none" in place of a trace id.
        if (snsModel.getHCenter().size() == 0) {
            tooltip += "<em>none</em><br>";
        }

        for (TraceViewTraceModel trace : snsModel.getHCenter()) {
            tooltip += trace.getTraceId() + "<br>";
        }
        tooltip += "</font>";


        // ---------------------------------------------------------------- Z Aux
        if (tvm.isShowAuxTraces()) {
            hiddenMark = "";
        } else {
            hiddenMark = "*";
            showHiddenMark = true;
        }
        tooltip += "<b>Auxiliary vertical" + hiddenMark + "</b>:<br>";
        tooltip += "<font color=" + toHex(theme.getZSatteliteColor()) + ">";

        if (snsModel.getZAux().size() == 0) {
            tooltip += "<em>none</em><br>";
        }

        for (TraceViewTraceModel trace : snsModel.getZAux()) {
            tooltip += trace.getTraceId() + "<br>";
        }
        tooltip += "</font>";

        // The footnote line is added only when at least one group was marked hidden.
        if (showHiddenMark) {
            tooltip += "<br>* <em>[traces hidden]</em>";
        }
        tooltip += "</html>";
        return tooltip;
    }

    @Override
    public JToolTip createToolTip() {
        return super.createToolTip();
    }
}
