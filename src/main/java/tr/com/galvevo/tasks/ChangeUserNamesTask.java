/*
 * Sends a new first and last name to the server with the session token. On success it updates the
 * session user, the session username and the local user row, then posts a ChangeUserNamesEvent and
 * the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ChangeUserNamesEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.ServiceUtil;

public class ChangeUserNamesTask extends BaseTask {
	private String firstName;
	private String lastName;

	public ChangeUserNamesTask(String firstName, String lastName) {
		super();
		this.firstName = firstName;
		this.lastName = lastName;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.CHANGE_NAMES, firstName, lastName,
					SessionManager.INSTANCE.getSessionToken());
			if (result != null && result.isSuccess()) {
				User user = ((User) result.getRoot());
				// The requested names are written into the returned user's data before it is
				// stored, so the local copy shows them whatever names the server returned.
				// getUserData must be non-null.
				user.getUserData().setFirstName(firstName);
				user.getUserData().setLastName(lastName);
				SessionManager.INSTANCE.getClient().setUser(user.toDto());
				SessionManager.INSTANCE.getSession().setUsername(user.getUsername());
				DatabaseManager.INSTANCE.updateUser(user);
			}

		} catch (NimbusException e) {
			e.printStackTrace();
		}
		// A failure result is returned as it is; a NimbusException gives null.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		ChangeUserNamesEvent changeNamesEvent = new ChangeUserNamesEvent((Result) result);
		EventBus.getDefault().post(changeNamesEvent);
		EventBus.getDefault().post(this);
	}

}
