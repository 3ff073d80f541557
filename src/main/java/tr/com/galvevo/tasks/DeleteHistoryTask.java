/*
 * Asks the server to delete the given user events with the session token, then posts a
 * DeleteHistoryEvent with the result and the task itself. No local state changes.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.dtos.UserEvent;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.DeleteHistoryEvent;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class DeleteHistoryTask extends BaseTask {
	UserEvent[] eventsToBeDeleted;

	public DeleteHistoryTask(UserEvent[] eventTobeDeleted) {
		super();
		this.eventsToBeDeleted = eventTobeDeleted;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		// If the call throws, this default failure result with a null root is returned. A call
		// that returns null gives null.
		Result result = new Result(false, null);
		// Any Exception is caught here, not only NimbusException, so a runtime error in the call
		// also ends with the default failure result.
		try {
			result = ServiceUtil.call(NimbusService.DELETE_HISTORY, eventsToBeDeleted, SessionManager.INSTANCE.getSessionToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		DeleteHistoryEvent deleteHistoryEvent = new DeleteHistoryEvent((Result) result);
		EventBus.getDefault().post(deleteHistoryEvent);
		EventBus.getDefault().post(this);
	}

}
