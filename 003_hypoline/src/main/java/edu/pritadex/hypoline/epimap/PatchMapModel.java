package edu.pritadex.hypoline.epimap;

public final class PatchMapModel {
	public int steps = 30;
	double[][] values = new double[steps][steps];
	double maxValue = 0;
	double minValue = 0;

	/**
	 * steps follows the row count. The painters read steps values from each row, so every row
	 * needs at least v.length entries.
	 */
	public final void setValues(double[][] v) {
		this.steps = v.length;
		this.values = v;
	}

	public double[][] getValues() { return values; }
	public double getMaxValue() { return maxValue; }
	public void setMaxValue(double maxValue) { this.maxValue = maxValue; }
	public double getMinValue() { return minValue; }
	public void setMinValue(double minValue) { this.minValue = minValue; }
}
