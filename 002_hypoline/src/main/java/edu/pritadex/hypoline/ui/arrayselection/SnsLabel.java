/*
 * Paints one station's ID as a grid cell, filled with the theme's selection, active or inactive
 * background and the text centered in a bold font shrunk to fit the cell. The fitted font and text
 * position are cached and recomputed only when the cache is null, which holds on first paint and
 * after every resize.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.swing.SwingUtil;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public final class SnsLabel extends JLabel {

  private static final long serialVersionUID = 1L;
  private final boolean hasSatellites;
  /**
   * Null forces the next paint to refit the font and recompute textX and textY; the resize
   * listener resets it.
   */
  Font fittedFont = null;
  private int textX = 0;
  private int textY = 0;

  public SnsLabel(SNS sns) {
    super();
    setFocusable(false);
    setText(sns.getID());
    setHorizontalAlignment(JLabel.CENTER);
    setBorder(BorderFactory.createEmptyBorder());

    // Fixed at construction, so the label's colour follows the satellites the station had then.
    hasSatellites = !sns.getAllSatellites().isEmpty();

    // When the label is resized, mark it so it knows to refit its internal string to the new size
    // the next time it paints itself.
    this.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent evt) {
        fittedFont = null;
      }
    });
  }

  @Override
  protected void paintComponent(Graphics g) {
    final Graphics2D g2 = ((Graphics2D) g);
    // Use high quality rendering.
    SwingUtil.setRenderQuality(g2, SwingUtil.RenderQuality.HIGH);

    final Theme theme = ThemeManager.getInstance().currentTheme;

    final String activeSnsId = HypoLineController.getInstance().configuration.getActiveSnsId();

    // Compares the label text with the configured active ID, so the label needs no reference to
    // its station.
    if (getText().equals(activeSnsId)) {
      g2.setColor(theme.getSelectionBackground());
    } else if (hasSatellites) {
      g2.setColor(theme.getActiveBackground());
    } else {
      g2.setColor(theme.getInactiveBackground());
    }

    // Fill our dimensions:
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.setColor(theme.getForeground());
    final Font orgFont = getFont();

    if (fittedFont == null) {
      final String s = getText();
      // Starts from the current graphics font made bold and 2 points larger.
      fittedFont = g2.getFont().deriveFont(Font.BOLD, g2.getFont().getSize() + 2f);
      g2.setFont(fittedFont);
      FontMetrics fm = g2.getFontMetrics();
      Rectangle2D r = fm.getStringBounds(s, g2);

      // Shrink the font until the text fits, but not below size 4.
      while ((r.getWidth() >= getWidth() - 1 || r.getHeight() >= getHeight())
          && fittedFont.getSize() > 4) {

        // Example: a 14pt start that is too wide steps to 13, 12 and so on until the bounds fit or
        // the size reaches 4, where it stops even if the text still overflows.
        fittedFont = fittedFont.deriveFont(fittedFont.getSize() - 1f);
        g2.setFont(fittedFont);
        fm = g2.getFontMetrics();
        r = fm.getStringBounds(s, g2);
      }

      // Center the text in both directions:
      textX = (int) ((getWidth() - r.getWidth()) / 2);
      // Adding the ascent turns the top of the centered text box into the baseline y that
      // drawString expects.
      textY = (int) ((getHeight() - r.getHeight()) / 2) + fm.getAscent();
    } else {
      g2.setFont(fittedFont);
    }
    g2.drawString(getText(), textX, textY);
    // Leaves the graphics set to the label's own font afterwards.
    g2.setFont(orgFont);
  }
}
