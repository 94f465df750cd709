/*
 * Builds a help window that lists the SonoView and TraceView key bindings as two titled HTML
 * tables, and lets callers flash both table panels red for a moment. The constructor builds the
 * content through getHelpPanel, which fills the two shared panel fields. It then binds Escape to
 * hide the window and packs the window to its preferred size. Later, blink recolours those same
 * two panels and uses a one-shot Swing timer, kept in blinkTimer, to restore their colour after
 * 100 ms.
 */
package edu.pritadex.sonoview.swing;

import edu.pritadex.commons.themes.ThemeManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import java.awt.event.KeyEvent;

public class SonoViewHelp extends JFrame {

    private static final String TITLE = "Sonoview & TraceView Help";
    /**
     * These are fields rather than locals because getHelpPanel fills them and blink recolours them
     * later.
     */
    final JPanel svPanel = new JPanel();
    final JPanel tvPanel = new JPanel();
    /**
     * Holds the most recent one-shot timer created by blink, and is null until blink is first
     * called. While it is still running it is reused, so repeated calls extend one highlight
     * instead of starting several.
     */
    private Timer blinkTimer;

    /**
     * Constructor method
     */
    public SonoViewHelp() {
        super(TITLE);
        // Hiding instead of disposing keeps this instance and its content for the next time it is
        // shown; Escape below does the same.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // The panels are made opaque so that the background colour set by blink is actually
        // painted behind the labels.
        svPanel.setOpaque(true);
        tvPanel.setOpaque(true);

        add(getHelpPanel());

        // hide on ESC
        InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = this.getRootPane().getActionMap();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in this window has focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape_event");
        actionMap.put("escape_event", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        // Sizes the window to the preferred size of the help panel, whose tables are fixed at
        // 500px wide.
        pack();
    }

    private JPanel getHelpPanel() {
        //Layout / Header
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        final Font font = new Font("Dialog", Font.PLAIN, 15);

        // Set Border
        panel.setBorder(SonoViewBorderFactory.getSonoViewBorder());

        //SonoView Help
        JLabel label = new JLabel();
        panel.add(svPanel);
        svPanel.add(label);
        svPanel.setBorder(BorderFactory.createTitledBorder("SonoView"));
        label.setFont(font);
        // Lines ending in a backslash are joined, so the label receives one HTML string. The tabs
        // are collapsed as ordinary HTML whitespace and only line up the source.
        String svText = """
                <html>\t<table width='500px' cellspacing='1px'> \
                <tr><td><b>LMB on Sonogram</b></td> \t\t<td>selected current [candidate] event</td></tr>\
                <tr><td><b>ctrl + LMB on Sonogram</b></td><td> create new candidate event on existing event</td></tr>\
                <tr><td><b>&uarr;, &darr;</b></td> \t\t<td>show next/previous page of Supersonograms</td></tr>\
                <tr><td><b>ctrl + &uarr;, ctrl + &darr;</b></td> <td>show next/previous row of Supersonograms</td></tr>\
                <tr><td><b>j</b></td> \t\t\t\t\t<td>jump to date</td></tr>\
                <tr>&nbsp;</tr>\
                <tr><td><b>&rarr;, &larr;</b></td> \t\t<td>jump to next/previous event</td></tr>\
                <tr><td><b>l</b></td> \t\t\t\t\t<td>list events </td></tr>\
                <tr><td><b>m</b></td> \t\t\t\t\t<td>mask/show event markers in Supersonogram </td></tr>\
                <tr><td><b>w,e,d</b></td>\t\t\t\t<td>Write/Edit/Delete current event [candidate]</td></tr>\
                <tr>&nbsp;</tr>\
                <tr><td><b>PageUp,PageDown</b>\t\t\t</td> <td>increase/decrease length of current [candidate] event</td></tr>\
                <tr>&nbsp;</tr>\
                </table>\
                </html>\
                """;
        label.setText(svText);

        //TraceView Help
        JLabel label1 = new JLabel();
        panel.add(tvPanel);
        tvPanel.add(label1);
        tvPanel.setBorder(BorderFactory.createTitledBorder("TraceView"));
        label1.setFont(font);
        String tvText = """
                <html>\t<table width='500px' cellspacing='1px'> \
                <tr><td><b>c</b></td> \t\t\t\t\t<td>toggle common scaling length</td></tr>\
                <tr><td><b>h</b></td> \t\t\t\t\t<td>toggle horizontal traces</td></tr>\
                <tr><td><b>a</b></td> \t\t\t\t\t<td>toggle Aux traces</td></tr>\
                <tr><td><b>G,g</b></td> \t\t\t\t\t<td>increase/decrease gain </td></tr>\
                <tr><td><b>ctrl + g</b></td> \t\t\t<td>reset gain </td></tr>\
                <tr><td><b>0-5</b></td> \t\t\t\t\t<td>toggle filter band</td></tr>\
                </table>\
                </html>\
                """;
        label1.setText(tvText);

        return panel;
    }

    /**
     * <p>Briefly highlights the help panels to direct the operator to the key bindings.</p>
     */
    public void blink() {
        // The highlight colour is read from the current theme on every call, so a theme change
        // shows on the next blink.
        final Color hypolineRed = ThemeManager.getInstance().getTheme().getHypolineRed();
        // While an earlier blink is still pending, restarting its timer pushes the restore back
        // another 100 ms. The old colour is not read again, which matters because at that moment
        // the panels show the highlight colour.
        if (blinkTimer != null && blinkTimer.isRunning()) {
            blinkTimer.restart();
            return;
        }
        // This is captured before recolouring, and both panels are restored to this one value
        // taken from tvPanel.
        final Color oldcol = tvPanel.getBackground();
        Timer timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof Timer) {
                    tvPanel.setBackground(oldcol);
                }
                svPanel.setBackground(oldcol);
            }
        });
        // The timer fires once, 100 ms after start, on the event dispatch thread, as every Swing
        // timer does.
        timer.setRepeats(false);
        blinkTimer = timer;

        tvPanel.setBackground(hypolineRed);
        svPanel.setBackground(hypolineRed);
        timer.start();
    }
}
