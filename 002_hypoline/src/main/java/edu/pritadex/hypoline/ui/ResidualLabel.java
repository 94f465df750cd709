/*
 * Shows each site's P residual as an HTML table in a centred label, from
 * EpicenterSearch.residualsById and the controller's epiModel. The constructor fills it once, and
 * afterwards only refresh rebuilds the whole text.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.commons.model.Site;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpicenterSearch;

import java.util.HashMap;

import javax.swing.JLabel;

public final class ResidualLabel extends JLabel {
    private static final long serialVersionUID = 1L;
    /**
     * Plain rows use three decimals, the reference row one and the RMS row five, so 0.12345 prints
     * as 0.123, 0.1 and 0.12345.
     */
    private String rowFormat = "<tr align=\"CENTER\"><td>%s</td><td>%.3f&#8239s</td><td></td></tr>";
    private String referenceRowFormat = "<tr align=\"CENTER\"><td>%s</td><td>%.1f&#8239s</td><td>reference</td></tr>";
    private String rmsRowFormat = "<tr align=\"LEFT\" style=\"border-top: 1px solid;\\\" align=\"CENTER\"><td><b>RMS</b></td><td><b>%.5f&#8239s</b> </td></tr>";

    public ResidualLabel() {
        super("", JLabel.CENTER);
        refresh();
    }

    public final void refresh() {
        HashMap<String, Double> residualsById;
        Site best;
        // Any exception while reaching the model, the residuals or the best site gives the same
        // text as an empty residual map.
        try {
            EpicenterSearch eq = HypoLineController.getInstance().mainWindow.epiMap.epiModel;
            residualsById = EpicenterSearch.residualsById();
            best = eq.bestSite;
        } catch (Exception e) {
            setText("No epicenter/pick set");
            return;
        }
        if (residualsById.isEmpty()) {
            setText("No epicenter/pick set");
            return;
        }

        StringBuilder sb = new StringBuilder("<html><table>");
        sb.append("<tr align=\"LEFT\" style=\"border-bottom: 1px solid;\"><th>Site</th><th>P<sub>resid.</sub></th></tr>");
        // HashMap order is unspecified, so rows are not sorted. The row whose id equals the best
        // site's id is marked as reference.
        for (String id : residualsById.keySet()) {
            double residual = residualsById.get(id).doubleValue();
            if (best.getId().equals(id))
                sb.append(referenceRowFormat.formatted(id, residual));
            else
                sb.append(rowFormat.formatted(id, residual));
        }
        // The RMS row appears only with at least two residuals.
        if (residualsById.size() > 1)
            sb.append(rmsRowFormat.formatted(HypoLineController.getInstance().mainWindow.epiMap.epiModel.getMisfit()));
        sb.append("</table></html>");
        setText(sb.toString());
        repaint();
    }

}
