package edu.pritadex.hypoline.ui.mainwindow;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.themes.Theme;
import edu.pritadex.commons.themes.ThemeManager;
import edu.pritadex.hypoline.HypoLineConfiguration.HypoLineMode;
import edu.pritadex.hypoline.HypoLineController;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

/**
 * A component which allows to change the mode view.
 *
 */
public final class ModeMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final HypoLineMode mode;

	/**
	 * This is separate from JMenuItem.setEnabled. The item stays clickable, and clicks are ignored
	 * while this is false.
	 */
	boolean enabled = true;

	private boolean active = false;

	public ModeMenuItem(final String label, final HypoLineMode mode) {
		super(label);
		this.mode = mode;

		setOpaque(true);
		// Keeps the item from stretching past its label width.
		setMaximumSize(getPreferredSize());

		addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(final ActionEvent e) {
				if (!enabled) {
					return;
				}
				HypoLineController.getInstance().setHypoLineMode(mode);
			}
		});

		HypoLineController.getInstance().configuration.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public final void propertyChange(final PropertyChangeEvent pce) {
				final String prop = pce.getPropertyName();
				// Only these two properties change the enabled or active state.
				if (!(prop.equals("activeSNS") || prop.equals("hypoLineMode"))) {
					return;
				}

				update();
				repaint();
			}
		});

		// Repaints with the new theme colours whenever the theme changes.
		ThemeManager.getInstance().addThemeListener(this, this::applyTheme);

		update();
	}

	/**
	 * Sets the colors.
	 */
	private void applyTheme() {
		final Theme theme = ThemeManager.getInstance().currentTheme;

		final Color normalBackground = theme.getNormalBackground();
		final Color normalForeground = theme.getNormalForeground();

		// Checked before enabled, because the current mode's item is both active and not enabled.
		if (active) {
			/*
			 * viewed and active
			 */
			setColors(normalBackground, theme.getSelectionBackground());
			return;
		}

		if (enabled) {
			/*
			 * viewed but inactive
			 */
			setColors(normalForeground, theme.getMutedColor());
			return;
		}

		/*
		 * disabled
		 */
		setColors(theme.getMutedColor(), normalBackground);
	}

	private void setColors(final Color foreground, final Color background) {
		setForeground(foreground);
		setBackground(background);
	}

	@Override
	public final String toString() {
		return String.format("%s: Active:%s Enabled:%s", mode.name(), active, enabled);
	}

	final void update() {
		/*
		 * The menu item is disabled if the corresponding mode is the current one. Otherwise there are some conditions for some modes which must be checked and,
		 * if not met, let the menu item be disabled.
		 */

		// check if menu item is active and if yes disable it
		final HypoLineMode currentMode = HypoLineController.getInstance().configuration.getHypoLineMode();
		// The current mode cannot be selected again.
		if (mode == currentMode) {
			enabled = false;
			active = true;
			applyTheme();
			repaint();
			return;
		}

		active = false;

		/*
		 * check other conditions
		 */
		final SNS activeSNS = HypoLineController.getInstance().getActiveSns();
		// Null means no SNS is active.
		final boolean isSnsIndex0 = activeSNS == null;
		switch (mode) {
		case ARRAY:
			// - need an active SNS
			// - need at least one satellite
			enabled = !isSnsIndex0 && activeSNS.getAllSatellites().size() > 0;
			break;

		case MAGNITUDE:
			// need an active SNS
			enabled = !isSnsIndex0;
			break;

		case NETWORK:
			// always enabled
			enabled = true;
			break;

		// Modes without a condition are always enabled.
		default:
			enabled = true;
		}
		applyTheme();
	}

}
