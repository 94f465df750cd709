package edu.pritadex.commons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the built-in demo dataset dgmk20161218 as ../shared/make-dataset lays it out: header.fhd
 * naming it and data/NAME.DAT per trace, 9 header lines then one ASCII sample per line, but only a
 * few samples each. Sample i of file f holds {@link #value(int, int)}.
 */
public final class DemoDataset {

	public static final double START = 1482018240.0;
	public static final float RATE = 500f;
	public static final String[] FILES = { "BELLCS01 BELLC SZ", "BELLCS02 BELLC SE", "BELLCS03 BELLC SN",
			"BELLNS04 BELLN SZ", "BELLWS05 BELLW SZ", "BELLES06 BELLE SZ", "KIR1CS07 KIR1C SZ", "KIR1CS08 KIR1C SE",
			"KIR1CS09 KIR1C SN", "KIR20410 KIR204 SZ", "KIR20511 KIR205 SZ", "KIR20312 KIR203 SZ",
			"LOEV1C13 LOEV1C SZ", "LOEV1C14 LOEV1C SE", "LOEV1C15 LOEV1C SN", "LOEV1N16 LOEV1N SZ",
			"LOEV1W17 LOEV1W SZ", "LOEV1E18 LOEV1E SZ", "WIEDCS25 WIEDC SZ", "WIEDCS26 WIEDC SE", "WIEDCS27 WIEDC SN",
			"WIEDNS28 WIEDN SZ", "WIEDWS29 WIEDW SZ", "WIEDES30 WIEDE SZ", "BEHNCS31 BEHNC SZ", "BEHNCS32 BEHNC SE",
			"BEHNCS33 BEHNC SN", "HIDDCS37 HIDDC SZ", "HIDDCS38 HIDDC SE", "HIDDCS39 HIDDC SN", "NBRECS40 NBREC SZ",
			"NBRECS41 NBREC SE", "NBRECS42 NBREC SN" };

	private DemoDataset() {
	}

	public static float value(int file, int sample) {
		return file * 100 + sample + 0.5f;
	}

	/** Writes the dataset with n samples per file into dir and returns its header.fhd. */
	public static File write(File dir, int n) throws IOException {
		File data = new File(dir, "data");
		data.mkdirs();
		for (int f = 0; f < FILES.length; f++) {
			String[] row = FILES[f].split(" ");
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= 9; i++) {
				sb.append("# ").append(row[0]).append(' ').append(row[1]).append('-').append(row[2])
						.append(" 500 Hz header line ").append(i).append('\n');
			}
			for (int i = 0; i < n; i++) {
				sb.append(value(f, i)).append('\n');
			}
			Files.writeString(new File(data, row[0] + ".DAT").toPath(), sb);
		}
		File header = new File(dir, "header.fhd");
		Files.writeString(header.toPath(), "static_header:dgmk20161218\n");
		return header;
	}
}
