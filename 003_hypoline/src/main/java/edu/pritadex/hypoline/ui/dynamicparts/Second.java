/*
 * Shows one view that fills its single cell, chosen by HypoLine mode: getsBeamView in ARRAY mode,
 * the magnitude panel in MAGNITUDE mode, and the EpiMapDb's depth view in every other mode. update
 * clears the cell and rebuilds it, so call it after a mode change.
 */
package edu.pritadex.hypoline.ui.dynamicparts;

import edu.pritadex.hypoline.HypoLineManager;

import javax.swing.JComponent;

import info.clearthought.layout.TableLayout;

public class Second extends JComponent
{
    private static final long serialVersionUID = 1L;

    public Second()
    {
        setLayout(new TableLayout(new double[][]
        { { TableLayout.FILL }, { TableLayout.FILL } }));

        update();
    }


    public void update()
    {
        // Clears the cell first so that it never holds more than one view.
        removeAll();

        switch (HypoLineManager.INSTANCE.getConfig().getHypoLineMode())
        {
            case ARRAY:
                add(HypoLineManager.INSTANCE.getsBeamView(), "0, 0");
                break;
            case MAGNITUDE:
                add(HypoLineManager.INSTANCE.getMagnitudePanel(), "0, 0");
                break;
            default:
                // Covers every mode other than ARRAY and MAGNITUDE.
                add(HypoLineManager.INSTANCE.getEpiMapDb().getEpiDepth(),
                        "0, 0");
        }

        revalidate();
        repaint();
    }
}
