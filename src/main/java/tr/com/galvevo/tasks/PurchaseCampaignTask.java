/*
 * Purchases one campaign by id for the current session token on a background thread. The Result is
 * posted in a PurchaseCampaignEvent along with the same campaign id, followed by the task itself.
 * The Result is null if the call threw a NimbusException.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class PurchaseCampaignTask extends BaseTask {

	/**
	 * Sent to the service and echoed back in the event; the constructor stores it as given.
	 */
	private Long campaignId;

	public PurchaseCampaignTask(Long campaignId) {
		setCampaignId(campaignId);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result campaignResult = null;
		try {
			campaignResult = ServiceUtil.call(NimbusService.PURCHASE_CAMPAIGN, getCampaignId(), SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException e) {
			e.printStackTrace();
		}

		return campaignResult;
	}

	@Override
	protected void onPostExecute(Object result) {
		EventBus.getDefault().post(new PurchaseCampaignEvent((Result) result, getCampaignId()));
		EventBus.getDefault().post(this);
	}

	public Long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(Long campaignId) {
		this.campaignId = campaignId;
	}

}
