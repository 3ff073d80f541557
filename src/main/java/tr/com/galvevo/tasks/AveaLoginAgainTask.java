/*
 * Repeats a login in the background with the username and ticket saved in shared preferences, then
 * asks for a token and rebuilds the session. onPreExecute first resets the shared HTTP context,
 * and doInBackground makes the two service calls. onPostExecute always posts a LoginAgainEvent and
 * then the task itself. The event carries the login result on full success and null otherwise.
 */
package tr.com.galvevo.tasks;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import tr.com.galvevo.dtos.Result;
import tr.com.galvevo.enums.NimbusService;
import tr.com.galvevo.events.LoginAgainEvent;
import tr.com.galvevo.exception.NimbusException;
import tr.com.galvevo.manager.ConnectionManager;
import tr.com.galvevo.manager.SessionManager;
import tr.com.galvevo.model.User;
import tr.com.galvevo.util.ApplicationUtil;
import tr.com.galvevo.util.ServiceUtil;
import tr.com.galvevo.util.SharedPreferencesUtility;
import tr.com.galvevo.util.SystemUtil;

public class AveaLoginAgainTask extends BaseTask {
	Activity activity;

	public AveaLoginAgainTask(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		ConnectionManager.getInstance().resetHttpContext();
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		String username = SharedPreferencesUtility.getString(activity, "username");
		// The value stored as the password is sent as the ticket for LOGIN_WITH_TICKET.
		String ticket = SharedPreferencesUtility.getPassword(activity);
		try {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!ticket-----------------------------");
			result = ServiceUtil.call(NimbusService.LOGIN_WITH_TICKET, username, ticket, SystemUtil.getClient());
			if (result != null && result.isSuccess()) {
				User resultUser = (User) result.getRoot();
				// The client id is saved before the token call, so it stays saved even when that
				// call fails and null is returned.
				SharedPreferencesUtility.writeString(ApplicationUtil.getActivity(), resultUser.clientId + "", "client_id");
				Result tokenResult = ServiceUtil.call(NimbusService.GET_TOKEN, null);
				if (tokenResult == null || !tokenResult.isSuccess())
					return null;
				// The session fields are set only after both calls succeed, so a failed token call
				// leaves the session as it was.
				SessionManager.INSTANCE.getClient().setUser(resultUser.toDto());
				SessionManager.INSTANCE.getClient().setLastConnectionDate(Calendar.getInstance().getTime());
				SessionManager.INSTANCE.getSession().setLogged_in(true);
				SessionManager.INSTANCE.getSession().setTicket(ticket);
				SessionManager.INSTANCE.getSession().setUsername(username);
				SessionManager.INSTANCE.getSession().setToken((String) tokenResult.getRoot());
				return result;
			}
		} catch (NimbusException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		LoginAgainEvent loginAgainEvent = new LoginAgainEvent((Result) result);

		EventBus.getDefault().post(loginAgainEvent);
		EventBus.getDefault().post(this);
	}

}
