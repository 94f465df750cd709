package edu.pritadex.sonoview.sonogramMemory;

import edu.pritadex.commons.util.Sonolib;
import edu.pritadex.sonoview.SonoViewManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Per-channel lists of MemoryObj kept sorted by start time. Every access is synchronized on this
 * instance.
 */
public class SonogramMemory {
	private Map<String, LinkedList<MemoryObj>> cachedChannelsMap;

	public SonogramMemory() {
		this.cachedChannelsMap = new HashMap<String, LinkedList<MemoryObj>>();
	}

	/**
	 * @param channelID
	 *            channel id
	 * @return the linked list of cached MemoryObjs of a given channelID
	 */
	private LinkedList<MemoryObj> getMemoryObjectList(String channelID) {
		// Any lookup, including a read, creates an empty list for an unknown channel.
		if (!cachedChannelsMap.containsKey(channelID)) {
			cachedChannelsMap.put(channelID, new LinkedList<MemoryObj>());
		}

		return cachedChannelsMap.get(channelID);
	}

	/**
	 * @param channelID
	 *            channel id
	 * @param sTime
	 *            requested window start time
	 * @param eTime
	 *            requested window end time
	 * @param exactSTime
	 *            true: exact time match (1s resolution) / false: combine noise
	 *            MemoryObjs
	 * @return the cached MemoryObj matching sTime, or a partial MemoryObj
	 *         with the noise merged from the hour before sTime
	 */
	public MemoryObj getMemoryObj(String channelID, double sTime, double eTime,
			boolean exactSTime) {
		MemoryObj mo = new MemoryObj();
		float ampFactor = 0.8f;

		synchronized (this) {
			MemoryObj memObj = new MemoryObj();
			MemoryObj avNoise = new MemoryObj();
			Iterator<MemoryObj> memIt = getMemoryObjectList(channelID)
					.iterator();

			// Noise-merge mode visits entries starting before sTime and uses only those within the
			// preceding 3600 s. The result carries only external noise, so isValid() is false.
			if (!exactSTime) {
				while (memIt.hasNext() && (memObj = memIt.next()).startEpochTime < sTime) {
					if (memObj.startEpochTime > sTime-60*60) {
						if (avNoise.externalNoiseXmedian != null
								&& memObj.externalNoiseXmedian != null) {
							Sonolib.noiseMergeWithAncestor(
									avNoise.externalNoiseXmedian,
									memObj.externalNoiseXmedian,
									memObj.externalNoiseXsigma, ampFactor);
						}
						avNoise.setExternalNoise(memObj.externalNoiseXmedian,
								memObj.externalNoiseXsigma);
					}
				}
			} else if (exactSTime) {
				// Keeps the last entry starting within 1 s of sTime and returns that cached object
				// itself, not a copy.
				while (memIt.hasNext() && (memObj = memIt.next()).startEpochTime < eTime) {
					if (Math.abs((memObj.startEpochTime - sTime)) < 1) {
						avNoise = memObj;
					}
				}
			}
			mo = avNoise;
		}

		return mo;
	}

	/**
	 * Inserts the MemoryObj into the channel's list sorted by start time. If
	 * an entry with the same start time (1s resolution) exists, only its
	 * external noise is updated. When the list grows too long, the entry at
	 * the end farther from the insert position is removed.
	 *
	 * @param channelID
	 *            channel id
	 * @param mo
	 *            MemoryObj containing the last seismogram data
	 * @see MemoryObj
	 */
	public void updateData(String channelID, MemoryObj mo) {
		synchronized (this) {
			int i = 0;
			LinkedList<MemoryObj> memList = getMemoryObjectList(channelID);
			MemoryObj memObj = new MemoryObj();
			Iterator<MemoryObj> memIt = memList.iterator();
			while (memIt.hasNext()
					&& (memObj = memIt.next()).startEpochTime < mo.startEpochTime) {
				++i;
			}

			// memObj is the first entry not earlier than mo, or the last entry if all are earlier.
			// A match only replaces its external noise, and mo is not stored.
			if (Math.abs(mo.startEpochTime - memObj.startEpochTime) < 1) {
				memObj.setExternalNoise(mo.externalNoiseXmedian,
						mo.externalNoiseXsigma);
			} else {
				memList.add(i, mo);

				// The configured row count must be non-zero. Example: with 10 rows, trimming
				// starts once the list holds 40 entries (40 / 10 = 4 > 3).
				int dynAwareDisplayedRows = memList.size()
						/ SonoViewManager.getInstance().getSettingsManager()
								.getUserConfiguration()
								.getDynAwareDisplayedRows();

				if (dynAwareDisplayedRows > 3) {
					// Removes one entry per insert, from the end farther from the insert position,
					// so entries near the new one are kept.
					if (memList.size() - i > i) {
						memList.remove(memList.size() - 1);
					} else {
						memList.remove(0);
					}
				}

			}
		}
	}
}
