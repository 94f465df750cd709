/*
 * Starts ApplicationPlugin classes and tracks them as Tool entries in one static list, so every
 * Tools object shares the same list. startTool first prunes entries whose plugin no longer reports
 * running. It then refuses a class already in the list and otherwise adds a new Tool. Each Tool
 * creates one instance of its class to read the name and a second instance that is initialized
 * later on the event dispatch thread. stopTools asks every tracked plugin to shut down and empties
 * the list.
 */
package edu.pritadex.seisserv.swing;

import edu.pritadex.commons.suite.ApplicationPlugin;
import edu.pritadex.commons.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class Tools {
	
    private static final long serialVersionUID = -786331681439389010L;

    private static List<Tool> tools = new ArrayList<Tool>();
    
    /**
     * Start a new {@link ApplicationPlugin}. This {@link ApplicationPlugin} will be
     * started and initialized.
     * 
     * @param  className full qualified class name of an {@link ApplicationPlugin}
     * @see    #startTool(Class)
     * @see    ApplicationPlugin
     * @see    ApplicationPlugin#initialize()
     */
    @Deprecated
    public void startTool(String className) {
        try {
            Class<?> pluginClass = Class.forName(className);

            // Classes that are not ApplicationPlugin subtypes are ignored without a message, while
            // a class that cannot be found logs an error.
            if (ApplicationPlugin.class.isAssignableFrom(pluginClass)) {
                this.startTool((Class<? extends ApplicationPlugin>) pluginClass);
            }
             
        } catch (ClassNotFoundException e) {
            LogUtil.error(getClass(), "Tool class " + className + " not found.", true);
        }
    }
        
    private void updateToolState() {
        // Remove stopped tools
        List<Tool> stoppedTools = new ArrayList<Tool>();
        
        for (Tool tool: Tools.tools) {
            if (!tool.isRunning()) {
                stoppedTools.add(tool);
            }
        }
        
        // Stopped tools are collected during the loop and removed afterwards, because removing
        // from the list while iterating it would throw ConcurrentModificationException.
        tools.removeAll(stoppedTools);
    }
    
    /**
     * Start a new {@link ApplicationPlugin}. The plugin is initialized on the
     * AWT Event Dispatch Thread. If the plugin is already running, an error is
     * logged instead.
     * 
     * @param applicationPluginClass the {@link ApplicationPlugin}
     * @see   #startTool(String)
     * @see   ApplicationPlugin
     * @see   ApplicationPlugin#initialize()
     */
    public void startTool(Class<? extends ApplicationPlugin> applicationPluginClass) {
        // Pruning first lets a plugin that has shut down be started again.
        updateToolState();
        
        for (Tool tool: Tools.tools) {
            // Classes are compared by identity, so each class is started at most once while its
            // entry remains after pruning.
            if (tool.getApplicationPluginClass() == applicationPluginClass) {
                // Show error message tool is already running
                LogUtil.error(getClass(), tool.getApplicationName() + " is already running.", true);
                return;
            }
        }
        
        // A Tool is added even when creating its plugin failed; its plugin is then null, isRunning
        // is false, and the next startTool prunes it.
        Tools.tools.add(new Tool(applicationPluginClass));
    }
    
    @Deprecated
    public void stopTools() {
        // Shutdown is requested for every entry, including stopped ones; stopTool skips entries
        // that have no plugin.
        for (Tool tool: tools) {
            tool.stopTool();
        }
        Tools.tools.clear();
    }

    private static class Tool {

        private static final long serialVersionUID = -8753800254032068245L;
        
        private final Class<? extends ApplicationPlugin> applicationPluginClass;
        private ApplicationPlugin applicationPlugin;
        private String name;

        public void stopTool() {
            if (this.applicationPlugin != null) {
                this.applicationPlugin.shutdown();
            }
        }
        
        public Tool(Class<? extends ApplicationPlugin> applicationPluginClass) {
            
            this.applicationPluginClass = applicationPluginClass;
                    
            try {
                this.name = this.applicationPluginClass.newInstance().getName();
                
                System.gc();
                
                try {
                    // The instance created for the name is dropped, and this second one is the
                    // plugin that gets used.
                    this.applicationPlugin = this.applicationPluginClass.newInstance();
                    
                    // Start application plugin in event dispatching thread (EDT)
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // initialize runs after the constructor has returned and the Tool has
                            // been added, so the entry exists before the plugin starts.
                            Tool.this.applicationPlugin.initialize();
                        }
                    });
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        
        public Class<? extends ApplicationPlugin> getApplicationPluginClass() {
            return applicationPluginClass;
        }
        
        public String getApplicationName() {
            // Reads the name from the live plugin rather than the cached name field.
            return this.applicationPlugin.getName();
        }
        
        public boolean isRunning() {
            // False while there is no plugin; otherwise the plugin's own isRunning decides whether
            // updateToolState keeps this entry.
            return this.applicationPlugin != null && this.applicationPlugin.isRunning();
        }
    }
}
