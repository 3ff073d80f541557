/*
 * Sends the current and new password with the session token on a worker thread, then posts the
 * Result on the UI thread.
 */
package tr.com.galvevo.tasks;

import de.greenrobot.event.EventBus;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.ChangePasswordEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.util.ServiceUtil;

/**
 * Changes the password on the server. The event is posted whatever the outcome; its Result is
 * null only when the call threw.
 */
public class ChangePasswordTask extends BaseTask {
	private String password;
	private String newPassword;

	public ChangePasswordTask(String password, String newPassword) {
		super();
		setPassword(password);
		setNewPassword(newPassword);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		try {
			// The argument order must follow the parameter list of CHANGE_PASSWORD, against which
			// ServiceUtil checks them.
			result = ServiceUtil.call(NimbusService.CHANGE_PASSWORD, getPassword(), getNewPassword(),
					SessionManager.INSTANCE.getSessionToken());
		} catch (NimbusException nimbusException) {
			nimbusException.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		ChangePasswordEvent changePasswordEvent = new ChangePasswordEvent((Result) result);
		// The outcome event is posted before the task itself, the order that BaseTask describes
		// for TaskManager.
		EventBus.getDefault().post(changePasswordEvent);
		EventBus.getDefault().post(this);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

}
