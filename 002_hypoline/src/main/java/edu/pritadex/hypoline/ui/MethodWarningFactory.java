/*
 * Shows a warning dialog for a WarningId unless the user has already chosen never to see it again.
 * Messages live in a static map filled once when the class loads. Dismissals go into a static
 * list, so they hold for every caller and only while the class stays loaded.
 */
package edu.pritadex.hypoline.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class MethodWarningFactory {
    public static enum WarningId{
        PICK_ON_SATELLITE,PICK_AMP_ON_Z
    };

    private static final Map<WarningId, String> messages = new HashMap<>();
    
    static{
        messages.put(WarningId.PICK_ON_SATELLITE, "In most cases P and S should only be picked on center station. To enable phase picking on this satellite station, press 'e' with the mouse over the seismograms.");
        messages.put(WarningId.PICK_AMP_ON_Z, "Amplitudes for Magnitude estimation can only be picked on horizontal traces of the Wood-Anderson Simulation.");
    }
    private static final List<WarningId> dismissedWarnings = new LinkedList<>();
    
    private static final Object[] options ={ "Don't show this warning in the future", "OK"};
    
    public static void show(JComponent parent, WarningId id) {    
        if( dismissedWarnings.contains(id) ) return;
        String message;
        if( messages.containsKey(id) ){
            message = messages.get(id);
        }else{
            // An id without a stored message still shows a dialog, using the enum constant's name
            // as text.
            message = id.name();
        }
        
        int choice = JOptionPane.showOptionDialog(parent, // parent  
                message, "Suggestion",  
                JOptionPane.OK_CANCEL_OPTION, // option type 
                JOptionPane.WARNING_MESSAGE, // message type  
                null, options, options[1]);  
        
        // Index 0 is the first custom button. OK returns 1 and closing the dialog returns -1, so
        // both keep the warning active. Dismissed ids return early, so each id is added only once.
        if(choice == 0){
            dismissedWarnings.add(id);
        }
    }
}
