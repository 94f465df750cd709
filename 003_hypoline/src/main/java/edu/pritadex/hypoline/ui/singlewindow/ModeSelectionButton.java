package edu.pritadex.hypoline.ui.singlewindow;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineConfiguration;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * Button that describes the current applications mode and sets the mode it is
 * associated with as the current mode once it is clicked on.
 */
public class ModeSelectionButton extends JMenuItem {

  /**
   * generated serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * the mode this button represents and sets active when clicked on.
   */
  private final HypoLineConfiguration.HypoLineMode mode;

  /**
   * all buttons, used to repaint them when mode is changed.
   */
  private static final List<ModeSelectionButton> buttons = new LinkedList<>();

  /**
   * constructs a new {@link ModeSelectionButton} with a given text and the mode
   * it is associated with.
   *
   * @param text
   *          the text painted into the button. cannot be {@code null}.
   * @param mode
   *          the mode the button is associated with. cannot be {@code null}.
   */
  public ModeSelectionButton(final String text, final HypoLineConfiguration.HypoLineMode mode) {
    super(text);
    this.mode = mode;
    // Without opacity the highlight background set in paintComponent would not be filled.
    this.setOpaque(true);
    // This keeps the menu bar from stretching the item beyond its preferred width.
    this.setMaximumSize(this.getPreferredSize());
    // Every constructed button is kept here and none is ever removed, so a click reaches all of
    // them.
    buttons.add(this);

    this.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent event) {
        // The mode must be stored first, as resetSplitPane reads it back from the configuration.
        HypoLineManager.INSTANCE.getConfig().setHypoLineMode(mode);
        HypoLineManager.INSTANCE.getHlApp().getMainFrame().resetSplitPane();
        // Buttons for the newly chosen mode are skipped; the others repaint so a former highlight
        // disappears.
        for (final ModeSelectionButton button : buttons) {
          if (button.mode == mode) {
            continue;
          }
          button.repaint();
        }
      }
    });

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paintComponent(final Graphics g) {
    // For the active mode the colours are swapped only for this paint and restored afterwards, so
    // the stored colours never change.
    if (HypoLineManager.INSTANCE.getConfig().getHypoLineMode() != this.mode) {
      super.paintComponent(g);
      return;
    }
    final SuiteTheme theme = ThemeManager.getInstance().getTheme();
    final Color previousForeground = this.getForeground();
    final Color previousBackground = this.getBackground();
    this.setBackground(theme.getHypolineRed());
    this.setForeground(previousBackground);
    super.paintComponent(g);
    this.setForeground(previousForeground);
    this.setBackground(previousBackground);
  }
}
