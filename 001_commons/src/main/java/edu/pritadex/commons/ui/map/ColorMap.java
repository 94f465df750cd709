/*
 * Builds a table of range colors whose green channel starts at zero, ramps up, holds at 255, ramps
 * down and ends at zero across eighths and quarters of the range, with blue and red taken from
 * shifted copies of green.
 */
package edu.pritadex.commons.ui.map;

import java.awt.Color;

public class ColorMap
{


    
    private Color[] table ;

    public ColorMap(int range){
    	init(range);
    }

    public void init(int range)
    {
    	
        byte[] r = new byte[range];
        byte[] g = new byte[range];
        byte[] b = new byte[range];
        int maxVal = 255;

        java.util.Arrays.fill(g,0,range/8, (byte) 0);

        for(int i=0;i<range/4;i++)
            g[i+range/8] = (byte) (maxVal*i*4/range);

        java.util.Arrays.fill(g,range*3/8,range*5/8,(byte)maxVal);

        for(int i=0;i<range/4;i++)
            g[i+range*5/8] = (byte) (maxVal-maxVal*i*4/range);

        java.util.Arrays.fill(g,range*7/8,range,(byte)0);

        // Blue leads green by a quarter of the range and red trails it by a quarter, wrapping
        // around; blue's last eighth and red's first eighth stay zero.
        for(int i = 0; i<g.length; i++) b[i] = g[(i+range/4)%g.length];
        java.util.Arrays.fill(b,range*7/8,range,(byte)0);

        java.util.Arrays.fill(g,0,range/8,(byte)0);
        for(int i = range/8; i<g.length; i++) r[i] = g[(i+range*6/8)%g.length];

        table =new Color[range];
        for(int i = 0; i<range; i++) table[i] = new Color(getColor(i,r,g,b));
     
	}
	
    public int getColor(int i, byte r[], byte g[], byte b[])
    {
        // The masks drop the sign bits that bytes above 127 get when they are widened to int.
        i = r[i] << 16 & 0xff0000 | g[i] << 8 &
            0xff00 | b[i] & 0xff;
        return i;
    }
    
    public Color[] getTable()
	{
		return table;
	}
}
