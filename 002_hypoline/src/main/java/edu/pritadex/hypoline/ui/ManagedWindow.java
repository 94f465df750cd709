package edu.pritadex.hypoline.ui;

/**
 * Marker interface for windows registered through SwingUtil.
 */
public interface ManagedWindow {
  
}
