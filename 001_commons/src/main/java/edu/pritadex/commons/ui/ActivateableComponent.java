/*
 * Base Swing panel that shows through its border whether it is the active component. Activation is
 * driven by the shared default ComponentActivationControler, which makes a panel active when the
 * mouse enters it. The active and inactive borders are static, so all instances share them, and
 * they are rebuilt from the ThemeManager theme whenever that theme object changes. Each repaint
 * refreshes the theme, swaps stale borders and recomputes the inset-adjusted drawing bounds that
 * subclasses read from the protected fields.
 */
package edu.pritadex.commons.ui;

import edu.pritadex.commons.themes.SuiteTheme;
import edu.pritadex.commons.themes.ThemeManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ActivateableComponent extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Theme the static borders were last built from; updateTheme compares it by identity.
	 */
	private static SuiteTheme currentTheme = null;
	private static Border activeBorder;
	private static Border inactiveBorder;
	private final ComponentActivationControler _activationControler;
	private boolean _isActive = true;
	/**
	 * The border setActive last set, or null if it never set one.
	 */
	private Border _appliedBorder;

	/**
	 * Drawing bounds inside the insets, refreshed by every paintComponent; before the first paint
	 * they hold construction-time values.
	 */
	protected int _width = getWidth();
	protected int _height = getHeight();
	protected int _minX = 0;
	protected int _minY = 0;
	protected int _maxX;
	protected int _maxY;

	public ActivateableComponent() {
		updateTheme();
		_activationControler = ComponentActivationControler.getDefaultActivatonControler();
		_initiallize();
	}

	private void _initiallize() {
		this.setFocusable(true);
		this.setOpaque(true);
		this.setActive(false);
		_activationControler.add(this);
	}

	/**
	 * Only a real change of state touches the border, and becoming active also asks for keyboard
	 * focus.
	 */
	public void setActive(final boolean active) {
		if (active != _isActive) {
			_isActive = active;
			if (_isActive) {
				this.setBorder(activeBorder);
				this.requestFocusInWindow();
			} else {
				this.setBorder(inactiveBorder);
			}
			_appliedBorder = getBorder();
		}
	}

	public final boolean isActive() {
		return _isActive;
	}

	public void dispose() {
		_activationControler.remove(this);
	}

	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		updateTheme();
		// A border that setActive set is swapped for the current theme's; a border set elsewhere
		// (or none, in subclasses that never call this setActive) is left alone.
		final Border themed = _isActive ? activeBorder : inactiveBorder;
		if (_appliedBorder != null && getBorder() == _appliedBorder && _appliedBorder != themed) {
			_appliedBorder = themed;
			this.setBorder(themed);
		}
		final Graphics2D g2d = (Graphics2D) g;
		final Color colorBefore = g2d.getColor();

		_minX = getInsets().left;
		_minY = getInsets().top;
		// For example, a 200 x 100 panel with 2-pixel insets on each side gives _minX 2, _width
		// 196 and _maxX 197.
		_width = getWidth() - (_minX + getInsets().right);
		_height = getHeight() - (_minY + getInsets().bottom);
		_maxX = _minX + _width - 1;
		_maxY = _minY + _height - 1;

		if (isOpaque()) {
			g2d.setColor(getBackground());
			g2d.fillRect(_minX, _minY, _width, _height);
			g2d.setColor(colorBefore);
		}
	}

	/**
	 * Runs on construction and on every paint, so a theme switch is picked up at the next repaint
	 * of any instance.
	 */
	private void updateTheme() {
		if (currentTheme == ThemeManager.getInstance().getTheme()) {
			return;
		}
		currentTheme = ThemeManager.getInstance().getTheme();
		activeBorder = BorderFactory.createLineBorder(currentTheme.getHypolineRed(), 2);
		inactiveBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(currentTheme.getUIBorderColor(), 1),
				BorderFactory.createLineBorder(currentTheme.getSecondaryUIBorderColor(), 1));
		repaint();
	}

	@Override
	public String toString() {
		String str = "minX=" + _minX + ", minY=" + _minY + ", maxX=" + _maxX + ", maxY=" + _maxY + ", width=" + _width + ", height=" + _height + ", active="
				+ isActive() + ", super=" + super.toString();

		return getClass().getName() + "[" + str + "]";
	}
}
