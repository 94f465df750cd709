/*
 * Fills its single cell with the map from the EpiMapDb's getEpiMap, whatever the HypoLine mode is,
 * because ARRAY falls through to default. update clears the cell and adds the map again.
 */
package edu.pritadex.hypoline.ui.dynamicparts;

import edu.pritadex.hypoline.HypoLineManager;

import javax.swing.JComponent;

import info.clearthought.layout.TableLayout;

public class Zero extends JComponent
{
    private static final long serialVersionUID = 1L;

    public Zero()
    {
        setLayout(new TableLayout(new double[][]
        { { TableLayout.FILL }, { TableLayout.FILL } }));

        update();
    }


    public void update()
    {
        // Clears the cell before adding, so it holds the map only once.
        removeAll();

        switch (HypoLineManager.INSTANCE.getConfig().getHypoLineMode())
        {
            case ARRAY:
            default:
                add(HypoLineManager.INSTANCE.getEpiMapDb().getEpiMap(), "0, 0");
        }

        repaint();
    }
}
