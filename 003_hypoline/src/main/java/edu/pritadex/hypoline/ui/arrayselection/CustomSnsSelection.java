/*
 * Opens a blocking dialog with one checkbox for each non-null site of every active SNS. A box
 * starts ticked when its site ID is already in the config's custom site list. Ticking or unticking
 * a box changes the list returned by getCustomSites at that moment, so nothing has to be applied
 * when the dialog closes. When no SNS is active (index -1), each toggle also fires an "activeSNS"
 * property change on the config so that its listeners redraw.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.Site;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.ui.singlewindow.SingleWindowFrame;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import info.clearthought.layout.TableLayout;

public class CustomSnsSelection
{

    public CustomSnsSelection(SingleWindowFrame snsSel)
    {
        final List<String> activeSites = HypoLineManager.INSTANCE.getConfig()
                .getCustomSites();

        // Lets each listener read back the trace ID of its own checkbox.
        final Map<JCheckBox, String> checkSiteMap = new HashMap<>();

        TableLayout layout = new TableLayout();
        JPanel checkBoxes = new JPanel(layout);
        // Column 0 is left empty at minimum width; the checkboxes go in column 1.
        layout.insertColumn(0, TableLayout.MINIMUM);
        layout.insertColumn(1, TableLayout.FILL);
        int freeRow = 0;
        StationsKnowledge sk = SuiteManager.INSTANCE.getKnowledgebase()
                .getStationsKnowledge();
        for (SNS sns : sk.getAllActiveSNS())
        {
            for (Site site : sns.getAllSites())
            {
                if (site == null)
                {
                    continue;
                }
                // Holds only the site's own ID, so the inner loop runs once per site.
                List<String> traceIDs = new ArrayList<>();
                traceIDs.add(site.getId());

                for (final String traceID : traceIDs)
                {
                    final JCheckBox check = new JCheckBox(traceID);
                    check.setFocusable(false);
                    check.setSelected(activeSites.contains(traceID));
                    checkSiteMap.put(check, traceID);
                    // A new row is inserted at freeRow, which is then advanced, so the boxes
                    // appear in iteration order, one per row.
                    layout.insertRow(freeRow, TableLayout.MINIMUM);
                    checkBoxes.add(check, "1, " + freeRow);
                    check.addItemListener(new ItemListener()
                    {
                        @Override
                        public void itemStateChanged(ItemEvent event)
                        {
                            // Removal drops the first matching entry in the list.
                            if (check.isSelected())
                                activeSites.add(checkSiteMap.get(check));
                            else
                                activeSites.remove(checkSiteMap.get(check));

                            // The old and new values differ (false, true), so the event always
                            // fires; it is skipped only while a specific SNS is active.
                            if (HypoLineManager.INSTANCE.getConfig()
                                    .getActiveSNS() == -1)
                            {
                                HypoLineManager.INSTANCE.getConfig()
                                        .firePropertyChange("activeSNS", false,
                                                true);
                            }
                        };
                    });
                    freeRow++;
                }
            }
        }

        JScrollPane scroller = new JScrollPane(checkBoxes);
        // Scrolls 16 pixels per wheel or arrow step instead of the default small increment.
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        scroller.setPreferredSize(new Dimension(100, 200));

        // Blocks until the dialog is closed; the returned option is ignored because every change
        // has already been applied.
        JOptionPane.showConfirmDialog(snsSel, scroller,
                "Select traces for custom view",
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

}
