/*
 * Binds the SonoView keyboard shortcuts on a frame's root pane, mapping each key to a named
 * action. Each action forwards to the main frame, to the SonoViewManager singleton or to the
 * TraceView model. The constructor only stores the collaborators; register does all the work and
 * can be called on any frame, so the same keys can work in several windows. Navigation and
 * event-editing keys delegate to JSonoViewMainFrame methods. The TraceView keys change the
 * TraceViewModel, record the new state on the current pattern through SonoViewManager, and call
 * tv.update to redraw.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.detection.TraceViewState.FilterType;
import edu.pritadex.sonoview.SonoViewConfiguration;
import edu.pritadex.sonoview.SonoViewManager;
import edu.pritadex.sonoview.traceview.TraceView;
import edu.pritadex.sonoview.traceview.TraceViewModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * <p>Factory which registers hotkeys on the given Frame.</p>
 */
public class SonoViewHotkeyFactory
{

    /**
     * The model is fetched from this view each time a TraceView key is pressed rather than cached
     * when the keys are registered.
     */
    private final TraceView tv;
    private final JSonoViewMainFrame svFrame;
    private final EventList evFrame;

    /**
     * Public constructor.
     * @param svFrame the SonoView main frame
     * @param tv the TraceView to work on
     * @param evFrame the eventlist to work on
     */
    public SonoViewHotkeyFactory(JSonoViewMainFrame svFrame, TraceView tv, EventList evFrame)
    {
        this.tv = tv;
        this.svFrame = svFrame;
        this.evFrame = evFrame;
    }

