package edu.pritadex.commons.model.headerfiles;

import static edu.pritadex.commons.DemoDataset.RATE;
import static edu.pritadex.commons.DemoDataset.START;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.pritadex.commons.DemoDataset;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeaderDatabaseTest {

	@TempDir
	File dir;

	/** The demo header loads its 33 d0 traces, a window holds the samples written, and removing it frees them. */
	@Test
	void demoHeaderServesWrittenSamples() throws IOException {
		HeaderDatabase db = new HeaderDatabase();
		File header = DemoDataset.write(dir, 20);
		db.addHeader(header);
		assertEquals(1, db.sizeHeaders());
		assertEquals(33, db.sizeStations());
		// KIR1C-SE is file 7; the window starts on sample 5
		float[] got = db.getTrace("KIR1C-SE", START + 5.0 / RATE, 10, RATE).getSamples();
		float[] want = new float[10];
		for (int i = 0; i < want.length; i++) {
			want[i] = DemoDataset.value(7, 5 + i);
		}
		assertArrayEquals(want, got, 0.01f);
		// removing the header frees its stations
		db.removeHeader(header);
		assertEquals(0, db.sizeStations());
	}

	/** The demo lock: a .sht, a .fhd naming an unknown dataset or lacking its data files loads nothing. */
	@Test
	void onlyFhdNamingBuiltInDatasetWithItsFilesLoads() throws IOException {
		File fhd = DemoDataset.write(dir, 1);
		File sht = new File(dir, "header.sht");
		Files.copy(fhd.toPath(), sht.toPath());
		File unknown = new File(dir, "other.fhd");
		Files.writeString(unknown.toPath(), "static_header:nosuchset\n");
		File bare = new File(dir, "bare");
		bare.mkdir();
		File noData = new File(bare, "header.fhd");
		Files.copy(fhd.toPath(), noData.toPath());
		HeaderDatabase db = new HeaderDatabase();
		for (File f : new File[] { sht, unknown, noData, new File(dir, "missing.fhd") }) {
			db.addHeader(f);
		}
		assertEquals(0, db.sizeHeaders());
		assertEquals(0, db.sizeStations());
		assertThrows(IllegalArgumentException.class, () -> db.getMetadata("BELLC-SZ"));
	}
}
