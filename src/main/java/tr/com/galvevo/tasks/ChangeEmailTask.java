/*
 * Changes the account email on the server using the password and the session token. On success it
 * replaces the session user, the session username and the local database row with the user the
 * server returns. onPostExecute posts a ChangeEmailEvent and then the task itself.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ChangeEmailEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.DatabaseManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.ServiceUtil;

public class ChangeEmailTask extends BaseTask {
	private String password;
	private String newEmail;

	public ChangeEmailTask(String password, String newEmail) {
		super();
		setPassword(password);
		setNewEmail(newEmail);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			result = ServiceUtil.call(NimbusService.CHANGE_EMAIL, getPassword(), getNewEmail(),
					SessionManager.INSTANCE.getSessionToken());
			if (result != null && result.isSuccess()) {
				User user = ((User) result.getRoot());
				SessionManager.INSTANCE.getClient().setUser(user.toDto());
				// The username comes from the returned user, not from newEmail, so the session
				// follows whatever the server sends.
				SessionManager.INSTANCE.getSession().setUsername(user.getUsername());
				DatabaseManager.INSTANCE.updateUser(user);
			}
		} catch (NimbusException nimbusException) {
			nimbusException.printStackTrace();
		}
		// Returns the service result even when it reports failure; null comes back only from a
		// null call result or a NimbusException.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		ChangeEmailEvent changeEmailEvent = new ChangeEmailEvent((Result) result);
		EventBus.getDefault().post(changeEmailEvent);
		EventBus.getDefault().post(this);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewEmail() {
		return newEmail;
	}

	public void setNewEmail(String newEmail) {
		this.newEmail = newEmail;
	}

}