    /**
     * Registers all hotkeys provided by this Factory on the given frame.
     *
     * @param frame the frame to register the hotkeys on
     */
    public void register(JFrame frame)
    {
        // Bindings go on the root pane with WHEN_IN_FOCUSED_WINDOW, so they fire whichever
        // component in the frame has focus. The exception is a focused component with its own
        // binding for the same key, which Swing checks first.
        InputMap inputMap = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = frame.getRootPane().getActionMap();

        // Open help dialog
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "show_help");
        actionMap.put("show_help", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.helpDialogMenueItemActionPerformed(evt);
            }
        });
        // Open event list
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0), "show_event_list");
        actionMap.put("show_event_list", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                SonoViewManager.getInstance().forceOpenEventList();
            }
        });
        // next page
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "large_down");
        actionMap.put("large_down", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.onePageDownActionPerformed();
            }
        });
        // prev page
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "large_up");
        actionMap.put("large_up", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.onePageUpActionPerformed();
            }
        });
        // next line
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK), "small_down");
        actionMap.put("small_down", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.oneLineDownActionPerformed();
            }
        });
        // prev line
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK), "small_up");
        actionMap.put("small_up", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.oneLineUpActionPerformed();
            }
        });
        // next event
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "next_event");
        actionMap.put("next_event", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.nextEventActionPerformed(evt);
            }
        });
        // prev event
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "prev_event");
        actionMap.put("prev_event", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.prevEventActionPerformed(evt);
            }
        });
        // + PageUp/PageDown- change length of CurrEvt
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "enlarge_selection");
        actionMap.put("enlarge_selection", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.resizeSelectionActionPerformed(true);
            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "shrink_selection");
        actionMap.put("shrink_selection", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.resizeSelectionActionPerformed(false);
            }
        });
        // show/hide event markers
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), "show_ev_markers");
        actionMap.put("show_ev_markers", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // Fetches the user configuration on each press and inverts its markers flag.
                // Unlike the TraceView keys, this action calls no update or repaint itself.
                SonoViewConfiguration config = SonoViewManager.getInstance().getSettingsManager().getUserConfiguration();
                config.setShowMarkers(!config.getShowMarkers());
            }
        });
        // QuickPattern
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), "quick_pattern");
        actionMap.put("quick_pattern", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.quickSaveEventAction(evt);
            }
        });
        // delete pattern
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "delete_pattern");
        actionMap.put("delete_pattern", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.deleteEventAction();
            }
        });
        // Detailed Pattern
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), "detailed_pattern");
        actionMap.put("detailed_pattern", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                svFrame.editEventAction();
            }
        });
        // TraceViewConfiguration
        // Toggle Common Scaling
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), "tv_common_scaling");
        actionMap.put("tv_common_scaling", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Common scaling redraws before the state is recorded on the pattern, the reverse
                // of the order used by the other TraceView actions.
                TraceViewModel cfg = tv.getTraceViewModel();
                cfg.setCommonScaling(!cfg.isCommonScaling());
                tv.update();
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
            }
        });
        // None filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_0, 0), "tv_filter_NONE");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), "tv_filter_NONE");
        actionMap.put("tv_filter_NONE", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 0 always sets NONE rather than toggling, so pressing it twice still leaves the
                // filter off.
                tv.getTraceViewModel().setFilter(FilterType.NONE);
                tv.update();
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
            }
        });
        // FIRST filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0), "tv_filter_FIRST");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), "tv_filter_FIRST");
        actionMap.put("tv_filter_FIRST", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pressing a band's key selects that band, and pressing it again while it is
                // already the filter clears back to NONE. For example, 1 then 1 gives FIRST then
                // NONE, while 1 then 2 gives FIRST then SECOND.
                TraceViewModel traceViewState = tv.getTraceViewModel();
                FilterType selected = FilterType.FIRST;
                if (traceViewState.getFilter() != selected) {
                    traceViewState.setFilter(selected);
                } else {
                    traceViewState.setFilter(FilterType.NONE);
                }
                // The state is stored on the current pattern before the view is redrawn.
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // SECOND filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0), "tv_filter_SECOND");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), "tv_filter_SECOND");
        actionMap.put("tv_filter_SECOND", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This is the same toggle as the FIRST filter with only the constant changed, so
                // the five digit actions have to be edited together.
                TraceViewModel traceViewState = tv.getTraceViewModel();
                FilterType selected = FilterType.SECOND;
                if (traceViewState.getFilter() != selected) {
                    traceViewState.setFilter(selected);
                } else {
                    traceViewState.setFilter(FilterType.NONE);
                }
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // THIRD filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0), "tv_filter_THIRD");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), "tv_filter_THIRD");
        actionMap.put("tv_filter_THIRD", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TraceViewModel traceViewState = tv.getTraceViewModel();
                // Pressing 3 twice in a row ends at NONE; pressing 3 after another band switches
                // straight to THIRD.
                FilterType selected = FilterType.THIRD;
                if (traceViewState.getFilter() != selected) {
                    traceViewState.setFilter(selected);
                } else {
                    traceViewState.setFilter(FilterType.NONE);
                }
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // FOURTH filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0), "tv_filter_FOURTH");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), "tv_filter_FOURTH");
        actionMap.put("tv_filter_FOURTH", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TraceViewModel traceViewState = tv.getTraceViewModel();
                // Pressing 4 while FOURTH is already active clears the filter instead of
                // reapplying it.
                FilterType selected = FilterType.FOURTH;
                if (traceViewState.getFilter() != selected) {
                    traceViewState.setFilter(selected);
                } else {
                    traceViewState.setFilter(FilterType.NONE);
                }
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // FIFTH filter
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0), "tv_filter_FIFTH");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), "tv_filter_FIFTH");
        actionMap.put("tv_filter_FIFTH", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TraceViewModel traceViewState = tv.getTraceViewModel();
                // FIFTH follows the same rule: the first press selects it and a second consecutive
                // press clears it.
                FilterType selected = FilterType.FIFTH;
                if (traceViewState.getFilter() != selected) {
                    traceViewState.setFilter(selected);
                } else {
                    traceViewState.setFilter(FilterType.NONE);
                }
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // Show Auxilliary Traces
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), "tv_toggle_aux_traces");
        actionMap.put("tv_toggle_aux_traces", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each press flips the current value, so two presses restore the original state,
                // and each press is stored on the current pattern.
                TraceViewModel traceViewState = tv.getTraceViewModel();
                traceViewState.setShowAuxTraces(!traceViewState.isShowAuxTraces());
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // Show Horizontal Component Traces
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), "tv_toggle_horizontal_traces");
        actionMap.put("tv_toggle_horizontal_traces", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TraceViewModel traceViewState = tv.getTraceViewModel();
                // Like the aux toggle, this reads the flag from the live model and writes back its
                // inverse before recording and redrawing.
                traceViewState.setShowHorizontalTraces(!traceViewState.isShowHorizontalTraces());
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // Increase Trace Gain
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), "increase_gain");
        actionMap.put("increase_gain", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tv.getTraceViewModel().changeGain(true);
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // Decrease gain
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.SHIFT_DOWN_MASK), "decrease_gain");
        actionMap.put("decrease_gain", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tv.getTraceViewModel().changeGain(false);
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
        // Reset Gain
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK), "reset_gain");
        actionMap.put("reset_gain", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tv.getTraceViewModel().resetGain();
                SonoViewManager.getInstance().addTraceViewStateToCurrentPattern();
                tv.update();
            }
        });
    }
}
