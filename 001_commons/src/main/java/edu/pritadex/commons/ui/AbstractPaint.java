package edu.pritadex.commons.ui;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Component that paints a trace or sonogram inside its border; it always has a border.
 */
public abstract class AbstractPaint extends JComponent {
	private static final long serialVersionUID = 1L;

	public AbstractPaint() {
		setBorder(BorderFactory.createEmptyBorder());
	}
}
