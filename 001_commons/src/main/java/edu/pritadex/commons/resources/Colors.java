package edu.pritadex.commons.resources;

import edu.pritadex.commons.ui.sonogram.DefaultSonogramColorModel;
import edu.pritadex.commons.ui.sonogram.SonogramColorModel;

import java.awt.Color;

/**
 * ColorRamp copies entries 2..7 of SONOGRAM, so reordering or shortening that array changes the
 * bright ramp.
 */
public final class Colors {
    /**
     * Sonogram colour scheme consisting of 12 shades ranging from white at the
     * smallest amplitudes via yellow, green, cyan and blue to black at the
     * highest absolute amplitudes.
     */
    public static final Color[] SONOGRAM = {
        Color.WHITE,
        new Color(255, 255, 156),
        new Color(230, 254, 114),
        new Color(180, 251, 60),
        new Color(80, 255, 88),
        new Color(0, 223, 162),
        new Color(0, 189, 189),
        new Color(0, 153, 198),
        new Color(0, 104, 208),
        new Color(0, 0, 191),
        new Color(0, 0, 128),
        Color.BLACK
    };
    /**
     * Sonogram colour model showing the colours of the "Sonogram" colour
     * scheme.
     *
     * @see DefaultSonogramColorModel
     */
    public static final SonogramColorModel SONOGRAM_COLOR_MODEL;
    
    static {
        // SONOGRAM is declared above this block, so it is already initialised when the model
        // receives it.
        SONOGRAM_COLOR_MODEL = new DefaultSonogramColorModel();
        SONOGRAM_COLOR_MODEL.setColorMap(Colors.SONOGRAM);
    }
}
