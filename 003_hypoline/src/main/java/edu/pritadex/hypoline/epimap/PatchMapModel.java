package edu.pritadex.hypoline.epimap;

public final class HeatGrid {
	public int size = 30;
	double[][] values = new double[size][size];
	double maxValue = 0;
	double minValue = 0;

	/**
	 * size follows the row count. The layer reads size values from each row, so every row needs at
	 * least v.length entries.
	 */
	public final void setValues(double[][] v) {
		this.size = v.length;
		this.values = v;
	}
}
