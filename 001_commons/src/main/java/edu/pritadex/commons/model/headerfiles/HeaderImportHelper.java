/*
 * Chooses a header importer by file name and returns the imported entries. It returns null when
 * the file is missing, unreadable, not an .fhd file, fails with an IOException, or yields no
 * entries.
 */
package edu.pritadex.commons.model.headerfiles;

import edu.pritadex.commons.model.tracefiles.AbstractTraceFile;
import edu.pritadex.commons.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("nls")
public class HeaderImportHelper {
	/** HIDE */
	private HeaderImportHelper() {
		// NOOP
	}

	public static List<AbstractTraceFile> importHeader(final File file) {
		List<AbstractTraceFile> list = null;
		if (file.exists() && file.canRead()) {
			try {
				// The extension check ignores case, so .FHD and .fhd both go to importFHD, while
				// any other name only logs an error.
				if (file.getName().toLowerCase().endsWith(".fhd")) {
					list = importFHD(file);
				} else {
					// Only in the demo release !!!
					LogUtil.error(HeaderImportHelper.class,
							"This demo version only works with the demo datasets provided on demo-data.example", true);
				}
			} catch (final IOException e) {
				// TODO handle exception
				e.printStackTrace();
			}
		}
		// An empty result becomes null, so callers need only one check.
		if ((list != null) && (list.size() <= 0)) {
			list = null;
		}
		return list;
	}

	private static List<AbstractTraceFile> importFHD(final File file) throws IOException {
		return HardcodedHeaderRepository.loadHeader(file);
	}
}
