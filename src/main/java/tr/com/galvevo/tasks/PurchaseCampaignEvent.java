/*
 * An event carrying a campaign purchase Result together with the campaign id it concerns, so
 * subscribers can match each result to its campaign.
 */
package tr.com.galvevo.tasks;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.events.BaseEvent;

public class PurchaseCampaignEvent extends BaseEvent {

	private Long campaignId;
	
	public PurchaseCampaignEvent(Result result, Long campaignId) {
		super(result);
		setCampaignId(campaignId);
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

}
