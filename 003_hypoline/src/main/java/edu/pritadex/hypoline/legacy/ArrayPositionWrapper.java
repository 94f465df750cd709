package edu.pritadex.hypoline.legacy;

import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.SNS.HypolinePosition;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps array positions inside a station.xml file.
 * Adds a method to generate an array positions matrix.
 */
public class ArrayPositionWrapper {

	/**
	 * HypolinePosition Mapping of SNS.
	 */
	private Map<SNS.HypolinePosition, SNS> hypolinePositions = null;

	/**
	 * Initializes the HypolinePosition Mapping.
	 */
	private void init() {
	    // Runs once, on the first call of any getter. Active stations are read only then, and the
	    // mapping is not rebuilt afterwards.
	    SNS[] activeArrays = SuiteManager.INSTANCE.getKnowledgebase().getStationsKnowledge().getAllActiveSNS();
	    hypolinePositions = new HashMap<SNS.HypolinePosition, SNS>();
	    for (SNS s : activeArrays) {
	    	HypolinePosition pos = s.getHypolinePosition();
	    	// Stations with an UNDEFINED position are left out. The first station that claims a
	    	// position keeps it; later stations with the same position are only logged.
	    	if (pos != HypolinePosition.UNDEFINED) {
	    		if (!hypolinePositions.containsKey(pos)) {
	    			// When this size check trips, the loop stops, so stations later in the array
	    			// are not mapped.
	    			if (hypolinePositions.size() > 8) {
		    			LogUtil.error(getClass(), "HypoLine does not support more than 8 active stations. Additional" +
		    					" active stations will not be shown.", true);
		    			break;
	    			}
	    			hypolinePositions.put(pos, s);
	    		}
	    		else {
	    			LogUtil.error(this.getClass(), "Hypoline Position " + pos.toString() + " declared twice. Check stations.xml.", true);
	    		}
	    	}
	    }
	    // fall back if stations.xml still does not have hypoline position settings
	    if (activeArrays.length > 0 && hypolinePositions.isEmpty()) {
			// Fallback used only when there are active stations but none has a defined position.
			// Stations are assigned in array order to the defined positions in enum declaration
			// order. For example, three stations fill the first three such positions.
			LogUtil.error(this.getClass(), "Hypoline Positions not set in stations.xml. Array Selection will be ordered numerically", true);
	    	int counter = 0;
	    	for (SNS.HypolinePosition pos : SNS.HypolinePosition.values()) {
	    		if (pos == SNS.HypolinePosition.UNDEFINED) continue;
	    		if (counter >= activeArrays.length) {
	    			break;
	    		}
	    		// Stops once 8 positions are filled, or earlier when the stations run out.
	    		if (hypolinePositions.size() >= 8) {
	    			LogUtil.error(getClass(), "HypoLine does not support more than 8 active stations. Additional" +
	    					" active stations will not be shown.", true);
	    			break;
	    		}
	    		hypolinePositions.put(pos, activeArrays[counter]);
	    		counter++;
	    	}
	    }
	}

	/**
	 * Returns the center station.
	 *
	 * @return center station.
	 */
	public final SNS getCenterArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.CENTER);
	}

	/**
	 * Returns the north array.
	 *
	 * @return the north array.
	 */
	public final SNS getNorthArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.NORTH);
	}

	/**
	 * Returns the north east array.
	 *
	 * @return the north east array.
	 */
	public final SNS getNorthEastArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.NORTHEAST);
	}

	/**
	 * Returns the east array.
	 *
	 * @return the east array.
	 */
	public final SNS getEastArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.EAST);
	}

	/**
	 * Returns the south east array.
	 *
	 * @return the south east array.
	 */
	public final SNS getSouthEastArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.SOUTHEAST);
	}

	/**
	 * Returns the south array.
	 *
	 * @return the south array.
	 */
	public final SNS getSouthArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.SOUTH);
	}

	/**
	 * Returns the south west array.
	 *
	 * @return the south west array.
	 */
	public final SNS getSouthWestArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.SOUTHWEST);
	}

	/**
	 * Returns the west array.
	 *
	 * @return the west array.
	 */
	public final SNS getWestArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.WEST);
	}

	/**
	 * Returns the north west array.
	 *
	 * @return the north west array.
	 */
	public final SNS getNorthWestArray() {
		if (hypolinePositions == null)
			init();
		return hypolinePositions.get(HypolinePosition.NORTHWEST);
	}

	/**
	 * Returns the position matrix derived from the HypoLine positions.
	 *
	 * @return the elements of the position matrix
	 */
	public final PositionMatrixElement[] getPositionMatrix() {
		if (hypolinePositions == null)
			init();
		// A 3x3 grid with col running left to right and row running top to bottom. A position
		// without a station gives an element whose sns is null.
		return (new PositionMatrixElement[] {
			new PositionMatrixElement(getNorthWestArray(), 0, 0),
			new PositionMatrixElement(getNorthArray(), 1, 0),
			new PositionMatrixElement(getNorthEastArray(), 2, 0),
			new PositionMatrixElement(getWestArray(), 0, 1),
			new PositionMatrixElement(getCenterArray(), 1, 1),
			new PositionMatrixElement(getEastArray(), 2, 1),
			new PositionMatrixElement(getSouthWestArray(), 0, 2),
			new PositionMatrixElement(getSouthArray(), 1, 2),
			new PositionMatrixElement(getSouthEastArray(), 2, 2)
		});
	}

	/**
	 * Tries to find a valid station.
	 *
	 * @return a valid station, or null if there is none.
	 */
	public SNS getAnyValidSNS() {
		// try center
		SNS ret = getCenterArray();
		// getCenterArray has already run init, so hypolinePositions is not null here.
		if (ret != null)
			return ret;
		// Any mapped station can be returned. HashMap order decides which one.
		if (hypolinePositions.size() > 0)
			return hypolinePositions.values().iterator().next();
		return null;
	}

	/**
	 * Position matrix element.
	 */
	public class PositionMatrixElement {

		/**
		 * Position Matrix element.
		 */
		public final SNS sns;

		/**
		 * Column index, starting with 0 as leftmost column to 2
		 * as right most column.
		 */
		public final int col;

		/**
		 * Row index, starting with 0 as the top row to 2 as
		 * the bottom row.
		 */
		public final int row;

		/**
		 * Creates a new PositionMatrixElement.
		 *
		 * @param sns SNS
		 * @param col column index
		 * @param row row index
		 */
		public PositionMatrixElement(SNS sns, int col, int row) {
			this.sns = sns;
			this.col = col;
			this.row = row;
		}
	}
}
