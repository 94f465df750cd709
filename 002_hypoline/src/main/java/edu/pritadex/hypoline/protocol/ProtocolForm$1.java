package edu.pritadex.hypoline.protocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Refills the name and comment fields from the current selection each time the bound component
 * fires an action.
 */
final class ProtocolForm$1 implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent event){
        form.fillFields();
    }

    ProtocolForm$1(ProtocolForm nameHolder)
    {
        this.form = nameHolder;
    }
    
    private ProtocolForm form;
}
