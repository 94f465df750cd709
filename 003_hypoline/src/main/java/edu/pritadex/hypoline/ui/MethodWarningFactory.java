/*
 * Shows advisory warning dialogs keyed by WarningId, each of which the user can silence. A static
 * map holds the message per id, and a static list records the silenced ids. showWarning checks
 * that list first, then shows an OK/opt-out dialog and adds the id when the user picks the opt-out
 * button.
 */
package edu.pritadex.hypoline.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * This factory displays warning messages to user to suggest a better method.
 */
public class MethodWarningFactory {
	public enum WarningId {
		PICK_ON_SATELLITE, PICK_AMP_ON_Z
	}

	private static final Map<WarningId, String> messages = new HashMap<WarningId, String>();
	/**
	 * Kept in memory only, so silenced warnings return after a restart; the contains check in
	 * showWarning keeps ids from being added twice.
	 */
	private static final List<WarningId> disabled = new LinkedList<WarningId>();
	private static final Object[] options = { "Don't show this warning in the future",
			"OK" };

	static {
		messages.put(WarningId.PICK_ON_SATELLITE,
				"Pick coherent P and S on SNS aux traces only in ArrayBeam mode. "
						+ "(Picking in Network mode will not add new info but slow down graphics update)");
		messages.put(WarningId.PICK_AMP_ON_Z,
				"Amplitudes for Magnitude estimation can only be picked on horizontal traces.");

	}

	public static void showWarning(JComponent component, WarningId id) {
		if (disabled.contains(id)) {
			return;
		}
		String message;
		if (messages.containsKey(id)) {
			message = messages.get(id);
		} else {
			// An id without a stored message still warns, using its enum constant name as the
			// text.
			message = id.name();
		}
		int ans = JOptionPane.showOptionDialog(component, message, "Suggestion",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
				options, options[1]);
		// Index 0 is the first entry of options, the opt-out button; OK returns 1 and closing the
		// dialog returns -1, and both leave the warning enabled.
		if (ans == 0) {
			disabled.add(id);
		}
	}

	private MethodWarningFactory() {
	}

}
