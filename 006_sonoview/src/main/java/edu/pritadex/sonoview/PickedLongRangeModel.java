package edu.pritadex.sonoview;

import edu.pritadex.commons.detection.SonoViewPick;
import edu.pritadex.commons.ui.DefaultBoundedLongRangeModel;

/**
 * A long range model that also serves the purpose of being a trace marker.
 */
public class PickedLongRangeModel extends DefaultBoundedLongRangeModel {
	/**
	 * Starts null and changes only through setPick; the range model's own state never touches it.
	 */
	SonoViewPick pick = null;
	
	public PickedLongRangeModel(long value, long extent, long min, long max,
			long step) {
		super(value, extent, min, max, step);
	}

	public SonoViewPick getPick() {
		return pick;
	}

	public void setPick(SonoViewPick pick) {
		this.pick = pick;
	}
}
