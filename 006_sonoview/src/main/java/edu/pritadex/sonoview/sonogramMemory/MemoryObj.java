/*
 * Holds one trace window's cached state: its start and end epoch times, the PSD array, and
 * internal and external noise median/sigma arrays. A boolean flag per field records whether it was
 * assigned, and extNoiseIsValid tracks whether both external noise arrays are non-null.
 * Constructors and setters clone any non-null array, so later changes to the caller's arrays do
 * not reach the stored copy.
 */
package edu.pritadex.sonoview.sonogramMemory;

import edu.pritadex.commons.util.Sonolib;

public class MemoryObj {

	// Attributes
	private final Sonolib lib = new Sonolib();
	public double startEpochTime;
	public double endEpochTime;
	public float[] internalNoiseXmedian;
	public float[] internalNoiseXsigma;
	public float[] externalNoiseXmedian;
	public float[] externalNoiseXsigma;
	public float[] xpsdf;

	// check for Attributes
	public boolean sETset;
	public boolean eETset;
	public boolean eNXmset;
	public boolean eNXsset;
	public boolean iNXmset;
	public boolean inXsset;
	public boolean xset;
	/**
	 * Set only by setExternalNoise and the two filling constructors; the no-argument constructor
	 * leaves it false.
	 */
	public boolean extNoiseIsValid;

	public MemoryObj() {
		sETset = false;
		eETset = false;
		eNXmset = false;
		eNXsset = false;
		iNXmset = false;
		inXsset = false;
		xset = false;
	}

	/**
	 * Each source array is cloned, so a null array in mo throws NullPointerException; pass only
	 * fully filled objects.
	 */
	public MemoryObj(MemoryObj mo) {
		startEpochTime = mo.startEpochTime;
		endEpochTime = mo.endEpochTime;
		externalNoiseXmedian = mo.externalNoiseXmedian.clone();
		externalNoiseXsigma = mo.externalNoiseXsigma.clone();
		internalNoiseXmedian = mo.internalNoiseXmedian.clone();
		internalNoiseXsigma = mo.internalNoiseXsigma.clone();
		xpsdf = mo.xpsdf.clone();

		sETset = true;
		eETset = true;
		eNXmset = true;
		eNXsset = true;
		iNXmset = true;
		inXsset = true;
		xset = true;
		extNoiseIsValid = externalNoiseXmedian != null
				&& externalNoiseXsigma != null;
	}

	public MemoryObj(double sET, double eET, float[] eNXm, float[] eNXs,
			float[] iNXm, float[] iNXs, float[] xpsdf, float[] zpows,
			float[] zpowsSmall) {
		this.startEpochTime = sET;
		this.endEpochTime = eET;
		this.externalNoiseXmedian = eNXm.clone();
		this.externalNoiseXsigma = eNXs.clone();
		this.internalNoiseXmedian = iNXm.clone();
		this.internalNoiseXsigma = iNXs.clone();
		this.xpsdf = xpsdf.clone();

		sETset = true;
		eETset = true;
		eNXmset = true;
		eNXsset = true;
		iNXmset = true;
		inXsset = true;
		xset = true;
		extNoiseIsValid = externalNoiseXmedian != null
				&& externalNoiseXsigma != null;
	}

	public void setEpochTimes(double sET, double eET) {
		startEpochTime = sET;
		endEpochTime = eET;

		sETset = true;
		eETset = true;
	}

	/**
	 * A null argument is stored as null but still marks the field as set, so isValid can return
	 * true while the arrays are null.
	 */
	public void setInternalNoise(float[] iNXm, float[] iNXs) {
		this.internalNoiseXmedian = iNXm != null ? iNXm.clone() : null;
		this.internalNoiseXsigma = iNXs != null ? iNXs.clone() : null;

		inXsset = true;
		iNXmset = true;
	}

	public void setExternalNoise(float[] eNXm, float[] eNXs) {
		this.externalNoiseXmedian = eNXm != null ? eNXm.clone() : null;
		this.externalNoiseXsigma = eNXs != null ? eNXs.clone() : null;

		eNXsset = true;
		eNXmset = true;
		extNoiseIsValid = externalNoiseXmedian != null
				&& externalNoiseXsigma != null;
	}

	public void setFftData(float[] xpsdf) {
		this.xpsdf = xpsdf != null ? xpsdf.clone() : null;

		xset = true;
	}

	/**
	 * extNoiseIsValid is not checked here.
	 */
	public boolean isValid() {
		return sETset && eETset && eNXmset && eNXsset && iNXmset && inXsset
				&& xset;
	}
}
