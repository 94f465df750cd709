/*
 * Passes every action event it receives to the held ProtocolForm, which then refills its name and
 * comment fields.
 */
package edu.pritadex.hypoline.protocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FillFieldsListener implements ActionListener {

    @Override
    public final void actionPerformed(ActionEvent event){
        form.fillFields();
    }

    FillFieldsListener(ProtocolForm form)
    {
        this.form = form;
    }
    
    private ProtocolForm form;
}
