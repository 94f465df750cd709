package edu.pritadex.commons.model.knowledgebase;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.pritadex.commons.DemoDataset;
import edu.pritadex.commons.detection.SonoViewDetection;
import edu.pritadex.commons.model.SNS;
import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge.FKMap;
import edu.pritadex.commons.model.layer.LayerModel;
import edu.pritadex.commons.suite.EventFileManager;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.LoadHeaderUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KnowledgebaseTest {

	@TempDir
	File dir;

	private final Locale locale = Locale.getDefault();

	@AfterEach
	void reset() {
		Locale.setDefault(locale);
		SuiteManager.INSTANCE.setCurrentData(null, null);
	}

	/**
	 * Loading the demo header into a folder without knowbase creates campaign, stations and layer
	 * models from the traces; changed values survive store and a fresh load.
	 */
	@Test
	void createdOnFirstLoadAndReadsBackWhatWasStored() throws IOException {
		LoadHeaderUtil.loadHeader(DemoDataset.write(dir, 1));
		Knowledgebase kb = SuiteManager.INSTANCE.getKnowledgebase();
		File folder = new File(dir, "knowbase");
		assertEquals(folder, kb.getKnowledgeFolder());
		assertTrue(new File(folder, "campaign.xml").isFile() && new File(folder, "stations.xml").isFile());
		assertEquals(4, new File(folder, "layer").list().length);
		// campaign span in ms from the header: 75000 samples at 500 Hz, end at the last sample
		CampaignKnowledge campaign = kb.getCampaignKnowledge();
		assertEquals(1482018240000L, campaign.getCampaignEpochStart());
		assertEquals(1482018389998L, campaign.getCampaignEpochEnd());
		// one SNS per station name; a centre gathers its three channels
		StationsKnowledge stations = kb.getStationsKnowledge();
		assertEquals(19, stations.getAllSNS().length);
		SNS bell = stations.getSNSById("BELLC");
		assertArrayEquals(new String[] { "BELLC-SZ", "BELLC-SE", "BELLC-SN" }, new String[] {
				bell.getCenter().getTraceZ(), bell.getCenter().getTraceEW(), bell.getCenter().getTraceNS() });

		FKMap s = campaign.getsFKMap();
		s.setLength(2.5);
		s.setShift(0.25);
		s.setFlow(1.5);
		s.setFup(9);
		campaign.getpFKMap().setFup(12);
		campaign.getReferencePoint().setLatitude(52.5);
		campaign.setResamplingMode(2);
		campaign.setRepeatingValuesNan(true);
		bell.getCenter().setXOffsetKm(0.125);
		bell.setEnabled(false);
		LayerModel lm = kb.getLayerKnowledge().getLayerModels().get(0);
		lm.setVp2vs(1.8);
		lm.setModified(true);
		kb.store();
		// layer files read back whatever the locale they were written in
		Locale.setDefault(Locale.GERMANY);
		kb.getLayerKnowledge().store(false);

		Knowledgebase again = new Knowledgebase(SuiteManager.INSTANCE.getProjectDirectories());
		CampaignKnowledge c = again.getCampaignKnowledge();
		FKMap s2 = c.getsFKMap();
		assertArrayEquals(new double[] { 2.5, 0.25, 1.5, 9, 12, 52.5 }, new double[] { s2.getLength(),
				s2.getShift(), s2.getFlow(), s2.getFup(), c.getpFKMap().getFup(), c.getReferencePoint().getLatitude() });
		assertEquals(2, c.getResamplingMode());
		assertTrue(c.getRepeatingValuesNan());
		assertEquals(1482018240000L, c.getCampaignEpochStart());
		SNS bell2 = again.getStationsKnowledge().getSNSById("BELLC");
		assertEquals(0.125, bell2.getCenter().getXOffsetKm());
		assertEquals(false, bell2.isEnabled());
		assertEquals("BELLC-SN", bell2.getCenter().getTraceNS());
		assertEquals(19, again.getStationsKnowledge().getAllSNS().length);
		LayerModel lm2 = again.getLayerKnowledge().getLayerModels().get(0);
		assertEquals(lm.getName(), lm2.getName());
		assertEquals(1.8, lm2.getVp2vs(), 1e-9);
		assertEquals(4, again.getLayerKnowledge().getLayerModels().size());
	}

	/** A changed layer model whose file could not be written is written by the next store. */
	@Test
	void layerModelThatFailedToStoreIsStoredNextTime() throws IOException {
		LoadHeaderUtil.loadHeader(DemoDataset.write(dir, 1));
		LayerKnowledge layers = SuiteManager.INSTANCE.getKnowledgebase().getLayerKnowledge();
		LayerModel lm = layers.getLayerModels().get(0);
		File file = lm.getFile();
		lm.setVp2vs(1.8);
		lm.setModified(true);
		assertTrue(file.delete() && file.mkdir());
		layers.store(false);
		assertTrue(file.delete());
		layers.store(false);
		assertTrue(file.isFile());
	}

	/** A data listener registered once, as SonoView does at start, hears every later data load. */
	@Test
	void dataListenerHearsLaterLoads() throws IOException {
		File header = DemoDataset.write(dir, 1);
		LoadHeaderUtil.loadHeader(header);
		int[] heard = { 0 };
		ChangeListener listener = e -> heard[0]++;
		SuiteManager.INSTANCE.addDataChangeListener(listener);
		try {
			LoadHeaderUtil.loadHeader(header);
			assertEquals(1, heard[0]);
		} finally {
			SuiteManager.INSTANCE.removeDataChangeListener(listener);
		}
	}

	/** A detection.xml that cannot be read at load is left as it is when a new detection is saved. */
	@Test
	void unreadableDetectionFileIsNotOverwritten() throws IOException {
		File header = DemoDataset.write(dir, 1);
		LoadHeaderUtil.loadHeader(header);
		File xml = new File(dir, "knowbase/detection.xml");
		String truncated = "<detectionXml><detections><detection><startTime>";
		Files.writeString(xml.toPath(), truncated);
		LoadHeaderUtil.loadHeader(header);
		EventFileManager events = SuiteManager.INSTANCE.getEventFileManager();
		events.getSonoViewDetections().add(new SonoViewDetection());
		events.writeDetectionXml();
		assertEquals(truncated, Files.readString(xml.toPath()));
	}
}
