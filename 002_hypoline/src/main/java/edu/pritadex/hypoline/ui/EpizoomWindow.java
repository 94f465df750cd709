/*
 * Builds a 600 by 600 frame titled Epizoom that is tied to the controller's main window. Pressing
 * its close button calls the main window's close instead of hiding this frame. Resizing it
 * refreshes the main window's epiMap and passes the companion view's bounds back to it before
 * repainting. Both listeners reach the window through HypoLineController.getInstance(), so that
 * singleton's mainWindow and epiMap must exist when the events fire.
 */
package edu.pritadex.hypoline.ui;

import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.hypoline.HypoLineController;
import edu.pritadex.hypoline.epimap.EpiMapBase;
import edu.pritadex.hypoline.epimap.EpiMapView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public final class EpizoomWindow extends JFrame implements ManagedWindow {
    private static final long serialVersionUID = 1L;
    private WindowListener closeListener = new WindowAdapter() {
        @Override
        public final void windowClosing(WindowEvent event) {
            HypoLineController.getInstance().mainWindow.close();
        }
    };
    private ComponentListener resizeListener = new ComponentListener() {

        @Override
        public final void componentResized(ComponentEvent e) {
            HypoLineController.getInstance().mainWindow.epiMap.refresh();
            // The companion view must be an EpiMapBase, or the casts throw ClassCastException. Its
            // current bounds are passed back unchanged, so setVisibleBounds runs again after every
            // resize.
            EpiMapView companionView = HypoLineController.getInstance().mainWindow.epiMap.companionView;
            ((EpiMapBase) companionView).setVisibleBounds(((EpiMapBase) companionView).getVisibleBounds());
            companionView.repaint();
        }

        @Override
        public final void componentHidden(ComponentEvent e) {
        }

        @Override
        public final void componentMoved(ComponentEvent e) {
        }

        @Override
        public final void componentShown(ComponentEvent e) {
        }
    };

    public EpizoomWindow() {
        super("Epizoom");
        setPreferredSize(new Dimension(600, 600));
        setLayout(new BorderLayout());
        // Minimum and current size both come from the preferred size, so the frame opens at 600 by
        // 600 and cannot be shrunk below that.
        setMinimumSize(getPreferredSize());
        setSize(getPreferredSize());
        // DO_NOTHING_ON_CLOSE leaves closing entirely to closeListener. Otherwise Swing's default
        // would also hide this frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(closeListener);
        addComponentListener(resizeListener);
        SwingUtil.registerWindow(this, ManagedWindow.class);
    }
}
