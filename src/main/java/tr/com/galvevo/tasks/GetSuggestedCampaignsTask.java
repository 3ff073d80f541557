/*
 * Fetches the available campaigns for the current session token on a background thread and reports
 * the outcome to subscribers. doInBackground makes one service call, and onPostExecute wraps its
 * Result in a GetSuggestedCampaignsEvent before posting the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetSuggestedCampaignsEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class GetSuggestedCampaignsTask extends BaseTask {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result campaignResult = null;
		try {
			campaignResult = ServiceUtil.call(NimbusService.GET_AVAILABLE_CAMPAIGNS, SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException e) {
			// A NimbusException is only printed, so null is returned and the event still fires
			// with a null Result.
			e.printStackTrace();
		}

		return campaignResult;
	}

	@Override
	protected void onPostExecute(Object result) {
		EventBus.getDefault().post(new GetSuggestedCampaignsEvent((Result) result));
		EventBus.getDefault().post(this);
	}
}
