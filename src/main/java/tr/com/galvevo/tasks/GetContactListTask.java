/*
 * Fetches the contact list for the current session token and posts a GetContactListEvent with the
 * Result, which is null when the call throws a NimbusException. The task itself is posted
 * afterwards, so subscribers see it only after the result event has gone out.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetContactListEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class GetContactListTask extends BaseTask {

    public GetContactListTask() {

    }

    protected void onPreExecute() {

    }

    protected Result doInBackground(Void... params) {
        try {
            return ServiceUtil.call(NimbusService.GET_CONTACT_LIST, SessionManager.INSTANCE.getSessionToken());
        } catch (NimbusException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(Object result) {
        EventBus.getDefault().post(new GetContactListEvent((Result) result));
        EventBus.getDefault().post(this);
    }
}
