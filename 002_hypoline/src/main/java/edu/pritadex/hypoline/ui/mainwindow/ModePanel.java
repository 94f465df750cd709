package edu.pritadex.hypoline.ui.mainwindow;

import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * A panel which places the mode panel created by {@link #createModeView(HypoLineMode)}.
 *
 */
public abstract class ModePanel extends JComponent {

	private static final long serialVersionUID = 1L;

	public ModePanel() {
		setLayout(new BorderLayout());
		// Runs from the superclass constructor, so createModeView sees subclass fields before
		// their initializers have run.
		rebuild();
	}

	public final void rebuild() {
		removeAll();
		final HypoLineMode mode = HypoLineManager.INSTANCE.getConfig().getHypoLineMode();

		final JComponent panel = createModeView(mode);

		add(panel, BorderLayout.CENTER);

		// Needed when the view is swapped after it is shown, or the new child is never laid out.
		revalidate();
		repaint();
	}

	/**
	 * Create a mode panel for the given mode.
	 */
	abstract JComponent createModeView(final HypoLineMode mode);

}
