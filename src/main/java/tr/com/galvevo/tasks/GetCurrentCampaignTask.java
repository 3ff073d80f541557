/*
 * Fetches the current campaign, stores it in SessionManager, and only then posts a
 * GetCurrentCampaignEvent with the Result, followed by the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.CampaignResult;
import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetCurrentCampaignEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class GetCurrentCampaignTask extends BaseTask {

    public GetCurrentCampaignTask() {

    }

    protected void onPreExecute() {

    }

    protected Result doInBackground(Void... params) {
        Result result = null;
        try {
            result = ServiceUtil.call(NimbusService.GET_CURRENT_CAMPAIGN, SessionManager.INSTANCE.getSessionToken());
            // The root is cast to CampaignResult. A null root sets the stored campaign to null
            // instead of keeping an older one. If the call itself throws, result is still null, so
            // the event carries null and the stored campaign is left unchanged.
            if (result != null) {
                CampaignResult campaignResult = (CampaignResult) result.getRoot();
                SessionManager.INSTANCE.setCurrentCampaign(campaignResult == null ? null : campaignResult.getCampaign());
            }
            return result;
        } catch (NimbusException e) {
            e.printStackTrace();
            return result;
        }
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new GetCurrentCampaignEvent((Result) result));
        EventBus.getDefault().post(this);
    }
}
