/*
 * Builds two fonts from the look-and-feel default font: a plain one at the default size and a bold
 * one three points larger.
 */
package edu.pritadex.hypoline.plotting;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Font constants built up from LAF specified default.
 */
@SuppressWarnings("AbstractClassNeverImplemented")
public abstract class UiFonts
{
    public static final Font
            PLAIN_FONT = deriveFont2(0, 0);
    /**
     * Style 0 passed for PLAIN_FONT is equal to Font.PLAIN.
     */
    public static final Font
            BOLD_FONT = deriveFont2(Font.BOLD, 3);

    private static Font deriveFont2(int style, int fontSizeModifier)
    {
        Font font = UIManager.getFont("defaultFont");
        font = font.deriveFont(style, font.getSize() + fontSizeModifier);
        return font;
    }
}
