/*
 * Mouse listener that keeps at most one registered ActivateableComponent active. When the mouse
 * enters a component, the previous one is deactivated and the entered one is activated. Component
 * constructors use one shared default instance.
 */
package edu.pritadex.commons.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class ComponentActivationControler extends MouseAdapter {
	public static final ComponentActivationControler _defaultActivatonControler = new ComponentActivationControler();

	public static ComponentActivationControler getDefaultActivatonControler() {
		return _defaultActivatonControler;
	}

	private ActivateableComponent _active;
	private Vector<ActivateableComponent> _componentList = new Vector<ActivateableComponent>();

	public ComponentActivationControler() {
		setActiveComponent(null);
	}

	public void add(ActivateableComponent component) {
		_componentList.add(component);
		component.addMouseListener(this);
	}

	public void remove(ActivateableComponent component) {
		if (_componentList.contains(component)) {
			_componentList.remove(component);
			component.removeMouseListener(this);
		}
		if (component.isActive()) {
			component.setActive(false);
		}
	}

	public final ActivateableComponent getActiveComponent() {
		return _active;
	}

	/**
	 * Acts only when the component actually changes, deactivating the old one before activating
	 * the new one; null leaves none active.
	 */
	public final void setActiveComponent(ActivateableComponent component) {
		if (_active != component) {
			if (_active != null)
				_active.setActive(false);
			if (component != null)
				component.setActive(true);
			_active = component;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// The event source is cast, so this listener must only be attached to
		// ActivateableComponents, as add does.
		setActiveComponent((ActivateableComponent) e.getSource());
	}
}
