/*
 * A mutable list of PolyModels that PolyModelLayer takes as its data.
 */
package edu.pritadex.hypoline.epimap;

import edu.pritadex.commons.ui.PolyModel;

import java.util.ArrayList;

public final class PolyModelHolder {
	public ArrayList<PolyModel> polyModels = new ArrayList<>();
}
