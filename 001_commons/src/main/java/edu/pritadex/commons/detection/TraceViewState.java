/*
 * Holds the display settings of one trace view as public fields, which JAXB reads and writes
 * directly because the access type is FIELD.
 */
package edu.pritadex.commons.detection;

import edu.pritadex.commons.util.JAXBSerializable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * Serialization class for storing the current state of a displayed trace view
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TraceViewState implements JAXBSerializable {
	public enum FilterType { NONE, FIRST, SECOND, THIRD, FOURTH, FIFTH };

	public FilterType filter = FilterType.NONE;
	public boolean commonScaling = false;
	public boolean showAuxTraces = true;
	public boolean showHorizontalTraces = true;
	public int gainStep = 0;

	/**
	 * Copies all five fields into a fresh instance; each is an enum constant or a primitive, so
	 * later changes to the copy leave the original untouched.
	 */
	@Override
	public TraceViewState clone() {
		TraceViewState newInstance = new TraceViewState();
		newInstance.filter = this.filter;
		newInstance.commonScaling = this.commonScaling;
		newInstance.showAuxTraces = this.showAuxTraces;
		newInstance.showHorizontalTraces = this.showHorizontalTraces;
		newInstance.gainStep = this.gainStep;
		return newInstance;
	}
}
