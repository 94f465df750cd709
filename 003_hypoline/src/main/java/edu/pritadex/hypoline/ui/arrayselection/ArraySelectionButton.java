/*
 * Draws a mini-array as a flat coloured tile with its ID centred in bold, instead of the usual
 * label look. The fill colour is chosen at paint time: the red highlight when the tile's text
 * matches the ID of the SNS that the HypoLine config marks as active, otherwise one colour for SNS
 * that have satellites and another for those that do not. The selection is never stored on the
 * button; isSelected looks it up on every paint.
 */
package edu.pritadex.hypoline.ui.arrayselection;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.commons.util.SwingUtil;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** A mini-array button of the array selection panel. */
public class ArraySelectionButton extends JLabel
{
    private static final long serialVersionUID = 1L;
    /**
     * Fixed in the constructor: true when the SNS has at least one satellite, which picks the fill
     * colour of an unselected tile.
     */
    private final boolean isSNS;

    public ArraySelectionButton(SNS sns)
    {
        setFocusable(false);
        setText(sns.getID());
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(BorderFactory.createEmptyBorder());
        isSNS = !sns.getAllSatellites().isEmpty();
    }


    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        SwingUtil.setRenderingQuality(g2d, SwingUtil.RenderQuality.HIGH);
        SuiteTheme theme = ThemeManager.getInstance().getTheme();

        // Draw the button
        if (isSelected())
        {
            g2d.setColor(theme.getHypolineRed());
        }
        else
        {
            if (isSNS)
            {
                g2d.setColor(theme.getZSatteliteColor());
            }
            else
            {
                g2d.setColor(theme.getHCenterColor());
            }
        }

        // Fills the whole bounds; with the empty border this leaves no visible edge around the
        // tile.
        g2d.fillRect(0, 0, getWidth(), getHeight());

        // Draw the text
        g2d.setColor(theme.getPlotBackgroundColor());
        Font previous = getFont();
        // Bold, one point larger than the label's own font; the label's font itself is not
        // changed.
        g2d.setFont(new Font(previous.getFontName(),
                Font.BOLD, previous.getSize() + 1));

        FontMetrics fm = g2d.getFontMetrics();
        Rectangle2D textWidth = fm.getStringBounds(getText(), g2d);

        // Centres the string: x is half the free width, and the baseline is the top of a
        // vertically centred text box plus the ascent. For example, a height of 30, a text height
        // of 14 and an ascent of 11 give (30 - 14) / 2 + 11 = 19.
        g2d.drawString(getText(),
                (int) ((getWidth() - textWidth.getWidth()) / 2),
                (int) ((getHeight() - textWidth.getHeight()) / 2)
                        + fm.getAscent());
    }


    public boolean isSelected()
    {
        String activeSNSID = "";
        StationsKnowledge sk = SuiteManager.INSTANCE
                .getKnowledgebase().getStationsKnowledge();
        // A negative active index means no SNS is active, so the lookup is skipped. Otherwise the
        // index points into getAllActiveSNS, the same array that ArraySelectionView uses when it
        // sets the index.
        if (HypoLineManager.INSTANCE.getConfig().getActiveSNS() >= 0)
        {
            activeSNSID = sk.getAllActiveSNS()[HypoLineManager.INSTANCE
                    .getConfig().getActiveSNS()].getID();
        }
        return getText().equals(activeSNSID);
    }
}
