/*
 * Ends the current session on the server and, when the call returns a non-null string, deletes the
 * locally stored users and files. onPostExecute turns that string into a success or failure
 * LogoutResultEvent, then posts the task.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.LogoutResultEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

public class LogoutTask extends BaseTask {

	@Override
	protected void onPreExecute()
	{
		
	}

	@Override
	protected String doInBackground(Void... params) {

		String result = null;
		try {
			result = ServiceUtil.callSimple(NimbusService.LOGOUT, SessionManager.INSTANCE.getSessionToken());
			// Local data is deleted only after a non-null logout response; a NimbusException
			// leaves the database as it was and leads to a failure event.
			if(result != null) {
				DatabaseManager.INSTANCE.deleteAllUsers();
				DatabaseManager.INSTANCE.deleteAllNimbusFile();
			}
		} catch (NimbusException exception) {
			exception.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if(result != null)
		{
			EventBus.getDefault().post(new LogoutResultEvent(new Result(true, null)));
		}
		else{
			EventBus.getDefault().post(new LogoutResultEvent(new Result(false, null)));
		}

		EventBus.getDefault().post(this);
	}
	
}
