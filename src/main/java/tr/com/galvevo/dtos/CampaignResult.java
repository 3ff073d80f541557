/*
 * Wraps a single Campaign, so a JSON object with a campaign member maps onto it; the campaign is
 * null when that member is absent.
 */
package tr.com.galvevo.dtos;

import com.google.gson.annotations.Expose;

import tr.com.galvevo.model.Campaign;

//<p> The campaign currently assigned to the user </p> <br/> <br/>
public class CampaignResult {
	@Expose
	private Campaign campaign;

	//<p> Return campaign value. </p> <br/>
	public Campaign getCampaign() {
		return campaign;
	}
	//<p> Set campaign.</p> <br/>
	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}
}
