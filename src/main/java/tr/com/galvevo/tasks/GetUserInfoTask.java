/*
 * Loads the current user's information for the session token off the main thread, then publishes
 * it as a GetUserInfoEvent followed by the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.GetUserInfoEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class GetUserInfoTask extends BaseTask {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Result doInBackground(Void... params) {
		Result userInfo = null;
		try {
			userInfo = ServiceUtil.call(NimbusService.GET_USER_INFO, SessionManager.INSTANCE.getSessionToken());
			if (userInfo != null && userInfo.isSuccess()) {
			}
		} catch (NimbusException e) {
			// On a NimbusException the stack trace is printed and null is returned, so subscribers
			// receive an event holding a null Result.
			e.printStackTrace();
		}

		return userInfo;
	}

	@Override
	protected void onPostExecute(Object result) {
		EventBus.getDefault().post(new GetUserInfoEvent((Result) result));
		EventBus.getDefault().post(this);
	}

}
