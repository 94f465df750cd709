// Stand-in for jzy3d's Color (not that library): wraps an AWT colour.
package org.jzy3d.colors;

public class Color {

	public static final Color BLACK = new Color(java.awt.Color.BLACK);
	public static final Color RED = new Color(java.awt.Color.RED);
	public static final Color GREEN = new Color(java.awt.Color.GREEN);
	public static final Color BLUE = new Color(java.awt.Color.BLUE);
	public static final Color GRAY = new Color(java.awt.Color.GRAY);

	public final java.awt.Color awt;

	public Color(java.awt.Color awt) {
		this.awt = awt;
	}
}
