/*
 * Holds the mutable list of lines that HypolinesPainter draws in order.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.PolyModel;

import java.util.ArrayList;

public class HypolinesModel {
	public ArrayList<PolyModel> hypolines = new ArrayList<PolyModel>();
}
