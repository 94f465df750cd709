package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.suite.ApplicationPlugin;
import edu.pritadex.seisserv.SeisServApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JToolsMenu extends JMenu {
	
    private static final long serialVersionUID = -786331681439389010L;
    SeisServApplication seisServ;

    public JToolsMenu(SeisServApplication seisServ) {
        super("Tools");
        this.seisServ = seisServ;
    }
    
    /**
     * Adds a new {@link ApplicationPlugin} to the menu. This {@link ApplicationPlugin} will be
     * started and initialized when the user selects it from the menu.
     * 
     * @param  className full qualified class name of an {@link ApplicationPlugin}
     * @see    #addTool(Class)
     * @see    ApplicationPlugin
     * @see    ApplicationPlugin#initialize()
     */
    @Deprecated
    public void addTool(String className) {
        try {
            Class<?> pluginClass = Class.forName(className);

            if (ApplicationPlugin.class.isAssignableFrom(pluginClass)) {
                this.addTool((Class<? extends ApplicationPlugin>) pluginClass);
            }
             
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adds a new {@link ApplicationPlugin} to the menu. This {@link ApplicationPlugin} will be
     * started and initialized when the user selects it from the menu.
     * 
     * @param applicationPluginClass the {@link ApplicationPlugin}
     * @see   #addTool(String)
     * @see   ApplicationPlugin
     * @see   ApplicationPlugin#initialize()
     */
    public void addTool(Class<? extends ApplicationPlugin> applicationPluginClass) {      
        this.add(new JToolsMenuItem(applicationPluginClass, seisServ));
    }
    
    private static class JToolsMenuItem extends JMenuItem implements ActionListener {

        private static final long serialVersionUID = -8753800254032068245L;
        
        private final Class<? extends ApplicationPlugin> applicationPluginClass;
        private final SeisServApplication seisServ;

        public JToolsMenuItem(Class<? extends ApplicationPlugin> applicationPluginClass, SeisServApplication seisServ) {
            
            this.applicationPluginClass = applicationPluginClass;
            this.seisServ = seisServ;
                    
            try {
                this.setText(this.applicationPluginClass.newInstance().getName());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            this.addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            
            seisServ.getTools().startTool(this.applicationPluginClass);
        }
    }
}
