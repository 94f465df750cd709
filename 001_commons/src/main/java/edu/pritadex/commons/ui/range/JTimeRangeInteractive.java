/*
 * Wraps a time range selection with event markers and lets the mouse wheel and arrow keys scroll
 * the shared global event window. Both handlers read the window length from the event window model
 * obtained from the suite manager and move its start time, so every component observing that model
 * sees the shift. The model passed to setModel goes only to the embedded selection.
 */
package edu.pritadex.commons.ui.range;

import edu.pritadex.commons.suite.EventWindowModel;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.ui.ActivateableComponent;
import edu.pritadex.commons.ui.BoundedLongRangeModel;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class JTimeRangeInteractive extends ActivateableComponent {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    
    private final EventWindowModel ewm = SuiteManager.INSTANCE.getGlobalEventWindowModel();
    
    JTimeRangeSelection timeSel;
    
    
    public JTimeRangeInteractive() {
        super();
        timeSel = new JTimeRangeSelection();
        timeSel.setShowEventMarkers(true);
        
        // One column and any number of rows, so the single selection child fills the whole
        // component.
        setLayout(new GridLayout(0, 1));
        
        // The listener fields declared below are initialized after super() and before this body
        // runs, so they are not null here. Key events arrive only while this component holds
        // keyboard focus.
        addKeyListener(keyListener);
        addMouseWheelListener(mouseWheelListener);
        add(timeSel);
    }

    private MouseWheelListener mouseWheelListener = new MouseWheelListener() {
        @Override
        public void mouseWheelMoved(final MouseWheelEvent e) {
            int rot = e.getWheelRotation();
            long increment = ewm.getLength();
            
            // Only the sign of the rotation counts: negative steps forward by one whole window
            // length, positive steps back, zero leaves the window in place.
            if (rot < 0) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() + increment);
            } else if (rot > 0) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() - increment);
            }
        }
    };
    
    private KeyListener keyListener = new KeyListener() {
        
        public void keyPressed(KeyEvent e) {
            
        }
        
        public void keyReleased(KeyEvent e) {
            long increment = ewm.getLength();
            ewm.getStartEpochTimeMs();
            long time = 10000;
            // Plain arrows move the window by half its length and Ctrl plus an arrow by a
            // twentieth: a 60000 ms window steps 30000 ms or 3000 ms. Other keys do nothing.
            if (e.getKeyCode() == KeyEvent.VK_LEFT && !e.isControlDown()) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() - increment / 2);
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT && !e.isControlDown()) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() + increment / 2);
            } else if (e.getKeyCode() == KeyEvent.VK_LEFT && e.isControlDown()) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() - increment / 20);
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT && e.isControlDown()) {
                ewm.setStartEpochTimeMs(ewm.getStartEpochTimeMs() + increment / 20);
            }
        }
        
        public void keyTyped(KeyEvent e) {
            
        }
    };

    public void setModel(BoundedLongRangeModel model) {
        timeSel.setModel(model);
    }

}
