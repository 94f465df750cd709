/*
 * Shows the neighbouring mini-arrays as buttons placed on a 3x3 grid taken from the array position
 * matrix. It also rebuilds the manager's neighbour SNS list to match the buttons. Selection lives
 * only in the HypoLine config as an index into the active SNS array. A left click on a button sets
 * that index to the matching SNS. A right click on a button, or any click received by the panel,
 * sets it to -1. Either way the manager's station display is refreshed and the main frame's split
 * pane is reset. Call updateView whenever the position matrix changes.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.hypoline.HypoLineManager;
import edu.pritadex.hypoline.legacy.ArrayPositionWrapper;
import edu.pritadex.hypoline.ui.Legend;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import info.clearthought.layout.TableLayout;

/** Displays the neighbour mini arrays **/
public class ArraySelectionView extends ActivateableComponent
{
    private static final long serialVersionUID = 1L;
    /**
     * Gap in pixels, used both for the outer empty border and for the thin gap rows and columns
     * between grid cells.
     */
    private static int SPACING = 4;
    /**
     * Holds the buttons made by the most recent rebuild; it is cleared together with the panel's
     * children.
     */
    private final List<ArraySelectionButton> siteButtons;
    /** The stations knowledge. */
    private final StationsKnowledge sk;


    public ArraySelectionView()
    {
        siteButtons = new LinkedList<>();
        sk = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge();

        setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING,
                SPACING));
        // Acts only while the panel has keyboard focus; the buttons themselves are not focusable.
        addKeyListener(keyListener);
        /* Instantiate a mouse listener that resets the active SNS. */
        this.addMouseListener(overviewMouseListener);
        // Builds the first set of buttons at once, so a new view is filled without an extra call.
        updateView();
    }


    protected void listStations()
    {
        // Builds one ID per line for every active SNS, not only the neighbours shown on the grid.
        String m = "";
        for (SNS s : sk.getAllActiveSNS())
        {
            m += (s.getID() + "\n");
        }

        // A JTextArea is used so that the newline-separated list shows as several lines.
        JOptionPane.showMessageDialog(
                HypoLineManager.INSTANCE.getHlApp().getMainFrame(),
                new JTextArea(m), "List of mini-arrays",
                JOptionPane.PLAIN_MESSAGE);
    }


    public void updateView()
    {
        initNeighbourArraySelection();
        // Children were replaced, so the layout must be redone before repainting.
        revalidate();
        repaint();
    }


    /** Initializes the neighbour selection view. */
    private void initNeighbourArraySelection()
    {
        // Cleared first so the neighbour list and the view hold exactly the SNS that get a button
        // below.
        HypoLineManager.INSTANCE.getAllNeighbourSNS().clear();
        // All three collections are emptied together so that the panel, siteButtons and the
        // neighbour list never keep entries from an earlier matrix.
        removeAll();
        siteButtons.clear();
        // Five columns and five rows: the FILL tracks at indices 0, 2 and 4 hold the buttons, and
        // the SPACING tracks at 1 and 3 are gaps, giving a 3x3 grid of equal cells.
        TableLayout tl = new TableLayout();
        tl.insertColumn(0, TableLayout.FILL);
        tl.insertColumn(1, SPACING);
        tl.insertColumn(2, TableLayout.FILL);
        tl.insertColumn(3, SPACING);
        tl.insertColumn(4, TableLayout.FILL);

        tl.insertRow(0, TableLayout.FILL);
        tl.insertRow(1, SPACING);
        tl.insertRow(2, TableLayout.FILL);
        tl.insertRow(3, SPACING);
        tl.insertRow(4, TableLayout.FILL);
        this.setLayout(tl);

        /* Create a button for each neighbour. */
        int i = 0;
        for (ArrayPositionWrapper.PositionMatrixElement e : HypoLineManager.INSTANCE
                .getArrayPositionWrapper().getPositionMatrix())
        {
            // Empty matrix positions get no button, so their grid cell stays blank.
            if (e.sns == null)
            {
                continue;
            }

            ArraySelectionButton label = new ArraySelectionButton(e.sns);
            siteButtons.add(label);
            label.addMouseListener(arrSelMouseListener);
            HypoLineManager.INSTANCE.getAllNeighbourSNS().add(e.sns);
            // Matrix coordinates are doubled to skip the gap tracks. For example, col 1 and row 2
            // become the constraint "2,4", which is the middle column of the bottom row.
            add(label, String.format("%d,%d", 2 * e.col, 2 * e.row));
            i++;
        }
    }


    KeyListener keyListener = new KeyListener()
    {
        @Override
        public void keyTyped(KeyEvent arg0)
        {
        }


        @Override
        public void keyReleased(KeyEvent e)
        {
            // Only key releases are handled. L lists the mini-arrays, and F1 opens a legend: the
            // master-event one with Alt held, otherwise the SNS map one.
            switch (e.getKeyCode())
            {
            case KeyEvent.VK_L:
                listStations();
                break;
            case KeyEvent.VK_F1:
                if (e.isAltDown())
                {
                    Legend.legendf1(Legend.WindowName.MASTEREVENT);
                }
                else
                {
                    Legend.legendf1(Legend.WindowName.SNSMAP);
                }
                break;
            }
        }


        @Override
        public void keyPressed(KeyEvent arg0)
        {
        }
    };

    MouseListener overviewMouseListener = new MouseListener()
    {
        @Override
        public void mouseReleased(MouseEvent arg0)
        {
        }


        @Override
        public void mousePressed(MouseEvent arg0)
        {
        }


        @Override
        public void mouseExited(MouseEvent arg0)
        {
        }


        @Override
        public void mouseEntered(MouseEvent arg0)
        {
        }


        @Override
        public void mouseClicked(MouseEvent e)
        {
            /* Reset the active SNS to -1 */
            HypoLineManager.INSTANCE.getConfig().setActiveSNS(-1);
            // Refreshed only after the config change, so the display reads the new index.
            HypoLineManager.INSTANCE.updateSelectedStationDisplay();
            HypoLineManager.INSTANCE.getHlApp().getMainFrame().resetSplitPane();
        }
    };

    MouseListener arrSelMouseListener = new MouseListener()
    {
        @Override
        public void mouseReleased(MouseEvent arg0)
        {
        }


        @Override
        public void mousePressed(MouseEvent arg0)
        {
        }


        @Override
        public void mouseExited(MouseEvent arg0)
        {
        }


        @Override
        public void mouseEntered(MouseEvent arg0)
        {
        }


        @Override
        public void mouseClicked(MouseEvent e)
        {
            // This listener is attached only to ArraySelectionButton instances in
            // initNeighbourArraySelection, so the event source is always one of them.
            ArraySelectionButton label = (ArraySelectionButton) e.getSource();

            if (e.getButton() == MouseEvent.BUTTON1)
            {
                /* Activate the SNS that matches the clicked button */
                for (int i = 0; i < sk.getAllActiveSNS().length; i++)
                {
                    SNS s = sk.getAllActiveSNS()[i];
                    if (s.getID().equals(label.getText()))
                    {
                        /* Update the HypoLine manager. */
                        HypoLineManager.INSTANCE.getConfig().setActiveSNS(i);
                        HypoLineManager.INSTANCE.updateSelectedStationDisplay();
                        HypoLineManager.INSTANCE.getHlApp().getMainFrame()
                                .resetSplitPane();
                        break;
                    }
                }
            }
            else if (e.getButton() == MouseEvent.BUTTON3)
            {
                /* Deactivate the selection and plot the original map. */
                HypoLineManager.INSTANCE.getConfig().setActiveSNS(-1);
                HypoLineManager.INSTANCE.updateSelectedStationDisplay();
                HypoLineManager.INSTANCE.getHlApp().getMainFrame()
                        .resetSplitPane();
            }
        }
    };

}
