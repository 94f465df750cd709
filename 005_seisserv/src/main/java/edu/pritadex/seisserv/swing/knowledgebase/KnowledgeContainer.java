package edu.pritadex.seisserv.swing.knowledgebase;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.model.knowledgebase.StationsKnowledge;

/**
 * The working copy edited by the panels of JKnowledgebaseEditor: one campaign and one stations
 * knowledge, held together so a panel can read the other part (e.g. the reference point).
 */
public class KnowledgeContainer {
    private final CampaignKnowledge campaignKnowledge;
    private final StationsKnowledge stationsKnowledge;

    public KnowledgeContainer(CampaignKnowledge campaignKnowledge, StationsKnowledge stationsKnowledge) {
        this.campaignKnowledge = campaignKnowledge;
        this.stationsKnowledge = stationsKnowledge;
    }

    public CampaignKnowledge getCampaignKnowledge() {
        return campaignKnowledge;
    }

    public StationsKnowledge getStationsKnowledge() {
        return stationsKnowledge;
    }
}
