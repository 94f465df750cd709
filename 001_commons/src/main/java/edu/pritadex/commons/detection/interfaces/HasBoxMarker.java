package edu.pritadex.commons.detection.interfaces;

/**
 * marker interface
 */
public interface HasBoxMarker {}
