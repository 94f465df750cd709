/*
 * Holds one full-size cell whose content depends on the HypoLine mode. In ARRAY mode it shows the
 * view from getpBeamView. In every other mode it shows the EpiMapDb's zoom map, either embedded
 * here or in a separate 600x600 "Epizoom" window, depending on the pop-out flag.
 * switchPopoutStatus flips the flag and rebuilds. Closing the window calls it too, which puts the
 * map back in the panel.
 */
package edu.pritadex.hypoline.ui.dynamicparts;

import edu.pritadex.hypoline.HypoLineManager;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import info.clearthought.layout.TableLayout;

public class First extends JComponent
{
    private static final long serialVersionUID = 1L;
    private boolean zoomMapPoput = false;

    /**
     * Created once and reused for every pop-out; dispose hides it between uses.
     */
    private JFrame zoomMapFrame = new JFrame("Epizoom");


    public First()
    {
        setLayout(new TableLayout(new double[][]
        { { TableLayout.FILL }, { TableLayout.FILL } }));

        zoomMapFrame.setPreferredSize(new Dimension(600, 600));
        zoomMapFrame.setMinimumSize(zoomMapFrame.getPreferredSize());
        zoomMapFrame.setSize(zoomMapFrame.getPreferredSize());
        zoomMapFrame.setDefaultCloseOperation(
                WindowConstants.DO_NOTHING_ON_CLOSE);
        zoomMapFrame.addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowClosing(WindowEvent e)
            {
                switchPopoutStatus();
            }

        });

        update();
    }


    public void update()
    {
        removeAll();

        switch (HypoLineManager.INSTANCE.getConfig().getHypoLineMode())
        {
            case ARRAY:
                add(HypoLineManager.INSTANCE.getpBeamView(), "0, 0");
                break;
            default:
                if (!zoomMapPoput)
                {
                    zoomMapFrame.dispose();
                    // Adding the zoom map here also removes it from the frame, because a Swing
                    // component has only one parent.
                    add(HypoLineManager.INSTANCE.getEpiMapDb().getEpiZoom(),
                            "0, 0");
                }
                else
                {
                    // In pop-out mode the zoom map is moved into the frame, which leaves this
                    // panel's cell empty.
                    zoomMapFrame.setVisible(true);
                    zoomMapFrame.add(HypoLineManager.INSTANCE.getEpiMapDb()
                            .getEpiZoom());
                }
                break;
        }

        revalidate();
        repaint();
    }


    public void switchPopoutStatus()
    {
        zoomMapPoput = !zoomMapPoput;

        update();
    }
}
