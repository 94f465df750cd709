/*
 * Activateable component with no border and no painted background; it takes part in mouse
 * activation and requests focus when activated, but stays transparent.
 */
package edu.pritadex.commons.ui;

import java.awt.Graphics;

public class InvisibleActivateableComponent extends ActivateableComponent {
	private static final long serialVersionUID = 121L;
	private final ComponentActivationControler _activationControler;
	private boolean _isActive = true;

	protected int _width = getWidth();
	protected int _height = getHeight();
	protected int _minX = 0;
	protected int _minY = 0;
	protected int _maxX;
	protected int _maxY;

	public InvisibleActivateableComponent() {
		_activationControler = ComponentActivationControler.getDefaultActivatonControler();
		_initiallize();
	}

	private void _initiallize() {
		this.setFocusable(true);
		this.setOpaque(false);
		this.setActive(false);
		_activationControler.add(this);
	}

	@Override
	public void setActive(final boolean active) {
		if (active != _isActive) {
			_isActive = active;
			if (_isActive) {
				this.requestFocusInWindow();
			}
		}
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// With setOpaque(false) the superclass fills no background and only updates the drawing
		// bounds.
		super.paintComponent(g);
	}
}
